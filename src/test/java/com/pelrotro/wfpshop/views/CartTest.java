/*
 * Drives the shopping screens through the dashboard against the test server, then checks the
 * server's tables and the stored cart after each step. A customer picks a village and a payment in
 * Fragment_Location_Scope, fills the cart from Fragment_Products and orders from Fragment_Cart. A
 * retailer picks a country and a supplier type in Fragment_State_Scope and orders wholesale
 * through Fragment_Cart_WH. confirmThen holds the server's monitor so the user can act before the
 * order is answered. The other helpers come from ShoppingTest.
 */
package com.pelrotro.wfpshop.views;

import static com.pelrotro.wfpshop.views.ShoppingTest.cartItem;
import static com.pelrotro.wfpshop.views.ShoppingTest.cartItems;
import static com.pelrotro.wfpshop.views.ShoppingTest.dashboardController;
import static com.pelrotro.wfpshop.views.ShoppingTest.idle;
import static com.pelrotro.wfpshop.views.ShoppingTest.openBrand;
import static com.pelrotro.wfpshop.views.ShoppingTest.openDashboard;
import static com.pelrotro.wfpshop.views.ShoppingTest.pick;
import static com.pelrotro.wfpshop.views.ShoppingTest.row;
import static com.pelrotro.wfpshop.views.ShoppingTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrotro.wfpshop.AppTest;
import com.pelrotro.wfpshop.R;

import java.util.Locale;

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

/** The carts: quantities, removal, placing the order, and the delivery request or tracking after it. */
public class CartTest extends AppTest {

    @Before
    public void freshStart() {
        // Runs ShoppingTest's reset before each test, as these tests share its helpers.
        ShoppingTest.freshShopping();
    }

    /** Opens the brand's products in the first village, paying with the scope card or not. */
    private Fragment_Products customerProducts(Activity_Dashboard dashboard, boolean scopeCard) throws Exception {
        openBrand(server, dashboard);
        Fragment_Location_Scope scope = (Fragment_Location_Scope) shown(dashboard);
        // Waiting until the card option is visible lets the scope screen finish loading before its
        // fields are used.
        waitFor("the scope card", () -> scope.scopeCardOption.getVisibility() == View.VISIBLE);
        String village = server.table("villages").getJSONObject(0).getString("vTitle");
        pick(scope.locationField, village);
        // A field cleared after the pick names no village until one is picked again
        scope.locationField.setText("");
        // Pressing Next with the cleared field must set an error and stay on the screen, which
        // shows the earlier pick was dropped.
        scope.scopeNext1.performClick();
        assertTrue(scope.locationField.getError() != null);
        pick(scope.locationField, village);
        // This checkbox sets the payment: checked leads to the CARD order and the scope balance in
        // the first test, unchecked to a plain total.
        scope.scopeCardOption.setChecked(scopeCard);
        scope.scopeNext1.performClick();
        Fragment_Products products = (Fragment_Products) shown(dashboard);
        // The list's adapter is set only once the products have arrived, so a non-null adapter
        // marks the end of the load.
        waitFor("the products", () -> products.productsList.getAdapter() != null);
        return products;
    }

    private static void confirm() {
        // Takes the newest dialog, which is the confirmation opened by confirmOrder, and presses
        // its positive button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Confirms the order and does what the user does before its answer (the server serves under its own lock). */
    private void confirmThen(Runnable meanwhile) {
        // The server cannot answer while this block holds its monitor, so meanwhile always runs
        // before the order's answer. Leaving the block lets the answer through, and answered()
        // waits until the app has handled it.
        synchronized (server) {
            confirm();
            idle();
            meanwhile.run();
        }
        waitFor("the order's answer", AppTest::answered);
    }

    /** Twelve more sizes of the brand from the seeded shop and wholesaler, so that lists and carts outgrow the screen. */
    private void manySizes() throws JSONException {
        // Ids 10 to 21 give twelve sizes at 1.00 with stock 50, both in retailer 1's village 1 and
        // in supplier 1's wholesale stock.
        for (int i = 10; i < 22; i++) {
            server.table("products").put(new JSONObject().put("prId", "" + i).put("prRetailerId", "1").put("prVillageId", "1")
                    .put("prCategoryId", "1").put("prBrandId", "1").put("prBrandMS", i + " g").put("prTitle", "Sunrise Rice " + i + " g")
                    .put("prPrice", "1.00").put("prQuantity", "50"));
            server.table("products_wh").put(new JSONObject().put("stId", "" + i).put("stSupplierId", "1").put("stCategoryId", "1")
                    .put("stBrandId", "1").put("stBrandMS", i + " g").put("stTitle", "Sunrise Rice " + i + " g")
                    .put("stUnitPrice", "1.00").put("stQuantity", "50"));
        }
    }

    private static View rowAt(RecyclerView list, int position) {
        // Scrolling first makes the list bind a holder for that position; an off-screen row has no
        // holder and the lookup would return null.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Adds one of each row, scrolling up the list from its last row so that rows are bound out of
     * order into recycled holders, and one more of the first, then in the cart one more of its last
     * row; the cart's total shows what the stored cart is worth.
     */
    private static void buyEachRowThenOneMoreOfTheLast(Activity_Dashboard dashboard, RecyclerView list, View proceed,
                                                       int totalView) throws JSONException {
        int rows = list.getAdapter().getItemCount();
        for (int i = rows - 1; i >= 0; i--) {
            View row = rowAt(list, i);
            row.findViewById(R.id.addToCart).performClick();
            // Each row must show 1 on its own view right after the click, before idle() lets the
            // cart settle.
            assertEquals("1", ((TextView) row.findViewById(R.id.itemCount)).getText().toString());
            idle();
        }
        // Every row is a separate cart entry, so the stored cart has exactly one item per row.
        assertEquals(rows, new JSONArray(cartItems()).length());
        // One more of the first row, scrolled away and back, still shows its own count
        rowAt(list, 0).findViewById(R.id.itemAdd).performClick();
        idle();
        // Scrolling to the end and the middle recycles row 0's holder, so the 2 asserted next must
        // be bound again for row 0 and not left over from another row.
        rowAt(list, rows - 1);
        rowAt(list, rows / 2);
        assertEquals("2", ((TextView) rowAt(list, 0).findViewById(R.id.itemCount)).getText().toString());
        proceed.performClick();
        shown(dashboard);
        // The cart lists the same rows as the products, so its last position is also rows - 1.
        rowAt(dashboard.findViewById(R.id.cartItemsList), rows - 1).findViewById(R.id.itemAdd).performClick();
        idle();
        JSONArray stored = new JSONArray(cartItems());
        int units = 0;
        double cost = 0;
        for (int i = 0; i < rows; i++) {
            JSONObject item = stored.getJSONObject(i);
            units += item.getInt("cartItemQuantity");
            cost += item.getInt("cartItemQuantity") * item.getDouble("cartItemProductPrice");
        }
        // Each row is bought once, plus one more of the first and one more of the last, giving
        // rows + 2 units.
        assertEquals(rows + 2, units);
        // The expected text comes from the stored quantities times prices, formatted to two
        // decimals in the root locale; for example, 3 units at 1.00 plus 1 at 12.50 gives "Total
        // cost: USD 15.50".
        assertEquals(String.format(Locale.ROOT, "Total cost: USD %.2f", cost), ((TextView) dashboard.findViewById(totalView)).getText().toString());
    }

    @Test
    public void customerChangesTheCartAndPaysByScopeCardThenAsksForDelivery() throws Exception {
        // Adds a 1 kg size at 3.00 with stock 10 beside retailer 1's seeded 5 kg rice.
        server.table("products").put(new JSONObject().put("prId", "91").put("prRetailerId", "1").put("prVillageId", "1")
                .put("prCategoryId", "1").put("prBrandId", "1").put("prBrandMS", "1 kg").put("prTitle", "Sunrise Rice 1 kg")
                .put("prPrice", "3.00").put("prQuantity", "10"));
        ActivityController<Activity_Dashboard> controller = dashboardController(server, signedIn("1"));
        Activity_Dashboard dashboard = controller.get();
        Fragment_Products products = customerProducts(dashboard, true);
        row(products.productsList, "5 kg").findViewById(R.id.addToCart).performClick();
        row(products.productsList, "1 kg").findViewById(R.id.addToCart).performClick();
        idle();
        products.proceedToCheckOut.performClick();

        Fragment_Cart cart = (Fragment_Cart) shown(dashboard);
        // The balance left on the card after the cart: 20.00 (the 14.00 asserted after the 6.00
        // order, plus that order) less 12.50 for 5 kg and 3.00 for 1 kg gives 4.50.
        assertEquals("SCOPE balance: USD 4.50", cart.scopeBalanceView.getText().toString());
        View small = row(cart.cartItemsList, "1 kg");
        small.findViewById(R.id.itemAdd).performClick();
        idle();
        // One more 1 kg at 3.00 takes the balance from 4.50 to 1.50.
        assertEquals("SCOPE balance: USD 1.50", cart.scopeBalanceView.getText().toString());
        small.findViewById(R.id.itemAdd).performClick();
        // A third 1 kg would cost 3.00 against the 1.50 left, so it is refused with a toast.
        assertEquals("The total exceeds your SCOPE balance", ShadowToast.getTextOfLatestToast());
        row(cart.cartItemsList, "5 kg").findViewById(R.id.itemRemove).performClick();
        idle();
        JSONArray stored = new JSONArray(cartItems());
        assertEquals(1, stored.length());
        assertEquals("Cart (1)", cartItem(dashboard).getText().toString());
        // After the 5 kg row is removed, the single stored item is the 1 kg at quantity 2; the
        // refused add is not counted.
        assertEquals(2, stored.getJSONObject(0).getInt("cartItemQuantity"));

        cart.confirmOrder.performClick();
        // The user is in another app when the order is answered
        confirmThen(() -> controller.pause().stop());
        // Back in the foreground, the screen must still move to the success page with the answer
        // that arrived while it was stopped.
        controller.start().resume();
        waitFor("the success screen", () -> shown(dashboard) instanceof Fragment_Checkout_Success);
        JSONArray orders = server.table("orders");
        JSONObject order = orders.getJSONObject(orders.length() - 1);
        // Two 1 kg at 3.00 give 6.00 paid by CARD; stock 10 drops to 8 and the customer's balance
        // to 14.00.
        assertEquals("6.00", order.getString("ordAmount"));
        assertEquals("CARD", order.getString("ordPayType"));
        assertEquals("8", server.find("products", "prId", "91").getString("prQuantity"));
        assertEquals("14.00", server.find("customers", "custUserId", "1").getString("custScopeBalance"));
        // A successful order empties both the stored cart and the cart badge.
        assertEquals("[]", cartItems());
        assertEquals("Cart (0)", cartItem(dashboard).getText().toString());

        Fragment_Checkout_Success success = (Fragment_Checkout_Success) shown(dashboard);
        JSONArray requests = server.table("delivery_requests");
        int before = requests.length();
        success.requestDelivery.performClick();
        // The wait counts rows in the server's own table, so it ends as soon as the request is
        // stored.
        waitFor("the delivery request", () -> requests.length() == before + 1);
        assertEquals(order.getString("ordId"), requests.getJSONObject(before).getString("servOrderId"));
        // Then on to tracking the order (after the location permission request home made)
        Intent[] tracking = new Intent[1];
        waitFor("order tracking", () -> {
            Intent next = shadowOf(dashboard).getNextStartedActivity();
            if (next != null && next.getComponent() != null) tracking[0] = next;
            return tracking[0] != null;
        });
        assertEquals(Activity_User_Access.class.getName(), tracking[0].getComponent().getClassName());
        // whose orders tab lists the new order
        Activity_User_Access access = Robolectric.buildActivity(Activity_User_Access.class, tracking[0]).setup().get();
        RecyclerView[] list = new RecyclerView[1];
        // The orders tab is found among the fragments once its view exists, and its list must then
        // have an adapter with at least one row.
        waitFor("the orders list", () -> {
            for (Fragment f : access.getSupportFragmentManager().getFragments()) {
                if (f instanceof Fragment_Orders && f.getView() != null) list[0] = f.getView().findViewById(R.id.ordersList);
            }
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0;
        });
        // The new order's product title must appear in one of the listed orders.
        row(list[0], "Sunrise Rice 1 kg");
    }

    @Test
    public void anOrderBeyondTheStockIsRefusedAndTheCartKept() throws Exception {
        // With stock set to 1, the two 5 kg units added below exceed it.
        server.find("products", "prId", "1").put("prQuantity", "1");
        Activity_Dashboard dashboard = openDashboard(server, signedIn("1"));
        Fragment_Products products = customerProducts(dashboard, false);
        View rice = row(products.productsList, "5 kg");
        rice.findViewById(R.id.addToCart).performClick();
        rice.findViewById(R.id.itemAdd).performClick();
        idle();
        cartItem(dashboard).performClick();

        Fragment_Cart cart = (Fragment_Cart) shown(dashboard);
        // With no scope card the same view shows a plain total: 2 x 12.50 = 25.00.
        assertEquals("Total cost: USD 25.00", cart.scopeBalanceView.getText().toString());
        int orders = server.table("orders").length();
        cart.confirmOrder.performClick();
        confirm();
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Only 1 left"));
        // The refusal leaves the orders table, the stock of 1 and the stored quantity of 2
        // unchanged.
        assertEquals(orders, server.table("orders").length());
        assertEquals("1", server.find("products", "prId", "1").getString("prQuantity"));
        assertEquals(2, new JSONArray(cartItems()).getJSONObject(0).getInt("cartItemQuantity"));
    }

    @Test
    public void retailerShopsWholesaleFromOneSupplierByCountryAndSupplierType() throws Exception {
        // A second supplier of the country sells the same brand
        server.table("suppliers").put(new JSONObject().put("suppId", "3").put("suppUserId", "").put("suppTitle", "Bakara Traders")
                .put("suppType", "Wholesaler").put("suppCountryId", "1").put("suppLatitude", "").put("suppLongitude", ""));
        // Supplier 3's 10 kg at 9.00 joins supplier 1's stock, so the list and the cart can mix
        // two suppliers.
        server.table("products_wh").put(new JSONObject().put("stId", "9").put("stSupplierId", "3").put("stCategoryId", "1")
                .put("stBrandId", "1").put("stBrandMS", "10 kg").put("stTitle", "Sunrise Rice 10 kg").put("stUnitPrice", "9.00")
                .put("stQuantity", "30"));
        storeShop("1");
        ActivityController<Activity_Dashboard> controller = dashboardController(server, signedIn("3"));
        Activity_Dashboard dashboard = controller.get();
        openBrand(server, dashboard);

        Fragment_State_Scope scope = (Fragment_State_Scope) shown(dashboard);
        // Next with no country picked must only set an error.
        scope.scopeNext1.performClick();
        assertTrue(scope.countryField.getError() != null);
        pick(scope.countryField, "Somalia");
        // A field cleared after the pick names no country until one is picked again
        scope.countryField.setText("");
        scope.scopeNext1.performClick();
        // With the field cleared the supplier type chooser stays hidden; only a picked country
        // reveals it.
        assertEquals(View.GONE, scope.suppCategoryWrapper.getVisibility());
        pick(scope.countryField, "Somalia");
        scope.scopeNext1.performClick();
        assertEquals(View.VISIBLE, scope.suppCategoryWrapper.getVisibility());
        scope.scopeNext2.performClick();
        assertEquals("Please choose supp type", ShadowToast.getTextOfLatestToast());
        // Picking position 1 lets the second Next pass, where no choice only gave the toast above.
        scope.suppCategoryChooser.setSelection(1);
        idle();
        scope.scopeNext2.performClick();

        Fragment_Products_WH list = (Fragment_Products_WH) shown(dashboard);
        waitFor("the wholesale products", () -> list.productsList.getAdapter() != null);
        // Three wholesale rows are expected for this country and type, the added 10 kg among them.
        assertEquals(3, list.productsList.getAdapter().getItemCount());
        row(list.productsList, "10 kg").findViewById(R.id.addToCart).performClick();
        row(list.productsList, "50 kg").findViewById(R.id.addToCart).performClick();
        idle();
        // 9.00 for 10 kg plus 40.00 for 50 kg gives 49.00 across the two suppliers.
        assertEquals("Total cost: USD 49.00", list.totalCostView.getText().toString());
        assertEquals("Cart (2)", cartItem(dashboard).getText().toString());
        list.proceedToCheckOut.performClick();

        // One order is from one supplier: the server refuses the mixed cart
        Fragment_Cart_WH cart = (Fragment_Cart_WH) shown(dashboard);
        int orders = server.table("orders_wholesale").length();
        cart.confirmOrder.performClick();
        confirm();
        waitFor("the refusal", () -> "You can only buy from the same seller at a time".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(orders, server.table("orders_wholesale").length());

        row(cart.cartItemsList, "10 kg").findViewById(R.id.itemRemove).performClick();
        idle();
        assertEquals("Cart (1)", cartItem(dashboard).getText().toString());
        // With the 10 kg removed, only supplier 1's 50 kg at 40.00 remains.
        assertEquals("Total cost: USD 40.00", cart.totalCostView.getText().toString());
        cart.confirmOrder.performClick();
        // The user is in another app when the order is answered
        confirmThen(() -> controller.pause().stop());
        controller.start().resume();
        waitFor("the success screen", () -> shown(dashboard) instanceof Fragment_Checkout_Success);
        // The new order sits at index orders, the table's length before ordering, because the
        // refused attempt added no row.
        JSONObject order = server.table("orders_wholesale").getJSONObject(orders);
        assertEquals("1", order.getString("ordSupplierId"));
        assertEquals("1", order.getString("ordRetailerId"));
        assertEquals("40.00", order.getString("ordAmount"));
        // Buying one 50 kg unit takes supplier 1's stock of stId 1 down by one, to 99.
        assertEquals("99", server.find("products_wh", "stId", "1").getString("stQuantity"));
        assertEquals("[]", cartItems());
    }

    @Test
    public void aFailedOrderAnsweredAfterTheCustomerLeftTheCartKeepsTheCart() throws Exception {
        // The order endpoint throws instead of answering, so the order must fail.
        server.endpoint("Orders/add", request -> {
            throw new IllegalStateException("no answer");
        });
        Activity_Dashboard dashboard = openDashboard(server, signedIn("1"));
        Fragment_Products products = customerProducts(dashboard, false);
        row(products.productsList, "5 kg").findViewById(R.id.addToCart).performClick();
        idle();
        products.proceedToCheckOut.performClick();
        ((Fragment_Cart) shown(dashboard)).confirmOrder.performClick();
        // The user goes back from the cart before the failed answer is handled; the error toast
        // must still appear and the cart must keep its one item.
        confirmThen(dashboard::onBackPressed);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_please_retry), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new JSONArray(cartItems()).length());
    }

    @Test
    public void aCustomersLongListAndCartKeepEachRowsOwnQuantity() throws Exception {
        // Twelve more sizes make the list longer than the screen, so row holders get recycled.
        manySizes();
        Activity_Dashboard dashboard = openDashboard(server, signedIn("1"));
        Fragment_Products products = customerProducts(dashboard, false);
        buyEachRowThenOneMoreOfTheLast(dashboard, products.productsList, products.proceedToCheckOut, R.id.scopeBalanceView);
    }

    @Test
    public void aRetailersLongWholesaleListAndCartKeepEachRowsOwnQuantity() throws Exception {
        manySizes();
        storeShop("1");
        // User 3 is the retailer whose shop 1 was just stored; this flow picks country and type
        // directly, without the error steps of the earlier wholesale test.
        Activity_Dashboard dashboard = openDashboard(server, signedIn("3"));
        openBrand(server, dashboard);
        Fragment_State_Scope scope = (Fragment_State_Scope) shown(dashboard);
        pick(scope.countryField, "Somalia");
        scope.scopeNext1.performClick();
        scope.suppCategoryChooser.setSelection(1);
        idle();
        scope.scopeNext2.performClick();
        Fragment_Products_WH list = (Fragment_Products_WH) shown(dashboard);
        waitFor("the wholesale products", () -> list.productsList.getAdapter() != null);
        // The wholesale total is shown in totalCostView rather than in the scope balance view.
        buyEachRowThenOneMoreOfTheLast(dashboard, list.productsList, list.proceedToCheckOut, R.id.totalCostView);
    }
}
