/*
 * Shows one wholesale order, passed in as JSON, and lets the viewer act on it according to a role
 * string of "retailer", "customer" or "wholesaler": cancel it, accept it with a delivery estimate,
 * mark it delivered, rate the other party or see delivery details. onCreate parses the arguments,
 * and onCreateView binds the views, calls setData and then asks the server for the other party's
 * average rating. setData fills every view from the stored order, chooses which action buttons
 * show and wires their listeners, which open dialogs that share one SimpleDialogue instance. Every
 * request goes through serverConnection, whose reply may replace the stored order or its status
 * and then calls setData again to redraw. Local broadcasts hide the host's tabs on start, and on
 * destroy show them again and ask the orders list to refresh.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Fragment_Single_Order_WH extends BaseFragment {
    /**
     * Log tag for every message this class writes.
     */
    public static final String TAG = "Frag_Single_Order_WH";

    // Widgets
    @BindView(R.id.mainOrderView)
    ViewGroup parentItem;
    /**
     * Holds the other party's name with their locality in brackets on a second line: the supplier
     * for retailers and customers, the vendor for wholesalers.
     */
    @BindView(R.id.userFullName)
    TextView userFullName;
    @BindView(R.id.phoneNumber)
    TextView phoneNumberView;
    @BindView(R.id.orderDetailsList)
    RecyclerView orderDetailsList;
    /**
     * Shows the order distance rounded up to whole kilometres; see setData.
     */
    @BindView(R.id.distance)
    TextView distance;
    @BindView(R.id.grossTotal)
    TextView grossTotalView;
    @BindView(R.id.discountGiven)
    TextView discountGivenView;
    @BindView(R.id.netTotal)
    TextView netTotalView;
    @BindView(R.id.timeOrdered)
    TextView timeOrdered;
    @BindView(R.id.orderStatus)
    TextView orderStatusView;
    @BindView(R.id.extraDetails)
    TextView extraDetailsView;
    @BindView(R.id.callButton)
    ImageView callView;
    @BindView(R.id.transportButton)
    ImageView transportButton;
    /**
     * Shown as a cancel button only for pending or enroute orders; its click opens a confirmation
     * that leads to the cancellation reason dialog.
     */
    @BindView(R.id.orderNegativeAction)
    TextView orderNegativeAction;
    /**
     * The one button whose label and click effect depend on role and status: rate, mark as
     * delivered, delivery details or accept.
     */
    @BindView(R.id.orderPositiveAction)
    TextView orderPositiveAction;
    /**
     * Set from the averageRating in the Reviews_WH/fetch reply.
     */
    @BindView(R.id.ratingBar)
    RatingBar userRating;
    /**
     * Passed as the progress view of the review fetch and of the mark-delivered update, so that
     * the reply to those calls also redraws the screen.
     */
    @BindView(R.id.progressWrapper)
    LinearLayout progressWrapper;

    // Variables
    private JSONObject orderJSONObject;
    /**
     * The signed-in user; its "_id" value is sent as the reviewerId when rating.
     */
    private DataObjects.DataObject_User userObject;
    /**
     * Holds the host activity, not the application context, so that dialogs and AlertDialogs built
     * from it can attach to a window; it is set in onCreateView, which runs before onStart and
     * onDestroy, where it is also used.
     */
    private Context appContext;
    /**
     * Checked before every request; serverConnection checks it again, so an offline click never
     * reaches the network.
     */
    private ConnectionDetector connDetector;
    /**
     * The Application object cast to Common; it supplies the current user, toasts, date
     * formatting, the md5 helper and the app signature.
     */
    private Common applicationClass;
    private LayoutInflater layoutInflater;
    /**
     * One dialog object shared by the delivery, review, cancellation and acceptance dialogs: it is
     * created lazily the first time, and each method then swaps in its own content view. A
     * successful reply may dismiss it whichever content it is showing.
     */
    private SimpleDialogue simpleConfirmDialog;
    /**
     * Pattern "#0.00" keeps at least one digit before the point and exactly two after it, using
     * the default locale's symbols.
     */
    private DecimalFormat nFormat;
    /**
     * Set only when the delivery dialog is built, so that the reply to delivery/fetch_by_order can
     * write into it.
     */
    private TextView deliveryDetailsView;
    /**
     * The raw ordAmount string as the server sent it; setData sets it, and the acceptance dialog
     * compares the discount against it.
     */
    private String grossTotal;
    SharedPreferences sharedPreferences;
    /**
     * Wraps the app's preferences; only "chosenLanguage" is read here.
     */
    MySharedPreferences sPrefsManager;
    private float userAverageRating = 0.0f;

    /**
     * Role of the viewer; it selects which party's details are shown, which actions appear and
     * which id keys are sent. It is overwritten from the arguments in onCreate.
     */
    private String commandSource = "retailer";

    /**
     * The order travels as its JSON text because a Bundle cannot hold a JSONObject; onCreate
     * parses it back into a fresh object that this fragment owns and changes.
     */
    public static Fragment_Single_Order_WH newInstance(JSONObject orderObject, String commandSource) {

        Fragment_Single_Order_WH frag = new Fragment_Single_Order_WH();
        Bundle bundle = new Bundle();
        bundle.putString("orderObject", orderObject.toString());
        bundle.putString("commandSource", commandSource);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // If the order text does not parse, the exception is caught before commandSource is read,
        // so orderJSONObject stays null and commandSource keeps "retailer".
        try {
            orderJSONObject = new JSONObject(getArguments().getString("orderObject"));
            commandSource = getArguments().getString("commandSource");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflateAndBind inflates the layout and fills the @BindView fields; the inflater is kept
        // because every dialog inflates its own template later.
        View frag = inflateAndBind(inflater, container, R.layout.fragment_single_order_wh);
        layoutInflater = inflater;
        appContext = getActivity();
        connDetector = new ConnectionDetector(appContext);
        applicationClass = (Common) getActivity().getApplication();
        // Used by setData to format the net total after a discount.
        nFormat = new DecimalFormat("#0.00");

        userObject = applicationClass.fetchCurrentUser();
        sPrefsManager = new MySharedPreferences(appContext);
        sharedPreferences = sPrefsManager.getSharedPreferences();
        // For a customer outside school mode this asks the activity to go back, but no return
        // follows, so the rest of the method still runs.
        if(commandSource.equals("customer") && !Activity_Dashboard.isSchool){
            getActivity().onBackPressed();
        }
        // The screen is filled from the stored order first, so it shows content while the rating
        // request is pending.
        setData();
        try {
            // Picks whose reviews to fetch. Retailers and customers get the supplier's id.
            // Wholesalers get ordCustUserId when it is present and not "0", and ordRetailerId
            // otherwise; for example, an ordCustUserId of "0" falls back to the retailer. Any
            // other role leaves the id null.
            String userIdToSend = null;
            switch (commandSource) {
                case "retailer":
                case "customer":
                    userIdToSend = orderJSONObject.getString("ordSupplierId");
                    break;
                case "wholesaler":
                    if(orderJSONObject.has("ordCustUserId") && !orderJSONObject.getString("ordCustUserId").equals("0")){
                        userIdToSend = orderJSONObject.getString("ordCustUserId");
                    }else{
                        userIdToSend = orderJSONObject.getString("ordRetailerId");
                    }
                    break;
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("targetAction", "fetchReviews");
                jsonObject.put("uniqueIdToUse", userIdToSend);
                // progressWrapper is passed, so the reply hides it and calls setData again.
                serverConnection(orderJSONObject.getString("ordId"), jsonObject, progressWrapper);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return frag;
    }

    /**
     * Fills every view from orderJSONObject and decides which action buttons show. A missing key
     * throws a JSONException that stops the filling at that point, but setClickListeners is still
     * called because it sits after the catch. It runs from onCreateView and again after every
     * request made with a progress view.
     */
    private void setData() {
        try {
            String orderStatus = orderJSONObject.getString("ordStatus");
            // ordReviewed is itself JSON text holding a "wholesaler" and a "retailer" flag; a flag
            // of "0" is what makes that side's rate button appear.
            JSONObject reviews = new JSONObject(orderJSONObject.getString("ordReviewed"));
            Log.w(TAG, "Set data; order status: " + orderJSONObject + " wholesaler rated: " + reviews.getString("wholesaler") + " retailer rated: " + reviews.getString("retailer"));
            String customerDetails = null;
            String customerPhoneNumber = null;
            JSONArray array;

            // Manage order details view according to role and order status
            orderNegativeAction.setVisibility(View.GONE);
            // Both buttons are hidden first because setData runs again after each reply, and
            // buttons shown for an earlier status would otherwise stay visible.
            orderPositiveAction.setVisibility(View.GONE);
            switch (commandSource) {
                case "retailer":
                case "customer":
                    // Retailers and customers see the supplier. Each status is compared with a
                    // string resource, so those resources must hold the exact values the server
                    // sends.
                    customerPhoneNumber = orderJSONObject.getString("ordSupplierPhone");
                    customerDetails = orderJSONObject.getString("ordSupplierName") + "\n(" + orderJSONObject.getString("ordSupplierLocality") + ")";
                    if (orderStatus.equals(appContext.getString(R.string.delivered)) && reviews.getString("retailer").equals("0")) {
                        orderPositiveAction.setText(appContext.getString(R.string.rate_the_wholesaler));
                        orderPositiveAction.setVisibility(View.VISIBLE);
                    }else if (orderStatus.equals(appContext.getString(R.string.pending))) {
                        orderPositiveAction.setVisibility(View.GONE);
                        // Whether the order can still be cancelled comes from the server; when it
                        // is false, a pending order shows no buttons at all for these roles.
                        if(orderJSONObject.getBoolean("ordCanCancel")){
                            orderNegativeAction.setText(appContext.getString(R.string.cancel_order));
                            orderNegativeAction.setVisibility(View.VISIBLE);
                        }else{
                            orderNegativeAction.setVisibility(View.GONE);
                        }
                    } else if (orderStatus.equals(appContext.getString(R.string.enroute)) || orderStatus.equals(appContext.getString(R.string.in_transit))) {
                        orderPositiveAction.setText(appContext.getString(R.string.mark_as_delivered));
                        orderPositiveAction.setVisibility(View.VISIBLE);
                        // A delivery code counts only when it is non-empty, not the text "null"
                        // and not "0". With one, the transport icon shows and the positive label
                        // becomes delivery details, and its click then forwards to the transport
                        // button instead of asking to mark the order delivered; a code of "0"
                        // leaves the mark-as-delivered label.
                        if(!TextUtils.isEmpty(orderJSONObject.getString("ordDeliveryCode")) && !orderJSONObject.getString("ordDeliveryCode").equals("null") && !orderJSONObject.getString("ordDeliveryCode").equals("0")){
                            transportButton.setVisibility(View.VISIBLE);
                            orderPositiveAction.setText(appContext.getString(R.string.delivery_details));
                        }
                    }
                    break;
                case "wholesaler":
                    customerPhoneNumber = orderJSONObject.getString("ordVendorPhone");
                    customerDetails = orderJSONObject.getString("ordVendorName") + "\n(" + orderJSONObject.getString("ordVendorLocality") + ")";
                    // Wholesalers see the vendor and can rate the retailer once the order is
                    // delivered and their own flag is still "0".
                    if (orderStatus.equals(appContext.getString(R.string.delivered)) && reviews.getString("wholesaler").equals("0")) {
                        orderPositiveAction.setText(appContext.getString(R.string.rate_the_retailer));
                        orderPositiveAction.setVisibility(View.VISIBLE);
                    } else if (orderStatus.equals(appContext.getString(R.string.enroute))) {
                        orderPositiveAction.setVisibility(View.GONE);
                        if(orderJSONObject.getBoolean("ordCanCancel")){
                            orderNegativeAction.setText(appContext.getString(R.string.cancel_order));
                            orderNegativeAction.setVisibility(View.VISIBLE);
                        }else{
                            orderNegativeAction.setVisibility(View.GONE);
                        }
                        if(!TextUtils.isEmpty(orderJSONObject.getString("ordDeliveryCode")) && !orderJSONObject.getString("ordDeliveryCode").equals("null") && !orderJSONObject.getString("ordDeliveryCode").equals("0")){
                            transportButton.setVisibility(View.VISIBLE);
                        }
                    } else if (orderStatus.equals(appContext.getString(R.string.pending))) {
                        // For a pending order the labels are not set here, so they keep the text
                        // from the layout; the positive button opens the acceptance dialog and the
                        // negative one the cancellation confirmation.
                        orderNegativeAction.setVisibility(View.VISIBLE);
                        orderPositiveAction.setVisibility(View.VISIBLE);
                    }
                    break;
            }

            // Runs after the role switch so that it overrides it: a staff member whose roles lack
            // "14" sees no action buttons in any status.
            if(Activity_Shop.isStaffMember && !Activity_Shop.staffRoles.contains("14")){
                orderNegativeAction.setVisibility(View.GONE);
                orderPositiveAction.setVisibility(View.GONE);
            }

            // Set order details
            boolean orderDetailsNotEmpty = false;
            // Line items come from ordDetails unless it is empty or the text "null", in which case
            // ordSnapshot is used; the adapter is told which source it gets through the flag.
            if (!TextUtils.isEmpty(orderJSONObject.getString("ordDetails")) && !orderJSONObject.getString("ordDetails").equals("null")) {
                orderDetailsNotEmpty = true;
            }
            if(orderDetailsNotEmpty) {
                array = new JSONArray(orderJSONObject.getString("ordDetails"));
            }else{
                array = new JSONArray(orderJSONObject.getString("ordSnapshot"));
            }
            orderDetailsList.setAdapter(new Adapter_Single_Order_Items(orderDetailsNotEmpty, array));

            // Manage distance, amount & time ordered
            grossTotal = orderJSONObject.getString("ordAmount");
            // ordDistance is divided by 1000 and rounded up, and Math.ceil returns a double, so
            // 2500 becomes ceil(2.5) = 3.0 and displays as "3.0 KM".
            String ordDist = Math.ceil(Double.parseDouble(orderJSONObject.getString("ordDistance")) / 1000) +" KM";
            String ordTime = orderJSONObject.getString("ordTimestamp");
            // For example, an ordId of 42 gives the reference "ORD42", which prefixes the status
            // line.
            String orderReference = "ORD" + orderJSONObject.getString("ordId") ;
            String discountGiven = orderJSONObject.getString("ordDiscount");
            // A positive discount is subtracted and formatted to two decimals: 100 less 12.5 gives
            // "87.50", and 0.5 shows as "0.50". With no discount the server's gross string is shown
            // unchanged.
            String netT = Double.parseDouble(discountGiven) > 0 ? nFormat.format(Double.parseDouble(grossTotal) - Double.parseDouble(discountGiven)) : grossTotal;

            // Set data on TextViews
            userFullName.setText(customerDetails);
            phoneNumberView.setText(customerPhoneNumber);
            grossTotalView.setText(grossTotal);
            // Shows the discount as the server sent it, without the two-decimal formatting the net
            // total gets.
            discountGivenView.setText(orderJSONObject.getString("ordDiscount"));
            netTotalView.setText(netT);

            distance.setText(ordDist);
            // ordTimestamp is read as seconds and multiplied by 1000 as a long to give the
            // milliseconds getFriendlyDate takes, so the product cannot overflow an int.
            timeOrdered.setText(applicationClass.getFriendlyDate(Long.parseLong(ordTime) * 1000, true));

            // Status
            String somaliStatus = "";
            // Only the stored language "so" switches to translated status words; the default "en"
            // and any other value show the raw status. A status outside the five cases leaves
            // somaliStatus empty, giving for example "ORD42 - ".
            if (sharedPreferences.getString("chosenLanguage", "en").equals("so")) {
                switch (orderStatus) {
                    case "PENDING":
                        somaliStatus = getString(R.string.pending_somali);
                        break;
                    case "ENROUTE":
                        somaliStatus = getString(R.string.enroute_somali);
                        break;
                    case "IN_TRANSIT":
                        somaliStatus = appContext.getString(R.string.in_transit_somalia);
                        break;
                    case "DELIVERED":
                        somaliStatus = getString(R.string.delivered_somali);
                        break;
                    case "CANCELLED":
                        somaliStatus = getString(R.string.cancelled_somali);
                        break;
                }
                orderStatusView.setText(orderReference + " - " + somaliStatus);
            }else{
                orderStatusView.setText(orderReference + " - " + orderStatus);
            }

            // Extra details
            String deliveryDateSetByWholesaler = orderJSONObject.getString("ordDeliveryDate");
            // Each extra line after the delivery date is appended with a leading newline, so
            // without a date the text starts with a line break.
            String supplierComments = orderJSONObject.getString("ordSuppComments");
            String extraDetails = "";
            if (!TextUtils.isEmpty(deliveryDateSetByWholesaler) && !deliveryDateSetByWholesaler.equals("null")) {
                extraDetails =  getString(R.string.estimated_delivery_date) + ": " + deliveryDateSetByWholesaler ;
            }
            // If order is cancelled, show reason why
            if (orderStatus.equals("CANCELLED") && orderJSONObject.has("ordCancellation")) {
                // Here the status is compared with the literal "CANCELLED" rather than a string
                // resource, and the reason is added only when the order carries an ordCancellation
                // key.
                String cancellationReason = orderJSONObject.getString("ordCancellation");
                Log.w(TAG, "Order cancelled. Reason: " + cancellationReason);
                extraDetails += "\n" + getString(R.string.cancellation_reason) + " " + cancellationReason;
            }
            // Supplier comments
            if (!TextUtils.isEmpty(supplierComments) && !supplierComments.equals("null")) {
                // Only the "retailer" role labels these comments as coming from the wholesaler;
                // every other role, customer included, gets the "my comments" label.
                if(commandSource.equals("retailer")){
                    // Comments from wholesaler
                    extraDetails += "\n" + getString(R.string.wholesaler_comments) + supplierComments;
                }else{
                    // Own comments
                    extraDetails += "\n" + getString(R.string.my_comments) + supplierComments;
                }
            }

            // An empty text hides the view. setData has no branch that makes it visible again.
            if(!TextUtils.isEmpty(extraDetails)) {
                extraDetailsView.setText(extraDetails);
            }else{
                extraDetailsView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Listeners are set again on each call, each replacing the one before, and they read the
        // order afresh at click time.
        setClickListeners();
    }

    private void setClickListeners(){
        // Contact number
        callView.setOnClickListener(v -> {
            // The number is read from the order at click time rather than from the text view,
            // using the same role rule as setData.
            try {
                String customerPhoneNumber = null;
                if (commandSource.equals("wholesaler")) {
                    customerPhoneNumber = orderJSONObject.getString("ordVendorPhone");
                } else {
                    customerPhoneNumber = orderJSONObject.getString("ordSupplierPhone");
                }
                if(!TextUtils.isEmpty(customerPhoneNumber)){
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:"+customerPhoneNumber));
                    // ACTION_DIAL only opens the dialer with the number filled in and needs no
                    // call permission; resolveActivity returns null when no app can handle it, and
                    // then nothing happens instead of startActivity throwing.
                    if(intent.resolveActivity(appContext.getPackageManager())!= null) {
                        appContext.startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Transport section
        transportButton.setOnClickListener(v -> deliveryManagement());

        // Negative action
        orderNegativeAction.setOnClickListener(v -> {
            // The status is read at click time, so an update applied to the stored order by an
            // earlier reply decides what happens.
            try {
                String orderStatus = orderJSONObject.getString("ordStatus");
                if(!connDetector.isConnectedToInternet()){
                    applicationClass.customToast(appContext, appContext.getString(R.string.no_connection), Toast.LENGTH_LONG);
                    return;
                }
                // Only pending and enroute orders lead to the confirmation; Yes opens the reason
                // dialog, which is what actually sends the cancellation, and No just closes.
                if (orderStatus.equals(appContext.getString(R.string.pending)) || orderStatus.equals(appContext.getString(R.string.enroute))) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(appContext, R.style.MyAlertDialogStyle);
                    // Not cancelable, so the dialog closes only through Yes or No.
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setTitle(getString(R.string.confirm));
                    alertDialogBuilder.setMessage(getString(R.string.confirm_cancel_order));
                    alertDialogBuilder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                        // To cancellation reasons
                        cancellationReason();
                    });
                    alertDialogBuilder.setNegativeButton(getString(R.string.no), (dialog, which) -> {

                    });
                    try {
                        alertDialogBuilder.show();
                    } catch (OutOfMemoryError | Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        // Positive action
        orderPositiveAction.setOnClickListener(v -> {
            // Reads status and review flags at click time, after any change an earlier reply made
            // to the stored order.
            try {
                String orderStatus = orderJSONObject.getString("ordStatus");
                JSONObject reviews = new JSONObject(orderJSONObject.getString("ordReviewed"));
                Log.w(TAG, "Positive click; order status: " + orderStatus + " wholesaler rated: " + reviews.getString("wholesaler") + " retailer rated: " + reviews.getString("retailer"));
                if(!connDetector.isConnectedToInternet()){
                    applicationClass.customToast(appContext, appContext.getString(R.string.no_connection), Toast.LENGTH_LONG);
                    return;
                }
                // For retailers and customers with a valid delivery code on an enroute or
                // in-transit order, the button reads delivery details, so the click is forwarded
                // to the transport button and the mark-delivered confirmation is skipped.
                if ((commandSource.equals("retailer") || commandSource.equals("customer")) && (orderStatus.equals(getString(R.string.enroute)) || orderStatus.equals(getString(R.string.in_transit)))) {
                    if(!TextUtils.isEmpty(orderJSONObject.getString("ordDeliveryCode")) && !orderJSONObject.getString("ordDeliveryCode").equals("null") && !orderJSONObject.getString("ordDeliveryCode").equals("0")){
                        transportButton.performClick();
                        return;
                    }
                }
                // This check comes before the role switch, so for a delivered order the review
                // dialog opens whatever the role, as long as either side's flag is still "0".
                if (orderStatus.equals(getString(R.string.delivered)) && (reviews.getString("wholesaler").equals("0") || reviews.getString("retailer").equals("0"))) {
                    showReviewDialogue();
                    return;
                }
                switch (commandSource) {
                    case "retailer":
                    case "customer":
                        if (orderStatus.equals(getString(R.string.delivered)) && reviews.getString("retailer").equals("0")) {
                            showReviewDialogue();
                        }else if (orderStatus.equals(appContext.getString(R.string.enroute)) || orderStatus.equals(appContext.getString(R.string.in_transit))) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(appContext, R.style.MyAlertDialogStyle);
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setTitle(getString(R.string.confirm));
                            alertDialogBuilder.setMessage(getString(R.string.are_you_sure));
                            alertDialogBuilder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("targetAction", "statusUpdate");
                                    jsonObject.put("newStatus", appContext.getString(R.string.delivered));
                                    serverConnection(orderJSONObject.getString("ordId"), jsonObject, progressWrapper);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });
                            alertDialogBuilder.setNegativeButton(getString(R.string.no), (dialog, which) -> {

                            });
                            try {
                                alertDialogBuilder.show();
                            } catch (OutOfMemoryError | Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case "wholesaler":
                        if (orderStatus.equals(getString(R.string.delivered)) && reviews.getString("wholesaler").equals("0")) {
                            showReviewDialogue();
                        } else if (orderStatus.equals(appContext.getString(R.string.pending))) {
                            // A pending order opens the acceptance dialog, which moves the order
                            // to enroute with a date, comments and an optional discount.
                            acceptedOrderEstimates();
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Builds the transport dialog, asks for the delivery record of this order and shows the
     * dialog; the reply to delivery/fetch_by_order writes the text into deliveryDetailsView. When
     * offline, it shows a toast and returns before the dialog is shown.
     */
    private void deliveryManagement() {
        Log.w(TAG, "Delivery management dialogue");
        // Show dialogue
        if( simpleConfirmDialog == null ) {
            // requestWindowFeature must be called before any content is set, which is why it sits
            // inside the one-time creation branch of the shared dialog.
            simpleConfirmDialog = new SimpleDialogue(appContext);
            simpleConfirmDialog.setCancelable(false);
            simpleConfirmDialog.setCanceledOnTouchOutside(false);
            simpleConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Inflating against parentItem with attachToRoot false gives the template layout params
        // without adding it to the screen, so the parent check below normally finds none.
        View dialogView = layoutInflater.inflate(R.layout.template_transport_mgt, parentItem, false);
        try {
            if(dialogView.getParent()!= null){
                ((ViewGroup)dialogView.getParent()).removeView(dialogView);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Widgets

        deliveryDetailsView = dialogView.findViewById(R.id.deliveryDetails);
        // deliveryDetailsView is kept in a field so that the asynchronous reply can fill it after
        // this method returns.
        TextView closeView = dialogView.findViewById(R.id.close);
        LinearLayout progressLayout = dialogView.findViewById(R.id.progressWrapper);

        // This local detector shadows the field but checks the same thing.
        ConnectionDetector connDetector = new ConnectionDetector(appContext);
        if(!connDetector.isConnectedToInternet()){
            applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
            return;
        }else{
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("targetAction", "deliveryDetails");
                // The request is sent before the dialog is shown; its progress layout is the one
                // inside this dialog, so the spinner appears there.
                serverConnection(orderJSONObject.getString("ordId"), jsonObject, progressLayout);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        //----------------- Listeners
        closeView.setOnClickListener(v -> {
            if (simpleConfirmDialog.isShowing()) {
                simpleConfirmDialog.dismiss();
            }
        });
        // Replaces whatever content the shared dialog held from an earlier use.
        simpleConfirmDialog.setContentView(dialogView);
        if(simpleConfirmDialog.getWindow()!=null) {
            // The window background is made transparent so that only the template's own background
            // shows.
            simpleConfirmDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            // Pan mode shifts the dialog up when the keyboard opens instead of resizing it.
            simpleConfirmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        if (!simpleConfirmDialog.isShowing()) {
            simpleConfirmDialog.show();
        }
    }

    /**
     * Shows the rating dialog for the other party and sends a rateUser request with the chosen
     * stars and comment on submit; a successful reply may replace the stored order with the
     * server's updated copy.
     */
    private void showReviewDialogue() {
        // Show dialogue
        if( simpleConfirmDialog == null ) {
            simpleConfirmDialog = new SimpleDialogue(appContext);
            simpleConfirmDialog.setCancelable(false);
            simpleConfirmDialog.setCanceledOnTouchOutside(false);
            simpleConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        Log.w(TAG, "To show rating dialogue");
        View dialogView = layoutInflater.inflate(R.layout.template_user_review, parentItem, false);
        try {
            if (dialogView.getParent() != null) {
                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fetch widgets and views
        TextView userFullName = dialogView.findViewById(R.id.userFullName);
        // The name label is a local view in the dialog that shadows the field of the same name: it
        // shows the vendor to a wholesaler and the supplier to any other role.
        TextInputEditText userComments = dialogView.findViewById(R.id.userComments);
        RatingBar ratingBar = dialogView.findViewById(R.id.ratingBar);
        TextView ratingText = dialogView.findViewById(R.id.ratingText);
        TextView submit = dialogView.findViewById(R.id.submit);
        TextView cancel = dialogView.findViewById(R.id.cancel);
        LinearLayout progressLayout = dialogView.findViewById(R.id.progressWrapper);

        try {
            if (commandSource.equals("wholesaler")) {
                userFullName.setText(orderJSONObject.getString("ordVendorName"));
            } else {
                userFullName.setText(orderJSONObject.getString("ordSupplierName"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each change stores the stars in ratingValue and shows them as text, for example 4.5
        // gives "4.5/5". The field is shared across openings, so a submit without touching the bar
        // sends the last value set, which is 0 before any choice.
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {

            Log.v(TAG, "Selected rating is: " + (int) rating);
            ratingValue = rating;
            ratingText.setText(rating + "/5");
        });
        cancel.setOnClickListener(v -> {
            if (simpleConfirmDialog.isShowing()) {
                simpleConfirmDialog.dismiss();
            }
        });
        cancel.setText(getString(R.string.close));
        submit.setOnClickListener(v -> {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("targetAction", "rateUser");
                jsonObject.put("ratingValue", ratingValue);
                // The comment is sent as typed, even when empty, and no rating is required.
                jsonObject.put("userComment", userComments.getText().toString());
                serverConnection(orderJSONObject.getString("ordId"), jsonObject, progressLayout);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        simpleConfirmDialog.setContentView(dialogView);
        if(simpleConfirmDialog.getWindow()!=null) {
            simpleConfirmDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            simpleConfirmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        if (!simpleConfirmDialog.isShowing()) {
            simpleConfirmDialog.show();
        }
    }

    /**
     * Asks for a cancellation reason and sends a statusUpdate with the cancelled status; it is
     * reached only through Yes in the cancel confirmation.
     */
    private void cancellationReason() {
        Log.d(TAG, "Get cancellation reason");
        // Show dialogue
        if( simpleConfirmDialog == null ) {
            simpleConfirmDialog = new SimpleDialogue(appContext);
            simpleConfirmDialog.setCancelable(false);
            simpleConfirmDialog.setCanceledOnTouchOutside(false);
            simpleConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        Log.w(TAG, "To show cancellation dialogue");
        View dialogView = layoutInflater.inflate(R.layout.template_cancellation_reason, parentItem, false);
        try {
            if (dialogView.getParent() != null) {
                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fetch widgets and views
        TextInputEditText userReason = dialogView.findViewById(R.id.userReason);
        TextView submit = dialogView.findViewById(R.id.submit);
        TextView cancel = dialogView.findViewById(R.id.cancel);
        LinearLayout progressLayout = dialogView.findViewById(R.id.progressWrapper);

        // Listeners
        cancel.setOnClickListener(v -> {
            if (simpleConfirmDialog.isShowing()) {
                simpleConfirmDialog.dismiss();
            }
        });
        cancel.setText(getString(R.string.close));
        submit.setOnClickListener(v -> {
            String reason = userReason.getText().toString();
            // An empty reason puts an error on the field and sends nothing; spaces alone are not
            // empty and pass.
            if(TextUtils.isEmpty(reason)){
                userReason.setError(getString(R.string.please_enter));
            }else {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("targetAction", "statusUpdate");
                    // serverConnection compares this status with the same resource to decide
                    // whether to add cancelReason, so both must use R.string.cancelled.
                    jsonObject.put("newStatus", appContext.getString(R.string.cancelled));
                    jsonObject.put("cancellationReason", reason);
                    serverConnection(orderJSONObject.getString("ordId"), jsonObject, progressLayout);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        simpleConfirmDialog.setContentView(dialogView);
        if(simpleConfirmDialog.getWindow()!=null) {
            simpleConfirmDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            simpleConfirmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        if (!simpleConfirmDialog.isShowing()) {
            simpleConfirmDialog.show();
        }
    }

    /**
     * The delivery date chosen in the acceptance dialog as year-month-day text; it is reset to
     * today each time that dialog opens.
     */
    String deliveryDate = null;
    /**
     * Lets a wholesaler accept a pending order by choosing a delivery date no earlier than today,
     * writing a required comment and optionally a discount, then sends a statusUpdate to the
     * enroute status.
     */
    private void acceptedOrderEstimates() {
        Log.d(TAG, "Accepted order estimates");
// Show dialogue
        if( simpleConfirmDialog == null ) {
            simpleConfirmDialog = new SimpleDialogue(appContext);
            simpleConfirmDialog.setCancelable(false);
            simpleConfirmDialog.setCanceledOnTouchOutside(false);
            simpleConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        Log.w(TAG, "To show order acceptance dialogue");
        View dialogView = layoutInflater.inflate(R.layout.template_order_estimates, parentItem, false);
        try {
            if (dialogView.getParent() != null) {
                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fetch widgets and views
        TextInputEditText orderComments = dialogView.findViewById(R.id.orderComments);
        DatePicker datePick = dialogView.findViewById(R.id.datePick);
        RadioGroup discountChoice = dialogView.findViewById(R.id.discountChoice);
        TextInputLayout discountAmountWrap = dialogView.findViewById(R.id.discountAmountWrap);
        TextInputEditText discountAmount = dialogView.findViewById(R.id.discountAmount);
        // The radio group only toggles the visibility of the amount field; on submit it is the
        // checked id, not the visibility, that decides whether a discount is read.
        discountChoice.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i){
                case R.id.noDiscount:
                    discountAmountWrap.setVisibility(View.GONE);
                    break;
                case R.id.yesDiscount:
                    discountAmountWrap.setVisibility(View.VISIBLE);
                    break;
            }
        });
        // Date picker
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // Seeding the date with today means submit works even when the picker is never touched.
        deliveryDate = applicationClass.getMySQLDate(System.currentTimeMillis(), false);
        // DatePicker months start at 0, so month index 2 becomes 3 and is padded to "03", and day
        // 7 becomes "07", giving "year-03-07".
        datePick.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), (datePicker, year, month, day) -> {
            month = (month+1);
            Log.d("Date","Year="+year+" Month="+month+" day="+day);
            String mMonth = String.valueOf(month);
            if(mMonth.length()==1){
                mMonth = "0"+month;
            }

            String mDay = String.valueOf(day);
            if(mDay.length()==1){
                mDay = "0"+day;
            }
            deliveryDate = year+"-"+mMonth+"-"+mDay;

            Log.d(TAG, "Date selected---processing----> "+deliveryDate);
        });
        // Set after init, this stops the picker from offering any day before today.
        datePick.setMinDate(System.currentTimeMillis());

        TextView submit = dialogView.findViewById(R.id.submit);
        TextView cancel = dialogView.findViewById(R.id.cancel);
        LinearLayout progressLayout = dialogView.findViewById(R.id.progressWrapper);

        // Listeners
        cancel.setOnClickListener(v -> {
            if (simpleConfirmDialog.isShowing()) {
                simpleConfirmDialog.dismiss();
            }
        });
        cancel.setText(getString(R.string.close));
        submit.setOnClickListener(v -> {
            String comments = orderComments.getText().toString();
            // The delivery date is checked first, then the comment; each failure shows its message
            // and returns without sending.
            if(TextUtils.isEmpty(deliveryDate)){
                applicationClass.customToast(appContext, getString(R.string.please_select_delivery_date), Toast.LENGTH_SHORT);
                return;
            }
            if(TextUtils.isEmpty(comments)){
                orderComments.setError(getString(R.string.please_enter));
                return;
            }
            // "0" is sent when no discount is chosen. A discount larger than the gross total is
            // rejected, and so is one without a digit: the field takes digits and one point, so a
            // lone point is what parseDouble cannot read.
            String discountValue = "0";
            int radioButtonID = discountChoice.getCheckedRadioButtonId();
            if(radioButtonID == R.id.yesDiscount){
                discountValue = discountAmount.getText().toString();
                if(TextUtils.isEmpty(discountValue) || !discountValue.matches(".*\\d.*")){
                    discountAmount.setError(getString(R.string.please_enter));
                    return;
                }else if(Double.parseDouble(discountValue) > Double.parseDouble(grossTotal)){
                    discountAmount.setError(getString(R.string.discount_cannot_be_more_than_order_value));
                    return;
                }
            }

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("targetAction", "statusUpdate");
                // serverConnection maps these to the deliveryDate, supplierComments and
                // orderDiscount keys only when the status equals the enroute resource.
                jsonObject.put("newStatus", appContext.getString(R.string.enroute));
                jsonObject.put("deliveryDate", deliveryDate);
                jsonObject.put("wholesalerComment", comments);
                jsonObject.put("discountAmount", discountValue);
                serverConnection(orderJSONObject.getString("ordId"), jsonObject, progressLayout);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        });
        simpleConfirmDialog.setContentView(dialogView);
        if(simpleConfirmDialog.getWindow()!=null) {
            simpleConfirmDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            simpleConfirmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        if (!simpleConfirmDialog.isShowing()) {
            simpleConfirmDialog.show();
        }
    }

    /**
     * Written when a statusUpdate is built and read by its reply to set the stored order's status;
     * a later update overwrites it.
     */
    String newOrderStatus;
    /**
     * Builds one request from the action in jsonObject, posts it as a "requestData" form field to
     * the endpoint that action selects, and handles the reply. A reply with status "00" updates
     * state for its endpoint, any other outcome shows a toast, and a non-null progress view is
     * hidden again at the end. When offline, it toasts and returns before showing progress or
     * sending.
     */
    private void serverConnection(String orderId, JSONObject jsonObject, LinearLayout progressLayout) {
        Log.v(TAG, "Start of server Connection. Manage order id: " + orderId + " with: " + jsonObject);
        if (!connDetector.isConnectedToInternet()) {
            applicationClass.customToast(appContext, appContext.getString(R.string.no_connection), Toast.LENGTH_LONG);
            return;
        }
        // The spinner shows while the request is pending; the reply always hides it, whatever the
        // outcome.
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        try {
            // The action is kept in a field; an action outside the four cases below sets no
            // endpoint, so the previous targetEndPoint is used.
            targetAction = jsonObject.getString("targetAction");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Build request
        Map<String, String> params = new HashMap<>();
        try {
            JSONObject innerData = new JSONObject();
            // Every request carries the md5 of the app signature, URL-encoded as UTF-8.
            String signature = applicationClass.md5(applicationClass.checkAppSignature(appContext));
            innerData.put("appSignature", URLEncoder.encode(signature, "UTF-8"));
            innerData.put("orderId", orderId);
            switch (targetAction) {
                case "statusUpdate":
                    // Extra keys depend on the new status: cancelled adds the reason, enroute adds
                    // the date, comments and discount, and delivered sends only the status.
                    newOrderStatus = jsonObject.getString("newStatus");
                    innerData.put("newStatus", newOrderStatus);
                    if (newOrderStatus.equals(appContext.getString(R.string.cancelled))) {
                        innerData.put("cancelReason", jsonObject.getString("cancellationReason"));
                    } else if (newOrderStatus.equals(appContext.getString(R.string.enroute))) {
                        innerData.put("deliveryDate", jsonObject.getString("deliveryDate"));
                        innerData.put("supplierComments", jsonObject.getString("wholesalerComment"));
                        innerData.put("orderDiscount", jsonObject.getString("discountAmount"));
                    }
                    targetEndPoint = "Orders_WH/update";
                    break;
                case "rateUser":
                    // The reviewee key follows the same rule as the review fetch: a wholesaler
                    // rates the customer user (revieweeId) when ordCustUserId is present and not
                    // "0", and the retailer (retId) otherwise, while other roles rate the supplier
                    // (suppId).
                    innerData.put("reviewerId", userObject.getValue("_id"));
                    innerData.put("orderId", orderJSONObject.getString("ordId"));
                    if (commandSource.equals("wholesaler")) {
                        if(orderJSONObject.has("ordCustUserId") && !orderJSONObject.getString("ordCustUserId").equals("0")){
                            innerData.put("revieweeId", orderJSONObject.getString("ordCustUserId"));
                        }else{
                            innerData.put("retId", orderJSONObject.getString("ordRetailerId"));
                        }
                    } else {
                        innerData.put("suppId", orderJSONObject.getString("ordSupplierId"));
                    }
                    // ratingValue was stored as a float, so it is read back as its text, for
                    // example "4.0".
                    innerData.put("reviewRate", jsonObject.getString("ratingValue"));
                    innerData.put("reviewText", jsonObject.getString("userComment"));
                    targetEndPoint = "Reviews_WH/add";
                    break;
                case "fetchReviews":
                    // The id itself was chosen in onCreateView; here only the key name is picked
                    // with the same customer-user test.
                    if (commandSource.equals("wholesaler")) {
                        if(orderJSONObject.has("ordCustUserId") && !orderJSONObject.getString("ordCustUserId").equals("0")){
                            innerData.put("revieweeId", jsonObject.getString("uniqueIdToUse"));
                        }else{
                            innerData.put("retId", jsonObject.getString("uniqueIdToUse"));
                        }
                    } else {
                        innerData.put("suppId", jsonObject.getString("uniqueIdToUse"));
                    }
                    targetEndPoint = "Reviews_WH/fetch";
                    break;
                case "deliveryDetails":
                    innerData.put("orderId", orderId);
                    // Delivery records are looked up by order id with the fixed transaction type
                    // "B2B".
                    innerData.put("transactionType", "B2B");
                    targetEndPoint = "delivery/fetch_by_order";
                    break;
            }
            // The whole inner object travels as the text of a single form field.
            params.put("requestData", innerData.toString());
        } catch (Exception e) {
            e.printStackTrace();
            applicationClass.customToast(appContext, getString(R.string.error_please_retry), Toast.LENGTH_SHORT);
            if (progressLayout != null) {
                progressLayout.setVisibility(View.GONE);
            }
        }

        // The request is sent even when building the payload threw; targetEndPoint then still
        // holds the previous endpoint (empty on the first call) and params may lack "requestData".
        // The reply is handled for the endpoint of its own request, not of a later one.
        final String targetEndPoint = this.targetEndPoint;
        // The endpoint path is turned into a full URL by Constants.getApiUrl; "dataQuery" and
        // "POST" are passed through to the Volley helper with the params.
        Utility_HTTP_Volley.getInstance().openConnection("dataQuery", Constants.getApiUrl(targetEndPoint), "POST", params, response -> {
            JSONObject responseJson;
            if (!TextUtils.isEmpty(response)) {
                try {
                    // nextValue shows the top-level JSON type, so an array, a bare string or a
                    // number goes to the non-object branch and is shown raw.
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof JSONObject) {
                        responseJson = new JSONObject(response);

                        String status = responseJson.getString("status");
                        if (!TextUtils.isEmpty(status)) {
                            status = status.trim();
                        }
                        Log.d(TAG, "Status received is:" + status);
                        // Only "00", after trimming, counts as success, so " 00 " succeeds and "0"
                        // does not.
                        if (!TextUtils.isEmpty(status) && status.contentEquals("00")) {
                            switch (targetEndPoint){

                                case "Orders_WH/update":
                                    // The status sent in the request is written into the stored
                                    // order, so the redraw at the end shows it without fetching
                                    // the order again.
                                    orderJSONObject.put("ordStatus", newOrderStatus);
                                    if (responseJson.has("message")) {
                                        applicationClass.customToast(appContext, responseJson.getString("message"), Toast.LENGTH_SHORT);
                                    }
                                    // Refresh orders list
                                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("ordersListAction")
                                            .putExtra("filter", "refreshOrdersList"));
                                    // Closes whichever dialog sent the update, such as the
                                    // cancellation or acceptance dialog.
                                    if (simpleConfirmDialog != null && simpleConfirmDialog.isShowing()) {
                                        simpleConfirmDialog.dismiss();
                                    }
                                    break;
                                case "Reviews_WH/add":
                                    if (responseJson.has("message")) {
                                        applicationClass.customToast(appContext, responseJson.getString("message"), Toast.LENGTH_SHORT);
                                    }
                                    // The reply may carry the updated order; its first element
                                    // replaces the stored one, so the new review flags hide the
                                    // rate button when setData runs at the end.
                                    if (responseJson.has("orders_wholesale")) {
                                        JSONArray orders = responseJson.getJSONArray("orders_wholesale");
                                        if (orders.length() > 0) {
                                            orderJSONObject = orders.getJSONObject(0);
                                        }
                                    }
                                    // Refresh orders list
                                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("ordersListAction")
                                            .putExtra("filter", "refreshOrdersList"));
                                    if (simpleConfirmDialog != null && simpleConfirmDialog.isShowing()) {
                                        simpleConfirmDialog.dismiss();
                                    }
                                    break;
                                case "Reviews_WH/fetch":
                                    // The rating arrives as text; one that is not a number throws,
                                    // is caught below and shows the raw reply.
                                    float averageRating = Float.parseFloat(responseJson.getString("averageRating"));
                                    userAverageRating = averageRating;
                                    userRating.setRating(averageRating);
                                    break;
                                case "delivery/fetch_by_order":
                                    StringBuilder stringBuilder = new StringBuilder();
                                    if(responseJson.has("delivery_requests")){
                                        JSONArray deliveryRequests = responseJson.getJSONArray("delivery_requests");
                                        // With at least one request, the text holds the code for
                                        // the viewer's side (the collection code for a wholesaler,
                                        // the delivery code otherwise), then the first request's
                                        // status, cost, agent and phone, separated by blank lines.
                                        // With none, the view is set to empty text.
                                        if(deliveryRequests.length() > 0){
                                            if(commandSource.equals("wholesaler")){
                                                String code = getString(R.string.collection_code) + ": " + orderJSONObject.getString("ordCollectionCode");
                                                stringBuilder.append("\n\n");
                                                stringBuilder.append(code);
                                                stringBuilder.append("\n\n");
                                            }else{
                                                String code = getString(R.string.delivery_code) + ": " + orderJSONObject.getString("ordDeliveryCode");
                                                stringBuilder.append("\n\n");
                                                stringBuilder.append(code);
                                                stringBuilder.append("\n\n");
                                            }
                                            String text = getString(R.string.status) + ": " + deliveryRequests.getJSONObject(0).getString("servStatus");
                                            stringBuilder.append(text);
                                            stringBuilder.append("\n\n");
                                            text = getString(R.string.cost) + ": " + deliveryRequests.getJSONObject(0).getString("servCost");
                                            stringBuilder.append(text);
                                            stringBuilder.append("\n\n");
                                            text = getString(R.string.delivery_agent) + ": " + deliveryRequests.getJSONObject(0).getString("servTransporterTitle");
                                            stringBuilder.append(text);
                                            stringBuilder.append("\n\n");
                                            text = getString(R.string.phone_number) + ": " + deliveryRequests.getJSONObject(0).getString("servTransporterPhone");
                                            stringBuilder.append(text);
                                        }
                                    }
                                    // This endpoint is requested only from deliveryManagement,
                                    // which sets deliveryDetailsView first.
                                    deliveryDetailsView.setText(stringBuilder.toString());
                                    break;
                            }

                            // The delivery details dialog must stay open because its text view was
                            // just filled, and the reviews fetch sent on opening the screen leaves
                            // whichever dialog is shown; every other successful call closes it.
                            if(!targetEndPoint.equals("delivery/fetch_by_order") && !targetEndPoint.equals("Reviews_WH/fetch")
                                    && simpleConfirmDialog != null && simpleConfirmDialog.isShowing()) {
                                simpleConfirmDialog.dismiss();
                            }
                        } else {
                            // Error occurred
                            Log.e(TAG, "Error occurred with status: " + status);
                            // The server's message is preferred; without one the whole raw reply
                            // becomes the toast.
                            if (responseJson.has("message")) {
                                applicationClass.customToast(appContext, responseJson.getString("message"), Toast.LENGTH_SHORT);
                            } else {
                                applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                            }
                        }
                    } else {
                        // Response is not an object
                        Log.e(TAG, "Response is not an object: " + response);
                        // A reply that is valid JSON but not an object is shown to the user as it
                        // came.
                        applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Error occurred with response: " + response);
                    applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                }
            } else {
                Log.e(TAG, "Empty response: " + response);
                // An empty reply shows a generic retry message.
                applicationClass.customToast(appContext, appContext.getString(R.string.error_please_retry), Toast.LENGTH_SHORT);
            }
            // Only calls made with a progress view rebuild the screen, and all calls here pass
            // one; the shown status changed only with a "00" answer to the update.
            if (progressLayout != null) {
                progressLayout.setVisibility(View.GONE);

                // setData calls getString, which throws IllegalStateException once the fragment is
                // no longer attached, and the reply can arrive after the user has left the screen.
                if(isAdded()){
                    setData();
                }
            }
        });
    }
    /**
     * targetEndPoint holds the endpoint of the latest request built and starts as ""; targetAction
     * holds its action.
     */
    String targetEndPoint = "", targetAction = null;
    /**
     * The last star value chosen in the review dialog; it persists across openings of that dialog.
     */
    float ratingValue = 0;
    @Override
    public void onStart() {
        super.onStart();
        // Broadcasts "showOrHideTabs" with false on "orderAction" while this screen is shown;
        // onDestroy sends the same filter with true.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("orderAction")
                .putExtra("filter", "showOrHideTabs")
                .putExtra("filterBoolean", false));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "On destroy");
        // Restores the tabs, marks the dashboard as not visible and asks the orders list to
        // refresh, so that any status or review change made here shows in the list.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("orderAction")
                .putExtra("filter", "showOrHideTabs")
                .putExtra("filterBoolean", true));
        applicationClass.setDashboardVisible(false);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("ordersListAction")
                .putExtra("filter", "refreshOrdersList"));
    }
}
