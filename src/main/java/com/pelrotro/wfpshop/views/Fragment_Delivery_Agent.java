package com.pelrotro.wfpshop.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.material.textfield.TextInputEditText;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.ConnectionDetector;
import com.pelrotro.wfpshop.communication.Constants;
import com.pelrotro.wfpshop.communication.Utility_HTTP_Volley;
import com.pelrotro.wfpshop.controllers.Adapter_Delivery_Requests;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.DataObjects.DataObject_Generic;
import com.pelrotro.wfpshop.storage.DataObjects.DataObject_User;
import com.pelrotro.wfpshop.views.components.BaseFragment;
import com.pelrotro.wfpshop.views.components.MultiSelectionSpinner;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Fragment_Delivery_Agent extends BaseFragment {

    public static final String TAG = "Frag_D_Agent";

    private int activeTab = 0;

    @BindView(R.id.mainDeliveryView) ViewGroup parentItem;
    @BindView(R.id.radioDetails) RadioGroup radioDetails;

    @BindView(R.id.agentBusiness) ScrollView agentBusinessView;
    @BindView(R.id.businessTitle) TextInputEditText businessTitleField;
    @BindView(R.id.contractNo) TextInputEditText contractNoField;
    @BindView(R.id.businessEmail) TextInputEditText businessEmailField;
    @BindView(R.id.districtsServed) TextView districtsServedView;
    @BindView(R.id.submitView) LinearLayout submitView;
    @BindView(R.id.manageEmployees) Button manageEmployees;

    @BindView(R.id.agentRequests) RelativeLayout agentRequestsView;
    @BindView(R.id.districtChooser) MultiSelectionSpinner districtChooser;
    @BindView(R.id.districtFilter) ImageView districtFilterView;
    @BindView(R.id.progressWrapper) LinearLayout progressWrapper;
    @BindView(R.id.requestsList) RecyclerView requestsList;
    @BindView(R.id.noRequests) TextView noRequestsView;
    @BindView(R.id.retryView) ImageView retryView;
    @BindView(R.id.nutritionalRequests) Button nutritionalRequests;

    private boolean isDeliveryManager = false;

    private Context appContext;
    private Common applicationClass;
    private ConnectionDetector connDetector;
    private DataObject_Generic agentObject;

    private String bizTitle;
    private String bizContractNo;
    private String bizEmail;

    // Creates a new instance that initially shows the given tab
    public static Fragment_Delivery_Agent newInstance(final int activeTab) {

        final Fragment_Delivery_Agent fragment = new Fragment_Delivery_Agent();

        final Bundle args = new Bundle();
        // The tab is passed through arguments so that it is still available when the fragment is
        // recreated.
        args.putInt("activeTab", activeTab);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        Log.d(TAG, "Registering receiver for change in data mode");
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        final IntentFilter filter = new IntentFilter("shopAction");
        // The receiver listens for the "shopAction" action and reacts only when the "filter" extra
        // is "refreshRequestsList".
        broadcastManager.registerReceiver(dataChangeReceiver, filter);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View rootView = inflateAndBind(inflater, container, R.layout.fragment_delivery_agent);

        appContext = getActivity();
        applicationClass = (Common) getActivity().getApplication();
        connDetector = new ConnectionDetector(appContext);

        // Find out agent role to determine if allowed to edit his business or not
        final DataObject_User logonSesObj = applicationClass.fetchCurrentUser();
        final String deliverRole = logonSesObj.getValue("roleGroupId");
        // Only the role group id "12" is treated as a delivery manager. Any other value, including
        // an empty one, gets the editable agent view.
        isDeliveryManager = deliverRole.equals(Constants.USER_ROLE_GROUP_DELIVERY_MANAGER);

        if (getArguments() != null) {
            activeTab = getArguments().getInt("activeTab");
        }

        // React to user clicks on item
        radioDetails.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radioBusiness) {
                agentBusinessView.setVisibility(View.VISIBLE);
                agentRequestsView.setVisibility(View.GONE);
            } else {
                agentBusinessView.setVisibility(View.GONE);
                agentRequestsView.setVisibility(View.VISIBLE);
            }
        });

        // Initial state for when fragment is first created
        if (activeTab == 1) {
            agentBusinessView.setVisibility(View.GONE);
            agentRequestsView.setVisibility(View.VISIBLE);
            // check() fires the listener above, which sets the same visibility again. The explicit
            // set here keeps the initial state correct either way.
            radioDetails.check(R.id.radioRequests);
        } else {
            agentBusinessView.setVisibility(View.VISIBLE);
            agentRequestsView.setVisibility(View.GONE);
            radioDetails.check(R.id.radioBusiness);
        }

        // Show agent business profile data if available
        businessDetailsManagement();

        // Load and show delivery requests from the server
        requestsManagement();

        // Retry reruns the full setup, so the spinner items and the filter listener are set again
        // along with a new fetch.
        retryView.setOnClickListener(view -> requestsManagement());

        nutritionalRequests.setOnClickListener(v -> {

            final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Replace whatever is in the fragment_container view with this fragment
            // and add the transaction to the back stack so the user can navigate back
            transaction.replace(R.id.content_frame, new Fragment_Agent_Nutritional());
            transaction.addToBackStack(null);

            // Commit the transaction
            transaction.commit();
        });

        // The soft keyboard is kept hidden when this screen opens, even though the business fields
        // can take text.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return rootView;
    }

    // Refresh the delivery requests when asked to through a local broadcast
    private BroadcastReceiver dataChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.v(TAG, "onReceive at broadcast receiver");

            Bundle bundle = intent.getExtras();
            if (bundle != null) {

                final String filterValue = bundle.getString("filter");
                Log.w(TAG, "Filter type received is: " + filterValue);

                if (!TextUtils.isEmpty(filterValue)) {

                    switch (filterValue) {

                        case "refreshRequestsList":

                            // Fetch data from server on the delivery requests
                            serverConnection("dataQuery", progressWrapper);
                            break;

                        default:
                            break;
                    }
                }
            } else Log.e(TAG, "bundle is null ");
        }
    };

    private void businessDetailsManagement() {

        // Display data from delivery_agents table
        showBusinessData();

        submitView.setOnClickListener(view -> {

            // Send the updated business data to the server
            updateBusinessData();
        });

        manageEmployees.setOnClickListener(v -> {

            // Launch manage staff screen
            final FragmentTransaction fragmentTransaction = ((AppCompatActivity) appContext).getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
            // The staff screen receives the agent's "_id" from the record loaded in
            // showBusinessData.
            fragmentTransaction.replace(R.id.content_frame, Fragment_Staff_Manage_Agent.newInstance(agentObject.getValue("_id")));
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        });
    }

    private void showBusinessData() {

        // Read data from singleton and show the info in screen
        final ArrayList<DataObject_Generic> dataList = applicationClass.fetchDeliveryAgentDetails();
        // Only the first cached agent record is used; with none, there is nothing to display.
        agentObject = dataList.isEmpty() ? null : dataList.get(0);

        // If record is found then display details for the first available
        if (agentObject != null) {

            // Expand the json object and display details in screen
            try {

                // The agent's details are stored as a JSON string. Any missing key throws, and the
                // catch below leaves the remaining fields unfilled.
                final JSONObject agentDetails = new JSONObject(agentObject.getValue("jsonDetails"));

                // Display business title and contract number
                businessTitleField.setText(agentDetails.getString("trTitle"));
                contractNoField.setText(agentDetails.getString("trContractNo"));
                // Show email address when available
                if (!TextUtils.isEmpty(agentDetails.getString("trEmail")) &&
                        !agentDetails.getString("trEmail").equals("null")) {
                    businessEmailField.setText(agentDetails.getString("trEmail"));
                }

                // A delivery manager may not edit the business details;
                // contract no and email are shown as hidden
                if (isDeliveryManager) {

                    businessTitleField.setEnabled(false);
                    contractNoField.setEnabled(false);
                    businessEmailField.setEnabled(false);

                    // For managers the contract number and email are replaced by a placeholder and
                    // the fields are disabled. The submit view is hidden as well, so this
                    // placeholder text is never sent by updateBusinessData.
                    contractNoField.setText(getString(R.string.hidden));
                    businessEmailField.setText(getString(R.string.hidden));

                    submitView.setVisibility(View.GONE);
                    manageEmployees.setVisibility(View.GONE);
                }

                // Parse the districts served to array and lookup district titles...
                final JSONArray districtsServedArray = new JSONArray(agentDetails.getString("trDistrictsServed"));
                ArrayList<String> agentDistrictIds = new ArrayList<>();
                for (int i = 0; i < districtsServedArray.length(); i++) {

                    agentDistrictIds.add(districtsServedArray.getString(i));
                }

                // Show only the districts served in the textview
                final StringBuilder districtTitlesString = new StringBuilder();
                // Titles follow the order of the global district array, not the agent's own order.
                // Each matched title is followed by ", ", so the text ends with a trailing
                // separator, e.g. "A, B, ".
                for (int i = 0; i < applicationClass.getDistrictsArray().length(); i++) {

                    try {

                        if (agentDistrictIds.contains(applicationClass.getDistrictsArray().getJSONObject(i).getString("distId"))) {
                            districtTitlesString.append(applicationClass.getDistrictsArray().getJSONObject(i).getString("distTitle"));
                            districtTitlesString.append(", ");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                districtsServedView.setText(districtTitlesString.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else manageEmployees.setVisibility(View.GONE);
    }

    private void updateBusinessData() {

        // Collect and validate the data from the input fields
        bizTitle = businessTitleField.getText().toString();
        bizContractNo = contractNoField.getText().toString();
        bizEmail = businessEmailField.getText().toString();

        // Fields are checked in order, and only the first empty one gets an error. Nothing is sent
        // until all three have text.
        if (TextUtils.isEmpty(bizTitle)) {
            businessTitleField.setError(getString(R.string.please_enter));
        } else if (TextUtils.isEmpty(bizContractNo)) {
            contractNoField.setError(getString(R.string.please_enter));
        } else if (TextUtils.isEmpty(bizEmail)) {
            businessEmailField.setError(getString(R.string.please_enter));
        } else {

            // Proceed only if online
            if (!connDetector.isConnectedToInternet()) {

                // Tell the user if there's no internet connectivity
                applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);

            } else {

                // Send information to server
                serverConnection("updateShop", progressWrapper);
            }
        }
    }

    // Show logistics requests to the agent in his service area
    private void requestsManagement() {

        ArrayList<String> agentDistrictIds = new ArrayList<>();
        try {
            final JSONArray districtsServedArray;

            // If user is manager then get details from associated shop, otherwise get details from object
            if (isDeliveryManager) {

                // A manager's districts come from the first delivery-manager record. The raw JSON
                // text is searched for the key "delMShopDistricts". If the key appears anywhere,
                // the shop districts win; otherwise delMDistrictsServed is used.
                if (applicationClass.fetchDeliveryManagers().get(0).getValue("jsonDetails").contains("delMShopDistricts")) {

                    districtsServedArray = new JSONArray(new JSONObject(applicationClass.fetchDeliveryManagers().get(0)
                            .getValue("jsonDetails")).getString("delMShopDistricts"));
                } else {

                    districtsServedArray = new JSONArray(new JSONObject(applicationClass.fetchDeliveryManagers().get(0)
                            .getValue("jsonDetails")).getString("delMDistrictsServed"));
                }
            } else {

                // For a non-manager this reads agentObject, which showBusinessData sets. That is
                // why onCreateView calls businessDetailsManagement before requestsManagement;
                // reversing the order would leave agentObject null here. The resulting exception
                // is caught, and the district list stays empty.
                districtsServedArray = new JSONArray(new JSONObject(agentObject.getValue("jsonDetails")).getString("trDistrictsServed"));
            }

            for (int i = 0; i < districtsServedArray.length(); i++) {

                agentDistrictIds.add(districtsServedArray.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Show list of titles of districts served by the agent, allowing more than one to be selected
        ArrayList<String> districtTitlesArray = new ArrayList<>();

        // Show only the districts served in the spinner
        for (int i = 0; i < applicationClass.getDistrictsArray().length(); i++) {

            try {
                final JSONObject districtObject = applicationClass.getDistrictsArray().getJSONObject(i);
                if (agentDistrictIds.contains(districtObject.getString("distId"))) {
                    districtTitlesArray.add(districtObject.getString("distTitle"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Items are set only when at least one served district matched. Otherwise the spinner
        // keeps whatever items it had before.
        if (districtTitlesArray.size() > 0) districtChooser.setItems(districtTitlesArray);

        // On clicking the icon do a lookup to find ids from titles and use ids to query the local db
        districtFilterView.setOnClickListener(view -> {

            // Continue only if districts were selected...
            List<String> chosenDistricts = districtChooser.getSelectedItems();
            ArrayList<String> districtIdsArray = new ArrayList<>();
            // With nothing selected in the spinner, tapping the filter icon does nothing. The
            // current list stays as it is rather than being reset.
            if (chosenDistricts.size() > 0) {

                for (String districtTitle : chosenDistricts) {
                    // Selected titles are mapped back to ids by scanning every district. If two
                    // districts share a title, both ids are added.
                    for (int i = 0; i < applicationClass.getDistrictsArray().length(); i++) {

                        try {
                            final JSONObject aDistrictObject = applicationClass.getDistrictsArray().getJSONObject(i);
                            if (districtTitle.equals(aDistrictObject.getString("distTitle"))) {
                                districtIdsArray.add(aDistrictObject.getString("distId"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Show the requests...
                showServiceRequests(districtIdsArray);
            }
        });

        // Show requests populated locally depending on whether is online or not
        if (!connDetector.isConnectedToInternet()) {

            // Tell the user if there's no internet connectivity
            applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);

            // Even if not connected...then display the values contained in the db...
            showServiceRequests(null);

        } else {

            // Fetch data from server on the delivery requests
            serverConnection("dataQuery", progressWrapper);
        }
    }

    // Display delivery requests in agent's service area, optionally filtered by district ids
    private void showServiceRequests(final ArrayList<String> districtIdsArray) {

        //Collect the requests from the db and populate here..
        ArrayList<DataObject_Generic> deliveryRequests = applicationClass.fetchDeliveryServices();
        Log.w(TAG, "display delivery requests. Size: " + deliveryRequests.size());

        if (deliveryRequests.size() > 0) {

            //Filter the list based on the districts received from the parameter...
            if (districtIdsArray != null && districtIdsArray.size() > 0) {

                final ArrayList<DataObject_Generic> filteredDeliveryRequests = new ArrayList<>();
                // A JSONException on any request stops the loop before the assignment below. In
                // that case the whole unfiltered list is displayed.
                try {

                    //Check the details against the list of districts supplied...
                    for (DataObject_Generic aRequest : deliveryRequests) {
                        final JSONObject requestObject = new JSONObject(aRequest.getValue("jsonDetails"));

                        if (districtIdsArray.contains(requestObject.getString("servCustomerDistrictId"))) {
                            filteredDeliveryRequests.add(aRequest);
                        }
                    }

                    //Now set the variable with filtered requests
                    deliveryRequests = filteredDeliveryRequests;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            for (DataObject_Generic service : deliveryRequests) {
                Log.w(TAG, "display service: " + service.getValue("jsonDetails"));
            }

            // The size is checked again because the district filter can reduce a non-empty list to
            // zero. In that case the "no requests" text is shown but the retry icon stays hidden.
            if (deliveryRequests.size() > 0) {

                // Initialize the adapter class with the list and some basic data
                Adapter_Delivery_Requests requestsAdapter = new
                        Adapter_Delivery_Requests(appContext, deliveryRequests, applicationClass);

                // Set the adapter with the recycler view
                requestsList.setAdapter(requestsAdapter);
                requestsList.setVisibility(View.VISIBLE);
                noRequestsView.setVisibility(View.GONE);
                retryView.setVisibility(View.GONE);

            } else {

                // Show textview indicating that no requests are available...
                requestsList.setVisibility(View.GONE);
                noRequestsView.setVisibility(View.VISIBLE);
                retryView.setVisibility(View.GONE);
            }
        } else {

            // The retry icon appears only when the local store holds no requests at all. Tapping
            // it reruns requestsManagement, which fetches from the server again.
            requestsList.setVisibility(View.GONE);
            noRequestsView.setVisibility(View.VISIBLE);
            retryView.setVisibility(View.VISIBLE);
        }
    }

    /***
     * In this method all server communication is made to the various URLs
     *
     * @param requestType the identifier of the request type
     * @param progressView reference to the progress view that should be hidden. null if not to apply
     */
    private void serverConnection(final String requestType, final LinearLayout progressView) {

        Log.v(TAG, "Start of server connection with request type: " + requestType);
        //Determine if fragment had been added or not
        if (!isAdded()) return;

        // Display error message in case of no connectivity
        if (!connDetector.isConnectedToInternet()) {

            applicationClass.customToast(appContext, appContext.getString(R.string.no_connection), Toast.LENGTH_LONG);
            return;

        } else if (progressView != null) progressView.setVisibility(View.VISIBLE);

        final Map<String, String> jsonParams = new HashMap<>();

        String apiUrl = "";
        try {
            final JSONObject postObject = new JSONObject();

            // Send app signature and confirm through server side
            final String signature = URLEncoder.encode(applicationClass.md5(applicationClass.checkAppSignature(appContext)), "UTF-8");
            postObject.put("appSignature", signature);

            switch (requestType) {

                //Download all delivery requests
                case "dataQuery":

                    final JSONArray jsonArray = new JSONArray();
                    jsonArray.put("delivery_requests");

                    postObject.put("queryType", jsonArray);
                    // The query is scoped by the agent's "_id", sent as trId. "delivery_requests"
                    // is the only query type requested.
                    postObject.put("trId", agentObject.getValue("_id"));

                    //Form the URL for all delivery requests in agent's area
                    apiUrl = "Query/general";
                    break;

                case "updateShop":

                    // The same trId identifies the business whose title, contract number and email
                    // are replaced.
                    postObject.put("trId", agentObject.getValue("_id"));
                    postObject.put("bizTitle", bizTitle);
                    postObject.put("contractNo", bizContractNo);
                    postObject.put("emailAddress", bizEmail);

                    //Form the URL for updating agent's business details
                    apiUrl = "delivery/update_business";
                    break;

                default:
                    break;
            }

            // The whole request object is sent as a single string form parameter named
            // requestData.
            jsonParams.put("requestData", postObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
            applicationClass.customToast(appContext, getString(R.string.error_please_retry), Toast.LENGTH_SHORT);

            if (progressView != null) progressView.setVisibility(View.GONE);
            return;
        }

        // Proceed only if online
        if (!connDetector.isConnectedToInternet()) {

            applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
            return;
        }

        final Utility_HTTP_Volley volleyConnector = Utility_HTTP_Volley.getInstance();
        // The callback handles the response according to the request type that started the call,
        // so the same type string must be passed to openConnection.
        volleyConnector.openConnection(requestType, Constants.getApiUrl(apiUrl), "POST", jsonParams, (Common.ResponseListener<String>) response -> {

            if (!TextUtils.isEmpty(response)) {

                switch (requestType) {

                    //Update business details
                    case "updateShop":

                        try {

                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONObject) {

                                JSONObject serverResponse = new JSONObject(response);
                                String responseStatus = serverResponse.getString("status");

                                // trim above value received from the server
                                if (!TextUtils.isEmpty(responseStatus)) {
                                    responseStatus = responseStatus.trim();
                                }

                                Log.d(TAG, "Status received is:" + responseStatus);
                                // The server marks success with the status "00" after trimming.
                                // Any other value, or an empty one, shows the server message, or
                                // the raw response if there is no message.
                                if (!TextUtils.isEmpty(responseStatus) && responseStatus.contentEquals("00")) {

                                    if (serverResponse.has("transporters")) {

                                        // Delete all previous records of delivery agents since will be replaced with new details
                                        applicationClass.getDB().deleteAll("delivery_agents");

                                        JSONArray transporterArray = serverResponse.getJSONArray("transporters");
                                        for (int k = 0; k < transporterArray.length(); k++) {

                                            final JSONObject transporterObj = transporterArray.getJSONObject(k);

                                            //Record should have an id before it can be saved properly ;)
                                            if (transporterObj.has("trId")) {

                                                final DataObject_Generic newAgent = new DataObject_Generic(transporterObj.getString("trId"), transporterObj.toString());
                                                applicationClass.getDB().saveDeliveryAgent(newAgent);
                                            }
                                        }
                                    }

                                    // Custom Toast class message notification
                                    if (serverResponse.has("message")) {

                                        applicationClass.customToast(appContext, serverResponse.getString("message"), Toast.LENGTH_SHORT);
                                    }

                                } else {

                                    Log.e(TAG, "Error occurred with status: " + responseStatus);
                                    if (serverResponse.has("message")) {

                                        applicationClass.customToast(appContext, serverResponse.getString("message"), Toast.LENGTH_SHORT);

                                    } else applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);

                                    if (progressView != null) progressView.setVisibility(View.GONE);
                                }

                            } else {

                                Log.e(TAG, "Response is not an object: " + response);
                                applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);

                                if (progressView != null) progressView.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                            Log.e(TAG, "Error occurred with response: " + response);
                            applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);

                            if (progressView != null) progressView.setVisibility(View.GONE);
                        }

                        break;

                    //Fetching delivery requests available
                    case "dataQuery":

                        try {

                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONObject) {

                                JSONObject serverResponse = new JSONObject(response);
                                String responseStatus = serverResponse.getString("status");

                                // trim above value received from the server
                                if (!TextUtils.isEmpty(responseStatus)) {
                                    responseStatus = responseStatus.trim();
                                }

                                Log.d(TAG, "Status received is:" + responseStatus);
                                if (!TextUtils.isEmpty(responseStatus) && responseStatus.contentEquals("00")) {

                                    // The database is opened before the delete and save calls
                                    // below touch it.
                                    applicationClass.getDB().open();
                                    if (serverResponse.has("delivery_requests")) {

                                        JSONArray requestsArray = serverResponse.getJSONArray("delivery_requests");
                                        // Stored requests are wiped only when the server sends at
                                        // least one request. An empty array keeps the previous
                                        // local records, and they are still shown below.
                                        if (requestsArray.length() > 0) {

                                            // Delete all previous records since will be replaced with new delivery details
                                            applicationClass.getDB().deleteAll("delivery_requests");
                                            for (int k = 0; k < requestsArray.length(); k++) {

                                                final JSONObject requestObject = requestsArray.getJSONObject(k);
                                                final DataObject_Generic deliveryObject = new DataObject_Generic(requestObject.getString("servId"), requestObject.toString());

                                                applicationClass.getDB().saveDeliveryRequest(deliveryObject);
                                            }
                                        }

                                        // Show the locally stored requests without a district filter
                                        showServiceRequests(null);
                                    }

                                } else {

                                    Log.e(TAG, "Error occurred with status: " + responseStatus);
                                    if (serverResponse.has("message")) {

                                        applicationClass.customToast(appContext, serverResponse.getString("message"), Toast.LENGTH_SHORT);

                                    } else applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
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

                    default:
                        break;
                }

            } else {

                Log.e(TAG, "Empty response: " + response);
                applicationClass.customToast(appContext, appContext.getString(R.string.error_please_retry), Toast.LENGTH_SHORT);
            }

            // The progress view is hidden here for every outcome. That includes an empty response
            // and a successful "updateShop", whose success branch does not hide it itself.
            if (progressView != null) progressView.setVisibility(View.GONE);
        });
    }

    @Override
    public void onStart() {
        super.onStart();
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
        // Unregister receiver
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(dataChangeReceiver);
    }
}
