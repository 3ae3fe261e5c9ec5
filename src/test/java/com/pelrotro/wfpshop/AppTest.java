package com.pelrotro.wfpshop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.google.android.material.navigation.NavigationView;
import com.pelrotro.wfpshop.communication.Utility_HTTP_Volley;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.DataObjects;
import com.pelrotro.wfpshop.views.Activity_Dashboard;
import com.pelrotro.wfpshop.views.Activity_Shop;
import com.pelrotro.wfpshop.views.Fragment_Orders;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.function.BooleanSupplier;

import marketplace.MarketplaceServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tests of the app's jobs: each starts the marketplace server stand-in and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected MarketplaceServer server;

    @Before
    public void startServer() throws Exception {
        server = MarketplaceServer.start();
        // Every request the app sends in this test goes to this server's base URL.
        System.setProperty(Utility_HTTP_Volley.API_BASE_PROPERTY, server.baseUrl());
        // Statics outlive a test in the same JVM, so they are reset before each test as a new
        // process would start.
        noStaffYet();
        noDateRangeYet();
    }

    /** The shop screen keeps its staff state in statics: a new process starts without it. */
    protected static void noStaffYet() {
        Activity_Shop.isStaffMember = false;
        Activity_Shop.staffRoles.clear();
    }

    /** The orders screen keeps its date range in statics: a new process starts without one ("0"). */
    protected static void noDateRangeYet() throws ReflectiveOperationException {
        for (String name : new String[]{"startDate", "endDate"}) {
            // The fields are not public, so they are set through reflection; they are static, so
            // the target is null.
            Field date = Fragment_Orders.class.getDeclaredField(name);
            date.setAccessible(true);
            date.set(null, "0");
        }
    }

    @After
    public void stopServer() throws Exception {
        // The property is cleared before the server stops, so no later test points at a closed
        // port.
        System.clearProperty(Utility_HTTP_Volley.API_BASE_PROPERTY);
        server.stop();
        // The library keeps the app's local broadcast receivers in a static: the next test starts without these
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Setting the static to null drops the instance and every receiver registered on it.
        instance.set(null, null);
    }

    /** Stores the seeded user in the local database as the signed-in user, as sign-in does. */
    protected Common signedIn(String userId) throws JSONException {
        Common common = (Common) RuntimeEnvironment.getApplication();
        JSONObject u = server.find("users", "userId", userId);
        // Earlier users are deleted first so that the users table holds only this one.
        common.getDB().open().deleteAll(DataObjects.DATABASE_USERS);
        common.getDB().saveUser(new DataObjects.DataObject_User(u.getString("userId"), u.getString("userFirstName"),
                u.getString("userLastName"), u.getString("userPhone"), u.getString("userEmail"),
                u.getString("userRoleGroup"), "", "", u.getString("userHouseholdUUID")));
        return common;
    }

    /** Keeps the server's reference tables in Common, as the start screen does with its query. */
    protected static void keepReferenceData(MarketplaceServer server, Common common) throws JSONException {
        common.setCategoriesArray(server.table("categories"));
        common.setSuppCategoriesArray(server.table("supplier_categories"));
        common.setBrandsArray(server.table("brands"));
        common.setSettingsArray(server.table("settings"));
        common.setCountriesArray(server.table("countries"));
        common.setRegionsArray(server.table("regions"));
        common.setDistrictsArray(server.table("districts"));
        common.setLocationsArray(server.table("villages"));
        common.setAllWarehousesArray(server.table("storage_facilities"));
    }

    /** Stores the seeded shop as the signed-in retailer's, as sign-in does. */
    protected void storeShop(String retId) throws JSONException {
        JSONObject r = server.find("retailers", "retId", retId);
        ((Common) RuntimeEnvironment.getApplication()).getDB().open().saveVendor(new DataObjects.DataObject_Retailer(
                r.getString("retId"), r.getString("retContractNo"), r.getString("retTitle"), r.getString("retRegionId"),
                r.getString("retDistrictId"), r.getString("retLatitude"), r.getString("retLongitude"),
                r.getString("retApproved"), r.getString("retDateRegistered"), r.getString("retMerchantId"),
                r.getString("retContractExpiry"), r.getString("contractExpired")));
    }

    /** Stores the seeded supplier as the signed-in supplier's, as sign-in does. */
    protected void storeSupplier(String suppId) throws JSONException {
        JSONObject s = server.find("suppliers", "suppId", suppId);
        ((Common) RuntimeEnvironment.getApplication()).getDB().open().saveSupplier(new DataObjects.DataObject_Supplier(
                s.getString("suppId"), s.getString("suppContractNo"), s.getString("suppTitle"), s.getString("suppCountryId"),
                s.getString("suppLatitude"), s.getString("suppLongitude"), s.getString("suppApproved"), s.getString("suppDateRegistered")));
    }

    /** Starts the dashboard, picks one of its drawer entries and starts the screen the entry asks for. */
    protected static <T extends Activity> T fromDrawer(int item, Class<T> screen) {
        Activity_Dashboard dashboard = Robolectric.buildActivity(Activity_Dashboard.class).setup().get();
        NavigationView drawer = dashboard.findViewById(R.id.nav_view);
        // The entry must be visible for the signed-in user's role; a hidden entry fails here
        // instead of opening its screen.
        assertTrue(drawer.getMenu().findItem(item).isVisible());
        drawer.getMenu().performIdentifierAction(item, 0);
        // The dashboard's own intent is passed on, so its extras reach the started screen.
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Whether every request the app sent has had its answer handled (Volley drops a request once its answer ran). */
    protected static boolean answered() {
        try {
            Field queue = Utility_HTTP_Volley.class.getDeclaredField("requestQueue");
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            queue.setAccessible(true);
            current.setAccessible(true);
            // The set is read under its own lock, as requests are added and removed from other
            // threads.
            Set<?> out = (Set<?>) current.get(queue.get(Utility_HTTP_Volley.getInstance()));
            synchronized (out) {
                return out.isEmpty();
            }
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test here rather than counting as answered.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, as the app's answers arrive on it. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // After 15 s the loop stops even if the condition never held, and the assertion below
        // reports what was waited for.
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Answers are posted to the main looper, which runs only when idled here.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives the network threads time to work between passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the loop still runs until the condition or
                // the deadline.
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("waited for " + what, condition.getAsBoolean());
    }
}
