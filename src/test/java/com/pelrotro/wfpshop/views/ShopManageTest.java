/*
 * Retailer shop management tests for the shop details, stock and staff screens, each shown in the
 * dashboard's content frame. Before every test, user 3 is signed in and shop 1 and the reference
 * data are stored. Small helpers type text, pick suggestions, choose spinner entries, tap views
 * and confirm removals, idling the main looper after each tap so posted callbacks run. Assertions
 * compare the server's retailers, products, retailer_staff and users tables with the copies Common
 * keeps locally and with what the screens show.
 */
package com.pelrotro.wfpshop.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrotro.wfpshop.AppTest;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.DataObjects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The retailer edits the shop: its details, its stock and its staff. */
public class ShopManageTest extends AppTest {

    /**
     * The Common that signedIn returns; the tests read the stored shop, stock and strings through
     * it.
     */
    private Common common;
    private Activity_Dashboard activity;

    /** Omar (user 3, retailer) is signed in with his shop 1 stored, as sign-in leaves them. */
    @Before
    public void signIn() throws Exception {
        common = signedIn("3");
        storeShop("1");
        keepReferenceData(server, common);
        // setup runs the dashboard through create, start and resume, so its content frame is ready
        // for open.
        activity = Robolectric.buildActivity(Activity_Dashboard.class).setup().get();
    }

    /** Shows the screen in the content frame as the shop screen opens it. */
    private View open(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment).addToBackStack(null).commit();
        // commit is asynchronous, unlike commitNow, so the looper is idled before the fragment's
        // view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Types a title and picks it from the field's suggestions. */
    private static void pick(AutoCompleteTextView field, String title) {
        field.setText(title);
        ListAdapter adapter = field.getAdapter();
        // The wait only ends once the filtered adapter lists exactly one suggestion and that
        // suggestion is the typed title.
        waitFor(title + " among the suggestions", () -> adapter.getCount() == 1 && adapter.getItem(0).toString().equals(title));
        // The listener is called directly for position 0, the single suggestion, with no parent or
        // view passed.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the entry that shows the title, as a tap in the spinner's list does. */
    private static void choose(View row, int id, String title) {
        Spinner spinner = row.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            // getView builds a fresh row for each entry to read its text; if several entries
            // match, the last one stays selected.
            if (((TextView) spinner.getAdapter().getView(i, null, spinner)).getText().toString().equals(title)) spinner.setSelection(i);
        }
        // Idling lets the selection callback run before the caller picks the next spinner, such as
        // the brands list after a category.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row's remove button and says yes. */
    private static void remove(View row) {
        row.findViewById(R.id.removeItem).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private DataObjects.DataObject_Retailer storedShop() {
        // The shop is the first entry of the stored shop list.
        return common.fetchShopDetails().get(0);
    }

    @Test
    public void shopDetailsAreSavedOnTheServerAndTheStoredShopFollows() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        View screen = open(Fragment_Shop_Manage.newInstance("1"));
        View progress = screen.findViewById(R.id.progressWrapper);
        // The progress overlay hides once the shop's details have loaded into the fields.
        waitFor("the shop's details", () -> progress.getVisibility() == View.GONE);
        assertEquals("Omar Groceries", text(screen, R.id.businessTitle));
        assertEquals("Banadir", text(screen, R.id.bizRegion));

        // A missing title is refused before anything is sent
        type(screen, R.id.businessTitle, "");
        click(screen, 1);
        assertEquals("Please enter", ((TextView) screen.findViewById(R.id.businessTitle)).getError().toString());
        // No confirmation dialog appeared, so nothing was sent.
        assertNull(ShadowDialog.getLatestDialog());

        type(screen, R.id.businessTitle, "Omar Fresh Foods");
        type(screen, R.id.contractNo, "CT-2002");
        type(screen, R.id.merchantId, "M-4004");
        pick(screen.findViewById(R.id.bizRegion), "Bay");
        pick(screen.findViewById(R.id.bizDistrict), "Baidoa");
        click(screen, 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The save only goes out once the confirm button in the dialog is tapped.
        confirm.findViewById(R.id.confirmShop).performClick();
        // The stored shop is updated after the server answers, so the test polls it instead of
        // asserting at once.
        waitFor("the saved shop", () -> storedShop().getValue("retBizTitle").equals("Omar Fresh Foods"));

        JSONObject shop = server.find("retailers", "retId", "1");
        assertEquals("Omar Fresh Foods", shop.getString("retTitle"));
        assertEquals("CT-2002", shop.getString("retContractNo"));
        assertEquals("M-4004", shop.getString("retMerchantId"));
        assertEquals("2", shop.getString("retRegionId"));
        assertEquals("3", shop.getString("retDistrictId"));
        // The latitude is parsed from a string into a double and compared within 1e-9.
        assertEquals(2.0469, Double.parseDouble(shop.getString("retLatitude")), 1e-9);
        DataObjects.DataObject_Retailer stored = storedShop();
        assertEquals("CT-2002", stored.getValue("retContractNo"));
        assertEquals("3", stored.getValue("retDistrictId"));
        assertEquals("M-4004", stored.getValue("retMerchantId"));
    }

    @Test
    public void aShopWithNoLocationIsAskedForOne() throws Exception {
        server.find("retailers", "retId", "1").put("retLatitude", "0").put("retLongitude", "0");
        // The shop is stored again so the local copy also holds the zeroed location.
        storeShop("1");
        View screen = open(Fragment_Shop_Manage.newInstance("1"));
        waitFor("the shop's details", AppTest::answered);
        click(screen, 1);
        assertNull(ShadowDialog.getLatestDialog());
        // The refusal shows a toast instead of the confirmation dialog.
        assertEquals(common.getString(R.string.please_choose_shop_location), ShadowToast.getTextOfLatestToast());
    }

    /** The shop's stored items in a village, as "brand id/unit/quantity/price" in stored order. */
    private String stock(String village) throws Exception {
        StringBuilder items = new StringBuilder();
        JSONArray all = server.table("products");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (p.getString("prRetailerId").equals("1") && p.getString("prVillageId").equals(village)) {
                items.append(p.getString("prBrandId")).append('/').append(p.getString("prBrandMS")).append('/')
                        .append(p.getString("prQuantity")).append('/').append(p.getString("prPrice")).append(' ');
            }
        }
        // trim drops the trailing space; a village with no items gives an empty string.
        return items.toString().trim();
    }

    @Test
    public void stockIsEditedCopiedAndFetchedBack() throws Exception {
        View screen = open(Fragment_Stock_Manage.newInstance("1"));
        // The locations line becomes visible once the stock has loaded.
        waitFor("the shop's stock", () -> screen.findViewById(R.id.stockLocations).getVisibility() == View.VISIBLE);
        assertEquals("You have products in:\nHodan Market", text(screen, R.id.stockLocations));

        type(screen, R.id.locationField, "Hodan Market");
        click(screen, 3);
        RecyclerView list = screen.findViewById(R.id.dynamicItemsList);
        // Two stored items for the typed location appear as two rows.
        assertEquals(2, list.getChildCount());
        // A price typed before a row is removed stays
        type(list.getChildAt(0), R.id.costField, "13.00");
        remove(list.getChildAt(1));
        assertEquals(1, list.getChildCount());

        // The tap adds an empty row after the remaining one, at index 1.
        click(screen, 2);
        View row = list.getChildAt(1);
        choose(row, R.id.categoriesChooser, "Cereals");
        choose(row, R.id.brandsChooser, "Golden Maize");
        choose(row, R.id.measuresChooser, "2 kg");
        type(row, R.id.qtyField, "15");
        type(row, R.id.costField, "8.75");
        click(screen, 1);
        // The saved stock is fetched again; the local copy already counts 2 before both answers land
        waitFor("the saved stock", () -> answered() && common.getRetailerStockArray().length() == 2);
        // The first row kept the typed price 13.00 after the other row was removed, and the new
        // row follows it in stored order.
        assertEquals("1/5 kg/40/13.00 2/2 kg/15/8.75", stock("1"));

        click(screen, 4);
        Dialog copy = ShadowDialog.getLatestDialog();
        ((TextView) copy.findViewById(R.id.newLocationField)).setText("Baidoa Town");
        copy.findViewById(R.id.submitView).performClick();
        // Four stock entries in all: the two saved ones and their two copies.
        waitFor("the copied stock", () -> common.getRetailerStockArray().length() == 4);
        // The copy repeats brand, unit, quantity and price in the new village.
        assertEquals("1/5 kg/40/13.00 2/2 kg/15/8.75", stock("3"));
        assertEquals("You have products in:\nHodan Market, Baidoa Town", text(screen, R.id.stockLocations));
    }

    @Test
    public void staffAreEditedAndFetchedBack() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With phone state allowed and the SIM country "so", new staff rows start with the "+252"
        // prefix checked below.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("so");
        View screen = open(Fragment_Staff_Manage.newInstance("1"));
        RecyclerView list = screen.findViewById(R.id.dynamicItemsList);
        // Only one staff row exists before any edit.
        waitFor("the shop's staff", () -> list.getChildCount() == 1);
        assertEquals("Note: the default password is shop1234", text(screen, R.id.defaultPassText));
        assertEquals("Sahra Nur", text(list.getChildAt(0), R.id.fullName));

        remove(list.getChildAt(0));
        // Sahra's row was removed, so the added row sits at index 0.
        click(screen, 2);
        View row = list.getChildAt(0);
        assertEquals("+252", text(row, R.id.phoneNumber));
        // A member with every permission is added, then taken away: the row left shows none of them
        type(row, R.id.fullName, "Hawa Ali");
        type(row, R.id.phoneNumber, "0615550102");
        choose(row, R.id.typeChooser, "Delivery Guy");
        for (int box : new int[]{R.id.viewShop, R.id.updateShop, R.id.viewOrders, R.id.updateOrders, R.id.viewStock, R.id.updateStock}) {
            ((CheckBox) row.findViewById(box)).setChecked(true);
        }
        click(screen, 2);
        // Removing the first of the two added rows leaves the second, untouched row.
        remove(list.getChildAt(0));
        assertEquals(1, list.getChildCount());
        row = list.getChildAt(0);
        assertEquals(false, ((CheckBox) row.findViewById(R.id.viewShop)).isChecked());
        type(row, R.id.fullName, "Bashir Aden");
        type(row, R.id.phoneNumber, "");
        choose(row, R.id.typeChooser, "Delivery Guy");
        ((CheckBox) row.findViewById(R.id.viewOrders)).setChecked(true);
        ((CheckBox) row.findViewById(R.id.updateOrders)).setChecked(true);
        // A member with no phone is refused before anything is sent
        click(screen, 1);
        // The refusal appears as a toast.
        assertEquals(common.getString(R.string.please_add_all_details), ShadowToast.getTextOfLatestToast());
        type(row, R.id.phoneNumber, "0615550101");
        click(screen, 1);
        // After saving, the list is loaded again; the typed "0615550101" comes back as
        // "+252615550101".
        waitFor("the saved staff", () -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.phoneNumber).equals("+252615550101"));
        assertEquals("Bashir Aden", text(list.getChildAt(0), R.id.fullName));
        assertEquals(true, ((CheckBox) list.getChildAt(0).findViewById(R.id.updateOrders)).isChecked());

        JSONArray staff = server.table("retailer_staff");
        // Only Bashir remains, since Sahra and Hawa were removed before the save.
        assertEquals(1, staff.length());
        assertEquals("Delivery Guy", staff.getJSONObject(0).getString("asType"));
        assertEquals("[\"5\",\"14\"]", staff.getJSONObject(0).getString("asRoles"));
        JSONObject user = server.find("users", "userId", staff.getJSONObject(0).getString("asUserId"));
        assertEquals("+252615550101", user.getString("userPhone"));
        // A new staff member's account gets the default password shown on the screen.
        assertEquals("shop1234", user.getString("userPassword"));
        assertEquals("8", user.getString("userRoleGroup"));
    }
}
