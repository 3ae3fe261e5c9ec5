/*
 * Robolectric tests of Activity_Shop, the shop screen opened from the dashboard drawer, for
 * different stored shops and staff records. Each test signs a user in and saves shop or staff rows
 * in the local database or the fake server, then opens the screen. It lets the main looper run
 * queued work before each check. The checks cover which fragment sits in content_frame, how many
 * pager pages there are, and what the shop details view shows. The details view and the forms are
 * driven through buttons that carry the plain view ids 1, 2 and 3. The private helpers at the end
 * find the details fragment's view, the fragment in content_frame, and view text.
 */
package com.pelrotro.wfpshop.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelrotro.wfpshop.AppTest;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.DataObjects;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The retailer's shop screen, opened from the dashboard's drawer. */
public class ShopTest extends AppTest {

    /**
     * Set by signedIn at the start of each test; shops and staff are saved through its database
     * before the screen is opened.
     */
    private Common common;

    /**
     * The vendor saved here is shown first, and spinner position 1 holds the shop added by
     * storeShop. The pager has two pages: shop details and account details.
     */
    @Test
    public void showsTheShopSwitchesShopsAndOpensStockAndStaff() throws Exception {
        common = signedIn("3");
        keepReferenceData(server, common);
        storeShop("1");
        common.getDB().open().saveVendor(new DataObjects.DataObject_Retailer("2", "CT-1002", "Omar Groceries Wadajir",
                "1", "2", "2.0300", "45.3000", "1", "2024-02-01", "0", "2031-06-30", "0"));
        Activity_Shop shop = fromDrawer(R.id.nav_my_shop, Activity_Shop.class);
        View details = shopView(shop);
        assertEquals(2, ((ViewPager) shop.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, details.findViewById(R.id.shopChooser).getVisibility());
        assertEquals("Omar Groceries Wadajir", text(details, R.id.businessTitle));
        ((Spinner) details.findViewById(R.id.shopChooser)).setSelection(1);
        // Lets the main-looper work queued by the spinner selection run, so the details show the
        // newly chosen shop before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Omar Groceries", text(details, R.id.businessTitle));
        assertEquals("CT-1001", text(details, R.id.contractNo));
        assertEquals("M-3001", text(details, R.id.merchantId));
        // The location is shown as latitude and longitude joined by a comma and a space.
        assertEquals("2.0469, 45.3182", text(details, R.id.bizLocation));

        // The stock and staff buttons carry the ids 2 and 3 the screen gives them
        details.findViewById(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // While the stock fragment fills content_frame, the account-details radio group is hidden.
        assertTrue(shown(shop) instanceof Fragment_Stock_Manage);
        assertEquals(View.GONE, shop.findViewById(R.id.radioAccountDetails).getVisibility());
        // Back after a village is picked shows the village chooser again, then leaves the stock
        View stock = shown(shop).getView();
        // The stock view is captured once and polled until its location list appears, so the
        // location field is not typed into too early.
        waitFor("the shop's stock", () -> stock.findViewById(R.id.stockLocations).getVisibility() == View.VISIBLE);
        ((TextView) stock.findViewById(R.id.locationField)).setText("Hodan Market");
        // Button 3 inside the stock fragment confirms the typed location, which hides the
        // selection wrapper.
        stock.findViewById(3).performClick();
        assertEquals(View.GONE, stock.findViewById(R.id.selectionWrapper).getVisibility());
        // The first back press stays in the stock fragment and only brings the selection wrapper
        // back.
        shop.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(shop) instanceof Fragment_Stock_Manage);
        assertEquals(View.VISIBLE, stock.findViewById(R.id.selectionWrapper).getVisibility());
        // The second back press leaves the stock fragment, so the staff button on the details view
        // can be tapped next.
        shop.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        details.findViewById(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(shop) instanceof Fragment_Staff_Manage);
    }

    @Test
    public void anIncompleteShopGoesToItsForm() throws Exception {
        // The vendor saved next has placeholder values: the title "None", zero coordinates and the
        // text "null" as expiry.
        common = signedIn("3");
        common.getDB().open().saveVendor(new DataObjects.DataObject_Retailer("1", "RC-0001", "None",
                "1", "1", "0", "0", "1", "2024-01-10", "0", "null", "0"));
        Activity_Shop shop = fromDrawer(R.id.nav_my_shop, Activity_Shop.class);
        // Runs the queued redirect so the shop form is in content_frame before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(shop) instanceof Fragment_Shop_Manage);
        assertEquals(View.GONE, shop.findViewById(R.id.radioAccountDetails).getVisibility());
        assertEquals(getString(R.string.please_fill_in_shop_details), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShopCompletedMeanwhileShowsItsTabsOnReturn() throws Exception {
        // The vendor is saved with location and merchant id filled in, but with the placeholder
        // title "None".
        common = signedIn("3");
        common.getDB().open().saveVendor(new DataObjects.DataObject_Retailer("1", "CT-1001", "None",
                "1", "1", "2.0469", "45.3182", "1", "2024-01-10", "M-3001", "2030-12-31", "0"));
        // Built directly rather than through the drawer, so the controller can later drive the
        // life cycle.
        ActivityController<Activity_Shop> screen = Robolectric.buildActivity(Activity_Shop.class).setup();
        Activity_Shop shop = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(shop) instanceof Fragment_Shop_Manage);
        // The form fetched the shop, with its title, from the server; the user leaves and comes back
        waitFor("the shop's details", AppTest::answered);
        // Leaving and coming back runs the resume path. Afterwards content_frame is empty, the
        // title is the one the server returned, and the account-details radio group is visible
        // again.
        screen.pause().stop().restart().start().resume();
        assertEquals("Omar Groceries", text(shopView(shop), R.id.businessTitle));
        assertEquals(null, shown(shop));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.radioAccountDetails).getVisibility());
    }

    @Test
    public void aPickedShopStaysShownWhenItsDetailsAreSaved() throws Exception {
        // The server gets a copy of retailer 1 as retailer 2, with its own title and contract and
        // with both coordinates "0". Both shops are then stored locally.
        common = signedIn("3");
        keepReferenceData(server, common);
        server.table("retailers").put(new JSONObject(server.find("retailers", "retId", "1").toString()).put("retId", "2")
                .put("retTitle", "Omar Groceries Wadajir").put("retContractNo", "CT-1002").put("retLatitude", "0").put("retLongitude", "0"));
        storeShop("1");
        storeShop("2");
        Activity_Shop shop = fromDrawer(R.id.nav_my_shop, Activity_Shop.class);
        View details = shopView(shop);
        Spinner chooser = details.findViewById(R.id.shopChooser);
        chooser.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2.0469, 45.3182", text(details, R.id.bizLocation));
        // Wadajir has no location yet
        chooser.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Zero coordinates are shown as an empty location rather than "0, 0".
        assertEquals("", text(details, R.id.bizLocation));

        chooser.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Button 1 on the details view opens the edit form for the shop that is currently picked.
        details.findViewById(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View form = shown(shop).getView();
        waitFor("the shop's details", AppTest::answered);
        ((TextView) form.findViewById(R.id.contractNo)).setText("CT-1009");
        // Button 1 in the form asks for confirmation in a dialog; confirmShop in that dialog
        // saves.
        form.findViewById(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmShop).performClick();
        // Waits for both the server's answer and an empty content_frame, which means the form has
        // closed.
        waitFor("back at the shop", () -> answered() && shown(shop) == null);
        // The chooser keeps the picked shop rather than jumping back to position 0, and it shows
        // the saved contract number.
        assertEquals("Omar Groceries", text(details, R.id.businessTitle));
        assertEquals("CT-1009", text(details, R.id.contractNo));
    }

    @Test
    public void staffSeeWhatTheirRolesAllow() throws Exception {
        // Signed in as user 4, with a staff record linking that user to shop 1 and holding the
        // role list ["5"].
        common = signedIn("4");
        storeShop("1");
        common.getDB().open().saveStaff(new DataObjects.DataObject_Staff("1", "4", "1", "staff", "[\"5\"]"));
        Activity_Shop away = fromDrawer(R.id.nav_my_shop, Activity_Shop.class);
        // With those roles the screen finishes itself at once and shows the unauthorized toast.
        assertTrue(away.isFinishing());
        assertEquals(getString(R.string.unauthorized_access), ShadowToast.getTextOfLatestToast());

        // The same process, the member now with other roles
        common.getDB().open().saveStaff(new DataObjects.DataObject_Staff("1", "4", "1", "staff", "[\"7\"]"));
        Activity_Shop shop = fromDrawer(R.id.nav_my_shop, Activity_Shop.class);
        assertFalse(shop.isFinishing());
        View details = shopView(shop);
        assertEquals("Omar Groceries", text(details, R.id.businessTitle));
        // With these roles all three action buttons are hidden and the pager keeps a single page.
        assertEquals(View.GONE, details.findViewById(1).getVisibility());
        assertEquals(View.GONE, details.findViewById(2).getVisibility());
        assertEquals(View.GONE, details.findViewById(3).getVisibility());
        assertEquals(1, ((ViewPager) shop.findViewById(R.id.pager)).getAdapter().getCount());

        // The owner signed in after the member manages the staff
        signedIn("3");
        assertEquals(View.VISIBLE, shopView(fromDrawer(R.id.nav_my_shop, Activity_Shop.class)).findViewById(3).getVisibility());
    }

    /**
     * Runs queued main-looper work first, then searches all of the activity's fragments, because
     * the details fragment is found even while content_frame is empty. Throws an AssertionError
     * when none is a Fragment_Shop.
     */
    private static View shopView(Activity_Shop shop) {
        shadowOf(Looper.getMainLooper()).idle();
        for (androidx.fragment.app.Fragment f : shop.getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment_Shop) return f.getView();
        }
        throw new AssertionError("no shop shown");
    }

    /**
     * Returns null when content_frame is empty, which the tests treat as the tab view being back.
     * Pending transactions are not executed here, so callers idle the looper first.
     */
    private static androidx.fragment.app.Fragment shown(Activity_Shop shop) {
        return shop.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Assumes the id belongs to a TextView inside the given root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Resolves the string from the Robolectric application, so toast texts can be compared with
     * the app's resources.
     */
    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
