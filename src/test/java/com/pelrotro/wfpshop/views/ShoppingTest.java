/*
 * Robolectric tests of the dashboard's shopping path. They cover the home categories and brands,
 * the school's purchase-type choice, the village and supplier scope fragments, and the product
 * lists with their cart rules. Cart state lives in static fields of Activity_Dashboard, which
 * outlive each test instance, so every test begins by resetting them. The shared helpers are
 * static and package-private, so other test classes in this package can call them. They open the
 * dashboard once the categories are laid out, find list rows by the text they contain, and pick
 * autocomplete suggestions by calling the field's item listener. They also advance the main looper
 * by a fixed 100 ms and read the cart as stored in shared preferences.
 */
package com.pelrotro.wfpshop.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrotro.wfpshop.AppTest;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.controllers.Common;

import marketplace.MarketplaceServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home, brands, the village and supplier scopes, and the product lists with their cart limits. */
public class ShoppingTest extends AppTest {

    @Before
    public void freshStart() {
        // Runs before every test here, so values left by an earlier test in the same JVM cannot
        // change the cart limits or the purchase type.
        freshShopping();
    }

    static void freshShopping() {
        // A new start of the app: the dashboard's shared cart state begins empty
        Activity_Dashboard.totalCostOfItems = 0;
        // The chained assignment sets both counters to 0 in one statement. The same pattern resets
        // the three flags to false and the two location fields to null below.
        Activity_Dashboard.totalProductsAdded = Activity_Dashboard.totalCartItems = 0;
        Activity_Dashboard.custScopeBalance = 0;
        Activity_Dashboard.custToUseDisbursement = Activity_Dashboard.cartFragmentActive = Activity_Dashboard.schoolWholesaleShopping = false;
        Activity_Dashboard.chosenLocationId = Activity_Dashboard.chosenLocationTitle = null;
    }

    /** With the user signed in, keeps the reference data as the start screen does and opens the dashboard on home. */
    static Activity_Dashboard openDashboard(MarketplaceServer server, Common common) throws JSONException {
        // Returns only the activity; use dashboardController when the test must drive pause,
        // resume or similar steps.
        return dashboardController(server, common).get();
    }

    /** The same, with the controller that takes the dashboard through its life cycle. */
    static ActivityController<Activity_Dashboard> dashboardController(MarketplaceServer server, Common common) throws JSONException {
        // Stores the reference data before the activity is built, so the dashboard sees it while
        // it is being set up.
        keepReferenceData(server, common);
        ActivityController<Activity_Dashboard> dashboard = Robolectric.buildActivity(Activity_Dashboard.class).setup();
        RecyclerView categories = dashboard.get().findViewById(R.id.categoriesList);
        // Waits until the list has an adapter and at least one laid-out child, so callers can look
        // up rows at once.
        waitFor("categories", () -> categories.getAdapter() != null && categories.getChildCount() > 0);
        return dashboard;
    }

    static Fragment shown(Activity_Dashboard dashboard) {
        // Executes pending transactions first, so a fragment committed by the last click is
        // returned rather than the one it replaced.
        dashboard.getSupportFragmentManager().executePendingTransactions();
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The row of a list whose text holds the given text, once laid out. */
    static View row(View list, String text) {
        // Advances the looper 100 ms so the list lays out. Only attached children are scanned, so
        // a row scrolled out of view is not found, and the first child that matches wins.
        idle();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View child = ((ViewGroup) list).getChildAt(i);
            if (holds(child, text)) return child;
        }
        throw new AssertionError("no row with " + text);
    }

    /**
     * Depth-first search over the view tree using a substring match, so searching "kg" matches any
     * row whose text contains "kg".
     */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static void idle() {
        // Moves the paused looper's clock forward by 100 ms, which also runs delayed tasks due in
        // that span, not only those due now.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** Opens the first brand's category (Cereals) on home and taps the brand. */
    static void openBrand(MarketplaceServer server, Activity_Dashboard dashboard) throws JSONException {
        View categoryRow = row(dashboard.findViewById(R.id.categoriesList), "Cereals");
        categoryRow.findViewById(R.id.fullHeaderView).performClick();
        // The brand looked up is whichever brand is first in the server's table, so its title is
        // read from there rather than written into the test.
        row(categoryRow.findViewById(R.id.fullCategoryList), server.table("brands").getJSONObject(0).getString("pbTitle")).performClick();
    }

    /** Picks the suggestion with the title, as a tap on it does: the field then shows the suggestion. */
    static void pick(AutoCompleteTextView field, String title) {
        ListAdapter adapter = field.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches by prefix on the item's toString, and the first matching suggestion is
            // taken.
            if (adapter.getItem(i).toString().startsWith(title)) {
                field.setText(adapter.getItem(i).toString());
                // The text is set before the listener fires, as a real tap leaves it. The listener
                // gets a null parent and the position as the id, so it must not rely on either.
                field.getOnItemClickListener().onItemClick(null, field, i, i);
                return;
            }
        }
        throw new AssertionError("no suggestion " + title);
    }

    @Test
    public void homeShowsCategoriesAndBrandsNarrowsThemAndZoomsABrand() throws Exception {
        // The first brand gets an icon so its row shows an icon view that can be tapped to zoom.
        server.table("brands").getJSONObject(0).put("pbIcon", "rice.png");
        Activity_Dashboard dashboard = openDashboard(server, signedIn("1"));
        RecyclerView categories = dashboard.findViewById(R.id.categoriesList);
        assertEquals(server.table("categories").length(), categories.getAdapter().getItemCount());
        // User 1 does not get the purchase-type choice.
        assertEquals(View.GONE, dashboard.findViewById(R.id.radioPurchaseType).getVisibility());

        TextView search = dashboard.findViewById(R.id.searchField);
        search.setText("cere");
        // "cere" leaves exactly one category, so the filter matches part of a title regardless of
        // the capital letter.
        assertEquals(1, categories.getAdapter().getItemCount());
        // Clearing the search restores the full list before the category row is looked up.
        search.setText("");

        View categoryRow = row(categories, "Cereals");
        categoryRow.findViewById(R.id.fullHeaderView).performClick();
        RecyclerView brands = categoryRow.findViewById(R.id.fullCategoryList);
        idle();
        assertEquals(View.VISIBLE, brands.getVisibility());
        String brandTitle = server.table("brands").getJSONObject(0).getString("pbTitle");
        // Tapping the brand's icon opens a zoom dialog instead of opening the brand.
        row(brands, brandTitle).findViewById(R.id.brandIconView).performClick();
        Dialog zoomed = ShadowDialog.getLatestDialog();
        assertTrue(zoomed.isShowing());
        zoomed.findViewById(R.id.closeView).performClick();
        assertFalse(zoomed.isShowing());
    }

    @Test
    public void schoolChoosesOrdinaryOrWholesaleShopping() throws Exception {
        // User 2 is shown the purchase-type radio group.
        Activity_Dashboard dashboard = openDashboard(server, signedIn("2"));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.radioPurchaseType).getVisibility());
        ((RadioButton) dashboard.findViewById(R.id.radioWholesale)).setChecked(true);
        // Checking the radio button sets the static flag at once, with no looper step.
        assertTrue(Activity_Dashboard.schoolWholesaleShopping);

        openBrand(server, dashboard);
        Fragment scope = shown(dashboard);
        assertTrue(scope instanceof Fragment_State_Scope);
        // Schools buy wholesale from cooperative societies only
        Spinner supplierTypes = scope.getView().findViewById(R.id.suppCategoryChooser);
        assertEquals(1, supplierTypes.getAdapter().getCount());
        assertEquals("Cooperative Society", supplierTypes.getAdapter().getItem(0).toString());
        // whose stock of the brand is listed
        Fragment_State_Scope stateScope = (Fragment_State_Scope) scope;
        // Picks the country, then goes through both scope steps. The second step's click follows
        // an idle so the first step's result is in place.
        pick(stateScope.countryField, "Somalia");
        stateScope.scopeNext1.performClick();
        idle();
        stateScope.scopeNext2.performClick();
        Fragment_Products_WH list = (Fragment_Products_WH) shown(dashboard);
        waitFor("the cooperative's products", () -> list.productsList.getAdapter() != null);
        // Only the cooperative's stock of the brand is listed.
        assertEquals(1, list.productsList.getAdapter().getItemCount());
        row(list.productsList, "Baidoa Farmers Cooperative");

        // Two back presses leave the product list and the scope, returning to home.
        dashboard.onBackPressed();
        dashboard.onBackPressed();
        idle();
        ((RadioButton) dashboard.findViewById(R.id.radioOrdinary)).setChecked(true);
        assertFalse(Activity_Dashboard.schoolWholesaleShopping);
        openBrand(server, dashboard);
        // With ordinary shopping chosen, the same brand opens the village scope instead of the
        // supplier scope.
        assertTrue(shown(dashboard) instanceof Fragment_Location_Scope);
    }

    @Test
    public void customerBuysABrandInAVillageWithinTheScopeBalanceFromOneSeller() throws Exception {
        // A second shop sells the same brand in the village
        server.table("retailers").put(new JSONObject().put("retId", "2").put("retUserId", "").put("retTitle", "Hawa Shop")
                .put("retLatitude", "").put("retLongitude", ""));
        // Product 90 is the second shop's unit of the same brand in village 1, priced 3.00 with 9
        // in stock.
        server.table("products").put(new JSONObject().put("prId", "90").put("prRetailerId", "2").put("prVillageId", "1")
                .put("prCategoryId", "1").put("prBrandId", "1").put("prBrandMS", "1 kg").put("prTitle", "Rice 1 kg")
                .put("prPrice", "3.00").put("prQuantity", "9"));
        Activity_Dashboard dashboard = openDashboard(server, signedIn("1"));
        openBrand(server, dashboard);
        Fragment_Location_Scope scope = (Fragment_Location_Scope) shown(dashboard);

        // The customer's account gets disbursements: the scope card is offered with its balance
        waitFor("the scope card", () -> scope.scopeCardOption.getVisibility() == View.VISIBLE);
        // The balance shown on the scope card is 20.00.
        assertTrue(scope.scopeCardOption.getText().toString().endsWith("USD 20.00"));
        scope.scopeNext1.performClick();
        // Going on without a village only sets an error on the field.
        assertNotNull(scope.locationField.getError());
        String village = server.table("villages").getJSONObject(0).getString("vTitle");
        pick(scope.locationField, village);
        scope.scopeCardOption.setChecked(true);
        scope.scopeNext1.performClick();

        Fragment_Products products = (Fragment_Products) shown(dashboard);
        assertEquals(village, products.currentLocationTitleView.getText().toString());
        waitFor("the products", () -> products.productsList.getAdapter() != null);
        // Both shops' items for the brand in the village are listed.
        assertEquals(2, products.productsList.getAdapter().getItemCount());

        // The first seller's row is found by part of its seller name.
        View rice = row(products.productsList, "Omar");
        rice.findViewById(R.id.addToCart).performClick();
        idle();
        assertEquals("Cart (1)", cartItem(dashboard).getText().toString());
        // The balance drops from 20.00 to 7.50, so this item costs 12.50 and a second unit (25.00)
        // would pass the 20.00 balance.
        assertEquals("SCOPE balance: USD 7.50", products.scopeBalanceView.getText().toString());
        // The cart is also written to shared preferences as a JSON array with one entry.
        assertEquals(1, new JSONArray(cartItems()).length());

        // A second unit would go past the scope balance; the other shop's item is refused
        rice.findViewById(R.id.itemAdd).performClick();
        assertEquals("The total exceeds your SCOPE balance", ShadowToast.getTextOfLatestToast());
        row(products.productsList, "Hawa").findViewById(R.id.addToCart).performClick();
        assertEquals("You can only buy from the same seller at a time", ShadowToast.getTextOfLatestToast());
        // Both refusals leave the count at 1.
        assertEquals("1", ((TextView) rice.findViewById(R.id.itemCount)).getText().toString());

        rice.findViewById(R.id.itemRemove).performClick();
        idle();
        // Removing the last unit empties the cart both in the action bar and in shared
        // preferences.
        assertEquals("Cart (0)", cartItem(dashboard).getText().toString());
        assertEquals(0, new JSONArray(cartItems()).length());
    }

    @Test
    public void supplierOpeningABrandGoesStraightToTheWholesaleList() throws Exception {
        // User 5 skips the scope fragments: opening a brand leads straight to the wholesale list.
        Activity_Dashboard dashboard = openDashboard(server, signedIn("5"));
        openBrand(server, dashboard);

        Fragment_Products_WH list = (Fragment_Products_WH) shown(dashboard);
        waitFor("the wholesale products", () -> list.productsList.getAdapter() != null);
        // Three wholesale products of the brand are listed.
        assertEquals(3, list.productsList.getAdapter().getItemCount());
        // Suppliers see the market's prices but do not buy
        View row = row(list.productsList, "50 kg");
        // The add-to-cart button and its options are both hidden on the rows.
        assertEquals(View.GONE, row.findViewById(R.id.addToCart).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.addToCartOptions).getVisibility());
    }

    /** The dashboard's cart item in the action bar. */
    static TextView cartItem(Activity_Dashboard dashboard) {
        // Idles first so the menu item shows the latest cart count.
        idle();
        return dashboard.findViewById(R.id.action_cart);
    }

    static String cartItems() {
        // Reads the private preferences file named "preferences"; the value is an empty string
        // when the key is absent.
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).getString("cartItems", "");
    }
}
