package com.pelrotro.wfpshop.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelrotro.wfpshop.AppTest;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start as the launcher opens it: the start screen, then sign in or sign up. */
abstract class AccessTest extends AppTest {

    protected SharedPreferences prefs;
    protected Common common;

    @Before
    public void freshInstall() {
        // The start screen's flags are static: a new process starts them false
        Activity_Splash.selfRegistration = Activity_Splash.selfRegistrationRet = false;
        Activity_Splash.selfRegistrationCust = Activity_Splash.selfRegistrationWh = false;
        Activity_Splash.languageComplete = false;
        common = (Common) RuntimeEnvironment.getApplication();
        prefs = new MySharedPreferences(common).getSharedPreferences();
        // The user allows the phone state, which the sign-in and sign-up screens ask for
        shadowOf(common).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Opens the app; with onboarding already seen, waits until the start screen shows its buttons or moves on. */
    protected Activity_Splash start() {
        Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class).setup().get();
        // Any of four outcomes ends the wait: the sign-in button, the retry view, a started
        // screen, or a fragment in the content frame. Each test checks which one happened.
        waitFor("the start screen", () -> shown(splash, R.id.signIn) || shown(splash, R.id.retryView)
                || shadowOf(splash).peekNextStartedActivity() != null || splash.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
        return splash;
    }

    protected Activity_Splash startSeenOnboarding() {
        // commit rather than apply, so the flag is written before the start screen reads it.
        prefs.edit().putBoolean("onBoardingShown", true).commit();
        return start();
    }

    protected static boolean shown(Activity_Splash splash, int id) {
        // The id must exist in the start screen's layout, or this fails with a null dereference.
        return splash.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps a view and lets the screen settle. */
    protected static void tap(View view) {
        view.performClick();
        // Idling runs the work the tap posted, so the next check sees its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static Object shownFragment(Activity_Splash splash) {
        return splash.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Waits for the dashboard to be started from the start screen. */
    protected static Intent awaitDashboard(Activity_Splash splash) {
        // Peeking leaves the intent in place while waiting; getNextStartedActivity then takes it.
        waitFor("the dashboard", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Activity_Dashboard.class.getName(), next.getComponent().getClassName());
        return next;
    }
}
