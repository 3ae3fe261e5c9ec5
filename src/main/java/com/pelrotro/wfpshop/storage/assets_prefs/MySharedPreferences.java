/*
 * Opens the app's private preference file named by PREFS_NAME and keeps a single Editor made at
 * construction. Callers read through getSharedPreferences and write through the shared editor,
 * under the public key constants. The class holds no preference values of its own.
 */
package com.pelrotro.wfpshop.storage.assets_prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class MySharedPreferences {

    private static final String TAG = "MySharedPreferences";

    /**
     * Key names for entries in the preference file; renaming a string leaves values saved under
     * the old key unreachable.
     */
    public static final String PREFS_VILLAGES = "villages";
    public static final String PREFS_RETAIL_ORDERS = "appUserOrders";
    public static final String PREFS_WHOLESALE_ORDERS = "appWholesaleOrders";
    public static final String PREFS_PRESCRIPTION_ORDERS = "appPrescriptionOrders";

    public static final String PREFS_CHOSEN_LANGUAGE = "chosenLanguage";
    public static final String PREFS_CUSTOMER_TYPE = "customerType";
    public static final String PREFS_CART_ITEMS = "cartItems";
    public static final String PREFS_REMEMBER_LOGIN = "rememberUserLogin";
    public static final String PREFS_LAST_LOCATION = "lastLocation";

    public static final String PREFS_USER_EMAIL_OR_PHONE = "userEmailOrPhone";

    public static final String PREFS_SETT_APP_VERSION = "latestAppVersion";
    public static final String PREFS_SETT_MARKETING_VID = "marketingVideo";
    public static final String PREFS_SETT_MARKETING_VID_SO = "marketingVideoSO";

    public static final String PREFS_SAVED_FCM_TOKEN = "savedFCMToken";
    public static final String PREFS_FCM_TOKEN = "fcmToken";

    public static final String PREFS_ON_BOARDING_SHOWN = "onBoardingShown";

    public static final String PREFS_PROD_CATEGORIES = "productCategories";
    private static final String PREFS_NAME = "preferences";
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor mainEditor;

    public MySharedPreferences(Context context){
        Log.v(TAG, "Initialization of shared preferences class");
        setSharedPreferences(
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        );
        // The editor is taken once here, so every write made through getMainEditor on this
        // instance goes into the same pending batch. That batch reaches storage only after apply()
        // or commit() is called on it.
        setMainEditor(getSharedPreferences().edit());
    }

    public SharedPreferences getSharedPreferences() {
        Log.v(TAG, "Get shared prefences");
        return sharedPreferences;
    }

    private void setSharedPreferences(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * Returns the same editor on every call, so changes staged by one caller are committed by
     * whichever caller applies first.
     */
    public SharedPreferences.Editor getMainEditor() {
        return mainEditor;
    }

    private void setMainEditor(SharedPreferences.Editor mainEditor) {
        this.mainEditor = mainEditor;
    }
}
