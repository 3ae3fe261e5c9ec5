/*
 * Shows the current user's prescription orders, first from a copy cached in shared preferences and
 * then from a Query/general request whose reply replaces both the cache and the list.
 * displayOrders sorts the orders by ordTimestamp, newest first, and hands them to a fresh adapter,
 * showing the no-orders text when there are none. A local broadcast on ordersListAction with the
 * refreshOrdersList filter fetches again while the view exists. The receiver lives from onCreate
 * to onDestroy, longer than the view, which is why replies and broadcasts check ordersList for
 * null.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.pelrotro.wfpshop.controllers.Adapter_Prescription_Orders;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.DataObjects;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.components.BaseFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Lists the prescription orders of the current user, latest first; a tap opens the single order
 */
public class Fragment_Prescription_Orders extends BaseFragment {

    public static final String TAG = "Frag_Presc_Orders";

    /**
     * These hold the cached orders list, read on view creation and written after each successful
     * reply.
     */
    MySharedPreferences sPrefsManager;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor sPrefsEditor;

    private Common applicationClass;
    private Context appContext;
    private DataObjects.DataObject_User userObject;
    private ConnectionDetector connDetector;
    @BindView(R.id.progressWrapper) LinearLayout progressWrapper;
    @BindView(R.id.ordersList) RecyclerView ordersList;
    @BindView(R.id.noOrders) TextView noOrdersView;

    /**
     * Refreshes the list when a single order was changed or closed
     */
    private BroadcastReceiver dataChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "onReceive at broadcast receiver");
            String action = intent.getStringExtra("filter");
            // ordersList is null while no view is bound, so a broadcast then is ignored instead of
            // touching views.
            if ("refreshOrdersList".equals(action) && ordersList != null) {
                serverConnection();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //signal that fragment has an options menu, for the back button
        setHasOptionsMenu(true);
        appContext = getActivity();
        applicationClass = (Common) getActivity().getApplication();
        // Registered for the fragment's whole life, not just its view's.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(dataChangeReceiver, new IntentFilter("ordersListAction"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflateAndBind(inflater, container, R.layout.fragment_prescription_orders);
        connDetector = new ConnectionDetector(appContext);
        sPrefsManager = new MySharedPreferences(appContext);
        sharedPreferences = sPrefsManager.getSharedPreferences();
        sPrefsEditor = sPrefsManager.getMainEditor();
        // userObject supplies the _id sent with each request.
        userObject = applicationClass.fetchCurrentUser();

        // Show the cached orders meanwhile
        String cached = sharedPreferences.getString(MySharedPreferences.PREFS_PRESCRIPTION_ORDERS, null);
        // An empty or missing cache shows nothing here; cached text that does not parse is only
        // logged.
        if (!TextUtils.isEmpty(cached)) {
            try {
                displayOrders(new JSONArray(cached));
            } catch (JSONException jse) {
                jse.printStackTrace();
            }
        }

        serverConnection();
        return rootView;
    }

    /**
     * Queries the server for the prescription orders of the current user
     */
    private void serverConnection() {
        // Offline, the cached list stays on screen and only a toast shows.
        if (!connDetector.isConnectedToInternet()) {
            applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
            return;
        }
        progressWrapper.setVisibility(View.VISIBLE);
        Map<String, String> queryMap = new HashMap<>();
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("appSignature", URLEncoder.encode(
                    applicationClass.md5(applicationClass.checkAppSignature(appContext)), "UTF-8"));
            requestData.put("userId", userObject.getValue("_id"));
            // queryType is an array with the single name Prescription_orders.
            requestData.put("queryType", new JSONArray().put("Prescription_orders"));
            queryMap.put("requestData", requestData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Utility_HTTP_Volley.getInstance().openConnection("dataQuery", Constants.getApiUrl("Query/general"), "POST", queryMap,
                result -> {
                    // The view may be gone when the answer arrives
                    if (ordersList == null) return;
                    progressWrapper.setVisibility(View.GONE);
                    try {
                        // An empty result, which a failed request yields, gets the retry toast.
                        if (!TextUtils.isEmpty(result) && new JSONTokener(result).nextValue() instanceof JSONObject) {
                            JSONObject responseObject = new JSONObject(result);
                            if (responseObject.getString("status").trim().equals("00")) {
                                // A success reply without the key counts as no orders: the empty
                                // array is cached and the no-orders text shows.
                                JSONArray receivedOrders = responseObject.has("prescription_orders")
                                        ? responseObject.getJSONArray("prescription_orders") : new JSONArray();
                                // apply writes the cache in the background; the list is shown
                                // without waiting for it.
                                sPrefsEditor.putString(MySharedPreferences.PREFS_PRESCRIPTION_ORDERS, receivedOrders.toString()).apply();
                                displayOrders(receivedOrders);
                            } else {
                                // Falls back to showing the whole reply when it carries no
                                // message.
                                applicationClass.customToast(appContext, responseObject.has("message")
                                        ? responseObject.getString("message") : result, Toast.LENGTH_SHORT);
                            }
                        } else {
                            applicationClass.customToast(appContext, getString(R.string.error_please_retry), Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parse failure, including a missing status, shows the raw reply as
                        // the toast text.
                        applicationClass.customToast(appContext, result, Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Shows the orders, latest on the top, or the no-orders text
     */
    private void displayOrders(JSONArray orders) throws JSONException {
        // Copied into a list because a JSONArray cannot be sorted in place.
        ArrayList<JSONObject> dynamicList = new ArrayList<>();
        for (int j = 0; j < orders.length(); j++) {
            dynamicList.add(orders.getJSONObject(j));
        }
        // Descending by ordTimestamp: orders stamped 200 and 100 come out 200 first; a missing
        // stamp counts as 0 and sorts after positive ones.
        Collections.sort(dynamicList, (lhs, rhs) ->
                Long.compare(rhs.optLong("ordTimestamp"), lhs.optLong("ordTimestamp")));
        // A new adapter each time replaces the earlier list entirely.
        ordersList.setAdapter(new Adapter_Prescription_Orders(appContext, dynamicList, applicationClass));
        noOrdersView.setVisibility(dynamicList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes through the activity's back handling.
        if (item.getItemId() == android.R.id.home) {
            Log.v(TAG, "Home pressed; go back");
            if (getActivity() != null) getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(dataChangeReceiver);
    }
}
