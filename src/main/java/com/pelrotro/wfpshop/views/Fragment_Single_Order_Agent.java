/*
 * Shows one delivery order to a delivery agent and lets the agent view a receipt or move the
 * delivery to its next status. The order and delivery JSON arrive as string arguments and are
 * parsed in onCreate; onCreateView binds the views, takes the first agent record from the
 * application object and calls setData to fill addresses, items, distance, time and a status line.
 * Tapping the action button runs requestDetailsView, which shows a dialog holding either a receipt
 * or a code-entry form, and serverConnection posts the matching request. A successful update
 * writes the new status into deliveryJSONObject and reruns setData, and onDestroy dismisses the
 * dialog, broadcasts a list refresh and restores the menu icon.
 */
package com.pelrotro.wfpshop.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.ConnectionDetector;
import com.pelrotro.wfpshop.communication.Constants;
import com.pelrotro.wfpshop.communication.Utility_HTTP_Volley;
import com.pelrotro.wfpshop.controllers.Adapter_Single_Order_Items;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.DataObjects;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.components.BaseFragment;
import com.pelrotro.wfpshop.views.components.SimpleDialogue;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Fragment_Single_Order_Agent extends BaseFragment {

    /**
     * Constants
     */
    public final static String TAG = "Frag_Single_Order_AG";

    /**
     * Activity objects
     */
    private Context appContext;
    /**
     * Kept from onCreateView so requestDetailsView can inflate the dialog layouts later.
     */
    private LayoutInflater layoutInflater;
    /**
     * Application object used for agent details, cached delivery services, the local DB, toasts
     * and date formatting.
     */
    private Common applicationClass;
    /**
     * Checked before each network request and again inside serverConnection.
     */
    private ConnectionDetector connDetector;

    /**
     * App and assets objects
     */
    private String newServiceStatus, statusChangeCode;
    /**
     * First entry of the delivery agent details; its "_id" is sent as trId when querying delivery
     * requests.
     */
    private DataObjects.DataObject_Generic agentObject;
    /**
     * Created on the first tap and then reused; its content view is replaced on each call of
     * requestDetailsView.
     */
    private SimpleDialogue simpleConfirmDialog;

    /**
     * UI Objects
     */
    @BindView(R.id.mainOrderView)
    ViewGroup parentItem;
    @BindView(R.id.orderDetailsList)
    RecyclerView orderDetailsList;
    @BindView(R.id.fromDetails)
    TextView fromDetailsView;
    @BindView(R.id.toDetails)
    TextView toDetailsView;
    @BindView(R.id.distance)
    TextView distance;
    @BindView(R.id.timeOrdered)
    TextView timeOrdered;
    @BindView(R.id.deliveryStatus)
    TextView deliveryStatusView;
    /**
     * Action button that opens the delivery dialog; its text and visibility are set in setData.
     */
    @BindView(R.id.orderPositiveAction)
    TextView orderPositiveAction;
    /**
     * Holds the inflated receipt layout only while the dialog shows a receipt; showServiceReceipt
     * fills its fields.
     */
    private View receiptView = null;

    /**
     * Data Objects
     */
    private JSONObject orderJSONObject, deliveryJSONObject;


    /**
     * Both objects are stored as JSON strings because a Bundle cannot hold a JSONObject, and
     * onCreate parses them back. Neither argument may be null, since toString is called on each.
     */
    public static Fragment_Single_Order_Agent newInstance(JSONObject delJSON, JSONObject orderJson) {
        Fragment_Single_Order_Agent fragment = new Fragment_Single_Order_Agent();
        Bundle args = new Bundle();
        args.putString("deliveryObject", delJSON.toString());
        args.putString("orderObject", orderJson.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        try {
            // Only "orderObject" is checked; "deliveryObject" is read on the assumption that
            // newInstance stored both. A parse failure is only printed, leaving the fields null.
            if (getArguments() != null && getArguments().containsKey("orderObject")) {
                orderJSONObject = new JSONObject(getArguments().getString("orderObject"));
                deliveryJSONObject = new JSONObject(getArguments().getString("deliveryObject"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The host activity serves as context and is cast to AppCompatActivity below, so the
        // fragment must live in one.
        appContext = getActivity();
        connDetector = new ConnectionDetector(appContext);
        ActionBar actionBar = ((AppCompatActivity) appContext).getSupportActionBar();
        if (actionBar != null) {
            // Shows a back arrow while this fragment is open; onDestroy puts the menu icon back.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the @BindView fields, so setData can only run after this call.
        View fragV = inflateAndBind(inflater, container, R.layout.fragment_single_order_agent);
        layoutInflater = inflater;
        if (getActivity() != null)
            applicationClass = (Common) getActivity().getApplication();
        // Uses the first stored agent record; get(0) throws if the list is empty.
        agentObject = applicationClass.fetchDeliveryAgentDetails().get(0);
        setData();
        return fragV;
    }

    /**
     * Fills every view from orderJSONObject and deliveryJSONObject. It runs again after a
     * successful status update, so each call overwrites the earlier texts and re-attaches the
     * click listener.
     */
    private void setData() {

        try {
            String dropOffAdd, fetchAdd;
            StringBuilder sourceBuilder, destBuilder;
            fetchAdd = deliveryJSONObject.getString("pickUp");
            dropOffAdd = deliveryJSONObject.getString("dropOff");
            sourceBuilder = new StringBuilder();
            // With a from label of "From" this builds "FROM:\n<sellerDetail> @ <pickUp>"; the
            // destination line below follows the same pattern with buyer and drop-off.
            sourceBuilder.append(appContext.getString(R.string.from).toUpperCase()).append(":\n").append(deliveryJSONObject.getString("sellerDetail")).append(" @ ").append(fetchAdd);
            destBuilder = new StringBuilder();
            destBuilder.append(appContext.getString(R.string.to).toUpperCase()).append(":\n").append(deliveryJSONObject.getString("buyerDetail")).append(" @ ").append(dropOffAdd);
            orderPositiveAction.setText(appContext.getString(R.string.delivery_details));
            orderPositiveAction.setVisibility(View.VISIBLE);

            boolean hasItemDetails = false;
            // getString returns the text "null" for a JSON null, so both an empty value and "null"
            // count as having no item details.
            if (!TextUtils.isEmpty(orderJSONObject.getString("ordDetails")) && !orderJSONObject.getString("ordDetails").equals("null")) {
                hasItemDetails = true;
            }
            JSONArray itemsArray;
            // Without item details the order snapshot is used, and the adapter is told which of
            // the two formats it gets.
            if (hasItemDetails)
                itemsArray = new JSONArray(orderJSONObject.getString("ordDetails"));
            else
                itemsArray = new JSONArray(orderJSONObject.getString("ordSnapshot"));

            orderDetailsList.setAdapter(new Adapter_Single_Order_Items(hasItemDetails, itemsArray));

            // Distance is received in metres
            String dist = Math.ceil(Double.parseDouble(orderJSONObject.getString("ordDistance")) / 1000.0) + " KM";
            String lapsedTime = orderJSONObject.getString("ordTimestamp");
            String deliveryCode = "ORD" + orderJSONObject.getString("ordId");
            fromDetailsView.setText(sourceBuilder.toString());
            toDetailsView.setText(destBuilder.toString());
            distance.setText(dist);
            // ordTimestamp is in seconds and is turned into milliseconds, so 1500 becomes 1500000.
            timeOrdered.setText(applicationClass.getFriendlyDate(Long.parseLong(lapsedTime) * 1000, true));
            SharedPreferences sharedPreferences = new MySharedPreferences(appContext).getSharedPreferences();
            // Language preference, defaulting to "en" when none is stored.
            String chosenLanguage = sharedPreferences.getString("chosenLanguage", "en");
            String servStatus = deliveryJSONObject.getString("servStatus");
            // Only the Somali setting maps the five known statuses to translated strings; any
            // other status leaves statusVal empty, giving "ORD<id> - ".
            if (chosenLanguage.equals("so")) {
                String statusVal = "";
                switch (servStatus) {
                    case "DELIVERED":
                        statusVal = appContext.getString(R.string.delivered_somali);
                        break;
                    case "ENROUTE":
                        statusVal = appContext.getString(R.string.enroute_somali);
                        break;
                    case "IN_TRANSIT":
                        statusVal = appContext.getString(R.string.in_transit_somalia);
                        break;
                    case "CANCELLED":
                        statusVal = appContext.getString(R.string.cancelled_somali);
                        break;
                    case "PENDING":
                        statusVal = appContext.getString(R.string.pending_somali);
                        break;
                }
                deliveryCode = deliveryCode + " - " + statusVal;
                deliveryStatusView.setText(deliveryCode);
            } else {
                // Other languages show the raw status, for example ordId 42 and DELIVERED give
                // "ORD42 - DELIVERED".
                deliveryCode = deliveryCode + " - " + servStatus;
                deliveryStatusView.setText(deliveryCode);
            }
            // A pending service on an order already en route shows only the en-route label,
            // replacing the whole code and status line.
            if (servStatus.equals("PENDING") && orderJSONObject.getString("ordStatus").equals("ENROUTE")) {
                if (chosenLanguage.equals("so")) {
                    deliveryStatusView.setText(appContext.getString(R.string.enroute_somali));
                } else {
                    deliveryStatusView.setText(appContext.getString(R.string.enroute));
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setClickListeners();

    }

    /**
     * Setting the listener again on each setData call replaces the previous one rather than adding
     * a second.
     */
    private void setClickListeners() {
        orderPositiveAction.setOnClickListener(view -> {
            try {
                if (connDetector.isConnectedToInternet()) {
                    requestDetailsView();
                } else
                    applicationClass.customToast(appContext, appContext.getString(R.string.no_connection), Toast.LENGTH_LONG);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Builds the delivery dialog for the current servStatus. A delivered service gets a receipt
     * layout whose data is queried from the server; any other status gets a form for entering a
     * collection or delivery code, or a read-only notice when the status cannot move on.
     */
    private void requestDetailsView() {
        Log.w(TAG, "Delivery management dialogue");
        // Cleared first so a receipt layout from an earlier tap is not filled by a later response.
        receiptView = null;
        View requestManagementView = null;
        try {
            String servStatus = deliveryJSONObject.getString("servStatus");
            Log.w(TAG, "Service status: " + servStatus);
            // The dialog cannot be cancelled by back or an outside touch, so it closes only
            // through the close button or an update response.
            if (simpleConfirmDialog == null) {
                simpleConfirmDialog = new SimpleDialogue(appContext);
                simpleConfirmDialog.setCancelable(false);
                simpleConfirmDialog.setCanceledOnTouchOutside(false);
                simpleConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } else {
                // A showing dialog is dismissed before its content view is swapped.
                if (simpleConfirmDialog.isShowing())
                    simpleConfirmDialog.dismiss();
            }
            // Status is compared with string resources here rather than with literals as in
            // setData, so these resources must hold the same status words the server sends.
            if (servStatus.equals(getString(R.string.delivered))) {
                // parentItem supplies the layout params, but with attachToRoot false the view is
                // not added to it.
                requestManagementView = layoutInflater.inflate(R.layout.template_transport_receipt, parentItem, false);
                receiptView = requestManagementView;
            } else {
                requestManagementView = layoutInflater.inflate(R.layout.template_transport_complete, parentItem, false);
            }
            TextView close = requestManagementView.findViewById(R.id.close);
            LinearLayout progressWrapper = requestManagementView.findViewById(R.id.progressWrapper);
            close.setOnClickListener(view -> {
                if (simpleConfirmDialog.isShowing())
                    simpleConfirmDialog.dismiss();
            });
            if (servStatus.equals(getString(R.string.delivered))) {
                // The receipt date shows the current time when the dialog opens, not the delivery
                // time.
                String fetchedDate = applicationClass.getFriendlyDate(System.currentTimeMillis(), false);
                TextView receiptDate = requestManagementView.findViewById(R.id.receiptDate);
                receiptDate.setText(fetchedDate);
                if (connDetector.isConnectedToInternet()) {
                    // The response arrives later and calls showServiceReceipt through the cached
                    // DB data; the dialog itself is shown below before the data is in.
                    serverConnection("dataQuery", progressWrapper);
                } else {
                    applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
                    // When offline the method returns before the dialog is shown.
                    return;
                }
            } else {
                TextView titleView = requestManagementView.findViewById(R.id.titleView);
                TextView instructionsView = requestManagementView.findViewById(R.id.instructionsView);
                TextView submitView = requestManagementView.findViewById(R.id.submit);
                TextInputLayout codeFieldWrapper = requestManagementView.findViewById(R.id.codeFieldWrapper);
                TextInputEditText codeField = requestManagementView.findViewById(R.id.codeField);
                // Pending or en-route services are at the collection step and in-transit ones at
                // the delivery step; any other status, such as cancelled, gets the read-only
                // notice with the submit button hidden.
                if (servStatus.equals(getString(R.string.pending)) || servStatus.equals(getString(R.string.enroute)) || servStatus.equals(getString(R.string.in_transit))) {
                    titleView.setText(servStatus.equals(getString(R.string.pending)) || servStatus.equals(getString(R.string.enroute)) ? getString(R.string.mark_as_collected) : getString(R.string.mark_as_delivered));
                    codeFieldWrapper.setHint(servStatus.equals(getString(R.string.pending)) || servStatus.equals(getString(R.string.enroute)) ? getString(R.string.enter_collection_code) : getString(R.string.enter_delivery_code));
                } else {
                    submitView.setVisibility(View.GONE);
                    codeField.setVisibility(View.GONE);
                    instructionsView.setText(getString(R.string.request_cannot_be_modified));
                    instructionsView.setVisibility(View.VISIBLE);
                }
                submitView.setOnClickListener(view -> {
                    // The typed code is kept in a field so serverConnection can add it to the
                    // update request.
                    statusChangeCode = Objects.requireNonNull(codeField.getText()).toString();
                    if (TextUtils.isEmpty(statusChangeCode)) {
                        codeField.setError(getString(R.string.please_enter));
                    } else {
                        if (connDetector.isConnectedToInternet()) {
                            // Next status: pending or en route moves to in transit, and in transit
                            // moves to delivered.
                            newServiceStatus = servStatus.equals(getString(R.string.pending)) || servStatus.equals(getString(R.string.enroute)) ? getString(R.string.in_transit) : getString(R.string.delivered);
                            serverConnection("updateDelivery", progressWrapper);
                        } else
                            applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
                    }
                });
            }
            try {
                // setContentView needs a view without a parent, so any parent is detached first.
                if (requestManagementView.getParent() != null) {
                    ((ViewGroup) requestManagementView.getParent()).removeView(requestManagementView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            simpleConfirmDialog.setContentView(requestManagementView);
            if (simpleConfirmDialog.getWindow() != null) {
                // The transparent window background lets the layout's own shape show.
                simpleConfirmDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                // Adjust-pan keeps the code field visible when the soft keyboard opens.
                simpleConfirmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
            if (!simpleConfirmDialog.isShowing())
                simpleConfirmDialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up this delivery in the cached delivery services by matching servId against each
     * record's "_id", parses its stored JSON and fills receiptView. No match, or an empty cache,
     * leaves the receipt blank, and receiptView must already be set by requestDetailsView.
     */
    private void showServiceReceipt() {
        ArrayList<DataObjects.DataObject_Generic> requestList = applicationClass.fetchDeliveryServices();
        Log.w(TAG, "display delivery requests. Size: " + requestList.size());
        try {
            if (requestList.size() > 0) {
                JSONObject deliveryDetails = null;
                for (DataObjects.DataObject_Generic dataObject : requestList) {
                    if (deliveryJSONObject.getString("servId").equals(dataObject.getValue("_id"))) {
                        deliveryDetails = new JSONObject(dataObject.getValue("jsonDetails"));
                        break;
                    }
                }
                if (deliveryDetails != null) {
                    TextView receiptCodeDates = this.receiptView.findViewById(R.id.receiptCodeDates);
                    TextView delCode = this.receiptView.findViewById(R.id.delCode);
                    TextView delFrom = this.receiptView.findViewById(R.id.delFrom);
                    TextView delTo = this.receiptView.findViewById(R.id.delTo);
                    TextView delCost = this.receiptView.findViewById(R.id.delCost);
                    TextView userDetails = this.receiptView.findViewById(R.id.userDetails);

                    JSONObject ordDetails = deliveryDetails.getJSONObject("orderDetail");
                    String delCodeVal = ordDetails.getString("ordDeliveryCode");
                    String delFromVal = deliveryDetails.getString("pickUp");
                    String delToVal = deliveryDetails.getString("dropOff");
                    // Receipt code is the order id followed by the delivery code, so "12" and "AB"
                    // give "12AB".
                    String receiptCodeVal = deliveryDetails.getString("servOrderId") + delCodeVal;
                    String dateRecVal = deliveryDetails.getString("servDateTime");
                    String dateDeliVal = deliveryDetails.getString("servDateTimeDelivered");
                    String delCostVal = deliveryDetails.getString("servCost");
                    String buyerDetail = deliveryDetails.getString("buyerDetail");
                    String sellerDetail = deliveryDetails.getString("sellerDetail");

                    receiptCodeDates.setText(getString(R.string.receipt) + ": " + receiptCodeVal + "\n" + getString(R.string.requested) + ": " + dateRecVal + "\n" + getString(R.string.delivered) + ": " + dateDeliVal);
                    delCode.setText(delCodeVal);
                    delFrom.setText(delFromVal);
                    delTo.setText(delToVal);
                    delCost.setText(delCostVal);
                    userDetails.setText(getString(R.string.buyer) + ": " + buyerDetail + "\n" + getString(R.string.seller) + ": " + sellerDetail);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and posts one of two requests: "dataQuery" fetches the agent's delivery requests, and
     * "updateDelivery" sends the new status with the entered code. The shown progressWrapper is
     * hidden once a response is handled.
     */
    private void serverConnection(String method, LinearLayout progressWrapper) {
        Log.v(TAG, "Start of server connection with request type: " + method);
        if (!connDetector.isConnectedToInternet()) {
            applicationClass.customToast(appContext, appContext.getString(R.string.no_connection), Toast.LENGTH_LONG);
            return;
        }
        if (progressWrapper != null)
            progressWrapper.setVisibility(View.VISIBLE);
        String actionUrl = "";
        Map<String, String> connectionHandlerParams = new HashMap<>();
        try {
            JSONObject data = new JSONObject();
            // The MD5 of the app signature is URL-encoded and carried in the JSON payload.
            data.put("appSignature", URLEncoder.encode(applicationClass.md5(applicationClass.checkAppSignature(appContext)), "UTF-8"));
            switch (method) {
                case "dataQuery":
                    JSONArray queryType = new JSONArray();
                    queryType.put("delivery_requests");
                    data.put("queryType", queryType);
                    data.put("trId", agentObject.getValue("_id"));
                    actionUrl = "Query/general";
                    break;
                case "updateDelivery":
                    data.put("servId", deliveryJSONObject.getString("servId"));
                    data.put("newStatus", newServiceStatus);
                    // The code goes under "deliveryCode" when moving to delivered and under
                    // "collectionCode" otherwise.
                    if (newServiceStatus.equals(getString(R.string.delivered)))
                        data.put("deliveryCode", statusChangeCode);
                    else
                        data.put("collectionCode", statusChangeCode);
                    actionUrl = "delivery/update_service";
                    break;
            }
            // The whole payload is sent as one string under "requestData".
            connectionHandlerParams.put("requestData", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // On a build error the user sees a retry toast and the progress indicator is hidden.
            applicationClass.customToast(appContext, getString(R.string.error_please_retry), Toast.LENGTH_SHORT);
            if (progressWrapper != null)
                progressWrapper.setVisibility(View.GONE);
        }
        if (connDetector.isConnectedToInternet()) {
            // The method name is passed on and reused in the callback to choose how the response
            // is handled.
            Utility_HTTP_Volley.getInstance().openConnection(method, Constants.getApiUrl(actionUrl), "POST", connectionHandlerParams, new Common.ResponseListener<String>() {
                @Override
                public void getResult(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        switch (method) {
                            case "dataQuery":
                                try {
                                    // The first JSON value is checked so that arrays or plain text
                                    // are shown as a toast rather than parsed as an object.
                                    Object json = new JSONTokener(result).nextValue();
                                    if (json instanceof JSONObject) {
                                        JSONObject response = new JSONObject(result);
                                        String statusCode = response.getString("status");
                                        if (!TextUtils.isEmpty(statusCode))
                                            statusCode = statusCode.trim();
                                        Log.d(TAG, "Status received is:" + statusCode);
                                        // Only a trimmed status of "00" counts as success.
                                        if (!TextUtils.isEmpty(statusCode) && statusCode.contentEquals("00")) {
                                            applicationClass.getDB().open();
                                            if (response.has("delivery_requests")) {
                                                JSONArray serviceRequests = response.getJSONArray("delivery_requests");
                                                if (serviceRequests.length() > 0) {
                                                    // The cached table is replaced only when the server
                                                    // returns at least one request; an empty list keeps
                                                    // the old cache, and showServiceReceipt still runs
                                                    // on it.
                                                    applicationClass.getDB().deleteAll("delivery_requests");
                                                    for (int i = 0; i < serviceRequests.length(); i++) {
                                                        JSONObject request = serviceRequests.getJSONObject(i);
                                                        DataObjects.DataObject_Generic dataObject = new DataObjects.DataObject_Generic(request.getString("servId"), request.toString());
                                                        applicationClass.getDB().saveDeliveryRequest(dataObject);
                                                    }
                                                }
                                                showServiceReceipt();
                                            }
                                        } else {
                                            Log.e(TAG, "Error occurred with status: " + statusCode);
                                            if (response.has("message")) {
                                                applicationClass.customToast(appContext, response.getString("message"), Toast.LENGTH_SHORT);
                                            } else {
                                                applicationClass.customToast(appContext, result, Toast.LENGTH_SHORT);
                                            }
                                        }
                                    } else {
                                        Log.e(TAG, "Response is not an object: " + result);
                                        applicationClass.customToast(appContext, result, Toast.LENGTH_SHORT);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "Error occurred with response: " + result);
                                    applicationClass.customToast(appContext, result, Toast.LENGTH_SHORT);
                                }
                                break;
                            case "updateDelivery":
                                // The dialog is closed as soon as a non-empty update response
                                // arrives, before its status is checked.
                                if (simpleConfirmDialog != null && simpleConfirmDialog.isShowing())
                                    simpleConfirmDialog.dismiss();
                                try {
                                    Object json = new JSONTokener(result).nextValue();
                                    if (json instanceof JSONObject) {
                                        JSONObject response = new JSONObject(result);
                                        String statusCode = response.getString("status");
                                        if (!TextUtils.isEmpty(statusCode))
                                            statusCode = statusCode.trim();
                                        Log.d(TAG, "Status received is:" + statusCode);
                                        if (!TextUtils.isEmpty(statusCode) && statusCode.contentEquals("00")) {
                                            if (response.has("message")) {
                                                applicationClass.customToast(appContext, response.getString("message"), Toast.LENGTH_SHORT);
                                            }
                                            try {
                                                if (!TextUtils.isEmpty(newServiceStatus)) {
                                                    // The new status is written locally so setData shows
                                                    // it without a reload; isAdded guards against a
                                                    // response that arrives after the fragment is
                                                    // detached.
                                                    deliveryJSONObject.put("servStatus", newServiceStatus);
                                                    if (isAdded())
                                                        setData();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            Log.e(TAG, "Error occurred with status: " + statusCode);
                                            if (response.has("message")) {
                                                applicationClass.customToast(appContext, response.getString("message"), Toast.LENGTH_SHORT);
                                            } else {
                                                applicationClass.customToast(appContext, result, Toast.LENGTH_SHORT);
                                            }
                                            if (progressWrapper != null)
                                                progressWrapper.setVisibility(View.GONE);
                                        }
                                    } else {
                                        Log.e(TAG, "Response is not an object: " + result);
                                        applicationClass.customToast(appContext, result, Toast.LENGTH_SHORT);
                                        if (progressWrapper != null)
                                            progressWrapper.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "Error occurred with response: " + result);
                                    applicationClass.customToast(appContext, result, Toast.LENGTH_SHORT);
                                    if (progressWrapper != null)
                                        progressWrapper.setVisibility(View.GONE);
                                }
                                break;
                        }
                    } else {
                        // An empty response shows a retry toast instead of being parsed.
                        Log.e(TAG, "Empty response: " + result);
                        applicationClass.customToast(appContext, appContext.getString(R.string.error_please_retry), Toast.LENGTH_SHORT);
                    }
                    // Reached on each path through the callback, so the progress indicator ends
                    // hidden.
                    if (progressWrapper != null)
                        progressWrapper.setVisibility(View.GONE);
                }
            });
        } else {
            applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back button of the host activity.
        if (item.getItemId() == android.R.id.home) {
            Log.v(TAG, "Home pressed; go back");
            if (getActivity() != null)
                getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Dismisses a showing dialog, then broadcasts "shopAction" with filter "refreshRequestsList"
     * so a local receiver can reload the requests list, and restores the menu icon set in place of
     * the back arrow in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "On destroy");
        if (simpleConfirmDialog != null && simpleConfirmDialog.isShowing())
            simpleConfirmDialog.dismiss();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        Intent broadcastIntent = new Intent("shopAction");
        broadcastIntent.putExtra("filter", "refreshRequestsList");
        localBroadcastManager.sendBroadcast(broadcastIntent);
        ActionBar actionBar = ((AppCompatActivity) appContext).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Returns false in every case, leaving back handling to the caller.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
