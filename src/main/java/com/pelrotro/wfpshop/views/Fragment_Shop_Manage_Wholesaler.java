/*
 * Lets the signed-in user edit one wholesaler (supplier) record's business title, contract number,
 * country and map location, and send the changes to the server. onCreateView finds the record in
 * the locally cached supplier list using the id passed through newInstance. It fills the form from
 * that record, starts the map and fires a "dataQuery" request; the reply rewrites the cached
 * supplier rows and refills the form through shopDisplay. The map callback and map taps set
 * chosenLocation, which saveVendorDetails checks along with the form before a confirmation dialog
 * fires an "updateShop" request. A successful update broadcasts a shop refresh and leaves the
 * screen, and onDestroy broadcasts that tabs should be shown.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.ConnectionDetector;
import com.pelrotro.wfpshop.communication.Constants;
import com.pelrotro.wfpshop.communication.Utility_HTTP_Volley;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.controllers.components.StringWithTag;
import com.pelrotro.wfpshop.storage.DataObjects;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.components.BaseFragment;
import com.pelrotro.wfpshop.views.components.CustomMapView;
import com.pelrotro.wfpshop.views.components.SimpleDialogue;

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
 * The fragment passes itself to getMapAsync, so onMapReady below is the map's callback.
 */
public class Fragment_Shop_Manage_Wholesaler extends BaseFragment implements OnMapReadyCallback {

    /**
     * Used only as the parent for inflating the confirmation dialog layout, so its layout params
     * resolve without the view being attached here.
     */
    @BindView(R.id.shopManageView)
    ViewGroup parentItem;
    /**
     * Its id is replaced with 1 in onCreateView, and ViewClickHandler routes that id to
     * saveVendorDetails.
     */
    @BindView(R.id.submitVendorView)
    LinearLayout submitVendorView;
    /**
     * Shown while a request is in flight; hidden on every error path and after a dataQuery reply,
     * but left up after a successful update because the screen closes.
     */
    @BindView(R.id.progressWrapper)
    LinearLayout progressWrapper;
    @BindView(R.id.termsAndConditions)
    TextView termsAndConditions;
    /**
     * The map's lifecycle is forwarded by hand: onCreate and onResume in onCreateView, onDestroy
     * in onDestroyView.
     */
    @BindView(R.id.map)
    CustomMapView mapView;
    @BindView(R.id.businessTitle)
    TextInputEditText businessTitleField;
    @BindView(R.id.contractNo)
    TextInputEditText contractNoField;
    /**
     * Picking a suggestion sets bizCountryId; typing text without picking leaves bizCountryId at
     * its previous value.
     */
    @BindView(R.id.bizCountry)
    AutoCompleteTextView bizCountryField;

    /**
     * Kept from onCreateView so saveVendorDetails can inflate the confirmation dialog later.
     */
    private LayoutInflater layoutInflater;

    /**
     * Holds the hosting activity rather than the application context; onStart relies on this by
     * casting it to AppCompatActivity.
     */
    private Context appContext;
    private Common applicationClass;

    private ConnectionDetector connDetector;

    /**
     * businessTitle and contractNo are read from the fields in saveVendorDetails and sent by
     * updateShop; bizCountryId comes from the cached record or a dropdown pick; currentSupplierId
     * comes from the arguments.
     */
    private String businessTitle, contractNo, bizCountryId, bizCountryTitle, currentSupplierId;
    /**
     * Stays null until stored coordinates, the device's last known location or a map tap supply
     * one; saveVendorDetails will not continue while it is null.
     */
    private LatLng chosenLocation;

    private ArrayAdapter<StringWithTag> countriesAdapter;

    /**
     * Its "_id" is compared with each server record's suppUserId, so only suppliers owned by this
     * user are cached.
     */
    private DataObjects.DataObject_User userObject;
    /**
     * The cached record whose "_id" equals currentSupplierId; stays null when no cached record
     * matches.
     */
    private DataObjects.DataObject_Supplier supplierObject;

    /**
     * Only the editor from this manager is used in this file, to store the last device location in
     * onMapReady.
     */
    MySharedPreferences sPrefsManager;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor sPrefsEditor;
    public static final String TAG = "Frag_Shop_Manage_WH";

    /**
     * Stores the id under "wholesalerId", the key onCreateView reads back; arguments set here are
     * restored by the framework when the fragment is recreated.
     */
    public static Fragment_Shop_Manage_Wholesaler newInstance(String wholesalerId){
        Fragment_Shop_Manage_Wholesaler fragment = new Fragment_Shop_Manage_Wholesaler();
        Bundle bundle = new Bundle();
        bundle.putString("wholesalerId", wholesalerId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment adds no items to the options menu.
        setHasOptionsMenu(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The @BindView fields are used only after this call.
        final View view = inflateAndBind(inflater, container, R.layout.fragment_shop_manage_wh);

        /* set dummy onTouch listener */
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true consumes every touch that reaches the root view, so taps on empty
                // areas do not pass through to views behind this layout.
                return true;
            }
        });

        this.layoutInflater = inflater;
        appContext = getActivity();
        connDetector = new ConnectionDetector(appContext);
        applicationClass = (Common) getActivity().getApplication();
        userObject = applicationClass.fetchCurrentUser();

        // The arguments must carry "wholesalerId", as newInstance sets it; a fragment created
        // without arguments fails here.
        currentSupplierId = getArguments().getString("wholesalerId");
        Log.w(TAG,"Sent wh id: " + currentSupplierId);

        // Linear scan of the cache that stops at the first record with a matching "_id"; with no
        // match, supplierObject stays null and the form starts empty.
        ArrayList<DataObjects.DataObject_Supplier> myArray = applicationClass.fetchSupplierDetails();
        for (int n = 0; n < myArray.size(); n++) {
            DataObjects.DataObject_Supplier suppObj = myArray.get(n);
            if (suppObj.getValue("_id").equals(currentSupplierId)) {
                supplierObject = suppObj;
                break;
            }
        }

        // Each label is "coTitle (coCapital)" and its tag is coId; for example, title "Kenya" and
        // capital "Nairobi" give "Kenya (Nairobi)". An entry missing any of these keys throws, is
        // logged and skipped, while the rest still load.
        List<StringWithTag> vals = new ArrayList<>();
        for (int n = 0; n < applicationClass.getCountriesArray().length(); n++) {
            try {
                //Get the value of each country
                JSONObject countryObj = applicationClass.getCountriesArray().getJSONObject(n);
                String countryName = countryObj.getString("coTitle") + " (" + countryObj.getString("coCapital") + ")";
                vals.add(new StringWithTag(countryName, countryObj.getString("coId")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        StringWithTag[] countryArray = new StringWithTag[vals.size()];
        // ArrayAdapter filters and displays items by toString, so the user matches against the
        // label text while the tag keeps the id.
        countriesAdapter = new ArrayAdapter<>(appContext, android.R.layout.select_dialog_item, vals.toArray(countryArray));
        bizCountryField.setAdapter(countriesAdapter);
        bizCountryField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the currently filtered list, which ArrayAdapter.getItem
                // also reads, so the id matches the row tapped. The title stored here is the full
                // "title (capital)" label.
                bizCountryId = countriesAdapter.getItem(position).getTag();
                bizCountryTitle = countriesAdapter.getItem(position).toString();
                Log.d(TAG, "ID selected: " + bizCountryId);
            }
        });

        /* create user's app preferences object */
        sPrefsManager = new MySharedPreferences(appContext);
        sharedPreferences = sPrefsManager.getSharedPreferences();
        // The editor is used in onMapReady to save the last known device location.
        sPrefsEditor = sPrefsManager.getMainEditor();

        // Prefills the form from the cache so it shows data before the server replies; shopDisplay
        // repeats the same steps after the reply.
        if (supplierObject != null) {
            //Set vendor's basic details to reflect in the UI
            businessTitleField.setText(supplierObject.getValue("suppBizTitle"));
            contractNoField.setText(supplierObject.getValue("suppContractNo"));
            bizCountryId = supplierObject.getValue("suppCountryId");
            // Looks up the country title for the stored id. If no country matches, bizCountryTitle
            // keeps its earlier value (null at first), and setText(null) leaves the field empty.
            for (int n = 0; n < applicationClass.getCountriesArray().length(); n++) {
                try {
                    //Get the value of each country
                    JSONObject countryObj = applicationClass.getCountriesArray().getJSONObject(n);
                    if (countryObj.getString("coId").equals(bizCountryId)) {
                        // Only coTitle is stored here, without the capital, unlike the dropdown
                        // labels.
                        bizCountryTitle = applicationClass.getCountriesArray().getJSONObject(n).getString("coTitle");
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            bizCountryField.setText(bizCountryTitle);
            // An empty latitude or the exact string "0" counts as no stored location; only the
            // latitude is tested. For example, "-1.28" and "36.82" give LatLng(-1.28, 36.82).
            if(!TextUtils.isEmpty(supplierObject.getValue("suppLatitude")) && !supplierObject.getValue("suppLatitude").equals("0")) {
                //Get lat and lng if they exist
                Double lat = Double.parseDouble(supplierObject.getValue("suppLatitude"));
                Double lng = Double.parseDouble(supplierObject.getValue("suppLongitude"));
                // LatLng clamps latitude to the range -90 to 90 and wraps longitude into the range
                // -180 to 180.
                chosenLocation = new LatLng(lat, lng);
            }
        }

        //Set onclick listeners
        ViewClickHandler clickli = new ViewClickHandler();
        // The layout ids are replaced with 1 and 2 so ViewClickHandler can switch on fixed
        // numbers; after this, lookups by the original resource ids no longer find these views.
        submitVendorView.setId(1);
        termsAndConditions.setId(2);
        submitVendorView.setOnClickListener(clickli);
        termsAndConditions.setOnClickListener(clickli);
        // Sets the terms text from a string resource.
        termsAndConditions.setText(getString(R.string.by_registering_as_a_wholesaler_you_agree_to_the_terms_amp_conditions));

        //Initialize map
        mapView.onCreate(savedInstanceState);
        // onResume is called right away here because this fragment's own onResume does not forward
        // to the map.
        mapView.onResume();
        // The map is loaded only when both coarse and fine location are granted; otherwise only
        // fine location is requested with LOCATION_PERMISSION_REQUEST_CODE and the map is not
        // loaded from here.
        if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // getMapAsync later calls onMapReady on the main thread.
            MapsInitializer.initialize(getActivity());
            mapView.getMapAsync(this);
        } else {
            Log.e(TAG, "Permission to access location is missing");
            // The fragment version of requestPermissions sends the answer to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.LOCATION_PERMISSION_REQUEST_CODE);
        }

        /* Send request to server */
        serverConnection(progressWrapper, "dataQuery");
        // The view is returned while the dataQuery request is still running; its reply refills the
        // form later through shopDisplay.
        return view;
    }

    /**
     * Refills the form from supplierObject after a dataQuery reply. It uses the same steps as the
     * prefill in onCreateView, so it overwrites anything the user typed before the reply arrived.
     * Stored coordinates replace any chosenLocation that onMapReady may already have set.
     */
    private void shopDisplay() throws JSONException {
        Log.w(TAG, "Start of shopDisplay method with wholesaler: " + supplierObject);

        // When the reply left supplierObject null, the form keeps whatever it shows.
        if (supplierObject != null) {
            //Set vendor's basic details to reflect in the UI
            businessTitleField.setText(supplierObject.getValue("suppBizTitle"));
            contractNoField.setText(supplierObject.getValue("suppContractNo"));
            bizCountryId = supplierObject.getValue("suppCountryId");
            for (int n = 0; n < applicationClass.getCountriesArray().length(); n++) {
                try {
                    //Get the value of each country
                    JSONObject countryObj = applicationClass.getCountriesArray().getJSONObject(n);
                    if (countryObj.getString("coId").equals(bizCountryId)) {
                        bizCountryTitle = applicationClass.getCountriesArray().getJSONObject(n).getString("coTitle");
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            bizCountryField.setText(bizCountryTitle);
            if(!TextUtils.isEmpty(supplierObject.getValue("suppLatitude")) && !supplierObject.getValue("suppLatitude").equals("0")) {
                //Get lat and lng if they exist
                double lat = Double.parseDouble(supplierObject.getValue("suppLatitude"));
                double lng = Double.parseDouble(supplierObject.getValue("suppLongitude"));
                chosenLocation = new LatLng(lat, lng);
            }
        }
    }

    /**
     * This method saves the details the user has already entered
     */
    private void saveVendorDetails() {
        // Checks run in this order: title, contract number, country, location, connection. The
        // first failure stops the chain, so only one error is shown per tap.
        businessTitle = businessTitleField.getText().toString();
        contractNo = contractNoField.getText().toString();

        /* check if inputs are OK */
        if (TextUtils.isEmpty(businessTitle)) {
            // setError marks the field with an inline error message.
            businessTitleField.setError(getString(R.string.please_enter));
        } else if (TextUtils.isEmpty(contractNo)) {
            contractNoField.setError(getString(R.string.please_enter));
        } else if (TextUtils.isEmpty(bizCountryId)) {
            // bizCountryId is set only from the stored record or from a dropdown pick, so typed
            // text without a pick does not pass this check.
            bizCountryField.setError(getString(R.string.please_enter));
        } else if (chosenLocation == null) {
            // No stored coordinates and none from the map yet: the update needs a location
            applicationClass.customToast(appContext, getString(R.string.please_choose_shop_location), Toast.LENGTH_SHORT);
        } else if (!connDetector.isConnectedToInternet()) { //check if there's an internet connection
            // The connection is checked before the dialog opens and again when the user confirms.
            applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
        } else {
            //Ask for confirmation before syncing details with server
            final SimpleDialogue overlayDialog = new SimpleDialogue(appContext);
            // A Dialog's window features must be requested before setContentView, so this line has
            // to come before the content is set below.
            overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            overlayDialog.setCancelable(true);
            // Inflating with a parent but attachToRoot false gives the layout proper params
            // without attaching it to parentItem.
            View dialogueView = layoutInflater.inflate(R.layout.template_confirm_shop, parentItem, false);
            ImageView closeButton = dialogueView.findViewById(R.id.closeButton);
            TextView continueBtn = dialogueView.findViewById(R.id.confirmShop);
            TextView cancelBtn = dialogueView.findViewById(R.id.cancel);
            TextView fullDetails = dialogueView.findViewById(R.id.fullDetails);
            // The location is written with LatLng's own toString, which has the form "lat/lng:
            // (-1.28,36.82)".
            fullDetails.setText("Title: " + businessTitle + "\n\nContract No.:" + contractNo + "\n\nCountry: " + bizCountryTitle + "\n\nLocation: " + chosenLocation);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    overlayDialog.dismiss();
                }
            });

            continueBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The connection may drop while the dialog is open; in that case the dialog
                    // stays open and shows a toast.
                    if (!connDetector.isConnectedToInternet()) {
                        applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
                    } else {
                        overlayDialog.dismiss();
                        // The dialog is closed before the request so that only the progress view
                        // shows while the update runs.
                        serverConnection(progressWrapper, "updateShop");
                    }
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    overlayDialog.dismiss();
                }
            });

            try {
                // A view just inflated with attachToRoot false has no parent, so this normally
                // does nothing. setContentView would throw IllegalStateException on a view that
                // already has a parent.
                if(dialogueView.getParent() != null){
                    ((ViewGroup)dialogueView.getParent()).removeView(dialogueView);
                }
            } catch (Exception ignored){}
            overlayDialog.setContentView(dialogueView);
            overlayDialog.show();
        }
    }

    /**
     * This method sends a request to the server
     */
    private void serverConnection(final LinearLayout progressWrapper, final String typeRequest) {
        // Builds a JSON body for the given request type, posts it as the single form field
        // "requestData", and handles the reply in the listener. An unknown type leaves the path
        // empty and sends only the app signature.
        Log.v(TAG, "Start of serverConnection with request type: " + typeRequest);
        String url = "";

        if (!connDetector.isConnectedToInternet()) {
            applicationClass.customToast(appContext, appContext.getString(R.string.no_connection), Toast.LENGTH_LONG);
        } else {
            // The parameter shadows the field of the same name; a null value skips every progress
            // change.
            if (progressWrapper != null)
                progressWrapper.setVisibility(View.VISIBLE);

            Map<String, String> params = new HashMap<>();
            try {
                JSONObject obj = new JSONObject();

                // The appSignature value is the md5 result of whatever checkAppSignature returns,
                // URL-encoded as UTF-8.
                String appSign = applicationClass.checkAppSignature(appContext);

                // Add the appsignature to the list of parameters
                obj.put("appSignature", URLEncoder.encode(applicationClass.md5(appSign), "UTF-8"));

                // Both cases read supplierObject; if it is null, the NullPointerException lands in
                // the catch below, which shows a retry toast, hides progress and sends nothing.
                switch (typeRequest) {
                    case "dataQuery":
                        obj.put("suppId", supplierObject.getValue("_id"));
                        url = "Suppliers/fetch";
                        break;
                    case "updateShop":
                        obj.put("suppId", supplierObject.getValue("_id"));
                        obj.put("bizTitle", businessTitle);
                        obj.put("contractNo", contractNo);
                        obj.put("countryId", bizCountryId);
                        // saveVendorDetails asks for chosenLocation first: the user tapped the map,
                        // the supplier had stored coordinates, or the last known device location
                        // was picked up in onMapReady.
                        obj.put("latitude", chosenLocation.latitude);
                        obj.put("longitude", chosenLocation.longitude);
                        url = "Suppliers/update";
                        break;
                }
                // The whole JSON object becomes one string parameter, not separate form fields.
                params.put("requestData", obj.toString());
            } catch (Exception e) {
                // Any failure while building the body ends the call here without sending a
                // request.
                e.printStackTrace();
                applicationClass.customToast(appContext, getString(R.string.error_please_retry), Toast.LENGTH_SHORT);
                if (progressWrapper != null)
                    progressWrapper.setVisibility(View.GONE);
                return;
            }

            if (!connDetector.isConnectedToInternet()) {
                applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
                if (progressWrapper != null)
                    progressWrapper.setVisibility(View.GONE);
            } else {
                // The listener's getResult receives the reply body as a string; the relative path
                // goes through Constants.getApiUrl.
                Utility_HTTP_Volley.getInstance().openConnection(typeRequest, Constants.getApiUrl(url), "POST", params, new Common.ResponseListener<String>() {
                    @Override
                    public void getResult(String response) {
                        // A null or empty reply gives a generic toast and hides progress for both
                        // request types.
                        if (!TextUtils.isEmpty(response)) {
                            switch (typeRequest) {
                                case "dataQuery":
                                    try {
                                        // nextValue only reads the first value to find its type. A
                                        // JSON array or a bare string reply then takes the "not an
                                        // object" branch instead of throwing, and the text is
                                        // parsed again as an object.
                                        Object jsonResponse = new JSONTokener(response).nextValue();

                                        if (jsonResponse instanceof JSONObject) {
                                            JSONObject obj = new JSONObject(response);
                                            // A missing "status" throws, which the catch turns
                                            // into a toast of the raw reply. The value is trimmed
                                            // before comparing, so " 00 " counts as success and
                                            // "0" does not.
                                            String msgStatus = obj.getString("status");
                                            if (!TextUtils.isEmpty(msgStatus))
                                                msgStatus = msgStatus.trim();

                                            Log.d(TAG, "Status received is:" + msgStatus);
                                            if (!TextUtils.isEmpty(msgStatus) && (msgStatus.contentEquals("00"))) {
                                                // The database is opened before the delete and saves
                                                // below.
                                                applicationClass.getDB().open();
                                                if (obj.has("suppliers")) {
                                                    JSONArray vendorsArray = obj.getJSONArray("suppliers");
                                                    if (vendorsArray != null && vendorsArray.length() > 0) {
                                                        // Cached rows are wiped only when the server list is
                                                        // non-empty, so an empty list keeps the old cache.
                                                        // After the wipe, only records whose suppUserId
                                                        // matches the current user are saved back.
                                                        applicationClass.getDB().deleteAll("supplier");
                                                        for (int i = 0; i < vendorsArray.length(); i++) {
                                                            JSONObject vendorObj = vendorsArray.getJSONObject(i);
                                                            if (vendorObj.getString("suppUserId").equals(userObject.getValue("_id"))) {
                                                                DataObjects.DataObject_Supplier suppObj;
                                                                // suppId is required, while each missing optional
                                                                // field is stored as an empty string.
                                                                suppObj = new DataObjects.DataObject_Supplier(vendorObj.getString("suppId"), vendorObj.has("suppContractNo") ? vendorObj.getString("suppContractNo") : "", vendorObj.has("suppTitle") ? vendorObj.getString("suppTitle") : "", vendorObj.has("suppCountryId") ? vendorObj.getString("suppCountryId") : "", vendorObj.has("suppLatitude") ? vendorObj.getString("suppLatitude") : "", vendorObj.has("suppLongitude") ? vendorObj.getString("suppLongitude") : "", vendorObj.has("suppApproved") ? vendorObj.getString("suppApproved") : "", vendorObj.has("suppDateRegistered") ? vendorObj.getString("suppDateRegistered") : "");
                                                                Log.d(TAG, "Updating supplier with id: " + vendorObj.getString("suppId"));
                                                                applicationClass.getDB().saveSupplier(suppObj);
                                                            }
                                                        }

                                                        // The lookup is repeated because supplierObject
                                                        // still refers to the object read before the cache
                                                        // was rewritten; if no saved row matches, it keeps
                                                        // that old object.
                                                        ArrayList<DataObjects.DataObject_Supplier> myArray = applicationClass.fetchSupplierDetails();
                                                        for (int n = 0; n < myArray.size(); n++) {
                                                            DataObjects.DataObject_Supplier suppObj = myArray.get(n);
                                                            if (suppObj.getValue("_id").equals(currentSupplierId)) {
                                                                supplierObject = suppObj;
                                                                break;
                                                            }
                                                        }
                                                        // The trailing block after the switch also calls
                                                        // shopDisplay for every reply that is not an update,
                                                        // so on this path the form is filled twice.
                                                        shopDisplay();
                                                    }
                                                }
                                            } else {
                                                // Any status other than "00" shows the server's
                                                // message if present, or the raw reply otherwise.
                                                Log.e(TAG, "Error occurred with status: " + msgStatus);
                                                if (obj.has("message")) {
                                                    applicationClass.customToast(appContext, obj.getString("message"), Toast.LENGTH_SHORT);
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
                                // Unlike dataQuery, existing cached rows are not deleted first;
                                // the returned records are only saved over them.
                                case "updateShop":
                                    try {
                                        Object jsonResponse = new JSONTokener(response).nextValue();

                                        if (jsonResponse instanceof JSONObject) {
                                            JSONObject obj = new JSONObject(response);
                                            String msgStatus = obj.getString("status");
                                            if (!TextUtils.isEmpty(msgStatus))
                                                msgStatus = msgStatus.trim();

                                            Log.d(TAG, "Status received is:" + msgStatus);
                                            if (!TextUtils.isEmpty(msgStatus) && (msgStatus.contentEquals("00"))) {
                                                if (obj.has("suppliers")) {
                                                    JSONArray vendorsArray = obj.getJSONArray("suppliers");
                                                    if (vendorsArray != null && vendorsArray.length() > 0) {
                                                        for (int i = 0; i < vendorsArray.length(); i++) {
                                                            JSONObject vendorObj = vendorsArray.getJSONObject(i);
                                                            if (vendorObj.getString("suppUserId").equals(userObject.getValue("_id"))) {
                                                                DataObjects.DataObject_Supplier suppObj;
                                                                suppObj = new DataObjects.DataObject_Supplier(vendorObj.getString("suppId"), vendorObj.has("suppContractNo") ? vendorObj.getString("suppContractNo") : "", vendorObj.has("suppTitle") ? vendorObj.getString("suppTitle") : "", vendorObj.has("suppCountryId") ? vendorObj.getString("suppCountryId") : "", vendorObj.has("suppLatitude") ? vendorObj.getString("suppLatitude") : "", vendorObj.has("suppLongitude") ? vendorObj.getString("suppLongitude") : "", vendorObj.has("suppApproved") ? vendorObj.getString("suppApproved") : "", vendorObj.has("suppDateRegistered") ? vendorObj.getString("suppDateRegistered") : "");
                                                                Log.d(TAG, "Updating supplier with id: " + vendorObj.getString("suppId"));
                                                                applicationClass.getDB().saveSupplier(suppObj);
                                                            }
                                                        }
                                                    }
                                                }
                                                if (obj.has("message")) {
                                                    applicationClass.customToast(appContext, obj.getString("message"), Toast.LENGTH_SHORT);
                                                }

                                                //Refresh shop
                                                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("shopAction").putExtra("filter", "refreshShopDetails"));
                                                getActivity().onBackPressed();
                                            } else {
                                                Log.e(TAG, "Error occurred with status: " + msgStatus);
                                                if (obj.has("message")) {
                                                    applicationClass.customToast(appContext, obj.getString("message"), Toast.LENGTH_SHORT);
                                                } else {
                                                    applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                                                }
                                                // Failure paths hide progress here because the
                                                // trailing block below skips updateShop.
                                                if (progressWrapper != null)
                                                    progressWrapper.setVisibility(View.GONE);
                                            }
                                        } else {
                                            Log.e(TAG, "Response is not an object: " + response);
                                            applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                                            if (progressWrapper != null)
                                                progressWrapper.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e(TAG, "Error occurred with response: " + response);
                                        applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                                        if (progressWrapper != null)
                                            progressWrapper.setVisibility(View.GONE);
                                    }
                                    break;
                            }
                        } else {
                            Log.e(TAG, "Empty response: " + response);
                            applicationClass.customToast(appContext, "Error! Please retry", Toast.LENGTH_SHORT);
                            if (progressWrapper != null)
                                progressWrapper.setVisibility(View.GONE);
                        }
                        // For dataQuery this always runs, even after an empty or failed reply: it
                        // hides progress and refills the form.
                        if (!typeRequest.equals("updateShop") && (progressWrapper != null))
                            progressWrapper.setVisibility(View.GONE);
                        try{
                            if (!typeRequest.equals("updateShop"))
                                shopDisplay();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Only fine location is checked here, both before the map's my-location layer is enabled
        // and before reading cached fixes.
        Log.w(TAG, "onMapReady");

        if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Enabling the my-location layer requires the location permission, which the check
            // above guarantees.
            googleMap.setMyLocationEnabled(true);
            LocationManager mLocationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
            if (mLocationManager != null) {
                // Uses the cached GPS fix first and falls back to the network fix; both can be
                // null when the device has no cached fix, and then the map is left unmoved.
                Location loc = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (loc == null) {
                    loc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

                // A stored shop location takes priority over the device location. Its marker is
                // titled "My Shop" and opens its info window, zoomed to level 13 over 1000 ms.
                if (chosenLocation != null) {
                    // if location has already set for the shop's location
                    LatLng currentLoc = new LatLng(chosenLocation.latitude, chosenLocation.longitude);
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLoc, 13), 1000, null);
                    Log.w(TAG, "Next, add marker at location: " + currentLoc);
                    googleMap.addMarker(new MarkerOptions().position(currentLoc).title("My Shop").icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_2))).showInfoWindow();
                } else if (loc != null) {
                    // get map to a moderately zoomed view of the users location
                    LatLng currentLoc = new LatLng(loc.getLatitude(), loc.getLongitude());
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLoc, 13), 1000, null);
                    Log.w(TAG, "Next, add marker at location: " + currentLoc);
                    googleMap.addMarker(new MarkerOptions().position(currentLoc).title("My Location").icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_2)));
                    // The device location becomes chosenLocation, so the user can save without
                    // tapping the map.
                    chosenLocation = currentLoc;

                    // store location for easy retrieval
                    sPrefsEditor.putString("lastLocation", chosenLocation.latitude + "," + chosenLocation.longitude).apply();
                }
                // The tap listener is added only when the location service exists, so without it
                // the location cannot be chosen by tapping.
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        MarkerOptions marker = new MarkerOptions();
                        marker.position(latLng);
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_2));
                        marker.title(latLng.latitude + " , " + latLng.longitude);
                        // Each tap replaces chosenLocation. clear() removes every marker,
                        // including "My Shop", before the new one is added, and the title shows
                        // the coordinates, such as "-1.28 , 36.82".
                        chosenLocation = new LatLng(latLng.latitude, latLng.longitude);
                        googleMap.clear();
                        googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                        googleMap.addMarker(marker);
                    }
                });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The map that onCreateView could not load without the permission loads once it is granted
        if (requestCode == Constants.LOCATION_PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Same map start-up as in onCreateView, run once the first requested permission is
            // granted.
            MapsInitializer.initialize(getActivity());
            mapView.getMapAsync(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // appContext is set in onCreateView, which runs before onStart, so the cast sees the
        // hosting activity.
        ActionBar ab = ((AppCompatActivity) appContext).getSupportActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            ab.setDisplayHomeAsUpEnabled(true);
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
        // Sent when the fragment is destroyed: listeners for "orderAction" receive filter
        // "showOrHideTabs" with filterBoolean true.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("orderAction").putExtra("filter", "showOrHideTabs").putExtra("filterBoolean", true));
    }

    //Override OnClickListener
    private class ViewClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Routes clicks by the numeric ids given in onCreateView; any other id is ignored.
            Log.v(TAG, "ViewClickHandler.onClick() with button id " + view.getId());
            switch (view.getId()) {
                case 1: //Save vendor with LatLng
                    saveVendorDetails();
                    break;
                case 2: //Open Terms and Conditions page
                    // If no installed app can handle the link, startActivity throws
                    // ActivityNotFoundException.
                    Uri uri = Uri.parse(getString(R.string.termsLink));
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(launchBrowser);
                    break;
            }
        }
    }
}
