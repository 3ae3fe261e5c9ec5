/*
 * Runs the shop's home screen, which shows a searchable list of product categories and brands read
 * from the shared Common application object. displayCategories filters and sorts those arrays into
 * two lists and hands them to a new adapter. When no categories are loaded yet, it falls back to
 * the cached "productCategories" preference when offline, or calls serverConnection when online.
 * The server callback stores the returned arrays and calls displayCategories again with
 * serverConnect false. Around that, the fragment shows an upgrade banner, saves the last known
 * location as "lat,lng", and, for school users, drives the static wholesale flag on
 * Activity_Dashboard from a radio group.
 */
package com.pelrotro.wfpshop.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.ConnectionDetector;
import com.pelrotro.wfpshop.communication.Constants;
import com.pelrotro.wfpshop.communication.Utility_HTTP_Volley;
import com.pelrotro.wfpshop.controllers.Adapter_Home_Categories;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.components.BaseFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements LocationListener so onLocationChanged can overwrite the saved "lastLocation"
 * preference in the same format as the fused-provider result.
 */
public class Fragment_Home extends BaseFragment implements LocationListener {

    public static final String TAG = "Frag_Home";
    private Context appContext;
    private ConnectionDetector connDetector;

    @BindView(R.id.appUpgradeView)
    TextView appUpgradeView;
    @BindView(R.id.radioPurchaseType)
    RadioGroup radioPurchaseType;
    @BindView(R.id.progressWrapper)
    LinearLayout progressWrapper;
    @BindView(R.id.categoriesList)
    RecyclerView categoriesList;
    @BindView(R.id.mainHomeView)
    ViewGroup parentItem;
    @BindView(R.id.searchField)
    AutoCompleteTextView searchField;

    private Common applicationClass;
    /**
     * Static, so one value is shared by every instance; the broadcast receiver scrolls the list to
     * this position when it gets "changeListItemSelection".
     */
    public static int expandedParentPos;

    /**
     * Both lists are reused: displayCategories clears and refills them on every call, then passes
     * them to a fresh adapter.
     */
    private ArrayList<JSONObject> catObjects = new ArrayList<>();
    private ArrayList<JSONObject> brandObjects = new ArrayList<>();

    /**
     * The editor below writes the "lastLocation" preference, and sharedPreferences supplies the
     * version and cached-category values.
     */
    MySharedPreferences sPrefsManager;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor sPrefsEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The @BindView fields are used further down in this method, so the views must be bound by
        // the time this returns.
        View rootView = inflateAndBind(inflater, container, R.layout.fragment_home);

        appContext = getActivity();
        connDetector = new ConnectionDetector(appContext);
        // Common holds the categories and brands arrays that displayCategories reads and
        // serverConnection replaces.
        applicationClass = (Common) getActivity().getApplication();

        sPrefsManager = new MySharedPreferences(appContext);
        sharedPreferences = sPrefsManager.getSharedPreferences();
        sPrefsEditor = sPrefsManager.getMainEditor();

        LinearLayout generalDetailWrapper = rootView.findViewById(R.id.generalDetailWrapper);

        // Needs appContext and sharedPreferences, so it must run after they are set above.
        checkAppVersion();

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke rebuilds the list; for example, typing "ric" keeps a category
                // titled "Rice" because both sides are lowercased before the contains check.
                // Clearing the field passes null, which restores the full list.
                String searchStr = s.toString();
                if (!TextUtils.isEmpty(searchStr)) {
                    Log.v(TAG, "Conduct search with: " + searchStr);

                    displayCategories(true, searchStr);

                } else {
                    displayCategories(true, null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Location is read only when both coarse and fine permission are held; otherwise only fine
        // permission is requested.
        if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());
            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {

                    // getLastLocation can deliver null when no fix is cached, so nothing is saved
                    // in that case; a fix at 5.6, -0.2 is stored as "5.6,-0.2".
                    if (location != null) {
                        Log.w(TAG, "Save last location found from fused loc provided: " + location);

                        //Save the location
                        sPrefsEditor.putString("lastLocation", location.getLatitude() + "," + location.getLongitude()).apply();
                    }
                }
            });
        } else {
            Log.e(TAG, "Permission to access location is missing");
            // Requested through the fragment, so the answer arrives in this fragment's
            // onRequestPermissionsResult under the same request code.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.LOCATION_PERMISSION_REQUEST_CODE);
        }

        Log.w(TAG, "Is School? " + Activity_Dashboard.isSchool);

        //Check to see if user is a school
        if (Activity_Dashboard.isSchool) {

            radioPurchaseType.setVisibility(View.VISIBLE);

            // With items already in the cart the purchase type is locked: the change listener is
            // removed and a click only shows a toast.
            if (Activity_Dashboard.totalCartItems > 0) {

                radioPurchaseType.setEnabled(false);
                radioPurchaseType.setOnCheckedChangeListener(null);

                radioPurchaseType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applicationClass.customToast(appContext, getString(R.string.items_in_cart), Toast.LENGTH_SHORT);
                    }
                });


            } else {
                // Switching type flips the static wholesale flag and rebuilds the list from the
                // current arrays.
                radioPurchaseType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        switch (checkedId) {
                            case R.id.radioOrdinary:
                                Activity_Dashboard.schoolWholesaleShopping = false;
                                displayCategories(true, null);
                                break;

                            case R.id.radioWholesale:
                                Activity_Dashboard.schoolWholesaleShopping = true;
                                displayCategories(true, null);
                                break;

                        }
                    }
                });
            }
        } else {
            radioPurchaseType.setVisibility(View.GONE);
        }

        // serverConnect is true here, so an empty category array triggers the offline cache or a
        // server fetch.
        displayCategories(true, null);

        // Keeps the soft keyboard hidden when the screen opens, even though the search field is on
        // it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        //Return the view
        return rootView;
    }

    //region Verify and check app version method
    private void checkAppVersion() {
        try {
            //Check for application version
            int latestAppVersion = Integer.parseInt(sharedPreferences.getString("latestAppVersion", "1"));
            PackageInfo pInfo = null;

            pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            int currentAppVersion = pInfo.versionCode;
            Log.w(TAG, "Compare latest version " + latestAppVersion + " to current: " + currentAppVersion);

            // For example, stored "12" against installed 10 shows the banner; tapping it opens the
            // store listing through an ACTION_VIEW intent.
            if (latestAppVersion > currentAppVersion) {

                appUpgradeView.setVisibility(View.VISIBLE);
                appUpgradeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Uri appURI = Uri.parse("https://play.google.com/store/apps/details?id=com.pelrotro.wfpshop");
                        Intent intentApp = new Intent(Intent.ACTION_VIEW, appURI);
                        startActivity(intentApp);
                    }
                });
            } else {
                appUpgradeView.setVisibility(View.GONE);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
    //endregion

    //region Populate categories on startup and search
    private void displayCategories(boolean serverConnect, String searchTxt) {
        // Builds the displayed lists in a fixed order. It filters categories on "prodCatTitle"
        // with a case-insensitive substring match, then sorts them by lowercased title. Brands are
        // handled the same way on "pbTitle", but only when categories exist. A category without a
        // title is skipped, because getString throws and the entry is never added. Brands are
        // title-checked only while searching, so with no search every brand is kept.
        Log.d(TAG, "Display categories. Check online if necessary? "+serverConnect);

        // Cleared first because the list is reused across calls; without this, each keystroke
        // would append duplicates.
        catObjects.clear();

        if (applicationClass.getCategoriesArray() != null && applicationClass.getCategoriesArray().length() > 0) {

            for (int i = 0; i < applicationClass.getCategoriesArray().length(); i++) {
                try {
                    JSONObject catObj = applicationClass.getCategoriesArray().getJSONObject(i);
                    String catTitle = catObj.getString("prodCatTitle");
                    Log.w(TAG, "Pre user check. Category title " + catTitle);
                    //Filter by the search text, if any
                    if (!TextUtils.isEmpty(searchTxt)) {

                        if (catTitle.toLowerCase().contains(searchTxt.toLowerCase())) {
                            catObjects.add(catObj);
                        }

                    } else {
                        catObjects.add(catObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            //region Sort categories
            Collections.sort(catObjects, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject o1, JSONObject o2) {
                    try {
                        String element1 = o1.getString("prodCatTitle").toLowerCase();
                        String element2 = o2.getString("prodCatTitle").toLowerCase();

                        return (element1.compareTo(element2));

                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                    return -1;
                }
            });
            //endregion

            brandObjects.clear();

            // Brands are read only inside the categories branch. With no brand array, brandObjects
            // stays empty after the clear above and the adapter gets an empty brand list.
            if (applicationClass.getBrandsArray() != null && applicationClass.getBrandsArray().length() > 0) {

                for (int i = 0; i < applicationClass.getBrandsArray().length(); i++) {
                    try {
                        JSONObject catObj = applicationClass.getBrandsArray().getJSONObject(i);

                        //Filter by the search text, if any
                        if (!TextUtils.isEmpty(searchTxt)) {
                            String catTitle = catObj.getString("pbTitle");
                            if (catTitle.toLowerCase().contains(searchTxt.toLowerCase())) {
                                brandObjects.add(catObj);
                            }

                        } else {
                            brandObjects.add(catObj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                //region Sort brands
                Collections.sort(brandObjects, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject o1, JSONObject o2) {
                        try {
                            String element1 = o1.getString("pbTitle").toLowerCase();
                            String element2 = o2.getString("pbTitle").toLowerCase();

                            return (element1.compareTo(element2));

                        } catch(Exception exc) {
                            exc.printStackTrace();
                        }
                        return -1;
                    }
                });
                //endregion
            }

            // A new adapter replaces the previous one on every call, so the list always mirrors
            // the latest filter.
            Adapter_Home_Categories categoryAdapter = new Adapter_Home_Categories(appContext, catObjects, brandObjects, applicationClass);
            categoriesList.setAdapter(categoryAdapter);


        } else {

            // serverConnect false stops here without fetching. Both recursive calls pass false, so
            // an empty cache or an empty server reply ends without another round.
            if (serverConnect) {
                if (!connDetector.isConnectedToInternet()) {

                    applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_LONG);

                    // The cached JSON is used only when non-empty. If it fails to parse, the
                    // arrays stay as they were, and the recursive call then shows nothing. The
                    // recursive call passes null, so cached data is shown unfiltered even if
                    // search text was typed.
                    if (!TextUtils.isEmpty(sharedPreferences.getString("productCategories", null))) {
                        try {
                            applicationClass.setCategoriesArray(new JSONArray(sharedPreferences.getString("productCategories", null)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        displayCategories(false, null);
                    }
                } else {
                    // "queryType" becomes the key under which the requested data names are sent.
                    serverConnection("queryType");
                }
            }
        }

    }
    //endregion

    //region Method to check for categories and brands
    private void serverConnection(String queryMode) {
        // Sends one POST asking for categories and brands, with the progress view shown from the
        // request until the callback finishes. The body is a single form parameter, "requestData",
        // holding JSON such as {"appSignature": "...", "queryType": ["Categories","Brands"]}. If
        // building it fails, the progress view is hidden and a retry toast is shown before any
        // network call.
        Log.v(TAG, "Start of serverConnection");

        if (!connDetector.isConnectedToInternet()) {

            applicationClass.customToast(appContext, appContext.getString(R.string.no_connection), Toast.LENGTH_LONG);

        } else {

            if (progressWrapper != null) {
                progressWrapper.setVisibility(View.VISIBLE);
            }

            Map<String, String> params = new HashMap<>();
            String apiMethod = "";

            try {
                JSONObject requestObj = new JSONObject();
                // The MD5 of the app signature is URL-encoded as UTF-8 before it goes into the
                // JSON.
                requestObj.put("appSignature", URLEncoder.encode(applicationClass.md5(applicationClass.checkAppSignature(appContext)), "UTF-8"));

                JSONArray queryData = new JSONArray();

                queryData.put("Categories");
                queryData.put("Brands");

                // The caller's queryMode string is the JSON key, so the server reads the requested
                // names from whichever key is passed.
                requestObj.put(queryMode, queryData);

                apiMethod = "Query/general";
                params.put("requestData", requestObj.toString());

            } catch (Exception exc) {
                exc.printStackTrace();

                applicationClass.customToast(appContext, getString(R.string.error_please_retry), Toast.LENGTH_SHORT);

                if (progressWrapper != null) {
                    progressWrapper.setVisibility(View.GONE);
                }
                return;
            }


            // The response body arrives as a string in getResult, which parses it and updates the
            // shared arrays.
            Utility_HTTP_Volley.getInstance().openConnection("dataQuery", Constants.getApiUrl(apiMethod), "POST", params, new Common.ResponseListener<String>() {
                @Override
                public void getResult(String response) {

                    if (!TextUtils.isEmpty(response)) {
                        try {
                            // nextValue peeks at the top-level JSON type, so arrays or plain text
                            // skip the object parsing and are shown raw as a toast.
                            JSONTokener parseToken = new JSONTokener(response);
                            Object verifier = parseToken.nextValue();
                            if (verifier instanceof JSONObject) {
                                JSONObject rJson = new JSONObject(response);
                                String status = rJson.getString("status");
                                if (!TextUtils.isEmpty(status)) {
                                    status = status.trim();
                                }
                                Log.d(TAG, "Status received is:" + status);

                                // Only a status that equals "00" after trimming counts as success;
                                // " 00 " passes and "01" goes to the error branch.
                                if (!TextUtils.isEmpty(status) && status.contentEquals("00")) {

                                    // Each array is replaced only when its key is present, so a
                                    // reply missing "brands" keeps the brands already held by
                                    // Common.
                                    if (rJson.has("categories")) {
                                        applicationClass.setCategoriesArray(rJson.getJSONArray("categories"));
                                    }

                                    if (rJson.has("brands")) {
                                        applicationClass.setBrandsArray(rJson.getJSONArray("brands"));
                                    }

                                    // Passes false so a successful reply with no categories does
                                    // not start another request.
                                    displayCategories(false, null);

                                } else {
                                    //View error gotten from the server
                                    Log.e(TAG, "Error occurred with status: " + status);
                                    // The server's "message" is shown when present; otherwise the
                                    // whole raw response is used as the toast text.
                                    if (rJson.has("message")) {
                                        applicationClass.customToast(appContext, rJson.getString("message"), Toast.LENGTH_SHORT);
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

                    } else {
                        Log.e(TAG, "Empty response: " + response);
                        applicationClass.customToast(appContext, "Error! Please retry", Toast.LENGTH_SHORT);
                    }

                    // Runs after every branch above, including parse failures and empty replies,
                    // because exceptions are caught inside.
                    if (progressWrapper != null) {
                        progressWrapper.setVisibility(View.GONE);
                    }
                }
            });

        }

    }
    //endregion

    //Sets up a broadcast receiver manage data display
    private BroadcastReceiver modeChangeReceiver = new BroadcastReceiver() {
        // Registered on the "dashboardMgtAction" action only between onResume and onPause. Only
        // the filter "changeListItemSelection" does anything: it scrolls to expandedParentPos.
        // Other filters, such as the "manageDrawer" one sent from onStart, fall through the switch
        // unhandled.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "onReceive at broadcast receiver");

            // Extras of the received local broadcast
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String filterMode = bundle.getString("filter");
                Log.d(TAG, "Filter type received is: " + filterMode);
                if (!TextUtils.isEmpty(filterMode)) {

                    switch (filterMode) {
                        case "changeListItemSelection":
                            Log.w(TAG, "Scroll to pos: "+expandedParentPos);
                            categoriesList.getLayoutManager().scrollToPosition(expandedParentPos);
                            break;
                    }

                }

            } else {
                Log.e(TAG, "bundle is null ");
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // Sends filter "manageDrawer" with filterBoolean true on the shared action for other
        // listeners.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("dashboardMgtAction").putExtra("filter", "manageDrawer").putExtra("filterBoolean", true));

        //Change the up arrow of the home page
        ActionBar maintoolbar = ((AppCompatActivity) appContext).getSupportActionBar();
        if (maintoolbar != null) {
            maintoolbar.setHomeAsUpIndicator(R.drawable.ic_menu);
            maintoolbar.setDisplayHomeAsUpEnabled(true);
            maintoolbar.setTitle(getString(R.string.app_name));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; without it, broadcasts would reach a paused
        // fragment's views.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(modeChangeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.w(TAG, "On resume. ");

        Log.d(TAG, "Registering receiver for change in data mode");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(modeChangeReceiver, new IntentFilter("dashboardMgtAction"));

        // Re-checks the cart on each resume because the count can change while the fragment is
        // away. Each radio button is enabled or disabled one by one, and the listener attached
        // here only sets the wholesale flag without rebuilding the list.
        if (Activity_Dashboard.isSchool) {
            radioPurchaseType.setVisibility(View.VISIBLE);

            if (Activity_Dashboard.totalCartItems > 0) {

                for (int i = 0; i < radioPurchaseType.getChildCount(); i++) {
                    radioPurchaseType.getChildAt(i).setEnabled(false);
                }

                radioPurchaseType.setOnCheckedChangeListener(null);

            } else {

                for (int i = 0; i < radioPurchaseType.getChildCount(); i++) {
                    radioPurchaseType.getChildAt(i).setEnabled(true);
                }

                radioPurchaseType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        switch (checkedId) {
                            case R.id.radioOrdinary:
                                Activity_Dashboard.schoolWholesaleShopping = false;
                                break;

                            case R.id.radioWholesale:
                                Activity_Dashboard.schoolWholesaleShopping = true;
                                break;

                        }
                    }
                });
            }
        } else {
            radioPurchaseType.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //region Permissions Management
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Log.d(TAG, "onRequestPermissionsResult with code: " + requestCode);

        // Only the location request code is handled. Success requires exactly one granted result,
        // matching the single permission requested; a cancelled request gives empty arrays and
        // shows the not-granted toast.
        switch (requestCode) {

            //Location Permissions
            case Constants.LOCATION_PERMISSION_REQUEST_CODE:

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.d(TAG, "Permissions granted");

                } else {
                    Toast.makeText(appContext, R.string.permissions_not_granted, Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }
    //endregion

    @Override
    public void onLocationChanged(Location location) {

        Log.w(TAG, "Save last location found from on location found");

        // Overwrites any earlier value, so only the most recent location is kept.
        sPrefsEditor.putString("lastLocation", location.getLatitude() + "," + location.getLongitude()).apply();
    }
}
