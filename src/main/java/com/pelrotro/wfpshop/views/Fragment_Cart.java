/*
 * Shows the stored cart, lets the user clear it or place it as an order, and keeps the dashboard's
 * cart totals in step. The cart is a JSON array kept under the "cartItems" preference.
 * onCreateView reads that array, recomputes the static totals on Activity_Dashboard, shows a
 * balance or cost line and hands the array to the list adapter. Item changes arrive as local
 * broadcasts on "dashboardMgtAction" and are applied by collectAddedProducts. Cancelling, or a
 * successful order, resets the array, the preference and the totals, then announces the new totals
 * on the same action through cartBroadcast. Placing an order posts the whole array to "Orders/add"
 * and, on status "00", swaps in the checkout success screen.
 */
package com.pelrotro.wfpshop.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.ConnectionDetector;
import com.pelrotro.wfpshop.communication.Constants;
import com.pelrotro.wfpshop.communication.Utility_HTTP_Volley;
import com.pelrotro.wfpshop.controllers.Adapter_Products_Cart;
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

/**
 * Fragment showing the cart products and placing the order.
 */
public class Fragment_Cart extends BaseFragment {

    /**
     * Log tag used by every log line in this fragment.
     */
    public static final String TAG = "Frag_Cart";

    /**
     * Holds the hosting activity, set in onCreate; the casts to AppCompatActivity for the action
     * bar and the fragment manager rely on it being that activity.
     */
    private Context appContext;
    private Common applicationClass;
    /**
     * Starts as an empty array, so the adapter still gets a valid list when no cart is stored; it
     * is replaced, never cleared in place, whenever the cart is reset.
     */
    private JSONArray cartItemsCollection = new JSONArray();
    private DataObjects.DataObject_User userObject;
    @BindView(R.id.progressWrapper) LinearLayout progressWrapper;
    @BindView(R.id.cartItemsList) RecyclerView cartItemsList;
    @BindView(R.id.scopeBalanceView) TextView scopeBalanceView;
    @BindView(R.id.continueShopping) TextView continueShopping;
    @BindView(R.id.confirmOrder) TextView confirmOrder;
    @BindView(R.id.cancelOrder) TextView cancelOrder;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor sPrefsEditor;
    MySharedPreferences sPrefsManager;
    /**
     * Built in displayCartItems; collectAddedProducts reads item holders back from it by position
     * and does nothing while it is still null.
     */
    private Adapter_Products_Cart AD_Products_Cart;
    private ConnectionDetector connDetector; // object to test for network

    /**
     * The quoted prefix is literal text and "#0.00" always prints two decimals, so 12.5 shows as
     * "USD 12.50" and 0.5 as "USD 0.50".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("'USD '#0.00");

    /**
     * Constructor required for the Fragment subclass
     */
    public Fragment_Cart() {}

    // life cycle methods

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Log.w(TAG, "onCreate Fragment Cart");
        setHasOptionsMenu(true);

        // onCreate runs before onCreateView, so every later use of appContext and applicationClass
        // sees these values.
        appContext = getActivity();

        applicationClass = (Common) getActivity().getApplication();

        // Get a support Action Bar corresponding to this toolbar
        ActionBar ab = ((AppCompatActivity) appContext).getSupportActionBar();
        if(ab!=null){
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        Log.w(TAG, "Products fragment start");
        // Static flag shared with the dashboard: set true here and set false on each exit path
        // (continue shopping, home, back and destroy).
        Activity_Dashboard.cartFragmentActive = true;

        Log.d(TAG, "Registering receiver for change in data mode");
        // The receiver is registered here and unregistered in onDestroy, so it stays active for
        // the fragment's whole life, not only while its view exists.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(appContext);
        IntentFilter localFilter = new IntentFilter("dashboardMgtAction");
        lbm.registerReceiver(dataChangeReceiver, localFilter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflateAndBind(inflater, container, R.layout.fragment_cart);
        Log.w(TAG, "onCreateView Fragment Cart");

        connDetector = new ConnectionDetector(appContext);
        sPrefsManager = new MySharedPreferences(appContext);
        sharedPreferences = sPrefsManager.getSharedPreferences();
        sPrefsEditor = sPrefsManager.getMainEditor();
        // The user object is read once per view creation and later supplies "_id" as
        // orderCustomerUserId when the order is placed.
        userObject = applicationClass.fetchCurrentUser();

        // A missing or empty "cartItems" skips parsing, which leaves the empty array, the existing
        // static totals and the default balance text untouched.
        if(!TextUtils.isEmpty(sharedPreferences.getString("cartItems", ""))) {
            try {
                cartItemsCollection = new JSONArray(sharedPreferences.getString("cartItems", ""));
                // Counts entries, not units: a cart holding one product with quantity 3 and
                // another with quantity 1 gives 2.
                Activity_Dashboard.totalProductsAdded = cartItemsCollection.length();
                Activity_Dashboard.totalCostOfItems = 0;
                for(int x = 0; x < cartItemsCollection.length(); x++){
                    JSONObject cartItemObject = cartItemsCollection.getJSONObject(x);
                    // Price and quantity are both read as strings and parsed, so each line adds
                    // price × quantity; for example "2.50" × 3 plus "4.00" × 1 gives a total of
                    // 11.5.
                    Activity_Dashboard.totalCostOfItems += (Double.parseDouble(cartItemObject.getString("cartItemProductPrice")) * Double.parseDouble(cartItemObject.getString("cartItemQuantity")));
                }
                Log.w(TAG, ":To indicate scope balance/cost. Scope balance is: " + Activity_Dashboard.custScopeBalance + " and total cost is: "+Activity_Dashboard.totalCostOfItems);
                if(Activity_Dashboard.custToUseDisbursement) {
                    // In disbursement mode the line shows what would remain of the scope balance:
                    // a balance of 100 with a cost of 11.5 gives "USD 88.50" after the label.
                    String scopeBalanceText = getString(R.string.scope_balance) + " " + decimalFormat.format(Activity_Dashboard.custScopeBalance - Activity_Dashboard.totalCostOfItems);
                    scopeBalanceView.setText(scopeBalanceText);
                }else{
                    // Without disbursement only the cart total is shown, for example "USD 11.50"
                    // after the label and colon.
                    String scopeBalanceText = getString(R.string.total_cost) + ": " + decimalFormat.format(Activity_Dashboard.totalCostOfItems);
                    scopeBalanceView.setText(scopeBalanceText);
                }
                Log.w(TAG, "Total products in cart: " + Activity_Dashboard.totalProductsAdded);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        continueShopping.setOnClickListener(v -> {
            if (getActivity() != null) {
                // The flag is cleared before popping back, so the dashboard no longer treats the
                // cart as open once the products listing returns.
                Activity_Dashboard.cartFragmentActive = false;
                getActivity().getSupportFragmentManager().popBackStack(); // return to products listing
            }
        });

        confirmOrder.setOnClickListener(v -> {
            // To test if there is a network
            if (!connDetector.isConnectedToInternet()) {
                applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT); // show no internet warning
            }else{
                AlertDialog.Builder alert = new AlertDialog.Builder(appContext, R.style.MyAlertDialogStyle);
                alert.setCancelable(false);
                alert.setTitle(getString(R.string.place_order));
                alert.setMessage(getString(R.string.are_you_sure));
                // A non-cancelable dialog means only Yes or No closes it, and only Yes starts the
                // order request.
                alert.setPositiveButton(getString(R.string.yes), (DialogInterface dialog, int which) -> serverConnection());
                alert.setNegativeButton(getString(R.string.no), (DialogInterface dialog, int which) -> {
                    // Canceled.
                });
                try {
                    alert.show();
                }catch(OutOfMemoryError | Exception e){
                    e.printStackTrace();
                }
            }
        });

        cancelOrder.setOnClickListener(v -> {
            AlertDialog.Builder alert = new AlertDialog.Builder(appContext, R.style.MyAlertDialogStyle);
            alert.setCancelable(false);
            alert.setTitle(getString(R.string.confirm));
            alert.setMessage(getString(R.string.are_you_sure));
            alert.setPositiveButton(getString(R.string.yes), (DialogInterface dialog, int which) -> {
                // Clearing stores "[]", the text of an empty JSONArray, so later reads of
                // "cartItems" parse to an empty cart rather than skipping the stored value.
                cartItemsCollection = new JSONArray();
                sPrefsEditor.putString("cartItems", cartItemsCollection.toString()).apply();
                Activity_Dashboard.totalProductsAdded = 0;
                Activity_Dashboard.totalCostOfItems = 0;
                // The broadcast carries the zeroed totals to the dashboard before the fragment
                // leaves the screen.
                cartBroadcast();
                getActivity().getSupportFragmentManager().popBackStack(); // return to products listing
            });
            alert.setNegativeButton(getString(R.string.no), (DialogInterface dialog, int which) -> {
                // Canceled.
            });
            try {
                alert.show();
            }catch(OutOfMemoryError | Exception e){
                e.printStackTrace();
            }
        });
        displayCartItems();
        return view;
    }


    /**
     *
     *                  Custom functions
     *
     */


    /**
     * Display the list of cart products
     */
    private void displayCartItems(){
        Log.d(TAG, "Start of cart items display");

        // The adapter receives the same array instance that this fragment holds, so replacing
        // cartItemsCollection later does not change what an existing adapter displays.
        AD_Products_Cart = new Adapter_Products_Cart(appContext, cartItemsCollection, applicationClass);
        cartItemsList.setAdapter(AD_Products_Cart);
    }


    /**
     * Adds, updates or removes the cart item at the given adapter position
     * according to its added state, and stores the cart items.
     */
    private void collectAddedProducts(int selectedIndex){
        if(AD_Products_Cart != null) {
            Log.d(TAG, "Collect added products. Count: " + AD_Products_Cart.getItemCount());

            // When the dashboard count is below one, the change is applied to a fresh array
            // instead of the held one.
            if(Activity_Dashboard.totalProductsAdded < 1)
                cartItemsCollection = new JSONArray(); // create a new array of selected items if a new selection is encountered
            try {
                // The adapter position taken from the broadcast selects the holder; its itemAdded,
                // itemId, itemObject and itemQuantity decide what happens to the cart.
                Adapter_Products_Cart.DataObjectHolder holder = AD_Products_Cart.getHolder(selectedIndex);

                boolean isChecked = false;
                if(holder.itemAdded){
                    isChecked = true;
                }

                // proceed with collecting add values
                if (!isChecked) { // item is not selected
                    // Unchecked item: the first entry whose cartItemProductId equals the holder's
                    // id is removed, and removeFromJSONArray's returned array replaces the held
                    // one.
                    String itemId = holder.itemId;
                    for(int x = 0; x< cartItemsCollection.length(); x++){
                        JSONObject productItem = cartItemsCollection.getJSONObject(x);
                        if(productItem.getString("cartItemProductId").equals(itemId)){
                            cartItemsCollection = applicationClass.removeFromJSONArray(x, cartItemsCollection);
                            break;  // stop looping. The target has been found.
                        }
                    }
                } else { // is selected
                    JSONObject productObject = holder.itemObject;
                    int selectedQuantity = holder.itemQuantity;
                    String itemId = holder.itemId;
                    Log.w(TAG, "One Product title: "+productObject.getString("prTitle")+" with qty: "+selectedQuantity);

                    // Each cart entry flattens the product into id, title, price, category and
                    // quantity, plus the whole product JSON as a string, which is the shape
                    // onCreateView's totals and the order request read.
                    JSONObject customCartItemObject = new JSONObject();
                    customCartItemObject.put("cartItemProductId", itemId);
                    customCartItemObject.put("cartItemProductTitle", productObject.getString("prTitle"));
                    customCartItemObject.put("cartItemProductPrice", productObject.getString("prPrice"));
                    customCartItemObject.put("cartItemProductCategory", productObject.getString("prCategoryId"));
                    customCartItemObject.put("cartItemProductObj", productObject.toString());
                    customCartItemObject.put("cartItemQuantity", selectedQuantity);
                    // When objectExists reports a match, the entry with the same cartItemProductId
                    // is overwritten in place, so a quantity change never creates a duplicate;
                    // otherwise the entry is appended.
                    if(applicationClass.objectExists(cartItemsCollection, customCartItemObject)){
                        Log.w(TAG, "Object is already added to cart items");
                        for(int x = 0; x< cartItemsCollection.length(); x++){
                            JSONObject productItem = cartItemsCollection.getJSONObject(x);
                            if(productItem.getString("cartItemProductId").equals(customCartItemObject.getString("cartItemProductId"))){
                                cartItemsCollection.put(x, customCartItemObject);
                                break;  // stop looping. The target has been replaced.
                            }
                        }
                    }else{
                        cartItemsCollection.put(customCartItemObject);
                    }
                }
            }catch(Exception e){
                // Any JSON or lookup failure returns before anything is stored, so the preference
                // keeps its earlier value.
                e.printStackTrace();
                return;
            }
            if(cartItemsCollection.length() > 0) {
                // Only a non-empty array is written back to "cartItems".
                sPrefsEditor.putString("cartItems", cartItemsCollection.toString()).apply();
            }
        }
    }

    /**
     *  Method to place the order
     */
    private void serverConnection(){
        Log.w(TAG, "Start of server Connection");

        String mySpecialUrl;

        // To test if there is a network
        if (!connDetector.isConnectedToInternet()) {
            applicationClass.customToast(appContext, appContext.getString(R.string.no_connection), Toast.LENGTH_LONG); // show no internet warning
        } else {

            // Load process bar
            if(progressWrapper != null) {
                progressWrapper.setVisibility(View.VISIBLE);
            }

            Map<String, String> postParams = new HashMap<>();
            try {
                JSONObject parameterData = new JSONObject();
                // The app signature, hashed by applicationClass.md5 and then URL-encoded as UTF-8,
                // goes inside the JSON payload.
                parameterData.put("appSignature", URLEncoder.encode(applicationClass.md5(applicationClass.checkAppSignature(appContext)), "UTF-8"));
                // A missing last location is sent as an empty string, never as null.
                String locationCoords = sharedPreferences.getString("lastLocation", "");
                if(TextUtils.isEmpty(locationCoords)){
                    locationCoords = "";
                }

                parameterData.put("orderCustomerUserId", userObject.getValue("_id"));
                parameterData.put("orderItems", cartItemsCollection);
                parameterData.put("orderBuyerCoords", locationCoords);
                // orderPayCash is the inverse of the disbursement flag: disbursement customers
                // send false and all others send true.
                boolean isPayCash = !Activity_Dashboard.custToUseDisbursement; // IF customer can't use disbursement, treat as cash payment
                parameterData.put("orderPayCash", isPayCash);

                mySpecialUrl = "Orders/add";
                // The whole order travels as one form field, "requestData", that holds the JSON
                // text.
                postParams.put("requestData", parameterData.toString());

            } catch (Exception e) {
                e.printStackTrace();
                mySpecialUrl = "";

                applicationClass.customToast(appContext, getString(R.string.error_please_retry), Toast.LENGTH_SHORT);
                if(progressWrapper != null) {
                    progressWrapper.setVisibility(View.GONE);
                }
                // After a build failure nothing is sent
                return;
            }

            // send request to server
            Utility_HTTP_Volley hVolley = Utility_HTTP_Volley.getInstance();
            // The callback runs later, maybe once the fragment has gone: it reads strings through
            // appContext and keeps a success screen for when the user is back.
            hVolley.openConnection("placeOrder", Constants.getApiUrl(mySpecialUrl), "POST", postParams, response -> {
                // Every failure branch below hides the progress bar and shows a toast; the success
                // branch also hides it before replacing the screen.
                if(!TextUtils.isEmpty(response)) {

                    Log.w(TAG, "Response: " + response);
                    try {
                        // JSONTokener.nextValue shows whether the reply is an object before it is
                        // parsed as one; arrays, strings and numbers go to the branch that shows
                        // the raw reply.
                        Object json = new JSONTokener(response).nextValue();
                        if (json instanceof JSONObject) {

                            // response is valid json
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (!TextUtils.isEmpty(status)) {
                                status = status.trim();
                            }
                            Log.d(TAG, "Status received is:" + status);

                            // Success needs the trimmed status to equal "00" exactly, so " 00 " is
                            // accepted but "0" or "000" is an error.
                            if (!TextUtils.isEmpty(status) && (status.contentEquals("00"))) { // success

                                applicationClass.customToast(appContext, jsonObject.getString("message"), Toast.LENGTH_SHORT);

                                // get order Id
                                String orderId = "";
                                // The order id comes from the first element of "orders" and stays
                                // "" when that array is absent or empty.
                                if (jsonObject.has("orders")) {
                                    JSONArray userArray = jsonObject.getJSONArray("orders");
                                    if (userArray.length() > 0) {
                                        JSONObject orderObject = userArray.getJSONObject(0);
                                        orderId = orderObject.getString("ordId");
                                    }
                                }

                                // After success the cart, its stored copy, the totals, the chosen
                                // location and the scope balance are all reset before the
                                // dashboard is told.
                                cartItemsCollection = new JSONArray();
                                sPrefsEditor.putString("cartItems", cartItemsCollection.toString()).apply();
                                Activity_Dashboard.totalProductsAdded = 0;
                                Activity_Dashboard.totalCostOfItems = 0;
                                Activity_Dashboard.chosenLocationTitle = null;
                                Activity_Dashboard.chosenLocationId = null;
                                Activity_Dashboard.custScopeBalance = 0;
                                cartBroadcast();

                                // Unload process bar
                                if(progressWrapper != null) {
                                    progressWrapper.setVisibility(View.GONE);
                                }
                                ((AppCompatActivity) appContext).getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, Fragment_Checkout_Success.newInstance(orderId, "C2B")).commitAllowingStateLoss();

                            } else { // error

                                Log.e(TAG, "Error occurred with status: " + status);
                                if (jsonObject.has("message")) {
                                    // The server message is preferred; without one, the raw reply
                                    // text is shown.
                                    applicationClass.customToast(appContext, jsonObject.getString("message"), Toast.LENGTH_SHORT);
                                } else {
                                    applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                                }
                                // Unload process bar
                                if(progressWrapper != null) {
                                    progressWrapper.setVisibility(View.GONE);
                                }
                            }
                        } else {

                            Log.e(TAG, "Response is not an object: " + response);
                            applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                            // Unload process bar
                            if(progressWrapper != null) {
                                progressWrapper.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Error occurred with response: " + response);
                        applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                        // Unload process bar
                        if(progressWrapper != null) {
                            progressWrapper.setVisibility(View.GONE);
                        }
                    }
                }else{

                    Log.e(TAG, "Empty response: " + response);
                    applicationClass.customToast(appContext, appContext.getString(R.string.error_please_retry), Toast.LENGTH_SHORT);
                    // Unload process bar
                    if(progressWrapper != null) {
                        progressWrapper.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * broadcasts the current cart totals to the menu(dashboard)
     */
    private void cartBroadcast(){
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(appContext);
        // This fragment's own receiver listens on the same action but acts only on
        // "refreshCartMenuItemCartOnly", so this "refreshCartMenuItem" broadcast passes it by.
        Intent dashboardIntent = new Intent("dashboardMgtAction");

        //Sending broadcast showing selected products
        dashboardIntent.putExtra("filter", "refreshCartMenuItem");
        // The cost extra is keyed "totalCostOfITems", so any receiver must read that exact
        // spelling.
        dashboardIntent.putExtra("totalCount", Activity_Dashboard.totalProductsAdded);
        dashboardIntent.putExtra("totalCostOfITems", Activity_Dashboard.totalCostOfItems);
        lbm.sendBroadcast(dashboardIntent);
    }

    /**
     * Listens for when the cart items need to be updated
     */
    private BroadcastReceiver dataChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "onReceive at broadcast receiver");
            // Intents without extras, or without a non-empty "filter", are ignored apart from
            // logging.
            Bundle bundle = intent.getExtras();

            if(bundle != null){
                String action = bundle.getString("filter");

                Log.w(TAG, "Filter type received is: "+action);
                if(!TextUtils.isEmpty(action)) { // received filter rule is not null
                    if ("refreshCartMenuItemCartOnly".equals(action)) { // filter received is okay

                        // Getting cart items
                        if(Activity_Dashboard.totalProductsAdded > 0) {
                            // A missing "itemPosition" reads as 0 through Bundle.getInt.
                            collectAddedProducts(bundle.getInt("itemPosition"));
                        }else{
                            // When the dashboard count is already zero, the cart is emptied and
                            // stored as "[]", and the three shared counters are zeroed.
                            cartItemsCollection = new JSONArray();
                            sPrefsEditor.putString("cartItems", cartItemsCollection.toString()).apply();
                            Activity_Dashboard.totalProductsAdded = 0;
                            Activity_Dashboard.totalCostOfItems = 0;
                            Activity_Dashboard.totalCartItems = 0;
                        }

                        // update total cost
                        if(Activity_Dashboard.custToUseDisbursement) {
                            // The balance text is rebuilt from the shared totals in the same way
                            // as in onCreateView, so it matches whatever collectAddedProducts or
                            // the reset left behind.
                            String scopeBalanceText = getString(R.string.scope_balance) + " " + decimalFormat.format(Activity_Dashboard.custScopeBalance - Activity_Dashboard.totalCostOfItems);
                            scopeBalanceView.setText(scopeBalanceText);
                        }else{
                            String scopeBalanceText = getString(R.string.total_cost) + ": " + decimalFormat.format(Activity_Dashboard.totalCostOfItems);
                            scopeBalanceView.setText(scopeBalanceText);
                        }

                    }
                }
            }else{
                Log.e(TAG, "bundle is null ");
            }
        }
    };


    /**
     *
     *                  Generic Menu Methods
     *
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button is handled here; every other menu item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            Log.v(TAG, "Home pressed; go back");
            if (getActivity() != null) {
                Activity_Dashboard.cartFragmentActive = false;
                getActivity().getSupportFragmentManager().popBackStack(); // return to products listing

            }
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.w(TAG, "Products fragment destroy");

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(appContext);
        // Unregistering uses the same LocalBroadcastManager instance and receiver object that
        // onCreate registered.
        lbm.unregisterReceiver(dataChangeReceiver);
        Activity_Dashboard.cartFragmentActive = false;
    }

    @Override
    public boolean onBackPressed() {
        // Clears the cart-active flag on back as the other exits do, then returns false.
        Activity_Dashboard.cartFragmentActive = false;
        return false;
    }
}
