/*
 * Drives the dashboard's delivery screens under Robolectric against the test server kept by
 * AppTest, and checks both what the views show and what the server's tables and the local store
 * hold afterwards. Each test signs in a user by id through signIn, which stores local agent and
 * manager rows for users "6" and "7" before building the dashboard; openDelivery then opens the
 * delivery screen from the drawer. The view, text, row and rowText helpers read from the current
 * dashboard, so they only work once a sign-in has set it. idle drains the main looper so that
 * clicks, dialogs and posted work settle, while waitFor polls for results that come back from the
 * server later.
 */
package com.pelrotro.wfpshop.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.pelrotro.wfpshop.AppTest;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.DataObjects;
import com.pelrotro.wfpshop.views.components.MultiSelectionSpinner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The delivery agent's screens, opened from the dashboard's drawer. */
public class DeliveryAgentTest extends AppTest {

    /**
     * The application as Common gives the tests the local store (fetchDeliveryAgentDetails,
     * fetchDeliveryManagers) and the app's string resources.
     */
    private final Common app = (Common) RuntimeEnvironment.getApplication();
    /**
     * Replaced on every sign-in; a test that builds its own dashboard, as the notification test
     * does, assigns it directly.
     */
    private Activity_Dashboard dashboard;

    @Test
    public void agentEditsBusinessDetails() throws Exception {
        openDelivery("6");
        TextView title = view(R.id.businessTitle), contract = view(R.id.contractNo), email = view(R.id.businessEmail);
        assertEquals("Faisal Transport", title.getText().toString());
        assertEquals("TR-2024-01", contract.getText().toString());
        assertEquals("faisal@transport.example.org", email.getText().toString());
        // The served districts are joined with ", " and keep a trailing separator.
        assertEquals("Hodan, Wadajir, ", text(R.id.districtsServed));

        // An empty email has to set a field error on submit; the server row is only read after the
        // later, valid submit.
        email.setText("");
        view(R.id.submitView).performClick();
        assertNotNull(email.getError());

        title.setText("Faisal Logistics");
        contract.setText("TR-2024-07");
        email.setText("desk@faisal.example.org");
        view(R.id.submitView).performClick();
        // waitFor reads this same row object again on each poll, so the test expects the server to
        // change the row in place.
        JSONObject agent = server.find("delivery_agents", "trId", "1");
        waitFor("the business stored", () -> "Faisal Logistics".equals(agent.optString("trTitle")));
        assertEquals("TR-2024-07", agent.getString("trContractNo"));
        assertEquals("desk@faisal.example.org", agent.getString("trEmail"));
        // Besides the server row, the agent record kept in the local store must be replaced with
        // the new details.
        waitFor("the local agent record replaced",
                () -> app.fetchDeliveryAgentDetails().get(0).getValue("jsonDetails").contains("Faisal Logistics"));
    }

    @Test
    public void managerCannotEditBusinessAndChoosesAmongOwnDistricts() {
        // User "7" signs in as the agent's manager, with the manager row stored as well.
        openDelivery("7");
        assertEquals("Faisal Transport", text(R.id.businessTitle));
        assertEquals("Hidden", text(R.id.contractNo));
        assertFalse(view(R.id.businessTitle).isEnabled());
        assertFalse(view(R.id.businessEmail).isEnabled());
        assertEquals(View.GONE, view(R.id.submitView).getVisibility());
        assertEquals(View.GONE, view(R.id.manageEmployees).getVisibility());

        // The chooser offers one district, Wadajir, even though the agent serves both Hodan and
        // Wadajir.
        view(R.id.districtChooser).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, chooser.getListView().getCount());
        assertEquals("Wadajir", chooser.getListView().getItemAtPosition(0));
    }

    @Test
    public void requestsListedAndNarrowedByDistrict() {
        openDelivery("6");
        view(R.id.radioRequests).performClick();
        RecyclerView list = view(R.id.requestsList);
        // Three requests fall in the agent's districts before any filter is applied.
        waitFor("the requests in the agent's districts", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals("Rice 25kg x 2", rowText(list, 0, R.id.itemDescription));
        assertEquals("IN_TRANSIT", rowText(list, 1, R.id.itemStatus));

        // Ticking the chooser's first district and applying the filter drops the list from 3
        // requests to 2.
        choose(view(R.id.districtChooser), 0);
        view(R.id.districtFilter).performClick();
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Wheat flour 10kg x 1", rowText(list, 1, R.id.itemDescription));
    }

    @Test
    public void aNotificationOpensTheAgentsRequests() throws Exception {
        signIn("6");
        // The splash hands on the target of the tapped notification
        dashboard = Robolectric.buildActivity(Activity_Dashboard.class, new Intent().putExtra("noticeDataTarget", "ORD104")).setup().get();
        // After the looper runs, the delivery fragment is shown with its requests panel open, and
        // no drawer item is used.
        idle();
        assertTrue(shown() instanceof Fragment_Delivery_Agent);
        assertEquals(View.VISIBLE, view(R.id.agentRequests).getVisibility());
        RecyclerView list = view(R.id.requestsList);
        waitFor("the requests", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void deliveryCollectedThenDeliveredWithItsCodes() throws Exception {
        openFirstRequest();
        // The row stays PENDING after the wrong code, turns IN_TRANSIT with the collection code
        // and gets a delivered time with the delivery code.
        JSONObject service = server.find("delivery_requests", "servId", "1");

        // The same action opens a dialog whose title tracks the step: "Mark as collected" while
        // pending and "Mark as delivered" once in transit.
        Dialog dialog = submitCode("C999");
        assertEquals("Mark as collected", ((TextView) dialog.findViewById(R.id.titleView)).getText().toString());
        waitFor("the wrong code refused", () -> "Wrong collection code".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("PENDING", service.getString("servStatus"));

        submitCode("C101");
        waitFor("collected", () -> text(R.id.deliveryStatus).equals("ORD101 - IN_TRANSIT"));
        assertEquals("IN_TRANSIT", service.getString("servStatus"));

        dialog = submitCode("D101");
        assertEquals("Mark as delivered", ((TextView) dialog.findViewById(R.id.titleView)).getText().toString());
        waitFor("delivered", () -> text(R.id.deliveryStatus).equals("ORD101 - DELIVERED"));
        assertFalse(service.getString("servDateTimeDelivered").isEmpty());

        // Once the request is delivered, the positive action opens the receipt dialog instead of a
        // code dialog.
        view(R.id.orderPositiveAction).performClick();
        Dialog receipt = ShadowDialog.getLatestDialog();
        TextView receiptCode = receipt.findViewById(R.id.receiptCodeDates);
        // Only the prefix of the receipt line is matched, so the rest of its text is not checked.
        waitFor("the receipt", () -> receiptCode.getText().toString().startsWith("Receipt: 101D101"));
        assertEquals("D101", ((TextView) receipt.findViewById(R.id.delCode)).getText().toString());
        assertEquals("Hodan, KM4 road", ((TextView) receipt.findViewById(R.id.delTo)).getText().toString());
    }

    @Test
    public void codeSentThenLeftBeforeTheServerFails() {
        openFirstRequest();
        // The server is stopped before the code goes out, so the request can only fail.
        server.stop();
        // Closing the dialog right after submitting means no dialog is showing when the back press
        // comes.
        submitCode("C101").findViewById(R.id.close).performClick();
        leaveBeforeTheAnswer();
    }

    @Test
    public void managersEditedRemovedAddedAndSubmitted() throws Exception {
        Fragment_Staff_Manage_Agent staff = openManagers();
        RecyclerView list = staff.dynamicStaffList;
        assertEquals("Khadar Omar", rowText(list, 0, R.id.fullName));

        // A row edited before another is removed keeps what was typed
        ((EditText) row(list, 1).findViewById(R.id.phoneNumber)).setText("+252611000017");
        row(list, 0).findViewById(R.id.removeItem).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("+252611000017", rowText(list, 0, R.id.phoneNumber));

        staff.addDynamicField.performClick();
        idle();
        View added = row(list, 1);
        ((EditText) added.findViewById(R.id.fullName)).setText("Yusuf Abdi");
        staff.submitView.performClick();
        // A new row with a name but no phone or district is refused with a toast and is not sent.
        assertEquals(app.getString(R.string.please_add_all_details), ShadowToast.getTextOfLatestToast());
        ((EditText) added.findViewById(R.id.phoneNumber)).setText("+252615000008");
        // The expected arrays show that position 0 in the chooser stands for district "1" and
        // position 1 for "2"; Ifrah ends with both.
        choose(added.findViewById(R.id.districtsServed), 1);
        choose(row(list, 0).findViewById(R.id.districtsServed), 0);

        staff.submitView.performClick();
        // Success is judged by the manager list being fetched again into the local store, with two
        // entries and the new name among them.
        waitFor("the managers stored and fetched again", () -> app.fetchDeliveryManagers().size() == 2
                && localManager("Yusuf Abdi") != null);
        JSONArray managers = server.table("delivery_managers");
        assertEquals(2, managers.length());
        JSONObject ifrah = server.find("delivery_managers", "fullName", "Ifrah Jama");
        assertEquals("[\"1\",\"2\"]", ifrah.getJSONArray("delMDistrictsServed").toString());
        assertEquals("+252611000017", ifrah.getString("phoneNumber"));
        JSONObject yusuf = server.find("delivery_managers", "fullName", "Yusuf Abdi");
        assertEquals("[\"2\"]", yusuf.getJSONArray("delMDistrictsServed").toString());
        // The new manager's delMUserId points to a row in users that was created with role group
        // "12".
        assertEquals("12", server.find("users", "userId", yusuf.getString("delMUserId")).getString("userRoleGroup"));
        // Khadar's removal also reaches the local store.
        assertNull(localManager("Khadar Omar"));
        waitFor("the list shown again", () -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void managersOfAnAgentWithoutServedDistrictsShown() throws Exception {
        // Removing the served-districts field from the agent row checks that the managers screen
        // still lists both managers.
        server.find("delivery_agents", "trId", "1").remove("trDistrictsServed");
        RecyclerView list = openManagers().dynamicStaffList;
        assertEquals("Khadar Omar", rowText(list, 0, R.id.fullName));
        assertEquals("+252611000007", rowText(list, 1, R.id.phoneNumber));
    }

    @Test
    public void managerOfAnAgentWithoutServedDistrictsCannotEditBusiness() throws Exception {
        // Without served districts on the agent, the manager still gets the read-only view.
        server.find("delivery_agents", "trId", "1").remove("trDistrictsServed");
        openDelivery("7");
        assertEquals("Hidden", text(R.id.contractNo));
        assertEquals(View.GONE, view(R.id.submitView).getVisibility());
    }

    @Test
    public void managersSentThenLeftBeforeTheServerFails() {
        Fragment_Staff_Manage_Agent staff = openManagers();
        // The server is stopped after the managers are fetched, so only the submit fails.
        server.stop();
        staff.submitView.performClick();
        leaveBeforeTheAnswer();
    }

    @Test
    public void agentWithoutABusinessOnRecordOpensItsScreens() throws Exception {
        // A delivery agent whose business the server has not set up: sign-in stores no agent record
        server.table("users").put(new JSONObject(server.find("users", "userId", "6").toString()).put("userId", "9"));
        openDelivery("9");
        // With no agent record the business fields are empty, the staff entry is hidden and the
        // in-kind screen still opens.
        assertEquals("", text(R.id.businessTitle));
        assertEquals(View.GONE, view(R.id.manageEmployees).getVisibility());
        toInKind();
        assertTrue(shown() instanceof Fragment_Agent_Nutritional);
    }

    @Test
    public void inKindDeliveriesListedNarrowedCollectedAndReceipted() throws Exception {
        openDelivery("6");
        toInKind();
        RecyclerView list = view(R.id.requestsList);
        waitFor("the in-kind deliveries", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        Spinner warehouses = view(R.id.warehouseChooser);
        // The warehouse spinner has two entries; choosing the first narrows the 3 in-kind
        // deliveries to 2.
        assertEquals(2, warehouses.getCount());

        warehouses.setSelection(0);
        view(R.id.applyFilter).performClick();
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("DLS1 - 120 Kgs", rowText(list, 0, R.id.itemCodeWeight));

        row(list, 0).performClick();
        idle();
        TextView action = view(R.id.orderPositiveAction);
        assertEquals("Mark as collected", action.getText().toString());
        submitCode("KC201");
        waitFor("collected", () -> text(R.id.deliveryStatus).equals("DLS1 - IN_TRANSIT"));
        assertEquals("IN_TRANSIT", server.find("delivery_requests_in_kind", "servId", "1").getString("servStatus"));
        // Once collected, the action button is hidden because the agent has no next step here.
        assertEquals(View.GONE, action.getVisibility());

        dashboard.onBackPressed();
        idle();
        RecyclerView relisted = view(R.id.requestsList);
        // Fetched twice: on the status change's broadcast and on coming back; both answers land first
        waitFor("the list fetched again", () -> answered()
                && relisted.getAdapter() != null && relisted.getAdapter().getItemCount() == 3);
        assertEquals("IN_TRANSIT", rowText(relisted, 0, R.id.itemStatus));
        ((Spinner) view(R.id.warehouseChooser)).setSelection(1);
        view(R.id.applyFilter).performClick();
        idle();
        row(relisted, 0).performClick();
        idle();
        view(R.id.orderPositiveAction).performClick();
        Dialog receipt = ShadowDialog.getLatestDialog();
        TextView receiptCode = receipt.findViewById(R.id.receiptCodeDates);
        waitFor("the receipt", () -> receiptCode.getText().toString().startsWith("Receipt: DLS2"));
        assertEquals("80 Kgs", ((TextView) receipt.findViewById(R.id.delWeight)).getText().toString());
    }

    @Test
    public void inKindDeliveriesShownWhenARetryFindsSome() throws Exception {
        // Moving every in-kind delivery to transporter "3" leaves agent "1" with none, so the
        // first fetch finds nothing and offers a retry.
        moveInKindDeliveries("1", "3");
        openDelivery("6");
        toInKind();
        waitFor("none found", () -> answered() && view(R.id.retryView).getVisibility() == View.VISIBLE);
        // The deliveries are moved back before the retry, so the retry's fetch finds all three.
        moveInKindDeliveries("3", "1");
        view(R.id.retryView).performClick();
        RecyclerView list = view(R.id.requestsList);
        waitFor("the in-kind deliveries", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, view(R.id.noRequests).getVisibility());
    }

    private void moveInKindDeliveries(String fromTrId, String toTrId) throws Exception {
        // Each returned row is edited in place; the next fetch has to see the new transporter id.
        JSONArray deliveries = server.rows("delivery_requests_in_kind", "servTransporterId", fromTrId);
        for (int i = 0; i < deliveries.length(); i++) deliveries.getJSONObject(i).put("servTransporterId", toTrId);
    }

    /** Stores the user and their delivery rows as sign-in does, with the reference data the splash loads, and opens the dashboard. */
    private void signIn(String userId) throws Exception {
        signedIn(userId);
        // Only users "6" and "7" get agent row trId "1" stored, and any other id starts with no
        // agent record.
        if (userId.equals("6") || userId.equals("7")) {
            app.getDB().saveDeliveryAgent(new DataObjects.DataObject_Generic("1", server.find("delivery_agents", "trId", "1").toString()));
        }
        if (userId.equals("7")) {
            app.getDB().saveDeliveryManager(new DataObjects.DataObject_Generic("1", server.find("delivery_managers", "delMId", "1").toString()));
        }
        // Reference data is stored before the dashboard is built so that the screens can read it
        // as they set up.
        keepReferenceData(server, app);
        dashboard = Robolectric.buildActivity(Activity_Dashboard.class).setup().get();
    }

    private void openDelivery(String userId) {
        try {
            signIn(userId);
        } catch (Exception e) {
            // Wrapping the checked exception lets tests without a throws clause call this helper.
            throw new AssertionError(e);
        }
        NavigationView nav = dashboard.findViewById(R.id.nav_view);
        // The drawer must offer the entry, which confirms the role can see it, before it is
        // invoked.
        assertTrue(nav.getMenu().findItem(R.id.delivery).isVisible());
        nav.getMenu().performIdentifierAction(R.id.delivery, 0);
        idle();
        assertTrue(shown() instanceof Fragment_Delivery_Agent);
    }

    private void toInKind() {
        view(R.id.radioRequests).performClick();
        view(R.id.nutritionalRequests).performClick();
        idle();
    }

    private void openFirstRequest() {
        openDelivery("6");
        view(R.id.radioRequests).performClick();
        RecyclerView list = view(R.id.requestsList);
        // The first of the three rows is ORD101, which the code tests collect and deliver.
        waitFor("the requests", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        row(list, 0).performClick();
        idle();
        assertEquals("ORD101 - PENDING", text(R.id.deliveryStatus));
    }

    private Fragment_Staff_Manage_Agent openManagers() {
        openDelivery("6");
        view(R.id.manageEmployees).performClick();
        idle();
        Fragment_Staff_Manage_Agent staff = (Fragment_Staff_Manage_Agent) shown();
        // Both managers have to arrive from the server before a test edits or submits the list.
        waitFor("the agent's managers", () -> staff.dynamicStaffList.getAdapter() != null
                && staff.dynamicStaffList.getAdapter().getItemCount() == 2);
        return staff;
    }

    /** Goes back before the server's failed answer arrives: the failure is still told when it does. */
    private void leaveBeforeTheAnswer() {
        dashboard.onBackPressed();
        // The back press comes before the failed answer, which must still show the retry toast
        // once it arrives.
        waitFor("the failed answers", AppTest::answered);
        assertEquals(app.getString(R.string.error_please_retry), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the shown screen's action, types the code into the dialog and submits it. */
    private Dialog submitCode(String code) {
        // The dialog is returned so that callers can check its title or close it.
        view(R.id.orderPositiveAction).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.codeField)).setText(code);
        dialog.findViewById(R.id.submit).performClick();
        return dialog;
    }

    /** Ticks one item in a multi-selection spinner's dialog. */
    private static void choose(MultiSelectionSpinner spinner, int position) {
        spinner.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The looper runs before the list is read so that its rows exist; getChildAt only reaches
        // rows that are shown.
        idle();
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(position), position, position);
        // The positive button confirms the ticked choice.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private DataObjects.DataObject_Generic localManager(String name) {
        ArrayList<DataObjects.DataObject_Generic> managers = app.fetchDeliveryManagers();
        for (DataObjects.DataObject_Generic manager : managers) {
            // The name is matched anywhere in the stored JSON text, and the first record that
            // matches is returned.
            if (manager.getValue("jsonDetails").contains(name)) return manager;
        }
        return null;
    }

    private Fragment shown() {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private <T extends View> T view(int id) {
        T view = dashboard.findViewById(id);
        // A missing view fails here at the lookup and not later with a NullPointerException.
        assertNotNull(view);
        return view;
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling and then idling lays the row out; if the position were not laid out, the view
        // holder would be null.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task posted to the main looper, including the tasks that clicks and dialog
        // shows queue.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
