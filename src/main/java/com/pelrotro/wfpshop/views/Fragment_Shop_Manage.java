/*
 * Shows and edits one shop record, chosen by the vendorId argument, with a map for picking the
 * shop's position. onCreateView finds the record in the locally cached shop list, fills the region
 * and district dropdowns from the application's JSON arrays, and fills the form. It then starts
 * the map if location permission is held and sends a "dataQuery" request, whose reply rewrites the
 * local vendor table and redraws the form through shopDisplay. Tapping the submit view runs
 * saveVendorDetails, which checks the form and shows a confirmation dialog; confirming sends
 * "updateShop", which saves the returned vendors, broadcasts a refresh and leaves the screen.
 * chosenLocation is shared by the map code, the form check and the update request.
 */
package com.pelrotro.wfpshop.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.ConnectionDetector;
import com.pelrotro.wfpshop.communication.Constants;
import com.pelrotro.wfpshop.communication.Utility_HTTP_Volley;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.controllers.components.StringWithTag;
import com.pelrotro.wfpshop.storage.DataObjects;
import com.pelrotro.wfpshop.storage.DataObjects.DataObject_Retailer;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.components.BaseFragment;
import com.pelrotro.wfpshop.views.components.CustomMapView;
import com.pelrotro.wfpshop.views.components.SimpleDialogue;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Fragment that is also the map's ready callback: getMapAsync(this) is called from onCreateView
 * or, after a permission grant, from onRequestPermissionsResult.
 */
public class Fragment_Shop_Manage extends BaseFragment implements OnMapReadyCallback {
    /**
     * Shop being edited, found by matching its "_id" against currentVendorId; stays null when no
     * cached shop matches, and then the form is left unfilled.
     */
    private DataObjects.DataObject_Retailer retailerObject;
    /**
     * Used only as the layout parent when inflating the confirmation view, which is not attached
     * to it.
     */
    @BindView(R.id.shopManageView)
    ViewGroup parentItem;
    @BindView(R.id.termsAndConditions)
    TextView termsAndConditions;
    /**
     * Map view whose lifecycle calls are forwarded by hand: create and resume in onCreateView,
     * destroy in onDestroyView.
     */
    @BindView(R.id.map)
    CustomMapView mapView;

    /**
     * Shown while a request runs; each reply path hides it again, except a successful update,
     * which leaves the screen instead.
     */
    @BindView(R.id.progressWrapper)
    LinearLayout progressWrapper;
    /**
     * Gets view id 1 in onCreateView so ViewClickHandler routes its click to saveVendorDetails.
     */
    @BindView(R.id.submitVendorView)
    LinearLayout submitVendorView;

    @BindView(R.id.businessTitle)
    TextInputEditText businessTitleField;
    @BindView(R.id.contractNo)
    TextInputEditText contractNoField;
    @BindView(R.id.contractExpiry)
    TextInputEditText contractExpiryField;
    @BindView(R.id.merchantId)
    TextInputEditText merchantIdField;
    /**
     * Its hint is swapped for a "please enter" hint when the stored record has no usable merchant
     * id.
     */
    @BindView(R.id.merchantIdLayout)
    TextInputLayout merchantIdLayout;

    /**
     * Picking an entry sets bizRegionId and bizRegionTitle; typing text without picking changes
     * neither.
     */
    @BindView(R.id.bizRegion)
    AutoCompleteTextView bizRegionField;
    @BindView(R.id.bizDistrict)
    AutoCompleteTextView bizDistrictField;

    /**
     * Each item carries the region title as its text and the region id as its tag; the click
     * listener reads both.
     */
    private ArrayAdapter<StringWithTag>regionsAdapter;
    private ArrayAdapter<StringWithTag>districtsAdapter;

    /**
     * Snapshot of the form taken by saveVendorDetails and read by the "updateShop" request, so
     * that request must follow a call to saveVendorDetails.
     */
    private String businessTitle, contractNo, merchantId;

    /**
     * Its "_id" decides which rows of a "dataQuery" reply are stored locally.
     */
    private DataObjects.DataObject_User userObject;

    private Context appContext;
    private Common applicationClass;
    private ConnectionDetector connDetector;

    /**
     * Shop position shared by the map, the form check and the update request. It is set from the
     * record's stored coordinates, the device's last known location, or a map tap, whichever comes
     * last.
     */
    private LatLng chosenLocation;
    private LayoutInflater layoutInflater;

    /**
     * Id of the shop to edit, read from the arguments written by newInstance.
     */
    private String currentVendorId;
    public static final String TAG = "Frag_Shop_Manage";

    /**
     * Filled from the stored record or a dropdown pick; saveVendorDetails refuses to submit while
     * either is empty.
     */
    private String bizRegionId, bizDistrictId;
    private String bizRegionTitle, bizDistrictTitle;

    /**
     * Preference handles created in onCreateView; the editor stores the starting map location
     * under "lastLocation".
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor sPrefsEditor;
    MySharedPreferences sPrefsManager;

    /**
     * Stores the vendor id in the argument Bundle, which the system keeps across fragment
     * recreation. onCreateView reads it from getArguments, so the fragment is meant to be created
     * through this method.
     */
    public static Fragment_Shop_Manage newInstance(String vendorId){
        Fragment_Shop_Manage frag = new Fragment_Shop_Manage();
        Bundle args = new Bundle();
        args.putString("vendorId", vendorId);
        frag.setArguments(args);
        return frag;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment adds no items to the options menu.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The annotated view fields are used from this point on, so this call has to leave them
        // bound.
        View rootView = inflateAndBind(inflater, container, R.layout.fragment_shop_manage);

        //Consume any touch event within the fragment, so that it is not passed on to parent views
        rootView.setOnTouchListener((v, event) -> true);
        // Kept for inflating the confirmation view later in saveVendorDetails.
        layoutInflater = inflater;

        appContext = getActivity();
        // Assumes the application object is a Common, which supplies the user, shops, regions,
        // districts, database and toasts used throughout.
        applicationClass = (com.pelrotro.wfpshop.controllers.Common)getActivity().getApplication();

        connDetector = new ConnectionDetector(appContext);

        userObject = applicationClass.fetchCurrentUser();
        // Logged and then used to pick the shop from the cached list.
        currentVendorId = getArguments().getString("vendorId");
        Log.w(TAG, "Sent vendor id: "+currentVendorId);

        // Linear scan of the cached shops; the first one whose "_id" equals the argument becomes
        // retailerObject.
        ArrayList<DataObjects.DataObject_Retailer> allraBiz = applicationClass.fetchShopDetails();

        for(int i = 0; i<allraBiz.size(); i++){
            DataObjects.DataObject_Retailer biz = allraBiz.get(i);
            if(biz.getValue("_id").equals(currentVendorId)){
                retailerObject = biz;
                break;
            }
        }

        // One list is reused for both dropdowns. toArray copies the regions into a new array
        // before vs.clear(), so clearing it does not empty the region adapter.
        ArrayList<StringWithTag> vs = new ArrayList<>();
        for(int i = 0; i< applicationClass.getRegionsArray().length(); i++){
            // Each entry is parsed on its own, so one entry missing "regTitle" or "regId" is
            // logged and skipped while the rest are still added.
            try {
                JSONObject jObject = applicationClass.getRegionsArray().getJSONObject(i);

                vs.add(new StringWithTag(jObject.getString("regTitle"), jObject.getString("regId")));
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        StringWithTag[] regionArray = vs.toArray(new StringWithTag[vs.size()]);
        // ArrayAdapter shows and filters items by their toString text, here the region title.
        regionsAdapter = new ArrayAdapter<>(appContext, android.R.layout.select_dialog_item, regionArray);
        bizRegionField.setAdapter(regionsAdapter);

        // Empties the list so it can be refilled with districts; regionArray already holds its own
        // copy.
        vs.clear();

        // Same build as for regions, using "distTitle" as the text and "distId" as the tag.
        for(int i = 0; i< applicationClass.getDistrictsArray().length(); i++){
            try {
                JSONObject jObject = applicationClass.getDistrictsArray().getJSONObject(i);

                vs.add(new StringWithTag(jObject.getString("distTitle"), jObject.getString("distId")));
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        StringWithTag[] districtArray = vs.toArray(new StringWithTag[vs.size()]);
        districtsAdapter = new ArrayAdapter<>(appContext, android.R.layout.select_dialog_item, districtArray);
        bizDistrictField.setAdapter(districtsAdapter);

        // getItem(position) reads from the adapter, so the tag and title match the entry that was
        // tapped in the dropdown list.
        bizRegionField.setOnItemClickListener((parent, view, position, id) -> {
            bizRegionId = regionsAdapter.getItem(position).getTag();
            bizRegionTitle = regionsAdapter.getItem(position).toString();

            Log.d(TAG, "ID selected: "+bizRegionId);
        });

        // Same as the region listener, but for districts.
        bizDistrictField.setOnItemClickListener((parent, view, position, id) -> {
            bizDistrictId = districtsAdapter.getItem(position).getTag();
            bizDistrictTitle = districtsAdapter.getItem(position).toString();

            Log.d(TAG, "ID selected: "+bizDistrictId);
        });

        sPrefsManager = new MySharedPreferences(appContext);
        sharedPreferences = sPrefsManager.getSharedPreferences();
        sPrefsEditor = sPrefsManager.getMainEditor();

        // Fills the form from the cached record at once, before the server reply arrives and
        // shopDisplay redraws it.
        if(retailerObject!=null) {
            if(retailerObject.getValue("retBizTitle").equals("None")){ //"None" stands for a missing title
                businessTitleField.setText("");
            }else {
                businessTitleField.setText(retailerObject.getValue("retBizTitle"));
            }
            contractNoField.setText(retailerObject.getValue("retContractNo"));
            // An empty value, the text "null" or "0" all count as no expiry. For example, a stored
            // "0" shows "N/A", while "2025-01-31" is shown as it is.
            if(!TextUtils.isEmpty(retailerObject.getValue("retContractExpiry")) && !retailerObject.getValue("retContractExpiry").equals("null") && !retailerObject.getValue("retContractExpiry").equals("0"))
                contractExpiryField.setText(retailerObject.getValue("retContractExpiry"));
            else
                contractExpiryField.setText("N/A");
            // Uses the same three no-value cases as the expiry. When no id is stored, the field
            // stays empty and only its hint changes, so saveVendorDetails will ask for it.
            if(!TextUtils.isEmpty(retailerObject.getValue("retMerchantId")) && !retailerObject.getValue("retMerchantId").equals("null") && !retailerObject.getValue("retMerchantId").equals("0"))
                merchantIdField.setText(retailerObject.getValue("retMerchantId"));
            else {
                String hintText = getString(R.string.merchant_id) + " (" + getString(R.string.please_enter) + ")";
                merchantIdLayout.setHint(hintText);
            }

            // Ids come from the record even if the dropdowns are never touched, so an unchanged
            // form still passes the region and district checks.
            bizRegionId = retailerObject.getValue("retRegionId");
            bizDistrictId = retailerObject.getValue("retDistrictId");

            // Looks up the title for the stored region id. If no entry matches, bizRegionTitle
            // keeps its earlier value, which is null on first use, and the field shows no text.
            for(int i = 0; i< applicationClass.getRegionsArray().length(); i++){
                try {
                    if (applicationClass.getRegionsArray().getJSONObject(i).getString("regId").equals(bizRegionId)) {
                        bizRegionTitle = applicationClass.getRegionsArray().getJSONObject(i).getString("regTitle");
                        break;
                    }
                }catch (Exception e){e.printStackTrace();}
            }

            for(int i = 0; i< applicationClass.getDistrictsArray().length(); i++){
                try {
                    if (applicationClass.getDistrictsArray().getJSONObject(i).getString("distId").equals(bizDistrictId)) {
                        bizDistrictTitle = applicationClass.getDistrictsArray().getJSONObject(i).getString("distTitle");
                        break;
                    }
                }catch (Exception e){e.printStackTrace();}
            }
            // Setting the text programmatically does not fire the item-click listeners, so the ids
            // set above stay as they are.
            bizRegionField.setText(bizRegionTitle);
            bizDistrictField.setText(bizDistrictTitle);

            // Empty or "0" latitude counts as no stored position. chosenLocation then stays null
            // and onMapReady falls back to the device location. Only the latitude is checked
            // before both values are parsed.
            if(!TextUtils.isEmpty(retailerObject.getValue("retLatitude")) && !retailerObject.getValue("retLatitude").equals("0")) {
                double lat = Double.parseDouble(retailerObject.getValue("retLatitude"));
                double lng = Double.parseDouble(retailerObject.getValue("retLongitude"));

                chosenLocation = new LatLng(lat, lng);
            }
        }

        // Set click listener
        ViewClickHandler viewClickListener = new ViewClickHandler();

        // Ids 1 and 2 are the cases ViewClickHandler switches on.
        submitVendorView.setId(1);
        termsAndConditions.setId(2);
        submitVendorView.setOnClickListener(viewClickListener);
        termsAndConditions.setOnClickListener(viewClickListener);

        // The map view needs its host's lifecycle calls forwarded. Create and resume are both sent
        // here, when the view is made.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        // Needs to call MapsInitializer before making use of mapView
        int result = ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The map is loaded only when both permissions are held, but the request below asks for
        // fine location alone.
        int permissionCheck = ActivityCompat.checkSelfPermission(getActivity(),Manifest.permission.ACCESS_FINE_LOCATION);

        // The map is loaded only when both coarse and fine location are granted. Otherwise fine
        // location is requested with LOCATION_PERMISSION_REQUEST_CODE and the map is not loaded
        // in this call.
        if ((result == PackageManager.PERMISSION_GRANTED) && (permissionCheck == PackageManager.PERMISSION_GRANTED)) {
            MapsInitializer.initialize(getActivity());
            mapView.getMapAsync(this);
        }else{
            Log.e(TAG, "Permission to access location is missing");
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.LOCATION_PERMISSION_REQUEST_CODE);
        }

        // Sent each time the view is created. The reply refreshes the local vendor table and the
        // form.
        serverConnection(progressWrapper, "dataQuery");

        return rootView;
    }
    /**
     * Repeats the form filling done in onCreateView, without the expiry field or the merchant-id
     * hint. When the merchant id has no usable value, the field keeps whatever text it already
     * had.
     */
    private void shopDisplay(){ //get the shop details and display
        Log.w(TAG, "Start of shopDisplay method with vendor: "+retailerObject);

        if(retailerObject!=null) {
            if(retailerObject.getValue("retBizTitle").equals("None")) //"None" stands for a missing title
                businessTitleField.setText("");
            else
                businessTitleField.setText(retailerObject.getValue("retBizTitle"));

            contractNoField.setText(retailerObject.getValue("retContractNo"));
            Log.e(TAG, "Merchant id: "+retailerObject.getValue("retMerchantId"));
            // The same three no-value cases as in onCreateView: empty, "null" or "0".
            if(!TextUtils.isEmpty(retailerObject.getValue("retMerchantId")) && !retailerObject.getValue("retMerchantId").equals("null") && !retailerObject.getValue("retMerchantId").equals("0"))
                merchantIdField.setText(retailerObject.getValue("retMerchantId"));

            bizRegionId = retailerObject.getValue("retRegionId");
            bizDistrictId = retailerObject.getValue("retDistrictId");

            // Title lookup by id, as in onCreateView; a title left from an earlier lookup stays
            // when nothing matches.
            for(int i = 0; i< applicationClass.getRegionsArray().length(); i++){
                try {
                    if (applicationClass.getRegionsArray().getJSONObject(i).getString("regId").equals(bizRegionId)) {
                        bizRegionTitle = applicationClass.getRegionsArray().getJSONObject(i).getString("regTitle");
                        break;
                    }
                }catch (Exception e){e.printStackTrace();}
            }

            for(int i = 0; i< applicationClass.getDistrictsArray().length(); i++){
                try {
                    if (applicationClass.getDistrictsArray().getJSONObject(i).getString("distId").equals(bizDistrictId)) {
                        bizDistrictTitle = applicationClass.getDistrictsArray().getJSONObject(i).getString("distTitle");
                        break;
                    }
                }catch (Exception e){e.printStackTrace();}
            }
            bizRegionField.setText(bizRegionTitle);
            bizDistrictField.setText(bizDistrictTitle);

            // A later call can only set chosenLocation, never clear it. A position picked on the
            // map is replaced by the stored one whenever this runs.
            if(!TextUtils.isEmpty(retailerObject.getValue("retLatitude")) && !retailerObject.getValue("retLatitude").equals("0")) {
                double lat = Double.parseDouble(retailerObject.getValue("retLatitude"));
                double lng = Double.parseDouble(retailerObject.getValue("retLongitude"));

                chosenLocation = new LatLng(lat, lng);
            }
        }
    }
    /**
     * Checks the form in a fixed order and stops at the first gap, marking only that field. For
     * example, with a title but no contract number, only the contract field gets an error and the
     * later checks do not run.
     */
    private void saveVendorDetails(){
        // These snapshots are what the "updateShop" request sends, not the live field text.
        businessTitle = businessTitleField.getText().toString();
        contractNo = contractNoField.getText().toString();
        merchantId = merchantIdField.getText().toString();

        if (TextUtils.isEmpty(businessTitle)) {
            businessTitleField.setError(getString(R.string.please_enter));
        }else if(TextUtils.isEmpty(contractNo)){
            contractNoField.setError(getString(R.string.please_enter));
        }else if(TextUtils.isEmpty(merchantId)){
            merchantIdField.setError(getString(R.string.please_enter));
        }else if(TextUtils.isEmpty(bizRegionId)){
            bizRegionField.setError(getString(R.string.please_enter));
        }else if(TextUtils.isEmpty(bizDistrictId)){
            bizDistrictField.setError(getString(R.string.please_enter));
        }else if(chosenLocation == null){
            // No stored coordinates and none from the map yet: the update needs a location
            applicationClass.customToast(appContext, getString(R.string.please_choose_shop_location), Toast.LENGTH_SHORT);
        }else {
            // Connectivity is checked again when confirming, since the dialog may stay open while
            // the network changes.
            if (!connDetector.isConnectedToInternet()) {
                applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
                return;
            }

            final SimpleDialogue simpleDialogue = new SimpleDialogue(appContext);
            simpleDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch closes the dialog without sending anything.
            simpleDialogue.setCancelable(true);

            // Inflated against parentItem so its layout parameters resolve, but not attached,
            // since it becomes the dialog's content.
            final View confirmShopView = layoutInflater.inflate(R.layout.template_confirm_shop, parentItem, false);

            final ImageView closeBtn = confirmShopView.findViewById(R.id.closeButton);
            final TextView confirmBtn = confirmShopView.findViewById(R.id.confirmShop);
            final TextView cancelBtn = confirmShopView.findViewById(R.id.cancel);
            final TextView details = confirmShopView.findViewById(R.id.fullDetails);

            // Lists what will be sent; the location prints in LatLng's own text form.
            details.setText("Title: "+businessTitle+"\n\nContract No.:"+contractNo+"\n\nMerchant ID:"+merchantId+"\n\nRegion: "+bizRegionTitle+"\n\nDistrict: "+bizDistrictTitle+"\n\nLocation: "+chosenLocation);

            closeBtn.setOnClickListener(v -> simpleDialogue.dismiss());
            // Closes the dialog before the request; the progress view then stays until the reply.
            confirmBtn.setOnClickListener(v -> {
                if (!connDetector.isConnectedToInternet()) {
                    applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
                    return;
                }
                simpleDialogue.dismiss();

                serverConnection(progressWrapper, "updateShop");
            });
            cancelBtn.setOnClickListener(v -> simpleDialogue.dismiss());

            // Detach the view from any previous parent before using it as dialog content
            try {
                if (confirmShopView.getParent() != null) {
                    ViewGroup vg = (ViewGroup) confirmShopView.getParent();
                    vg.removeView(confirmShopView);
                }
            } catch (Exception e) {
            }

            simpleDialogue.setContentView(confirmShopView);
            simpleDialogue.show();
        }
    }
    /**
     * Builds a JSON payload for requestType, posts it as the single form parameter "requestData"
     * to the API path, and handles the reply per type. Connectivity is checked both before and
     * after the payload is built.
     */
    private void serverConnection(LinearLayout progressWrapper, String requestType){
        Log.v(TAG, "Start of serverConnection with request type: "+requestType);

        if (!connDetector.isConnectedToInternet()) {
            applicationClass.customToast(appContext, appContext.getString(R.string.no_connection), Toast.LENGTH_LONG);
            return;
        }

        // The shown progress view is hidden on every failure path below.
        if(progressWrapper!=null)
            progressWrapper.setVisibility(View.VISIBLE);

        Map<String, String> params = new HashMap<>();
        String urlAddition = "";

        try {
            JSONObject jsonObject = new JSONObject();

            // Every request carries the app signature, MD5-hashed and URL-encoded, under
            // "appSignature".
            jsonObject.put("appSignature", URLEncoder.encode(applicationClass.md5(applicationClass.checkAppSignature(appContext)), "UTF-8"));

            // A requestType other than the two cases leaves urlAddition empty and sends only the
            // signature.
            switch (requestType) {
                case "updateShop":
                    // The values sent come from saveVendorDetails' snapshot and the current ids
                    // and location.
                    jsonObject.put("retId", retailerObject.getValue("_id"));
                    jsonObject.put("bizTitle", businessTitle);
                    jsonObject.put("contractNo", contractNo);
                    jsonObject.put("merchantId", merchantId);
                    jsonObject.put("regionId", bizRegionId);
                    jsonObject.put("districtId", bizDistrictId);
                    // saveVendorDetails asks for chosenLocation first. It is set from stored
                    // coordinates, the device's last known location, or a map tap.
                    jsonObject.put("latitude", chosenLocation.latitude);
                    jsonObject.put("longitude", chosenLocation.longitude);
                    urlAddition = "Retailers/update";

                    break;
                case "dataQuery":
                    // Only the shop id is sent; the reply carries the vendor list that refreshes
                    // the local table.
                    jsonObject.put("retId", retailerObject.getValue("_id"));
                    urlAddition = "Retailers/fetch";
                    break;
            }

            params.put("requestData", jsonObject.toString());
        }catch (Exception ex){
            ex.printStackTrace();
            applicationClass.customToast(appContext, getString(R.string.error_please_retry), Toast.LENGTH_SHORT);

            if(progressWrapper!=null)
                progressWrapper.setVisibility(View.GONE);
            return;
        }

        if (!connDetector.isConnectedToInternet()) {
            applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
            if(progressWrapper!=null)
                progressWrapper.setVisibility(View.GONE);
            return;
        }

        // The lambda receives the reply body as a string and handles it by the same requestType
        // that built the request.
        Utility_HTTP_Volley.getInstance().openConnection(requestType, Constants.getApiUrl(urlAddition), "POST", params, response -> {
                // An empty reply skips both cases and ends in the generic error toast.
                if (!TextUtils.isEmpty(response)) {
                    switch (requestType) {
                        case "dataQuery": {
                            try {
                                JSONObject jObject;
                                // nextValue tells a JSON object apart from an array or plain text.
                                // Anything but an object is shown to the user as the toast text.
                                Object json = new JSONTokener(response).nextValue();

                                if (json instanceof JSONObject) {
                                    jObject = new JSONObject(response);
                                }else{
                                    Log.e(TAG, "Response is not an object: "+response);
                                    applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);

                                    // Leaves the switch; the code after it still hides the
                                    // progress view and redraws the form for this request type.
                                    break;
                                }

                                // getString throws when "status" is missing, which lands in the
                                // catch below and shows the raw reply.
                                String status = jObject.getString("status");
                                if (!TextUtils.isEmpty(status))
                                    status = status.trim();

                                Log.d(TAG, "Status received is:" + status);

                                // Only the trimmed status "00" is treated as success; any other
                                // value shows the server's message, or the raw reply when there is
                                // none.
                                if (!TextUtils.isEmpty(status) && status.contentEquals("00")) {
                                    applicationClass.getDB().open();

                                    if (jObject.has("vendors")) {
                                        JSONArray results = jObject.getJSONArray("vendors");

                                        // The local vendor table is wiped and rebuilt only when
                                        // the reply holds at least one vendor; an empty list
                                        // leaves it untouched.
                                        if (results.length() > 0) {
                                            applicationClass.getDB().deleteAll("vendor");
                                            for (int i = 0; i < results.length(); i++) {
                                                JSONObject obj = results.getJSONObject(i);

                                                // Only vendors whose retUserId matches the signed-in
                                                // user, and the shop edited here (a staff member's),
                                                // are saved. Other rows are dropped even though the
                                                // table was wiped above.
                                                if(obj.getString("retUserId").equals(userObject.getValue("_id")) || obj.getString("retId").equals(currentVendorId)){
                                                    //Save vendor details into vendor  table
                                                    DataObject_Retailer retailer = new DataObject_Retailer(
                                                            obj.getString("retId"),
                                                            obj.has("retContractNo") ? obj.getString("retContractNo"):"",
                                                            obj.has("retTitle") ? obj.getString("retTitle"):"",
                                                            obj.has("retRegionId") ? obj.getString("retRegionId"):"",
                                                            obj.has("retDistrictId") ? obj.getString("retDistrictId"):"",
                                                            obj.has("retLatitude") ? obj.getString("retLatitude"):"",
                                                            obj.has("retLongitude") ? obj.getString("retLongitude"):"",
                                                            obj.has("retApproved") ? obj.getString("retApproved"):"",
                                                            obj.has("retDateRegistered") ? obj.getString("retDateRegistered"):"",
                                                            obj.has("retMerchantId") ? obj.getString("retMerchantId"):"",
                                                            obj.has("retContractExpiry") && !TextUtils.isEmpty(obj.getString("retContractExpiry")) ? obj.getString("retContractExpiry"):"",
                                                            obj.has("contractExpired") && !TextUtils.isEmpty(obj.getString("contractExpired")) ? obj.getString("contractExpired"):""
                                                    );

                                                    // Fields missing from a row are stored as empty
                                                    // strings; empty expiry values are stored as empty
                                                    // strings too.
                                                    Log.w(TAG, "Updating vendor with id: "+obj.toString());

                                                    applicationClass.getDB().saveVendor(retailer);
                                                }
                                            }

                                            //Refresh ArrayList by getting data from db
                                            ArrayList<DataObject_Retailer> allRaBiz = applicationClass.fetchShopDetails();
                                            // retailerObject changes only on a match. If the
                                            // current shop was not stored from this reply, the
                                            // previous object stays in use.
                                            for(int i = 0; i<allRaBiz.size(); i++){
                                                DataObject_Retailer biz = allRaBiz.get(i);
                                                if(biz.getValue("_id").equals(currentVendorId)){
                                                    retailerObject = biz;
                                                    break;
                                                }
                                            }

                                            // Redraws the form with the refreshed record.
                                            shopDisplay(); //Refresh view on current screen
                                        }
                                    }
                                } else {
                                    Log.e(TAG, "Error occurred with status: " + status);

                                    if (jObject.has("message")) {
                                        applicationClass.customToast(appContext, jObject.getString("message"), Toast.LENGTH_SHORT);
                                    } else {
                                        applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "Error occurred with response: " + response);

                                applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                            }

                            break;
                        }
                        // Unlike "dataQuery", the vendor table is not cleared first. Each returned
                        // row is passed to saveVendor whatever its owner.
                        case "updateShop": {
                            try {
                                JSONObject jObject;
                                Object json = new JSONTokener(response).nextValue();

                                if (json instanceof JSONObject) {
                                    jObject = new JSONObject(response);
                                }else{
                                    Log.e(TAG, "Response is not an object: "+response);
                                    applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);

                                    if(progressWrapper!=null)
                                        progressWrapper.setVisibility(View.GONE);

                                    break;
                                }

                                String status = jObject.getString("status");
                                if (!TextUtils.isEmpty(status))
                                    status = status.trim();

                                Log.d(TAG, "Status received is:" + status);

                                if (!TextUtils.isEmpty(status) && status.contentEquals("00")) {
                                    if (jObject.has("vendors")) {
                                        JSONArray results = jObject.getJSONArray("vendors");

                                        for (int i = 0; i < results.length(); i++) {
                                            JSONObject obj = results.getJSONObject(i);
                                            //Save vendor details into vendor  table

                                            if(obj.has("retId")) {
                                                DataObject_Retailer retailer = new DataObject_Retailer(
                                                        obj.getString("retId"),
                                                        obj.has("retContractNo") ? obj.getString("retContractNo") : "",
                                                        obj.has("retTitle") ? obj.getString("retTitle") : "",
                                                        obj.has("retRegionId") ? obj.getString("retRegionId") : "",
                                                        obj.has("retDistrictId") ? obj.getString("retDistrictId") : "",
                                                        obj.has("retLatitude") ? obj.getString("retLatitude") : "",
                                                        obj.has("retLongitude") ? obj.getString("retLongitude") : "",
                                                        obj.has("retApproved") ? obj.getString("retApproved") : "",
                                                        obj.has("retDateRegistered") ? obj.getString("retDateRegistered") : "",
                                                        obj.has("retMerchantId") ? obj.getString("retMerchantId") : "",
                                                        obj.has("retContractExpiry") && !TextUtils.isEmpty(obj.getString("retContractExpiry")) ? obj.getString("retContractExpiry") : "",
                                                        obj.has("contractExpired") && !TextUtils.isEmpty(obj.getString("contractExpired")) ? obj.getString("contractExpired") : ""
                                                );

                                                Log.w(TAG, "Updating vendor with id: " + obj.toString());

                                                applicationClass.getDB().saveVendor(retailer);
                                            }
                                        }
                                    }

                                    // On success the server's message, if any, is shown before
                                    // leaving the screen.
                                    if(jObject.has("message")){
                                        applicationClass.customToast(appContext, jObject.getString("message"), Toast.LENGTH_SHORT);
                                    }

                                    // Tells listeners for "shopAction" to refresh shop details,
                                    // then closes this screen. The progress view is not hidden, as
                                    // the fragment is leaving.
                                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("shopAction").putExtra("filter", "refreshShopDetails"));
                                    getActivity().onBackPressed();
                                } else {
                                    // On a failed update the progress view is hidden and the form
                                    // stays as entered, so the user can try again.
                                    Log.e(TAG, "Error occurred with status: " + status);

                                    if (jObject.has("message")) {
                                        applicationClass.customToast(appContext, jObject.getString("message"), Toast.LENGTH_SHORT);
                                    } else {
                                        applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                                    }

                                    if(progressWrapper!=null)
                                        progressWrapper.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "Error occurred with response: " + response);

                                applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);

                                if(progressWrapper!=null)
                                    progressWrapper.setVisibility(View.GONE);
                            }

                            break;
                        }
                    }
                } else {
                    Log.e(TAG, "Empty response: " + response);

                    applicationClass.customToast(appContext, "Error! Please retry", Toast.LENGTH_SHORT);
                    if(progressWrapper!=null)
                        progressWrapper.setVisibility(View.GONE);
                }

                // Shared tail for non-update requests: after any outcome of "dataQuery" the
                // progress view is hidden and the form is redrawn. Each "updateShop" branch
                // handles its own progress view.
                if(!requestType.equals("updateShop") && progressWrapper!=null)
                    progressWrapper.setVisibility(View.GONE);
                if(!requestType.equals("updateShop"))
                    shopDisplay(); //Refresh view on current screen
        });
    }

    /**
     * Routes clicks by the view ids set in onCreateView: 1 submits the form and 2 opens the terms
     * page.
     */
    private class ViewClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Log.v(TAG, "ViewClickHandler.onClick() with button id "+v.getId());

            switch(v.getId()){
                case 1: //Submit vendor details
                    saveVendorDetails();

                    break;
                case 2: //View app terms and conditions
                    // The address comes from the termsLink string resource and is opened with
                    // whatever app handles ACTION_VIEW.
                    Uri termsPage = Uri.parse(getString(R.string.termsLink));
                    Intent intent = new Intent(Intent.ACTION_VIEW, termsPage);
                    startActivity(intent);

                    break;
            }
        }
    }

    /**
     * Sets up the map only with fine-location permission. The camera goes to the shop's stored
     * position first, else to the device's last known position. Taps then move the single marker
     * and chosenLocation.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.w(TAG, "onMapReady");

        if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Shows the device's own location layer, which needs the permission checked just
            // above.
            googleMap.setMyLocationEnabled(true);

            LocationManager lManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
            if(lManager != null) {
                // The last GPS fix is tried first, then the last network fix; both can be null,
                // for example on a device with no recent fix.
                @SuppressLint("MissingPermission") Location myLastLoc = lManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (myLastLoc == null) {
                    myLastLoc = lManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

                LatLng latLng;
                // A stored shop position wins over the device position and is not written to
                // preferences.
                if(chosenLocation!=null){
                    latLng = new LatLng(chosenLocation.latitude, chosenLocation.longitude);

                    // Zoom level 13, animated over 1000 ms.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13), 1000, null);

                    Log.w(TAG, "Next, add marker at location: "+latLng);
                    googleMap.addMarker(new MarkerOptions().position(latLng)
                            .title("My Shop")
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_2)))
                            .showInfoWindow();
                }else
                if (myLastLoc != null) {
                    // Used only when the shop has no stored position and a last known device
                    // position exists.
                    latLng = new LatLng(myLastLoc.getLatitude(), myLastLoc.getLongitude());

                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13), 1000, null);

                    Log.w(TAG, "Next, add marker at location: "+latLng);
                    googleMap.addMarker(new MarkerOptions().position(latLng)
                            .title("My Location")
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_2)));

                    // The device position becomes the shop position, so a submit can pass without
                    // a tap. It is saved as "lat,lng" text; for example, 1.5 and 30.25 are stored
                    // as "1.5,30.25".
                    chosenLocation = latLng;

                    //Save starting location
                    sPrefsEditor.putString("lastLocation", chosenLocation.latitude+","+chosenLocation.longitude).apply();
                }

                // Each tap replaces the shop position; with neither a stored nor a device
                // position, a tap is the only way to pass the location check.
                googleMap.setOnMapClickListener(point -> {
                    // Creating a marker
                    MarkerOptions markerOptions = new MarkerOptions();

                    // Setting the position for the marker
                    markerOptions.position(point);

                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_2));
                    // Setting the title for the marker.
                    // This will be displayed on taping the marker
                    markerOptions.title(point.latitude + " , " + point.longitude);

                    // Updated before the map is redrawn, so the next submit uses the tapped point.
                    chosenLocation = new LatLng(point.latitude, point.longitude);

                    // Clears the previous marker
                    googleMap.clear();

                    // clear() above removes every marker, including the starting one, so exactly
                    // one marker remains after each tap.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(point));

                    // Placing a marker on the touched position
                    googleMap.addMarker(markerOptions);
                });
            }
        }
    }

    /**
     * Only the first result is checked, which matches the single fine-location permission
     * requested in onCreateView.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The map that onCreateView could not load without the permission loads once it is granted
        if (requestCode == Constants.LOCATION_PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            MapsInitializer.initialize(getActivity());
            mapView.getMapAsync(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Assumes the host activity is an AppCompatActivity; the action bar shows a back arrow
        // while this screen is shown.
        ActionBar supportActionBar = ((AppCompatActivity) appContext).getSupportActionBar();
        if(supportActionBar !=null){
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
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
    public void onDestroyView() {
        // The map is released with the view it belongs to
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.w(TAG, "On destroy");

        // On leaving, tells listeners for "orderAction" to run "showOrHideTabs" with the value
        // true. This uses the context captured in onCreateView.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("orderAction").putExtra("filter", "showOrHideTabs").putExtra("filterBoolean", true));
    }
}
