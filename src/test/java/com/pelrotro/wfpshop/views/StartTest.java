/*
 * Launches Activity_Splash against the marketplace server that AccessTest provides and checks
 * where the launch leads. It checks that reference tables are copied into Common and which of the
 * sign-in and sign-up buttons show. It also checks the retry view shown when the server is down or
 * answers with a failure, the store page opened for an outdated version, and the first-launch
 * onboarding. Each test changes the server's rows, its endpoints or the saved preferences before
 * starting the splash, since the splash reads them during its launch.
 */
package com.pelrotro.wfpshop.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.Utility_HTTP_Volley;

import java.text.SimpleDateFormat;
import java.util.Date;

import marketplace.MarketplaceServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AccessTest {

    /**
     * Each table is compared with Common's copy by its JSON text, so the rows must arrive in the
     * server's order with every field unchanged; the villages table lands in the locations array
     * and storage_facilities in the warehouses array.
     */
    @Test
    public void referenceDataLandsAndSignInShows() throws Exception {
        Activity_Splash splash = startSeenOnboarding();

        assertTrue(shown(splash, R.id.signIn));
        assertTrue(shown(splash, R.id.signUp));
        assertEquals(server.table("categories").toString(), common.getCategoriesArray().toString());
        assertEquals(server.table("supplier_categories").toString(), common.getSuppCategoriesArray().toString());
        assertEquals(server.table("brands").toString(), common.getBrandsArray().toString());
        assertEquals(server.table("settings").toString(), common.getSettingsArray().toString());
        assertEquals(server.table("countries").toString(), common.getCountriesArray().toString());
        assertEquals(server.table("regions").toString(), common.getRegionsArray().toString());
        assertEquals(server.table("districts").toString(), common.getDistrictsArray().toString());
        assertEquals(server.table("villages").toString(), common.getLocationsArray().toString());
        assertEquals(server.table("storage_facilities").toString(), common.getAllWarehousesArray().toString());
    }

    @Test
    public void aNotificationsTargetGoesOnlyWithItsOwnLaunch() throws Exception {
        signedIn("1");
        // With onboarding seen and the login remembered for signed-in user 1, the launch goes past
        // sign-in to the dashboard that awaitDashboard waits for.
        prefs.edit().putBoolean("onBoardingShown", true).putBoolean("rememberUserLogin", true).commit();
        Activity_Splash tapped = Robolectric.buildActivity(Activity_Splash.class,
                new Intent(common, Activity_Splash.class).putExtra("noticeDataTarget", "12")).setup().get();
        // The extra given to this launch's intent, "12", is passed on to the dashboard's intent.
        assertEquals("12", awaitDashboard(tapped).getStringExtra("noticeDataTarget"));

        // The launcher's next start in the same process carries none
        assertNull(awaitDashboard(start()).getStringExtra("noticeDataTarget"));
    }

    @Test
    public void signUpShowsOnlyWithSelfRegistration() throws Exception {
        // Setting 1 with the value "0" is what hides the sign-up button here, while sign-in still
        // shows.
        server.find("settings", "constId", "1").put("constValue", "0");

        Activity_Splash splash = startSeenOnboarding();

        assertTrue(shown(splash, R.id.signIn));
        assertFalse(shown(splash, R.id.signUp));
    }

    @Test
    public void serverDownShowsRetryAndRetryLoads() throws Exception {
        // The server is stopped before the launch, so the reference request fails and the retry
        // view shows in place of sign-in.
        server.stop();
        Activity_Splash splash = startSeenOnboarding();
        assertTrue(shown(splash, R.id.retryView));
        assertFalse(shown(splash, R.id.signIn));

        // A new server is started and its base URL is set again before the retry, so the app's
        // next request reaches a running server rather than the stopped one.
        server = MarketplaceServer.start();
        System.setProperty(Utility_HTTP_Volley.API_BASE_PROPERTY, server.baseUrl());
        splash.findViewById(R.id.retryView).performClick();
        waitFor("sign-in", () -> shown(splash, R.id.signIn));
        assertFalse(shown(splash, R.id.retryView));
        // Only the category count is checked after the retry, against the new server's table.
        assertEquals(server.table("categories").length(), common.getCategoriesArray().length());
    }

    @Test
    public void failureStatusShowsRetryWithTheMessage() {
        // Query/general is replaced by an endpoint that answers with a failure status, and the
        // toast must show exactly that failure's message.
        server.endpoint("Query/general", request -> MarketplaceServer.failure("Down for maintenance"));

        Activity_Splash splash = startSeenOnboarding();

        assertTrue(shown(splash, R.id.retryView));
        assertFalse(shown(splash, R.id.signIn));
        assertEquals("Down for maintenance", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredOldVersionSendsToTheStore() throws Exception {
        // With setting 7 at "35" and setting 10 left as seeded, the splash starts a view of the
        // app's store page and never shows sign-in.
        server.find("settings", "constId", "7").put("constValue", "35");

        Activity_Splash splash = startSeenOnboarding();

        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.pelrotro.wfpshop", store.getDataString());
        assertFalse(shown(splash, R.id.signIn));
    }

    @Test
    public void newerVersionWithinItsDaysStillSignsIn() throws Exception {
        server.find("settings", "constId", "7").put("constValue", "35");
        // Setting 10's last edit at the current time keeps the launch within its allowed days, so
        // the same setting 7 no longer redirects: sign-in shows and no activity is started.
        server.find("settings", "constId", "10").put("constLastEdit", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

        Activity_Splash splash = startSeenOnboarding();

        assertTrue(shown(splash, R.id.signIn));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void firstLaunchChoosesAndKeepsALanguageThenGoesToSignIn() {
        // Without onBoardingShown in the preferences, the splash shows Fragment_OnBoarding rather
        // than sign-in.
        Activity_Splash splash = start();
        Fragment_OnBoarding onBoarding = (Fragment_OnBoarding) shownFragment(splash);
        assertFalse(shown(splash, R.id.signIn));

        tap(onBoarding.getView().findViewById(R.id.radioEnglish));
        assertEquals("en", prefs.getString("chosenLanguage", null));
        // The fragment is looked up again after the language tap, and its language choices are now
        // hidden.
        onBoarding = (Fragment_OnBoarding) shownFragment(splash);
        assertFalse(onBoarding.languageWrapper.isShown());

        // Continuing asks in a dialog; its yes button moves on to Fragment_Login and records
        // onBoardingShown as true.
        tap(onBoarding.continueView);
        Dialog choice = ShadowDialog.getLatestDialog();
        tap(choice.findViewById(R.id.yesView));
        assertTrue(shownFragment(splash) instanceof Fragment_Login);
        assertTrue(prefs.getBoolean("onBoardingShown", false));

        // The next start skips onboarding
        assertTrue(shown(start(), R.id.signIn));
    }
}
