/*
 * Shows the orders of one of four user types, chosen by the "parent" argument, in a RecyclerView.
 * The list is fetched with a POST query to "Query/general", and each successful reply is cached in
 * shared preferences under "appWholesaleOrders" or "appUserOrders". onCreateView also fills the
 * list from that cache. Two date buttons set the static startDate and endDate, which narrow the
 * query, and a local broadcast on "ordersListAction" carrying filter "refreshOrdersList" runs the
 * query again. The receiver is registered in onCreate and unregistered in onDestroy.
 * serverConnection depends on the fields that onCreateView sets, so it must not run before them.
 */
package com.pelrotro.wfpshop.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.ConnectionDetector;
import com.pelrotro.wfpshop.communication.Constants;
import com.pelrotro.wfpshop.communication.Utility_HTTP_Volley;
import com.pelrotro.wfpshop.controllers.Adapter_Orders;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.DataObjects;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.components.BaseFragment;
import com.pelrotro.wfpshop.views.components.SimpleDialogue;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Main Fragment class that contains the orders list
 */
public class Fragment_Orders extends BaseFragment {

    public static final String TAG = "Frag_Orders";
    /**
     * The accepted values of the "parent" argument; each one chooses both the query types sent and
     * the cache key read and written.
     */
    public static final String TYPE_CUSTOMER = "customer";
    public static final String TYPE_RETAIL_AS_BUYER = "retailer";
    public static final String TYPE_RETAIL_SHOP = "retailShop";
    public static final String TYPE_WHOLESALE_SHOP = "wholesaler";

    /**
     * Static, so a chosen range is shared by every instance of this fragment for the life of the
     * process and survives the list being rebuilt; "0" means no bound, otherwise the value has the
     * yyyy-MM-dd form written by the date dialogs.
     */
    private static String startDate = "0", endDate = "0";

    /**
     * Shared preferences act as the offline cache of the last received orders array.
     */
    MySharedPreferences sPrefsManager;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor sPrefsEditor;

    /**
     * Each new data set gets a new adapter instead of updating the old one.
     */
    private Adapter_Orders AD_Orders;
    private LayoutInflater layoutInflater;
    private Common applicationClass;
    private Context appContext;
    private DataObjects.DataObject_User userObject;
    private ConnectionDetector connDetector;
    /**
     * Read from the arguments in onCreate; for a value outside the four TYPE_ constants, no query
     * type or id is added and the cache switch in onCreateView does nothing.
     */
    private String parentActivity = "";
    /**
     * Fragment_Orders_ViewBinding assigns these by view id and sets them back to null in unbind.
     */
    @BindView(R.id.mainOrdersView) ViewGroup parentItem;
    @BindView(R.id.progressWrapper) LinearLayout progressWrapper;
    @BindView(R.id.ordersList) RecyclerView ordersList;
    @BindView(R.id.noOrders) TextView noOrdersView;
    @BindView(R.id.retryView) ImageView retryView;
    @BindView(R.id.startDateView) Button startDateView;
    @BindView(R.id.endDateView) Button endDateView;
    @BindView(R.id.prescriptionOrders) TextView prescriptionOrdersView;

    /**
     * Broadcast receiver which receives and handles intent data from other parts of the app,
     * refreshing the orders list on request.
     */
    private BroadcastReceiver dataChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "onReceive at broadcast receiver");
            Bundle args = intent.getExtras();
            if (args != null) {
                String action = args.getString("filter");
                Log.w(TAG, "Filter type received is: " + action);
                if (!TextUtils.isEmpty(action)) {
                    switch (action) {
                        case "refreshOrdersList":
                            // Reloads the user before querying, so a user changed elsewhere in the
                            // app is the one whose orders are fetched.
                            userObject = applicationClass.fetchCurrentUser();
                            serverConnection(progressWrapper, true);
                            break;
                    }
                }
            } else {
                Log.e(TAG, "bundle is null ");
            }
        }
    };

    /**
     * The framework recreates fragments through this public no-argument constructor, which is why
     * the parent type travels in the arguments bundle and not in a constructor parameter.
     */
    public Fragment_Orders() {
    }

    /**
     * Stores the parent type in the arguments so that it is still there when the fragment is
     * recreated; onCreate reads it back.
     */
    public static Fragment_Orders newInstance(String parent) {
        Fragment_Orders fragment = new Fragment_Orders();
        Bundle args = new Bundle();
        args.putString("parent", parent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        parentActivity = getArguments().getString("parent");
        LocalBroadcastManager broadcastManager;
        IntentFilter intentFilter;
        Log.d(TAG, "Registering receiver for change in data mode");
        // Registered once per fragment instance and removed in onDestroy, so the receiver lives as
        // long as the fragment rather than its view.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        intentFilter = new IntentFilter("ordersListAction");
        broadcastManager.registerReceiver(dataChangeReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be bound before any of the bound fields below are used.
        View rootView = inflateAndBind(inflater, container, R.layout.fragment_orders);
        layoutInflater = inflater;
        // These fields are all read by serverConnection and the listeners, so they have to be set
        // before the first query.
        appContext = getActivity();
        connDetector = new ConnectionDetector(getActivity());
        applicationClass = ((Common) getActivity().getApplication());
        sPrefsManager = new MySharedPreferences(this.appContext);
        sharedPreferences = sPrefsManager.getSharedPreferences();
        sPrefsEditor = sPrefsManager.getMainEditor();
        userObject = applicationClass.fetchCurrentUser();

        // Check internet connection, then fetch the orders from the server
        if (!connDetector.isConnectedToInternet()) {
            applicationClass.customToast(
                    appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
            retryView.setVisibility(View.VISIBLE);
            ordersList.setVisibility(View.GONE);
        } else {
            // Connected, fetch data from server
            serverConnection(progressWrapper, true);
        }
        // Show the cached orders meanwhile
        switch (parentActivity) {
            case TYPE_CUSTOMER:
            case TYPE_RETAIL_SHOP:
                // Customer and retail shop views read the cache key that serverConnection writes
                // for them on every successful reply.
                if (!TextUtils.isEmpty(sharedPreferences.getString("appUserOrders", null))) {
                    try {
                        JSONArray mainArray = new JSONArray(sharedPreferences.getString("appUserOrders", null));
                        // An empty cached array, such as the "[]" written after a reply with no
                        // orders, leaves the adapter unset.
                        if (mainArray.length() > 0) {
                            ArrayList<JSONObject> dynamicList = new ArrayList<>();
                            for (int j = 0; j < mainArray.length(); j++) {
                                dynamicList.add(mainArray.getJSONObject(j));
                            }
                            AD_Orders = new Adapter_Orders(appContext, dynamicList, parentActivity, applicationClass);
                            ordersList.setAdapter(AD_Orders);
                        }
                    } catch (JSONException jse) {
                        jse.printStackTrace();
                    }
                }
                break;
            case TYPE_RETAIL_AS_BUYER:
            case TYPE_WHOLESALE_SHOP:
                // A successful reply for these parent types is cached under "appWholesaleOrders".
                if (!TextUtils.isEmpty(sharedPreferences.getString("appWholesaleOrders", null))) {
                    try {
                        JSONArray mainArray = new JSONArray(sharedPreferences.getString("appWholesaleOrders", null));
                        if (mainArray.length() > 0) {
                            ArrayList<JSONObject> dynamicList = new ArrayList<>();
                            for (int j = 0; j < mainArray.length(); j++) {
                                dynamicList.add(mainArray.getJSONObject(j));
                            }
                            AD_Orders = new Adapter_Orders(appContext, dynamicList, parentActivity, applicationClass);
                            ordersList.setAdapter(AD_Orders);
                        }
                    } catch (JSONException jse) {
                        jse.printStackTrace();
                    }
                }
                break;
        }

        // Listener for retry button which reloads the server communication
        retryView.setOnClickListener(view -> {
            if (connDetector.isConnectedToInternet()) {
                serverConnection(progressWrapper, true);
            } else { // No active internet connection, notify user
                applicationClass.customToast(
                        appContext, getString(R.string.no_connection), Toast.LENGTH_LONG);
            }
        });

        // Listener to open the prescription orders
        prescriptionOrdersView.setOnClickListener(view -> {
            // Ask the hosting activity to hide the tabs
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(appContext);
            Intent intent = new Intent("orderAction");
            intent.putExtra("filter", "showOrHideTabs");
            intent.putExtra("filterBoolean", false);
            broadcastManager.sendBroadcast(intent);
            // The replace has no back-stack entry, so this fragment is removed from content_frame
            // and goes on to onDestroy, where its receiver is unregistered.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new Fragment_Prescription_Orders())
                    .commit();
        });


        // Show and handle behavior of dialogue to select start date
        startDateView.setOnClickListener(view -> {
            // A new dialog and picker are built on every click, so the picker state comes only
            // from the stored startDate.
            SimpleDialogue popupDialog = new SimpleDialogue(appContext);
            popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popupDialog.setCancelable(true);
            View dialogView = layoutInflater.inflate(R.layout.template_datepicker, parentItem, false);
            DatePicker picker = dialogView.findViewById(R.id.datePick);
            Button okButton = dialogView.findViewById(R.id.okButton);
            // Splits the stored yyyy-MM-dd into year, month and day and subtracts one from the
            // month, because DatePicker months count from zero; any parse failure is caught and
            // the picker keeps its default date.
            if (!TextUtils.isEmpty(startDate) && !startDate.equals("0")) {     //Populate date with previous selection
                try {
                    String[] values = startDate.split("-");
                    int year = Integer.parseInt(values[0]);
                    int month = Integer.parseInt(values[1]) - 1;
                    int day = Integer.parseInt(values[2]);
                    picker.updateDate(year, month, day);
                } catch (Exception wx) {
                    wx.printStackTrace();
                }
            }
            okButton.setOnClickListener(clickedView -> {
                int year = picker.getYear();
                // getMonth is zero-based, so 2 becomes 3; single digits are padded, for example
                // month 3 to "03" and day 9 to "09", so the string matches the yyyy-MM-dd pattern
                // that serverConnection parses.
                int month = picker.getMonth() + 1;
                int day = picker.getDayOfMonth();
                String monthStr = String.valueOf(month);
                monthStr = monthStr.length() == 1 ? "0" + monthStr : monthStr;
                String dayStr = String.valueOf(day);
                dayStr = dayStr.length() == 1 ? "0" + dayStr : dayStr;
                startDate = year + "-" + monthStr + "-" + dayStr;
                startDateView.setText(startDate);
                // The new bound takes effect at once by querying again.
                if (connDetector.isConnectedToInternet()) {
                    serverConnection(progressWrapper, true);
                } else {
                    applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
                }
                popupDialog.dismiss();
            });
            // A view inflated with attachToRoot false has no parent, so the cast result is null
            // and the exception this throws is swallowed; the removal only matters if the view
            // already had a parent.
            try {
                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
            } catch (Exception ignored) {
            }
            popupDialog.setContentView(dialogView);
            popupDialog.show();
        });

        // Show and handle behavior of dialogue to select end date
        endDateView.setOnClickListener(view -> {
            SimpleDialogue popupDialog = new SimpleDialogue(appContext);
            popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popupDialog.setCancelable(true);
            View dialogView = layoutInflater.inflate(R.layout.template_datepicker, parentItem, false);
            DatePicker picker = dialogView.findViewById(R.id.datePick);
            Button okButton = dialogView.findViewById(R.id.okButton);
            // Prefills the picker from the stored endDate in the same way as the start date
            // dialog.
            if (!TextUtils.isEmpty(endDate) && !endDate.equals("0")) {     //Populate date with previous selection
                String[] values = endDate.split("-");
                int year = Integer.parseInt(values[0]);
                int month = Integer.parseInt(values[1]) - 1;
                int day = Integer.parseInt(values[2]);
                picker.updateDate(year, month, day);
            }
            okButton.setOnClickListener(clickedView -> {
                int year = picker.getYear();
                int month = picker.getMonth() + 1;
                int day = picker.getDayOfMonth();
                String monthStr = String.valueOf(month);
                monthStr = monthStr.length() == 1 ? "0" + monthStr : monthStr;
                String dayStr = String.valueOf(day);
                dayStr = dayStr.length() == 1 ? "0" + dayStr : dayStr;
                // Stored in the same yyyy-MM-dd form as startDate.
                endDate = year + "-" + monthStr + "-" + dayStr;
                endDateView.setText(endDate);
                if (connDetector.isConnectedToInternet()) {
                    serverConnection(progressWrapper, true);
                } else {
                    applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
                }
                popupDialog.dismiss();
            });
            try {
                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
            } catch (Exception ignored) {
            }
            popupDialog.setContentView(dialogView);
            popupDialog.show();
        });
        return rootView;
    }

    /**
     * Queries the server for the orders of the current user type, optionally
     * limited to the selected start and end dates, and shows them in the list.
     */
    private void serverConnection(final LinearLayout loadCircle, final boolean hasDates) {
        Log.v(TAG, "Start of serverConnection with request type data query");
        // Retry is hidden while a request runs and shown again by the failing reply paths.
        retryView.setVisibility(View.GONE);
        if (loadCircle != null) {
            loadCircle.setVisibility(View.VISIBLE);
        }
        JSONObject requestData;
        Map<String, String> queryMap = new HashMap<>();
        String apiPath = "";
        try {
            requestData = new JSONObject();
            // Add the hashed app signature for the server to verify the installed app
            requestData.put("appSignature", URLEncoder.encode(
                    applicationClass.md5(applicationClass.checkAppSignature(appContext)), "UTF-8"));

            // Query types to be executed
            JSONArray typeArray = new JSONArray();

            if (hasDates) {
                // The dates are parsed in GMT, so each bound is sent as the epoch milliseconds of
                // midnight GMT on the chosen day; an empty or "0" date leaves its key out
                // entirely.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                if (!TextUtils.isEmpty(startDate) && !startDate.equals("0")) {
                    Date date = dateFormat.parse(startDate);
                    if (date != null) requestData.put("startTime", date.getTime());
                }
                if (!TextUtils.isEmpty(endDate) && !endDate.equals("0")) {
                    Date date = dateFormat.parse(endDate);
                    if (date != null) requestData.put("endTime", date.getTime());
                }
            }
            switch (parentActivity) {
                // Customers query by their own user id, and school users also get their wholesale
                // orders.
                case TYPE_CUSTOMER:
                    // For schools, fetch the wholesale orders too
                    typeArray.put("Orders");
                    if (Activity_Dashboard.isSchool) {
                        typeArray.put("Orders_wholesale");
                    }
                    requestData.put("userId", userObject.getValue("_id"));
                    break;
                case TYPE_RETAIL_SHOP:
                    typeArray.put("Orders");
                    // Staff of a retail shop query by the retailer they belong to
                    // ("asRetailerId"), while the owner queries by their own user id as
                    // "retUserId".
                    DataObjects.DataObject_Staff staffMember = applicationClass.fetchStaffMember(
                            userObject.getValue("_id"));
                    if (staffMember != null) {
                        requestData.put("retId", staffMember.getValue("asRetailerId"));
                    } else {
                        requestData.put("retUserId", userObject.getValue("_id"));
                    }
                    break;
                case TYPE_RETAIL_AS_BUYER:
                    typeArray.put("Orders_wholesale");
                    // Retail buyers and wholesalers query by the id of the first shop or supplier
                    // record the application class returns.
                    requestData.put("retId", ((DataObjects.DataObject_Retailer) applicationClass.fetchShopDetails()
                            .get(0)).getValue("_id"));
                    break;
                case TYPE_WHOLESALE_SHOP:
                    typeArray.put("Orders_wholesale");
                    requestData.put("suppId", ((DataObjects.DataObject_Supplier) applicationClass.fetchSupplierDetails()
                            .get(0)).getValue("_id"));
                    break;
            }
            requestData.put("queryType", typeArray);
            apiPath = "Query/general";
            queryMap.put("requestData", requestData.toString());

        } catch (Exception jse) {
            jse.printStackTrace();
            applicationClass.customToast(appContext, getString(R.string.error_please_retry),
                    Toast.LENGTH_SHORT);
            if (loadCircle != null) {
                loadCircle.setVisibility(View.GONE);
            }
        }

        // Check for the internet connection, then proceed with the query or notify the user
        if (!connDetector.isConnectedToInternet()) {
            applicationClass.customToast(
                    appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);

        } else {
            // The request goes out tagged "dataQuery", and the lambda handles the reply string.
            Utility_HTTP_Volley.getInstance().openConnection("dataQuery",
                    Constants.getApiUrl(apiPath), "POST", queryMap,
                    (Common.ResponseListener<String>) result -> {
                        if (!isAdded()) return; // the user left this list before its reply
                        // Response received from server, now handle the information received here
                        if (!TextUtils.isEmpty(result)) {
                            // Check and process the resulting data if it conforms to the valid format of json objects
                            // Also check the status to detect errors in the data fetch
                            try {
                                // Peeks at the top-level JSON type first, so an array or bare
                                // value goes to the "not an object" branch instead of throwing in
                                // the JSONObject constructor.
                                Object json = new JSONTokener(result).nextValue();
                                if (json instanceof JSONObject) {
                                    JSONObject responseObject = new JSONObject(result);
                                    // getString throws if "status" is missing, which sends the
                                    // reply to the catch below.
                                    String status = responseObject.getString("status");
                                    if (!TextUtils.isEmpty(status)) {
                                        status = status.trim();
                                    }

                                    Log.d(TAG, "Status received is:" + status);
                                    // "00" after trimming is the only success status; anything
                                    // else is treated as a server error.
                                    if (!TextUtils.isEmpty(status) && status.contentEquals("00")) {
                                        // All is well, proceed with populating the views with
                                        // data and other functions of the app

                                        if (responseObject.has("orders") || responseObject.has("orders_wholesale")) {
                                            // Merges both result kinds into one array: the
                                            // "orders" array first, then each "orders_wholesale"
                                            // item appended; if only wholesale orders are present,
                                            // the array starts empty.
                                            JSONArray receivedOrders = new JSONArray();
                                            if (responseObject.has("orders")) {
                                                receivedOrders = responseObject.getJSONArray("orders");
                                            }
                                            if (responseObject.has("orders_wholesale")) {
                                                JSONArray wholesaleOrdersArray = responseObject.getJSONArray("orders_wholesale");
                                                if (wholesaleOrdersArray.length() > 0) {
                                                    for (int j = 0; j < wholesaleOrdersArray.length(); j++) {
                                                        receivedOrders.put(wholesaleOrdersArray.getJSONObject(j));
                                                    }
                                                }
                                            }
                                            // The cache is written before the empty check, so a
                                            // reply with no orders overwrites it with "[]" and the
                                            // next onCreateView shows nothing stale.
                                            sPrefsEditor.putString(parentActivity.equals(TYPE_RETAIL_AS_BUYER) || parentActivity.equals(TYPE_WHOLESALE_SHOP)
                                                    ? "appWholesaleOrders" : "appUserOrders", receivedOrders.toString()).apply();
                                            if (receivedOrders.length() > 0) {
                                                ArrayList<JSONObject> dynamicList = new ArrayList<>();
                                                for (int j = 0; j < receivedOrders.length(); j++) {
                                                    dynamicList.add(receivedOrders.getJSONObject(j));
                                                }
                                                // Sorting the list so that the latest are on the top
                                                Collections.sort(dynamicList, (lhs, rhs) -> {
                                                    int ret = 0;
                                                    try {
                                                        // ordTimestamp is stored as a string; if it is
                                                        // missing or not numeric, ret stays 0 and the two
                                                        // orders count as equal.
                                                        Long timestamp1 = Long.parseLong(lhs.getString("ordTimestamp"));
                                                        Long timestamp2 = Long.parseLong(rhs.getString("ordTimestamp"));
                                                        ret = timestamp1.compareTo(timestamp2);
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                    return -ret;
                                                });
                                                Log.v(TAG, "Set dynamic items. Total: " + dynamicList.size());
                                                AD_Orders = new Adapter_Orders(appContext, dynamicList, parentActivity, applicationClass);
                                                ordersList.setAdapter(AD_Orders);
                                                ordersList.setVisibility(View.VISIBLE);
                                                noOrdersView.setVisibility(View.GONE);
                                            } else {
                                                noOrdersView.setVisibility(View.VISIBLE);
                                                ordersList.setVisibility(View.GONE);
                                            }
                                        } else {
                                            noOrdersView.setVisibility(View.VISIBLE);
                                            ordersList.setVisibility(View.GONE);
                                        }
                                    } else { // Display the error returned from the server here!
                                        Log.e(TAG, "Error occurred with status: " + status);
                                        if (responseObject.has("message")) {
                                            applicationClass.customToast(appContext,
                                                    responseObject.getString("message"), Toast.LENGTH_SHORT);
                                        } else {
                                            applicationClass.customToast(appContext,
                                                    result, Toast.LENGTH_SHORT);
                                        }
                                        noOrdersView.setVisibility(View.VISIBLE);
                                        retryView.setVisibility(View.VISIBLE);
                                        ordersList.setVisibility(View.GONE);
                                    }
                                } else {
                                    Log.e(TAG, "Response is not an object: " + result);
                                    applicationClass.customToast(appContext,
                                            result, Toast.LENGTH_SHORT);
                                    noOrdersView.setVisibility(View.VISIBLE);
                                    retryView.setVisibility(View.VISIBLE);
                                    ordersList.setVisibility(View.GONE);
                                }
                            } catch (Exception jse) {
                                jse.printStackTrace();
                                Log.e(TAG, "Error occurred with response: " + result);
                                applicationClass.customToast(appContext,
                                        result, Toast.LENGTH_SHORT);
                                noOrdersView.setVisibility(View.VISIBLE);
                                retryView.setVisibility(View.VISIBLE);
                                ordersList.setVisibility(View.GONE);
                            }
                        } else { // Empty response
                            Log.e(TAG, "Empty response: " + result);
                            applicationClass.customToast(
                                    appContext, getString(R.string.error_please_retry),
                                    Toast.LENGTH_SHORT);
                            retryView.setVisibility(View.VISIBLE);
                            ordersList.setVisibility(View.GONE);
                        }
                        // Every reply path ends here, so the spinner is hidden whatever the
                        // outcome.
                        if (loadCircle != null) {
                            loadCircle.setVisibility(View.GONE);
                        }
                    }
            );
        }
    }

    /**
     * onStart, onPause and onResume add nothing beyond logging.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.w(TAG, "On Pause.");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "On Destroy.");
        // Removes the receiver registered in onCreate, so later refresh broadcasts no longer reach
        // this instance.
        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(appContext);
        localBroadcaster.unregisterReceiver(dataChangeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w(TAG, "On resume.");
    }

}
