/*
 * Lets a user view and edit one vendor's stock items for a chosen village and category, and save
 * them to the server. onCreateView finds the vendor from the id in the arguments, builds the
 * village autocomplete and the sorted category and brand lists from the application object, then
 * posts a "dataQuery" fetch. That fetch fills the shared retailer stock array, the summary of
 * stocked villages and the category spinner. Pressing the next view resolves the typed village and
 * the chosen category, then calls shopDisplay, which filters and sorts the stock into
 * itemsCollection and hands it to a new row adapter. Adding a row or submitting first reads the
 * rows back through collectDynamicItems, and a successful save or copy chains another fetch.
 */
package com.pelrotro.wfpshop.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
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
import com.pelrotro.wfpshop.controllers.Adapter_Dynamic_Form_Items;
import com.pelrotro.wfpshop.controllers.Adapter_Spinner_Categories;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.controllers.components.StringWithTag;
import com.pelrotro.wfpshop.storage.DataObjects;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.components.BaseFragment;
import com.pelrotro.wfpshop.views.components.SimpleDialogue;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Selection state lives in chosenLocationId and chosenCategoryId, which stay null until the next
 * view is pressed. AD_DForm_Items is first created in shopDisplay, so the editable row list exists
 * only after a village has been chosen.
 */
public class Fragment_Stock_Manage extends BaseFragment {

    public static final String TAG = "Frag_Stock_Manage";
    /**
     * The host creates the fragment through this factory. The vendor id travels in the arguments
     * bundle, which Android keeps when it re-creates the fragment, and onCreateView reads it back
     * from there.
     */
    public static Fragment_Stock_Manage newInstance(String vendorId) {
        // Instantiate a new fragment
        Fragment_Stock_Manage fragment = new Fragment_Stock_Manage();
        // Create a new Bundle and add initial data
        Bundle bundle = new Bundle();
        // This key must match the getString("vendorId") lookup in onCreateView.
        bundle.putString("vendorId", vendorId);
        // Set the initial data as an argument
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Holds the hosting activity as a Context. Toasts, adapters and dialogs use it, onStart casts
     * it back to AppCompatActivity, and onDestroy uses it for the local broadcast.
     */
    private Context appContext;
    private Common applicationClass;
    private ConnectionDetector connDetector;
    private DataObjects.DataObject_User userObject;
    /**
     * Holds the shop whose "_id" equals the vendorId argument. Its "_id" is sent as retId in every
     * request type.
     */
    private DataObjects.DataObject_Retailer vendorObject;
    MySharedPreferences sPrefsManager;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor sPrefsEditor;

    private Adapter_Dynamic_Form_Items AD_DForm_Items;
    /**
     * Holds category and brand objects copied from the application arrays and sorted by
     * lower-cased title. Each new row adapter receives both lists.
     */
    private ArrayList<JSONObject> catObjects = new ArrayList<>(), brandObjects = new ArrayList<>();
    /**
     * Working list of row objects keyed stockItem*. shopDisplay rebuilds it from server stock and
     * collectDynamicItems rebuilds it from the on-screen rows. It is posted as stockItems on save
     * and on copy.
     */
    private JSONArray itemsCollection = new JSONArray();
    /**
     * Both ids are set when the next view is pressed. An empty or "0" category id means all
     * categories in shopDisplay, and the spinner's first entry supplies the empty id.
     */
    private String chosenCategoryId, chosenLocationId;

    /**
     * Village titles, each tagged with its vId, in the order of the locations array. They feed
     * both autocomplete fields and map a typed title back to an id by exact string match.
     */
    private StringWithTag[] finalLocations;
    /**
     * This adapter is shared by the main location field and the copy dialog's field, so both offer
     * the same suggestions.
     */
    ArrayAdapter<StringWithTag> villagesAdapter;

    @BindView(R.id.dynamicItemsList) RecyclerView dynamicItemsList;

    @BindView(R.id.mainStockView) ViewGroup parentItem;

    @BindView(R.id.progressWrapper) LinearLayout progressWrapper;

    @BindView(R.id.addDynamicField) ImageView addDynamicField;

    @BindView(R.id.submitVendorView) LinearLayout submitVendorView;

    @BindView(R.id.locationField) AutoCompleteTextView locationField;

    @BindView(R.id.villageTitle) TextView villageTitle;

    @BindView(R.id.genCategoryChooser) Spinner genCategoryChooser;

    /**
     * Panel holding the village field and category spinner. It is hidden once a village is applied
     * and shown again by onBackPressed.
     */
    @BindView(R.id.selectionWrapper) LinearLayout selectionWrapper;

    @BindView(R.id.nextView) LinearLayout nextView;

    /**
     * Shows the summary of villages that already have products. It becomes visible only after a
     * successful fetch that returns products.
     */
    @BindView(R.id.stockLocations) TextView stockLocations;

    /**
     * Visible only when the filtered list in shopDisplay holds at least one row.
     */
    @BindView(R.id.copyItemsView) TextView copyItemsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout and bind its views
        View mainView = inflateAndBind(inflater, container, R.layout.fragment_stock_manage);

        //Consume touches on the view so they do not reach views underneath
        mainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        // getActivity serves as the Context for the rest of the fragment's life, including onStart
        // and onDestroy.
        appContext = getActivity();
        connDetector = new ConnectionDetector(appContext);
        applicationClass = (Common) getActivity().getApplication();
        userObject = applicationClass.fetchCurrentUser();
        sPrefsManager = new MySharedPreferences(appContext);
        sharedPreferences = sPrefsManager.getSharedPreferences();
        sPrefsEditor = sPrefsManager.getMainEditor();

        //Get vendorId passed during instantiation
        String vendorId = getArguments().getString("vendorId");

        //Retrieve vendorObject from applicationClass
        ArrayList<DataObjects.DataObject_Retailer> shops = applicationClass.fetchShopDetails();
        // Linear search in which the first shop whose "_id" equals vendorId wins.
        for (int i=0; i<shops.size(); i++) {
            DataObjects.DataObject_Retailer shop = shops.get(i);
            if (shop.getValue("_id").equals(vendorId)) {
                vendorObject = shop;
                break;
            }
        }

        Log.v(TAG, "Chosen vendor object: "+vendorObject.getValue("retBizTitle"));

        //Set up villages autocomplete adapter
        ArrayList<StringWithTag> tempList = new ArrayList<>();
        // Each village becomes a StringWithTag that shows vTitle and carries vId. An entry lacking
        // either key is logged and skipped, so finalLocations can be shorter than the locations
        // array.
        for (int i=0; i<applicationClass.getLocationsArray().length(); i++) {
            try {
                JSONObject villageObject = applicationClass.getLocationsArray().getJSONObject(i);
                StringWithTag locationStringTag = new StringWithTag(villageObject.getString("vTitle"), villageObject.getString("vId"));
                tempList.add(locationStringTag);
            } catch (Exception e ) {
                e.printStackTrace();
            }
        }
        finalLocations = tempList.toArray(new StringWithTag[tempList.size()]);
        villagesAdapter = new ArrayAdapter<>(appContext, android.R.layout.select_dialog_item, finalLocations);
        // A threshold of 1 starts suggestions after the first typed character.
        locationField.setThreshold(1);
        locationField.setAdapter(villagesAdapter);

        ViewClickHandler vendorComponentsHandler = new ViewClickHandler();
        // The four controls get small integer ids so that ViewClickHandler can switch on them. The
        // ids mean 1 submit, 2 add a row, 3 apply village and category, and 4 copy to another
        // village.
        submitVendorView.setId(1);
        addDynamicField.setId(2);
        nextView.setId(3);
        copyItemsView.setId(4);
        submitVendorView.setOnClickListener(vendorComponentsHandler);
        addDynamicField.setOnClickListener(vendorComponentsHandler);
        nextView.setOnClickListener(vendorComponentsHandler);
        copyItemsView.setOnClickListener(vendorComponentsHandler);

        //Populate the category objects array
        if (applicationClass.getCategoriesArray() != null && applicationClass.getCategoriesArray().length() > 0) {
            // Categories are copied only when the array is present and non-empty. An entry that is
            // not a JSON object is logged and skipped.
            for (int i=0; i<applicationClass.getCategoriesArray().length(); i++) {
                try {
                    JSONObject catObject = applicationClass.getCategoriesArray().getJSONObject(i);
                    catObjects.add(catObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //Sort the catobjects list
            Collections.sort(catObjects, new Comparator<JSONObject>() {
                // Compares lower-cased prodCatTitle values, so "rice" sorts before "Sugar". If
                // either object lacks the key, the comparator returns -1.
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    try {
                        String valA = a.getString("prodCatTitle").toLowerCase();
                        String valB = b.getString("prodCatTitle").toLowerCase();
                        return valA.compareTo(valB);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return -1;
                    }
                }
            });
        }

        //Populate brands array
        if (applicationClass.getBrandsArray() != null && applicationClass.getBrandsArray().length() > 0) {
            for (int i=0; i<applicationClass.getBrandsArray().length(); i++) {
                try {
                    JSONObject brandObject = applicationClass.getBrandsArray().getJSONObject(i);
                    brandObjects.add(brandObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //Sort the brands list
            Collections.sort(brandObjects, new Comparator<JSONObject>() {
                // Brands are ordered the same way as categories, by lower-cased pbTitle, with -1
                // returned when a title is missing.
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    try {
                        String valA = a.getString("pbTitle").toLowerCase();
                        String valB = b.getString("pbTitle").toLowerCase();
                        return valA.compareTo(valB);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return -1;
                    }
                }
            });
        }

        // Without a connection the form is still returned, but no fetch runs. The stock array is
        // then not loaded and the category spinner gets no adapter.
        if (!connDetector.isConnectedToInternet()) {
            applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
            return mainView;
        }

        //Fetch stock details
        serverConnection(progressWrapper, "dataQuery", null);

        //Return the new view
        return mainView;
    }
    /**
     * Rebuilds itemsCollection from the shared retailer stock array for the chosen village and
     * category, sorts it, and installs a new row adapter. Server keys prefixed pr are mapped to
     * the stockItem keys used by the adapter and collectDynamicItems. chosenLocationId must be set
     * first, as the next-view handler does before calling. A JSON error, such as a product lacking
     * a key, is caught at the end, leaving itemsCollection partly filled and the previous adapter
     * in place.
     */
    private void shopDisplay() {
        Log.w(TAG, "Start of shop Display method with vendor: "+vendorObject);
        itemsCollection = new JSONArray();
        try {
            JSONArray stockArray = applicationClass.getRetailerStockArray();
            if (stockArray.length() > 0) {
                // For example, with category "c2" and village "v1", a product with prCategoryId
                // "c2" and prVillageId "v1" is kept, while one with prVillageId "v3" is dropped.
                // With category "" or "0", only the village is compared.
                for (int j = 0; j < stockArray.length(); j++) {
                    JSONObject stockItem = stockArray.getJSONObject(j);
                    JSONObject itemObject = new JSONObject();
                    itemObject.put("stockItemId", stockItem.getString("prId"));
                    itemObject.put("stockItemCost", stockItem.getString("prPrice"));
                    itemObject.put("stockItemQuantity", stockItem.getString("prQuantity"));
                    itemObject.put("stockItemCategoryId", stockItem.getString("prCategoryId"));
                    itemObject.put("stockItemBrandId", stockItem.getString("prBrandId"));
                    itemObject.put("stockItemBrandMs", stockItem.getString("prBrandMS"));
                    itemObject.put("stockItemVillage", stockItem.getString("prVillageId"));
                    // prExtraVillages is copied as a plain string, not parsed.
                    itemObject.put("stockItemExtraVillageIds", stockItem.getString("prExtraVillages"));

                    //Only add the items if they are from the chosen category
                    if (TextUtils.isEmpty(chosenCategoryId) || chosenCategoryId.equals("0")) {
                        //Equivalent to All Categories
                        if (chosenLocationId.equals(stockItem.getString("prVillageId"))) {
                            itemsCollection.put(itemObject);
                        }
                    } else {
                        //Specific category is chosen. Add as per chosen location and category
                        if (chosenCategoryId.equals(stockItem.getString("prCategoryId")) &&
                            chosenLocationId.equals(stockItem.getString("prVillageId"))) {
                            itemsCollection.put(itemObject);
                        }
                    }
                }
            }

            //Sort jsonObjects by category. Collect them in a list then sort
            List<JSONObject> tempObjects = new ArrayList<>();
            for (int i=0; i<itemsCollection.length(); i++) {
                tempObjects.add(itemsCollection.getJSONObject(i));
            }

            // Orders rows by category id using plain string comparison, so "10" sorts before "9".
            // Collections.sort is stable, so rows with equal ids keep their server order.
            Collections.sort(tempObjects, (a, b) -> {
                try {
                    return a.getString("stockItemCategoryId").compareTo(b.getString("stockItemCategoryId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return -1;
                }
            });
            // The sorted objects go into a fresh JSONArray because JSONArray offers no in-place
            // sort.
            itemsCollection = new JSONArray();
            for (int i=0; i<tempObjects.size(); i++) {
                itemsCollection.put(tempObjects.get(i));
            }

            // The copy option appears only when there is at least one row to copy.
            if (itemsCollection.length() <= 0) {
                copyItemsView.setVisibility(View.GONE);
            } else {
                copyItemsView.setVisibility(View.VISIBLE);
            }

            Log.v(TAG, "Set dynamic items. Total: "+itemsCollection.length());
            // A new adapter is built on every display rather than updating the old one. It also
            // receives the current category filter and the sorted category and brand lists.
            AD_DForm_Items = new Adapter_Dynamic_Form_Items(appContext, itemsCollection, catObjects, brandObjects, chosenCategoryId, applicationClass);
            dynamicItemsList.setAdapter(AD_DForm_Items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog for picking a target village. Once the typed title maps to a village id, it
     * posts itemsCollection as a "copyStockDetails" request. The rows sent are whatever
     * itemsCollection holds, as last built by shopDisplay or collectDynamicItems, because copy
     * does not read the row fields again.
     */
    private void copyAllItems () {
        final SimpleDialogue overlayDialog = new SimpleDialogue(appContext);
        overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        overlayDialog.setCancelable(true);

        //Inflate the alert dialog
        View copyDialogView = getLayoutInflater().inflate(R.layout.form_copy_stock, parentItem, false);
        final AutoCompleteTextView newLocationField = copyDialogView.findViewById(R.id.newLocationField);
        newLocationField.setThreshold(1);
        newLocationField.setAdapter(villagesAdapter);
        Button submitBtn = copyDialogView.findViewById(R.id.submitView);
        Button cancelBtn = copyDialogView.findViewById(R.id.cancelView);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Resolve the typed village to its id, then copy the stock to it
                String villageTitle = newLocationField.getText().toString();
                String villageId = "";
                // Exact, case-sensitive comparison with each entry's toString(). A partly typed or
                // differently cased title therefore leaves villageId empty.
                for (StringWithTag villageString : finalLocations) {
                    if (villageTitle.equals(villageString.toString())) {
                        villageId = villageString.getTag();
                        break;
                    }
                }

                // Unmatched input clears the field and shows an error, but the dialog stays open
                // for another try.
                if (TextUtils.isEmpty(villageId)) {
                    newLocationField.setText("");
                    newLocationField.setError(getString(R.string.type_then_select));
                    return;
                }

                // The dialog closes before the request starts, and progress is then shown in the
                // fragment's own progress wrapper.
                overlayDialog.dismiss();
                serverConnection(progressWrapper, "copyStockDetails", villageId);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overlayDialog.isShowing()) {
                    overlayDialog.dismiss();
                }
            }
        });

        // Detaches the view if it already has a parent, because setContentView cannot add a view
        // that has one. Any exception here is ignored.
        try {
            if (copyDialogView != null) {
                if (copyDialogView.getParent() != null) {
                    ((ViewGroup) copyDialogView.getParent()).removeView(copyDialogView);
                }
            }
        }
        catch (Exception e) {  }

        overlayDialog.setContentView(copyDialogView);

        // The window background is made transparent, so only the inflated layout is visible.
        if (overlayDialog.getWindow() != null) {
            overlayDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        }
        overlayDialog.show();
    }
    /**
     * A single listener serves all four controls and dispatches on the integer ids assigned in
     * onCreateView. Any other id falls to default and does nothing.
     */
    private class ViewClickHandler implements View.OnClickListener {

        private ViewClickHandler() {}

        @Override
        public void onClick(View v) {

            Log.v(TAG, "ViewClickHandler.onClick() with button id "+v.getId());
            switch (v.getId()) {
                case 1:
                    //Submit stock details
                    updateStockDetails();
                    break;
                case 2:
                    //Collect dynamic fields
                    collectDynamicItems(true);
                    break;
                case 3:
                    //Choose the location to filter
                    String typedTitle = locationField.getText().toString();
                    // If no title matches, chosenLocationId stays empty, even after an earlier
                    // match, and the error below is shown.
                    chosenLocationId = "";
                    for (StringWithTag villageString : finalLocations) {
                        if (typedTitle.equals(villageString.toString())) {
                            chosenLocationId = villageString.getTag();
                            // The header shows the matched village title.
                            villageTitle.setText(villageString.toString());
                            break;
                        }
                    }

                    if (TextUtils.isEmpty(chosenLocationId)) {
                        locationField.setText("");
                        locationField.setError(getString(R.string.type_then_select));
                        return;
                    }

                    // The spinner holds JSONObjects, so its selection is read through prodCatId,
                    // and the leading all-categories entry yields "". If no fetch has set an
                    // adapter, chosenCategoryId keeps its previous value.
                    if (genCategoryChooser.getSelectedItem() != null) {
                        JSONObject chosenCategory = (JSONObject) genCategoryChooser.getSelectedItem();
                        if (chosenCategory != null) {
                            try {
                                chosenCategoryId = chosenCategory.getString("prodCatId");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Hiding the selection panel leaves the item list in view, and onBackPressed
                    // brings the panel back.
                    selectionWrapper.setVisibility(View.GONE);

                    shopDisplay();
                    break;
                case 4:
                    copyAllItems();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads every row holder of the current adapter back into itemsCollection and checks that each
     * row has brand, measurement, cost, quantity and category. At the first incomplete row it
     * stops, toasts and returns false, leaving itemsCollection with rows only up to and including
     * that one. When addNewField is true and all rows pass, it appends a blank row and rebuilds
     * the adapter. Returns true when no incomplete row was found.
     */
    private boolean collectDynamicItems (boolean addNewField) {
        //Collect the items before updating
        boolean continueProcessing = true;
        itemsCollection = new JSONArray();

        for (int i=0; i<AD_DForm_Items.getItemCount(); i++) {
            Adapter_Dynamic_Form_Items.DataObjectHolder dataObjectHolder = AD_DForm_Items.getHolder(i);
            try {
                String itemId = dataObjectHolder.itemId;
                String costStr = dataObjectHolder.costField.getText().toString();
                String qtyStr = dataObjectHolder.qtyField.getText().toString();
                // Category, brand and measurement fall back to an empty string when their chooser
                // has no selection (no categories, say), which then fails the check below.
                String catId = "";
                if (dataObjectHolder.categoriesChooser.getSelectedItem() != null) {
                    catId = ((JSONObject) dataObjectHolder.categoriesChooser.getSelectedItem()).getString("prodCatId");
                }
                String brandId = "";
                if (dataObjectHolder.brandsChooser.getSelectedItem() != null) {
                    brandId = ((JSONObject) dataObjectHolder.brandsChooser.getSelectedItem()).getString("pbId");
                }
                String brandMeasurement = "";
                if (dataObjectHolder.measurementChooser.getSelectedItem() != null) {
                    brandMeasurement = dataObjectHolder.measurementChooser.getSelectedItem().toString();
                }

                Log.w(TAG, "Item title: "+" and category: "+catId);

                //Update the collection
                JSONObject itemObject = new JSONObject();
                itemObject.put("stockItemId", itemId);
                itemObject.put("stockItemCost", costStr);
                itemObject.put("stockItemQuantity", qtyStr);
                itemObject.put("stockItemCategoryId", catId);
                itemObject.put("stockItemBrandId", brandId);
                itemObject.put("stockItemBrandMs", brandMeasurement);
                // Every row is tied to the currently chosen village, whatever village it was
                // loaded with, and its extra village ids are cleared.
                itemObject.put("stockItemVillage", chosenLocationId);
                itemObject.put("stockItemExtraVillageIds", "");

                itemsCollection.put(itemObject);

                JSONObject processingObject = itemsCollection.getJSONObject(i);
                // For example, a row with cost "50" and quantity "" fails here, ends the loop and
                // makes the method return false. The id and village are not checked, so a new row
                // with an empty id passes.
                if (TextUtils.isEmpty(processingObject.getString("stockItemBrandId")) ||
                    TextUtils.isEmpty(processingObject.getString("stockItemBrandMs")) ||
                    TextUtils.isEmpty(processingObject.getString("stockItemCost")) ||
                    TextUtils.isEmpty(processingObject.getString("stockItemQuantity")) ||
                    TextUtils.isEmpty(processingObject.getString("stockItemCategoryId"))) {
                    continueProcessing = false;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!continueProcessing) {
            //Empty values found
            applicationClass.customToast(appContext, getString(R.string.please_add_all_details), Toast.LENGTH_SHORT);
            return false;
        }



        if (addNewField) {
            //Fill up the adapter again with the data. Create a blank object to be added
            Log.w(TAG, "Proceed to add a dynamic field");
            // The blank row is empty apart from the village, so until the user fills in its
            // fields, the next collect stops at this row.
            JSONObject blankObject = new JSONObject();
            try {
                blankObject.put("stockItemId", "");
                blankObject.put("stockItemCost", "");
                blankObject.put("stockItemQuantity", "");
                blankObject.put("stockItemCategoryId", "");
                blankObject.put("stockItemBrandId", "");
                blankObject.put("stockItemBrandMs", "");
                blankObject.put("stockItemVillage", chosenLocationId);
                blankObject.put("stockItemExtraVillageIds", "");
                itemsCollection.put(blankObject);

                //Rebuild the adapter with the extended collection
                AD_DForm_Items = new Adapter_Dynamic_Form_Items(appContext, itemsCollection, catObjects, brandObjects, chosenCategoryId, applicationClass);
                // A new adapter over the extended collection replaces the old one, so every row is
                // redrawn from itemsCollection, including the values just read back.
                dynamicItemsList.setAdapter(AD_DForm_Items);
                synchronized (dynamicItemsList.getAdapter()) {
                    AD_DForm_Items.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Save path for the submit view. It validates and rebuilds itemsCollection without adding a
     * row, then posts it as "updateShop" for chosenLocationId. Nothing is sent when any row is
     * incomplete.
     */
    private void updateStockDetails () {
        Log.w(TAG, "Update stock details");
        try {
            if (!collectDynamicItems(false)) {
                return;
            }

            //Perform the server connection or do nothing if no network
            if (!connDetector.isConnectedToInternet()) {
                applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
            } else {
                //Update stock details
                serverConnection(progressWrapper, "updateShop", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and posts one request of the given type and handles its response in the listener.
     * "dataQuery" fetches the vendor's products, "updateShop" saves itemsCollection for
     * chosenLocationId, and "copyStockDetails" saves the same items for copyVillageId with
     * stockCopy set. A successful save or copy issues a "dataQuery" right away, so the stock array
     * and summary refresh after each change. The shared stock array is cleared before every
     * request and stays empty until a fetch response arrives.
     */
    private void serverConnection(final LinearLayout progressWrapper, final String typeRequest, final String copyVillageId) {

        Log.v(TAG, "Start of serverConnection with request type: "+typeRequest);

        if (!connDetector.isConnectedToInternet()) {
            applicationClass.customToast(appContext, appContext.getString(R.string.no_connection), Toast.LENGTH_LONG);
            return;
        }

        //Show progress wrapper until the server responds
        if (progressWrapper != null) {
            // For "dataQuery" the listener hides the progress wrapper at the end. After a
            // successful save or copy it stays visible through the chained fetch.
            progressWrapper.setVisibility(View.VISIBLE);
        }

        //Reset the array in which the retailer's store items are in
        applicationClass.setRetailerStockArray(new JSONArray());

        //Execute the fetch services in the http layer
        Map<String, String> params = new HashMap<>();
        String UrlLink = "";
        try {
            JSONObject mainObject = new JSONObject();
            // The value returned by checkAppSignature is passed through md5 and then URL-encoded
            // as UTF-8 before being placed in the body.
            String appSign = URLEncoder.encode(applicationClass.md5(applicationClass.checkAppSignature(appContext)), "UTF-8");
            mainObject.put("appSignature", appSign);

            // Any other type leaves UrlLink empty and the body holding only appSignature.
            switch (typeRequest) {
                case "updateShop":
                    //Update stock details
                    UrlLink = "Products/update";
                    mainObject.put("retId", vendorObject.getValue("_id"));
                    // The whole itemsCollection array is nested as stockItems, and stockVillage
                    // names the village the items are saved under.
                    mainObject.put("stockItems", itemsCollection);
                    mainObject.put("stockVillage", chosenLocationId);
                    break;
                case "copyStockDetails":
                    //Copy the stock details to the new village
                    UrlLink = "Products/update";
                    mainObject.put("retId", vendorObject.getValue("_id"));
                    mainObject.put("stockItems", itemsCollection);
                    mainObject.put("stockVillage", copyVillageId);
                    // The stockCopy flag is what separates a copy from an ordinary update, since
                    // both use the same endpoint and the same item list.
                    mainObject.put("stockCopy", true);
                    break;
                case "dataQuery":
                    //Fetch old stock details
                    UrlLink = "Products/fetch";
                    mainObject.put("retId", vendorObject.getValue("_id"));
                    break;
            }

            // The JSON body travels as a single form parameter named requestData.
            params.put("requestData", mainObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            applicationClass.customToast(appContext, "Error! Please retry", Toast.LENGTH_SHORT);
            if (progressWrapper != null) {
                progressWrapper.setVisibility(View.GONE);
            }
        }

        if (!connDetector.isConnectedToInternet()) {
            applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
            return;
        }

        //Apply a volley httpRequest
        Utility_HTTP_Volley.getInstance().openConnection(typeRequest, Constants.getApiUrl(UrlLink), "POST", params, new Common.ResponseListener<String>() {

            // Handles the response for all three request types. An empty response hides the
            // progress wrapper and asks the user to retry.
            @Override
            public void getResult(String response) {

                if (TextUtils.isEmpty(response)) {
                    Log.e(TAG, "Empty response: "+ response);
                    applicationClass.customToast(appContext, getString(R.string.error_please_retry), Toast.LENGTH_SHORT);
                    if (progressWrapper != null) {
                        progressWrapper.setVisibility(View.GONE);
                    }
                } else {

                    //Proceed to parse the response
                    switch (typeRequest) {
                        case "updateShop":
                        case "copyStockDetails":
                            //Process the update response
                            try {

                                // JSONTokener.nextValue checks that the body is a JSON object
                                // before parsing it. A plain-text or array body goes to the else
                                // branch and is shown as a toast unchanged.
                                if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                                    JSONObject responseObject = new JSONObject(response);

                                    String statusStr = responseObject.getString("status");
                                    if (!TextUtils.isEmpty(statusStr)) {
                                        statusStr = statusStr.trim();
                                    }
                                    Log.d(TAG, "Status received is:" + statusStr);

                                    // Only "00" counts as success. The status is trimmed first, so
                                    // " 00 " also passes.
                                    if (!TextUtils.isEmpty(statusStr) && statusStr.contentEquals("00")) {
                                        //Fetch the message displayed on the phone
                                        if (responseObject.has("message")) {                                            applicationClass.customToast(appContext, responseObject.getString("message"), Toast.LENGTH_SHORT);
                                        }

                                        //Re-fetch the stock details
                                        serverConnection(progressWrapper, "dataQuery", null);
                                    } else {
                                        //Request failed
                                        Log.e(TAG, "Error occurred with status: " + statusStr);
                                        if (responseObject.has("message")) {
                                            applicationClass.customToast(appContext, responseObject.getString("message"), Toast.LENGTH_SHORT);
                                        } else {
                                            applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                                        }

                                        // Every failure path here also hides selectionWrapper,
                                        // which leaves the item list in view.
                                        if (progressWrapper != null) {
                                            progressWrapper.setVisibility(View.GONE);
                                            selectionWrapper.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    Log.e(TAG, "Response is not an object: " + response);
                                    applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);

                                    if (progressWrapper != null) {
                                        progressWrapper.setVisibility(View.GONE);
                                        selectionWrapper.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "Error occurred with response: " + response);
                                applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                                if (progressWrapper != null) {
                                    progressWrapper.setVisibility(View.GONE);
                                    selectionWrapper.setVisibility(View.GONE);
                                }
                            }
                            break;
                        // On success with products, the products are stored in the shared stock
                        // array and the village summary is built. The category spinner is rebuilt
                        // for any object response, whether it succeeded or not.
                        case "dataQuery":
                            //Fetch old details and set the stuff before showing the user
                            try {
                                if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                                    JSONObject responseObject = new JSONObject(response);

                                    String statusStr = responseObject.getString("status");
                                    if (!TextUtils.isEmpty(statusStr)) {
                                        statusStr = statusStr.trim();
                                    }
                                    Log.d(TAG, "Status received is:" + statusStr);

                                    if (!TextUtils.isEmpty(statusStr) && statusStr.contentEquals("00")) {
                                        //Check if products exist
                                        if (responseObject.has("products")) {
                                            //Update global variables with this new data
                                            applicationClass.setRetailerStockArray(responseObject.getJSONArray("products"));

                                            //Extract location IDs to show as list of selected villages
                                            ArrayList<String> locationIds = new ArrayList<>();
                                            // Collects distinct prVillageId values, so products in
                                            // v1, v2 and v1 give [v1, v2].
                                            if (applicationClass.getRetailerStockArray() != null && applicationClass.getRetailerStockArray().length() > 0) {
                                                for (int i=0; i<applicationClass.getRetailerStockArray().length(); i++) {
                                                    String tempId = applicationClass.getRetailerStockArray().getJSONObject(i).getString("prVillageId");
                                                    if (!locationIds.contains(tempId)) {
                                                        locationIds.add(tempId);
                                                    }
                                                }
                                            }

                                            StringBuilder locationsBuilder = new StringBuilder();
                                            // Titles are listed in locations-array order, not
                                            // product order, and only for ids found there. For
                                            // example, ids [v2, v1] with locations v1 "Alpha" and
                                            // v2 "Beta" give "Alpha, Beta".
                                            if (applicationClass.getLocationsArray().length() > 0) {
                                                for (int i=0; i<applicationClass.getLocationsArray().length(); i++) {
                                                    JSONObject villageObject = applicationClass.getLocationsArray().getJSONObject(i);
                                                    if (locationIds.contains(villageObject.getString("vId"))) {
                                                        if (locationsBuilder.toString().equals("")) {
                                                            locationsBuilder = new StringBuilder(villageObject.getString("vTitle"));
                                                        } else {
                                                            locationsBuilder.append(", ").append(villageObject.getString("vTitle"));
                                                        }
                                                    }
                                                }
                                            }
                                            // The title list is put in bold after a line break and
                                            // rendered with Html.fromHtml, so those tags take
                                            // effect in the TextView.
                                            String locationsText = getString(R.string.you_have_products_in) + "<br><b>" + locationsBuilder.toString() + "</b>";
                                            stockLocations.setText(Html.fromHtml(locationsText, null, null));
                                            stockLocations.setVisibility(View.VISIBLE);
                                        }

                                    } else {
                                        //Request failed
                                        Log.e(TAG, "Error occurred with status: " + statusStr);
                                    }



                                    //Update category chooser that filters chosenCategory items
                                    ArrayList<JSONObject> categoryObjects = new ArrayList<>();
                                    // The leading entry's empty prodCatId stands for all
                                    // categories, which shopDisplay treats as no category filter.
                                    JSONObject initialObject = new JSONObject();
                                    initialObject.put("prodCatId", "");
                                    initialObject.put("prodCatTitle", getString(R.string.all_categories));
                                    initialObject.put("prodCatTitleSomali", getString(R.string.all_categories));
                                    categoryObjects.add(initialObject);
                                    // Unlike catObjects, the spinner's categories keep the order
                                    // of the application array.
                                    JSONArray retrieveCategories = applicationClass.getCategoriesArray();
                                    for (int i=0; i<retrieveCategories.length(); i++) {
                                        categoryObjects.add(retrieveCategories.getJSONObject(i));
                                    }

                                    Adapter_Spinner_Categories categoriesSpinAdapter = new Adapter_Spinner_Categories(appContext, R.layout.simple_spinner_dropdown_item, categoryObjects);
                                    genCategoryChooser.setAdapter(categoriesSpinAdapter);
                                } else {
                                    Log.e(TAG, "Response is not an object: " + response);
                                    applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "Error occurred: " + response);
                                // On a parsing error the exception's message is shown to the user.
                                applicationClass.customToast(appContext, e.getMessage(), Toast.LENGTH_SHORT);
                            }
                            break;
                    }
                }

                // Only a fetch hides the progress wrapper here without conditions.
                if (typeRequest.equals("dataQuery") && progressWrapper != null) {
                    progressWrapper.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The back-arrow indicator is enabled each time the fragment starts, provided the host
        // activity has a support action bar.
        AppCompatActivity activity = (AppCompatActivity) appContext;
        ActionBar actionBar = activity.getSupportActionBar();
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
    public boolean onBackPressed() {

        // The first back press from the item list reopens the village and category panel and
        // reports the press as handled. When the panel is already visible, it returns false.
        if (selectionWrapper.getVisibility() == View.GONE) {
            selectionWrapper.setVisibility(View.VISIBLE);
            return true;
        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "On destroy");
        // On destroy, a local "orderAction" broadcast is sent through appContext with filter
        // "showOrHideTabs" and filterBoolean true.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        Intent editIntent = new Intent("orderAction");
        editIntent.putExtra("filter", "showOrHideTabs");
        editIntent.putExtra("filterBoolean", true);
        localBroadcastManager.sendBroadcast(editIntent);
    }

}
