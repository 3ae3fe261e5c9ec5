/*
 * Rebuilds the dashboard's static item count and cost from the stored cart, titles the screen with
 * category and brand, then posts one query for the brand's products at the chosen location. The
 * answer fills allProducts, from which displayFilter builds the unit spinner and displayProducts
 * builds a new adapter for the chosen unit. While the fragment is resumed, a local broadcast
 * receiver reacts to "refreshCartMenuItem". It rewrites the cart entry of the row named in the
 * broadcast, saves the cart, and redraws the totals. The count and cost live in
 * Activity_Dashboard's static fields and are shared with the other screens that read them.
 */
package com.pelrotro.wfpshop.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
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
import com.pelrotro.wfpshop.controllers.Adapter_Products;
import com.pelrotro.wfpshop.controllers.Adapter_Spinner_StringWTag;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.controllers.components.StringWithTag;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.components.BaseFragment;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The chosen brand's products in the chosen village, from every retailer that stocks them; the
 * items added are kept in the "cartItems" preference.
 */
public class Fragment_Products extends BaseFragment {

    @BindView(R.id.mainProductsView)
    ViewGroup parentItem;
    @BindView(R.id.progressWrapper)
    LinearLayout progressWrapper;
    @BindView(R.id.productsList)
    RecyclerView productsList;
    @BindView(R.id.catBrandView)
    TextView catBrandView;
    @BindView(R.id.filterChooser)
    Spinner filterChooser;
    @BindView(R.id.cartProceedOptions)
    TableLayout cartProceedOptions;
    @BindView(R.id.currentLocationTitle)
    TextView currentLocationTitleView;
    @BindView(R.id.continueShopping)
    TextView continueShopping;
    @BindView(R.id.scopeBalance)
    TextView scopeBalanceView;
    @BindView(R.id.proceedToCheckOut)
    TextView proceedToCheckOut;

    private Context appContext;
    private Common applicationClass;
    private ConnectionDetector connDetector;
    /**
     * Set in onCreateView and used both to read the stored cart and the buyer's last location.
     */
    SharedPreferences sharedPreferences;
    /**
     * Editor through which collectAddedProducts writes the whole cart back as one JSON string.
     */
    SharedPreferences.Editor sPrefsEditor;

    private JSONObject brandObject;
    /**
     * Every product of the last successful answer, unfiltered; the unit filter and the shown list
     * are both derived from it.
     */
    private ArrayList<JSONObject> allProducts = new ArrayList<>();
    /**
     * The one cart array of this screen: it is handed by reference to each new adapter and written
     * to "cartItems" after each change.
     */
    private JSONArray cartItemsCollection = new JSONArray();
    /**
     * Null until the first answer is shown, which makes collectAddedProducts return without
     * touching the cart.
     */
    private Adapter_Products AD_Products;
    /**
     * The quoted part is a literal prefix, so 7.5 is shown as "USD 7.50".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("'USD '#0.00");

    public Fragment_Products() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getActivity();
        applicationClass = (Common) getActivity().getApplication();
        // The brand is read once here; the title, the request and every adapter use this same
        // object.
        brandObject = applicationClass.getLatestBrandObject();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflateAndBind(inflater, container, R.layout.fragment_products);

        connDetector = new ConnectionDetector(appContext);
        MySharedPreferences sPrefsManager = new MySharedPreferences(appContext);
        sharedPreferences = sPrefsManager.getSharedPreferences();
        sPrefsEditor = sPrefsManager.getMainEditor();

        // The totals are rebuilt from the stored cart, as the cart does
        cartItemsCollection = new JSONArray();
        // Zeroed before reading, so an empty "cartItems" preference leaves a count and cost of 0.
        Activity_Dashboard.totalProductsAdded = 0;
        Activity_Dashboard.totalCostOfItems = 0;
        try {
            if (!TextUtils.isEmpty(sharedPreferences.getString("cartItems", ""))) {
                cartItemsCollection = new JSONArray(sharedPreferences.getString("cartItems", ""));
                // The count is the number of distinct entries, not the sum of their quantities.
                Activity_Dashboard.totalProductsAdded = cartItemsCollection.length();
                for (int x = 0; x < cartItemsCollection.length(); x++) {
                    JSONObject cartItemObject = cartItemsCollection.getJSONObject(x);
                    // Prices are stored as strings and parsed here; an entry priced "2.50" with
                    // quantity 3 adds 7.5 to the cost.
                    Activity_Dashboard.totalCostOfItems += Double.parseDouble(cartItemObject.getString("cartItemProductPrice")) * cartItemObject.getInt("cartItemQuantity");
                }
            }

            String catTitle = "";
            // The loop does not stop at a match, so if several categories carry the brand's
            // category id the last one's title is used. With no match, only the brand title is
            // shown.
            for (int i = 0; i < applicationClass.getCategoriesArray().length(); i++) {
                JSONObject catObj = applicationClass.getCategoriesArray().getJSONObject(i);
                if (catObj.getString("prodCatId").equals(brandObject.getString("pbCategoryId"))) {
                    catTitle = catObj.getString("prodCatTitle") + ": ";
                }
            }
            catBrandView.setText(catTitle + brandObject.getString("pbTitle"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        currentLocationTitleView.setText(Activity_Dashboard.chosenLocationTitle);
        // Run before any product arrives, so the cost and the proceed options reflect the stored
        // cart at once.
        showTotals();

        continueShopping.setOnClickListener(v -> getActivity().getSupportFragmentManager().popBackStack());
        // The cart replaces this screen in the content frame and is added to the back stack, so
        // going back returns here.
        proceedToCheckOut.setOnClickListener(v -> ((AppCompatActivity) appContext).getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new Fragment_Cart())
                .addToBackStack(null).commit());

        // Each selection rebuilds the list from the entry's tag; the leading "all units" entry
        // carries the tag "".
        filterChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                displayProducts(((StringWithTag) adapterView.getItemAtPosition(i)).getTag());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Runs on every view creation, so returning from the back stack queries the products
        // again.
        serverConnection();
        return rootView;
    }

    /**
     * Shows the products of the chosen unit, or all of them for an empty unit
     */
    private void displayProducts(String unit) {
        ArrayList<JSONObject> shownProducts = new ArrayList<>();
        for (JSONObject product : allProducts) {
            // optString gives "" for a product with no unit, so such products appear only when all
            // units are shown.
            if (TextUtils.isEmpty(unit) || unit.equals(product.optString("prBrandMS"))) {
                shownProducts.add(product);
            }
        }
        // The adapter gets the filtered list, so positions in later broadcasts refer to rows of
        // this list and not of allProducts.
        AD_Products = new Adapter_Products(appContext, shownProducts, brandObject, cartItemsCollection, applicationClass);
        productsList.setAdapter(AD_Products);
    }

    /**
     * The units of the products found fill the filter; choosing one shows the list
     */
    private void displayFilter() {
        ArrayList<StringWithTag> units = new ArrayList<>();
        // The first entry shows all units through its empty tag.
        units.add(new StringWithTag(getString(R.string.all_units), ""));
        for (JSONObject product : allProducts) {
            // The unit text is both label and tag, so displayProducts compares it directly with
            // each product's "prBrandMS".
            StringWithTag unit = new StringWithTag(product.optString("prBrandMS"), product.optString("prBrandMS"));
            // Duplicates are judged by StringWithTag's equals.
            if (!units.contains(unit)) {
                units.add(unit);
            }
        }
        filterChooser.setAdapter(new Adapter_Spinner_StringWTag(appContext, R.layout.simple_spinner_dropdown_item,
                units.toArray(new StringWithTag[0])));
        // Shows the full list straight away, without waiting for a spinner selection.
        displayProducts("");
    }

    /**
     * The scope balance left for scope card payments, else the total cost; the options to go on
     * show once the cart holds an item
     */
    private void showTotals() {
        if (Activity_Dashboard.custToUseDisbursement) {
            // The cost is taken off the customer's balance, so a balance of 20 and a cost of 7.5
            // show "USD 12.50". The figure goes below zero when the cart costs more than the
            // balance.
            String scopeBalanceText = getString(R.string.scope_balance) + " " + decimalFormat.format(Activity_Dashboard.custScopeBalance - Activity_Dashboard.totalCostOfItems);
            scopeBalanceView.setText(scopeBalanceText);
        } else {
            String totalCostText = getString(R.string.total_cost) + ": " + decimalFormat.format(Activity_Dashboard.totalCostOfItems);
            scopeBalanceView.setText(totalCostText);
        }
        cartProceedOptions.setVisibility(Activity_Dashboard.totalProductsAdded > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds, updates or removes the product at the given adapter position according to its
     * quantity, and stores the cart items.
     */
    private void collectAddedProducts(int selectedIndex) {
        // No list has been shown yet, so there is no row to read.
        if (AD_Products == null) return;
        try {
            Adapter_Products.DataObjectHolder holder = AD_Products.getHolder(selectedIndex);
            // Any entry already held for this product is dropped first; only the first match is
            // removed.
            for (int x = 0; x < cartItemsCollection.length(); x++) {
                if (cartItemsCollection.getJSONObject(x).getString("cartItemProductId").equals(holder.itemId)) {
                    cartItemsCollection.remove(x);
                    break;
                }
            }
            // A quantity of 0 or less leaves the product out of the cart. A positive one re-adds
            // it at the end of the array with the new quantity.
            if (holder.itemQuantity > 0) {
                JSONObject productObject = holder.itemObject;
                JSONObject customCartItemObject = new JSONObject();
                customCartItemObject.put("cartItemProductId", holder.itemId);
                customCartItemObject.put("cartItemProductTitle", productObject.getString("prTitle"));
                customCartItemObject.put("cartItemProductPrice", productObject.getString("prPrice"));
                customCartItemObject.put("cartItemProductCategory", productObject.getString("prCategoryId"));
                // The whole product is kept as a string so the cart can rebuild it without another
                // query.
                customCartItemObject.put("cartItemProductObj", productObject.toString());
                customCartItemObject.put("cartItemQuantity", holder.itemQuantity);
                cartItemsCollection.put(customCartItemObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the method returns before saving, so the stored preference keeps its
            // previous value.
            return;
        }
        // apply writes the preference in the background; the whole array replaces the previous
        // string.
        sPrefsEditor.putString("cartItems", cartItemsCollection.toString()).apply();
    }

    /**
     * Fetches the brand's products in the village
     */
    private void serverConnection() {
        // Without a connection only a toast is shown; the spinner stays hidden and the list stays
        // empty.
        if (!connDetector.isConnectedToInternet()) {
            applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_LONG);
            return;
        }
        progressWrapper.setVisibility(View.VISIBLE);

        Map<String, String> params = new HashMap<>();
        try {
            JSONObject requestObj = new JSONObject();
            // The MD5 of the app signature from Common, URL-encoded as UTF-8.
            requestObj.put("appSignature", URLEncoder.encode(applicationClass.md5(applicationClass.checkAppSignature(appContext)), "UTF-8"));
            // The query type goes as a one-element array.
            requestObj.put("queryType", new JSONArray().put("Products"));
            requestObj.put("productBrandId", brandObject.getString("pbId"));
            requestObj.put("locationId", Activity_Dashboard.chosenLocationId);
            // The last stored location, or "" when none has been saved.
            requestObj.put("buyerCoords", sharedPreferences.getString("lastLocation", ""));
            // The whole request travels as a single form field named "requestData".
            params.put("requestData", requestObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Utility_HTTP_Volley.getInstance().openConnection("dataQuery", Constants.getApiUrl("Query/general"), "POST", params, response -> {
            // The view may be gone when the answer arrives
            if (productsList == null) return;
            // Hidden before the answer is parsed, so it disappears whether the answer succeeds or
            // fails.
            progressWrapper.setVisibility(View.GONE);
            try {
                Object json = new JSONTokener(response).nextValue();
                // Only a JSON object whose "status" is "00" after trimming counts as success. An
                // object without "status" throws and falls to the retry toast in the catch.
                if (json instanceof JSONObject && "00".equals(((JSONObject) json).getString("status").trim())) {
                    JSONArray products = ((JSONObject) json).getJSONArray("products");
                    // Cleared first, so a repeated query does not append the products twice.
                    allProducts.clear();
                    for (int i = 0; i < products.length(); i++) {
                        allProducts.add(products.getJSONObject(i));
                    }
                    // An empty result still goes on to displayFilter, leaving the spinner with
                    // only the "all units" entry.
                    if (allProducts.isEmpty()) {
                        applicationClass.customToast(appContext, getString(R.string.none_available), Toast.LENGTH_SHORT);
                    }
                    displayFilter();
                } else if (json instanceof JSONObject && ((JSONObject) json).has("message")) {
                    // Any other object with a "message" shows the server's text; everything else,
                    // including a non-object answer, shows the retry message.
                    applicationClass.customToast(appContext, ((JSONObject) json).getString("message"), Toast.LENGTH_SHORT);
                } else {
                    applicationClass.customToast(appContext, getString(R.string.error_please_retry), Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
                e.printStackTrace();
                applicationClass.customToast(appContext, getString(R.string.error_please_retry), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Follows each product added or removed in the list
     */
    private final BroadcastReceiver dataChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other broadcasts on the same action, such as "manageDrawer", are ignored. A missing
            // "itemPosition" is read as row 0.
            if ("refreshCartMenuItem".equals(intent.getStringExtra("filter"))) {
                collectAddedProducts(intent.getIntExtra("itemPosition", 0));
                showTotals();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Sent on the action this fragment also listens to, but with the "manageDrawer" filter;
        // onStart runs before onResume, so the receiver is not registered yet.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("dashboardMgtAction").putExtra("filter", "manageDrawer").putExtra("filterBoolean", false));
        // The host activity must be an AppCompatActivity, since appContext is cast to one.
        ActionBar actionBar = ((AppCompatActivity) appContext).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only while shown: the carts' own broadcasts must not reach a list in the back stack
        LocalBroadcastManager.getInstance(appContext).registerReceiver(dataChangeReceiver, new IntentFilter("dashboardMgtAction"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the registration made in onResume, so every resume pairs with one pause.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(dataChangeReceiver);
    }
}
