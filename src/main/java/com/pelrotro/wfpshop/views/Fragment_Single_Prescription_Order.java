/*
 * Shows one prescription order that arrives as JSON in the fragment arguments, and lets the buyer
 * cancel it or view and confirm its delivery. The order is parsed in onCreate, and onCreateView
 * prepares the context, application object and preferences before setData draws the views and sets
 * the click handlers. Both dialogs share one SimpleDialogue, and both send their requests through
 * serverConnection, which picks the endpoint from the action it is given. When an answer arrives,
 * the callback updates orderJSONObject and calls setData again, so the screen always reflects the
 * latest known status.
 */
package com.pelrotro.wfpshop.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.material.textfield.TextInputEditText;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.ConnectionDetector;
import com.pelrotro.wfpshop.communication.Constants;
import com.pelrotro.wfpshop.communication.Utility_HTTP_Volley;
import com.pelrotro.wfpshop.controllers.Adapter_Single_Prescription_Order_Items;
import com.pelrotro.wfpshop.controllers.Adapter_Single_Prescription_Order_Items_Check;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.components.BaseFragment;
import com.pelrotro.wfpshop.views.components.SimpleDialogue;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Displays SINGLE ORDER details for PRESCRIPTION ORDERS
 */

public class Fragment_Single_Prescription_Order extends BaseFragment {
    /**
     * Log tag shared by every log line in this fragment.
     */
    public static final String TAG = "Frag_Presc_Order";
    /**
     * Created in onCreateView; it is checked before each request and before each dialog opens, so
     * offline users get a toast instead.
     */
    private ConnectionDetector connDetector;
    /**
     * The activity's application, cast to Common; it supplies toasts, date formatting, JSON array
     * growth and the signature hash. It stays null when onCreateView runs without an activity.
     */
    private Common applicationClass;
    private Context appContext;
    MySharedPreferences sPrefsManager;
    /**
     * Read by setData for the "chosenLanguage" key, so it must be set before setData first runs.
     */
    SharedPreferences sharedPreferences;

    /**
     * Used only as the parent when inflating the dialog layouts, so that their layout params
     * resolve; the inflated views are never attached to it.
     */
    @BindView(R.id.mainOrderView)
    ViewGroup parentItem;
    /**
     * Parsed from the arguments in onCreate and read by setData and every click handler. After a
     * successful status update its "ordStatus" is overwritten locally, which is how the next
     * setData pass shows the new status without fetching again. It stays null if the arguments are
     * missing or cannot be parsed.
     */
    private JSONObject orderJSONObject;
    /**
     * The items of every snapshot flattened into one list; setData replaces it with a new array on
     * each pass.
     */
    private JSONArray orderBasketItems = new JSONArray();
    /**
     * Rebuilt on each delivery submit from the ticked and unticked items, then sent as a string.
     */
    private JSONArray confirmationBasketItems = new JSONArray();
    /**
     * Adapter of the currently open delivery dialog; the submit loop uses its item count as the
     * number of rows to read.
     */
    private Adapter_Single_Prescription_Order_Items_Check adapBaskItemsCheck;
    @BindView(R.id.orderDetailsList) RecyclerView orderDetailsList;
    @BindView(R.id.warehouseTitle) TextView warehouseTitleView;
    @BindView(R.id.timeOrdered) TextView timeOrdered;
    @BindView(R.id.orderStatus) TextView orderStatusView;
    @BindView(R.id.phoneNumber) TextView phoneNumberView;
    @BindView(R.id.extraDetails) TextView extraDetailsView;
    @BindView(R.id.transportButton) ImageView transportButton;
    @BindView(R.id.callButton) ImageView callView;
    @BindView(R.id.orderNegativeAction) TextView orderNegativeAction;
    @BindView(R.id.orderPositiveAction) TextView orderPositiveAction;
    @BindView(R.id.progressWrapper) LinearLayout progressWrapper;
    /**
     * Re-assigned each time the delivery dialog is inflated and filled by the delivery details
     * answer. Its visibility also records which step the dialog's submit button is at.
     */
    private TextView deliveryDetailsView;
    /**
     * Both are written by serverConnection: targetEndPoint per action, and newOrderStatus with the
     * status last requested, which the update answer writes back into the order.
     */
    String targetEndPoint ="", newOrderStatus;
    /**
     * One dialog serves both the delivery form and the cancellation form. It is created on first
     * use, its content is replaced each time a form opens, and server answers dismiss it.
     */
    private SimpleDialogue simpleConfirmDialog;
    /**
     * Kept from onCreateView so the dialog layouts can be inflated later from click handlers.
     */
    private LayoutInflater layoutInflater;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; data
     * comes through newInstance instead.
     */
    public Fragment_Single_Prescription_Order() {
    }
    public static Fragment_Single_Prescription_Order newInstance(JSONObject jsonObject) {
        // The order is stored as a JSON string in the arguments bundle, so it survives fragment
        // recreation and is parsed back in onCreate. jsonObject must not be null.
        Fragment_Single_Prescription_Order fragment = new Fragment_Single_Prescription_Order();
        Bundle args = new Bundle();
        args.putString("orderObject", jsonObject.toString());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //signal that fragment has an options menu
        setHasOptionsMenu(true);

        try {
            if (getArguments() != null) {
                //retrieve prescription object from previous screen
                orderJSONObject = new JSONObject(getArguments().getString("orderObject"));
            }
        } catch(JSONException je){
            // On a parse failure orderJSONObject stays null and setData cannot fill any view.
            je.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bound view fields are read by setData at the end of this method, so inflation and
        // binding must come first.
        View rootView = inflateAndBind(inflater, container, R.layout.fragment_single_prescription_order);
        layoutInflater = inflater;
        // The activity serves as context for strings, toasts, dialogs and intents throughout the
        // fragment.
        appContext = getActivity();
        connDetector = new ConnectionDetector(appContext);
        if(getActivity() != null) applicationClass = (Common)getActivity().getApplication();

        sPrefsManager = new MySharedPreferences(appContext);
        sharedPreferences = sPrefsManager.getSharedPreferences();

        //Initial data setting
        setData();

        return rootView;
    }

    //Set All JSON data into appropriate views
    private void setData() {
        // Runs once from onCreateView and again after each server answer, so every step resets
        // what an earlier pass may have set.
        String property, ordTitle, ordStatus, ordCancelReason, ordVendorTitle, ordVendorPhone, ordVendorLocality;
        JSONObject snapshotItem;
        JSONArray snapshotsArray, baskItemsArray;
        Adapter_Single_Prescription_Order_Items adapBaskItemsOrdered;

        // Starting from an empty array keeps a second pass from appending the same items twice.
        orderBasketItems = new JSONArray();

        try{
            // Any missing key throws JSONException and jumps to the catch at the end, leaving
            // later views unset; the click listeners are still attached afterwards.
            ordStatus = orderJSONObject.getString("ordStatus");
             //initially, hide all actions
            orderNegativeAction.setVisibility(View.GONE);
            orderPositiveAction.setVisibility(View.GONE);

            ordVendorPhone = orderJSONObject.getString("ordVendorPhone");
            ordVendorTitle = orderJSONObject.getString("ordVendorName");
            ordVendorLocality = orderJSONObject.getString("ordVendorLocality");

            // Title joins vendor and locality on two lines; for example vendor "Shop A" and
            // locality "North" give "Shop A\n(North)".
            ordTitle = ordVendorTitle + "\n(" + ordVendorLocality + ")";

            /** ACTIONS SETTINGS */
            //prepare negative action
            if(ordStatus.equals(appContext.getString(R.string.pending))
                && orderJSONObject.getBoolean("ordCanCancel")){
                // Cancel is offered only for a pending order whose "ordCanCancel" is true; because
                // && short-circuits, that key is read only for pending orders.
                orderNegativeAction.setText(appContext.getString(R.string.cancel_order));
                orderNegativeAction.setVisibility(View.VISIBLE);
            }else if(ordStatus.equals(appContext.getString(R.string.enroute))
                    || ordStatus.equals(appContext.getString(R.string.in_transit))){
                //prepare positive action and button
                orderPositiveAction.setText(appContext.getString(R.string.delivery_details));
                // En route and in-transit orders offer delivery details through both the positive
                // action and the transport button.
                orderPositiveAction.setVisibility(View.VISIBLE);
                transportButton.setVisibility(View.VISIBLE);
            }

            /** END ACTIONS **/

            /**
             * Show baskItems from a single snapshot
             * Or from multiple snapshots
             */
            if(new JSONTokener(orderJSONObject.getString("ordSnapshot")).nextValue()
                instanceof JSONObject) {
                //single snapshot
                snapshotItem = new JSONObject(orderJSONObject.getString("ordSnapshot"));
                //save items into single view
                orderBasketItems = new JSONArray(snapshotItem.getString("baskItems"));
            }else{
                //multi snapshots
                snapshotsArray = new JSONArray(orderJSONObject.getString("ordSnapshot"));
                // "ordSnapshot" holds JSON as a string, and JSONTokener peeks at its first value
                // to choose between one object and an array. For an array, each snapshot's
                // "baskItems" string is parsed and its items appended in order; two snapshots with
                // 2 and 3 items give 5 rows.
                for(int k=0; k < snapshotsArray.length(); k++){
                    baskItemsArray = new JSONArray(snapshotsArray.getJSONObject(k).getString("baskItems"));
                    for(int ix=0; ix < baskItemsArray.length(); ix++) {
                        // The returned array is the one to keep, so the result is assigned back
                        // each time.
                        orderBasketItems = applicationClass.addToJSONArray(orderBasketItems, baskItemsArray.getJSONObject(ix));
                    }
                }
            }

            //add item details to list
            adapBaskItemsOrdered = new Adapter_Single_Prescription_Order_Items(orderJSONObject, orderBasketItems, appContext);
            // The row adapter gets the whole order as well as the flattened items.
            orderDetailsList.setAdapter(adapBaskItemsOrdered);

            // set friendly time
            String ordTimestamp = orderJSONObject.getString("ordTimestamp");
            //process order id
            String orderId = "ORD" + orderJSONObject.getString("ordId");
            //process data
            warehouseTitleView.setText(ordTitle);
            phoneNumberView.setText(ordVendorPhone);
            // The timestamp is a string of seconds, and multiplying by 1000L turns it into the
            // milliseconds the formatter receives.
            timeOrdered.setText(applicationClass.getFriendlyDate(Long.parseLong(ordTimestamp) *1000L, true));

            // Somali labels are used only when the saved language is "so"; an unset preference
            // counts as "en". Otherwise the raw status follows the id, so ordId "42" with status
            // "ENROUTE" shows "ORD42 - ENROUTE". The switch matches literal status strings, while
            // the action checks above compare against string resources.
            if (sharedPreferences.getString("chosenLanguage","en").equals("so")) {
                // check condition
                switch(ordStatus) {
                    case "PENDING":
                        property =  orderId+" - "+getString(R.string.pending_somali);
                        break;
                    case "ENROUTE":
                        property = orderId+" - "+getString(R.string.enroute_somali);
                        break;
                    case "IN_TRANSIT":
                        // when status is IN TRANSIT

                        property =  orderId+" - "+appContext.getString(R.string.in_transit_somalia);
                        break;
                    case "DELIVERED":
                        // when status is DELIVERED
                        property = orderId+" - "+getString(R.string.delivered_somali);
                        break;
                    case "CANCELLED":
                        // when status is CANCELLED
                        property = orderId+" - "+getString(R.string.cancelled_somali);
                        break;
                    default:
                        //unknown status: show the order id only
                        property = orderId+" - ";
                        break;
                }
                orderStatusView.setText(property);
            } else {
                property = orderId+" - "+ordStatus;
                orderStatusView.setText(property);
            }
            // Extra details are shown only for a cancelled order that carries "ordCancellation";
            // every other case yields an empty text.
            if(ordStatus.equals("CANCELLED")) {
                //show cancellation reason
                if(orderJSONObject.has("ordCancellation")){
                    ordCancelReason = orderJSONObject.getString("ordCancellation");
                    Log.w(TAG, "Order cancelled. Reason: "+ordCancelReason);
                    property = "\n" + getString(R.string.cancellation_reason) + " " + ordCancelReason;
                }else {
                    property = "";
                }
            }else{
                property = "";
            }

            // An empty text hides the view instead of leaving a blank line.
            if (!TextUtils.isEmpty(property)) extraDetailsView.setText(property);
            else extraDetailsView.setVisibility(View.GONE);
        }catch (JSONException je) {
            je.printStackTrace();
        }

        // Runs even after a JSON failure above, and on each pass it replaces the listeners of the
        // previous pass.
        setClickListeners();
    }

    private void setClickListeners() {
        // ACTION_DIAL opens the dialer with the number filled in without placing the call, and the
        // intent starts only if some app can handle it.
        callView.setOnClickListener(view -> {
            try {
                String vendorPhone = orderJSONObject.getString("ordVendorPhone");
                if (!TextUtils.isEmpty(vendorPhone)) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + vendorPhone));
                    if (callIntent.resolveActivity(appContext.getPackageManager()) != null) {
                        appContext.startActivity(callIntent);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Both the transport button and the positive action lead to the delivery dialog.
        transportButton.setOnClickListener(view -> deliveryManagement());

        orderNegativeAction.setOnClickListener(view -> {
            try{
                // The status is read when clicked rather than when the listener was set, so it
                // reflects any update made since. Only pending or en route orders open the
                // confirmation; on "yes", cancellationReason asks for the reason.
                String ordStatus = orderJSONObject.getString("ordStatus");
                if (!connDetector.isConnectedToInternet()) {
                    applicationClass.customToast(appContext, appContext.getString(R.string.no_connection), Toast.LENGTH_LONG);
                } else{
                    if(ordStatus.equals(appContext.getString(R.string.pending))
                            || ordStatus.equals(appContext.getString(R.string.enroute))) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(appContext, R.style.MyAlertDialogStyle);
                        // A non-cancelable dialog closes only through its buttons.
                        alertBuilder.setCancelable(false);
                        alertBuilder.setTitle(getString(R.string.confirm));
                        alertBuilder.setMessage(getString(R.string.confirm_cancel_order));
                        alertBuilder.setPositiveButton(getString(R.string.yes), (dialog, id) -> cancellationReason());
                        alertBuilder.setNegativeButton(getString(R.string.no), (dialog, which) -> {});
                        try{
                            alertBuilder.show();
                        }catch (OutOfMemoryError | Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        });

        orderPositiveAction.setOnClickListener(view -> {
            try{
                String ordStatus = orderJSONObject.getString("ordStatus");
                // "ordReviewed" must be a JSON object string with "buyer" and "retailer" keys;
                // otherwise the catch below ends the click before anything opens.
                JSONObject reviewedObj = new JSONObject(orderJSONObject.getString("ordReviewed"));
                Log.w(TAG, "Positive click; order status: " + ordStatus +" buyer rated: "+ reviewedObj.getString("buyer") +
                        " seller rated: "+ reviewedObj.getString("retailer"));
                if (!connDetector.isConnectedToInternet()) {
                    applicationClass.customToast(appContext, appContext.getString(R.string.no_connection), Toast.LENGTH_LONG);
                } else{
                    // Reuses the transport button's handler instead of opening the dialog a second
                    // way.
                    transportButton.performClick();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        });
    }

    //delivery details for the order
    private void deliveryManagement() {
        // Opens the delivery dialog, starts fetching the delivery details into it, and lets an
        // in-transit order be confirmed as delivered with a code, comments and ticked items.
        TextView submitView, closeView;
        LinearLayout progressLayout, confirmationLayout;
        RecyclerView itemsListView;
        TextInputEditText codeField, commentsField;
        Log.w(TAG, "Delivery management dialogue");
        // requestWindowFeature must be called before any content is set, so it is called only when
        // the dialog is first created.
        if(simpleConfirmDialog == null){
            simpleConfirmDialog = new SimpleDialogue(appContext);
            simpleConfirmDialog.setCancelable(false);
            simpleConfirmDialog.setCanceledOnTouchOutside(false);
            simpleConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        View mainView = layoutInflater.inflate(R.layout.template_transport_mgt_in_kind, parentItem, false);
        //Initial verification of any rogue parent views
        try{
            if (mainView.getParent() != null) {
                ((ViewGroup) mainView.getParent()).removeView(mainView);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        deliveryDetailsView = mainView.findViewById(R.id.deliveryDetails);
        submitView = mainView.findViewById(R.id.submit);
        closeView = mainView.findViewById(R.id.close);
        progressLayout = mainView.findViewById(R.id.progressWrapper);
        confirmationLayout = mainView.findViewById(R.id.confirmationWrapper);
        itemsListView = mainView.findViewById(R.id.checkDetailsList);
        codeField = mainView.findViewById(R.id.codeField);
        commentsField = mainView.findViewById(R.id.commentsField);

        // add items check list; setData replaces orderBasketItems at each answer, so the list's own
        // items are kept for the submission
        JSONArray checkItems = orderBasketItems;
        // The adapter and the submit loop share checkItems, so ticks stored on the items are
        // visible to the loop.
        adapBaskItemsCheck = new Adapter_Single_Prescription_Order_Items_Check(checkItems, appContext);
        itemsListView.setAdapter(adapBaskItemsCheck);

        ConnectionDetector connDetector = new ConnectionDetector(appContext);
        // When offline the method returns before attaching listeners or showing the dialog, so
        // nothing opens.
        if (!connDetector.isConnectedToInternet()) {
            applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
            return;
        } else {
            try{
                // verify the status of the order
                if(!orderJSONObject.getString("ordStatus")
                    .equals(getString(R.string.in_transit))){
                    // Confirming delivery is possible only while in transit; for other statuses
                    // the dialog shows details with just a close button.
                    submitView.setVisibility(View.GONE);
                }

                //GET delivery details
                JSONObject details = new JSONObject();
                details.put("targetAction", "deliveryDetails");

                // The answer fills deliveryDetailsView, and the dialog's own progress layout stays
                // visible until it arrives.
                serverConnection(orderJSONObject.getString("ordId"), details, progressLayout);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        // set click listener
        closeView.setOnClickListener(view -> {
            if (simpleConfirmDialog.isShowing()) simpleConfirmDialog.dismiss();
        });
        submitView.setOnClickListener(view -> {
            //first click switches from the delivery details to the confirmation form
            if(deliveryDetailsView.getVisibility() == View.VISIBLE){
                deliveryDetailsView.setVisibility(View.GONE);
                confirmationLayout.setVisibility(View.VISIBLE);
                submitView.setText(getString(R.string.submit));
                submitView.setBackground(ContextCompat.getDrawable(appContext, R.drawable.bg_rounded_accent2));
            }else{
                String deliveryCode = codeField.getText().toString(), deliveryComments = commentsField.getText().toString();
                // A delivery code is required, while the comments may be empty.
                if(TextUtils.isEmpty(deliveryCode)){
                    codeField.setError(getString(R.string.please_enter));
                }else{
                    //SUBMIT CHANGED DATA
                    try{
                        //Fetch JSON array
                        confirmationBasketItems = new JSONArray();
                        int itemsUnChecked = 0;
                        // The loop reads each item's tick, which the adapter keeps on the item,
                        // so rows scrolled away count too. If any item fails, the loop returns
                        // without sending anything.
                        for (int k = 0; k < adapBaskItemsCheck.getItemCount(); k++) {
                            try {
                                JSONObject itemObject;
                                // get data from the adapter
                                itemObject = checkItems.getJSONObject(k);
                                //confirm if item is checked or not
                                boolean isItemChecked = itemObject.optString("itemDelivered").equals("1");
                                if (!isItemChecked) itemsUnChecked++;
                                Log.w(TAG, "One Product: " + itemObject.getString("itemTitle") + ", is checked: " + isItemChecked);
                                // Delivered flags are sent as the strings "1" or "0"; an item never
                                // ticked gets "0" here.
                                itemObject.put("itemDelivered", isItemChecked ? "1" : "0");
                                // The same item objects go into the confirmation array, so the put
                                // above also changes the items in checkItems.
                                confirmationBasketItems.put(itemObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }

                        final JSONObject details = new JSONObject();
                        details.put("targetAction", "statusUpdate");
                        details.put("newStatus", appContext.getString(R.string.delivered));
                        details.put("deliveryCode", deliveryCode);
                        details.put("deliveryComments", deliveryComments);
                        // The items travel as a JSON string inside details and are copied as-is
                        // into the request by serverConnection.
                        details.put("basketItems", confirmationBasketItems.toString());

                        //Ask for confirmation when no item has been checked
                        if (itemsUnChecked == adapBaskItemsCheck.getItemCount()) {
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(appContext, R.style.MyAlertDialogStyle);
                            alertBuilder.setCancelable(false);
                            alertBuilder.setTitle(getString(R.string.confirm));
                            alertBuilder.setMessage(getString(R.string.notice_you_did_not_check_any_items));
                            alertBuilder.setPositiveButton(getString(R.string.yes), (dialog, id) -> {
                                try {
                                    serverConnection(orderJSONObject.getString("ordId"), details, progressLayout);
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            });
                            alertBuilder.setNegativeButton(getString(R.string.no), (dialog, which) -> {});
                            try {
                                alertBuilder.show();
                            } catch (OutOfMemoryError | Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            serverConnection(orderJSONObject.getString("ordId"), details, progressLayout);
                        }
                    }catch(JSONException je){
                        je.printStackTrace();
                    }
                }
            }
        });

        // Replaces whatever the shared dialog held before, such as the cancellation form.
        simpleConfirmDialog.setContentView(mainView);
        if(simpleConfirmDialog.getWindow() != null) {
            simpleConfirmDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            // A transparent window lets the layout's own background shape show, and adjust-pan
            // keeps the focused field visible above the keyboard.
            simpleConfirmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // The shared dialog may already be showing with older content; it is shown only if not
        // already visible.
        if(!simpleConfirmDialog.isShowing()) simpleConfirmDialog.show();
    }

    //OPEN CANCELLATION REASON PROMPT
    private void cancellationReason() {
        // Opens the cancellation form in the shared dialog and sends a cancelled status with the
        // typed reason.
        TextInputEditText reasonField;
        TextView submitView, cancelView;
        LinearLayout progressLayout;

        Log.d(TAG, "Get cancellation reason");
        if(simpleConfirmDialog == null){
            simpleConfirmDialog = new SimpleDialogue(appContext);
            simpleConfirmDialog.setCancelable(false);
            simpleConfirmDialog.setCanceledOnTouchOutside(false);
            simpleConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        Log.w(TAG, "To show cancellation dialogue");
        View mainView = layoutInflater.inflate(R.layout.template_cancellation_reason, parentItem, false);
        //Initial verification of any rogue parent views
        try{
            if (mainView.getParent() != null) {
                ((ViewGroup) mainView.getParent()).removeView(mainView);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        reasonField = mainView.findViewById(R.id.userReason);
        submitView = mainView.findViewById(R.id.submit);
        cancelView = mainView.findViewById(R.id.cancel);
        progressLayout = mainView.findViewById(R.id.progressWrapper);

        cancelView.setOnClickListener(view -> {
            if (simpleConfirmDialog.isShowing()) simpleConfirmDialog.dismiss();
        });
        // The dismiss button is relabelled "close" in this form.
        cancelView.setText(getString(R.string.close));
        submitView.setOnClickListener(view -> {
            String userReason = reasonField.getText().toString();
            // A reason is required before anything is sent.
            if(TextUtils.isEmpty(userReason)){
                reasonField.setError(getString(R.string.please_enter));
            }else{
                //SUBMIT CHANGED DATA
                try{
                    final JSONObject details = new JSONObject();
                    details.put("targetAction", "statusUpdate");
                    details.put("newStatus", appContext.getString(R.string.cancelled));
                    details.put("cancellationReason", userReason);

                    // The dialog's progress layout is passed on, so the callback hides it and
                    // refreshes the screen.
                    serverConnection(orderJSONObject.getString("ordId"), details, progressLayout);
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        });

        simpleConfirmDialog.setContentView(mainView);
        if(simpleConfirmDialog.getWindow() != null) {
            simpleConfirmDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            simpleConfirmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        if(!simpleConfirmDialog.isShowing()) simpleConfirmDialog.show();
    }

    /**
     * PROCESS API REQUEST SERVER  connections to resolve the user submitted issue
     * GET delivery details
     * UPDATE order |cancelled| |delivered|
     */
    private void serverConnection(String orderId, final JSONObject managementDetails, final LinearLayout progressLayout) {
        // Builds a single "requestData" JSON payload for either a status update or a delivery
        // details fetch, posts it, and handles the answer according to the endpoint used.
        Log.v(TAG, "Start of server Connection. Manage order id: "+orderId+" with: "+managementDetails);
        // When offline no request is made; only the toast appears.
        if (!connDetector.isConnectedToInternet()) {
            applicationClass.customToast(appContext, appContext.getString(R.string.no_connection), Toast.LENGTH_LONG);
        } else {
            //show loading dialog
            if(progressLayout != null) progressLayout.setVisibility(View.VISIBLE);

            Map<String, String> hashMap = new HashMap<>();

            try {
                // set the  order details
                JSONObject orderData = new JSONObject();
                // The payload carries the MD5 of the app signature value, URL-encoded as UTF-8.
                orderData.put("appSignature", URLEncoder.encode(applicationClass.md5(applicationClass.checkAppSignature(appContext)), "UTF-8"));

                orderData.put("orderId", orderId);
                switch(managementDetails.getString("targetAction")){
                    case "statusUpdate":
                        //update order status
                        newOrderStatus = managementDetails.getString("newStatus");
                        orderData.put("newStatus", newOrderStatus);
                        // Extra fields depend on the new status: a cancellation adds the reason,
                        // and a delivery adds the code, comments and items.
                        if(newOrderStatus.equals(appContext.getString(R.string.cancelled))) {
                            //Looks like its a cancellation
                            //cancellation reason
                            orderData.put("cancelReason", managementDetails.getString("cancellationReason"));
                        }else if(newOrderStatus.equals(appContext.getString(R.string.delivered))){
                            //delivery code
                            orderData.put("deliveryCode", managementDetails.getString("deliveryCode"));
                            //delivery comments
                            orderData.put("deliveryComments", managementDetails.getString("deliveryComments"));
                            // basket items checked and unchecked
                            orderData.put("basketItems", managementDetails.getString("basketItems"));
                        }
                        //SET endpoint
                        targetEndPoint = "Prescription_orders/update";
                        break;
                    case "deliveryDetails":
                        orderData.put("orderId", orderId);
                        //SET endpoint
                        targetEndPoint = "DeliveryInKind/fetch_by_order";
                        break;
                }
                // The whole payload is sent as one form field holding a JSON string.
                hashMap.put("requestData", orderData.toString());
            } catch (Exception e) {
                e.printStackTrace();
                applicationClass.customToast(appContext, getString(R.string.error_please_retry), Toast.LENGTH_SHORT);
                //hide loading dialog
                if(progressLayout != null) progressLayout.setVisibility(View.GONE);
            }

            Utility_HTTP_Volley utilityVolley = Utility_HTTP_Volley.getInstance();
            // The answer is handled by this request's own endpoint: a second request may start
            // before it arrives and set targetEndPoint anew.
            final String targetEndPoint = this.targetEndPoint;
            // The callback receives the raw response text, which may be empty, a JSON object or
            // something else.
            utilityVolley.openConnection("dataQuery", Constants.getApiUrl(targetEndPoint), "POST", hashMap, response -> {
                String status;

                if (!TextUtils.isEmpty(response)) {
                    // Handling Response in JSON
                    try {
                        JSONObject jsonObject;
                        // A response that is not a JSON object is shown raw in a toast.
                        if(new JSONTokener(response).nextValue() instanceof JSONObject) {
                            jsonObject = new JSONObject(response);
                            status = jsonObject.getString("status");
                            if (!TextUtils.isEmpty(status)) {
                                // Trimming lets a status with surrounding spaces still match "00".
                                status = status.trim();
                            }

                            Log.d(TAG, "Status received is:" + status);
                            // Only the status "00" reaches the per-endpoint handling; any other
                            // status closes the dialog and shows the server's "message" or,
                            // failing that, the raw response.
                            if (!TextUtils.isEmpty(status) && status.contentEquals("00")) {
                                switch (targetEndPoint) {
                                    case "DeliveryInKind/fetch_by_order":
                                        //show dialog containing delivery details
                                        StringBuilder deliveryDetails = new StringBuilder();
                                        JSONArray serverDeliveryDetails;
                                        if(jsonObject.has("delivery_requests")){
                                            serverDeliveryDetails = jsonObject.getJSONArray("delivery_requests");
                                            // Only the first delivery request is shown; an empty
                                            // array or missing key closes the dialog and leaves
                                            // the text empty.
                                            if(serverDeliveryDetails.length() > 0) {
                                                deliveryDetails.append("\n\n").append(getString(R.string.delivery_code)).append(": ")
                                                        .append(serverDeliveryDetails.getJSONObject(0).getString("servDeliveryCode"));
                                                // The status line always shows the "en route"
                                                // string, whatever the server's data says.
                                                deliveryDetails.append("\n\n").append(getString(R.string.status)).append(": ")
                                                        .append(getString(R.string.enroute));
                                                deliveryDetails.append(",\n\n").append(getString(R.string.delivery_agent)).append(": ")
                                                        .append(serverDeliveryDetails.getJSONObject(0).getString("servTransporterTitle"));
                                                deliveryDetails.append("\n\n").append(getString(R.string.phone_number)).append(": ")
                                                        .append(serverDeliveryDetails.getJSONObject(0).getString("servTransporterPhone"));
                                            }else{
                                                //Make hidden
                                                if(simpleConfirmDialog != null && simpleConfirmDialog.isShowing()) simpleConfirmDialog.dismiss();
                                            }
                                        }else{
                                            //Make hidden
                                            if(simpleConfirmDialog != null && simpleConfirmDialog.isShowing()) simpleConfirmDialog.dismiss();
                                        }

                                        // Writes into the details view of the most recently opened
                                        // delivery dialog.
                                        deliveryDetailsView.setText(deliveryDetails.toString());
                                        break;
                                    case "Prescription_orders/update":
                                        //Handle the updated order: the shown order takes the new status
                                        orderJSONObject.put("ordStatus", newOrderStatus);
                                        if (jsonObject.has("message")) {
                                            applicationClass.customToast(appContext, jsonObject.getString("message"), Toast.LENGTH_SHORT);
                                        }

                                        Log.w(TAG, "Order altered to new status. Next, close dialogue");
                                        if(simpleConfirmDialog != null && simpleConfirmDialog.isShowing()) simpleConfirmDialog.dismiss();

                                        //Refresh the orders list view to reflect latest changes
                                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("ordersListAction")
                                                .putExtra("filter", "refreshOrdersList"));

                                        break;
                                }
                                // After an update the dialog is closed, but it stays open after a
                                // details fetch so the user can read the details.
                                if(!targetEndPoint.equals("DeliveryInKind/fetch_by_order")
                                    && simpleConfirmDialog != null && simpleConfirmDialog.isShowing()) {
                                    Log.w(TAG, "Dismiss dialogue");
                                    //dismiss the dialogue
                                    simpleConfirmDialog.dismiss();
                                }
                            } else {
                                Log.e(TAG, "Error occurred with status: " + status);
                                //dismiss the dialogue and show the error
                                if(simpleConfirmDialog != null && simpleConfirmDialog.isShowing()) simpleConfirmDialog.dismiss();

                                if(jsonObject.has("message")){
                                    applicationClass.customToast(appContext, jsonObject.getString("message"), Toast.LENGTH_SHORT);
                                }else{
                                    applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                                }
                            }
                        }else{
                            Log.e(TAG, "Response is not an object: " + response);
                            applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Error occurred with response: " + response);
                        applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                    }
                } else {
                    Log.e(TAG, "Empty response: " + response);
                    // An empty response gets a fixed toast.
                    applicationClass.customToast(appContext, "Error! Please retry", Toast.LENGTH_SHORT);
                }

                // Hiding progress and redrawing happen only when a progress layout was given; all
                // callers here pass one from the dialog.
                if(progressLayout != null) {
                    //hide loading dialog
                    progressLayout.setVisibility(View.GONE);

                    //If get details dialogue leave to close after close button
                    if (!targetEndPoint.equals("DeliveryInKind/fetch_by_order")) {
                        //dismiss the dialogue
                        if (simpleConfirmDialog != null && simpleConfirmDialog.isShowing()) {
                            Log.w(TAG, "Dismiss dialogue");
                            simpleConfirmDialog.dismiss();
                        }
                    }
                    // isAdded keeps setData from calling getString and touching views after the
                    // fragment has left its activity.
                    if(isAdded()){
                        //re-set layouts
                        setData();
                    }
                }
            });
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home){
            // The toolbar home button acts like the back button.
            Log.v(TAG, "Home pressed; go back");
            if(getActivity() != null) getActivity().onBackPressed();
            return true;
        }else return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        // Sends "showOrHideTabs" with false on "orderAction" each time the fragment becomes
        // visible, asking the host to hide its tabs.
        super.onStart();
        //TO HIDE TABS
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("orderAction")
            .putExtra("filter", "showOrHideTabs")
            .putExtra("filterBoolean", false));
    }

    @Override
    public void onDestroy() {
        // Clears the dashboard flag and asks the orders list to refresh, so changes made here
        // appear once the user leaves this screen.
        super.onDestroy();
        Log.w(TAG, "On destroy");
        //reset dashboard visibility
        applicationClass.setDashboardVisible(false);

        //Refresh the orders list view to reflect latest updated order
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("ordersListAction")
            .putExtra("filter","refreshOrdersList"));
    }
}
