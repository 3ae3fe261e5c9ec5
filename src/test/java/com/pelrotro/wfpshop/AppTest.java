package com.pelrotro.wfpshop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelrotro.wfpshop.communication.Utility_HTTP_Volley;

import java.util.function.BooleanSupplier;

import marketplace.MarketplaceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Tests of the app's jobs: each starts the marketplace server stand-in and points the app at it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLegacyToast.class)
public abstract class AppTest {

    protected MarketplaceServer server;

    @Before
    public void startServer() throws Exception {
        server = MarketplaceServer.start();
        System.setProperty(Utility_HTTP_Volley.API_BASE_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty(Utility_HTTP_Volley.API_BASE_PROPERTY);
        server.stop();
    }

    /** Runs the main looper until the condition holds, as the app's answers arrive on it. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("waited for " + what, condition.getAsBoolean());
    }
}
