/*
 * Lets a user view and edit the delivery managers attached to one delivery agent, chosen by the
 * agent id given to newInstance. onCreateView matches that id against the app's cached agents,
 * shows the default-password setting, works out the SIM country's dial code, and then asks the
 * server for the agent's staff. serverConnection posts either a fetch or an update. A successful
 * fetch replaces the stored managers, and staffDisplay then rebuilds the list from those whose
 * shop id matches the agent. The submit and add buttons both go through collectDynamicItems, which
 * rebuilds staffCollection from the adapter's rows, so staffCollection is the state shared by
 * displaying, adding rows and sending updates.
 */
package com.pelrotro.wfpshop.views;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.ConnectionDetector;
import com.pelrotro.wfpshop.communication.Constants;
import com.pelrotro.wfpshop.communication.Utility_HTTP_Volley;
import com.pelrotro.wfpshop.controllers.Adapter_Dynamic_Managers;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.DataObjects;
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
 * Must be created through newInstance, because onCreateView reads the "currentAgentId" argument
 * without checking that arguments exist.
 */
public class Fragment_Staff_Manage_Agent extends BaseFragment {
    public static final String TAG = "Fragment_Staff_AG";

    @BindView(R.id.progressWrapper)
    LinearLayout progressWrapper;
    @BindView(R.id.defaultPassText)
    TextView defaultPassTextView;
    @BindView(R.id.dynamicItemsList)
    RecyclerView dynamicStaffList;
    @BindView(R.id.addDynamicField)
    ImageView addDynamicField;
    @BindView(R.id.submitView)
    LinearLayout submitView;
    /**
     * Set in onCreateView to the host activity; onStart and onDestroy cast it to
     * AppCompatActivity, so they depend on onCreateView having run.
     */
    private Context appContext;
    private Common applicationClass;
    /**
     * Replaced by a new adapter each time the list is displayed or a row is added;
     * collectDynamicItems reads the rows back through getHolder.
     */
    private Adapter_Dynamic_Managers AD_Dynamic_Staff;
    private ConnectionDetector connDetector;
    /**
     * Holds the dial code with a leading plus, taken from the SIM country. It stays empty when the
     * permission is missing, there is no telephony service or no country entry matches; numbers
     * starting with 0 then get no dial code, only a "+".
     */
    private String countryPhoneCode = "";
    /**
     * After staffDisplay it holds the matching managers' server JSON. After collectDynamicItems it
     * holds upload objects with delMId, fullName, phoneNumber and delMDistrictsServed. An
     * updateStaff request sends whatever it holds at that moment.
     */
    private JSONArray staffCollection = new JSONArray();
    /**
     * The agent whose "_id" matched the argument; that "_id" is sent as trId in every request and
     * is used to filter managers.
     */
    private DataObjects.DataObject_Generic agentObject;

    /**
     * Stores the id under "currentAgentId", the key that onCreateView reads back.
     */
    public static Fragment_Staff_Manage_Agent newInstance(String agentId) {
        Fragment_Staff_Manage_Agent fragment = new Fragment_Staff_Manage_Agent();
        Bundle bundle = new Bundle();
        bundle.putString("currentAgentId", agentId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the fragment receives the home/up item in onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflateAndBind(inflater, container, R.layout.fragment_staff_manage);

        // Consumes every touch on the root so that touches are not passed on to views behind this
        // fragment.
        rootView.setOnTouchListener((v, event) -> true);
        appContext = getActivity();
        connDetector = new ConnectionDetector(appContext);
        applicationClass = (Common) getActivity().getApplication();
        String currentAgentId = getArguments().getString("currentAgentId");

        //	Load exact agent object
        ArrayList<DataObjects.DataObject_Generic> agentsArray = applicationClass.fetchDeliveryAgentDetails();
        // Linear search by "_id" that stops at the first match, so with duplicate ids the earliest
        // cached agent is used.
        for (int a = 0; a < agentsArray.size(); a++) {
            DataObjects.DataObject_Generic agentItem = agentsArray.get(a);
            if (agentItem.getValue("_id").equals(currentAgentId)) {
                //	Found the one
                agentObject = agentItem;
                break;
            }
        }

        Log.v(TAG, "Chosen agent object: " + agentObject.getValue("jsonDetails"));
        ViewClickHandler clickHandler = new ViewClickHandler();
        // Replaces the layout ids with 1 and 2 so that ViewClickHandler can switch on them. The
        // bound fields already hold these views, so later lookups by the layout ids would not find
        // them.
        submitView.setId(1);
        addDynamicField.setId(2);
        submitView.setOnClickListener(clickHandler);
        addDynamicField.setOnClickListener(clickHandler);
        // When offline the listeners are still attached, but the password note, the dial code and
        // the staff fetch are all skipped, so the list stays empty.
        if (!connDetector.isConnectedToInternet()) {
            applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
            return rootView;
        }
        //	Iterate all settings and find the default password
        String defaultPassword = "";
        // Settings entries are objects with "constId" and "constValue". The first entry whose
        // constId equals the default-password constant supplies the note. If none matches, the
        // text is set to an empty string; a malformed entry throws before setText and leaves the
        // layout's text as it was.
        JSONArray unique_SettingsArray = applicationClass.getSettingsArray();
        try {
            for (int i = 0; i < unique_SettingsArray.length(); i++) {
                if (unique_SettingsArray.getJSONObject(i).getString("constId").equals(Constants.RESPONSE_SETTING_DEFAULT_PASS)) {
                    //	Found our variable
                    defaultPassword = getString(R.string.note_default_password_is) + " " + unique_SettingsArray.getJSONObject(i).getString("constValue");
                    break;
                }
            }
            defaultPassTextView.setText(defaultPassword);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        //	Request permission to access phone state
        if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "Permission to access phone state is missing");
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, Constants.PHONE_STATE_PERMISSION_REQUEST_CODE);
        } else {
            //	Load country details
            TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // Two-letter ISO country of the SIM in lower case, or empty when it is
                // unavailable; it is upper-cased before matching.
                String countryCode = telephonyManager.getSimCountryIso();
                Log.w("country code:", countryCode);
                String[] country_codes = getResources().getStringArray(R.array.countryCodes);
                // apply country dial code check
                if (!TextUtils.isEmpty(countryCode)) {
                    // Each entry is searched for the upper-cased ISO code as a substring, and its
                    // first comma-separated field is used as the dial code. For example, an entry
                    // "44,GB" with SIM code "gb" gives "+44". The first entry that contains the
                    // code wins.
                    for (String countryIDs : country_codes) {
                        if (countryIDs.contains(countryCode.toUpperCase())) {
                            countryPhoneCode = "+" + countryIDs.split(",")[0];
                            break;
                        }
                    }
                }
            }
        }
        // Runs whenever the device was online above, whatever the permission outcome; a successful
        // response leads to staffDisplay.
        serverConnection(progressWrapper, "dataQuery");
        return rootView;
    }

    /**
     * Rebuilds the list from the stored managers as last refreshed by a dataQuery. Because the
     * adapter is replaced, any unsaved edits in the rows are discarded.
     */
    private void staffDisplay() {
        //	Staff operation; create a dynamic view
        Log.w(TAG, "Start of staff Display method with vendor: " + agentObject);
        staffCollection = new JSONArray();
        try {
            ArrayList<DataObjects.DataObject_Generic> staffDetails = applicationClass.fetchDeliveryManagers();
            if (staffDetails.size() > 0) {
                for (int m = 0; m < staffDetails.size(); m++) {
                    // Each stored manager keeps its server JSON under "jsonDetails". If one entry
                    // lacks "delMAgentShopId", the JSONException aborts the whole loop, and the
                    // adapter is then not replaced.
                    JSONObject staffJSON = new JSONObject(staffDetails.get(m).getValue("jsonDetails"));

                    //	Apply check to only show managers that belong to this agent
                    Log.w(TAG, "Compare agent id: " + agentObject.getValue("_id") + " to manager shop id: " + staffJSON.getString("delMAgentShopId"));
                    // Keeps only managers whose delMAgentShopId equals this agent's "_id", in
                    // stored order.
                    if (agentObject.getValue("_id").equals(staffJSON.getString("delMAgentShopId"))) {
                        staffCollection.put(staffJSON);
                    }
                }
            }
            Log.v(TAG, "Set dynamic items. Total: " + staffCollection.length());
            //	Dynamic items display
            AD_Dynamic_Staff = new Adapter_Dynamic_Managers(appContext, staffCollection, agentObject, applicationClass);
            dynamicStaffList.setAdapter(AD_Dynamic_Staff);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Rebuilds staffCollection from the adapter rows, turning selected district titles into ids
     * and normalising phone numbers. It returns false and shows a toast at the first row with an
     * empty name or phone. Otherwise it returns true, and when addField is set it appends a blank
     * row and replaces the adapter. Without an adapter, staffCollection stays empty, and a
     * requested blank row becomes the only row.
     */
    private boolean collectDynamicItems(boolean addField) {
        boolean validRun = true;
        staffCollection = new JSONArray();
        if (AD_Dynamic_Staff != null) {
            for (int m = 0; m < AD_Dynamic_Staff.getItemCount(); m++) {
                // Gets the row at position m; its id, name field, phone field and district chooser
                // are read below.
                Adapter_Dynamic_Managers.DataObjectHolder holder = AD_Dynamic_Staff.getHolder(m);
                try {
                    String itemId = holder.itemId;
                    String itemTitle = holder.fullNameField.getText().toString();
                    String phoneNumber = holder.phoneNumberField.getText().toString();
                    List<String> districtTitles = holder.districtsServedChooser.getSelectedItems();
                    List<String> districtIds = new ArrayList<>();
                    // Compares each selected title with every district's "distTitle" and adds the
                    // "distId" of every match. Two districts that share a title are both added,
                    // and a title with no match adds nothing. Errors on single districts are only
                    // logged.
                    if (districtTitles.size() > 0) {
                        for (String title : districtTitles) {
                            for (int d = 0; d < applicationClass.getDistrictsArray().length(); d++) {
                                try {
                                    JSONObject distObject = applicationClass.getDistrictsArray().getJSONObject(d);
                                    if (title.equals(distObject.getString("distTitle"))) {
                                        districtIds.add(distObject.getString("distId"));
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                    Log.w(TAG, "Item title: " + itemTitle + " and districts: " + districtIds + " and dist titles: " + districtTitles);
                    //	Perform 'phone number' sorting
                    if (phoneNumber.startsWith("0")) {
                        //	Take the last part of the number and prefix it with the country dial code
                        int charCount = phoneNumber.length() - 1;
                        List<String> phoneParts = applicationClass.getParts(phoneNumber, charCount);
                        for (String part : phoneParts) {
                            phoneNumber = part;
                        }
                        phoneNumber = countryPhoneCode + phoneNumber;
                    }
                    //	Last rule; a number needs to start with '+' sign
                    if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber.startsWith("+")) {
                        phoneNumber = "+" + phoneNumber;
                    }
                    JSONObject uploadObject = new JSONObject();
                    uploadObject.put("delMId", itemId);
                    uploadObject.put("fullName", itemTitle);
                    uploadObject.put("phoneNumber", phoneNumber);
                    uploadObject.put("delMDistrictsServed", districtIds);
                    staffCollection.put(uploadObject);
                    //	Test for string emptiness
                    JSONObject itemObject = staffCollection.getJSONObject(m);
                    if (TextUtils.isEmpty(itemObject.getString("fullName")) || TextUtils.isEmpty(itemObject.getString("phoneNumber"))) {
                        validRun = false;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!validRun) {
            applicationClass.customToast(appContext, getString(R.string.please_add_all_details), Toast.LENGTH_SHORT);
            return false;
        } else if (addField) {
            Log.w(TAG, "Proceed to add a dynamic field");
            JSONObject setObject = new JSONObject();
            try {
                setObject.put("delMId", "");
                setObject.put("fullName", "");
                setObject.put("phoneNumber", "");
                setObject.put("delMDistrictsServed", "[]");
                staffCollection.put(setObject);
                AD_Dynamic_Staff = new Adapter_Dynamic_Managers(appContext, staffCollection, agentObject, applicationClass);
                dynamicStaffList.setAdapter(AD_Dynamic_Staff);
                synchronized (dynamicStaffList.getAdapter()) {
                    AD_Dynamic_Staff.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Collects and validates every row before checking connectivity, so no update is sent while
     * any row has an empty name or phone.
     */
    private void updateStaffDetails() {
        Log.w(TAG, "Update staff details");
        try {
            //	Collect all data and proceed to action
            boolean collected = collectDynamicItems(false);
            if (collected) {
                if (!connDetector.isConnectedToInternet()) {
                    applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
                    return;
                }
                serverConnection(progressWrapper, "updateStaff");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one request whose API path depends on requestType: "dataQuery" goes to
     * delivery/staff_fetch and "updateStaff" goes to delivery/staff_update. The body is a single
     * form field, "requestData", holding a JSON string with appSignature and trId, plus
     * staffMembers for updates. Any other requestType leaves requestUrl empty.
     */
    private void serverConnection(final LinearLayout progressBar, final String requestType) {
        Log.v(TAG, "Start of serverConnection with request type: " + requestType);
        if (!connDetector.isConnectedToInternet()) {
            //	No connection
            applicationClass.customToast(appContext, appContext.getString(R.string.no_connection), Toast.LENGTH_LONG);
            return;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        //	Init the data array
        applicationClass.setRetailerStaffArray(new JSONArray());
        String requestUrl = "";
        //	Define the url destination and data object to pass
        Map<String, String> dataMapRequest = new HashMap<>();
        try {
            JSONObject jsonParams = new JSONObject();
            // The signature is the md5 of the app signature check, URL-encoded as UTF-8 before it
            // is put into the JSON.
            String appSignature = applicationClass.md5(applicationClass.checkAppSignature(appContext));
            jsonParams.put("appSignature", URLEncoder.encode(appSignature, "UTF-8"));
            //	Switch operation based on request type
            switch (requestType) {
                case "dataQuery":
                    //	Fetch the staff of this agent
                    jsonParams.put("trId", agentObject.getValue("_id"));
                    requestUrl = "delivery/staff_fetch";
                    break;
                case "updateStaff":
                    jsonParams.put("trId", agentObject.getValue("_id"));
                    // Sends staffCollection exactly as collectDynamicItems last built it.
                    jsonParams.put("staffMembers", staffCollection);
                    requestUrl = "delivery/staff_update";
                    break;
            }
            dataMapRequest.put("requestData", jsonParams.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            applicationClass.customToast(appContext, getString(R.string.error_please_retry), Toast.LENGTH_SHORT);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
        //	Sent and proceed to listen to response from server side
        if (!connDetector.isConnectedToInternet()) {
            applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
        } else {
            //	Online; proceed
            Utility_HTTP_Volley.getInstance().openConnection(requestType, Constants.getApiUrl(requestUrl), "POST", dataMapRequest, response -> {
                // An empty response shows the retry toast and hides the progress view.
                if (!TextUtils.isEmpty(response)) {
                    switch (requestType) {
                        case "dataQuery":
                            try {
                                // Check if response is valid json
                                if ((new JSONTokener(response).nextValue() instanceof JSONObject)) {
                                    JSONObject responsObject = new JSONObject(response);
                                    String status = responsObject.getString("status");
                                    if (!TextUtils.isEmpty(status)) {
                                        status = status.trim();
                                    }
                                    Log.d(TAG, "Status received is:" + status);
                                    // After trimming, status "00" means success; any other status
                                    // shows the server's "message", or the raw response if there
                                    // is none.
                                    if (!TextUtils.isEmpty(status) && status.contentEquals("00")) {
                                        if (responsObject.has("delivery_managers")) {
                                            //	Purge all earlier stored objects
                                            applicationClass.getDB().deleteAll("delivery_managers");
                                            JSONArray delivery_itemsArray = responsObject.getJSONArray("delivery_managers");
                                            for (int a = 0; a < delivery_itemsArray.length(); a++) {
                                                JSONObject delivery_itemObject = delivery_itemsArray.getJSONObject(a);
                                                if (delivery_itemObject.has("delMId")) {
                                                    //	Save to database
                                                    DataObjects.DataObject_Generic managerObject = new DataObjects.DataObject_Generic(delivery_itemObject.getString("delMId"), delivery_itemObject.toString());
                                                    applicationClass.getDB().saveDeliveryManager(managerObject);
                                                }
                                            }
                                        }
                                        staffDisplay();
                                    } else {
                                        //	Response got but with error
                                        Log.e(TAG, "Error occurred with status: " + status);
                                        if (responsObject.has("message")) {
                                            applicationClass.customToast(appContext, responsObject.getString("message"), Toast.LENGTH_SHORT);
                                        } else {
                                            applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                                        }
                                    }
                                } else {
                                    //	Response got but with error
                                    Log.e(TAG, "Response is not an object: " + response);
                                    applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Log.e(TAG, "Error occurred with response: " + response);
                                applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                            }
                            break;
                        case "updateStaff":
                            try {
                                // Check if response is valid json
                                if ((new JSONTokener(response).nextValue() instanceof JSONObject)) {
                                    JSONObject responsObject = new JSONObject(response);
                                    String status = responsObject.getString("status");
                                    if (!TextUtils.isEmpty(status)) {
                                        status = status.trim();
                                    }
                                    Log.d(TAG, "Status received is:" + status);
                                    if (!TextUtils.isEmpty(status) && status.contentEquals("00")) {
                                        if (responsObject.has("message")) {
                                            applicationClass.customToast(appContext, responsObject.getString("message"), Toast.LENGTH_SHORT);
                                        }
                                        //	Re-request data from server before re-listing
                                        serverConnection(progressBar, "dataQuery");
                                    } else {
                                        //	Response got but with error
                                        Log.e(TAG, "Error occurred with status: " + status);
                                        if (responsObject.has("message")) {
                                            applicationClass.customToast(appContext, responsObject.getString("message"), Toast.LENGTH_SHORT);
                                        } else {
                                            applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                                        }
                                        if (progressBar != null) {
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    //	Response got but with error
                                    Log.e(TAG, "Response is not an object: " + response);
                                    applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Log.e(TAG, "Error occurred with response: " + response);
                                applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                            break;
                    }
                } else {
                    //	Error contacting server
                    Log.e(TAG, "Empty response: " + response);
                    applicationClass.customToast(appContext, appContext.getString(R.string.error_please_retry), Toast.LENGTH_SHORT);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
                // For updateStaff the progress view is hidden only in the error branches above;
                // after a successful update, the follow-up dataQuery callback hides it.
                if (!requestType.equals("updateStaff")) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow acts as a back press on the host activity.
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
    public void onStart() {
        super.onStart();
        // appContext is set in onCreateView, so this relies on the view having been created first
        // and the host being an AppCompatActivity.
        //	>> enable home arrow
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
        // Only while still attached, swaps the back arrow set in onStart for the drawer menu icon.
        if (isAdded()) {
            //	>> set back drawer icon
            ActionBar actionBar = ((AppCompatActivity) appContext).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /**
     * Dispatches on the ids set in onCreateView: 1 is submit and 2 is add row; any other id is
     * ignored.
     */
    private class ViewClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Log.v(TAG, "ViewClickHandler.onClick() with button id " + v.getId());
            switch (v.getId()) {
                case 1:
                    updateStaffDetails();
                    break;
                case 2:
                    // The result is ignored; if any row is incomplete, only the toast appears and
                    // no row is added.
                    collectDynamicItems(true);
                    break;
            }
        }
    }
}
