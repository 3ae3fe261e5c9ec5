/*
 * Profile screen tests. Each test signs a user in, shows Fragment_Profile either inside a fresh
 * Activity_Dashboard or as a tab of Activity_User_Access, and drives its fields, picture picker
 * and submit button. Each test then checks both the server's users and uploads tables and the user
 * stored locally through Common. Picker and permission answers are handed in by calling
 * onActivityResult and onRequestPermissionsResult directly, and the main looper is idled wherever
 * posted work must have run before an assertion.
 */
package com.pelrotro.wfpshop.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.pelrotro.wfpshop.AppTest;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.DataObjects;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {

    /**
     * Reassigned by every openProfile call, so it always holds the dashboard of the most recently
     * opened profile, which is the one whose drawer the update test checks.
     */
    private Activity_Dashboard dashboard;

    /** Stores the user as sign-in does, starts the dashboard and shows the profile in its content frame. */
    private Fragment_Profile openProfile(String id, String household) throws Exception {
        // The household goes onto the server row before signedIn, so the user that signedIn stores
        // already carries it and the profile shows it.
        server.find("users", "userId", id).put("userHouseholdUUID", household);
        signedIn(id);
        dashboard = Robolectric.buildActivity(Activity_Dashboard.class).setup().get();
        Fragment_Profile profile = new Fragment_Profile();
        // commitNow attaches the fragment synchronously, so its fields are filled as soon as this
        // returns, with no looper idle needed.
        dashboard.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, profile).commitNow();
        return profile;
    }

    private static DataObjects.DataObject_User localUser() {
        // Reads the user that Common keeps locally, which is what the app shows between server
        // calls.
        return ((Common) RuntimeEnvironment.getApplication()).fetchCurrentUser();
    }

    /** The profile tab of the user access screen. */
    private static Fragment_Profile profileOf(Activity_User_Access access) {
        for (Fragment tab : access.getSupportFragmentManager().getFragments()) {
            if (tab instanceof Fragment_Profile) return (Fragment_Profile) tab;
        }
        // Null when no profile tab is attached; callers dereference it straight away, so that case
        // surfaces as a NullPointerException.
        return null;
    }

    /** The system picker's answer: a small picture the user picked. */
    private static Intent pickedPicture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 6 blank RGB image encoded as PNG with the desktop ImageIO, which is available
        // because the test runs on the JVM.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver returns these bytes when the profile opens this Uri, so the
        // Uri only has to match the one put in the Intent below.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        return new Intent().setData(picked);
    }

    @Test
    public void showsTheStoredUserAsTheRoleAllows() throws Exception {
        Fragment_Profile customer = openProfile("1", "HH-0001");
        assertEquals("Amina", customer.firstNameField.getText().toString());
        assertEquals("Yusuf", customer.lastNameField.getText().toString());
        assertEquals("amina@example.org", customer.emailField.getText().toString());
        assertEquals("+252611000001", customer.userPhoneField.getText().toString());
        assertEquals("HH-0001", customer.userHouseholdUUIDField.getText().toString());
        // The customer's household is shown but not editable, unlike the retailer's field checked
        // below.
        assertFalse(customer.userHouseholdUUIDField.isEnabled());
        assertEquals("Household UUID", customer.userHouseholdUUIDLayout.getHint().toString());

        // A retailer with nothing linked yet is asked for the contract number
        Fragment_Profile retailer = openProfile("3", "");
        assertEquals("Omar", retailer.firstNameField.getText().toString());
        assertTrue(retailer.userHouseholdUUIDField.isEnabled());
        assertEquals("Contract no.", retailer.userHouseholdUUIDLayout.getHint().toString());
    }

    @Test
    public void updatesTheDetailsAndRefusesMissingOnesAndABadScopeNumber() throws Exception {
        Fragment_Profile profile = openProfile("1", "");
        JSONObject stored = server.find("users", "userId", "1");

        // Each required field is blanked on its own and restored after the check, so every submit
        // has exactly one missing value and must flag that field.
        for (TextView field : new TextView[]{profile.firstNameField, profile.lastNameField, profile.emailField}) {
            String before = field.getText().toString();
            field.setText("");
            profile.submitGenView.performClick();
            assertEquals("Please enter", field.getError().toString());
            field.setText(before);
        }
        // A 5-digit value is refused for length; only the 16-digit value typed further down is
        // accepted.
        profile.userHouseholdUUIDField.setText("12345");
        profile.submitGenView.performClick();
        assertEquals("SCOPE number should be 16 digits long", profile.userHouseholdUUIDField.getError().toString());
        // The progress overlay stays hidden, showing that validation stopped the submit before any
        // request.
        assertEquals("nothing was sent", View.GONE, profile.progressWrapper.getVisibility());

        profile.lastNameField.setText("Warsame");
        // A local number stays as typed while the SIM's country is unknown
        profile.userPhoneField.setText("0611000009");
        profile.emailField.setText("amina.w@example.org");
        profile.passwordField.setText("newpass1");
        profile.userHouseholdUUIDField.setText("1234567890123456");
        profile.submitGenView.performClick();
        // The update finishes asynchronously, so the test waits for the local record rather than
        // asserting right after the click.
        waitFor("the local record", () -> "Warsame".equals(localUser().getValue(DataObjects.KEY_USERLASTNAME)));

        // stored was fetched before the submit, so these checks rely on find handing back the live
        // server row.
        assertEquals("amina.w@example.org", stored.getString("userEmail"));
        assertEquals("0611000009", stored.getString("userPhone"));
        assertEquals("newpass1", stored.getString("userPassword"));
        assertEquals("1234567890123456", stored.getString("userHouseholdUUID"));
        assertEquals("amina.w@example.org", localUser().getValue(DataObjects.KEY_USEREMAIL));
        assertEquals("1234567890123456", localUser().getValue(DataObjects.KEY_USER_HOUSEHOLD_UUID));
        // The dashboard, told to refresh, shows the new name
        shadowOf(Looper.getMainLooper()).idle();
        NavigationView drawer = dashboard.findViewById(R.id.nav_view);
        // The header joins first and last name, "Amina" plus the new "Warsame".
        assertEquals("Amina Warsame", ((TextView) drawer.getHeaderView(0).findViewById(R.id.nav_user_name)).getText().toString());
    }

    @Test
    public void picksAPictureAndSendsItWithTheNextUpdate() throws Exception {
        Fragment_Profile profile = openProfile("1", "HH-0001");
        // Both permissions are granted before the tap; the test then expects the tap to have
        // started the picker itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        profile.userImageView.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());

        // The activity hands the picker's result to the profile, as Activity_User_Access does
        profile.onActivityResult(picker.requestCode, Activity.RESULT_OK, pickedPicture());
        // The picked picture is decoded and shown in the background; a RoundedBitmapDrawable in
        // the view marks that it is done.
        waitFor("the picture shown", () -> profile.userImageView.getDrawable() instanceof RoundedBitmapDrawable);

        // The uploads array is taken before the submit and its length is polled afterwards, so the
        // wait relies on table returning the live array.
        JSONArray uploads = server.table("uploads");
        profile.submitGenView.performClick();
        waitFor("the upload", () -> uploads.length() == 1);
        JSONObject upload = uploads.getJSONObject(0);
        String image = server.find("users", "userId", "1").getString("userImage");
        // The upload is stored under uploads/profile/ followed by the image name that the update
        // wrote on the user row.
        assertEquals("uploads/profile/" + image, upload.getString("uploadPath"));
        assertTrue(upload.getString("uploadData").length() > 0);
        waitFor("the local record", () -> image.equals(localUser().getValue(DataObjects.KEY_USERIMAGE)));
    }

    @Test
    public void aResultWhileTheOrdersTabIsShownIsNotTheProfiles() throws Exception {
        signedIn("1");
        Activity_User_Access access = fromDrawer(R.id.nav_orders, Activity_User_Access.class);
        // A picture result reaches the activity while the orders tab, not the profile tab, is on
        // screen.
        access.onActivityResult(31, Activity.RESULT_OK, pickedPicture());

        access.findViewById(R.id.radioProfile).performClick();
        profileOf(access).submitGenView.performClick();
        waitFor("the update", () -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()));
        // The profile update succeeded, yet no upload was made, so the earlier result was not
        // taken as a profile picture.
        assertEquals(0, server.table("uploads").length());
    }

    @Test
    public void aPictureForTheScreenBuiltAgainLeavesItOpen() throws Exception {
        signedIn("1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity_User_Access access = fromDrawer(R.id.nav_profile, Activity_User_Access.class);
        profileOf(access).userImageView.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(access).getNextStartedActivityForResult();

        // Android ended the screen while the picker was up: it builds it again and hands it the result before showing it
        ActivityController<Activity_User_Access> again = Robolectric.buildActivity(Activity_User_Access.class, access.getIntent()).create().start();
        // The result is delivered after create and start but before resume, so the profile tab
        // must accept it before it is shown.
        again.get().onActivityResult(picker.requestCode, Activity.RESULT_OK, pickedPicture());
        again.resume().visible();
        // The rebuilt screen still shows a profile tab filled with the signed-in user.
        assertEquals("Amina", profileOf(again.get()).firstNameField.getText().toString());
    }

    @Test
    public void theSimsCountryPrefixIsUsedOnceThePhoneStateIsAllowed() throws Exception {
        signedIn("1");
        // With the SIM country set to "so", the submit below turns the local number "0611000009"
        // into "+252611000009"; the update test, with no SIM country, keeps it as typed.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("so");
        ActivityController<Activity_User_Access> screen = Robolectric.buildActivity(Activity_User_Access.class,
                fromDrawer(R.id.nav_profile, Activity_User_Access.class).getIntent()).setup();

        // The user allows it when asked
        ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Idling lets the work posted by the permission answer run before the phone number is
        // typed.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment_Profile profile = profileOf(screen.get());
        profile.userPhoneField.setText("0611000009");
        profile.submitGenView.performClick();
        waitFor("the update", () -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("+252611000009", server.find("users", "userId", "1").getString("userPhone"));
    }
}
