/*
 * Serves as the app-wide Application object that holds shared state for the rest of the program: a
 * database adapter, a preferences manager, the cache directory path, and a set of in-memory JSON
 * arrays that other code replaces and reads through paired setters and getters. onCreate builds
 * the database adapter that every fetch method relies on; each fetch opens it, reads rows through
 * a cursor into DataObjects types and closes it. The remaining helpers are used across screens:
 * editing and searching JSON arrays, styling toasts, resizing bitmaps, checking emails and phone
 * numbers, converting between epoch millis, MySQL-style date strings and display text, and hashing
 * text or the app's signing certificate.
 */
package com.pelrotro.wfpshop.controllers;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.Utility_HTTP_Volley;
import com.pelrotro.wfpshop.storage.DataObjects;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.storage.database.DatabaseAdapter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android creates one instance of this class per app process and calls onCreate before any
 * activity, service or receiver is created, so the fields below last as long as the process and
 * are shared by every component that reaches this object.
 */
public class Common extends Application {

    private final String TAG = "COMMON";

    //Application-wide shared objects and variables
    // 1. Database and Assets Preferences Management Objects
    private DatabaseAdapter myDb;
    private MySharedPreferences mySPreferencesMgr;

    /**
     * Set only in onCreate: the app-specific external files directory when external storage is
     * mounted writable and that directory resolves, otherwise the internal files directory.
     */
    private String BASE_CACHE;
    private boolean splashToDashboard = true;

    private Bundle BUNDLE_DATA_USER_EVENT = null;

    // Other variables
    private String appVersion = "";
    /**
     * Holds whatever object was last passed to setLatestBrandObject and stays null until then.
     */
    private JSONObject latestBrandObject = null;
    private String dataType_JSON = "json", dataType_LOGO = "logo";
    private Context appContext = null;
    /**
     * newFilterProcessing mirrors the last value given to setFilterProcessing;
     * internetAccessAllowed is written only by that method and by the timer it starts.
     */
    private boolean newFilterProcessing = false, internetAccessAllowed = true, dashboardVisible = false;

    /**
     * Single-method callback type, parameterised by the result type, so a lambda can implement it.
     */
    public interface ResponseListener<T> {
        void getResult(T response);
    }

    //Application-wide data arrays
    private JSONArray allCategoriesArray = new JSONArray(),
                        allSuppCategoriesArray = new JSONArray(),
                        allBrandsArray = new JSONArray(),
                        allSettingsArray = new JSONArray(),
                        allCountriesArray = new JSONArray(),
                        allRegionsArray = new JSONArray(),
                        allDistrictsArray = new JSONArray(),
                        allLocationsArray = new JSONArray(),
                        retailerStockItems = new JSONArray(),
                        wholesalerStockItems = new JSONArray(),
                        retailerStaff = new JSONArray(),
                        allWarehousesArray = new JSONArray();

    //Initialize objects to be used once per app lifecycle
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Both helpers are built with the application context rather than an activity, so they can
        // be held for the whole process without being tied to one screen's lifetime.
        myDb = new DatabaseAdapter(appContext);
        mySPreferencesMgr = new MySharedPreferences(appContext);
        // Initialises the shared instance of the HTTP helper with this Application; the returned
        // instance is not kept here.
        Utility_HTTP_Volley.getInstance(this);
        // checkSD is true only for a writable mount, so a read-only card falls through to the
        // internal files directory.
        if (checkSD()) {
            try {
                //The external storage directory
                BASE_CACHE = (getExternalFilesDir("") != null) ? getExternalFilesDir("").getAbsolutePath() : getFilesDir().getAbsolutePath();
            } catch (NullPointerException e) {
                // getExternalFilesDir is called twice on the line above; if the second call yields
                // null, getAbsolutePath throws and this handler falls back to the internal files
                // directory, the same result as the else branch.
                e.printStackTrace();
                BASE_CACHE = getFilesDir().getAbsolutePath();
            }
        } else {
            //Fall back to the internal files directory
            BASE_CACHE = getFilesDir().getAbsolutePath();
        }
    }

    public String getCachePath() {
        return BASE_CACHE;
    }

    /**
     * Fills the appVersion cache on the first lookup that does not throw; if the lookup fails,
     * appVersion stays empty and the next call tries again. String.valueOf turns a null
     * versionName into the text "null", and that text is then cached.
     */
    public String getAppVersion(Context context) {
        //fetch the app versionName from manifest and cache it
        if (TextUtils.isEmpty(appVersion)) {
            try {
                appVersion = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appVersion;
    }

    //Return as List part of String
    public List<String> getParts(String string, int partitionSize) {
        List<String> parts = new ArrayList<>();
        int len = string.length();
        for (int i = 1; i <= 1; i += partitionSize) {
            parts.add(string.substring(i, Math.min(len, i + partitionSize)));
        }
        return parts;
    }

    /**
     * Records the flag. Setting true starts a new three-second timer whose onFinish makes
     * internetAccessAllowed false if the flag is still true, or true if it has been cleared
     * meanwhile. Setting false allows access at once. Each true call starts its own timer, so two
     * quick calls give two timers that both fire. Example: true at 0s and false at 1s allows
     * access at 1s; at 3s the timer reads false and leaves access allowed.
     */
    public void setFilterProcessing(boolean status) {
        newFilterProcessing = status;
        if (status) {
            //Start a count down timer of 3 seconds to check if processing is still on
            new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) { }

                @Override
                public void onFinish() {
                    // The flag is read when the timer finishes, not when it started, so a clear
                    // during the three seconds wins.
                    internetAccessAllowed = !filterIsProcessing();
                    Log.w(TAG, "Processing countdown is over and filter state is: " + filterIsProcessing());
                }
            }.start();
        } else {
            //If the filter no longer being executed, its okay for internet access to be allowed
            internetAccessAllowed = true;
        }
    }

    public boolean filterIsProcessing() {
        return newFilterProcessing;
    }

    public void setDashboardVisible(boolean status) {
        this.dashboardVisible = status;
    }

    public boolean isDashboardVisible() {
        return dashboardVisible;
    }

    //Set the latest brand object
    public void setLatestBrandObject(JSONObject object) {
        latestBrandObject = object;
    }

    public JSONObject getLatestBrandObject() {
        return latestBrandObject;
    }

    /**
     * These setters replace the whole array reference and the getters hand back that same
     * instance, so a caller that modifies a returned array changes what every other reader of that
     * getter sees.
     */
    public void setCategoriesArray(JSONArray categories) {
        allCategoriesArray = categories;
    }

    public JSONArray getCategoriesArray() {
        return allCategoriesArray;
    }

    public void setSuppCategoriesArray(JSONArray categories) {
        allSuppCategoriesArray = categories;
    }

    public JSONArray getSuppCategoriesArray() {
        return allSuppCategoriesArray;
    }

    public void setBrandsArray(JSONArray brands) {
        allBrandsArray = brands;
    }

    public JSONArray getBrandsArray() {
        return allBrandsArray;
    }

    public void setSettingsArray(JSONArray settings) {
        allSettingsArray = settings;
    }

    public JSONArray getSettingsArray() {
        return allSettingsArray;
    }

    public void setCountriesArray(JSONArray countries) {
        allCountriesArray = countries;
    }

    public JSONArray getCountriesArray() {
        return allCountriesArray;
    }

    public void setRegionsArray(JSONArray objects) {
        allRegionsArray = objects;
    }

    public JSONArray getRegionsArray() {
        return allRegionsArray;
    }

    public void setDistrictsArray(JSONArray objects) {
        allDistrictsArray = objects;
    }

    public JSONArray getDistrictsArray() {
        return allDistrictsArray;
    }

    public void setLocationsArray(JSONArray locations) {
        allLocationsArray = locations;
    }

    public JSONArray getLocationsArray() {
        return allLocationsArray;
    }

    public void setAllWarehousesArray(JSONArray warehouses) {
        allWarehousesArray = warehouses;
    }

    public JSONArray getAllWarehousesArray() {
        return allWarehousesArray;
    }

    public void setRetailerStockArray(JSONArray stockItems) {
        retailerStockItems = stockItems;
    }

    public JSONArray getRetailerStockArray() {
        return retailerStockItems;
    }

    public void setWholesalerStockArray(JSONArray stockItems) {
        wholesalerStockItems = stockItems;
    }

    public JSONArray getWholesalerStockArray() {
        return wholesalerStockItems;
    }

    public void setRetailerStaffArray(JSONArray staffMembers) {
        retailerStaff = staffMembers;
    }

    public JSONArray getRetailerStaffArray() {
        return retailerStaff;
    }

    /**
     * Returns the shared adapter; the fetch methods below bracket each query with open() and
     * close() on it.
     */
    public DatabaseAdapter getDB() {
        return myDb;
    }

    //Fetch only the main account of the user
    public DataObjects.DataObject_User fetchCurrentUser() {
        // Reads only the first row of getUsers(0) into a user object; any later rows are ignored.
        // Returns null when the cursor is null or has no rows, and also when any step throws,
        // because currentUser is still null at that point.
        DataObjects.DataObject_User currentUser = null;
        try {
            Log.v(TAG, "Next, get the current app user");
            myDb.open();

            //fetch user record
            Cursor cursor = myDb.getUsers(0);

            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) cursor.close();
                return null;
            }

            Log.v(TAG, "Total users in db: " + cursor.getCount());
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            String firstName = cursor.getString(cursor.getColumnIndex("firstName"));
            String surName = cursor.getString(cursor.getColumnIndex("surName"));
            String phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
            String emailAddress = cursor.getString(cursor.getColumnIndex("email"));
            String roleGroupId = cursor.getString(cursor.getColumnIndex("roleGroupId"));
            String pictureFile = cursor.getString(cursor.getColumnIndex("image"));
            String fcmKey = cursor.getString(cursor.getColumnIndex("fcmKey"));
            String householdUUID = cursor.getString(cursor.getColumnIndex("householdUUID"));

            // Every argument here is a String, so a swapped pair would still compile; keep this
            // order in step with the DataObject_User constructor.
            currentUser = new DataObjects.DataObject_User(
                    id, firstName, surName, phoneNumber,
                    emailAddress, roleGroupId, pictureFile,
                    fcmKey, householdUUID
            );
            Log.v(TAG, "Found a user: " + firstName + " and saved data to object. Next, return the object with id: " + id);
            cursor.close();
            myDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentUser;
    }

    /**
     * Looks up the staff row for the given user id and maps only its first row. Returns null when
     * getStaff yields no cursor or no rows, or when reading throws.
     */
    public DataObjects.DataObject_Staff fetchStaffMember(String userId) {
        DataObjects.DataObject_Staff staff = null;
        try {
            Log.v(TAG, "Next, check staff given user id: " + userId);
            myDb.open();

            //fetch staff record
            Cursor cursor = myDb.getStaff(userId); //Get A Specific staff member's record
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) cursor.close();
                return null;
            }

            String id = cursor.getString(cursor.getColumnIndex("_id"));
            String asUserId = cursor.getString(cursor.getColumnIndex("asUserId"));
            String asRetailerId = cursor.getString(cursor.getColumnIndex("asRetailerId"));
            String asType = cursor.getString(cursor.getColumnIndex("asType"));
            String asRoles = cursor.getString(cursor.getColumnIndex("asRoles"));

            staff = new DataObjects.DataObject_Staff(id, asUserId, asRetailerId, asType, asRoles);
            Log.v(TAG, "Found a staff and saved data to object. Next, return the object with id: " + id);
            cursor.close();
            myDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return staff;
    }

    /**
     * Maps every retailer row into the list. No rows gives an empty list; if anything throws
     * part-way, the list returned holds only the rows read before the failure, and a null cursor
     * from getRetailers throws on moveToFirst and is caught the same way.
     */
    public ArrayList<DataObjects.DataObject_Retailer> fetchShopDetails() {
        ArrayList<DataObjects.DataObject_Retailer> retailersList = new ArrayList<>();
        try {
            Log.v(TAG, "Next, get the current vendor");
            myDb.open();

            //fetch retailer records
            Cursor cursor = myDb.getRetailers();
            if (cursor.moveToFirst())   {
                do {
                    // The count is logged inside the loop, so it repeats once per row.
                    Log.w(TAG, "Total shops in db: " + cursor.getCount());
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    String contract = cursor.getString(cursor.getColumnIndex("retContractNo"));
                    String title = cursor.getString(cursor.getColumnIndex("retBizTitle"));
                    String regionId = cursor.getString(cursor.getColumnIndex("retRegionId"));
                    String districtId = cursor.getString(cursor.getColumnIndex("retDistrictId"));
                    String latitude = cursor.getString(cursor.getColumnIndex("retLatitude"));
                    String longitude = cursor.getString(cursor.getColumnIndex("retLongitude"));
                    String approved = cursor.getString(cursor.getColumnIndex("retApproved"));
                    String dateRegistered = cursor.getString(cursor.getColumnIndex("retDateRegistered"));
                    String merchantId = cursor.getString(cursor.getColumnIndex("retMerchantId"));
                    String contractDate = cursor.getString(cursor.getColumnIndex("retContractExpiry"));
                    String contractExpired = cursor.getString(cursor.getColumnIndex("contractExpired"));

                    // Twelve String arguments in a fixed order; as with the user object, a swap
                    // would compile, so keep it matched to the DataObject_Retailer constructor.
                    DataObjects.DataObject_Retailer retailer = new DataObjects.DataObject_Retailer(
                            id, contract, title, regionId, districtId,
                            latitude, longitude, approved, dateRegistered,
                            merchantId, contractDate, contractExpired
                    );
                    retailersList.add(retailer);
                    Log.v(TAG, "Found a retailer and saved data to object. Next, return the object with id: " + id);
                } while (cursor.moveToNext());
            }
            cursor.close();
            myDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retailersList;
    }

    /**
     * Same shape as fetchShopDetails over getSuppliers: an empty list when there are no rows, and
     * a partial list if reading throws.
     */
    public ArrayList<DataObjects.DataObject_Supplier> fetchSupplierDetails() {
        ArrayList<DataObjects.DataObject_Supplier> suppliersList = new ArrayList<>();
        try {
            Log.v(TAG, "Next, get the current supplier details");
            myDb.open();

            //fetch supplier records
            Cursor cursor = myDb.getSuppliers();
            if (cursor.moveToFirst())   {
                do {
                    Log.w(TAG, "Total suppliers in db: " + cursor.getCount());
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    String contract = cursor.getString(cursor.getColumnIndex("suppContractNo"));
                    String title = cursor.getString(cursor.getColumnIndex("suppBizTitle"));
                    String countryId = cursor.getString(cursor.getColumnIndex("suppCountryId"));
                    String latitude = cursor.getString(cursor.getColumnIndex("suppLatitude"));
                    String longitude = cursor.getString(cursor.getColumnIndex("suppLongitude"));
                    String approved = cursor.getString(cursor.getColumnIndex("suppApproved"));
                    String dateRegistered = cursor.getString(cursor.getColumnIndex("suppDateRegistered"));

                    DataObjects.DataObject_Supplier supplier = new DataObjects.DataObject_Supplier(
                            id, contract, title, countryId, latitude,
                            longitude, approved, dateRegistered
                    );
                    suppliersList.add(supplier);
                    Log.v(TAG, "Found a supplier and saved data to object. Next, return the object with id: " + id);
                } while (cursor.moveToNext());
            }
            cursor.close();
            myDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return suppliersList;
    }

    /**
     * Each agent row is kept as its id plus the raw jsonDetails text; no JSON parsing happens
     * here, so malformed details are only noticed by whoever reads them.
     */
    public ArrayList<DataObjects.DataObject_Generic> fetchDeliveryAgentDetails() {
        ArrayList<DataObjects.DataObject_Generic> agentDetails = new ArrayList<>();
        try {
            Log.v(TAG, "Next, get the current agent");
            myDb.open();

            //fetch agent records
            Cursor cursor = myDb.getDeliveryAgent();
            if (cursor.moveToFirst())   {
                do {
                    Log.w(TAG, "Total data in db: " + cursor.getCount());
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    String jsonDetails = cursor.getString(cursor.getColumnIndex("jsonDetails"));

                    //Create a list of all objects
                    DataObjects.DataObject_Generic agent = new DataObjects.DataObject_Generic(id, jsonDetails);
                    agentDetails.add(agent);
                    Log.v(TAG, "Found an agent and saved data to object. Next, return the object with id: " + id);
                } while (cursor.moveToNext());
            }
            cursor.close();
            myDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return agentDetails;
    }

    /**
     * Same row-to-generic-object mapping as fetchDeliveryAgentDetails, over getDeliveryManagers.
     */
    public ArrayList<DataObjects.DataObject_Generic> fetchDeliveryManagers() {
        ArrayList<DataObjects.DataObject_Generic> managerDetails = new ArrayList<>();
        try {
            Log.v(TAG, "Next, get managers");
            myDb.open();

            //fetch manager records
            Cursor cursor = myDb.getDeliveryManagers();
            if (cursor.moveToFirst())   {
                do {
                    Log.w(TAG, "Total data in db: " + cursor.getCount());
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    String jsonDetails = cursor.getString(cursor.getColumnIndex("jsonDetails"));

                    //Create a list of all objects
                    DataObjects.DataObject_Generic manager = new DataObjects.DataObject_Generic(id, jsonDetails);
                    managerDetails.add(manager);
                    Log.v(TAG, "Found a manager and saved data to object. Next, return the object with id: " + id);
                } while (cursor.moveToNext());
            }
            cursor.close();
            myDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return managerDetails;
    }

    /**
     * Collects the delivery request rows as id and raw JSON, then sorts them by the servStatus
     * field each row's JSON carries.
     */
    public ArrayList<DataObjects.DataObject_Generic> fetchDeliveryServices() {
        ArrayList<DataObjects.DataObject_Generic> serviceDetails = new ArrayList<>();
        try {
            Log.v(TAG, "Next, get services");
            myDb.open();

            //fetch delivery request records
            Cursor cursor = myDb.getDeliveryRequests();
            if (cursor.moveToFirst())   {
                do {
                    Log.w(TAG, "Total data in db: " + cursor.getCount());
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    String jsonDetails = cursor.getString(cursor.getColumnIndex("jsonDetails"));

                    //Create a list of all objects
                    DataObjects.DataObject_Generic manager = new DataObjects.DataObject_Generic(id, jsonDetails);
                    serviceDetails.add(manager);
                    Log.v(TAG, "Found and saved data to object. Next, return the object with id: " + id);
                } while (cursor.moveToNext());
            }
            cursor.close();
            myDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Sort by servStatus in descending order
        Collections.sort(serviceDetails, (lhs, rhs) -> {
            int result;
            try {
                // Each comparison parses both rows' jsonDetails again, so every row is parsed more
                // than once during the sort.
                JSONObject lhsObject = new JSONObject(lhs.getValue("jsonDetails"));
                JSONObject rhsObject = new JSONObject(rhs.getValue("jsonDetails"));

                // Statuses compare as strings, character by character: "10" sorts before "9" in
                // ascending order, so after the negation below "9" comes ahead of "10".
                result = lhsObject.getString("servStatus").compareTo(rhsObject.getString("servStatus"));
            } catch (JSONException e) {
                e.printStackTrace();
                // A missing servStatus or unparseable JSON makes the left item order after the
                // right one.
                return 1;
            }
            // Negating gives descending order. With "pending" and "delivered", compareTo is
            // positive, the negation negative, so "pending" sorts first.
            return -result;
        });

        return serviceDetails;
    }

    /**
     * Check if theArray contains an object with the same cartItemProductId as cartItem
     * @param theArray JSONArray to look in
     * @param cartItem JSONObject to find in theArray
     * @return boolean
     */
    public boolean objectExists(JSONArray theArray, JSONObject cartItem) throws JSONException {
        // Linear scan comparing cartItemProductId as strings; an empty array returns false without
        // reading cartItem. A missing cartItemProductId key in either object makes getString throw
        // JSONException, which is passed on to the caller.
        boolean isFound = false;
        for (int i = 0; i < theArray.length(); i++) {
            String itemProdId = theArray.getJSONObject(i).getString("cartItemProductId");
            if (itemProdId.equals(cartItem.getString("cartItemProductId"))) {
                isFound = true;
                break;
            }
        }
        return isFound;
    }

    /**
     * Copies the array's objects into a list through asList, which drops non-object elements,
     * appends cartItem and builds a new array. theArray itself is not modified here, so the caller
     * must keep the returned array. No duplicate check is made; objectExists is the shown helper
     * for that.
     */
    public JSONArray addToJSONArray(JSONArray theArray, JSONObject cartItem) {
        List<JSONObject> list = asList(theArray);
        list.add(cartItem);
        //convert back to JSON
        return new JSONArray(list);
    }

    /**
     * position indexes the filtered list from asList, so it counts only object elements. Example:
     * [a, b, c] with position 1 returns [a, c]. A position outside the list throws
     * IndexOutOfBoundsException from List.remove(int).
     */
    public JSONArray removeFromJSONArray(int position, JSONArray jsonArray) {
        List<JSONObject> list = asList(jsonArray);
        //Remove the position-th item from array
        list.remove(position);
        //convert back to JSON
        return new JSONArray(list);
    }

    /**
     * Convert JSONArray to List<JSONObject>
     */
    public List<JSONObject> asList(JSONArray array) {
        // optJSONObject returns null for entries that are not objects, such as strings, numbers or
        // JSON null, and those are skipped, so the list can be shorter than the array: [{...},
        // "x", {...}] gives two items.
        int len = array.length();
        List<JSONObject> result = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                result.add(object);
            }
        }
        return result;
    }

    /**
     * Builds a standard toast for the given duration, then restyles its view with the accent
     * rounded background and white padded text on the framework message TextView before showing
     * it.
     */
    public void customToast(Context context, String message, int duration){
        Toast toast = Toast.makeText(context, message, duration);
        View view = toast.getView();

        //Replace the background of the Toast
        view.setBackgroundResource(R.drawable.bg_rounded_accent);

        //Gets the TextView from the Toast so it can be edited
        TextView text = view.findViewById(android.R.id.message);
        // View.setPadding takes pixels, so this padding does not scale with screen density.
        text.setPadding(10,5,10,5);
        text.setTextColor(ContextCompat.getColor(context, R.color.White));
        toast.show();
    }

    /**
     * Scales so that the longer side becomes maxSize while keeping the aspect ratio; images
     * smaller than maxSize are scaled up too. Example with maxSize 200: 800x400 has ratio 2,
     * giving 200x100; 300x600 has ratio 0.5, giving 100x200; a square takes the else branch and
     * becomes 200x200. The int cast truncates, so 1000x333 at 200 gives height 66.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    public boolean isEmailValid(String email) {
        // matches() requires the whole string to fit the pattern, so surrounding spaces make the
        // address fail.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean isPhoneNumberValid(String phoneNumber) {
        // Length must be 10 to 15 characters inclusive before the pattern is tried; "0712345678"
        // has 10 characters and passes the length test.
        return phoneNumber.length() > 9 && phoneNumber.length() < 16 && Patterns.PHONE.matcher(phoneNumber).matches();
    }

    /**
     * Returns true only for MEDIA_MOUNTED; a read-only mount sets just one of the two flags and
     * therefore yields false.
     */
    public boolean checkSD() {
        boolean mExternalStorageAvailable = false, mExternalStorageWriteable = false;

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        return mExternalStorageAvailable && mExternalStorageWriteable;
    }

    //Format a timestamp as a MySQL date string
    public String getMySQLDate(long dateTime, boolean includeTime) {
        // Uses the device's default time zone and calendar; Calendar.MONTH is zero-based, which is
        // why one is added. Example: month index 2 and day 5 become "03" and "05", giving
        // year-03-05.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTime);

        String year = ""+calendar.get(Calendar.YEAR),
                month = ""+(calendar.get(Calendar.MONTH)+1),
                day = ""+calendar.get(Calendar.DAY_OF_MONTH);

        //Add leading 0 to month and date e.g. 09 and not 9
        if (month.length()==1) month = "0"+month;
        if (day.length()==1) day = "0"+day;

        String dateString = year + "-" + month + "-" + day;
        if (includeTime) dateString += " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);

        return dateString;
    }

    /**
     * Formats with the device's default locale and time zone: abbreviated weekday and month,
     * two-digit day, four-digit year, plus " - " and a 24-hour HH:mm when includeTime is set.
     */
    public String getFriendlyDate(long dateTime, boolean includeTime) {
        Date date = new Date(dateTime);

        SimpleDateFormat df;
        if (includeTime) df = new SimpleDateFormat("E MMM dd, yyyy - HH:mm", Locale.getDefault());

        else df = new SimpleDateFormat("E MMM dd, yyyy", Locale.getDefault());

        return df.format(date);
    }

    //Converts Mysql dateTime string into readableDate
    public String getFriendlyFromMysql(String mysqlString, boolean includeTime) {
        // Expects "year-month-day", optionally followed by whitespace and "hour:minute" or
        // "hour:minute:second", rebuilds a Calendar from the parts and reformats it. Missing or
        // non-numeric parts throw ArrayIndexOutOfBoundsException or NumberFormatException, neither
        // of which is caught here.
        String date = mysqlString, time = null;
        String year, month, day;

        if (mysqlString.contains(" ")) {
            // Splitting on runs of whitespace lets several spaces or a tab separate the date from
            // the time.
            String[] split = mysqlString.split("\\s+"); //split into date and time
            date = split[0]; time = split[1];
        }

        String[] dateSplit = date.split("-"); //Now split date into year, month, day
        year = dateSplit[0];
        month = dateSplit[1];
        day = dateSplit[2];

        // Parsing first means "3" and "03" both end up as "03", and either yields Calendar month
        // index 2 on the lines below.
        month = String.valueOf(Integer.parseInt(month));
        //Add leading 0 to month e.g. 09 and not 9
        if (month.length()==1) month = "0"+month;
        Log.d(TAG, "DETAIL VIEW: Month received is " + Integer.parseInt(month));

        Calendar c = Calendar.getInstance();
        c.set(Integer.parseInt(year), Integer.parseInt(month)-1, Integer.parseInt(day)); //sets year, month and date
        if (!TextUtils.isEmpty(time)) {
            String[] timeSplit = time.split(":"); // Split into hour, minute and optional second
            // When only hour and minute are present the seconds default to 0, so "14:05" sets 14,
            // 5 and 0; the formats below show minutes at most, so seconds never reach the output.
            c.set(Integer.parseInt(year), Integer.parseInt(month)-1, Integer.parseInt(day), Integer.parseInt(timeSplit[0]), Integer.parseInt(timeSplit[1]), (timeSplit.length > 2) ? Integer.parseInt(timeSplit[2]) : 0);
        }
        long dateInMillis = c.getTimeInMillis();

        Date netDate = new Date(dateInMillis);

        SimpleDateFormat df;
        // With includeTime the time comes first, in 24-hour HH:mm, ahead of the weekday, month,
        // day and year.
        if (includeTime) df = new SimpleDateFormat("HH:mm E MMM dd, yyyy", Locale.getDefault());

        else df = new SimpleDateFormat("E MMM dd, yyyy", Locale.getDefault());

        return df.format(netDate);
    }

    /**
     * Hashes the text's bytes in the platform default charset and writes each of the 16 digest
     * bytes as two lowercase hex digits, high nibble first, giving 32 characters. Returns null
     * only when no MD5 provider is available.
     */
    public String md5(final String text) {
        final String MD5 = "MD5";
        try {
            //Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance(MD5);
            digest.reset();
            digest.update(text.getBytes());

            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder(messageDigest.length << 1);
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xf0 before the shift keeps the value in 0 to 15: for byte 0xF3 the
                // mask gives 240 and the shift 15, so 'f'. Without the mask a negative byte would
                // shift to a negative number, which forDigit cannot map to a hex digit.
                hexString.append(Character.forDigit((aMessageDigest & 0xf0) >> 4, 16));
                hexString.append(Character.forDigit(aMessageDigest & 0x0f, 16));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean searchJSONArray(JSONArray jsonArray, String value) {
        // Searches the serialized array for the value wrapped in double quotes, so it matches any
        // string element, any object key, or any string value at any depth. Example: [{"id":"7"}]
        // is true for "id" and for "7", but a number 7 is written without quotes and would not
        // match "7".
        return jsonArray.toString().contains("\""+value+"\"");
    }

    /**
     * Digests each signing certificate with the provider's SHA (SHA-1) algorithm and
     * Base64-encodes the 20-byte result into 28 characters; trim removes the newline that
     * Base64.DEFAULT appends. With several signatures only the last one's hash is returned, and it
     * is an empty string when there are none or when any step throws.
     */
    public String checkAppSignature(Context context) {
        String appSignature = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                appSignature = Base64.encodeToString(md.digest(), Base64.DEFAULT).trim(); //Return the hash as a string
                Log.w(TAG, "SHA1 Signature found");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appSignature;
    }

}
