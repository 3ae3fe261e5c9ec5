/*
 * Shows the wholesale cart, keeps its stored contents in step with item changes, and submits the
 * cart as an order. The cart is held in cartItemsCollection and, as a JSON array string, under the
 * "cartItems" preference key. The item count, total cost, chosen location and active-screen flag
 * are static fields of Activity_Dashboard that other screens share. onCreate registers a local
 * broadcast receiver for "dashboardMgtAction", which onDestroy removes. onCreateView loads the
 * stored cart, computes the total and wires up the buttons. Confirming an order posts the cart to
 * Orders_WH/add, and on status "00" the code empties the cart and opens the checkout success page.
 */
package com.pelrotro.wfpshop.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.ConnectionDetector;
import com.pelrotro.wfpshop.communication.Constants;
import com.pelrotro.wfpshop.communication.Utility_HTTP_Volley;
import com.pelrotro.wfpshop.controllers.Adapter_Products_Cart_WH;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.DataObjects;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.components.BaseFragment;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Fragment_Cart_WH extends BaseFragment {
    public static final String TAG = "Frag_Cart";


    /**
     * Fragment_Cart_WH_ViewBinding fills these views from the inflated layout, and its unbind sets
     * them to null again.
     */
    @BindView(R.id.progressWrapper)
    LinearLayout progressWrapper;
    @BindView(R.id.cartItemsList)      RecyclerView cartItemsList;
    @BindView(R.id.totalCostView)      TextView     totalCostView;
    @BindView(R.id.continueShopping)   TextView     continueShopping;
    @BindView(R.id.confirmOrder)       TextView     confirmOrder;
    @BindView(R.id.cancelOrder)        TextView     cancelOrder;

    private Context          appContext;
    private Common           applicationClass;
    /**
     * These three are set in onCreateView, which runs after onCreate has registered the receiver
     * that writes through sPrefsEditor.
     */
    SharedPreferences  sharedPreferences;
    MySharedPreferences sPrefsManager;
    SharedPreferences.Editor sPrefsEditor;
    /**
     * Each entry holds cartItemProductId, cartItemProductTitle, cartItemProductPrice (a string),
     * cartItemProductCategory, cartItemProductObj (the whole product JSON as a string) and
     * cartItemQuantity (an int).
     */
    private JSONArray cartItemsCollection   = new JSONArray();
    /**
     * The quoted prefix is literal text, so 20 is shown as "USD 20.00" and a total below one as
     * "USD 0.50".
     */
    private DecimalFormat       decimalFormat = new DecimalFormat("'USD '#0.00");
    /**
     * Stays null until displayCartItems runs, and while it is null collectAddedProducts does
     * nothing.
     */
    private Adapter_Products_Cart_WH AD_Products_Cart;
    private ConnectionDetector       connDetector;

    /**
     * Acts only on the filter value "refreshCartMenuItemCartOnly". The "refreshCartMenuItem"
     * broadcasts this fragment sends on the same action also reach it, but they match no case. An
     * intent without extras is only logged.
     */
    private final BroadcastReceiver dataChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "onReceive at broadcast receiver");
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String filterType = bundle.getString("filter");
                Log.w(TAG, "Filter type received is: " + filterType);
                if (!TextUtils.isEmpty(filterType)) {
                    switch (filterType) {
                        case "refreshCartMenuItemCartOnly":
                            // A count of zero or less means the cart is now empty, so the array,
                            // the stored string and all three counters are reset together instead
                            // of a single row being located.
                            if (Activity_Dashboard.totalProductsAdded <= 0) {
                                // no items were added to cart at all
                                cartItemsCollection = new JSONArray();
                                sPrefsEditor.putString("cartItems", cartItemsCollection.toString()).apply();
                                Activity_Dashboard.totalProductsAdded = 0;
                                Activity_Dashboard.totalCostOfItems = 0;
                                Activity_Dashboard.totalCartItems = 0;
                            } else {
                                // Otherwise the adapter row at itemPosition is merged into the
                                // cart, or removed from it, and the result is saved.
                                collectAddedProducts(bundle.getInt("itemPosition"));
                            }

                            // update display
                            String totalCostDisplay = getString(R.string.total_cost) + ": "
                                    + decimalFormat.format(Activity_Dashboard.totalCostOfItems);
                            // The label shows whatever totalCostOfItems holds at this moment. This
                            // branch does not recompute the total from the array; only the empty
                            // case above sets it, to 0.
                            totalCostView.setText(totalCostDisplay);
                            break;
                    }
                }
            } else {
                Log.e(TAG, "bundle is null ");
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.w(TAG, "onCreate Fragment Cart");
        // Needed so that onOptionsItemSelected receives the home arrow press.
        setHasOptionsMenu(true);

        appContext = getActivity();
        applicationClass = (Common) getActivity().getApplication();
        ActionBar actionBar = ((AppCompatActivity) appContext).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Log.w(TAG, "Products fragment start");

        // Stays true while this screen is shown. Continue shopping, the home arrow, a back press
        // and onDestroy set it false again.
        Activity_Dashboard.cartFragmentActive = true;

        Log.d(TAG, "Registering receiver for change in data mode");
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(appContext);
        IntentFilter intentFilter = new IntentFilter("dashboardMgtAction");
        // Registered in onCreate, not onCreateView, so the receiver stays active until onDestroy
        // rather than only while the view exists.
        bManager.registerReceiver(dataChangeReceiver, intentFilter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflateAndBind(inflater, container, R.layout.fragment_cart_wh);
        Log.w(TAG, "onCreateView Fragment Cart");

        // initialize resource for later use
        connDetector = new ConnectionDetector(appContext);
        // The preference handles are rebuilt on every onCreateView, so the receiver can write
        // through sPrefsEditor only after a view has been created.
        sPrefsManager = new MySharedPreferences(appContext);
        sharedPreferences = sPrefsManager.getSharedPreferences();
        sPrefsEditor = sPrefsManager.getMainEditor();

        // An absent or empty string leaves the array empty and the counters unchanged, and the
        // total label keeps its layout text.
        if (!TextUtils.isEmpty(sharedPreferences.getString("cartItems", ""))) {
            try {
                cartItemsCollection = new JSONArray(sharedPreferences.getString("cartItems", ""));
                // The count is the number of entries, not the sum of quantities: two entries with
                // quantities 3 and 1 give a count of 2.
                Activity_Dashboard.totalProductsAdded = cartItemsCollection.length();
                Activity_Dashboard.totalCostOfItems = 0;
                for (int i = 0; i < cartItemsCollection.length(); i++) {
                    JSONObject cartItem = cartItemsCollection.getJSONObject(i);
                    // Each entry adds price times quantity, with both read as strings. The
                    // quantity is stored as an int, and getString returns its text. For example,
                    // "2.50" x 3 plus "1.00" x 1 gives 8.5, shown as USD 8.50.
                    Activity_Dashboard.totalCostOfItems = Activity_Dashboard.totalCostOfItems +
                            (Double.parseDouble(cartItem.getString("cartItemProductPrice"))
                                    * Double.parseDouble(cartItem.getString("cartItemQuantity")));
                }
                Log.w(TAG, "Total cost is: " + Activity_Dashboard.totalCostOfItems);

                String totalCostDisplay = getString(R.string.total_cost) + ": "
                        + decimalFormat.format(Activity_Dashboard.totalCostOfItems);
                totalCostView.setText(totalCostDisplay);
                Log.w(TAG, "Total products in cart: " + Activity_Dashboard.totalProductsAdded);

            } catch (JSONException e) {
                // A malformed stored string stops the loop, and the counters keep whatever values
                // they had reached before the failure.
                e.printStackTrace();
            }
        }

        // Pops the back stack twice, which removes this entry and the one below it.
        continueShopping.setOnClickListener(view -> {
            if (getActivity() != null) {
                Activity_Dashboard.cartFragmentActive = false;
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        // Connectivity is checked before the dialog opens and again in serverConnection, because
        // the connection can drop while the dialog is showing.
        confirmOrder.setOnClickListener(view -> {
            // check if mobile is connected
            if (!connDetector.isConnectedToInternet()) {
                applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
                return;
            }
            AlertDialog.Builder confirmDialog = new AlertDialog.Builder(appContext, R.style.MyAlertDialogStyle);
            // With cancelling disabled, the dialog closes only through Yes or No.
            confirmDialog.setCancelable(false);

            confirmDialog.setTitle(getString(R.string.place_order));
            confirmDialog.setMessage(getString(R.string.are_you_sure));
            confirmDialog.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                serverConnection();
            });

            confirmDialog.setNegativeButton(getString(R.string.no), (dialog, which) -> {
                // do nothing
            });
            try {
                // If showing the dialog fails, the error is printed and no order is placed.
                confirmDialog.show();
            } catch (OutOfMemoryError | Exception e) {
                e.printStackTrace();
            }
        });
        // Cancelling empties the cart locally and makes no server call.
        cancelOrder.setOnClickListener(view -> {
            AlertDialog.Builder confirmDialog = new AlertDialog.Builder(appContext, R.style.MyAlertDialogStyle);
            confirmDialog.setCancelable(false);
            confirmDialog.setTitle(getString(R.string.confirm));
            confirmDialog.setMessage(getString(R.string.are_you_sure));
            confirmDialog.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                // empty the cart and reset total cost and count
                cartItemsCollection = new JSONArray();
                sPrefsEditor.putString("cartItems", cartItemsCollection.toString()).apply();
                Activity_Dashboard.totalProductsAdded = 0;
                Activity_Dashboard.totalCostOfItems = 0;
                // Announces the zeroed count and cost before leaving the screen.
                cartBroadcast();
                // go back
                getActivity().getSupportFragmentManager().popBackStack();
            });

            confirmDialog.setNegativeButton(getString(R.string.no), (dialog, which) -> {
                // do nothing
            });
            try {
                confirmDialog.show();
            } catch (OutOfMemoryError | Exception e) {
                e.printStackTrace();
            }
        });
        // Runs after the stored cart has been loaded, so the adapter starts with the restored
        // entries.
        displayCartItems();

        return viewRoot;
    }

    /**
     * Creates a new adapter over the current array each time it is called; collectAddedProducts
     * later reads that adapter's row holders by position.
     */
    private void displayCartItems() {
        Log.d(TAG, "Start of cart items display");

        AD_Products_Cart = new Adapter_Products_Cart_WH(appContext, cartItemsCollection, applicationClass);
        cartItemsList.setAdapter(AD_Products_Cart);
    }


    /**
     * Merges one adapter row into the cart by product id. If the row's holder is no longer marked
     * as added, the first entry with that id is removed. If it is marked as added, the matching
     * entry is overwritten or a new entry is appended.
     */
    private void collectAddedProducts(int position) {
        if (AD_Products_Cart != null) {
            Log.d(TAG, "Collect added products. Count: " + AD_Products_Cart.getItemCount());

            // When the count is below one, the merge starts from an empty array and drops whatever
            // the array held before.
            if (Activity_Dashboard.totalProductsAdded < 1) {
                // start from scratch when the cart count is empty
                cartItemsCollection = new JSONArray();
            }
            try {
                Adapter_Products_Cart_WH.DataObjectHolder holder = AD_Products_Cart.getHolder(position);
                if (!holder.itemAdded) {
                    // user removed the item from cart
                    String itemId = holder.itemId;
                    for (int i = 0; i < cartItemsCollection.length(); i++) {
                        JSONObject cartItem = cartItemsCollection.getJSONObject(i);
                        if (cartItem.getString("cartItemProductId").equals(itemId)) {
                            // removeFromJSONArray returns the array to use from then on, so the
                            // field is reassigned. The loop stops at the first match.
                            cartItemsCollection = applicationClass.removeFromJSONArray(i, cartItemsCollection);
                            break;
                        }
                    }
                } else {
                    JSONObject item = holder.itemObject;
                    int quantity = holder.itemQuantity;
                    String itemId = holder.itemId;

                    Log.w(TAG, "One Product title: " + item.getString("stTitle") + " with qty: " + quantity);

                    JSONObject cartItem = new JSONObject();
                    cartItem.put("cartItemProductId", itemId);
                    cartItem.put("cartItemProductTitle", item.getString("stTitle"));
                    cartItem.put("cartItemProductPrice", item.getString("stUnitPrice"));
                    cartItem.put("cartItemProductCategory", item.getString("stCategoryId"));
                    // The full product JSON is stored as a string, not as a nested object.
                    cartItem.put("cartItemProductObj", item.toString());
                    // The quantity is stored as an int, and onCreateView reads it back through
                    // getString and parseDouble.
                    cartItem.put("cartItemQuantity", quantity);

                    // objectExists decides between updating and appending. The update then finds
                    // the slot by cartItemProductId alone, and if no id matches, nothing is
                    // written.
                    if (applicationClass.objectExists(cartItemsCollection, cartItem)) {
                        Log.w(TAG, "Object is already added to cart items");
                        // Update object with the latest quantity
                        for (int i = 0; i < cartItemsCollection.length(); i++) {
                            JSONObject existingItem = cartItemsCollection.getJSONObject(i);
                            if (existingItem.getString("cartItemProductId").equals(cartItem.getString("cartItemProductId"))) {
                                cartItemsCollection.put(i, cartItem);
                                break;
                            }
                        }
                    } else {
                        cartItemsCollection.put(cartItem);
                    }
                }
            } catch (Exception ex) {
                // Any failure here, such as a missing stTitle, stUnitPrice or stCategoryId, skips
                // the save, so the stored string keeps its earlier content.
                ex.printStackTrace();
                return;
            }
            // Saved only while at least one entry remains. The receiver's reset branch, the cancel
            // button and a successful order write the empty cart instead.
            if (cartItemsCollection.length() > 0) {
                // store list of items list
                sPrefsEditor.putString("cartItems", cartItemsCollection.toString()).apply();
            }
        }

    }

    /**
     * Builds one requestData parameter that holds the order JSON and posts it. The reply decides
     * whether the cart is cleared or an error is shown. The progress view is hidden on every reply
     * path and when building the request fails.
     */
    private void serverConnection() {
        Log.w(TAG, "Start of server Connection");

        // check if phone is connected to internet
        if (!connDetector.isConnectedToInternet()) {
            applicationClass.customToast(appContext,
                    appContext.getString(R.string.no_connection), Toast.LENGTH_LONG);
            return;
        }

        if (progressWrapper != null) {
            progressWrapper.setVisibility(View.VISIBLE);
        }

        String url = "";
        // Post params to be sent to the server
        Map<String, String> params = new HashMap<>();

        try {
            // we need to pass in parameters as a single request json object
            JSONObject request_data = new JSONObject();
            // The signature is hashed with md5, then URL-encoded, and sent as a string value
            // inside the JSON.
            request_data.put("appSignature", URLEncoder.encode(
                    applicationClass.md5(applicationClass.checkAppSignature(appContext)), "UTF-8"));

            // send params in a request_data object as json
            String coordinates = sharedPreferences.getString("lastLocation", "");
            // isEmpty also treats null as empty, so orderBuyerCoords falls back to an empty
            // string.
            if (TextUtils.isEmpty(coordinates)) {
                coordinates = "";
            }
            // School wholesale orders identify the buyer by the current user's _id; all other
            // orders use the _id of the first retailer that fetchShopDetails returns.
            if (Activity_Dashboard.schoolWholesaleShopping) {
                request_data.put("orderCustomerUserId", applicationClass.fetchCurrentUser().getValue("_id"));
            } else {
                DataObjects.DataObject_Retailer shopDetail =
                        applicationClass.fetchShopDetails().get(0);
                request_data.put("orderRetailerId", shopDetail.getValue("_id"));
            }
            // The array itself is put in, so orderItems is sent as a JSON array of the cart
            // entries.
            request_data.put("orderItems", cartItemsCollection);
            request_data.put("orderBuyerCoords", coordinates);
            // orderPayCash is true unless the customer is set to use disbursement.
            request_data.put("orderPayCash", !Activity_Dashboard.custToUseDisbursement);

            url = "Orders_WH/add";
            params.put("requestData", request_data.toString());

        } catch (Exception ex) {
            // Any failure while building the request shows a retry message and sends nothing.
            ex.printStackTrace();
            applicationClass.customToast(appContext, getString(R.string.error_please_retry),
                    Toast.LENGTH_SHORT);
            if (progressWrapper != null) {
                progressWrapper.setVisibility(View.GONE);
            }
            return;
        }
        // trigger server call using generated params
        Utility_HTTP_Volley.getInstance().openConnection("placeOrder", Constants.getApiUrl(url),
                "POST", params, response -> {
                    // handle the response from the server
                    if (!TextUtils.isEmpty(response)) {
                        Log.w(TAG, "Response: " + response);

                        try {
                            // nextValue parses only the first value to find its type, so an array
                            // or a plain string reply goes to the not-an-object branch instead of
                            // failing in the JSONObject constructor.
                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONObject) {
                                JSONObject responseObject = new JSONObject(response);
                                // getString throws when status is missing; the reply then lands in
                                // the catch below and is shown raw.
                                String status = responseObject.getString("status");
                                if (!TextUtils.isEmpty(status)) {
                                    status = status.trim();
                                }
                                Log.d(TAG, "Status received is:" + status);
                                // Only the exact code "00" after trimming counts as success: " 00
                                // " passes, but "0" does not.
                                if (!TextUtils.isEmpty(status) && status.contentEquals("00")) {
                                    applicationClass.customToast(appContext, responseObject.getString("message"),
                                            Toast.LENGTH_SHORT);
                                    // success, get ordId
                                    String orderId = "";
                                    // orderId stays empty when orders_wholesale is absent or
                                    // empty; otherwise the ordId of its first element is used.
                                    if (responseObject.has("orders_wholesale")) {
                                        JSONArray orderList = responseObject.getJSONArray("orders_wholesale");
                                        if (orderList.length() > 0) {
                                            JSONObject orderObj = orderList.getJSONObject(0);
                                            orderId = orderObj.getString("ordId");
                                        }
                                    }

                                    // empty the cart and reset total cost and count
                                    cartItemsCollection = new JSONArray();
                                    // The cart is cleared in memory, in preferences and in the
                                    // shared counters before the broadcast, so listeners receive
                                    // zero values.
                                    sPrefsEditor.putString("cartItems",
                                            cartItemsCollection.toString()).apply();
                                    Activity_Dashboard.totalProductsAdded = 0;
                                    Activity_Dashboard.totalCostOfItems = 0;
                                    // The chosen location is cleared as well, so the next order
                                    // starts without one.
                                    Activity_Dashboard.chosenLocationTitle = null;
                                    Activity_Dashboard.chosenLocationId = null;

                                    cartBroadcast();

                                    // open confirmation page
                                    if (progressWrapper != null) {
                                        progressWrapper.setVisibility(View.GONE);
                                    }
                                    FragmentManager fragmentManager = ((AppCompatActivity) appContext)
                                            .getSupportFragmentManager();
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    // Replaces rather than adds, so this cart fragment is removed
                                    // and its onDestroy runs; an answer that comes while the app is
                                    // in the background shows the page when the user is back.
                                    fragmentTransaction.replace(R.id.content_frame, Fragment_Checkout_Success.newInstance(
                                            orderId, "B2B"));
                                    // commitAllowingStateLoss lets the page switch go through even
                                    // after the activity has saved its state.
                                    fragmentTransaction.commitAllowingStateLoss();

                                } else {
                                    // an error occurred as indicated using a status code
                                    Log.e(TAG, "Error occurred with status: " + status);
                                    // display error messages from server
                                    if (responseObject.has("message")) {
                                        // The server's message is shown when there is one;
                                        // otherwise the whole reply text is shown.
                                        applicationClass.customToast(appContext, responseObject
                                                .getString("message"), Toast.LENGTH_SHORT);
                                    } else {
                                        applicationClass.customToast(appContext, response,
                                                Toast.LENGTH_SHORT);
                                    }
                                    if (progressWrapper != null) {
                                        progressWrapper.setVisibility(View.GONE);
                                    }
                                }

                            } else {
                                // an object was expected but something else was returned
                                Log.e(TAG, "Response is not an object: " + response);
                                applicationClass.customToast(appContext, response,
                                        Toast.LENGTH_SHORT);
                                if (progressWrapper != null) {
                                    progressWrapper.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.e(TAG, "Error occurred with response: " + response);
                            // display the raw response
                            applicationClass.customToast(appContext, response,
                                    Toast.LENGTH_SHORT);
                            if (progressWrapper != null) {
                                progressWrapper.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Covers both a null and an empty reply.
                        Log.e(TAG, "Empty response: " + response);
                        // appContext, as the user may have left this screen by now
                        applicationClass.customToast(appContext, appContext.getString(R.string.error_please_retry),
                                Toast.LENGTH_SHORT);
                        if (progressWrapper != null) {
                            progressWrapper.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Sends the filter "refreshCartMenuItem" on the action the receiver listens to. The extras
     * totalCount and totalCostOfITems carry the counter values at the moment of the call.
     */
    private void cartBroadcast() {
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(appContext);
        Intent intent = new Intent("dashboardMgtAction");
        intent.putExtra("filter", "refreshCartMenuItem");
        intent.putExtra("totalCount", Activity_Dashboard.totalProductsAdded);
        intent.putExtra("totalCostOfITems", Activity_Dashboard.totalCostOfItems);
        bManager.sendBroadcast(intent);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow pops only one entry, while continue shopping pops two.
            case android.R.id.home:
                Log.v(TAG, "Home pressed; go back");
                if (getActivity() != null) {
                    Activity_Dashboard.cartFragmentActive = false;
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "Products fragment destroy");

        // Pairs with the registration in onCreate and uses the same activity context stored there.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(dataChangeReceiver);
        Activity_Dashboard.cartFragmentActive = false;
    }

    @Override
    public boolean onBackPressed() {
        // Covers leaving by the back key, so the flag is cleared on this path as well as through
        // onDestroy.
        Activity_Dashboard.cartFragmentActive = false;
        return false;
    }
}
