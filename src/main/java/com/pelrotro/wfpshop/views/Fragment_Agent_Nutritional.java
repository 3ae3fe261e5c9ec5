/*
 * Shows a delivery agent's in-kind delivery requests in a list that can be narrowed to one
 * warehouse. When the view is created it reads the cached agent record and the user's role. If
 * online, it then posts a query tagged with the agent's id. A successful reply replaces
 * allServicesArray and redraws through showServiceRequests, which also refills the warehouse
 * chooser with the warehouses the requests name. The apply-filter icon redraws from that stored
 * array without a new query, while a local broadcast with filter "refreshRequestsList" repeats the
 * query.
 */
package com.pelrotro.wfpshop.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.ConnectionDetector;
import com.pelrotro.wfpshop.communication.Constants;
import com.pelrotro.wfpshop.communication.Utility_HTTP_Volley;
import com.pelrotro.wfpshop.controllers.Adapter_Delivery_Requests_InKind;
import com.pelrotro.wfpshop.controllers.Adapter_Spinner_StringWTag;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.controllers.components.StringWithTag;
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

public class Fragment_Agent_Nutritional extends BaseFragment {


    /**
     * Log tag used for every message from this class, including the broadcast receiver.
     */
    public static final String TAG = "Frag_D_Agent";
    private Context appContext;
    /**
     * Package-visible so Fragment_Agent_Nutritional_ViewBinding can assign these from the inflated
     * layout and set them to null in its unbind.
     */
    @BindView(R.id.agentRequests) ViewGroup parentItem;
    @BindView(R.id.progressWrapper) LinearLayout progressWrapper;
    @BindView(R.id.warehouseChooser) Spinner warehouseChooser;
    @BindView(R.id.applyFilter) ImageView applyFilterView;
    @BindView(R.id.requestsList) RecyclerView requestsList;
    @BindView(R.id.noRequests) TextView noRequestsView;
    @BindView(R.id.retryView) ImageView retryView;

    private Common applicationClass;
    /**
     * First cached delivery agent record; its _id is sent as trId in every query.
     */
    private DataObjects.DataObject_Generic agentObject;
    /**
     * Last request list returned by the server. It starts empty, and the warehouse filter reads
     * from it instead of querying again.
     */
    private JSONArray allServicesArray = new JSONArray();
    private ConnectionDetector connDetector;
    private int activeTab = 0;
    /**
     * True only when the current user's roleGroupId equals the delivery-manager role group
     * constant.
     */
    private boolean isDeliveryManager = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); //This means that this fragment should show a menu

        Log.d(TAG,"Registering receiver for change in data mode");
        // Registered here and unregistered in onDestroy, so "shopAction" broadcasts reach this
        // fragment for its whole lifetime.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataChangeReceiver, new IntentFilter("shopAction"));


        // The host activity also serves as the context for toasts; it must be an
        // AppCompatActivity, or the cast below throws ClassCastException.
        appContext = getActivity();
        applicationClass =(Common) getActivity().getApplication();
        connDetector=new ConnectionDetector(appContext);

        // The back arrow set here is handled in onOptionsItemSelected as android.R.id.home.
        ActionBar actionBar=((AppCompatActivity) appContext).getSupportActionBar();
        if (actionBar!=null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }



    }//End of onCreate

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflation and binding come first, because everything below uses bound views.
        View rootView=inflateAndBind(inflater,container, R.layout.fragment_agent_nutritional);

        // fetch delivery agent details and the current user's role
        // With no agent record cached, agentObject stays null and a fetch only asks to retry.
        ArrayList<DataObjects.DataObject_Generic> agents = applicationClass.fetchDeliveryAgentDetails();
        agentObject = agents.isEmpty() ? null : agents.get(0);
        isDeliveryManager = applicationClass.fetchCurrentUser().getValue("roleGroupId").equals(Constants.USER_ROLE_GROUP_DELIVERY_MANAGER);

        // Initial fetch; the retry icon repeats exactly this path, including the connectivity
        // check.
        requestsManagement();
        retryView.setOnClickListener(v->requestsManagement());

        // Keeps the soft keyboard hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return rootView;
    }

    /**
     * Starts a fetch only when online; otherwise it shows a short no-connection toast and leaves
     * the current list alone. Each online call sets the filter listener again, replacing the
     * previous one, and that listener only filters the already loaded allServicesArray.
     */
    private void requestsManagement() {
        if (connDetector.isConnectedToInternet()) {
            serverConnection(progressWrapper);
            applyFilterView.setOnClickListener(v->{
                // The selection is null when the chooser has no adapter or no items yet, and then
                // a tap does nothing.
                StringWithTag selected = (StringWithTag) warehouseChooser.getSelectedItem();

                if(selected!=null){
                    showServiceRequests(selected.getTag());
                }
            });
        }
        else {
            applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
        }
    }


    /** Lists the delivery requests, optionally for one warehouse, and fills the warehouse chooser **/
    private void showServiceRequests(String warehouseId) {
        Log.w(TAG,"display delivery requests. Size: "+allServicesArray.length());
        // Collects ids from every request, whatever the filter, so the chooser keeps offering
        // every warehouse seen in the data and not just the selected one.
        List<String> warehouseIds = new ArrayList<>();
        if(allServicesArray.length()>0){
            List<JSONObject> sortedTasksList = new ArrayList<>();

            try {
                for(int i=0;i<allServicesArray.length();i++){
                    JSONObject taskObject = allServicesArray.getJSONObject(i);
                    // A non-empty warehouseId keeps only matching requests, while null or empty
                    // keeps all of them. Example: with requests in warehouses A, B, A and
                    // warehouseId A, two rows are shown and warehouseIds holds A, B, A.
                    if(!TextUtils.isEmpty(warehouseId) && warehouseId.equals(taskObject.getString("servWarehouseId"))){
                        sortedTasksList.add(taskObject);
                    }else if(TextUtils.isEmpty(warehouseId)){
                        sortedTasksList.add(taskObject);
                    }
                    warehouseIds.add(taskObject.getString("servWarehouseId"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Adapter_Delivery_Requests_InKind servicesAdapter = new Adapter_Delivery_Requests_InKind(appContext, new ArrayList<>(sortedTasksList), applicationClass);
            requestsList.setAdapter(servicesAdapter);
            // With a non-empty array the list is shown even when the filter matched nothing; in
            // that case it is simply empty, and the no-requests text stays hidden.
            requestsList.setVisibility(View.VISIBLE);
            noRequestsView.setVisibility(View.GONE);
            retryView.setVisibility(View.GONE);

        }else{
            // With an empty array the list is hidden, and the no-requests text and retry icon are
            // shown.
            requestsList.setVisibility(View.GONE);
            noRequestsView.setVisibility(View.VISIBLE);
            retryView.setVisibility(View.VISIBLE);
        }

        List<StringWithTag> warehouses = new ArrayList<>();
        // A warehouse is kept only if some request names its stFId. Its stFTitle becomes the label
        // and its stFId the tag, which the filter passes back to this method.
        for(int i=0;i<applicationClass.getAllWarehousesArray().length();i++){
            try {
                JSONObject warehouse = applicationClass.getAllWarehousesArray().getJSONObject(i);
                if(warehouseIds.contains(warehouse.getString("stFId"))){
                    warehouses.add(new StringWithTag(warehouse.getString("stFTitle"), warehouse.getString("stFId")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With no matching warehouse, the chooser keeps whatever adapter it already had.
        if(warehouses.size()>0){
            StringWithTag[] warehousesArray = warehouses.toArray(new StringWithTag[warehouses.size()]);
            Adapter_Spinner_StringWTag warehouseAdapter = new Adapter_Spinner_StringWTag(appContext, R.layout.simple_spinner_dropdown_item, warehousesArray);
            warehouseChooser.setAdapter(warehouseAdapter);
        }
    }

    /**
     * Posts the in-kind request query for the agent and hands a successful result to
     * showServiceRequests. The given progress view is shown while the request runs and hidden at
     * the end of the callback or on a build error.
     */
    private void serverConnection(final LinearLayout progressBar) {
        Log.v(TAG,"Start of server connection");
        // Returns early when the fragment is not attached to an activity.
        if(!isAdded()) return;

        // Shows a long toast, while the later check shows a short one.
        if (!connDetector.isConnectedToInternet()) {applicationClass.customToast(appContext,appContext.getString(R.string.no_connection),Toast.LENGTH_LONG);return;}
        if(progressBar!=null) progressBar.setVisibility(View.VISIBLE);

        Map<String,String> inputMap = new HashMap<>();
        String endPoint="";

        try{
            JSONObject requestMap=new JSONObject();
            // The app signature is hashed by Common.md5 and URL-encoded as UTF-8 before it goes
            // into the JSON body.
            requestMap.put("appSignature",URLEncoder.encode(applicationClass.md5(applicationClass.checkAppSignature(appContext)), "UTF-8"));
            JSONArray queryTypes=new JSONArray();
            // queryType is an array; here it asks only for delivery_requests_in_kind, the same key
            // read back from the reply.
            queryTypes.put("delivery_requests_in_kind");

            requestMap.put("queryType",queryTypes);
            requestMap.put("trId",agentObject.getValue("_id")); // delivery agent's id

            endPoint="Query/general";
            // The whole JSON body is sent as a single form field named requestData.
            inputMap.put("requestData",requestMap.toString());
        }
        catch(Exception er){
            er.printStackTrace();
            applicationClass.customToast(appContext,getString(R.string.error_please_retry),Toast.LENGTH_SHORT);
            if(progressBar!=null) progressBar.setVisibility(View.GONE);
            return;
        }

        if(!connDetector.isConnectedToInternet())  {applicationClass.customToast(appContext,getString(R.string.no_connection),Toast.LENGTH_SHORT);return;}


        // The callback runs later and reads progressBar from this call, which is why the parameter
        // is final.
        Utility_HTTP_Volley.getInstance().openConnection("dataQuery", Constants.getApiUrl(endPoint), "POST", inputMap, new Common.ResponseListener<String>() {
            public void getResult(String responseObject) {
                String responseStatus;

                if(!TextUtils.isEmpty(responseObject)){ //responseObject is not  empty
                    try {
                        // Peeks at the first JSON value, so a reply that is an array or a bare
                        // string goes to the non-object branch instead of throwing in the
                        // JSONObject constructor.
                        Object jsonSelector = new JSONTokener(responseObject).nextValue();
                        if (jsonSelector instanceof JSONObject) {
                            JSONObject responseMap = new JSONObject(responseObject);

                            // A missing status throws JSONException, which the catch below reports
                            // by toasting the raw reply.
                            responseStatus =  responseMap.getString("status");
                            if(!TextUtils.isEmpty(responseStatus)) responseStatus= responseStatus.trim();
                            Log.d(TAG,"Status received is:"+responseStatus);

                            // Only "00" counts as success, after trimming: " 00 " passes, while
                            // "01" goes to the error branch.
                            if(!TextUtils.isEmpty(responseStatus) && responseStatus.contentEquals("00")){// This was successful
                                applicationClass.getDB().open();

                                // A success without the delivery_requests_in_kind key leaves the
                                // previous list and screen unchanged.
                                if (responseMap.has("delivery_requests_in_kind")) {
                                    allServicesArray =  responseMap.getJSONArray("delivery_requests_in_kind");
                                    // Passing null shows every request and rebuilds the warehouse
                                    // chooser.
                                    showServiceRequests(null);

                                }


                            }else{
                                //response has object but an error occurred
                                Log.e(TAG,"Error occurred with status: "+responseStatus);
                                // The server's message is shown if present; otherwise the raw
                                // reply is toasted.
                                if(responseMap.has("message")) applicationClass.customToast(appContext,responseMap.getString("message"),Toast.LENGTH_SHORT);
                                else applicationClass.customToast(appContext,responseObject,Toast.LENGTH_SHORT);
                            }
                        } else {
                            Log.e(TAG,"Response is not an object: "+responseObject);
                            applicationClass.customToast(appContext,responseObject,Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG,"Error occurred with response: "+responseObject);
                        applicationClass.customToast(appContext,responseObject,Toast.LENGTH_SHORT);
                    }
                }else{
                    Log.e(TAG,"Empty response: "+responseObject);
                    applicationClass.customToast(appContext,appContext.getString(R.string.error_please_retry),Toast.LENGTH_SHORT);

                }

                // Reached after every branch above, because all exceptions in the callback are
                // caught.
                if(progressBar!=null)        progressBar.setVisibility(View.GONE);
            }
        });
    }//End of SERVER CONNECTION




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle home button action by user
        int id = item.getItemId();

        // Home, the back arrow set in onCreate, behaves like the back button; other items go to
        // the superclass.
        if (id == android.R.id.home) {
            Log.v(TAG,"Home pressed; go back");
            if(getActivity()!=null) getActivity().onBackPressed();
            return true;
        }

        // Handle other action bar items...
        return super.onOptionsItemSelected(item);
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
        Log.w(TAG,"On resume.");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w(TAG,"On destroy");
        // appContext is the activity used for registration in onCreate, so this removes the same
        // receiver from the same LocalBroadcastManager.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(dataChangeReceiver);
    }


    /**
     * Only a "filter" extra equal to "refreshRequestsList" triggers a new query; other values are
     * ignored, and a broadcast with no extras is only logged.
     */
    private BroadcastReceiver dataChangeReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "onReceive at broadcast receiver");
            Bundle bundel=intent.getExtras();

            if (bundel!=null){
                String filterType=bundel.getString("filter");
                Log.w(TAG,"Filter type received is: "+ filterType);

                if(!TextUtils.isEmpty(filterType)){
                    switch (filterType){

                        case "refreshRequestsList":
                            // Calls serverConnection directly instead of requestsManagement, so
                            // the filter listener is not set again.
                            serverConnection(progressWrapper);
                            break;
                    }
                }
            }else{
                Log.e(TAG,"bundle is null ");
            }



        }
    };



}
