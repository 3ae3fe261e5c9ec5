/*
 * Shows the launch screen, applies the saved language, and loads the shared reference data before
 * deciding where the user goes next. When the device is online, serverConnection posts one general
 * query; a success stores each returned array on the Common application object, caches some of
 * them in preferences, and then calls checkNextAction. checkNextAction reads the settings rows
 * into static self-registration flags and preference values. It then opens onboarding, forwards a
 * remembered user to the dashboard, or shows the sign-in and sign-up buttons. Either of the last
 * two paths can instead send the user to the store listing when the installed build is too old.
 */
package com.pelrotro.wfpshop.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.ConnectionDetector;
import com.pelrotro.wfpshop.communication.Constants;
import com.pelrotro.wfpshop.communication.Utility_HTTP_Volley;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.DataObjects;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.components.BaseActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Activity_Splash extends BaseActivity {

    private static final String TAG = "Act_Splash";
    
    public static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Stays empty until a successful query fills it, so a call to checkNextAction before that sees
     * no settings at all.
     */
    private JSONArray allSettingsArray = new JSONArray();

    /**
     * These are static, so they hold the values from the most recent checkNextAction call. Each
     * call resets the four self-registration flags to false before reading the rows.
     */
    public static boolean languageComplete, selfRegistration, selfRegistrationRet, selfRegistrationWh, selfRegistrationCust;

    private TextView loginView, registerView;
    private ImageView appLogo, retryView;

    private Animation logoAnim;

    private ConnectionDetector connDetector;
    private Common applicationClass;

    /**
     * Holds the launch's notice target so it can be handed to the dashboard once the user is
     * allowed through.
     */
    public static String dataTarget;

    /**
     * Starts false. checkNextAction sets it when a newer version exists and its grace period has
     * run out; while it is true, the dashboard is not opened.
     */
    public boolean appExpired = false;

    MySharedPreferences sPrefsManager;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor sPrefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is made fullscreen before any layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // The cast requires the application class to be Common. That object holds the shared
        // arrays and helpers this screen uses.
        applicationClass = (Common) getApplication();

        sPrefsManager = new MySharedPreferences(Activity_Splash.this);
        sharedPreferences = sPrefsManager.getSharedPreferences();
        sPrefsEditor = sPrefsManager.getMainEditor();

        // Uses the stored language code, or "so" when none is saved, and applies it to the base
        // context's resources.
        String lang = sharedPreferences.getString("chosenLanguage", "so");
        Log.w(TAG, "User preferred language: "+lang);
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        // From API 17, setLocale is used; older devices get the locale field assigned directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(myLocale);
        } else {
            config.locale = myLocale;
        }
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.activity_splash);

        // The status bar colour can only be set from API 21, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(Activity_Splash.this, R.color.colorPrimaryDark));
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        connDetector = new ConnectionDetector(Activity_Splash.this);

        // The rotating logo serves as the loading indicator. serverConnection starts it, and every
        // outcome of the response clears it.
        logoAnim = AnimationUtils.loadAnimation(Activity_Splash.this, R.anim.rotate_indefinitely);
        appLogo = findViewById(R.id.appLogo);
        retryView = findViewById(R.id.retryView);
        loginView = findViewById(R.id.signIn);
        registerView = findViewById(R.id.signUp);

        // Both buttons swap a fragment into content_frame; the activity itself stays in place.
        loginView.setOnClickListener(view -> {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new Fragment_Login())
                    .commit();
        });

        registerView.setOnClickListener(view -> {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new Fragment_Registration())
                    .commit();
        });

        retryView.setOnClickListener(view -> {
            // Retry checks connectivity again. While offline, it falls through to checkNextAction
            // with whatever settings are already held, which on a first launch is the empty array.
            if (connDetector.isConnectedToInternet()) {
                serverConnection();
            } else {
                applicationClass.customToast(Activity_Splash.this, getString(R.string.no_connection), Toast.LENGTH_LONG);
                checkNextAction();
            }
        });

        // The target is this launch's own: a launch without one clears an earlier launch's target.
        dataTarget = getIntent().getStringExtra("noticeDataTarget");

        // On an offline start only the retry button is shown, and no query is sent.
        if (connDetector.isConnectedToInternet()) {
            serverConnection();
        } else {
            applicationClass.customToast(Activity_Splash.this, getString(R.string.no_connection_enable), Toast.LENGTH_LONG);
            retryView.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);
            registerView.setVisibility(View.GONE);
        }
        
    }

    private void serverConnection() {
        Log.v(TAG, "Start of serverConnection");
        // All three buttons are hidden while the request is in flight, so the user cannot start
        // sign-in before the data arrives.
        appLogo.startAnimation(logoAnim);
        retryView.setVisibility(View.GONE);
        loginView.setVisibility(View.GONE);
        registerView.setVisibility(View.GONE);

        Map<String, String> params = new HashMap<>();
        String url = "";
        try {
            JSONObject requestObject = new JSONObject();
            // The app signature is MD5-hashed, URL-encoded, and sent inside the JSON body.
            requestObject.put("appSignature", URLEncoder.encode(applicationClass.md5(applicationClass.checkAppSignature(Activity_Splash.this)), "UTF-8"));

            // Each name here asks the server for one dataset. The success branch reads back the
            // matching response keys.
            JSONArray queryTypes = new JSONArray();
            queryTypes.put("Categories");
            queryTypes.put("SupplierCategories");
            queryTypes.put("Brands");
            queryTypes.put("Settings");
            queryTypes.put("Countries");
            queryTypes.put("Regions");
            queryTypes.put("Districts");
            queryTypes.put("Villages");
            queryTypes.put("storage_facilities");
            requestObject.put("queryType", queryTypes);

            DataObjects.DataObject_User user = applicationClass.fetchCurrentUser();
            // userId is added only when a user is stored locally.
            if (user != null) requestObject.put("userId", user.getValue("_id"));

            url = "Query/general";
            params.put("requestData", requestObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            applicationClass.customToast(Activity_Splash.this, getString(R.string.error_please_retry), Toast.LENGTH_SHORT);
            finish();
            return;
        }

        Map<String, String> finalParams = params;
        String urlComplete = Constants.getApiUrl(url);
        Utility_HTTP_Volley.getInstance().openConnection(
                "dataQuery",
                urlComplete,
                "POST",
                finalParams,
                (Common.ResponseListener<String>) response -> {
                    // Every failure branch below shows a toast, reveals retry, and stops the
                    // animation; only status "00" moves on.
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            // Peeking at the first value separates a JSON object from an array or
                            // plain text, which goes to the not-an-object branch.
                            if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                                JSONObject responseObject = new JSONObject(response);
                                String status = responseObject.getString("status");
                                // The status is trimmed first, so " 00 " also counts as success.
                                if (!TextUtils.isEmpty(status)) status = status.trim();
                                Log.d(TAG, "Status received is:" + status);
                                if (!TextUtils.isEmpty(status) && status.contentEquals("00")) {
                                    // Categories are the only optional key. Each getJSONArray call
                                    // below throws when its key is missing, and the outer catch
                                    // then shows the raw response with retry.
                                    if (responseObject.has("categories")) {
                                        applicationClass.setCategoriesArray(responseObject.getJSONArray("categories"));
                                        // The category list and, further down, the villages list
                                        // are also written to preferences under
                                        // "productCategories" and "villages".
                                        sPrefsEditor.putString("productCategories", applicationClass.getCategoriesArray().toString()).apply();
                                    }
                                    applicationClass.setSuppCategoriesArray(responseObject.getJSONArray("supplier_categories"));
                                    applicationClass.setBrandsArray(responseObject.getJSONArray("brands"));
                                    allSettingsArray = responseObject.getJSONArray("settings");
                                    applicationClass.setSettingsArray(allSettingsArray);
                                    applicationClass.setCountriesArray(responseObject.getJSONArray("countries"));
                                    applicationClass.setRegionsArray(responseObject.getJSONArray("regions"));
                                    applicationClass.setDistrictsArray(responseObject.getJSONArray("districts"));
                                    applicationClass.setLocationsArray(responseObject.getJSONArray("villages"));
                                    applicationClass.setAllWarehousesArray(responseObject.getJSONArray("storage_facilities"));
                                    sPrefsEditor.putString("villages", applicationClass.getLocationsArray().toString()).apply();
                                    appLogo.clearAnimation();
                                    // Navigation is decided only after every array has been
                                    // stored.
                                    checkNextAction();
                                } else {
                                    Log.e(TAG, "Error occurred with status: "+status);
                                    if (responseObject.has("message")) {
                                        applicationClass.customToast(Activity_Splash.this, responseObject.getString("message"), Toast.LENGTH_SHORT);
                                    } else {
                                        // When there is no message field, the whole raw response
                                        // is shown as the toast.
                                        applicationClass.customToast(Activity_Splash.this, response, Toast.LENGTH_SHORT);
                                    }

                                    retryView.setVisibility(View.VISIBLE);
                                    appLogo.clearAnimation();
                                }
                            } else {
                                Log.e(TAG, "Response is not an object: "+ response);
                                applicationClass.customToast(Activity_Splash.this, response, Toast.LENGTH_SHORT);
                                retryView.setVisibility(View.VISIBLE);
                                appLogo.clearAnimation();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "Error occurred with response: "+response);
                            applicationClass.customToast(Activity_Splash.this, response, Toast.LENGTH_SHORT);
                            retryView.setVisibility(View.VISIBLE);
                            appLogo.clearAnimation();
                        }
                    } else {
                        Log.e(TAG, "Empty response: "+response);
                        applicationClass.customToast(Activity_Splash.this, getString(R.string.error_please_retry), Toast.LENGTH_SHORT);
                        retryView.setVisibility(View.VISIBLE);
                        appLogo.clearAnimation();
                    }
                }
        );
    }

    /**
     * Runs after a successful load or after an offline retry. It reads the global settings, then
     * chooses onboarding, the dashboard, the store listing, or the login buttons.
     */
    private void checkNextAction() {
        Log.w(TAG, "Check next action. Settings: "+allSettingsArray);
        try {
            // appVersion defaults to "0", so without a constId 7 row the parsed latest version 0
            // is not greater than any positive versionCode, and no expiry check runs.
            String appVersion = "0", expiryDays = null, lastEdit = null;
            // constId 1, 2, 3, 11: self registration switches; 7: latest version; 10: days before an outdated app is blocked
            selfRegistration = selfRegistrationRet = selfRegistrationCust = selfRegistrationWh = false;
            for (int i = 0; i < allSettingsArray.length(); i++) {
                JSONObject jsonObject = allSettingsArray.getJSONObject(i);
                // The switch matches constId as a string and ignores unknown ids. If an id
                // repeats, the last row wins. A row without constId throws and reaches the outer
                // catch, which closes the screen.
                switch (jsonObject.getString("constId")) {
                    case "1":
                        // Only the exact value "1" turns a flag on; anything else leaves it false.
                        if (jsonObject.getString("constValue").equals("1")) {
                            selfRegistration = true;
                        }
                        break;
                    case "2":
                        if (jsonObject.getString("constValue").equals("1")) {
                            selfRegistrationRet = true;
                        }
                        break;
                    case "3":
                        if (jsonObject.getString("constValue").equals("1")) {
                            selfRegistrationCust = true;
                        }
                        break;
                    case "7":
                        appVersion = jsonObject.getString("constValue");
                        Log.w(TAG, "Save app version as: "+appVersion);
                        sPrefsEditor.putString("latestAppVersion", appVersion).apply();
                        break;
                    case "13":
                        sPrefsEditor.putString("marketingVideo", jsonObject.getString("constValue")).apply();
                        break;
                    case "14":
                        sPrefsEditor.putString("marketingVideoSO", jsonObject.getString("constValue")).apply();
                        break;
                    case "10":
                        expiryDays = jsonObject.getString("constValue");
                        lastEdit = jsonObject.getString("constLastEdit");
                        break;
                    case "11":
                        if (jsonObject.getString("constValue").equals("1")) {
                            selfRegistrationWh = true;
                        }
                        break;
                }
                
            }

            // Onboarding takes priority and returns before any version check, so the buttons stay
            // hidden until it has been marked as shown.
            if (!sharedPreferences.getBoolean("onBoardingShown", false)) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new Fragment_OnBoarding())
                        .commit();
                return;
            }

            // This branch runs only when the remember flag is set and a stored user exists.
            // Otherwise the flag is cleared in the else branch.
            if (sharedPreferences.getBoolean("rememberUserLogin", false) && applicationClass.fetchCurrentUser() != null) {
                for (int i = 0; i < allSettingsArray.length(); i++) {
                    JSONObject jsonObject = allSettingsArray.getJSONObject(i);
                    switch (jsonObject.getString("constId")) {
                        case "7":
                            appVersion = jsonObject.getString("constValue");
                            Log.w(TAG, "Save app version as: "+appVersion);
                            sPrefsEditor.putString("latestAppVersion", appVersion).apply();
                            break;

                        case "13":
                            sPrefsEditor.putString("marketingVideo", jsonObject.getString("constValue")).apply();
                            break;
                        case "14":
                            sPrefsEditor.putString("marketingVideoSO", jsonObject.getString("constValue")).apply();
                            break;
                        case "10":
                            expiryDays = jsonObject.getString("constValue");
                            lastEdit = jsonObject.getString("constLastEdit");
                            break;
                    }
                }
                // An unparsable version, day count, or date is caught and ignored, so appExpired
                // keeps its previous value.
                try {
                    int latestAppVersion = Integer.parseInt(appVersion);
                    int currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    Log.w(TAG, "Compare latest version "+appVersion+" to current: "+currentVersion);
                    // Example: latest 12, installed 10, expiryDays "3" means the deadline check
                    // runs. If expiryDays is empty, an outdated build is never blocked.
                    if (latestAppVersion > currentVersion && !TextUtils.isEmpty(expiryDays)) {
                        int expDays = Integer.parseInt(expiryDays);
                        // lastEdit is read in the same settings row as expiryDays, so both are
                        // present together. It must match "yyyy-MM-dd HH:mm:ss" in the device's
                        // default time zone.
                        long lastEditTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(lastEdit).getTime();
                        // The cast to long comes before the multiplication. For 30 days the result
                        // is 2,592,000,000 ms, which would overflow int (max 2,147,483,647).
                        long daysToAdd = (long) expDays * 24 * 60 * 60 * 1000;
                        long daysObsolete = lastEditTime + daysToAdd;

                        // The comparison is inclusive: exactly reaching the deadline already
                        // counts as expired.
                        if (daysObsolete <= System.currentTimeMillis()) appExpired = true;
                    }
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }

                if (appExpired) {
                    applicationClass.customToast(Activity_Splash.this, getString(R.string.please_update_your_app_play_store), Toast.LENGTH_SHORT);
                    // The store listing opens on top of this activity, and the splash is not
                    // finished.
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.pelrotro.wfpshop");
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } else {
                    // CLEAR_TOP with NEW_TASK starts the dashboard, and finish() removes the
                    // splash from the back stack. The notice target is attached only when it is
                    // non-empty.
                    Intent intent = new Intent(Activity_Splash.this, Activity_Dashboard.class);
                    if (!TextUtils.isEmpty(dataTarget)) {
                        intent.putExtra("noticeDataTarget", dataTarget);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            } else {
                Log.v(TAG, "Proceed according to button click");
                // Clears the remember flag, so a set flag without a stored user does not persist
                // to the next launch.
                new MySharedPreferences(Activity_Splash.this).getMainEditor().putBoolean("rememberUserLogin", false).apply();

                // When offline at this point, both buttons stay hidden and no retry button is
                // revealed here.
                if (!connDetector.isConnectedToInternet()) {
                    loginView.setVisibility(View.GONE);
                    registerView.setVisibility(View.GONE);
                    applicationClass.customToast(Activity_Splash.this, getString(R.string.no_connection_enable), Toast.LENGTH_LONG);
                    return;
                }

                // This is the same expiry rule as the remembered-user path; it decides whether the
                // login buttons appear.
                try {
                    int latestAppVersion = Integer.parseInt(appVersion);
                    int currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    Log.w(TAG, "Compare latest version "+appVersion+" to current: "+currentVersion);
                    if (latestAppVersion > currentVersion && !TextUtils.isEmpty(expiryDays)) {
                        int expDays = Integer.parseInt(expiryDays);
                        long lastEditTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(lastEdit).getTime();
                        long daysToAdd = (long) expDays * 24 * 60 * 60 * 1000;
                        long daysObsolete = lastEditTime + daysToAdd;

                        if (daysObsolete <= System.currentTimeMillis()) appExpired = true;
                    }
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }

                if (appExpired) {
                    applicationClass.customToast(Activity_Splash.this, getString(R.string.please_update_your_app_play_store), Toast.LENGTH_SHORT);
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.pelrotro.wfpshop");
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } else {
                    loginView.setVisibility(View.VISIBLE);
                    // Only the general self-registration flag controls the sign-up button here.
                    // The other three flags are only stored.
                    if (selfRegistration) {
                        registerView.setVisibility(View.VISIBLE);
                    } else {
                        registerView.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            // Any unexpected failure shows the exception's message and closes the screen.
            e.printStackTrace();
            applicationClass.customToast(Activity_Splash.this, e.getMessage(), Toast.LENGTH_SHORT);
            finish();
        }
    }
}
