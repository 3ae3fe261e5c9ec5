/*
 * Shows the prescriptions a user may order, and sends an order request for one of them. Only users
 * whose roleGroupId is "4" or "10" get past onCreateView; anyone else is sent back and no request
 * is made. Every server call goes through serverConnection, which posts a JSON "requestData"
 * parameter and then switches on the endpoint string. A fetch stores the returned array in
 * allPrescriptionsArray and rebuilds the adapter through displayPrescriptions, while an add opens
 * Fragment_Prescription_Orders. Order requests arrive as "requestsAction" local broadcasts whose
 * "itemPosition" picks a row of the current adapter; the receiver is registered in onCreate and
 * removed in onDestroy.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.ConnectionDetector;
import com.pelrotro.wfpshop.communication.Constants;
import com.pelrotro.wfpshop.communication.Utility_HTTP_Volley;
import com.pelrotro.wfpshop.controllers.Adapter_Prescriptions;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.DataObjects;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.components.BaseFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Fragment_Prescriptions extends BaseFragment {
    public static final String TAG = "Frag_Prescription";
    /**
     * These four view fields are filled by Fragment_Prescriptions_ViewBinding from the layout and
     * set back to null by its unbind. They are package-private rather than private so that the
     * binding class can assign them.
     */
    @BindView(R.id.mainPrescriptionsView)
    ViewGroup parentItem;
    @BindView(R.id.progressWrapper)
    LinearLayout progressWrapper;
    @BindView(R.id.prescriptionsList)
    RecyclerView prescriptionsList;
    @BindView(R.id.prescriptionOrders)
    TextView prescriptionOrdersView;

    /**
     * Host application object, used for the current user, for toasts and for the MD5 signature
     * value.
     */
    private Common applicationClass;
    private ConnectionDetector connDetector;
    /**
     * Stays null until displayPrescriptions first runs, which needs a fetch reply carrying a
     * status field; requestPrescription ignores broadcasts while it is null.
     */
    private Adapter_Prescriptions AD_Prescriptions;
    private Context appContext;
    /**
     * Last prescriptions array from the server. It starts empty, is replaced by a successful fetch
     * that includes "prescriptions", and is reset to empty on any error status.
     */
    private JSONArray allPrescriptionsArray = new JSONArray();
    /**
     * Set in onCreateView before the first request; serverConnection reads its "_id" on every
     * call.
     */
    private DataObjects.DataObject_User userObject;
    MySharedPreferences sPrefsManager;
    /**
     * Read by serverConnection for the stored "lastLocation".
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor sPrefsEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that the home arrow set up below is delivered to onOptionsItemSelected.
        setHasOptionsMenu(true);
        appContext = getActivity();
        // Both casts here and below assume the host activity is an AppCompatActivity whose
        // application is a Common; any other host throws ClassCastException.
        applicationClass = (Common) getActivity().getApplication();
        //Manage the back button and title
        ActionBar actionBar = ((AppCompatActivity) appContext).getSupportActionBar();
        if (actionBar != null) {
            //Set so we can provide custom back button icon
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            //Set so the back button can appear
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.prescriptions));
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        //Send broadcast to the dashboard to manage its drawer
        Intent mIntent = new Intent("dashboardMgtAction");
        mIntent.putExtra("filter", "manageDrawer");
        mIntent.putExtra("filterBoolean", false);
        localBroadcastManager.sendBroadcast(mIntent);
        //register a broadcast receiver to receive prescription request info and forward to server
        Log.d(TAG, "Registering receiver for change in data mode");
        IntentFilter mStatusIntentFilter = new IntentFilter("requestsAction");
        // Registered in onCreate and removed only in onDestroy, so order requests are still
        // received while the view is recreated. A request that comes before any list is shown is
        // dropped by requestPrescription.
        localBroadcastManager.registerReceiver(dataChangeReceiver, mStatusIntentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflateAndBind(inflater, container, R.layout.fragment_prescriptions);
        Log.w(TAG, "Initialize Fragment Prescriptions");
        //Initialize components
        connDetector = new ConnectionDetector(appContext);
        // serverConnection relies on sharedPreferences being set here before the first fetch.
        sPrefsManager = new MySharedPreferences(appContext);
        sharedPreferences = sPrefsManager.getSharedPreferences();
        sPrefsEditor = sPrefsManager.getMainEditor();

        userObject = applicationClass.fetchCurrentUser();

        // Only role groups "4" and "10" may use this screen. The values are compared as strings,
        // so a value such as "04" is rejected.
        boolean proceed = userObject.getValue("roleGroupId").equals("4") || (userObject.getValue("roleGroupId").equals("10"));

        if (!proceed) {
            // Either way the view is returned without a click listener and without a fetch, so the
            // list stays empty.
            if (getActivity() == null) return root;
            getActivity().onBackPressed();
            return root;
        }

        // The orders page is added to the back stack, so pressing back returns to this list.
        prescriptionOrdersView.setOnClickListener(v ->
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new Fragment_Prescription_Orders())
                        .addToBackStack(null)
                        .commit());

        //Fetch the available prescriptions from the server
        serverConnection("Prescriptions/fetch", null);
        return root;
    }

    /**
     * Any "requestsAction" broadcast with a non-empty "filter" extra starts an order; the filter
     * text itself is not compared.
     */
    private BroadcastReceiver dataChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "onReceive at broadcast receiver");
            Bundle b = intent.getExtras();
            if (b != null) {
                String filter = b.getString("filter");
                Log.w(TAG, "Filter type received is: " + filter);
                if (!TextUtils.isEmpty(filter)) {
                    // getInt returns 0 when "itemPosition" is absent, so such a broadcast requests
                    // the first row.
                    requestPrescription(b.getInt("itemPosition"));
                }
            } else {
                Log.e(TAG, "bundle is null ");
            }
        }
    };

    /**
     * Sends an add request for the row at position in the current adapter, using the holder's
     * itemId as the prescription id. Nothing happens until displayPrescriptions has built an
     * adapter. Any exception from the holder lookup or the request is printed and dropped, so the
     * user sees no message.
     */
    private void requestPrescription(int position) {
        if (AD_Prescriptions != null) {
            Log.d(TAG, "Collect chosen prescription details. Count: " + AD_Prescriptions.getItemCount());
            //Fetch the chosen prescription, then send details to server for request processing
            try {
                Adapter_Prescriptions.DataObjectHolder holder = AD_Prescriptions.getHolder(position);
                serverConnection("Prescription_orders/add", holder.itemId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts to the API path serverUrl and handles the reply in the callback. presId is null for
     * "Prescriptions/fetch" and holds the chosen id for "Prescription_orders/add". The switch in
     * the callback knows only these two paths, so for any other path a successful reply only hides
     * the progress view.
     */
    private void serverConnection(String serverUrl, String presId) {
        Log.w(TAG, "Start of server Connection");
        // When offline nothing is sent and the progress view is never shown, so there is nothing
        // to hide.
        if (!connDetector.isConnectedToInternet()) {
            applicationClass.customToast(appContext, appContext.getString(R.string.no_connection), Toast.LENGTH_LONG);
            return;
        }

        // progressWrapper can be null once the binding's unbind has run, which is why every
        // visibility change is guarded.
        if (progressWrapper != null) {
            progressWrapper.setVisibility(View.VISIBLE);
        }

        Map<String, String> params = new HashMap<>();
        String requestData;
        JSONObject joRequest = new JSONObject();

        try {
            // The signature check result is hashed with md5 and then URL-encoded as UTF-8 before
            // it goes into the JSON; an encoding failure is handled by the catch below.
            joRequest.put("appSignature", URLEncoder.encode(applicationClass.md5(applicationClass.checkAppSignature(appContext)), "UTF-8"));//Signature info
            joRequest.put("userId", userObject.getValue("_id"));
            // With no saved location an empty string is sent as orderBuyerCoords; the key is not
            // left out.
            String currentLocation = sharedPreferences.getString("lastLocation", "");
            joRequest.put("orderBuyerCoords", (!TextUtils.isEmpty(currentLocation)) ? currentLocation : "");
            // The id key is added only for a non-empty presId, so fetch requests carry only the
            // signature, the user id and the coordinates.
            if (!TextUtils.isEmpty(presId)) {
                joRequest.put("prescriptionId", presId);
            }

            requestData = joRequest.toString();
            params.put("requestData", requestData);

        } catch (Exception exception) {
            exception.printStackTrace();
            applicationClass.customToast(appContext, getString(R.string.error_please_retry), Toast.LENGTH_SHORT);
            if (progressWrapper != null) {
                progressWrapper.setVisibility(View.GONE);
            }
        }

        // serverUrl is captured by the callback and decides below which branch handles the reply.
        Utility_HTTP_Volley.getInstance().openConnection("dataQuery", Constants.getApiUrl(serverUrl), "POST", params, response -> {

            //Execute the following code when a response is received

            if (!TextUtils.isEmpty(response)) {
                Log.w(TAG, "Response: " + response);
                try {
                    //Check if the received response is an object or not
                    Object json = new JSONTokener(response).nextValue();
                    // nextValue parses only the first value, so an array or bare text is told
                    // apart from an object without an exception. For example, a body of plain
                    // words comes back as a String and goes to the not-an-object branch.
                    if (json instanceof JSONObject) {
                        JSONObject jo = new JSONObject(response);
                        // getString throws if "status" is missing; that lands in the catch below,
                        // which shows the raw body.
                        String status = jo.getString("status");
                        if (!TextUtils.isEmpty(status)) {
                            status = status.trim();
                        }
                        Log.d(TAG, "Status received is:" + status);
                        // The status is trimmed first, so " 00 " counts as success. Any other
                        // value, including an empty one, is treated as an error.
                        if (!TextUtils.isEmpty(status) && status.contentEquals("00")) {
                            //Successful

                            if (progressWrapper != null) {
                                progressWrapper.setVisibility(View.GONE);
                            }

                            switch (serverUrl) {
                                case "Prescriptions/fetch": //Received prescriptions to display
                                    if (jo.has("prescriptions")) {
                                        // When the key is absent the previous array is kept, which
                                        // is empty before any fetch.
                                        allPrescriptionsArray = jo.getJSONArray("prescriptions");
                                    }
                                    displayPrescriptions();
                                    break;
                                case "Prescription_orders/add": //Received order request response
                                    // The server's message is shown only when present; navigation
                                    // follows either way.
                                    if (jo.has("message"))
                                        applicationClass.customToast(appContext, jo.getString("message"), Toast.LENGTH_SHORT);

                                    // The activity can be gone if the fragment was detached before
                                    // the reply arrived; the user is then told to open the orders
                                    // page themselves.
                                    if (getActivity() != null) {
                                        //In this case show the prescription orders list page
                                        getActivity().getSupportFragmentManager().beginTransaction()
                                                .replace(R.id.content_frame, new Fragment_Prescription_Orders())
                                                .addToBackStack(null)
                                                .commit();
                                    } else {
                                        applicationClass.customToast(appContext, getString(R.string.error_please_go_to_orders), Toast.LENGTH_SHORT);
                                    }
                                    break;
                            }

                        } else {
                            //Error
                            Log.e(TAG, "Error occurred with status: " + status);
                            if (jo.has("message")) {
                                applicationClass.customToast(appContext, jo.getString("message"), Toast.LENGTH_SHORT);
                            } else {
                                applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                            }
                            if (progressWrapper != null) {
                                progressWrapper.setVisibility(View.GONE);
                            }
                            // The stored array is cleared on every error status, but only a fetch
                            // redraws the list. After a failed add, the adapter keeps showing its
                            // rows.
                            allPrescriptionsArray = new JSONArray();
                            if (serverUrl.equals("Prescriptions/fetch")) {
                                displayPrescriptions();
                            }
                        }
                    } else {
                        Log.e(TAG, "Response is not an object: " + response);
                        applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                        if (progressWrapper != null) {
                            progressWrapper.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // Covers malformed JSON and a missing "status" key; the raw body is shown to
                    // the user as the message.
                    e.printStackTrace();
                    Log.e(TAG, "Error occurred with response: " + response);
                    applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                    if (progressWrapper != null) {
                        progressWrapper.setVisibility(View.GONE);
                    }
                }
            } else {
                // An empty body is reported with the generic retry text, since there is nothing to
                // show.
                Log.e(TAG, "Empty response: " + response);
                applicationClass.customToast(appContext, getString(R.string.error_please_retry), Toast.LENGTH_SHORT);
                if (progressWrapper != null) {
                    progressWrapper.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Rebuilds the list from allPrescriptionsArray with a fresh adapter each time and replaces
     * AD_Prescriptions, so positions from later broadcasts refer to the newest rows. An element
     * that is not a JSON object makes getJSONObject throw and is skipped. For example, an array of
     * three entries where one is a string gives two rows.
     */
    private void displayPrescriptions() {
        ArrayList<JSONObject> prescriptions = new ArrayList<>();
        for (int i = 0; i < allPrescriptionsArray.length(); i++) {
            try {
                prescriptions.add(allPrescriptionsArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //Write to adapter, then write to recyclerView
        AD_Prescriptions = new Adapter_Prescriptions(appContext, prescriptions);
        prescriptionsList.setAdapter(AD_Prescriptions);

        // Runs for an empty array after a successful fetch and also after a failed fetch, so the
        // none-available message appears in both cases.
        if (prescriptions.size() <= 0) {
            applicationClass.customToast(appContext, getString(R.string.none_available), Toast.LENGTH_SHORT);
        }

    }

    @Override
    public boolean onBackPressed() {
        //Not handled here; perform normal back operation
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow set in onCreate is handed to the activity's back handling; returning true
        // keeps the superclass from handling it again.
        if (id == android.R.id.home) {
            Log.v(TAG, "Home pressed; go back");
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "Prescriptions fragment destroy");
        // Matches the registration in onCreate; appContext is the activity captured there.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(dataChangeReceiver);
    }
}
