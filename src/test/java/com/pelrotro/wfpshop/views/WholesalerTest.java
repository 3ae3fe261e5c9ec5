/*
 * Drives the supplier's shop screens as a signed-in supplier against the marketplace server and
 * checks the results against both the server's tables and Common's local copies. Each test opens
 * Activity_Shop_Wholesaler from the dashboard's drawer, finds the page fragment it needs and acts
 * on its views. It then waits or idles the main looper, since server answers and fragment changes
 * land asynchronously. Server rows are altered before the screen opens so that the screen reads
 * them. The private helpers idle the main looper after each click or spinner pick, so work posted
 * by listeners has run before a check reads the views.
 */
package com.pelrotro.wfpshop.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelrotro.wfpshop.AppTest;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.DataObjects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The supplier's shop, opened from the dashboard's drawer: its details, its orders tab and its stock. */
public class WholesalerTest extends AppTest {

    /**
     * The Common returned by sign-in; tests read the stored suppliers, the local stock and string
     * resources through it.
     */
    private Common common;

    /** Abdi (user 5, supplier) is signed in with his supplier 1 stored, as sign-in leaves them. */
    @Before
    public void signIn() throws Exception {
        common = signedIn("5");
        storeSupplier("1");
        keepReferenceData(server, common);
    }

    @Test
    public void theShopShowsWithItsOrdersAndAChooserWhenThereAreSeveral() throws Exception {
        Activity_Shop_Wholesaler shop = fromDrawer(R.id.nav_wholesale_shop, Activity_Shop_Wholesaler.class);
        View details = shown(shop, Fragment_Shop_Wholesaler.class).getView();
        // With supplier 1 as the user's only supplier, the chooser is gone.
        assertEquals(View.GONE, details.findViewById(R.id.shopChooser).getVisibility());
        assertEquals("Abdi Wholesale", text(details, R.id.businessTitle));
        assertEquals("Somalia", text(details, R.id.bizCountry));
        // The location shows as "latitude, longitude" of the stored supplier.
        assertEquals("2.0469, 45.3182", text(details, R.id.bizLocation));

        // The orders radio button moves the pager to page 1, where Fragment_Orders lists the
        // orders fetched from the server.
        shop.findViewById(R.id.radioOrders).performClick();
        assertEquals(1, ((ViewPager) shop.findViewById(R.id.pager)).getCurrentItem());
        // Orders arrive asynchronously, so the test waits until the adapter exists and holds all 3
        // rather than checking at once.
        waitFor("the supplier's 3 orders", () -> {
            RecyclerView list = shown(shop, Fragment_Orders.class).getView().findViewById(R.id.ordersList);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 3;
        });

        // Abdi's second supplier
        server.table("suppliers").put(new JSONObject().put("suppId", "3").put("suppUserId", "5").put("suppContractNo", "SC-0002")
                .put("suppTitle", "Abdi Imports").put("suppCountryId", "2").put("suppLatitude", "0").put("suppLongitude", "0")
                .put("suppApproved", "1").put("suppDateRegistered", "2024-03-01 10:00:00"));
        // The shop is reopened after supplier 3 is stored, so the details page is built with both
        // stored suppliers.
        storeSupplier("3");
        details = shown(fromDrawer(R.id.nav_wholesale_shop, Activity_Shop_Wholesaler.class), Fragment_Shop_Wholesaler.class).getView();
        Spinner chooser = details.findViewById(R.id.shopChooser);
        assertEquals(View.VISIBLE, chooser.getVisibility());
        assertEquals(2, chooser.getCount());
        // Entry 0 is supplier 3, shown first, and entry 1 is supplier 1 with contract SC-0001.
        assertEquals("Abdi Imports", text(details, R.id.businessTitle));
        chooser.setSelection(1);
        // The spinner's selection listener runs through the main looper, so the looper is idled
        // before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Abdi Wholesale", text(details, R.id.businessTitle));
        assertEquals("SC-0001", text(details, R.id.contractNo));
        // Abdi Imports has no location yet
        chooser.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Supplier 3 was added with latitude and longitude "0", and that pair shows as an empty
        // location rather than "0, 0".
        assertEquals("", text(details, R.id.bizLocation));
    }

    /**
     * No assertion: the test passes as long as onActivityResult with request 1, RESULT_OK and null
     * data returns without throwing on an activity that has been created and started but never
     * resumed.
     */
    @Test
    public void aResultBeforeThePagesAreShownIsLeftAlone() {
        // As the system delivers one to a screen recreated under another, before its pager is laid out
        Robolectric.buildActivity(Activity_Shop_Wholesaler.class).create().start().get().onActivityResult(1, Activity.RESULT_OK, null);
    }

    @Test
    public void detailsAreSavedOnTheServerAndTheStoredSupplierFollows() throws Exception {
        // Location permissions are granted before the screen opens, and the manage page then shows
        // its map.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity_Shop_Wholesaler shop = fromDrawer(R.id.nav_wholesale_shop, Activity_Shop_Wholesaler.class);
        click(shown(shop, Fragment_Shop_Wholesaler.class).getView(), 1);
        // While the manage page is shown, the account details radio button is hidden; its return
        // to visible marks the way back to the shop.
        assertEquals(View.GONE, shop.findViewById(R.id.radioAccountDetails).getVisibility());
        View screen = shown(shop, Fragment_Shop_Manage_Wholesaler.class).getView();
        assertTrue(screen.findViewById(R.id.map).isShown());
        View progress = screen.findViewById(R.id.progressWrapper);
        // The supplier's details load from the server behind a progress view, so the fields are
        // read only once that view is gone.
        waitFor("the supplier's details", () -> progress.getVisibility() == View.GONE);
        assertEquals("Somalia", text(screen, R.id.bizCountry));

        // A missing contract number is refused before anything is sent
        type(screen, R.id.contractNo, "");
        // Saving with the contract number emptied sets the field's error "Please enter".
        click(screen, 1);
        assertEquals("Please enter", ((TextView) screen.findViewById(R.id.contractNo)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        type(screen, R.id.businessTitle, "Abdi Trading");
        type(screen, R.id.contractNo, "SC-0101");
        AutoCompleteTextView country = screen.findViewById(R.id.bizCountry);
        // Typing "Ken" filters the country suggestions, which fill asynchronously, down to the
        // single entry "Kenya (Nairobi)".
        country.setText("Ken");
        ListAdapter countries = country.getAdapter();
        waitFor("Kenya among the suggestions", () -> countries.getCount() == 1 && countries.getItem(0).toString().equals("Kenya (Nairobi)"));
        // The item listener is called directly with position 0 and a null parent and view, as a
        // tap on the first suggestion would select it.
        country.getOnItemClickListener().onItemClick(null, null, 0, 0);
        click(screen, 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation lists the supplier's unchanged stored position as "lat/lng:
        // (2.0469,45.3182)".
        assertTrue(text(confirm.findViewById(R.id.fullDetails)).contains("Location: lat/lng: (2.0469,45.3182)"));
        confirm.findViewById(R.id.confirmShop).performClick();
        // The save answers asynchronously, so the test waits for the shop page to come back before
        // reading the toast and the tables.
        waitFor("back at the shop", () -> shop.findViewById(R.id.radioAccountDetails).getVisibility() == View.VISIBLE);
        assertEquals("Shop details saved", ShadowToast.getTextOfLatestToast());

        JSONObject stored = server.find("suppliers", "suppId", "1");
        assertEquals("Abdi Trading", stored.getString("suppTitle"));
        assertEquals("SC-0101", stored.getString("suppContractNo"));
        // Choosing Kenya saves country id "2" on the server, and the same id is stored locally
        // below.
        assertEquals("2", stored.getString("suppCountryId"));
        // The longitude is stored as text, so it is parsed and compared within 1e-9.
        assertEquals(45.3182, Double.parseDouble(stored.getString("suppLongitude")), 1e-9);
        DataObjects.DataObject_Supplier local = null;
        // The local supplier is found by its _id among all stored suppliers; the local copy uses
        // suppBizTitle where the server row has suppTitle.
        for (DataObjects.DataObject_Supplier s : common.fetchSupplierDetails()) {
            if (s.getValue("_id").equals("1")) local = s;
        }
        assertEquals("Abdi Trading", local.getValue("suppBizTitle"));
        assertEquals("SC-0101", local.getValue("suppContractNo"));
        assertEquals("2", local.getValue("suppCountryId"));
    }

    /** Opens the stock screen from the shop and waits for the supplier's 2 stock rows. */
    private static View stockScreen() {
        Activity_Shop_Wholesaler shop = fromDrawer(R.id.nav_wholesale_shop, Activity_Shop_Wholesaler.class);
        // View 2 of the details page opens the stock page.
        click(shown(shop, Fragment_Shop_Wholesaler.class).getView(), 2);
        View screen = shown(shop, Fragment_Stock_Manage_Wholesaler.class).getView();
        RecyclerView list = screen.findViewById(R.id.dynamicItemsList);
        // getChildCount counts the rows laid out in the RecyclerView, so the wait ends once both
        // rows are bound and shown.
        waitFor("the supplier's stock", () -> list.getChildCount() == 2);
        return screen;
    }

    @Test
    public void aRowWithNoCategoryIsRefused() throws Exception {
        // A saved item's category is no longer among the reference data's
        server.find("products_wh", "stId", "1").put("stCategoryId", "99");
        // Pressing view 2 of the stock screen, which adds a blank row in the next test, shows the
        // please-add-all-details toast here because the saved row's category 99 has no match.
        click(stockScreen(), 2);
        assertEquals(common.getString(R.string.please_add_all_details), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stockIsEditedAndFetchedBack() throws Exception {
        View screen = stockScreen();
        RecyclerView list = screen.findViewById(R.id.dynamicItemsList);
        // The first saved row shows quantity 100.
        assertEquals("100", text(list.getChildAt(0), R.id.qtyField));

        // A quantity typed before a row is removed stays
        type(list.getChildAt(1), R.id.qtyField, "70");
        // Row 0 is removed after row 1's quantity is typed; the one row left shows 70, so the
        // typed value moves with its row rather than staying at its position.
        list.getChildAt(0).findViewById(R.id.removeItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        assertEquals("70", text(list.getChildAt(0), R.id.qtyField));
        // View 2 adds a blank row, making two rows again.
        click(screen, 2);
        // A row left blank is refused before anything is sent
        click(screen, 1);
        assertEquals(common.getString(R.string.please_add_all_details), ShadowToast.getTextOfLatestToast());
        // The server still holds supplier 1's 2 rows, so the refused save sent nothing.
        assertEquals(2, server.rows("products_wh", "stSupplierId", "1").length());

        // The blank second row is filled by picking each spinner entry by its title, then typing
        // quantity 30 and cost 9.50.
        View row = list.getChildAt(1);
        choose(row, R.id.categoriesChooser, "Cereals");
        choose(row, R.id.brandsChooser, "Sunrise Rice");
        choose(row, R.id.measuresChooser, "5 kg");
        type(row, R.id.qtyField, "30");
        type(row, R.id.costField, "9.50");
        click(screen, 1);
        // The saved stock is fetched again; the local copy and the rows already count 2 before both answers land
        waitFor("the stock fetched back", () -> answered() && list.getChildCount() == 2);
        assertEquals("30", text(list.getChildAt(1), R.id.qtyField));

        JSONArray stock = server.rows("products_wh", "stSupplierId", "1");
        // Row 1 is gone, and row 2 keeps brand 1, 25 kg and price 22.00 with the typed 70; the new
        // row takes id 5 with 5 kg, 30 and 9.50.
        assertEquals("2/1/25 kg/70/22.00 5/1/5 kg/30/9.50", describe(stock));
        // The local stock copy holds the same rows in the same order.
        assertEquals(describe(stock), describe(common.getWholesalerStockArray()));

        // The wholesale product list of the shopping screens shows the brand's stock as saved
        Activity_Dashboard dashboard = ShoppingTest.openDashboard(server, common);
        ShoppingTest.openBrand(server, dashboard);
        Fragment_Products_WH products = (Fragment_Products_WH) ShoppingTest.shown(dashboard);
        waitFor("the wholesale products", () -> products.productsList.getAdapter() != null);
        // with the cooperative's
        assertEquals(3, products.productsList.getAdapter().getItemCount());
        ShoppingTest.row(products.productsList, "9.50");
    }

    /** The stock rows as "id/brand id/unit/quantity/price". */
    private static String describe(JSONArray stock) throws JSONException {
        // Builds one "stId/stBrandId/stBrandMS/stQuantity/stUnitPrice" entry per row, separated by
        // spaces, then trims the trailing space. One row gives, for example, "5/1/5 kg/30/9.50",
        // and an empty array gives "". A row missing any of these keys throws JSONException.
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < stock.length(); i++) {
            JSONObject p = stock.getJSONObject(i);
            items.append(p.getString("stId")).append('/').append(p.getString("stBrandId")).append('/').append(p.getString("stBrandMS"))
                    .append('/').append(p.getString("stQuantity")).append('/').append(p.getString("stUnitPrice")).append(' ');
        }
        return items.toString().trim();
    }

    /** The screen's fragment of the class, once shown. */
    private static <T extends Fragment> T shown(Activity_Shop_Wholesaler shop, Class<T> screen) {
        // Idling first lets pending fragment transactions and posted work run. Only a fragment of
        // the class that already has a view counts, and the first such fragment in the manager's
        // list is returned; otherwise an AssertionError names the class.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
            if (screen.isInstance(f) && f.getView() != null) return screen.cast(f);
        }
        throw new AssertionError(screen.getSimpleName() + " not shown");
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // The looper is idled after the click so that work posted by it runs before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * No idle follows, because setText runs text watchers at once; callers idle through their next
     * click or choose.
     */
    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Picks the entry that shows the title, as a tap in the spinner's list does. */
    private static void choose(View row, int id, String title) {
        // The adapter builds each entry's view so its shown title can be read, which assumes
        // entries are TextViews. The loop goes on after a match, so with duplicate titles the last
        // one is selected, and with no match the selection stays as it was.
        Spinner spinner = row.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((TextView) spinner.getAdapter().getView(i, null, spinner)).getText().toString().equals(title)) spinner.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    private static String text(View view) {
        // The view must be a TextView, or the cast throws ClassCastException.
        return ((TextView) view).getText().toString();
    }
}
