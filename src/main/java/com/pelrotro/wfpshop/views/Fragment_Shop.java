/*
 * Shows the details of one of the user's shops, and lets the user switch shops and open screens to
 * edit the shop, its stock or its staff. onCreateView loads the shop list from the application
 * object, takes the first shop, wires up the spinner and buttons, and calls setShopData, which
 * fills the read-only fields from retailerObject. While the fragment is started, a local broadcast
 * on "shopAction" with the filter "refreshShopDetails" reloads the list and redraws the details.
 * Each button first sends a local broadcast on "orderAction", then replaces the content frame with
 * a manage screen for the shown shop's "_id". Which controls are visible depends on the number of
 * shops and on Activity_Shop's staff flag and roles.
 */
package com.pelrotro.wfpshop.views;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;

import com.google.android.material.textfield.TextInputEditText;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.Constants;
import com.pelrotro.wfpshop.controllers.Adapter_Spinner_Shop;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.DataObjects;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.components.BaseFragment;

import java.util.ArrayList;

public class Fragment_Shop extends BaseFragment {

    public static final String TAG = "Frag_Shop";
    // app preferences
    private Context appContext;
    private Common applicationClass;
    SharedPreferences.Editor sPrefsEditor;
    MySharedPreferences sPrefsManager;
    SharedPreferences sharedPreferences;

    /**
     * The shop whose details are shown. It starts as the first fetched shop and changes on a
     * spinner selection or a refresh. Every button passes its "_id" to the next screen.
     */
    private DataObjects.DataObject_Retailer retailerObject;
    /**
     * The list object handed to the spinner adapter. The receiver refills this same object instead
     * of assigning a new one, so the adapter keeps reading the current shops.
     */
    private ArrayList<DataObjects.DataObject_Retailer> allShopObjects;

    @BindView(R.id.shopChooserTitle)
    TextView shopChooserTitle;
    @BindView(R.id.shopChooser)
    Spinner shopChooser;

    @BindView(R.id.businessTitle)
    TextInputEditText businessTitleField;
    @BindView(R.id.contractNo)
    TextInputEditText contractNoField;
    @BindView(R.id.contractExpiry)
    TextInputEditText contractExpiryField;
    @BindView(R.id.merchantId)
    TextInputEditText merchantIdField;
    @BindView(R.id.bizRegion)
    TextInputEditText bizRegionField;
    @BindView(R.id.bizDistrict)
    TextInputEditText bizDistrictField;
    @BindView(R.id.bizLocation)
    TextInputEditText bizLocationField;
    /**
     * The three buttons get the ids 1, 2 and 3 in onCreateView, replacing their layout ids.
     * ViewClickHandler switches on those numbers.
     */
    @BindView(R.id.editShop)
    Button editShopField;
    @BindView(R.id.editStock)
    Button viewEditStock;
    @BindView(R.id.manageUsers)
    Button manageUsersField;

    // broadcast receiver object
    private BroadcastReceiver dataChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "onReceive at broadcast receiver");
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Only the filter value "refreshShopDetails" does any work. Any other value is
                // logged and then ignored.
                String filterType = bundle.getString("filter");
                Log.w(TAG, "Filter type received is: " + filterType);
                if (!TextUtils.isEmpty(filterType)) {
                    switch (filterType) {
                        case "refreshShopDetails":
                            // The list is refilled in place, so the spinner's adapter shows the
                            // refreshed shops, and the shop shown stays shown with its new details.
                            allShopObjects.clear();
                            allShopObjects.addAll(applicationClass.fetchShopDetails());
                            Log.w(TAG, "Total shops: " + allShopObjects.size());
                            for (DataObjects.DataObject_Retailer shop : allShopObjects) {
                                // Matching on "_id" points retailerObject at the freshly fetched
                                // object for the same shop. If no shop matches, the old object
                                // stays and its earlier details are shown again.
                                if (shop.getValue("_id").equals(retailerObject.getValue("_id"))) retailerObject = shop;
                            }
                            // The adapter is set only when there are two or more shops, so with a
                            // single shop this is null and only the fields are refreshed.
                            if (shopChooser.getAdapter() != null) ((Adapter_Spinner_Shop) shopChooser.getAdapter()).notifyDataSetChanged();
                            setShopData();
                            break;
                    }
                }
            } else Log.e(TAG, "bundle is null ");
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setup options menu
        setHasOptionsMenu(false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflateAndBind(inflater, container, R.layout.fragment_shop);

        // The cast requires the app's Application class to be Common. Otherwise a
        // ClassCastException is thrown here.
        applicationClass = (Common) getActivity().getApplication();
        // Set first, as onStart and onDestroy use it even when there is no shop
        appContext = getActivity();
        allShopObjects = applicationClass.fetchShopDetails();
        Log.w(TAG, "Total shops: " + allShopObjects.size());
        // With no shops the fragment leaves by going back, and returns before any listener or
        // field is set up.
        if (allShopObjects.size() <= 0) {
            if (getActivity() != null)
                getActivity().onBackPressed();
            return rootView;
        }
        // The first shop in the fetched order is always the one shown first, including each time
        // this view is recreated, for example when Back returns from a manage screen.
        retailerObject = allShopObjects.get(0);

        sPrefsManager = new MySharedPreferences(appContext);
        sharedPreferences = sPrefsManager.getSharedPreferences();
        sPrefsEditor = sPrefsManager.getMainEditor();


        // The id check skips a redraw when the selected shop is already the shown one. For
        // example, the initial selection set below at position 0 leads to no second setShopData.
        shopChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    DataObjects.DataObject_Retailer selectedShop = (DataObjects.DataObject_Retailer) adapterView.getItemAtPosition(position);
                    if (!retailerObject.getValue("_id").equals(selectedShop.getValue("_id"))) {
                        retailerObject = selectedShop;
                        Log.w("", "Changing active list title to: " + retailerObject.getValue("retBizTitle"));
                        setShopData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ViewClickHandler vc = new ViewClickHandler();
        // These ids replace the layout ids at runtime. Code that later looks these buttons up by
        // R.id would no longer find them.
        editShopField.setId(1);
        viewEditStock.setId(2);
        manageUsersField.setId(3);
        editShopField.setOnClickListener(vc);
        viewEditStock.setOnClickListener(vc);
        manageUsersField.setOnClickListener(vc);

        // A missing coarse or fine grant triggers a request for fine location only. Any result
        // handler has to match the request code LOCATION_PERMISSION_REQUEST_CODE.
        if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e("Frag_Shop", "Permission to access location is missing");
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.LOCATION_PERMISSION_REQUEST_CODE);
        }

        // With two or more shops, the chooser is shown and starts at retailerObject's position,
        // which is 0. With exactly one shop, it is hidden and no adapter is attached.
        if (allShopObjects != null && allShopObjects.size() > 1) {
            shopChooserTitle.setVisibility(View.VISIBLE);
            shopChooser.setVisibility(View.VISIBLE);
            Adapter_Spinner_Shop shopSpinnerAdapter = new Adapter_Spinner_Shop(appContext, R.layout.simple_spinner_dropdown_item, allShopObjects);
            shopChooser.setAdapter(shopSpinnerAdapter);
            shopChooser.setSelection(shopSpinnerAdapter.getPosition(retailerObject));
        } else {
            shopChooserTitle.setVisibility(View.GONE);
            shopChooser.setVisibility(View.GONE);
        }

        // Staff members never see the staff-management button. Users who are not staff see all
        // three buttons.
        if (Activity_Shop.isStaffMember) manageUsersField.setVisibility(View.GONE);
        else manageUsersField.setVisibility(View.VISIBLE);

        // Staff see the edit-shop button only if staffRoles contains "16", and the stock button
        // below only if it contains "39". For example, staff whose roles hold only "39" see just
        // the stock button.
        if (Activity_Shop.isStaffMember && !Activity_Shop.staffRoles.contains("16")) editShopField.setVisibility(View.GONE);
        else editShopField.setVisibility(View.VISIBLE);

        if (Activity_Shop.isStaffMember && !Activity_Shop.staffRoles.contains("39")) viewEditStock.setVisibility(View.GONE);
        else viewEditStock.setVisibility(View.VISIBLE);

        setShopData();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return rootView;
    }

    /**
     * Does nothing if retailerObject is null. Otherwise it overwrites every detail field from the
     * shop's values, so calling it again after a shop switch leaves no field from the previous
     * shop, except a location that fails to parse.
     */
    private void setShopData() {
        if (retailerObject != null) {
            // A title stored as "None" shows as blank. The expiry and merchant id show "N/A" when
            // the value is empty, "null" or "0". For example, a retContractExpiry of "0" shows
            // "N/A".
            if (retailerObject.getValue("retBizTitle").equals("None"))
                businessTitleField.setText("");
            else businessTitleField.setText(retailerObject.getValue("retBizTitle"));
            contractNoField.setText(retailerObject.getValue("retContractNo"));
            if (TextUtils.isEmpty(retailerObject.getValue("retContractExpiry")) || retailerObject.getValue("retContractExpiry").equals("null") || retailerObject.getValue("retContractExpiry").equals("0"))
                contractExpiryField.setText("N/A");
            else contractExpiryField.setText(retailerObject.getValue("retContractExpiry"));
            if (TextUtils.isEmpty(retailerObject.getValue("retMerchantId")) || retailerObject.getValue("retMerchantId").equals("null") || retailerObject.getValue("retMerchantId").equals("0"))
                merchantIdField.setText("N/A");
            else merchantIdField.setText(retailerObject.getValue("retMerchantId"));
            // getting the names for region and district
            String regionName = "";
            String districtName = "";
            String regionId = retailerObject.getValue("retRegionId");
            String districtId = retailerObject.getValue("retDistrictId");
            for (int i = 0; i < applicationClass.getRegionsArray().length(); i++) {
                try {
                    if (applicationClass.getRegionsArray().getJSONObject(i).getString("regId").equals(regionId)) {
                        regionName = applicationClass.getRegionsArray().getJSONObject(i).getString("regTitle");
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for (int i = 0; i < applicationClass.getDistrictsArray().length(); i++) {
                try {
                    if (applicationClass.getDistrictsArray().getJSONObject(i).getString("distId").equals(districtId)) {
                        districtName = applicationClass.getDistrictsArray().getJSONObject(i).getString("distTitle");
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            bizRegionField.setText(regionName);
            bizDistrictField.setText(districtName);
            // An empty or "0" latitude empties bizLocationField, so it shows no location of the
            // shop shown before a switch.
            if (TextUtils.isEmpty(retailerObject.getValue("retLatitude")) || retailerObject.getValue("retLatitude").equals("0")) {
                Log.w(TAG, "Shop latitude: " + retailerObject.getValue("retLatitude"));
                bizLocationField.setText("");
            } else {
                try {
                    // Both coordinates go through Double.parseDouble, so a latitude of "1.5" with
                    // a longitude of "36.8" shows "1.5, 36.8". If either value fails to parse, the
                    // error is printed and the field keeps its previous text.
                    String shopLocationStr = Double.parseDouble(retailerObject.getValue("retLatitude")) + ", " + Double.parseDouble(retailerObject.getValue("retLongitude"));
                    bizLocationField.setText(shopLocationStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    // broadcast method
    private void tabsBroadcast() {
        LocalBroadcastManager broadcaster;
        broadcaster = LocalBroadcastManager.getInstance(appContext);
        Intent intent;
        Bundle mBundle;
        intent = new Intent("orderAction");
        mBundle = new Bundle();
        mBundle.putString("filter", "showOrHideTabs");
        mBundle.putBoolean("filterBoolean", false);
        intent.putExtras(mBundle);
        broadcaster.sendBroadcast(intent);
    }


    @Override
    public void onStart() {
        super.onStart();

        // register to receive data change
        Log.d(TAG, "Registering receiver for change in data mode");
        // Registered in onStart and unregistered in onStop, so each start registers it once.
        LocalBroadcastManager dataBroadcaster = LocalBroadcastManager.getInstance(appContext);
        IntentFilter dataFilter = new IntentFilter("shopAction");
        // The receiver only gets "shopAction" broadcasts sent while the fragment is between
        // onStart and onStop, so refreshes sent while it is stopped are not seen until its view is
        // rebuilt.
        dataBroadcaster.registerReceiver(dataChangeReceiver, dataFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so the receiver is never registered twice across
        // stop and start cycles.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(dataChangeReceiver);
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

        // unregister broadcast receiver
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(dataChangeReceiver);
    }


    /**
     * One listener serves all three buttons, telling them apart by the ids set in onCreateView.
     * The cast of appContext requires the host activity to be an AppCompatActivity.
     */
    private class ViewClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Log.v(TAG, "ViewClickHandler.onClick() with button id " + v.getId());
            FragmentTransaction ft;

            // An id other than 1, 2 or 3 does nothing.
            switch (v.getId()) {
                case 1: //editShopField
                    tabsBroadcast();
                    ft = ((AppCompatActivity) appContext).getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                    ft.replace(R.id.content_frame, Fragment_Shop_Manage.newInstance(retailerObject.getValue("_id")));
                    // Adding the transaction to the back stack lets Back return to this fragment.
                    // Its view is then rebuilt through onCreateView, which again shows the first
                    // shop.
                    ft.addToBackStack(null);
                    ft.commit();
                    break;
                case 2: //viewEditStock
                    tabsBroadcast();
                    ft = ((AppCompatActivity) appContext).getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                    ft.replace(R.id.content_frame, Fragment_Stock_Manage.newInstance(retailerObject.getValue("_id")));
                    ft.addToBackStack(null);
                    ft.commit();
                    break;
                case 3: //manageUsersField
                    tabsBroadcast();
                    ft = ((AppCompatActivity) appContext).getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                    ft.replace(R.id.content_frame, Fragment_Staff_Manage.newInstance(retailerObject.getValue("_id")));
                    ft.addToBackStack(null);
                    ft.commit();
                    break;
            }
        }
    }
}
