/*
 * Robolectric tests of sign-up from the splash screen for customers, retailers and suppliers,
 * against the fake server. signUpAs fills the shared first page and moves on, and must run first
 * because it sets the splash screen that signUp then waits on. Each test fills that type's own
 * fields and picks autocomplete suggestions by position. signUp then submits, checks the phone
 * number stored for the current user, and returns the server's user row. That row and its linked
 * customer, retailer or supplier row are checked for the values sent, and one test checks that a
 * phone number already in use is refused.
 */
package com.pelrotro.wfpshop.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.storage.DataObjects;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends AccessTest {

    /**
     * Assigned in signUpAs and read by signUp and the refusal test.
     */
    private Activity_Splash splash;

    /** Opens sign-up from the start screen, picks the user type and fills in the personal details. */
    private Fragment_Registration signUpAs(int type, String phone, String email) {
        splash = startSeenOnboarding();
        tap(splash.findViewById(R.id.signUp));
        Fragment_Registration form = (Fragment_Registration) shownFragment(splash);
        // The customer's form is looked at first, then the type chosen
        tap(form.getView().findViewById(R.id.radioCustomer));
        // The type argument is the id of the radio button to tap for that user type.
        tap(form.getView().findViewById(type));
        form.firstNameField.setText("Deqa");
        form.lastNameField.setText("Abdi");
        form.userPhoneField.setText(phone);
        form.userEmailField.setText(email);
        form.userPasswordField.setText("deqa123");
        // The registration number is filled for every type and ends up as the contract number of
        // the retailer and supplier rows.
        type(form.getView(), R.id.registrationNumber, "REG-50");
        // nextView1 moves to the second page, where the type-specific fields are.
        tap(form.nextView1);
        return form;
    }

    /** Picks a suggestion of an autocomplete field, as a tap on the drop-down does. */
    private static void pick(Fragment_Registration form, int field, int position) {
        // Only the listener is called, with the position also as the id; the field's text is not
        // set.
        AutoCompleteTextView view = form.getView().findViewById(field);
        view.getOnItemClickListener().onItemClick(null, view, position, position);
    }

    private JSONObject signUp(Fragment_Registration form, String phone) throws Exception {
        // Submits, then waits for the dashboard to open before checking the stored phone number.
        tap(form.signUpView);
        awaitDashboard(splash);
        assertEquals(phone, common.fetchCurrentUser().getValue(DataObjects.KEY_USERPHONE));
        return server.find("users", "userPhone", phone);
    }

    @Test
    public void customerSignsUp() throws Exception {
        // Sets the server's setting 11 to "0" before this customer signs up.
        server.find("settings", "constId", "11").put("constValue", "0");
        shadowOf(common.getSystemService(TelephonyManager.class)).setSimCountryIso("so");
        // A local number gets the SIM country's code in place of its 0
        Fragment_Registration form = signUpAs(R.id.radioCustomer, "0611000050", "");
        // The wholesaler option is hidden once the customer type is chosen.
        assertEquals(View.GONE, form.radioWholesaler.getVisibility());

        type(form.getView(), R.id.contractNumber, "WFP-0050");
        // Suggestion position 1 becomes custLocationId "2" on the server.
        pick(form, R.id.locationField, 1);
        JSONObject user = signUp(form, "+252611000050");

        // The customer's user row gets role group 4, and the linked customer row gets type 1.
        assertEquals("4", user.getString("userRoleGroup"));
        JSONObject customer = server.find("customers", "custUserId", user.getString("userId"));
        assertEquals("1", customer.getString("custTypeId"));
        assertEquals("WFP-0050", customer.getString("custContractNo"));
        assertEquals("2", customer.getString("custLocationId"));
    }

    @Test
    public void aLocalNumberIsKeptAsTypedWhileTheSimsCountryIsUnknown() throws Exception {
        Fragment_Registration form = signUpAs(R.id.radioCustomer, "0611000053", "");
        type(form.getView(), R.id.contractNumber, "WFP-0053");
        pick(form, R.id.locationField, 0);
        // Without a SIM country the number is stored exactly as typed.
        signUp(form, "0611000053");
    }

    @Test
    public void retailerSignsUp() throws Exception {
        Fragment_Registration form = signUpAs(R.id.radioRetailer, "+252611000051", "deqa@shop.example.org");
        type(form.getView(), R.id.businessTitle, "Deqa Store");
        pick(form, R.id.regionField, 0);
        pick(form, R.id.districtField, 0);
        // Another region takes away the district picked in the first
        pick(form, R.id.regionField, 1);
        tap(form.signUpView);
        assertEquals(splash.getString(R.string.please_enter), ((TextView) form.getView().findViewById(R.id.districtField)).getError().toString());
        // The district is picked again, at position 0 under region 1; this is stored as region "2"
        // and district "3".
        pick(form, R.id.districtField, 0);
        JSONObject user = signUp(form, "+252611000051");

        assertEquals("3", user.getString("userRoleGroup"));
        JSONObject shop = server.find("retailers", "retUserId", user.getString("userId"));
        assertEquals("Deqa Store", shop.getString("retTitle"));
        assertEquals("REG-50", shop.getString("retContractNo"));
        assertEquals("2", shop.getString("retRegionId"));
        assertEquals("3", shop.getString("retDistrictId"));
        // The new shop is also stored locally as the current shop's details.
        assertEquals("Deqa Store", common.fetchShopDetails().get(0).getValue(DataObjects.KEY_RET_BIZ_TITLE));
    }

    @Test
    public void supplierSignsUp() throws Exception {
        Fragment_Registration form = signUpAs(R.id.radioWholesaler, "+252611000052", "deqa@wholesale.example.org");
        type(form.getView(), R.id.businessTitle, "Deqa Wholesale");
        // Country position 1 is stored as suppCountryId "2".
        pick(form, R.id.countryField, 1);
        JSONObject user = signUp(form, "+252611000052");

        assertEquals("6", user.getString("userRoleGroup"));
        JSONObject supplier = server.find("suppliers", "suppUserId", user.getString("userId"));
        assertEquals("Deqa Wholesale", supplier.getString("suppTitle"));
        // The wholesaler choice is stored as suppType "Wholesaler", and the user gets role group
        // 6.
        assertEquals("Wholesaler", supplier.getString("suppType"));
        assertEquals("REG-50", supplier.getString("suppContractNo"));
        assertEquals("2", supplier.getString("suppCountryId"));
        assertEquals("Deqa Wholesale", common.fetchSupplierDetails().get(0).getValue(DataObjects.KEY_SUPP_BIZ_TITLE));
    }

    @Test
    public void takenNumberIsRefused() throws Exception {
        // The phone number is the one the sign-in tests use for an existing account.
        Fragment_Registration form = signUpAs(R.id.radioCustomer, "+252611000001", "");
        type(form.getView(), R.id.contractNumber, "WFP-0051");
        pick(form, R.id.locationField, 0);
        tap(form.signUpView);

        waitFor("the refusal", () -> "The phone number +252611000001 is already registered".equals(ShadowToast.getTextOfLatestToast()));
        // The users table stays at 8 rows, so no account is created.
        assertEquals(8, server.table("users").length());
        assertNull(common.fetchCurrentUser());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The progress view is hidden again after the refusal.
        assertFalse(form.progressWrapper.isShown());
    }
}
