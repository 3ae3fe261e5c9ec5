/*
 * Drives the prescriptions entry of the dashboard's drawer against the test server: requesting a
 * prescription, the role that may not see it, and the buyer's orders, with their baskets, delivery
 * by code and cancellation with a reason. Rows are found by the text they show: row measures and
 * lays out the list on each poll and scans its children, because tests must wait for server
 * answers. scrollThrough walks a list only 240 px high from top to end so that row views get
 * reused, and checks every row that shows, which catches a background or check mark left over from
 * another item. longBasket rewrites an order's stored basket on the server before sign-in, so the
 * screens load it.
 */
package com.pelrotro.wfpshop.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.pelrotro.wfpshop.AppTest;
import com.pelrotro.wfpshop.R;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Prescriptions from the dashboard's drawer: requesting one, and the buyer's prescription orders. */
public class PrescriptionsTest extends AppTest {

    /**
     * Set by signIn; each test signs in first.
     */
    private Activity_Dashboard dashboard;

    /** Stores the signed-in user as sign-in does and opens the dashboard, as a remembered sign-in does. */
    private void signIn(String id) throws Exception {
        signedIn(id);
        dashboard = Robolectric.buildActivity(Activity_Dashboard.class).setup().get();
    }

    private NavigationView drawer() {
        return dashboard.findViewById(R.id.nav_view);
    }

    private Fragment shown() {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Opens the prescription orders of the signed-in user as the prescriptions screen offers it. */
    private void openOrders() {
        assertTrue(drawer().getMenu().findItem(R.id.nav_prescriptions).isVisible());
        drawer().getMenu().performIdentifierAction(R.id.nav_prescriptions, 0);
        waitFor("the prescriptions screen", () -> dashboard.findViewById(R.id.prescriptionOrders) != null);
        dashboard.findViewById(R.id.prescriptionOrders).performClick();
    }

    /** The row of a list that shows the text, once the list has laid it out. */
    private static View row(Supplier<RecyclerView> list, String text) {
        // The one-element array carries the match out of the lambda, which cannot assign a local.
        View[] found = new View[1];
        waitFor("a row showing " + text, () -> {
            RecyclerView view = list.get();
            if (view == null) return false;
            // The list is measured and laid out at a fixed 480 by 1600 px on each poll so that its
            // children exist even though it may never have been laid out.
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 480, 1600);
            for (int i = 0; i < view.getChildCount(); i++) {
                // Every child is checked and the last one that matches is kept.
                if (shows(view.getChildAt(i), text)) found[0] = view.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private View row(int listId, String text) {
        // The list is looked up again on each poll, because it may not exist yet; a null list just
        // means waiting longer.
        return row(() -> dashboard.findViewById(listId), text);
    }

    /** Scrolls a list a few rows high from its top to its end as a user does, looking at each row shown on the way. */
    private static void scrollThrough(RecyclerView list, Consumer<View> eachRow) {
        // At 240 px high only a few rows fit, so scrolling rebinds reused row views to other
        // items.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 240);
        while (true) {
            for (int i = 0; i < list.getChildCount(); i++) eachRow.accept(list.getChildAt(i));
            if (!list.canScrollVertically(1)) return;
            // It scrolls in 30 px steps, so rows still on screen after a step are checked again
            // and every check has to hold each time.
            list.scrollBy(0, 30);
        }
    }

    /** Gives the order a basket of items "Item 0" to "Item 29", and a delivery report in which only the first is undelivered. */
    private void longBasket(String ordId) throws Exception {
        JSONArray items = new JSONArray(), report = new JSONArray();
        for (int i = 0; i < 30; i++) {
            items.put(new JSONObject().put("itemTitle", "Item " + i).put("itemQuantity", "1").put("itemUnit", "kg").put("itemIcon", ""));
            // Each report entry is a copy of its item made through toString, so adding
            // itemDelivered leaves the basket item unchanged. Only entry 0 is "0", undelivered.
            report.put(new JSONObject(items.getJSONObject(i).toString()).put("itemDelivered", i == 0 ? "0" : "1"));
        }
        // The report, the snapshot and the snapshot's baskItems are stored as JSON strings, not
        // nested arrays.
        server.find("prescription_orders", "ordId", ordId).put("ordDelReport", report.toString())
                .put("ordSnapshot", new JSONObject().put("baskTitle", "Large basket").put("baskItems", items.toString()).toString());
    }

    private static boolean shows(View view, String text) {
        // Any TextView subclass counts, and the text must be equal, not just contained; groups are
        // searched depth-first.
        if (view instanceof TextView) return ((TextView) view).getText().toString().equals(text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void customerRequestsAPrescriptionAndSeesTheOrder() throws Exception {
        signIn("1");
        drawer().getMenu().performIdentifierAction(R.id.nav_prescriptions, 0);
        View prescription = row(R.id.prescriptionsList, "Monthly family ration");
        // The expected text keeps two spaces before each unit and a trailing ", ".
        assertEquals("Rice - 25  kg, Vegetable oil - 3  L, ", text(prescription, R.id.basketItems));

        prescription.findViewById(R.id.requestItem).performClick();
        waitFor("the prescription orders", () -> shown() instanceof Fragment_Prescription_Orders);

        // Requesting creates order "4" for user "1" against prescription "1", starting PENDING.
        JSONObject stored = server.find("prescription_orders", "ordId", "4");
        assertEquals("1", stored.getString("ordUserId"));
        assertEquals("1", stored.getString("ordPrescriptionId"));
        assertEquals("PENDING", stored.getString("ordStatus"));
        assertEquals("Family basket", text(row(R.id.ordersList, "PENDING"), R.id.itemTitle));
    }

    @Test
    public void otherRoleIsTurnedAway() throws Exception {
        signIn("3");
        assertFalse(drawer().getMenu().findItem(R.id.nav_prescriptions).isVisible());

        // Calling the dashboard's handler directly gets past the hidden drawer item; the
        // prescriptions screen must still not open, and the activity must stay open.
        dashboard.onNavigationItemSelected(drawer().getMenu().findItem(R.id.nav_prescriptions));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(shown() instanceof Fragment_Prescriptions);
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void orderShowsItsBasketsWithUndeliveredItemsInRed() throws Exception {
        signIn("1");
        openOrders();
        // Order "1" shows as partly delivered; only items its report marks undelivered get the red
        // background.
        row(R.id.ordersList, "DELIVERED\n(Partly)").performClick();

        assertEquals("Rice", text(row(R.id.orderDetailsList, "Rice"), R.id.itemTitle));
        assertNull(row(R.id.orderDetailsList, "Rice").getBackground());
        assertNull(row(R.id.orderDetailsList, "Super cereal").getBackground());
        // Vegetable oil is the undelivered item here and the only row painted red.
        assertEquals(Color.parseColor("#ED3333"), ((ColorDrawable) row(R.id.orderDetailsList, "Vegetable oil").getBackground()).getColor());
    }

    @Test
    public void longOrderShowsOnlyItsUndeliveredItemInRed() throws Exception {
        // The basket is replaced before sign-in, so the order opens on 30 items with only "Item 0"
        // undelivered.
        longBasket("1");
        signIn("1");
        openOrders();
        row(R.id.ordersList, "DELIVERED\n(Partly)").performClick();

        assertTrue(row(R.id.orderDetailsList, "Item 0").getBackground() instanceof ColorDrawable);
        // Each row the scroll passes must be red exactly when it shows "Item 0"; the row's title
        // is the failure message.
        scrollThrough(dashboard.findViewById(R.id.orderDetailsList), row -> assertEquals(text(row, R.id.itemTitle),
                text(row, R.id.itemTitle).equals("Item 0"), row.getBackground() instanceof ColorDrawable));
    }

    @Test
    public void orderOfAFullBasketOpens() throws Exception {
        // The snapshot's baskItems is the string "[]", an empty item list, and the order must
        // still open.
        server.find("prescription_orders", "ordId", "3").put("ordSnapshot", "{\"baskTitle\": \"School meals basket\", \"baskItems\": \"[]\"}");
        signIn("2");
        openOrders();
        row(R.id.ordersList, "PENDING").performClick();
        waitFor("the order", () -> shown() instanceof Fragment_Single_Prescription_Order);
    }

    @Test
    public void buyerMarksItemsDeliveredWithTheCode() throws Exception {
        openOrderInTransit();
        // A wrong code is refused: the order still shows in transit, with its delivery action
        confirmDelivery("Super cereal", "4812");
        // Both the answer and the refusal toast are awaited before the status is read, so the
        // check sees the state after the refusal.
        waitFor("the refusal", () -> answered() && "Wrong delivery code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ORD2 - IN_TRANSIT", text(dashboard.findViewById(R.id.mainOrderView), R.id.orderStatus));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.orderPositiveAction).getVisibility());
        confirmDelivery("Super cereal", "4821");

        JSONArray report = deliveryReport();
        // In this order the ticked item is the report's first entry, and the other entry stays
        // "0".
        assertEquals("1", report.getJSONObject(0).getString("itemDelivered"));
        assertEquals("0", report.getJSONObject(1).getString("itemDelivered"));
        waitFor("the new status", () -> text(dashboard.findViewById(R.id.mainOrderView), R.id.orderStatus).equals("ORD2 - DELIVERED"));

        dashboard.onBackPressed();
        // Going back must show the list with the order's new status, which means the list was
        // refreshed.
        waitFor("the list's new status", () -> text(row(R.id.ordersList, "Nutrition basket"), R.id.orderStatus).equals("DELIVERED\n(Partly)"));
    }

    /** Signs in the buyer of the order in transit and opens it from the prescription orders. */
    private void openOrderInTransit() throws Exception {
        signIn("1");
        openOrders();
        row(R.id.ordersList, "IN_TRANSIT").performClick();
        waitFor("the order", () -> dashboard.findViewById(R.id.orderPositiveAction) != null);
    }

    /** The report the server keeps once the order in transit is delivered. */
    private JSONArray deliveryReport() throws Exception {
        JSONObject stored = server.find("prescription_orders", "ordId", "2");
        // Waits on the same row object until the server marks it DELIVERED, then parses the stored
        // report string.
        waitFor("the delivered order", () -> stored.optString("ordStatus").equals("DELIVERED"));
        return new JSONArray(stored.getString("ordDelReport"));
    }

    /** Opens the order's delivery, ticks an item, sees only that item ticked through the list and submits the code. */
    private void confirmDelivery(String item, String code) {
        dashboard.findViewById(R.id.orderPositiveAction).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog opens on the order's delivery details, which have to show the expected code
        // before anything is pressed.
        waitFor("the delivery code", () -> text(dialog.getWindow().getDecorView(), R.id.deliveryDetails).contains("Delivery code: 4821"));
        // Submit is pressed once before the checklist rows are looked up, and again after the code
        // is typed.
        dialog.findViewById(R.id.submit).performClick();
        ((CheckBox) row(() -> dialog.findViewById(R.id.checkDetailsList), item).findViewById(R.id.itemCheck)).setChecked(true);
        // Only the named item may be checked on any row the scroll shows, which catches check
        // marks that stay on reused rows.
        scrollThrough(dialog.findViewById(R.id.checkDetailsList), row -> assertEquals(text(row, R.id.itemTitle),
                text(row, R.id.itemTitle).equals(item), ((CheckBox) row.findViewById(R.id.itemCheck)).isChecked()));
        ((TextView) dialog.findViewById(R.id.codeField)).setText(code);
        dialog.findViewById(R.id.submit).performClick();
    }

    @Test
    public void longOrderReportsEachItemAsTicked() throws Exception {
        // Order "2" gets the 30-item basket before sign-in, so the checklist is long enough to
        // scroll.
        longBasket("2");
        openOrderInTransit();
        confirmDelivery("Item 0", "4821");

        JSONArray report = deliveryReport();
        assertEquals(30, report.length());
        for (int i = 0; i < 30; i++) {
            assertEquals("Item " + i, report.getJSONObject(i).getString("itemTitle"));
            // Ticking "Item 0" alone must give a report of all 30 items in basket order, with only
            // the first marked "1".
            assertEquals(i == 0 ? "1" : "0", report.getJSONObject(i).getString("itemDelivered"));
        }
    }

    @Test
    public void cancellingNeedsAReasonAndIsKept() throws Exception {
        signIn("2");
        openOrders();
        row(R.id.ordersList, "PENDING").performClick();
        waitFor("the order", () -> dashboard.findViewById(R.id.orderNegativeAction) != null);
        dashboard.findViewById(R.id.orderNegativeAction).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView reason = dialog.findViewById(R.id.userReason);
        // Submitting with no reason sets the field error and leaves the stored order PENDING.
        dialog.findViewById(R.id.submit).performClick();
        assertEquals("Please enter", reason.getError().toString());
        JSONObject stored = server.find("prescription_orders", "ordId", "3");
        assertEquals("PENDING", stored.getString("ordStatus"));

        reason.setText("School closed for the holidays");
        dialog.findViewById(R.id.submit).performClick();
        // With a reason, the order becomes CANCELLED and the reason is kept in ordCancellation.
        waitFor("the cancelled order", () -> stored.optString("ordStatus").equals("CANCELLED"));
        assertEquals("School closed for the holidays", stored.getString("ordCancellation"));
        waitFor("the new status", () -> text(dashboard.findViewById(R.id.mainOrderView), R.id.orderStatus).equals("ORD3 - CANCELLED"));

        dashboard.onBackPressed();
        waitFor("the list's new status", () -> text(row(R.id.ordersList, "School meals basket"), R.id.orderStatus).equals("CANCELLED"));
    }
}
