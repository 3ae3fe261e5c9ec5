package com.pelrotro.wfpshop.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelrotro.wfpshop.AppTest;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.controllers.Common;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import marketplace.MarketplaceServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Orders from the dashboard: each role's list, a retail order and a wholesale order, the user access screen. */
public class OrdersTest extends AppTest {

    /**
     * Replaced on each sign-in.
     */
    private Common common;

    @Test
    public void eachRoleListsItsOrdersByDateRange() throws Exception {
        // User 1 is the buyer; they see four orders.
        common = signedIn("1");
        Activity_User_Access access = fromDrawer(R.id.nav_orders, Activity_User_Access.class);
        RecyclerView list = ordersList(access, 4);
        assertEquals("Omar Groceries", text(row(list, "Rice 25kg"), R.id.userFullName));
        assertEquals("PENDING", text(row(list, "Rice 25kg"), R.id.orderStatus));
        // Months are given from 1, as dates are written; pickDate converts.
        pickDate(access, R.id.startDateView, 2024, 3, 1);
        // From 1 March, three orders remain; ending on 12 March, two.
        waitFor("orders from 1 March", () -> list.getAdapter().getItemCount() == 3);
        pickDate(access, R.id.endDateView, 2024, 3, 12);
        waitFor("orders of 1 to 12 March", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("ENROUTE", text(row(list, getString(R.string.multiple_items)), R.id.orderStatus));
        // Leaving an order reloads the list, within the kept range
        open(access, row(list, getString(R.string.multiple_items)));
        Fragment order = shown(access);
        access.onBackPressed();
        // its screen goes once its exit animation has run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(order.getView());
        waitFor("the reloaded list", () -> answered() && list.getAdapter().getItemCount() == 2);
        // The kept range is shown as year-month-day.
        assertEquals("2024-03-12", text(access.findViewById(R.id.endDateView)));

        access.findViewById(R.id.prescriptionOrders).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(access) instanceof Fragment_Prescription_Orders);
        // The prescription tab hides the profile and orders tabs.
        assertEquals(View.GONE, access.findViewById(R.id.radioAccountDetails).getVisibility());

        // A retailer's orders are those it placed at its suppliers (on its own phone: no range kept)
        noDateRangeYet();
        common = signedIn("3");
        // Stores shop 1 locally, so user 3 signs in as its retailer.
        storeShop("1");
        RecyclerView bought = ordersList(fromDrawer(R.id.nav_orders, Activity_User_Access.class), 3);
        assertEquals("Abdi Wholesale", text(row(bought, "Cooking oil"), R.id.userFullName));

        common = signedIn("5");
        storeSupplier("1");
        // User 5 is the supplier of Omar's shop; three wholesale orders.
        RecyclerView sold = ordersList(wholesalerOrders(), 3);
        assertEquals("Omar Groceries", text(row(sold, "Sugar 50kg"), R.id.userFullName));
        assertEquals("DELIVERED", text(row(sold, "Sugar 50kg"), R.id.orderStatus));
    }

    @Test
    public void retailerAcceptsOrCancelsAnOrderAndTheListShowsIt() throws Exception {
        Activity_Shop shop = shopOrders();
        RecyclerView list = ordersList(shop, 4);

        View order = open(shop, row(list, "Rice 25kg"));
        // The buyer's name, then their district and city on a new line.
        assertEquals("Amina Yusuf\n(Wadajir, Mogadishu)", text(order, R.id.userFullName));
        // No discount: the dialog is sent with the comment only.
        accept(order, null);
        waitFor("order 1 en route", () -> "ENROUTE".equals(order("orders", "1").optString("ordStatus")));
        assertEquals("Ready tomorrow", order("orders", "1").optString("ordRetComments"));
        waitFor("the list shows it", () -> "ENROUTE".equals(text(row(list, "Rice 25kg"), R.id.orderStatus)));
        shop.onBackPressed();

        View pending = open(shop, row(list, "Wheat flour"));
        pending.findViewById(R.id.orderNegativeAction).performClick();
        // The confirmation leads to the reason dialog; an empty reason is refused at the field,
        // and the order stays PENDING.
        confirm();
        Dialog reason = ShadowDialog.getLatestDialog();
        reason.findViewById(R.id.submit).performClick();
        assertNotNull(((TextView) reason.findViewById(R.id.userReason)).getError());
        assertEquals("PENDING", order("orders", "4").optString("ordStatus"));
        type(reason, R.id.userReason, "Out of stock");
        reason.findViewById(R.id.submit).performClick();
        waitFor("order 4 cancelled", () -> "CANCELLED".equals(order("orders", "4").optString("ordStatus")));
        assertEquals("Out of stock", order("orders", "4").optString("ordCancellation"));
        waitFor("the list shows it", () -> "CANCELLED".equals(text(row(list, "Wheat flour"), R.id.orderStatus)));

        // The buyer confirms the delivery; the shop's list then shows the order delivered
        common = signedIn("1");
        Activity_User_Access access = fromDrawer(R.id.nav_orders, Activity_User_Access.class);
        View enRoute = open(access, row(ordersList(access, 4), "Rice 25kg"));
        assertEquals(getString(R.string.mark_as_delivered), text(enRoute, R.id.orderPositiveAction));
        enRoute.findViewById(R.id.orderPositiveAction).performClick();
        confirm();
        waitFor("order 1 delivered", () -> "DELIVERED".equals(order("orders", "1").optString("ordStatus")));
        common = signedIn("3");
        Activity_Shop again = fromDrawer(R.id.nav_my_shop, Activity_Shop.class);
        again.findViewById(R.id.radioOrders).performClick();
        RecyclerView shown = ordersList(again, 4);
        waitFor("the shop's list shows it", () -> "DELIVERED".equals(text(row(shown, "Rice 25kg"), R.id.orderStatus)));
    }

    @Test
    public void customerCancelsPaysCashAndRatesTheSeller() throws Exception {
        common = signedIn("1");
        Activity_User_Access access = fromDrawer(R.id.nav_orders, Activity_User_Access.class);
        RecyclerView list = ordersList(access, 4);
        View notCancellable = open(access, row(list, "Wheat flour"));
        // The buyer is offered no cancellation for this order.
        assertEquals(View.GONE, notCancellable.findViewById(R.id.orderNegativeAction).getVisibility());
        access.onBackPressed();

        View order = open(access, row(list, "Rice 25kg"));
        assertEquals(getString(R.string.cancel_order), text(order, R.id.orderNegativeAction));
        order.findViewById(R.id.orderNegativeAction).performClick();
        confirm();
        Dialog reason = ShadowDialog.getLatestDialog();
        type(reason, R.id.userReason, "Ordered twice");
        reason.findViewById(R.id.submit).performClick();
        waitFor("order 1 cancelled", () -> "CANCELLED".equals(order("orders", "1").optString("ordStatus")));
        access.onBackPressed();

        View delivered = open(access, row(list, "Sugar 1kg"));
        assertEquals("4.50", text(delivered, R.id.netTotal));
        // For a delivered order, the negative action shows the cash payment's status.
        delivered.findViewById(R.id.orderNegativeAction).performClick();
        Dialog payment = ShadowDialog.getLatestDialog();
        waitFor("the payment's status", () -> text(payment.findViewById(R.id.paymentDetails)).contains("PENDING"));
        assertEquals("PENDING", server.find("cash_payments", "cpOrderId", "3").optString("cpStatus"));
        payment.findViewById(R.id.close).performClick();

        delivered.findViewById(R.id.orderPositiveAction).performClick();
        Dialog review = ShadowDialog.getLatestDialog();
        ((RatingBar) review.findViewById(R.id.ratingBar)).setRating(4);
        type(review, R.id.userComments, "Quick and friendly");
        review.findViewById(R.id.submit).performClick();
        waitFor("the review stored", () -> stored("reviews", "orderId", "3") != null);
        // The order records that the buyer has reviewed and the retailer has not.
        assertEquals("{\"buyer\":\"1\",\"retailer\":\"0\"}", order("orders", "3").optString("ordReviewed"));
        // Once rated, the rating is not offered again.
        waitFor("no second rating", () -> delivered.findViewById(R.id.orderPositiveAction).getVisibility() == View.GONE);
        access.onBackPressed();
        View again = open(access, row(list, "Sugar 1kg"));
        // Reopened, the order shows the rating just given.
        waitFor("the seller's rating", () -> ((RatingBar) again.findViewById(R.id.ratingBar)).getRating() == 4f);

        // The shop checks the payment the buyer started
        Activity_Shop shop = shopOrders();
        View sold = open(shop, row(ordersList(shop, 4), "Sugar 1kg"));
        // The shop sees the same payment as a status check.
        assertEquals(getString(R.string.check_status), text(sold, R.id.orderNegativeAction));
        sold.findViewById(R.id.orderNegativeAction).performClick();
        Dialog check = ShadowDialog.getLatestDialog();
        waitFor("the stored status", () -> text(check.findViewById(R.id.paymentDetails)).contains("PENDING"));
    }

    @Test
    public void wholesaleOrderBetweenWholesalerAndRetailer() throws Exception {
        common = signedIn("5");
        storeSupplier("1");
        Activity_Shop_Wholesaler shop = wholesalerOrders();
        View order = open(shop, row(ordersList(shop, 3), "Rice 25kg"));
        order.findViewById(R.id.orderPositiveAction).performClick();
        Dialog estimates = ShadowDialog.getLatestDialog();
        ((RadioGroup) estimates.findViewById(R.id.discountChoice)).check(R.id.yesDiscount);
        type(estimates, R.id.orderComments, "Two trucks");
        type(estimates, R.id.discountAmount, "600");
        estimates.findViewById(R.id.submit).performClick();
        assertEquals(getString(R.string.discount_cannot_be_more_than_order_value),
                ((TextView) estimates.findViewById(R.id.discountAmount)).getError().toString());
        assertEquals("PENDING", order("orders_wholesale", "1").optString("ordStatus"));
        // 50 is within the value, so the acceptance is sent.
        type(estimates, R.id.discountAmount, "50");
        estimates.findViewById(R.id.submit).performClick();
        waitFor("order accepted", () -> "ENROUTE".equals(order("orders_wholesale", "1").optString("ordStatus")));
        JSONObject accepted = order("orders_wholesale", "1");
        assertEquals("50", accepted.getString("ordDiscount"));
        assertEquals("Two trucks", accepted.getString("ordSuppComments"));
        // The delivery date is today, compared in the form getMySQLDate gives.
        assertEquals(common.getMySQLDate(System.currentTimeMillis(), false), accepted.getString("ordDeliveryDate"));

        common = signedIn("3");
        storeShop("1");
        Activity_User_Access access = fromDrawer(R.id.nav_orders, Activity_User_Access.class);
        RecyclerView list = ordersList(access, 3);
        View bought = open(access, row(list, "Rice 25kg"));
        // The net total the buyer sees once the order was accepted with the discount.
        assertEquals("450.00", text(bought, R.id.netTotal));
        assertTrue(text(bought, R.id.extraDetails).contains(accepted.getString("ordDeliveryDate")));
        assertTrue(text(bought, R.id.extraDetails).contains("Wholesaler comments: Two trucks"));
        bought.findViewById(R.id.orderPositiveAction).performClick();
        confirm();
        waitFor("order delivered", () -> "DELIVERED".equals(order("orders_wholesale", "1").optString("ordStatus")));
        // After delivery the action turns into rating the wholesaler.
        waitFor("the rating offered", () -> getString(R.string.rate_the_wholesaler).equals(text(bought, R.id.orderPositiveAction)));
        bought.findViewById(R.id.orderPositiveAction).performClick();
        Dialog review = ShadowDialog.getLatestDialog();
        ((RatingBar) review.findViewById(R.id.ratingBar)).setRating(5);
        type(review, R.id.userComments, "On time");
        review.findViewById(R.id.submit).performClick();
        waitFor("the review stored", () -> stored("reviews_wh", "suppId", "1") != null);
        waitFor("no second rating", () -> bought.findViewById(R.id.orderPositiveAction).getVisibility() == View.GONE);
        access.onBackPressed();

        // An order with a transporter shows its delivery
        View carried = open(access, row(list, "Cooking oil"));
        carried.findViewById(R.id.orderPositiveAction).performClick();
        Dialog delivery = ShadowDialog.getLatestDialog();
        waitFor("the delivery", () -> text(delivery.findViewById(R.id.deliveryDetails)).contains("Faisal Warsame"));
        // The transporter's details come from the server, after the dialog opened.
        assertTrue(text(delivery.findViewById(R.id.deliveryDetails)).contains("7310"));
    }

    @Test
    public void aRefusedStatusChangeLeavesTheShownStatus() throws Exception {
        Activity_Shop shop = shopOrders();
        View order = open(shop, row(ordersList(shop, 4), "Wheat flour"));
        // The buyer cancelled meanwhile
        order("orders", "4").put("ordStatus", "CANCELLED");
        // The server refuses to accept an order already cancelled; the action stays, so the shown
        // status is not changed.
        accept(order, null);
        waitFor("the refusal", () -> answered() && "This order is already cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, order.findViewById(R.id.orderPositiveAction).getVisibility());

        common = signedIn("5");
        storeSupplier("1");
        Activity_Shop_Wholesaler wholesale = wholesalerOrders();
        View wholesaleOrder = open(wholesale, row(ordersList(wholesale, 3), "Rice 25kg"));
        // The same refusal for a wholesale order.
        order("orders_wholesale", "1").put("ordStatus", "CANCELLED");
        accept(wholesaleOrder, null);
        waitFor("the refusal", () -> answered() && "This order is already cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, wholesaleOrder.findViewById(R.id.orderPositiveAction).getVisibility());
    }

    @Test
    public void anUnreadableDiscountIsAFieldError() throws Exception {
        Activity_Shop shop = shopOrders();
        // "." is not a number: the discount field shows please_enter, and the order stays PENDING.
        Dialog estimates = accept(open(shop, row(ordersList(shop, 4), "Rice 25kg")), ".");
        assertEquals(getString(R.string.please_enter), ((TextView) estimates.findViewById(R.id.discountAmount)).getError().toString());
        assertEquals("PENDING", order("orders", "1").optString("ordStatus"));

        common = signedIn("5");
        storeSupplier("1");
        Activity_Shop_Wholesaler wholesale = wholesalerOrders();
        estimates = accept(open(wholesale, row(ordersList(wholesale, 3), "Rice 25kg")), ".");
        assertEquals(getString(R.string.please_enter), ((TextView) estimates.findViewById(R.id.discountAmount)).getError().toString());
        assertEquals("PENDING", order("orders_wholesale", "1").optString("ordStatus"));
    }

    /** Accepts the shown order with a comment, and with the discount unless it is null; gives the dialog. */
    private static Dialog accept(View order, String discount) {
        order.findViewById(R.id.orderPositiveAction).performClick();
        Dialog estimates = ShadowDialog.getLatestDialog();
        type(estimates, R.id.orderComments, "Ready tomorrow");
        // The discount box is only ticked when a discount is given.
        if (discount != null) {
            ((RadioGroup) estimates.findViewById(R.id.discountChoice)).check(R.id.yesDiscount);
            type(estimates, R.id.discountAmount, discount);
        }
        estimates.findViewById(R.id.submit).performClick();
        return estimates;
    }

    @Test
    public void theBuyerMarksAnOrderInTransitDelivered() throws Exception {
        // Set before sign-in, so the first list already holds order 2 in transit.
        order("orders", "2").put("ordStatus", "IN_TRANSIT");
        common = signedIn("1");
        Activity_User_Access access = fromDrawer(R.id.nav_orders, Activity_User_Access.class);
        View order = open(access, row(ordersList(access, 4), getString(R.string.multiple_items)));
        assertEquals(getString(R.string.mark_as_delivered), text(order, R.id.orderPositiveAction));
        order.findViewById(R.id.orderPositiveAction).performClick();
        confirm();
        waitFor("order 2 delivered", () -> "DELIVERED".equals(order("orders", "2").optString("ordStatus")));
    }

    @Test
    public void theListsAnswerAfterItsScreenWentIsLeft() throws Exception {
        CompletableFuture<Void> turned = new CompletableFuture<>();
        // Every query is held until the screen was recreated, so its answer reaches a screen that
        // has gone.
        server.endpoint("Query/general", request -> {
            turned.join();
            return MarketplaceServer.ok().put("orders", new JSONArray());
        });
        common = signedIn("1");
        Activity_User_Access access = fromDrawer(R.id.nav_orders, Activity_User_Access.class);
        // The phone turns before the list's answer came: the screen and its list are made anew
        access.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        turned.complete(null);
        // The test passes once the held answer has landed after the recreation.
        waitFor("the answers", AppTest::answered);
    }

    @Test
    public void userAccessTabsFollowThePagerAndTheRadioButtons() throws Exception {
        common = signedIn("1");
        Activity_User_Access access = fromDrawer(R.id.nav_profile, Activity_User_Access.class);
        ViewPager pager = access.findViewById(R.id.pager);
        RadioGroup tabs = access.findViewById(R.id.radioAccountDetails);
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1);
        // Swiping the pager checks the matching radio button, and tapping a button turns the
        // pager.
        assertEquals(R.id.radioOrders, tabs.getCheckedRadioButtonId());
        tabs.findViewById(R.id.radioProfile).performClick();
        assertEquals(0, pager.getCurrentItem());
        tabs.findViewById(R.id.radioOrders).performClick();
        assertEquals(1, pager.getCurrentItem());

        // An order's notification, handed on by the splash, opens the orders tab
        Activity_Dashboard notified = Robolectric.buildActivity(Activity_Dashboard.class,
                new Intent().putExtra("noticeDataTarget", "2")).setup().get();
        access = Robolectric.buildActivity(Activity_User_Access.class, shadowOf(notified).getNextStartedActivity()).setup().get();
        assertEquals(1, ((ViewPager) access.findViewById(R.id.pager)).getCurrentItem());

        // A supplier has no orders tab here
        common = signedIn("5");
        access = fromDrawer(R.id.nav_profile, Activity_User_Access.class);
        // For a supplier the pager holds a single page.
        assertEquals(1, ((ViewPager) access.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(View.GONE, access.findViewById(R.id.radioOrders).getVisibility());
    }

    /** The orders tab of Omar's shop, opened from the drawer once he signed in. */
    private Activity_Shop shopOrders() throws JSONException {
        common = signedIn("3");
        storeShop("1");
        Activity_Shop shop = fromDrawer(R.id.nav_my_shop, Activity_Shop.class);
        shop.findViewById(R.id.radioOrders).performClick();
        return shop;
    }

    /** The orders tab of the supplier's shop, opened from the drawer. */
    private static Activity_Shop_Wholesaler wholesalerOrders() {
        Activity_Shop_Wholesaler shop = fromDrawer(R.id.nav_wholesale_shop, Activity_Shop_Wholesaler.class);
        shop.findViewById(R.id.radioOrders).performClick();
        return shop;
    }

    /** The screen's orders list once it holds the server's count of orders (not the cached list it shows meanwhile). */
    private static RecyclerView ordersList(FragmentActivity screen, int count) {
        // A one-element array, so the lambda below can set the list it finds.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(count + " orders", () -> {
            // Searched again on each poll, since the orders fragment and its list can be made anew
            // meanwhile.
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof Fragment_Orders && f.getView() != null) list[0] = f.getView().findViewById(R.id.ordersList);
            }
            // answered() keeps the cached list, shown before the server's answer, from passing the
            // count.
            return answered() && list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == count;
        });
        return list[0];
    }

    /** The list's row whose item starts with the text, once every fetch of the list (as on coming back to it) has landed. */
    private static View row(RecyclerView list, String item) {
        waitFor("the list's answers", AppTest::answered);
        // Laid out 1080 by 8000 pixels, so every row of these short lists is a child that
        // getChildAt can reach.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.itemTitle).startsWith(item)) return list.getChildAt(i);
        }
        throw new AssertionError("no order of " + item);
    }

    /** Opens the order of a row, and gives its screen once the other party's rating arrived. */
    private static View open(FragmentActivity screen, View row) {
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View order = shown(screen).getView();
        // The progress view goes once the order and the other party's rating have loaded.
        waitFor("the order", () -> order.findViewById(R.id.progressWrapper).getVisibility() == View.GONE);
        return order;
    }

    private static Fragment shown(FragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void pickDate(Activity screen, int button, int year, int month, int day) {
        screen.findViewById(button).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePick)).updateDate(year, month - 1, day);
        picker.findViewById(R.id.okButton).performClick();
    }

    /** Says yes to the shown confirmation. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmed action runs on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject order(String table, String id) {
        return stored(table, "ordId", id);
    }

    /** The server's stored row, or null. */
    private JSONObject stored(String table, String field, String value) {
        try {
            return server.find(table, field, value);
        } catch (JSONException e) {
            // Wrapped so callers inside lambdas need no throws clause.
            throw new AssertionError(e);
        }
    }

    private static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
