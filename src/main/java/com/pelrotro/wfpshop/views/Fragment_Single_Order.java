/*
 * Shows one order to either its buyer or its seller, chosen by commandSource, and offers only the
 * actions that fit the order's current status. The order arrives as a JSON string in the fragment
 * arguments. onCreate parses it, onCreateView binds the views and calls setData to fill the texts
 * and pick the visible buttons, and then requests the other party's average rating. The click
 * listeners open one shared SimpleDialogue for cancellation, review, delivery estimates, delivery
 * tracking or cash payment. Each dialogue's submit hands a small JSON of targetAction and fields
 * to serverConnection, which posts it, applies the reply to orderJSONObject or a dialogue view,
 * and redraws through setData.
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

public class Fragment_Single_Order extends BaseFragment {

    @BindView(R.id.userFullName) TextView userFullNameView;
    /**
     * Shows the other party's average rating once the Reviews/fetch reply arrives; it keeps its
     * layout default until then.
     */
    @BindView(R.id.ratingBar) RatingBar userRating;
    @BindView(R.id.phoneNumber) TextView phoneNumberView;

    /**
     * Used only as the parent passed to inflate for the dialogue layouts, with attachToRoot false,
     * so their layout params resolve without adding them to the order screen.
     */
    @BindView(R.id.mainOrderView) ViewGroup parentItem;
    @BindView(R.id.orderDetailsList) RecyclerView orderDetailsList;

    @BindView(R.id.grossTotal) TextView grossTotalView;
    @BindView(R.id.discountGiven) TextView discountGivenView;
    @BindView(R.id.netTotal) TextView netTotalView;
    @BindView(R.id.distance) TextView distance;
    @BindView(R.id.timeOrdered) TextView timeOrdered;
    @BindView(R.id.payMode) TextView payModeView;
    @BindView(R.id.orderStatus) TextView orderStatusView;
    @BindView(R.id.extraDetails) TextView extraDetailsView;

    /**
     * callView always dials the other party. transportButton is revealed only while the order is
     * en route or in transit with a real delivery code, and it opens the tracking dialogue.
     */
    @BindView(R.id.callButton) ImageView callView;
    @BindView(R.id.transportButton) ImageView transportButton;

    /**
     * The two action buttons change label and meaning with status and viewer; setData hides both
     * first and then reveals whichever apply.
     */
    @BindView(R.id.orderNegativeAction) TextView orderNegativeAction;
    @BindView(R.id.orderPositiveAction) TextView orderPositiveAction;

    /**
     * Main-screen progress indicator, used by the reviews fetch and the "mark as delivered"
     * update; dialogue requests pass their own progress view instead.
     */
    @BindView(R.id.progressWrapper) LinearLayout progressWrapper;

    public static final String TAG = "Frag_Single_Order";
    /**
     * The in-memory copy of the order and the single source for everything drawn. serverConnection
     * writes ordStatus and ordReviewed back into it, and setData rereads it after each reply.
     */
    private JSONObject orderJSONObject;
    /**
     * "customer" means the current user bought the order and "retailShop" means they sell it. Any
     * other value leaves name and phone null and shows no action buttons. The default applies only
     * when no arguments were given.
     */
    private String commandSource = "customer";
    /**
     * Created in onCreateView and used by setData, so setData must not run before onCreateView.
     */
    private DecimalFormat nFormat;
    private float userAverageRating = 0;
    private Common applicationClass;
    private Context appContext;
    private LayoutInflater layoutInflater;
    /**
     * One dialogue object shared by all five popups. It is created once and its content view is
     * swapped each time, so at most one popup shows, and a reply that dismisses it closes
     * whichever popup is up.
     */
    private SimpleDialogue simpleConfirmDialog;
    /**
     * Holds the gross amount as setData formatted it. acceptedOrderEstimates parses it to cap the
     * discount, so it stays "0" until setData has read ordAmount.
     */
    private String grossTotal = "0";
    private DataObjects.DataObject_User userObject;
    /**
     * Last value chosen on the review dialogue's rating bar. As a field it keeps its value across
     * openings of that dialogue and is sent as ratingValue on submit.
     */
    float ratingValue = 0;
    MySharedPreferences sPrefsManager;
    SharedPreferences sharedPreferences;
    private ConnectionDetector connDetector;
    /**
     * Assigned when the tracking and payment dialogues inflate their layouts, then written by the
     * serverConnection callback. This works only because each dialogue assigns its view before
     * sending its request.
     */
    private TextView deliveryDetailsView, paymentDetailsView;
    /**
     * deliveryDate is the date string built in the estimates dialogue. newOrderStatus is the
     * status sent by the latest statusUpdate, which the success handler copies into
     * orderJSONObject.
     */
    String deliveryDate = null, newOrderStatus;
    /**
     * Set by serverConnection's switch for each request; the response callback reads a copy taken
     * at send time.
     */
    String targetEndPoint = "";

    /**
     * The order travels as its JSON text because a Bundle cannot hold a JSONObject, and onCreate
     * parses it back. A null orderJSONObject throws a NullPointerException at toString.
     */
    public static Fragment_Single_Order newInstance(JSONObject orderJSONObject, String commandSource) {
        Fragment_Single_Order fragment = new Fragment_Single_Order();
        Bundle args = new Bundle();
        args.putString("orderObject", orderJSONObject.toString());
        args.putString("commandSource", commandSource);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        // A parse failure is only logged; commandSource is then not read from the arguments
        // either, so it stays "customer".
        try {
            if (getArguments() != null) {
                orderJSONObject = new JSONObject(getArguments().getString("orderObject"));
                commandSource = getArguments().getString("commandSource");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding must come first: setData below writes into the bound views.
        View v = inflateAndBind(inflater, container, R.layout.fragment_single_order);
        layoutInflater = inflater;
        // The hosting activity serves as the context, which the AlertDialog builders and
        // SimpleDialogue need for their themed windows.
        appContext = getActivity();
        connDetector  = new ConnectionDetector(appContext);
        // At least one integer digit, exactly two decimals and no grouping, so 12.3 becomes
        // "12.30" and 1234 becomes "1234.00".
        nFormat = new DecimalFormat("#0.00");

        if (getActivity() != null) {
            applicationClass = (Common) getActivity().getApplication();
        }

        // The current user's "_id" is sent as the reviewer on rateUser and as userId on the cash
        // payment actions.
        userObject = applicationClass.fetchCurrentUser();
        sPrefsManager = new MySharedPreferences(appContext);
        sharedPreferences = sPrefsManager.getSharedPreferences();
        // Filling the screen before the network call lets the order show at once; the rating fills
        // in when the reply comes.
        setData();

        try {
            String userIdToUse;

            // The rating shown is always the other party's: the seller's id when the buyer is
            // viewing, the buyer's id otherwise.
            if(commandSource.equals("customer"))
                userIdToUse = orderJSONObject.getString("ordRetailerId");
            else
                userIdToUse = orderJSONObject.getString("ordUserId");

            try{
                JSONObject serverData = new JSONObject();
                serverData.put("targetAction", "fetchReviews");
                serverData.put("userIdToUse", userIdToUse);

                // Passes the main progressWrapper. When this reply arrives it also triggers
                // setData again, since progressWrapper is not null.
                serverConnection(orderJSONObject.getString("ordId"), serverData, progressWrapper);
            }catch (JSONException e) {
                e.printStackTrace();
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Rebuilds the whole screen from orderJSONObject and is rerun after every server reply. A
     * missing key throws JSONException, which stops the rest of the fill and leaves later views as
     * they were, but the click listeners are still attached afterwards.
     */
    private void setData(){
        try{
            String orderStatus, buyerReview, payMode;
            String buyerPhone, buyerDetails;

            orderStatus =  orderJSONObject.getString("ordStatus");
            buyerReview = orderJSONObject.getString("ordReviewed");
            // ordReviewed holds JSON text with "buyer" and "retailer" flags; "0" means that side
            // has not reviewed yet.
            JSONObject reviewStatusObject = new JSONObject(buyerReview);
            payMode =  orderJSONObject.getString("ordPayType");

            // Any pay type other than "SCOPE" is labelled as cash.
            if(payMode.equals("SCOPE"))
                payModeView.setText(getString(R.string.wfp_card));
            else
                payModeView.setText(getString(R.string.cash));

            //Set some views not to be visible by default
            orderNegativeAction.setVisibility(View.GONE);
            // Hiding both buttons first matters because setData reruns after status changes; a
            // button shown for an earlier status would otherwise stay visible.
            orderPositiveAction.setVisibility(View.GONE);

            // Statuses are compared with string resources here but with literals further down, so
            // the resource values must equal the server's status text for buttons to appear.
            switch (commandSource){
                // Buyer view: delivered shows "rate the seller" while the buyer flag is "0", and
                // for cash orders also a payment check. En route or in transit shows "mark as
                // delivered". Pending shows cancel when the order allows it.
                case "customer": //orders to be viewed by customer/buyer
                    //the pov is that of the buyer; the buyer is the current app holder.
                    //update the view
                    buyerPhone = orderJSONObject.getString("ordVendorPhone");
                    buyerDetails = orderJSONObject.getString("ordVendorName") +"\n("
                            + orderJSONObject.getString("ordVendorLocality") + ")";

                    if (orderStatus.equals(appContext.getString(R.string.delivered))) {
                        if (reviewStatusObject.getString("buyer").equals("0")) {
                            orderPositiveAction.setText(appContext.getString(R.string.rate_the_seller));
                            orderPositiveAction.setVisibility(View.VISIBLE);
                        }

                        if (payMode.equals("CASH")) {
                            orderNegativeAction.setText(appContext.getString(R.string.pay_now_check_status));
                            orderNegativeAction.setVisibility(View.VISIBLE);
                        }

                    } else if (orderStatus.equals(appContext.getString(R.string.enroute)) ||
                            orderStatus.equals(appContext.getString(R.string.in_transit))) {
                        orderPositiveAction.setText(appContext.getString(R.string.mark_as_delivered));
                        orderPositiveAction.setVisibility(View.VISIBLE);

                        // A delivery code counts as present unless it is empty, the text "null",
                        // or "0". When present, the positive button's label changes to delivery
                        // details and its click opens tracking instead of marking delivered.
                        if (!TextUtils.isEmpty(orderJSONObject.getString("ordDeliveryCode")) &&
                                !orderJSONObject.getString("ordDeliveryCode").equals("null") &&
                                !orderJSONObject.getString("ordDeliveryCode").equals("0")) {
                            transportButton.setVisibility(View.VISIBLE);
                            orderPositiveAction.setText(appContext.getString(R.string.delivery_details));
                        }

                    } else if (orderStatus.equals(appContext.getString(R.string.pending))) {
                        // ordCanCancel must be present; getBoolean accepts a boolean or the text
                        // "true"/"false" and throws on anything else.
                        if(orderJSONObject.getBoolean("ordCanCancel")) {
                            orderNegativeAction.setText(appContext.getString(R.string.cancel_order));
                            orderNegativeAction.setVisibility(View.VISIBLE);
                        }else
                            orderNegativeAction.setVisibility(View.GONE);

                        orderPositiveAction.setVisibility(View.GONE);
                    }
                    break;

                // Seller view: delivered shows "rate the buyer", plus a cash status check, while
                // the retailer flag is "0". Pending shows both buttons with their layout labels,
                // meaning cancel and accept. En route or in transit shows only the transport
                // button when a delivery code exists.
                case "retailShop": //orders to be viewed by retailer/seller
                    //the pov is that of the seller/retailer; the seller is the current app holder.
                    //update the view
                    buyerPhone = orderJSONObject.getString("ordBuyerPhone");
                    buyerDetails = orderJSONObject.getString("ordBuyerName") +"\n("
                            + orderJSONObject.getString("ordBuyerLocality") + ")";

                    // Both conditions must hold. Once the seller has reviewed, a delivered order
                    // matches none of the branches below, so neither button shows, the cash check
                    // included.
                    if (orderStatus.equals(appContext.getString(R.string.delivered))
                            && reviewStatusObject.getString("retailer").equals("0")) {
                        orderPositiveAction.setText(appContext.getString(R.string.rate_the_buyer));
                        orderPositiveAction.setVisibility(View.VISIBLE);

                        if (payMode.equals("CASH")) {
                            orderNegativeAction.setText(appContext.getString(R.string.check_status));
                            orderNegativeAction.setVisibility(View.VISIBLE);
                        }

                    } else if (orderStatus.equals(appContext.getString(R.string.pending))) {
                        // Labels are not set here, so the texts come from the layout. Negative
                        // leads to cancellationReason and positive to acceptedOrderEstimates.
                        orderNegativeAction.setVisibility(View.VISIBLE);
                        orderPositiveAction.setVisibility(View.VISIBLE);

                    } else if (orderStatus.equals(appContext.getString(R.string.enroute)) ||
                            orderStatus.equals(appContext.getString(R.string.in_transit))) {
                        orderPositiveAction.setVisibility(View.GONE);

                        if (!TextUtils.isEmpty(orderJSONObject.getString("ordDeliveryCode")) &&
                                !orderJSONObject.getString("ordDeliveryCode").equals("null") &&
                                !orderJSONObject.getString("ordDeliveryCode").equals("0")) {
                            transportButton.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                default:
                    // With an unknown viewer, the name and phone views are set to null text
                    // further down.
                    buyerPhone = null;
                    buyerDetails = null;
                    break;
            }

            //Limit user privileges
            if(Activity_Shop.isStaffMember && !Activity_Shop.staffRoles.contains("14")) {
                orderNegativeAction.setVisibility(View.GONE);
                orderPositiveAction.setVisibility(View.GONE);
            }

            //Order items from the details, or from the snapshot when details are missing
            boolean showDetails = false;
            // Items come from ordDetails unless it is empty or the text "null", in which case
            // ordSnapshot is parsed; showDetails tells the adapter which of the two it received.
            if(!TextUtils.isEmpty(orderJSONObject.getString("ordDetails")) && !orderJSONObject.getString("ordDetails").equals("null"))
                showDetails = true;

            JSONArray detailsArray;
            if(showDetails)
                detailsArray = new JSONArray(orderJSONObject.getString("ordDetails"));
            else
                detailsArray = new JSONArray(orderJSONObject.getString("ordSnapshot"));

            //Bind data to recycler view for showing single order details
            orderDetailsList.setAdapter(new Adapter_Single_Order_Items(showDetails, detailsArray));

            //Lastly set all other texts
            grossTotal = orderJSONObject.getString("ordAmount"); //gross total amount
            // The amount is reformatted to two decimals. Example: "1500" becomes "1500.00", and 0.5
            // becomes "0.50".
            grossTotal = nFormat.format(Double.parseDouble(grossTotal));
            // An empty discount counts as "0" so parseDouble does not throw.
            String discount = (TextUtils.isEmpty(orderJSONObject.getString("ordDiscount"))) ? "0":orderJSONObject.getString("ordDiscount");
            discount =  nFormat.format(Double.parseDouble(discount));
            // Net is worked out only for a positive discount: gross "1500.00" and discount "200"
            // give "200.00" and then net "1300.00". A zero or negative discount leaves net equal
            // to gross.
            String netTotal = (Double.parseDouble(discount) > 0) ? nFormat.format(Double.parseDouble(grossTotal) - Double.parseDouble(discount)) : grossTotal;
            // Metres are turned into whole kilometres rounded up. Math.ceil returns a double, so
            // 2300 gives ceil(2.3) = 3.0 and the text "3.0 KM".
            String distanceMetres = (Math.ceil(Double.parseDouble(orderJSONObject.getString("ordDistance")) / 1000)) +" KM";
            String orderTimestamp = orderJSONObject.getString("ordTimestamp");
            // The visible code is "ORD" plus the id, so id 57 shows as "ORD57".
            String orderCode = "ORD" + orderJSONObject.getString("ordId");

            //set texts
            userFullNameView.setText(buyerDetails);
            phoneNumberView.setText(buyerPhone);
            grossTotalView.setText(grossTotal);
            discountGivenView.setText(orderJSONObject.getString("ordDiscount"));
            netTotalView.setText(netTotal);
            distance.setText(distanceMetres);
            // ordTimestamp is in seconds, and the multiplication by 1000 gives the milliseconds
            // getFriendlyDate is handed.
            timeOrdered.setText(applicationClass.getFriendlyDate(Long.parseLong(orderTimestamp)*1000, true));

            String extraDetails = "";
            // With chosenLanguage "so", the status literal is first mapped to an index and then to
            // a translated string resource. An unrecognised status maps to an empty string and
            // shows as "ORD57 - ".
            if(sharedPreferences.getString("chosenLanguage", "en").equals("so")){
                int orderStatusIndex = -1;

                switch (orderStatus) {
                    case "PENDING":
                        orderStatusIndex = 0;
                        break;
                    case "ENROUTE":
                        orderStatusIndex = 1;
                        break;
                    case "IN_TRANSIT":
                        orderStatusIndex = 2;
                        break;
                    case "DELIVERED":
                        orderStatusIndex = 3;
                        break;
                    case "CANCELLED":
                        orderStatusIndex = 4;
                        break;
                }

                String translatedStatus;
                switch (orderStatusIndex) {
                    case 0:
                        translatedStatus = getString(R.string.pending_somali);
                        break;
                    case 1:
                        translatedStatus = getString(R.string.enroute_somali);
                        break;
                    case 2:
                        translatedStatus = appContext.getString(R.string.in_transit_somalia);
                        break;
                    case 3:
                        translatedStatus = getString(R.string.delivered_somali);
                        break;
                    case 4:
                        translatedStatus = getString(R.string.cancelled_somali);
                        break;
                    default:
                        translatedStatus = "";
                        break;
                }

                orderCode = orderCode + " - " + translatedStatus;
                orderStatusView.setText(orderCode);
            }else{
                orderCode = orderCode + " - " + orderStatus;
                orderStatusView.setText(orderCode);
            }

            //Get extra details
            String deliveryDate = orderJSONObject.getString("ordDeliveryDate");
            String retailerComment = orderJSONObject.getString("ordRetComments");

            if(!TextUtils.isEmpty(deliveryDate) && !deliveryDate.equals("null"))
                extraDetails = getString(R.string.estimated_delivery_date) + ": " + deliveryDate;

            // The has check is needed because getString would throw when ordCancellation is
            // absent, which would abort the rest of the fill.
            if(orderStatus.equals("CANCELLED") && orderJSONObject.has("ordCancellation")){
                String cancellationReason = orderJSONObject.getString("ordCancellation");
                Log.w(TAG, "Order cancelled. Reason: " + cancellationReason);

                extraDetails += "\n"+getString(R.string.cancellation_reason)+" " + cancellationReason;
            }

            // The same ordRetComments text is labelled as the retailer's comments for the buyer
            // and as "my comments" for the seller.
            if(!TextUtils.isEmpty(retailerComment) && !retailerComment.equals("null")){
                if(commandSource.equals("customer"))
                    extraDetails += "\n"+getString(R.string.retailer_comments) + retailerComment;
                else
                    extraDetails += "\n"+getString(R.string.my_comments) + retailerComment;
            }

            // The extra details view is hidden when there is no date, reason or comment to show.
            if(!TextUtils.isEmpty(extraDetails))
                extraDetailsView.setText(extraDetails);
            else
                extraDetailsView.setVisibility(View.GONE);

        }catch (JSONException e){
            e.printStackTrace();
        }

        // Runs even after a JSONException above. Reruns simply replace the earlier listeners,
        // because a View holds a single click listener.
        setClickListeners();
    }

    /**
     * Wires the call, transport and two action buttons. Each action reads the status fresh from
     * orderJSONObject at click time, so it follows any status already updated by a server reply.
     */
    private void setClickListeners(){
        //calls the other party of the order
        callView.setOnClickListener(v ->{

            try{
                String sellerPhone;
                // Picks the other party's phone: the vendor's when the buyer is viewing, the
                // buyer's otherwise.
                if(commandSource.equals("customer"))
                    sellerPhone = orderJSONObject.getString("ordVendorPhone");
                else
                    sellerPhone = orderJSONObject.getString("ordBuyerPhone");

                if(!TextUtils.isEmpty(sellerPhone)){
                    // ACTION_DIAL only opens the dialer with the number filled in and needs no
                    // call permission. The resolveActivity check skips the launch on devices with
                    // no dialer, which would otherwise throw ActivityNotFoundException.
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    dialIntent.setData(Uri.parse("tel:"+sellerPhone));
                    if (dialIntent.resolveActivity(appContext.getPackageManager()) != null) {
                        appContext.startActivity(dialIntent);
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        });

        transportButton.setOnClickListener(v -> deliveryManagement());

        // Negative action: for pending or en route orders it asks to confirm a cancellation; for
        // delivered cash orders it opens the cash payment dialogue. Other statuses do nothing.
        orderNegativeAction.setOnClickListener(v -> {
            try{
                String orderStatus = orderJSONObject.getString("ordStatus");

                // Offline clicks only show a toast and send nothing.
                if(!connDetector.isConnectedToInternet()) {
                    applicationClass.customToast(appContext, appContext.getString(R.string.no_connection), Toast.LENGTH_LONG);
                }else {
                    if(orderStatus.equals(appContext.getString(R.string.pending)) || orderStatus.equals(appContext.getString(R.string.enroute))){
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(appContext, R.style.MyAlertDialogStyle);
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle(getString(R.string.confirm));
                        alertDialog.setMessage(getString(R.string.confirm_cancel_order));

                        // "Yes" only opens the reason dialogue; the cancellation is sent when a
                        // non-empty reason is submitted there.
                        alertDialog.setPositiveButton(getString(R.string.yes), (dialog, which) -> cancellationReason());

                        alertDialog.setNegativeButton(getString(R.string.no), (dialog, which) -> {
                            //dismiss dialogue
                        });

                        // A failure to show the dialogue is logged instead of crashing the screen.
                        try {
                            alertDialog.show();
                        } catch (OutOfMemoryError | Exception e1) {
                            e1.printStackTrace();
                        }

                    }else if(orderStatus.equals(appContext.getString(R.string.delivered)) && orderJSONObject.getString("ordPayType").equals("CASH")){
                        // For the buyer this triggers a payment; for the seller it checks the
                        // payment's status.
                        cashPaymentManagement();
                    }
                }

            }catch (JSONException e){
                e.printStackTrace();
            }
        });

        // Positive action: it opens tracking, reviews, confirms delivery, or accepts a pending
        // order, depending on the delivery code, status and viewer.
        orderPositiveAction.setOnClickListener(v -> {
            try{
                String orderStatus = orderJSONObject.getString("ordStatus");
                // Parsed again at click time because a Reviews/add reply may have rewritten
                // ordReviewed since setData ran.
                JSONObject reviewStatusObject = new JSONObject(orderJSONObject.getString("ordReviewed"));

                Log.w(TAG, "Positive click; order status: "+ orderStatus + " buyer rated: " + reviewStatusObject.getString("buyer")
                        + " seller rated: " + reviewStatusObject.getString("retailer"));


                if(!connDetector.isConnectedToInternet()) {
                    applicationClass.customToast(appContext, appContext.getString(R.string.no_connection), Toast.LENGTH_LONG);
                }else {
                    // A buyer with a real delivery code on an en route or in transit order is sent
                    // to tracking through a simulated transport click, rather than to "mark as
                    // delivered".
                    if(!TextUtils.isEmpty(orderJSONObject.getString("ordDeliveryCode")) &&
                            !orderJSONObject.getString("ordDeliveryCode").equals("null") &&
                            !orderJSONObject.getString("ordDeliveryCode").equals("0") && commandSource.equals("customer") &&
                            (orderStatus.equals(getString(R.string.enroute)) || orderStatus.equals(getString(R.string.in_transit))))
                        transportButton.performClick();
                    else {
                        // A delivered order opens the review dialogue if either side's flag is
                        // "0"; setData already shows the button only while the viewer's own flag
                        // is "0".
                        if(orderStatus.equals(getString(R.string.delivered))){
                            if(reviewStatusObject.getString("buyer").equals("0") || reviewStatusObject.getString("retailer").equals("0"))
                                showReviewDialogue();
                        }else{

                            // Reached only for orders that are not delivered: the buyer confirms
                            // delivery of an en route or in transit order, and the seller accepts
                            // a pending one.
                            switch (commandSource) {
                                case "customer":
                                    if (orderStatus.equals(getString(R.string.delivered)) && reviewStatusObject.getString("buyer").equals("0"))
                                        showReviewDialogue();
                                    else if(orderStatus.equals(appContext.getString(R.string.enroute)) ||
                                            orderStatus.equals(appContext.getString(R.string.in_transit))) {
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(appContext, R.style.MyAlertDialogStyle);
                                        alertDialog.setCancelable(false);
                                        alertDialog.setTitle(getString(R.string.confirm));
                                        alertDialog.setMessage(getString(R.string.are_you_sure));

                                        // Confirming sends a statusUpdate to the delivered status
                                        // with the main progressWrapper, so the reply triggers
                                        // setData again.
                                        alertDialog.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                                            try{
                                                JSONObject serverData = new JSONObject();
                                                serverData.put("targetAction", "statusUpdate");
                                                serverData.put("newStatus", appContext.getString(R.string.delivered));

                                                serverConnection(orderJSONObject.getString("ordId"), serverData, progressWrapper);
                                            }catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        });

                                        alertDialog.setNegativeButton(getString(R.string.no), (dialog, which) -> {
                                            //dismiss dialogue
                                        });

                                        try {
                                            alertDialog.show();
                                        } catch (OutOfMemoryError | Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                    break;

                                // The seller accepts a pending order through the estimates
                                // dialogue, which moves it to en route.
                                case "retailShop":
                                    if (orderStatus.equals(getString(R.string.delivered)) && reviewStatusObject.getString("retailer").equals("0"))
                                        showReviewDialogue();
                                    else if(orderStatus.equals(appContext.getString(R.string.pending)))
                                        acceptedOrderEstimates();
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        });

    }

    /**
     * Opens the tracking popup and asks the server for this order's delivery details. The reply's
     * callback writes into deliveryDetailsView, which is assigned below before the request is
     * sent.
     */
    private void deliveryManagement(){
        Log.w(TAG, "Delivery management dialogue");

        // The dialogue is set up once. requestWindowFeature must run before any setContentView,
        // which is why it sits only on the creation path.
        if(simpleConfirmDialog == null){
            simpleConfirmDialog = new SimpleDialogue(appContext);
            simpleConfirmDialog.setCancelable(false);
            simpleConfirmDialog.setCanceledOnTouchOutside(false);
            simpleConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // A fresh layout is inflated on every opening; parentItem gives it layout params without
        // attaching it.
        View dView = layoutInflater.inflate(R.layout.template_transport_mgt, parentItem, false);
        //noinspection ConstantConditions
        try {
            // A view just inflated with attachToRoot false has no parent, so this only guards
            // against the view already sitting in another parent.
            if (dView.getParent() != null) {
                ((ViewGroup)dView.getParent()).removeView(dView); // detach the view if it already has a parent
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        deliveryDetailsView = dView.findViewById(R.id.deliveryDetails);
        TextView close = dView.findViewById(R.id.close);
        LinearLayout progressBar = dView.findViewById(R.id.progressWrapper);

        //download details of the transport service being used
        ConnectionDetector connectionDetector = new ConnectionDetector(appContext);

        // Offline returns before the popup is built or shown.
        if (!connectionDetector.isConnectedToInternet()) {
            applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
            return;
        }else {
            try{
                // Only targetAction is set here; serverConnection adds the order id and signature
                // itself.
                JSONObject serverData = new JSONObject();
                serverData.put("targetAction", "deliveryDetails");
                //other details to be added by serverConnection
                serverConnection(orderJSONObject.getString("ordId"), serverData, progressBar);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Close only dismisses; the dialogue object is kept for reuse by the next popup.
        close.setOnClickListener(v -> {
            if(simpleConfirmDialog.isShowing())
                simpleConfirmDialog.dismiss();
        });

        // Replaces whatever content an earlier popup left in the shared dialogue.
        simpleConfirmDialog.setContentView(dView);
        // A transparent window background lets the layout's own shape show, and ADJUST_PAN shifts
        // the window when the keyboard opens.
        if (simpleConfirmDialog.getWindow() != null) {
            simpleConfirmDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            simpleConfirmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        // If another popup is already showing, the content is swapped in place instead of calling
        // show again.
        if(!simpleConfirmDialog.isShowing())
            simpleConfirmDialog.show();
    }

    /**
     * Opens the cash payment popup. The buyer's request triggers a payment and the seller's checks
     * its status; both replies fill paymentDetailsView from the first cash_payments record.
     */
    private void cashPaymentManagement(){
        Log.w(TAG, "Cash payment management dialogue");

        if(simpleConfirmDialog == null){
            simpleConfirmDialog = new SimpleDialogue(appContext);
            simpleConfirmDialog.setCancelable(false);
            simpleConfirmDialog.setCanceledOnTouchOutside(false);
            simpleConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        View dView = layoutInflater.inflate(R.layout.template_cash_payment_mgt, parentItem, false);
        //noinspection ConstantConditions
        try {
            if (dView.getParent() != null) {
                ((ViewGroup)dView.getParent()).removeView(dView); // detach the view if it already has a parent
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        paymentDetailsView = dView.findViewById(R.id.paymentDetails);
        TextView close = dView.findViewById(R.id.close);
        LinearLayout progressBar = dView.findViewById(R.id.progressWrapper);

        ConnectionDetector connectionDetector = new ConnectionDetector(appContext);

        if (!connectionDetector.isConnectedToInternet()) {
            applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
            return;
        }else {
            try{
                JSONObject serverData = new JSONObject();
                // Both actions go to payment endpoints that share one response handler.
                if(commandSource.equals("customer"))
                    serverData.put("targetAction", "cashPaymentTriggerCheck");
                else
                    serverData.put("targetAction", "cashPaymentCheck");
                //other details to be added by serverConnection
                serverConnection(orderJSONObject.getString("ordId"), serverData, progressBar);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        close.setOnClickListener(v -> {
            if(simpleConfirmDialog.isShowing())
                simpleConfirmDialog.dismiss();
        });

        simpleConfirmDialog.setContentView(dView);
        if (simpleConfirmDialog.getWindow() != null) {
            simpleConfirmDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            simpleConfirmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        if(!simpleConfirmDialog.isShowing())
            simpleConfirmDialog.show();
    }

    /**
     * Opens the review popup for the other party. Submitting requires a non-zero rating and a
     * non-empty comment, then sends rateUser, whose reply updates ordReviewed and closes the
     * popup.
     */
    private void showReviewDialogue(){
        if(simpleConfirmDialog == null){
            simpleConfirmDialog = new SimpleDialogue(appContext);
            simpleConfirmDialog.setCancelable(false);
            simpleConfirmDialog.setCanceledOnTouchOutside(false);
            simpleConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        Log.w(TAG, "To show rating dialogue");
        View dView = layoutInflater.inflate(R.layout.template_user_review, parentItem, false);
        //noinspection ConstantConditions
        try {
            if (dView.getParent() != null) {
                ((ViewGroup)dView.getParent()).removeView(dView); // detach the view if it already has a parent
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These ids are looked up inside the popup layout, so they are separate from the
        // fragment's own bound userFullName and ratingBar views.
        TextView  fullname = dView.findViewById(R.id.userFullName);
        TextInputEditText comments = dView.findViewById(R.id.userComments);
        RatingBar ratingBar = dView.findViewById(R.id.ratingBar);
        TextView showRating = dView.findViewById(R.id.ratingText);
        TextView submit = dView.findViewById(R.id.submit);
        TextView cancel = dView.findViewById(R.id.cancel);
        LinearLayout progressBar = dView.findViewById(R.id.progressWrapper);

        try {
            if(commandSource.equals("customer"))
                fullname.setText(orderJSONObject.getString("ordVendorName"));
            else
                fullname.setText(orderJSONObject.getString("ordBuyerName"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each change stores the value in the ratingValue field and echoes it, so 3.5 shows as
        // "3.5/5".
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            Log.v(TAG, "Selected rating is: "+(int) rating);
            ratingValue = rating;
            showRating.setText(rating+"/5");
        });

        cancel.setOnClickListener(v -> {
            if(simpleConfirmDialog.isShowing())
                simpleConfirmDialog.dismiss();
        });

        submit.setOnClickListener(v -> {
            String textComments = comments.getText().toString();

            // The rating is checked before the comment, so with neither given only the rating
            // toast appears.
            if(ratingValue == 0)
                applicationClass.customToast(appContext, appContext.getString(R.string.please_rate), Toast.LENGTH_LONG);
            else if(TextUtils.isEmpty(textComments))
                comments.setError(getString(R.string.please_enter));
            else{
                try{
                    JSONObject serverData = new JSONObject();
                    serverData.put("targetAction", "rateUser");
                    // The rating goes in as a number; serverConnection reads it with getString,
                    // which turns 4.0 into "4.0".
                    serverData.put("ratingValue", ratingValue);
                    serverData.put("userComment", textComments);

                    serverConnection(orderJSONObject.getString("ordId"), serverData, progressBar);
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        simpleConfirmDialog.setContentView(dView);
        if (simpleConfirmDialog.getWindow() != null) {
            simpleConfirmDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            // ADJUST_RESIZE, unlike the other popups' pan mode, shrinks the window so the comment
            // field stays above the keyboard.
            simpleConfirmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        if(!simpleConfirmDialog.isShowing())
            simpleConfirmDialog.show();
    }

    /**
     * Asks for a cancellation reason and sends a statusUpdate to the cancelled status together
     * with that reason. An empty reason only marks the field with an error.
     */
    private void cancellationReason(){
        Log.d(TAG, "Get cancellation reason");

        if(simpleConfirmDialog == null){
            simpleConfirmDialog = new SimpleDialogue(appContext);
            simpleConfirmDialog.setCancelable(false);
            simpleConfirmDialog.setCanceledOnTouchOutside(false);
            simpleConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        Log.w(TAG, "To show cancellation dialogue");
        View dView = layoutInflater.inflate(R.layout.template_cancellation_reason, parentItem, false);
        //noinspection ConstantConditions
        try {
            if (dView.getParent() != null) {
                ((ViewGroup)dView.getParent()).removeView(dView); // detach the view if it already has a parent
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextInputEditText reason = dView.findViewById(R.id.userReason);
        TextView submit = dView.findViewById(R.id.submit);
        TextView cancel = dView.findViewById(R.id.cancel);
        LinearLayout progressBar = dView.findViewById(R.id.progressWrapper);

        cancel.setOnClickListener(v -> {
            if(simpleConfirmDialog.isShowing())
                simpleConfirmDialog.dismiss();
        });
        // The cancel button is relabelled to "close"; it only dismisses the popup.
        cancel.setText(getString(R.string.close));

        submit.setOnClickListener(v -> {
            String textReason = reason.getText().toString();

            if(TextUtils.isEmpty(textReason))
                reason.setError(getString(R.string.please_enter));
            else{
                try{
                    JSONObject serverData = new JSONObject();
                    serverData.put("targetAction", "statusUpdate");
                    // serverConnection sees the cancelled status and adds the reason as
                    // cancelReason.
                    serverData.put("newStatus", appContext.getString(R.string.cancelled));
                    serverData.put("cancellationReason", textReason);

                    serverConnection(orderJSONObject.getString("ordId"), serverData, progressBar);
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        simpleConfirmDialog.setContentView(dView);
        if (simpleConfirmDialog.getWindow() != null) {
            simpleConfirmDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            simpleConfirmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        if(!simpleConfirmDialog.isShowing())
            simpleConfirmDialog.show();
    }

    /**
     * Lets the seller accept a pending order by choosing a delivery date, entering a comment and
     * an optional discount; submit sends a statusUpdate to en route carrying all three.
     */
    private void acceptedOrderEstimates(){
        Log.d(TAG, "Accepted order estimates");

        if(simpleConfirmDialog == null){
            simpleConfirmDialog = new SimpleDialogue(appContext);
            simpleConfirmDialog.setCancelable(false);
            simpleConfirmDialog.setCanceledOnTouchOutside(false);
            simpleConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        Log.w(TAG, "To show order acceptance dialogue");
        View dView = layoutInflater.inflate(R.layout.template_order_estimates, parentItem, false);
        //noinspection ConstantConditions
        try {
            if (dView.getParent() != null) {
                ((ViewGroup)dView.getParent()).removeView(dView); // detach the view if it already has a parent
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The discount field starts in whatever state the layout gives it; the listener below
        // toggles it only when the radio choice changes.
        TextInputEditText comments = dView.findViewById(R.id.orderComments);
        DatePicker datePicker = dView.findViewById(R.id.datePick);
        RadioGroup discountRadio = dView.findViewById(R.id.discountChoice);
        TextInputLayout discountAmountWrap = dView.findViewById(R.id.discountAmountWrap);
        TextInputEditText discountAmount = dView.findViewById(R.id.discountAmount);

        //reveal the discount amount field only when a discount is chosen
        discountRadio.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId){
                case R.id.noDiscount:
                    discountAmountWrap.setVisibility(View.GONE);
                    break;

                case R.id.yesDiscount:
                    discountAmountWrap.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        });

        // Pre-setting deliveryDate to today, through getMySQLDate, lets a submit with an untouched
        // picker still send a date.
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        deliveryDate = applicationClass.getMySQLDate(System.currentTimeMillis(),false);
        // The picker starts on today and rebuilds deliveryDate on every change.
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) ,(picker, year, monthOfYear, dayOfMonth) -> {
            monthOfYear = monthOfYear +1; //index starts from 0
            Log.d("Date", "Year="+year+" Month="+monthOfYear+" day="+dayOfMonth);

            String month = String.valueOf(monthOfYear);
            //if only a single digit, add a prefix zero
            if(month.length() == 1)
                month = "0"+month;

            String day = String.valueOf(dayOfMonth);
            //if only a single digit, add a prefix zero
            if(day.length() == 1)
                day = "0"+day;

            // Zero-padding gives fixed-width parts: month index 2 becomes 3 and then "03", and day
            // 7 becomes "07", joined after the year with hyphens.
            deliveryDate = year+"-"+month+"-"+day;

            Log.d(TAG, "Date selected---processing----> "+ deliveryDate);
        });

        // Days before today cannot be picked, so the estimated delivery date never lies in the
        // past.
        datePicker.setMinDate(System.currentTimeMillis());
        TextView submit = dView.findViewById(R.id.submit);
        TextView cancel = dView.findViewById(R.id.cancel);
        LinearLayout progressBar = dView.findViewById(R.id.progressWrapper);

        cancel.setOnClickListener(v -> {
            if(simpleConfirmDialog.isShowing())
                simpleConfirmDialog.dismiss();
        });
        cancel.setText(getString(R.string.close));

        submit.setOnClickListener(v -> {
            String textComments = comments.getText().toString();

            // The date is checked first, then the comment, then the discount inside the discount
            // branch.
            if(TextUtils.isEmpty(deliveryDate))
                applicationClass.customToast(appContext, getString(R.string.please_select_delivery_date), Toast.LENGTH_SHORT);
            else if(TextUtils.isEmpty(textComments))
                comments.setError(getString(R.string.please_enter));
            else{
                //_ Get selected radio button from radioGroup
                String discount = "0";

                // Only the "yes" option reads the amount; no choice, or "no", sends discount "0".
                int selectedDiscountOption  = discountRadio.getCheckedRadioButtonId(); //returns checked radio button
                // Rejected amounts only mark the field with an error. An amount above the
                // formatted gross total is refused, so gross "1500.00" rejects "1600" but accepts
                // "1500".
                if(selectedDiscountOption == R.id.yesDiscount){
                    discount = discountAmount.getText().toString();

                    // The field takes digits and one point, so a lone point is what parseDouble cannot read
                    if(TextUtils.isEmpty(discount) || !discount.matches(".*\\d.*"))
                        discountAmount.setError(getString(R.string.please_enter));
                    else if(Double.parseDouble(discount) > Double.parseDouble(grossTotal))
                        discountAmount.setError(getString(R.string.discount_cannot_be_more_than_order_value));
                    else{
                        try{
                            JSONObject serverData = new JSONObject();
                            serverData.put("targetAction", "statusUpdate");
                            serverData.put("newStatus", appContext.getString(R.string.enroute));
                            serverData.put("deliveryDate", deliveryDate);
                            serverData.put("retailerComment", textComments);
                            // The discount is sent as the text the user typed.
                            serverData.put("discountAmount", discount);

                            serverConnection(orderJSONObject.getString("ordId"), serverData, progressBar);
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }else{
                    // Same request as the discount branch, with discountAmount "0".
                    try{
                        JSONObject serverData = new JSONObject();
                        serverData.put("targetAction", "statusUpdate");
                        serverData.put("newStatus", appContext.getString(R.string.enroute));
                        serverData.put("deliveryDate", deliveryDate);
                        serverData.put("retailerComment", textComments);
                        serverData.put("discountAmount", discount);

                        serverConnection(orderJSONObject.getString("ordId"), serverData, progressBar);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        simpleConfirmDialog.setContentView(dView);
        if (simpleConfirmDialog.getWindow() != null) {
            simpleConfirmDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            simpleConfirmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        if(!simpleConfirmDialog.isShowing())
            simpleConfirmDialog.show();
    }

    /**
     * Every request for this screen goes through here. It sends the order id and the app
     * signature, plus fields picked by "targetAction", to one endpoint. The endpoint is stored in
     * the field targetEndPoint, not passed along. The response callback switches on the endpoint
     * its own request went to, so a reply is not taken for a later call's, such as the reviews
     * fetch from onCreateView still in flight when the user opens delivery details.
     */
    private void serverConnection(String orderId, final JSONObject orderData, final LinearLayout progressWrapper) {
        // The three-argument request: order id, an action JSON whose targetAction picks the
        // endpoint and fields, and the progress view to toggle.
        Log.v(TAG, "Start of server Connection. Manage order id: "+orderId+" with: "+orderData);

        // Offline: a toast only; nothing is sent and the progress view is not shown.
        if (!connDetector.isConnectedToInternet()) {
            applicationClass.customToast(appContext, appContext.getString(R.string.no_connection), Toast.LENGTH_LONG);
        } else {
            if (progressWrapper != null)
                progressWrapper.setVisibility(View.VISIBLE); //start progress wrapper

            Map<String, String> params = new HashMap<>();

            try {
                JSONObject innerData = new JSONObject();
                // The signature value comes from applicationClass's checkAppSignature and md5
                // helpers and is URL-encoded as UTF-8 before it goes into the JSON.
                innerData.put("appSignature", URLEncoder.encode(applicationClass.md5(applicationClass.checkAppSignature(appContext)), "UTF-8"));
                innerData.put("orderId", orderId);

                // Each action adds its own fields and sets targetEndPoint. An unknown action sets
                // no endpoint, so the request goes to whatever endpoint the previous call left.
                switch (orderData.getString("targetAction")){
                    case "statusUpdate":
                        // Kept in a field so the success handler can write the same status into
                        // orderJSONObject.
                        newOrderStatus = orderData.getString("newStatus");
                        innerData.put("newStatus", newOrderStatus);

                        // A cancellation adds the reason, and en route adds the date, comments and
                        // discount; any other status, such as delivered, sends the status alone.
                        if(newOrderStatus.equals(appContext.getString(R.string.cancelled)))
                            innerData.put("cancelReason", orderData.getString("cancellationReason"));
                        else if(newOrderStatus.equals(appContext.getString(R.string.enroute))){
                            innerData.put("deliveryDate", orderData.getString("deliveryDate"));
                            innerData.put("retailerComments", orderData.getString("retailerComment"));
                            innerData.put("orderDiscount", orderData.getString("discountAmount"));
                        }

                        targetEndPoint = "Orders/update";
                        break;

                    case "rateUser":
                        // The reviewer is the current user. The reviewee travels as "retId" when
                        // the buyer reviews and as "revieweeId" when the seller does.
                        innerData.put("reviewerId", userObject.getValue("_id"));
                        innerData.put("orderId", orderJSONObject.getString("ordId"));

                        if(commandSource.equals("customer")){
                            innerData.put("retId", orderJSONObject.getString("ordRetailerId")); //seller id
                        }else{
                            innerData.put("revieweeId", orderJSONObject.getString("ordUserId")); //buyer id
                        }

                        // The rating and the comment come from the review dialogue's submit.
                        innerData.put("reviewRate", orderData.getString("ratingValue"));
                        innerData.put("reviewText", orderData.getString("userComment"));

                        targetEndPoint = "Reviews/add";
                        break;

                    // Uses the same key choice by viewer as rateUser, with the id picked in
                    // onCreateView.
                    case "fetchReviews":
                        if(commandSource.equals("customer"))
                            innerData.put("retId", orderData.getString("userIdToUse")); //seller id
                        else
                            innerData.put("revieweeId", orderData.getString("userIdToUse")); //buyer id

                        targetEndPoint = "Reviews/fetch";
                        break;

                    // The transactionType value is sent as a fixed literal.
                    case "deliveryDetails":
                        innerData.put("orderId", orderId);
                        innerData.put("transactionType", "C2B");

                        targetEndPoint = "delivery/fetch_by_order";
                        break;

                    // Both payment actions send the order and the current user's id and differ
                    // only in endpoint.
                    case "cashPaymentTriggerCheck":
                        innerData.put("orderId", orderId);
                        innerData.put("userId", userObject.getValue("_id"));

                        targetEndPoint = "payments/trigger";
                        break;

                    case "cashPaymentCheck":
                        innerData.put("orderId", orderId);
                        innerData.put("userId", userObject.getValue("_id"));

                        targetEndPoint = "payments/status_check";
                        break;

                    default:
                        break;
                }

                // The whole payload goes as one form parameter, "requestData", holding the JSON
                // text.
                params.put("requestData", innerData.toString());

            } catch (Exception e) {
                // A failure while building the payload shows a retry toast and hides the progress
                // view.
                e.printStackTrace();
                applicationClass.customToast(appContext, getString(R.string.error_please_retry), Toast.LENGTH_SHORT);
                if (progressWrapper != null)
                    progressWrapper.setVisibility(View.GONE); //stop progress wrapper
            }

            //create a connection to server to handle request
            Utility_HTTP_Volley volleyServerConnect = Utility_HTTP_Volley.getInstance();
            // Read after the switch so that this request's endpoint is the one captured by the
            // callback.
            final String targetEndPoint = this.targetEndPoint;
            // Constants.getApiUrl turns the endpoint path into the full URL.
            volleyServerConnect.openConnection("dataQuery", Constants.getApiUrl(targetEndPoint), "POST", params, response -> {

                //Response received from the server
                if (!TextUtils.isEmpty(response)) {
                    try {
                        // Only a top-level JSON object is handled. Plain text, or a JSON array,
                        // falls to the branch that shows the raw response as a toast.
                        if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                            JSONObject thisObject = new JSONObject(response);
                            // A reply without "status" throws here and ends in the catch below,
                            // which shows the raw response.
                            String status = thisObject.getString("status");
                            if (!TextUtils.isEmpty(status))
                                status = status.trim();

                            Log.d(TAG, "Status received is:" + status);

                            // Only "00", after trimming, counts as success; every other status
                            // shows the server's message or the raw reply.
                            if (!TextUtils.isEmpty(status) && status.contentEquals("00")) {
                                // Switches on the endpoint this request was sent to, so each
                                // handler touches only the state its own action owns.
                                switch (targetEndPoint) {
                                    case "Orders/update":
                                        // The local order copy takes the new status without re-fetching,
                                        // so setData redraws the buttons for it right away
                                        orderJSONObject.put("ordStatus", newOrderStatus);
                                        if (thisObject.has("message"))
                                            applicationClass.customToast(appContext, thisObject.getString("message"), Toast.LENGTH_SHORT);

                                        Log.w(TAG, "Order altered to new status. Next, close dialogue");
                                        if (simpleConfirmDialog != null && simpleConfirmDialog.isShowing())
                                            simpleConfirmDialog.dismiss();

                                        // Tells the orders list to reload, since the order's
                                        // status has changed.
                                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("ordersListAction").putExtra("filter", "refreshOrdersList"));
                                        break; //refresh the orders list from which cycle started

                                    case "Reviews/fetch":
                                        //_ show the average rating of the other party
                                        userAverageRating = Float.parseFloat(thisObject.getString("averageRating"));
                                        // The parsed averageRating sets the stars directly, so
                                        // "3.5" shows three and a half stars.
                                        userRating.setRating(userAverageRating);
                                        break;

                                    case "Reviews/add":
                                        //_ immediately apply new review and close dialogue
                                        if (thisObject.has("message"))
                                            applicationClass.customToast(appContext, thisObject.getString("message"), Toast.LENGTH_SHORT);

                                        // Each returned order overwrites ordReviewed, so the last
                                        // element wins. With the usual single element this holds
                                        // the new flags, which setData then uses to hide the rate
                                        // button.
                                        if (thisObject.has("orders")) {
                                            JSONArray orderStatusArray = thisObject.getJSONArray("orders");

                                            for (int i = 0; i < orderStatusArray.length(); i++) {
                                                JSONObject curObject = orderStatusArray.getJSONObject(i);
                                                orderJSONObject.put("ordReviewed", curObject.getString("ordReviewed"));
                                            }
                                        }

                                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("ordersListAction").putExtra("filter", "refreshOrdersList"));

                                        if (simpleConfirmDialog != null && simpleConfirmDialog.isShowing())
                                            simpleConfirmDialog.dismiss();

                                        break;

                                    case "delivery/fetch_by_order":
                                        //_ show all necessary tracking details
                                        StringBuilder trackingDetails = new StringBuilder();

                                        // Only the first delivery request is shown. An absent or
                                        // empty array leaves the text empty, which clears the
                                        // tracking view.
                                        if (thisObject.has("delivery_requests")) {
                                            JSONArray deliveryNoticesArray = thisObject.getJSONArray("delivery_requests");

                                            if (deliveryNoticesArray.length() > 0) {
                                                //show the code, status, cost and transporter details
                                                if(commandSource.equals("retailShop")){
                                                    // The seller sees the order's collection code and
                                                    // the buyer its delivery code, both read from
                                                    // orderJSONObject instead of the reply.
                                                    String collectionCode = getString(R.string.collection_code) +": "+ orderJSONObject.getString("ordCollectionCode");
                                                    trackingDetails.append("\n\n").append(collectionCode).append("\n\n");

                                                }else{
                                                    String deliveryCode = getString(R.string.delivery_code) +": "+ orderJSONObject.getString("ordDeliveryCode");
                                                    trackingDetails.append("\n\n").append(deliveryCode).append("\n\n");
                                                }

                                                // Status, cost, agent and phone are all taken from
                                                // the first request, each followed by blank lines.
                                                String deliveryStatus = getString(R.string.status) +": "+ deliveryNoticesArray.getJSONObject(0).getString("servStatus");
                                                trackingDetails.append(deliveryStatus).append(",\n\n");

                                                String deliveryCost = getString(R.string.cost) +": "+ deliveryNoticesArray.getJSONObject(0).getString("servCost");
                                                trackingDetails.append(deliveryCost).append("\n\n");

                                                String deliveryPersonName = getString(R.string.delivery_agent) +": "+ deliveryNoticesArray.getJSONObject(0).getString("servTransporterTitle");
                                                trackingDetails.append(deliveryPersonName).append("\n\n");

                                                String deliveryPhone = getString(R.string.phone_number) +": "+ deliveryNoticesArray.getJSONObject(0).getString("servTransporterPhone");
                                                trackingDetails.append(deliveryPhone);
                                            }
                                        }

                                        // deliveryDetailsView is the view from the most recent
                                        // tracking popup.
                                        deliveryDetailsView.setText(trackingDetails.toString());
                                        break;

                                    // Both payment endpoints render the same way; only the first
                                    // record's status, description and time are shown.
                                    case "payments/trigger":
                                    case "payments/status_check":
                                        //_ show all necessary payment status alerts
                                        StringBuilder paymentDetails = new StringBuilder();

                                        if (thisObject.has("cash_payments")) {
                                            JSONArray cashPaymentsArray = thisObject.getJSONArray("cash_payments");

                                            if (cashPaymentsArray.length() > 0) {
                                                //show all necessary details like status, time, details
                                                String paymentStatus = getString(R.string.status) +": "+ cashPaymentsArray.getJSONObject(0).getString("cpStatus");
                                                paymentDetails.append(paymentStatus).append(",\n\n");

                                                String paymentDescription = getString(R.string.details) +": "+ cashPaymentsArray.getJSONObject(0).getString("cpExtraDescription");
                                                paymentDetails.append(paymentDescription).append("\n\n");

                                                String paymentTime = getString(R.string.time) +": "+ cashPaymentsArray.getJSONObject(0).getString("cpTimestamp");
                                                paymentDetails.append(paymentTime).append("\n\n");
                                            }
                                        }

                                        // paymentDetailsView is the view from the most recent
                                        // payment popup.
                                        paymentDetailsView.setText(paymentDetails.toString());
                                        break;

                                    default:
                                        break;
                                }

                                // The delivery and payment dialogs stay open after a successful
                                // reply, so their text can be read, and the reviews fetch sent on
                                // opening the screen leaves whichever dialog is shown. Every other
                                // successful action closes the shared dialog.
                                if (!targetEndPoint.equals("delivery/fetch_by_order") &&
                                        !targetEndPoint.equals("Reviews/fetch") &&
                                        !targetEndPoint.equals("payments/trigger") &&
                                        !targetEndPoint.equals("payments/status_check") &&
                                        simpleConfirmDialog != null && simpleConfirmDialog.isShowing()) {
                                    // Dismissing a dialogue that is already closed is avoided by
                                    // the isShowing check in the condition.
                                    Log.w(TAG, "Dismiss dialogue");
                                    simpleConfirmDialog.dismiss();
                                }

                            } else { //not "00"
                                // A failed status prefers the server's message and falls back to
                                // the whole response text.
                                Log.e(TAG, "Error occurred with status: " + status);
                                if (thisObject.has("message"))
                                    applicationClass.customToast(appContext, thisObject.getString("message"), Toast.LENGTH_SHORT);
                                else
                                    applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                            }
                        } else {
                            // A reply that is not a JSON object is shown as is.
                            Log.e(TAG, "Response is not an object: " + response);
                            applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        // Any parse or key error while handling a success also ends here, so the
                        // user sees the raw response.
                        e.printStackTrace();
                        Log.e(TAG, "Error occurred with response: " + response);
                        applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                    }

                } else { //response empty
                    // An empty reply shows a fixed English message rather than a string resource.
                    Log.e(TAG, "Empty response: " + response);
                    applicationClass.customToast(appContext, "Error! Please retry", Toast.LENGTH_SHORT);
                }

                // Hiding the progress view, the extra dismissal and the redraw all depend on a
                // progress view having been passed. Reviews/fetch, tracking and payment are again
                // kept open.
                if (progressWrapper != null) {
                    progressWrapper.setVisibility(View.GONE); //stop progress wrapper

                    if (!targetEndPoint.equals("delivery/fetch_by_order") &&
                            !targetEndPoint.equals("Reviews/fetch") &&
                            !targetEndPoint.equals("payments/trigger") &&
                            !targetEndPoint.equals("payments/status_check") &&
                            simpleConfirmDialog != null && simpleConfirmDialog.isShowing()) {
                        Log.w(TAG, "Dismiss dialogue");
                        simpleConfirmDialog.dismiss();
                    }

                    // getString inside setData throws once the fragment is detached, so the redraw
                    // runs only while it is still added.
                    if(isAdded())
                        setData();
                }
            });
        }
    }

    /**
     * Asks the host to hide its tabs while this screen is visible; onDestroy asks to show them
     * again.
     */
    @Override
    public void onStart(){
        super.onStart();
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("orderAction").putExtra("filter", "showOrHideTabs").putExtra("filterBoolean", false));
    }

    @Override
    public void onDestroy() {
        // The broadcasts rely on appContext, which onCreateView sets.
        super.onDestroy();
        Log.w(TAG, "On destroy");
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("orderAction").putExtra("filter", "showOrHideTabs").putExtra("filterBoolean", true));
        // Clears the dashboard-visible flag on the application class.
        applicationClass.setDashboardVisible(false);
        // A final refresh so the orders list reflects any change made on this screen.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("ordersListAction").putExtra("filter", "refreshOrdersList"));
    }
}
