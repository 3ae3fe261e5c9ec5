/*
 * Lets the user view and edit the stock list of one wholesaler. When the view is created, it finds
 * the supplier record whose "_id" matches the id in the arguments, copies the shared category and
 * brand lists and sorts them by title, then posts a fetch request. The fetch response fills the
 * application's wholesaler stock array, and shopDisplay turns that array into form rows, sorted by
 * category id, in a RecyclerView adapter. Adding a row or submitting reads every row back into
 * itemsCollection through collectDynamicItems. A submit posts that collection and, on success,
 * fetches the stock again. itemsCollection is shared state that each of these steps rebuilds, and
 * the update request reads whatever it holds when the request is built.
 */
package com.pelrotro.wfpshop.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.pelrotro.wfpshop.controllers.Adapter_Dynamic_Form_Items_WH;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.controllers.components.StringWithTag;
import com.pelrotro.wfpshop.storage.DataObjects;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.components.BaseFragment;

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

public class Fragment_Stock_Manage_Wholesaler extends BaseFragment {
    public static final String TAG = "Frag_Stock_Manage_WH";

    @BindView(R.id.progressWrapper)
    LinearLayout progressWrapper;
    @BindView(R.id.dynamicItemsList)
    RecyclerView dynamicItemsList;
    @BindView(R.id.addDynamicField)
    ImageView addDynamicField;
    @BindView(R.id.submitVendorView)
    LinearLayout submitVendorView;

    private Context appContext;

    private Common applicationClass;
    private ConnectionDetector connDetector;
    MySharedPreferences sPrefsManager;
    SharedPreferences.Editor sPrefsEditor;
    SharedPreferences sharedPreferences;

    private String currentWholesalerId;

    private DataObjects.DataObject_Supplier wholesalerObject;

    private Adapter_Dynamic_Form_Items_WH AD_DForm_Items;

    /**
     * Category and brand records, sorted by title, handed to every adapter this fragment creates;
     * they are filled once per onCreateView and appended to, not cleared.
     */
    private ArrayList<JSONObject> catObjects = new ArrayList<>();
    private ArrayList<JSONObject> brandObjects = new ArrayList<>();
    /**
     * Form rows in the keys the adapter and the update request use ("stockItemId", "stockItemCost"
     * and so on); replaced by shopDisplay and by each collectDynamicItems call.
     */
    private JSONArray itemsCollection = new JSONArray();

    /**
     * The bundle key "wholesalerId" must match the key read in onCreateView, so this factory is
     * the way to create the fragment with its arguments.
     */
    public static Fragment_Stock_Manage_Wholesaler newInstance(String vendorId) {
        Fragment_Stock_Manage_Wholesaler F = new Fragment_Stock_Manage_Wholesaler();
        Bundle args = new Bundle();
        args.putString("wholesalerId", vendorId);

        F.setArguments(args);
        return F;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflateAndBind(inflater, container, R.layout.fragment_stock_manage_wh);

        // Returning true marks every touch on the root view as handled, so touches on empty parts
        // of this layout stop here instead of passing to views behind it.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // The hosting activity serves as the context, and onStart later casts it to
        // AppCompatActivity.
        appContext = getActivity();

        connDetector = new ConnectionDetector(appContext);
        applicationClass = ((Common) getActivity().getApplication());
        sPrefsManager = new MySharedPreferences(appContext);
        sharedPreferences = sPrefsManager.getSharedPreferences();
        sPrefsEditor = sPrefsManager.getMainEditor();

        // getArguments() is non-null only when the fragment was built through newInstance.
        currentWholesalerId = getArguments().getString("wholesalerId");

        // Linear search for the supplier whose "_id" equals the argument. The id must be in the
        // loaded supplier list, because the log line below and both request types read
        // wholesalerObject.
        ArrayList<DataObjects.DataObject_Supplier> wholesalerObjects = applicationClass.fetchSupplierDetails();
        DataObjects.DataObject_Supplier nextObject;
        for (int i = 0; i < wholesalerObjects.size(); i++) {
            nextObject = wholesalerObjects.get(i);
            if (nextObject.getValue("_id").equals(currentWholesalerId)) {
                wholesalerObject = nextObject;
                break;
            }
        }

        Log.v(TAG, "Chosen vendor object: " + wholesalerObject.getValue("suppBizTitle"));
        ArrayList<StringWithTag> villageList = new ArrayList<>();
        for (int counter = 0; counter < applicationClass.getLocationsArray().length(); counter++) {
            try {
                JSONObject nextObj = applicationClass.getLocationsArray().getJSONObject(counter);
                villageList.add(new StringWithTag(nextObj.getString("vTitle"), nextObj.getString("vId")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ViewClickHandler clickHandler = new ViewClickHandler();
        // The layout ids are overwritten with 1 and 2 so that ViewClickHandler can tell the two
        // buttons apart with a plain switch.
        submitVendorView.setId(1);
        addDynamicField.setId(2);
        submitVendorView.setOnClickListener(clickHandler);
        addDynamicField.setOnClickListener(clickHandler);

        // The categories are copied and then sorted case-insensitively by "prodCatTitle". For
        // example, "banana" and "Apple" compare as "banana" and "apple", so Apple comes first. If
        // either title is missing, the comparator returns -1.
        if (applicationClass.getCategoriesArray() != null && applicationClass.getCategoriesArray().length() > 0) {
            for (int l = 0; l < applicationClass.getCategoriesArray().length(); l++) {
                try {
                    catObjects.add(applicationClass.getCategoriesArray().getJSONObject(l));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Collections.sort(catObjects, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject catAObject, JSONObject catBObject) {
                    try {
                        return catAObject.getString("prodCatTitle").toLowerCase().compareTo(catBObject.getString("prodCatTitle").toLowerCase());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return -1;
                }
            });
        }

        // Same copy and case-insensitive sort as for categories, but keyed on "pbTitle".
        if (applicationClass.getBrandsArray() != null && applicationClass.getBrandsArray().length() > 0) {
            for (int l = 0; l < applicationClass.getBrandsArray().length(); l++) {
                try {
                    brandObjects.add(applicationClass.getBrandsArray().getJSONObject(l));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Collections.sort(brandObjects, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject brandAObject, JSONObject brandBObject) {
                    try {
                        return brandAObject.getString("pbTitle").toLowerCase().compareTo(brandBObject.getString("pbTitle").toLowerCase());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return -1;
                }
            });
        }

        // The initial fetch. Its response calls shopDisplay, which builds the list, so the list
        // stays empty until the response arrives.
        if (connDetector.isConnectedToInternet()) {
            serverConnection(progressWrapper, "dataQuery");
        } else {
            applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
        }

        return v;
    }

    /**
     * Converts the server's stock records ("stId", "stUnitPrice", "stQuantity", "stCategoryId",
     * "stBrandId", "stBrandMS") into form rows. It sorts the rows and replaces the adapter. If any
     * record lacks a field, the whole try block is abandoned and the previous adapter stays in
     * place.
     */
    private void shopDisplay() {
        Log.w(TAG, "Start of shop Display method with vendor: " + wholesalerObject);
        itemsCollection = new JSONArray();

        try {
            // Before each request, serverConnection sets this array to a new empty JSONArray, so
            // it is non-null here. It stays empty when the response has no "products_wh".
            if (applicationClass.getWholesalerStockArray().length() > 0) {
                JSONObject nextObject;
                JSONObject dynamicFields;
                for (int i = 0; i < applicationClass.getWholesalerStockArray().length(); i++) {
                    nextObject = applicationClass.getWholesalerStockArray().getJSONObject(i);
                    dynamicFields = new JSONObject();
                    dynamicFields.put("stockItemId", nextObject.getString("stId"));
                    dynamicFields.put("stockItemCost", nextObject.getString("stUnitPrice"));
                    dynamicFields.put("stockItemQuantity", nextObject.getString("stQuantity"));
                    dynamicFields.put("stockItemCategoryId", nextObject.getString("stCategoryId"));
                    dynamicFields.put("stockItemBrandId", nextObject.getString("stBrandId"));
                    dynamicFields.put("stockItemBrandMs", nextObject.getString("stBrandMS"));

                    itemsCollection.put(dynamicFields);
                }
            }

            List<JSONObject> jsonValues = new ArrayList<>();
            for (int l = 0; l < itemsCollection.length(); l++) {
                jsonValues.add(itemsCollection.getJSONObject(l));
            }
            //Sort the JSON Array
            Collections.sort(jsonValues, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    String valA = "";
                    String valB = "";

                    try {
                        valA = a.getString("stockItemCategoryId");
                        valB = b.getString("stockItemCategoryId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return -1;
                    }

                    return valA.compareTo(valB);
                }
            });

            // JSONArray has no sort, so the array is rebuilt from the sorted list in order.
            itemsCollection = new JSONArray();
            for (int l = 0; l < jsonValues.size(); l++) {
                itemsCollection.put(jsonValues.get(l));
            }

            Log.v(TAG, "Set dynamic items. Total: " + itemsCollection.length());

            //add all the FormObjects to the compartment adapter
            AD_DForm_Items = new Adapter_Dynamic_Form_Items_WH(appContext, itemsCollection, catObjects, brandObjects, applicationClass);
            dynamicItemsList.setAdapter(AD_DForm_Items);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds itemsCollection from the rows the adapter currently shows and reports whether every
     * row is complete. On the first row with an empty brand, measurement, cost, quantity or
     * category, it stops and returns false after a toast. With createNewItem it then appends a
     * blank row and rebuilds the adapter, so the values already typed are carried into the new
     * adapter through itemsCollection.
     */
    private boolean collectDynamicItems(boolean createNewItem) {
        itemsCollection = new JSONArray();
        boolean assembled = true;
        // If no adapter exists yet, for example before the first fetch has answered, no rows are
        // read and assembled stays true. An update would then send an empty list, and an add would
        // show only the blank row.
        if (AD_DForm_Items != null) {
            //collect compartmented items
            for (int i = 0; i < AD_DForm_Items.getItemCount(); i++) {
                // Values are read from the row's live input views, not from the JSON the adapter
                // was built with, so unsaved edits are included.
                Adapter_Dynamic_Form_Items_WH.DataObjectHolder dataHolder = AD_DForm_Items.getHolder(i);
                try {
                    String itemId = dataHolder.itemId;
                    String itemCost = dataHolder.costField.getText().toString();
                    String itemQty = dataHolder.qtyField.getText().toString();
                    // Category, like brand and measurement below, stays empty when its chooser has
                    // no selection (no categories, say), which then fails the check below.
                    String itemCategory = "";
                    if (dataHolder.categoriesChooser.getSelectedItem() != null) {
                        itemCategory = ((JSONObject) (dataHolder.categoriesChooser.getSelectedItem())).getString("prodCatId");
                    }
                    String itemBrand = "";
                    if (dataHolder.brandsChooser.getSelectedItem() != null) {
                        itemBrand = ((JSONObject) (dataHolder.brandsChooser.getSelectedItem())).getString("pbId");
                    }
                    String brandMS = "";
                    if (dataHolder.measurementChooser.getSelectedItem() != null) {
                        brandMS = dataHolder.measurementChooser.getSelectedItem().toString();
                    }

                    Log.w(TAG, "Item title: " + " and category: " + itemCategory);

                    JSONObject dynamicFields = new JSONObject();
                    dynamicFields.put("stockItemId", itemId);
                    dynamicFields.put("stockItemCost", itemCost);
                    dynamicFields.put("stockItemQuantity", itemQty);
                    dynamicFields.put("stockItemCategoryId", itemCategory);
                    dynamicFields.put("stockItemBrandId", itemBrand);
                    dynamicFields.put("stockItemBrandMs", brandMS);
                    // Extra village ids are always sent empty from this screen.
                    dynamicFields.put("stockItemExtraVillageIds", "");

                    itemsCollection.put(dynamicFields);
                    // The row just appended is read back by index i, which matches while each
                    // earlier row was added.
                    JSONObject nextObj = itemsCollection.getJSONObject(i);

                    if (TextUtils.isEmpty(nextObj.getString("stockItemBrandId"))
                            || TextUtils.isEmpty(nextObj.getString("stockItemBrandMs"))
                            || TextUtils.isEmpty(nextObj.getString("stockItemCost"))
                            || TextUtils.isEmpty(nextObj.getString("stockItemQuantity"))
                            || TextUtils.isEmpty(nextObj.getString("stockItemCategoryId"))) {
                        // Rows after the first incomplete one are not read, so itemsCollection
                        // then holds only a partial list. It is not sent, because the caller stops
                        // on false.
                        assembled = false;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!assembled) {
            applicationClass.customToast(appContext, getString(R.string.please_add_all_details), Toast.LENGTH_SHORT);
            //return false and do nothing since all fields ain't filled
            return false;
        } else {
            // The blank row is added only when every existing row is complete, so the user cannot
            // stack several empty rows.
            if (createNewItem) {
                Log.w(TAG, "Proceed to add a dynamic field");
                JSONObject dynamicFields = new JSONObject();
                try {
                    dynamicFields.put("stockItemId", "");
                    dynamicFields.put("stockItemCost", "");
                    dynamicFields.put("stockItemQuantity", "");
                    dynamicFields.put("stockItemCategoryId", "");
                    dynamicFields.put("stockItemBrandId", "");
                    dynamicFields.put("stockItemBrandMs", "");
                    dynamicFields.put("stockItemExtraVillageIds", "");

                    itemsCollection.put(dynamicFields);
                    // A new adapter is created over the grown collection instead of notifying an
                    // insert on the old one, so every row is rebuilt from itemsCollection.
                    AD_DForm_Items = new Adapter_Dynamic_Form_Items_WH(appContext, itemsCollection, catObjects, brandObjects, applicationClass);
                    dynamicItemsList.setAdapter(AD_DForm_Items);
                    synchronized (dynamicItemsList.getAdapter()) {
                        AD_DForm_Items.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Collection has to run before the request, because the "updateShop" body reads
     * itemsCollection as it stands when serverConnection builds it.
     */
    private void updateStockDetails() {
        Log.w(TAG, "Update stock details");
        try {
            if (collectDynamicItems(false)) {
                //if all item fields are filled
                if (connDetector.isConnectedToInternet()) {
                    serverConnection(progressWrapper, "updateShop");
                } else {
                    applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the ids assigned in onCreateView: 1 submits the stock, and 2 adds a row.
     */
    private class ViewClickHandler implements View.OnClickListener {
        public void onClick(View view) {
            Log.v(TAG, "ViewClickHandler.onClick() with button id " + view.getId());

            switch (view.getId()) {
                case 1:
                    updateStockDetails();
                    break;
                case 2:
                    collectDynamicItems(true);
                    break;
                case 4:
                    //open terms and conditions in browser
                    Uri webAddress = Uri.parse(getString(R.string.termsLink));
                    Intent gotoBrowser = new Intent(Intent.ACTION_VIEW, webAddress);
                    startActivity(gotoBrowser);
                    break;
            }
        }
    }

    /**
     * Method to request data to and from server. The response is handled in a call back
     *
     * @param loadingView the progress bar to show and hide when placing the request.
     *                    This should be null if a progress bar is not required
     * @param requestType the type of request to place
     */
    private void serverConnection(final LinearLayout loadingView, final String requestType) {
        Log.v(TAG, "Start of serverConnection with request type: " + requestType);
        if (!connDetector.isConnectedToInternet()) {
            applicationClass.customToast(appContext, appContext.getString(R.string.no_connection), Toast.LENGTH_LONG);
            return;
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        // The shared stock array is emptied before every request, including updates. It stays
        // empty until a fetch response with "products_wh" refills it.
        applicationClass.setWholesalerStockArray(new JSONArray());

        Map<String, String> requestData = new HashMap<>();
        JSONObject dataObject = new JSONObject();
        String apiUrl = "";
        try {
            // The request carries the MD5 of the app signature from Common, URL-encoded as UTF-8,
            // alongside the supplier id.
            dataObject.put("appSignature", URLEncoder.encode(applicationClass.md5(applicationClass.checkAppSignature(appContext)), "UTF-8"));

            // Only "dataQuery" and "updateShop" set an endpoint. The two differ only in the
            // endpoint and in whether itemsCollection is attached as "stockItems".
            switch (requestType) {
                case "dataQuery":
                    dataObject.put("suppId", wholesalerObject.getValue("_id"));
                    apiUrl = "Products_WH/fetch";
                    break;
                case "updateShop":
                    dataObject.put("suppId", wholesalerObject.getValue("_id"));
                    dataObject.put("stockItems", itemsCollection);
                    apiUrl = "Products_WH/update";
                    break;
            }
            // The whole JSON body is sent as a single form field named "requestData".
            requestData.put("requestData", dataObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            applicationClass.customToast(appContext, getString(R.string.error_please_retry), Toast.LENGTH_SHORT);
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }
        if (!connDetector.isConnectedToInternet()) {
            applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
            return;
        }
        Utility_HTTP_Volley.getInstance().openConnection(requestType, Constants.getApiUrl(apiUrl), "POST", requestData,
                new Common.ResponseListener<String>() {
                    @Override
                    public void getResult(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            switch (requestType) {
                                case "dataQuery":
                                    try {

                                        // nextValue() shows whether the top-level value is an
                                        // object. Arrays or plain text from the server go to the
                                        // else branch and are shown as a toast.
                                        if (new JSONTokener(result).nextValue() instanceof JSONObject) {
                                            JSONObject resultObject = new JSONObject(result);
                                            String status = resultObject.getString("status");
                                            if (!TextUtils.isEmpty(status)) {
                                                status = status.trim();
                                            }
                                            Log.d(TAG, "Status received is:" + status);
                                            // Success is the status "00" after trimming, so " 00 "
                                            // counts as success but "0" does not.
                                            if (!TextUtils.isEmpty(status) && status.contentEquals("00")) {
                                                //this is the start request. Display items in the recycler view
                                                if (resultObject.has("products_wh")) {
                                                    applicationClass.setWholesalerStockArray(resultObject.getJSONArray("products_wh"));
                                                }
                                                // Called even when "products_wh" is absent. In that
                                                // case it shows an empty list, because of the reset
                                                // done before the request.
                                                shopDisplay();
                                            } else {
                                                Log.e(TAG, "Error occurred with status: " + status);
                                            }
                                        } else {
                                            Log.e(TAG, "Response is not an object: " + result);
                                            applicationClass.customToast(appContext, result, Toast.LENGTH_SHORT);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e(TAG, "Error occurred with response: " + result);
                                        applicationClass.customToast(appContext, result, Toast.LENGTH_SHORT);
                                    }
                                    break;
                                case "updateShop":
                                    try {
                                        if (new JSONTokener(result).nextValue() instanceof JSONObject) {
                                            JSONObject resultObject = new JSONObject(result);
                                            String status = resultObject.getString("status");
                                            if (!TextUtils.isEmpty(status)) {
                                                status = status.trim();
                                            }
                                            Log.d(TAG, "Status received is:" + status);
                                            if (!TextUtils.isEmpty(status) && status.contentEquals("00")) {
                                                //stock updated. Reload the items from the server
                                                if (resultObject.has("message")) {
                                                    applicationClass.customToast(appContext, resultObject.getString("message"), Toast.LENGTH_SHORT);
                                                }
                                                // After a successful update, the same progress view
                                                // is passed to the refetch. The progress view
                                                // therefore stays visible until the fetch response
                                                // hides it.
                                                serverConnection(loadingView, "dataQuery");
                                            } else {
                                                Log.e(TAG, "Error occurred with status: " + status);
                                                if (resultObject.has("message")) {
                                                    applicationClass.customToast(appContext, resultObject.getString("message"), Toast.LENGTH_SHORT);
                                                } else {
                                                    applicationClass.customToast(appContext, result, Toast.LENGTH_SHORT);
                                                }

                                                // Every failing "updateShop" path hides the progress
                                                // view itself, because the final check below hides
                                                // it only for "dataQuery".
                                                if (loadingView != null) {
                                                    loadingView.setVisibility(View.GONE);
                                                }
                                            }
                                        } else {
                                            Log.e(TAG, "Response is not an object: " + result);
                                            applicationClass.customToast(appContext, result, Toast.LENGTH_SHORT);

                                            if (loadingView != null) {
                                                loadingView.setVisibility(View.GONE);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e(TAG, "Error occurred with response: " + result);
                                        applicationClass.customToast(appContext, result, Toast.LENGTH_SHORT);

                                        if (loadingView != null) {
                                            loadingView.setVisibility(View.GONE);
                                        }
                                    }
                                    break;
                            }
                        } else {
                            Log.e(TAG, "Empty response: " + result);
                            applicationClass.customToast(appContext, getString(R.string.error_please_retry), Toast.LENGTH_SHORT);

                            if (loadingView != null) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                        // For "dataQuery", the progress view is hidden here on every path,
                        // including errors and empty responses.
                        if (requestType.equals("dataQuery") && loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        //change back button using these:
        ActionBar action_bar = ((AppCompatActivity) appContext).getSupportActionBar();
        if (action_bar != null) {
            action_bar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            action_bar.setDisplayHomeAsUpEnabled(true);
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

        // On every destroy, this sends an "orderAction" broadcast with filter "showOrHideTabs" and
        // filterBoolean true. It reaches receivers registered with LocalBroadcastManager in this
        // process.
        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(appContext);
        Intent broadcastIntent = new Intent("orderAction");
        broadcastIntent.putExtra("filter", "showOrHideTabs");
        broadcastIntent.putExtra("filterBoolean", true);
        localBroadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Returns false on every back press, so this fragment does no back handling of its own.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
