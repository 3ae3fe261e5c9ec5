/*
 * Shows a retailer's staff as an editable list, lets the user add blank staff rows, and posts the
 * edited list to the server. On view creation it finds the vendor in the shop details held by the
 * application object, shows a default-password note from the app settings, derives a dialling
 * prefix from the SIM country, and fetches the staff. Fetched staff pass through the application
 * object's retailer staff array into staffDisplay, which converts them to the JSON shape the
 * adapter uses. Edits are read back from the adapter's holders into staffCollection by
 * collectDynamicItems, which both the add button and the submit path call. A successful update
 * triggers a fresh fetch so the list reflects the server's copy.
 */
package com.pelrotro.wfpshop.views;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.ConnectionDetector;
import com.pelrotro.wfpshop.communication.Constants;
import com.pelrotro.wfpshop.communication.Utility_HTTP_Volley;
import com.pelrotro.wfpshop.controllers.Adapter_Dynamic_Staff;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.DataObjects;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.components.BaseFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Fragment hosting the staff editor for one vendor; it is created through newInstance so the
 * vendor id arrives in the arguments.
 */
public class Fragment_Staff_Manage extends BaseFragment {
    public static final String TAG = "Fragment_Staff_Manage";
    /**
     * RecyclerView whose adapter is recreated whenever staffCollection is rebuilt for display or a
     * blank row is added.
     */
    @BindView(R.id.dynamicItemsList) RecyclerView dynamicStaffList;
    @BindView(R.id.submitView) LinearLayout submitView;
    @BindView(R.id.addDynamicField) ImageView addDynamicField;
    @BindView(R.id.defaultPassText) TextView defaultPassTextView;
    /**
     * Shown while a request is in flight. The response handling hides it, except after a
     * successful update, where the follow-up fetch hides it.
     */
    @BindView(R.id.progressWrapper) LinearLayout progressWrapper;
    private Context appContext;
    private ConnectionDetector connDetector;
    private Common applicationClass;
    MySharedPreferences sPrefsManager;
    SharedPreferences.Editor sPrefsEditor;
    SharedPreferences sharedPreferences;
    private DataObjects.DataObject_User userObject;
    private String currentVendorId;
    private DataObjects.DataObject_Retailer vendorObject;
    /**
     * Dialling prefix in the form "+" plus digits, or empty when the SIM country is unknown or the
     * phone-state permission is missing. It is put in front of numbers entered with a leading 0
     * and pre-fills the phone of new rows.
     */
    private String countryPhoneCode = "";
    /**
     * Replaced rather than updated on every display and on every row addition, so its holders
     * always match the current staffCollection.
     */
    private Adapter_Dynamic_Staff AD_Dynamic_Staff;
    /**
     * Choices handed to the adapter for each row's type selector; the selected text is sent as
     * staffType.
     */
    private String[] staffTypes = { "Assistant", "Delivery Guy" };
    /**
     * Staff in the adapter's shape (staffId, staffName, staffPhone, staffType, staffRoles).
     * staffDisplay rebuilds it from server data, collectDynamicItems rebuilds it from the form,
     * and an update sends it as staffMembers.
     */
    private JSONArray staffCollection = new JSONArray();


    /**
     * Stores the vendor id under "vendorId", which onCreateView reads back to pick the vendor.
     */
    public static Fragment_Staff_Manage newInstance(String vendorId) {
        Fragment_Staff_Manage fragment = new Fragment_Staff_Manage();
        Bundle bundle = new Bundle();
        bundle.putString("vendorId", vendorId);
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment adds no items to the options menu.
        setHasOptionsMenu(false);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // inflateAndBind comes from BaseFragment; the bound fields above are used right after, so
        // it must run before any of them is touched.
        View staffView = inflateAndBind(inflater, container, R.layout.fragment_staff_manage);

        // Consume touches so they do not reach the views underneath
        staffView.setOnTouchListener (new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Initialize variables
        appContext = getActivity();
        connDetector = new ConnectionDetector(appContext);
        // The application object holds the state shared here: the current user, the shop details,
        // the settings, and the retailer staff array that links fetching to display.
        applicationClass = (Common) getActivity().getApplication();
        userObject = applicationClass.fetchCurrentUser();
        sPrefsManager = new MySharedPreferences(appContext);
        sharedPreferences = sPrefsManager.getSharedPreferences();
        sPrefsEditor = sPrefsManager.getMainEditor();

        // Vendor details
        currentVendorId = getArguments().getString("vendorId");

        // Linear search by "_id": the first matching retailer wins, and vendorObject stays null
        // when none matches.
        ArrayList<DataObjects.DataObject_Retailer> result = applicationClass.fetchShopDetails();
        for (int i = 0; i < result.size(); i++) {
            DataObjects.DataObject_Retailer retailer = result.get(i);
            if (retailer.getValue("_id").equals(currentVendorId)) {
                vendorObject = retailer;
                break;
            }
        }

        Log.v(TAG, "Chosen vendor object: " + vendorObject.getValue("retBizTitle"));

        // Set up the button clicks
        ViewClickHandler viewClickListener = new ViewClickHandler();
        // These ids replace the layout ids so that ViewClickHandler can switch on 1 for submit and
        // 2 for add row.
        submitView.setId(1);
        addDynamicField.setId(2);

        submitView.setOnClickListener(viewClickListener);
        addDynamicField.setOnClickListener(viewClickListener);

        // With no connection only a toast is shown. No password note, no country code and no fetch
        // follow, so no adapter is set on the list.
        if (!connDetector.isConnectedToInternet()) {
            applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
        } else {
            // Extract the app settings array
            JSONArray myJSONArray = applicationClass.getSettingsArray();

            // Fetch and pre-populate the default password settings
            String defaultPassword = "";
            try {
                for (int i = 0; i < myJSONArray.length(); i++) {
                    // Uses the constValue of the first settings entry whose constId is "28". When
                    // no entry matches, the text view is set to the empty string.
                    if (myJSONArray.getJSONObject(i).getString("constId").equals("28")) {
                        defaultPassword = getString(R.string.note_default_password_is) +
                                " " + myJSONArray.getJSONObject(i).getString("constValue");
                        break;
                    }
                }
                // A JSON error, such as an entry without constId, skips this call and leaves the
                // layout's own text in place.
                defaultPassTextView.setText(defaultPassword);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Check read phone permissions
            if (ActivityCompat.checkSelfPermission(appContext, Manifest .permission.READ_PHONE_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "Permission to access phone state is missing");
                // Without this permission, countryPhoneCode stays "", but the staff fetch below
                // still runs. PHONE_STATE_PERMISSION_REQUEST_CODE identifies this request in the
                // permission result.
                requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE }, Constants.PHONE_STATE_PERMISSION_REQUEST_CODE);
            } else {
                // Reached only when READ_PHONE_STATE is granted.
                TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

                if (tm != null) {
                    // Retrieve country code
                    String countryCode = tm.getSimCountryIso();
                    Log.w("country code:", countryCode);

                    // Each entry's first comma-separated field is taken as the dialling digits.
                    // The match is a substring test against the upper-cased ISO code, so the first
                    // entry that contains those letters anywhere wins. For example, an entry
                    // "254,KE" with SIM country "ke" gives "+254".
                    String[] countryCodes = getResources().getStringArray(R.array.countryCodes);
                    // An empty SIM country leaves countryPhoneCode empty.
                    if (!TextUtils.isEmpty(countryCode)) {
                        for (String country: countryCodes) {
                            if (country.contains(countryCode.toUpperCase())) {
                                countryPhoneCode = "+" + country.split("\\,")[0];

                                break;
                            }
                        }
                    }
                }
            }

            // Connect to server to fetch staff
            serverConnection(progressWrapper, "dataQuery");
        }

        return staffView;
    }


    // Display staff
    private void staffDisplay() {
        // Rebuilds the list from the application's retailer staff array, which serverConnection
        // emptied and then refilled, or left empty, for the last fetch. Server field names are
        // mapped to the names the adapter reads.
        Log.w(TAG, "Start of staff Display method with vendor: " + vendorObject);

        // Replacing staffCollection here means unsaved form edits are dropped whenever a fetch
        // completes.
        staffCollection = new JSONArray();
        try {
            if (applicationClass.getRetailerStaffArray().length() > 0) {
                for (int i = 0; i < applicationClass.getRetailerStaffArray().length(); i++) {
                    JSONObject tmpObject = applicationClass.getRetailerStaffArray().getJSONObject(i);

                    JSONObject staffObject = new JSONObject();
                    staffObject.put("staffId", tmpObject.getString("asId"));
                    staffObject.put("staffUserId", tmpObject.getString("asUserId"));
                    staffObject.put("staffType", tmpObject.getString("asType"));
                    staffObject.put("staffName", tmpObject.getString("fullName"));
                    staffObject.put("staffPhone", tmpObject.getString("phoneNumber"));
                    // asRoles arrives as a string holding a JSON array and is parsed into a real
                    // array. A malformed value throws and aborts the whole display, including
                    // setting the adapter.
                    staffObject.put("staffRoles", new JSONArray(tmpObject.getString("asRoles")));

                    staffCollection.put(staffObject);
                }
            }

            Log.v(TAG, "Set dynamic items. Total: " + staffCollection.length());
            // A new adapter per display keeps the holders in step with staffCollection, which
            // collectDynamicItems later reads back through getHolder.
            AD_Dynamic_Staff = new Adapter_Dynamic_Staff(appContext, staffCollection, staffTypes, applicationClass);
            dynamicStaffList.setAdapter(AD_Dynamic_Staff);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Collect the staff entered in the dynamic items, optionally appending an empty entry
    private  boolean collectDynamicItems(boolean addNewField) {
        // Rebuilt from the holders in row order, so index i of staffCollection matches adapter
        // position i; the required-field check below relies on this.
        staffCollection = new JSONArray();

        boolean allItemsFilled = true;

        if (AD_Dynamic_Staff != null) {
            for (int i = 0; i < AD_Dynamic_Staff.getItemCount(); i++) {
                // Reads the row's current inputs through its holder. itemId carries the server id
                // and is empty for rows added in collectDynamicItems.
                Adapter_Dynamic_Staff.DataObjectHolder holder = AD_Dynamic_Staff.getHolder(i);

                String staffId;
                String staffName;
                String staffPhone;
                String staffType;
                JSONArray staffRoles;

                try {
                    staffId = holder.itemId;
                    staffName = holder.fullNameField.getText().toString();
                    staffPhone = holder.phoneNumberField.getText().toString();
                    staffType = holder.typeChooser.getSelectedItem().toString();
                    // Each checked box adds its role code as a string, in the fixed order view
                    // shop, update shop, view orders, update orders, view stock, update stock.
                    // Unchecked boxes add nothing, so a row with no boxes sends an empty array.
                    staffRoles = new JSONArray();

                    // Place the shop data checkboxes
                    String shopRole = holder.viewShop.isChecked() ? "7" : "";
                    if (!TextUtils.isEmpty(shopRole)) {
                        staffRoles.put(shopRole);
                    }

                    shopRole = holder.updateShop.isChecked() ? "16" : "";
                    if (!TextUtils.isEmpty(shopRole)) {
                        staffRoles.put(shopRole);
                    }

                    // Place the order data checkboxes
                    String orderRole = holder.viewOrders.isChecked() ? "5" : "";
                    if (!TextUtils.isEmpty(orderRole)) {
                        staffRoles.put(orderRole);
                    }

                    orderRole = holder.updateOrders.isChecked() ? "14" : "";
                    if (!TextUtils.isEmpty(orderRole)) {
                        staffRoles.put(orderRole);
                    }

                    // Place the stock data checkboxes
                    String stockRole = holder.viewStock.isChecked() ? "39" : "";
                    if (!TextUtils.isEmpty(stockRole)) {
                        staffRoles.put(stockRole);
                    }

                    stockRole = holder.updateStock.isChecked() ? "41" : "";
                    if (!TextUtils.isEmpty(stockRole)) {
                        staffRoles.put(stockRole);
                    }

                    Log.w(TAG, "Item title: " + staffName);

                    // A number with a leading 0 is treated as local: it is cut with getParts, the
                    // last part returned is kept, and countryPhoneCode is put in front. When
                    // countryPhoneCode is empty, the step below still adds "+".
                    if (staffPhone.startsWith("0")) {
                        int numSize = staffPhone.length() - 1;
                        // Only the last element of the returned list survives the loop; if the
                        // list is empty, the number is left as typed.
                        List<String> subString = applicationClass.getParts(staffPhone, numSize);
                        for (String text : subString) {
                            staffPhone = text;
                        }

                        staffPhone = countryPhoneCode + staffPhone;
                    }

                    // Every phone sent to the server starts with "+", so for example "254700"
                    // becomes "+254700"; an empty phone stays empty for the check below.
                    if (!TextUtils.isEmpty(staffPhone) && !staffPhone.startsWith("+")) {
                        staffPhone = "+" + staffPhone;
                    }

                    JSONObject staffObject = new JSONObject();
                    staffObject.put("staffId", staffId);
                    staffObject.put("staffName", staffName);
                    staffObject.put("staffPhone", staffPhone);
                    staffObject.put("staffType", staffType);
                    staffObject.put("staffRoles", staffRoles);

                    staffCollection.put(staffObject);

                    // Stop as soon as an entry misses a required field
                    JSONObject jObject = staffCollection.getJSONObject(i);
                    // The check reads back the object just added, so it tests the phone after
                    // normalisation. A field counts as missing only when empty, so a name of
                    // spaces passes.
                    if (TextUtils.isEmpty(jObject.getString("staffName")) ||
                            TextUtils.isEmpty(jObject.getString("staffPhone")) ||
                            TextUtils.isEmpty(jObject.getString("staffType"))) {
                        allItemsFilled = false;

                        // Breaking here leaves later rows out of staffCollection, but the method
                        // then returns false, so the partial collection is neither sent nor
                        // redisplayed.
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // On a missing field the toast shows, no row is added and no update is sent, because
        // updateStaffDetails checks this return value.
        if (!allItemsFilled) {
            applicationClass.customToast(appContext, getString(R.string.please_add_all_details), Toast.LENGTH_SHORT);
            return false;
        }

        // The blank row is appended after the collected rows, so values already typed in survive
        // the adapter rebuild below.
        if (addNewField) {
            Log.w(TAG, "Proceed to add a dynamic field");

            // Add empty holder for the user to fill in
            JSONObject newJSONObject = new JSONObject();
            try {
                newJSONObject.put("staffId", "");
                newJSONObject.put("staffName", "");
                // The phone field starts with countryPhoneCode so the user types only the local
                // part.
                newJSONObject.put("staffPhone", countryPhoneCode);
                newJSONObject.put("staffType", "");
                newJSONObject.put("staffRoles", new JSONArray());
                staffCollection.put(newJSONObject);

                // Refresh view
                AD_Dynamic_Staff = new Adapter_Dynamic_Staff(appContext, staffCollection, staffTypes, applicationClass);
                dynamicStaffList.setAdapter(AD_Dynamic_Staff);
                // The adapter is used as the lock object; notifyDataSetChanged still runs on the
                // calling thread.
                synchronized (dynamicStaffList.getAdapter()) {
                    AD_Dynamic_Staff.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return true;
    }


    // Collects the staff from the dynamic items and sends the update to the server
    private void updateStaffDetails() {
        Log.w(TAG, "Update staff details");

        try {
            // Validation and collection come first. Only a fully filled form reaches the network,
            // and staffCollection then holds exactly what is sent.
            if (collectDynamicItems(false)) {
                if (!connDetector.isConnectedToInternet()) {
                    applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
                } else {
                    serverConnection(progressWrapper, "updateStaff");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Fetch or update the retailer's staff on the server
    private void serverConnection(final LinearLayout progressWrapper, @NonNull final String typeRequest) {
        Log.v(TAG, "Start of serverConnection with request type: " + typeRequest);

        // This check and the one further down each show their own toast; this one returns before
        // the progress bar is shown.
        if (!connDetector.isConnectedToInternet()) {
            applicationClass.customToast(appContext, appContext.getString(R.string.no_connection), Toast.LENGTH_LONG);
            return;
        }

        // Show the progress bar
        if (progressWrapper != null) {
            progressWrapper.setVisibility(View.VISIBLE);
        }

        // Flush the current staff collection
        applicationClass.setRetailerStaffArray(new JSONArray());

        // Because the shared staff array is emptied before every request, a failed fetch leaves
        // staffDisplay with no rows to show.
        String subUrl = "";
        Map<String, String> myData = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject();
            // Every request carries appSignature, which the application object builds with
            // checkAppSignature and md5, URL-encoded as UTF-8.
            jsonObject.put("appSignature", URLEncoder.encode(applicationClass.md5(applicationClass.checkAppSignature(appContext)), "UTF-8"));
            // Both request types send retId, and only updateStaff adds staffMembers. Any other
            // type leaves subUrl empty.
            switch (typeRequest) {
                case "dataQuery":
                    jsonObject.put("retId", vendorObject.getValue("_id"));
                    subUrl = "Retailers/staff_fetch";
                    break;

                case "updateStaff":
                    jsonObject.put("retId", vendorObject.getValue("_id"));
                    jsonObject.put("staffMembers", staffCollection);
                    subUrl = "Retailers/staff_update";
                    break;
            }

            myData.put("requestData", jsonObject.toString());
        } catch (Exception e) {
            // After this failure the toast shows and the progress bar hides, yet execution
            // continues to the send below with whatever myData holds.
            e.printStackTrace();
            applicationClass.customToast(appContext, getString(R.string.error_please_retry), Toast.LENGTH_SHORT);
            if (progressWrapper != null) {
                progressWrapper.setVisibility(View.GONE);
            }
        }

        if (!connDetector.isConnectedToInternet()) {
            applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
        } else {
            // The endpoint is built from the sub-path chosen in the switch above.
            final String targetUrl = Constants.getApiUrl(subUrl);

            // The form carries the whole JSON payload as a single requestData field, posted
            // together with the request type.
            Utility_HTTP_Volley.getInstance().openConnection(typeRequest, targetUrl, "POST", myData, new Common.ResponseListener<String>() {
                @Override
                public void getResult(String response) {
                    // Both branches parse the same envelope: a JSON object with a status, where a
                    // trimmed "00" means success, and an optional message shown to the user.
                    if (!TextUtils.isEmpty(response)) {
                        switch (typeRequest) {
                            case "dataQuery":
                                try {
                                    JSONObject jsonObject = null;

                                    // nextValue tells an object apart from an array or plain text,
                                    // so a non-object reply is shown raw as a toast instead of
                                    // failing the parse.
                                    Object json = new JSONTokener(response).nextValue();
                                    if (json instanceof JSONObject) {
                                        jsonObject = new JSONObject(response);

                                        String status = jsonObject.getString("status");
                                        if (!TextUtils.isEmpty(status)) {
                                            status = status.trim();
                                        }

                                        Log.d(TAG, "Status received is:" + status);

                                        if (!TextUtils.isEmpty(status) && status.contentEquals("00")) {
                                            // Store the received staff
                                            if (jsonObject.has("staff")) {
                                                // On success without a staff key, the shared array
                                                // stays empty from the flush and the list shows no
                                                // rows.
                                                applicationClass.setRetailerStaffArray(jsonObject.getJSONArray("staff"));
                                            }
                                        } else {
                                            // An error has occurred
                                            Log.e(TAG, "Error occurred with status: " + status);

                                            // The server's message is preferred; without one, the
                                            // raw response body is shown.
                                            if (jsonObject.has("message")) {
                                                applicationClass.customToast(appContext, jsonObject.getString("message"), Toast.LENGTH_SHORT);
                                            } else {
                                                applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                                            }
                                        }
                                    } else {
                                        Log.e(TAG, "Response is not an object: " + response);
                                        applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "Error occurred with response: " + response);
                                    applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                                }

                                break;

                            // The update branch manages the progress bar itself. It hides the bar
                            // on every failure path but leaves it visible on success, where the
                            // chained fetch hides it.
                            case "updateStaff":
                                try {
                                    JSONObject jsonObject = null;

                                    Object json = new JSONTokener(response).nextValue();
                                    if (json instanceof JSONObject) {
                                        jsonObject = new JSONObject(response);

                                        String status = jsonObject.getString("status");
                                        if (!TextUtils.isEmpty(status)) {
                                            status = status.trim();
                                        }

                                        Log.d(TAG, "Status received is:" + status);

                                        if (!TextUtils.isEmpty(status) && status.contentEquals("00")) {
                                            // Show the server's confirmation message
                                            if (jsonObject.has("message")) {
                                                // The chained dataQuery empties the shared array
                                                // again and, once it answers, redraws the list from
                                                // the server's copy.
                                                applicationClass.customToast(appContext, jsonObject.getString("message"), Toast.LENGTH_SHORT);
                                            }

                                            // Updated data recall
                                            serverConnection(progressWrapper, "dataQuery");
                                        } else {
                                            // An error has occurred
                                            Log.e(TAG, "Error occurred with status: " + status);

                                            if (jsonObject.has("message")) {
                                                applicationClass.customToast(appContext, jsonObject.getString("message"), Toast.LENGTH_SHORT);
                                            } else {
                                                applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                                            }

                                            if (progressWrapper != null) {
                                                progressWrapper.setVisibility(View.GONE);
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
                                    e.printStackTrace();
                                    Log.e(TAG, "Error occurred with response: " + response);
                                    applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);

                                    if (progressWrapper != null) {
                                        progressWrapper.setVisibility(View.GONE);
                                    }
                                }

                                break;
                        }
                    } else { // Empty response. Display this to the user
                        // An empty body counts as failure for both request types; for dataQuery
                        // the list is still redrawn below.
                        Log.e(TAG, "Empty response: " + response);
                        applicationClass.customToast(appContext, getString(R.string.error_please_retry), Toast.LENGTH_SHORT);

                        if (progressWrapper != null) {
                            progressWrapper.setVisibility(View.GONE);
                        }
                    }

                    // Both of these steps are skipped for updateStaff: its failure paths already
                    // hid the bar, and on success the chained fetch redraws the list.
                    if (!typeRequest.equals("updateStaff")) {
                        // Hide progress bar if still visible
                        if (progressWrapper != null) {
                            progressWrapper.setVisibility(View.GONE);
                        }
                    }

                    // Display the staff details
                    if (!typeRequest.equals("updateStaff")) {
                        // Runs after every dataQuery outcome, including errors and empty replies,
                        // so the list is redrawn from whatever the shared array holds, possibly
                        // nothing.
                        staffDisplay();
                    }
                }
            });
        }
    }


    // Handles clicks on the view's buttons
    private class ViewClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Log.v(TAG, "ViewClickHandler.onClick() with button id " + v.getId());
            // The ids were set in onCreateView: 1 submits the staff, and 2 validates the existing
            // rows and then adds a blank one.
            switch (v.getId()) {
                case 1:
                    updateStaffDetails();
                    break;

                case 2:
                    collectDynamicItems(true);
                    break;
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // appContext is the hosting activity; it is cast to AppCompatActivity to reach its support
        // action bar and show a back arrow.
        ActionBar actionBar = ((AppCompatActivity) appContext).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.w(TAG, "On resume.");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "On destroy");

        // Send a broadcast to signal the show or hide tabs container for other views
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        // Receivers of "orderAction" get the filter "showOrHideTabs" with filterBoolean true each
        // time this fragment is destroyed.
        Intent newIntent = new Intent("orderAction");
        newIntent.putExtra("filter", "showOrHideTabs");
        newIntent.putExtra("filterBoolean", true);
        localBroadcastManager.sendBroadcast(newIntent);
    }
}
