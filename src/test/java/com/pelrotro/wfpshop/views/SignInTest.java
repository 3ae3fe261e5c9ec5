/*
 * Robolectric tests of signing in from the splash screen against the fake marketplace server,
 * using AccessTest helpers that start the app, tap views and wait for the dashboard intent. They
 * check that a good sign-in stores the user and shop locally and is remembered at the next start,
 * and that bad input is refused. They also check how a local phone number is sent: with the SIM
 * country's prefix once READ_PHONE_STATE is allowed, and as typed while the country is unknown.
 * The last test checks that a password reset changes the server's stored password and sends the
 * new one.
 */
package com.pelrotro.wfpshop.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.content.Intent;
import android.widget.TextView;

import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.storage.DataObjects;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AccessTest {

    /**
     * Taps the start screen's sign-in button and casts the fragment then shown; the cast fails if
     * any other fragment appears.
     */
    private Fragment_Login openSignIn(Activity_Splash splash) {
        tap(splash.findViewById(R.id.signIn));
        return (Fragment_Login) shownFragment(splash);
    }

    @Test
    public void signInStoresTheUserOpensTheDashboardAndIsRemembered() {
        Activity_Splash splash = startSeenOnboarding();
        Fragment_Login login = openSignIn(splash);

        login.phoneEmailField.setText("+252611000003");
        login.passwordField.setText("omar123");
        // Remember me is checked, which the last step of the test depends on.
        login.rememberMe.setChecked(true);
        tap(login.loginButtonView);
        // awaitDashboard returns the intent that started the dashboard, and it is reused below to
        // build the dashboard.
        Intent dashboard = awaitDashboard(splash);

        assertEquals("Omar", common.fetchCurrentUser().getValue(DataObjects.KEY_USERFIRSTNAME));
        assertEquals("Omar Groceries", common.fetchShopDetails().get(0).getValue(DataObjects.KEY_RET_BIZ_TITLE));
        Activity_Dashboard shown = Robolectric.buildActivity(Activity_Dashboard.class, dashboard).setup().get();
        // The drawer header shows the first and last name together.
        assertEquals("Omar Farah", ((TextView) shown.findViewById(R.id.nav_user_name)).getText().toString());

        // The next start goes straight to the dashboard
        awaitDashboard(start());
    }

    @Test
    public void theSimsCountryPrefixIsUsedOnceThePhoneStateIsAllowed() {
        // The permission is denied when the app starts, so the SIM country cannot be read when
        // sign-in first opens.
        shadowOf(common).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(common.getSystemService(TelephonyManager.class)).setSimCountryIso("so");
        Activity_Splash splash = startSeenOnboarding();
        openSignIn(splash);

        // The user allows it when asked
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        shadowOf(common).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Grants the permission and hands the granted result to the splash screen, as if the user
        // had answered the prompt.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        // The fragment is looked up again after the permission answer rather than reusing the one
        // from before.
        Fragment_Login login = (Fragment_Login) shownFragment(splash);
        login.phoneEmailField.setText("0611000005");
        login.passwordField.setText("abdi123");
        tap(login.loginButtonView);
        awaitDashboard(splash);
        // The SIM country is "so", so "0611000005" loses its leading 0 and gains "+252", giving
        // "+252611000005".
        assertEquals("+252611000005", common.fetchCurrentUser().getValue(DataObjects.KEY_USERPHONE));
    }

    @Test
    public void aLocalNumberGoesAsTypedWhileTheSimsCountryIsUnknown() {
        // No SIM country is set here and the permission is not granted, so the number cannot be
        // prefixed.
        Fragment_Login login = openSignIn(startSeenOnboarding());
        login.phoneEmailField.setText("0611000005");
        login.passwordField.setText("abdi123");
        tap(login.loginButtonView);
        // The number as typed matches no account, so sign-in is refused and the field keeps the
        // typed text.
        waitFor("the refusal", () -> "Wrong phone number, email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0611000005", login.phoneEmailField.getText().toString());

        // and so does a password reset's
        tap(login.passReset);
        Dialog reset = ShadowDialog.getLatestDialog();
        ((TextView) reset.findViewById(R.id.emailEditField)).setText("0611000005");
        tap(reset.findViewById(R.id.submit));
        // The reset request also sends the typed local number without a prefix.
        waitFor("the answer", () -> "No account with 0611000005".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emptyFieldOrWrongPasswordIsRefused() {
        Activity_Splash splash = startSeenOnboarding();
        Fragment_Login login = openSignIn(splash);

        tap(login.loginButtonView);
        // An empty submit only sets the please_enter error on the phone or email field.
        assertEquals(splash.getString(R.string.please_enter), login.phoneEmailField.getError().toString());

        login.phoneEmailField.setText("+252611000001");
        login.passwordField.setText("wrong");
        tap(login.loginButtonView);
        waitFor("the refusal", () -> "Wrong phone number, email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(common.fetchCurrentUser());
        // A refused sign-in stores no user and starts no activity.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void passwordResetChangesTheStoredPassword() throws Exception {
        Fragment_Login login = openSignIn(startSeenOnboarding());

        tap(login.passReset);
        Dialog reset = ShadowDialog.getLatestDialog();
        ((TextView) reset.findViewById(R.id.emailEditField)).setText("+252611000001");
        tap(reset.findViewById(R.id.submit));
        waitFor("the answer", () -> "A new password has been sent to +252611000001".equals(ShadowToast.getTextOfLatestToast()));

        // The stored password is read back from the server's users table after the reset.
        String password = server.find("users", "userPhone", "+252611000001").getString("userPassword");
        assertNotEquals("amina123", password);
        JSONArray outbox = server.table("outbox");
        // The newest outbox message ends with the new password.
        assertTrue(outbox.getJSONObject(outbox.length() - 1).getString("text").endsWith(password));
    }
}
