/*
 * Signs a user in with an email or phone number and a password, posting both to the "Users/login"
 * endpoint. On a "00" status it replaces the local users, vendors, suppliers, staff, orders and
 * delivery tables with the reply's data and opens the dashboard. A phone entry first gets an
 * international prefix found from the SIM country, which needs the phone-state permission. A
 * password-reset dialog reuses the same request path. Both flows write the shared userEmailPhone
 * field, and serverConnection picks the endpoint and the reply handling from a request-type
 * string.
 */
package com.pelrotro.wfpshop.views;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.google.android.material.textfield.TextInputEditText;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.ConnectionDetector;
import com.pelrotro.wfpshop.communication.Constants;
import com.pelrotro.wfpshop.communication.Utility_HTTP_Volley;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.DataObjects;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.components.BaseFragment;
import com.pelrotro.wfpshop.views.components.SimpleDialogue;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Hosted in an AppCompatActivity whose content_frame it shares with Fragment_Registration, which
 * replaces it when the registration link is tapped.
 */
public class Fragment_Login extends BaseFragment {

    /**
     * Used only as the parent passed to inflate for the password-reset dialog layout, so that
     * layout's parameters are resolved without attaching the view to this screen.
     */
    @BindView(R.id.mainLoginView)
    ViewGroup parentItem;

    /**
     * Kept from onCreateView because passwordReset inflates its dialog later, when a click
     * arrives, outside any inflater callback.
     */
    private LayoutInflater layoutInflater;

    @BindView(R.id.userPhoneEmail)
    TextInputEditText phoneEmailField;

    @BindView(R.id.userPassword)
    TextInputEditText passwordField;

    @BindView(R.id.loginView)
    LinearLayout loginButtonView;

    @BindView(R.id.rememberMe)
    CheckBox rememberMe;

    @BindView(R.id.passReset)
    TextView passReset;

    @BindView(R.id.newAccount)
    TextView newAccount;

    @BindView(R.id.progressWrapper)
    LinearLayout progressWrapper;

    /**
     * The hosting activity, used as the context for toasts, preferences and the connection
     * detector, and cast to AppCompatActivity for fragment transactions.
     */
    private Context appContext;

    /**
     * Application object that supplies the toast helper, the phone-number check, the signature
     * hash and the local database filled after a successful login.
     */
    private Common applicationClass;

    /**
     * The editor writes "userEmailOrPhone", "rememberUserLogin" and "customerType"; the reader
     * supplies the saved login for auto-fill.
     */
    MySharedPreferences sPrefsManager;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor sPrefsEditor;

    private ConnectionDetector connDetector;

    /**
     * Written by attemptLogin and by the reset dialog. serverConnection reads it when it builds
     * the request body, and the login callback reads it again when it saves the login, so both
     * flows overwrite the same value.
     */
    private String userEmailPhone;
    private String userPassword;

    private final String TAG = "Frag_Login";
    /**
     * Stays empty until onCreateView finds the SIM country in the country list. When set, it holds
     * a plus sign followed by the first comma-separated field of the matching entry.
     */
    private String countryPhoneCode = "";
    /**
     * Set to false only just before the dashboard starts, so the progress wrapper stays visible
     * while the hosting activity finishes; nothing sets it back to true.
     */
    private boolean toDismissProgress = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment adds no items to the options menu.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bound view fields used below are read only after this call has inflated
        // fragment_login.
        View rootView = inflateAndBind(inflater, container, R.layout.fragment_login);

        //Initialize elements
        layoutInflater = inflater;
        appContext = getActivity();
        // Casts the application object to Common; the toast, phone-check, signature and database
        // calls below all go through it.
        applicationClass = (Common) getActivity().getApplication();
        sPrefsManager = new MySharedPreferences(appContext);
        sharedPreferences = sPrefsManager.getSharedPreferences();
        sPrefsEditor = sPrefsManager.getMainEditor();

        // A static flag on the splash activity decides whether the registration link is shown.
        // When the flag is false the link is removed from the layout, so its click listener set
        // below never fires.
        if (!Activity_Splash.selfRegistration) newAccount.setVisibility(View.GONE);

        connDetector = new ConnectionDetector(appContext);

        //Check if should auto-fill some details
        if (!TextUtils.isEmpty(sharedPreferences.getString("userEmailOrPhone", ""))) {
            // A previously saved login prefills the first field and moves focus to the password,
            // so a returning user only types the password.
            phoneEmailField.setText(sharedPreferences.getString("userEmailOrPhone", ""));
            passwordField.requestFocus();
        }

        //Check to get phone country
        if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            // Without the permission the SIM country can't be read, so countryPhoneCode stays
            // empty for this instance and local numbers are sent without a prefix.
            Log.e(TAG, "Permission to access phone state is missing");
            applicationClass.customToast(appContext, getString(R.string.permission_explanation_read_phone_state), Toast.LENGTH_LONG);

            // The request code identifies this permission request when the result comes back;
            // a grant sets the screen up again, with the country prefix.
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, Constants.PHONE_STATE_PERMISSION_REQUEST_CODE);

        } else {
            // With the permission granted, the SIM's ISO country code drives the dial-prefix
            // lookup. A null service or an empty ISO string leaves countryPhoneCode empty.
            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String simCountryIso = tm.getSimCountryIso();
                Log.w("country code:", simCountryIso);
                // Each entry of the countryCodes resource is one comma-separated line.
                String[] lines = getResources().getStringArray(R.array.countryCodes);
                if(!TextUtils.isEmpty(simCountryIso)){
                    for(String line: lines){
                        // Entries are checked in order and the first one that contains the
                        // upper-cased ISO code anywhere in the line wins. For example, an entry
                        // whose first field is 123 and which contains the code gives
                        // countryPhoneCode "+123".
                        if(line.contains(simCountryIso.toUpperCase())){
                            String[] splittedCodes = line.split(",");
                            countryPhoneCode = "+"+splittedCodes[0];
                            break;
                        }
                    }
                }
            }
        }

        //Set click listeners
        ViewClickHandler viewClickHandler = new ViewClickHandler();

        // The layout ids are overwritten with 1, 2 and 3 because ViewClickHandler switches on
        // exactly these values; changing one here means changing its case there too.
        loginButtonView.setId(1);
        passReset.setId(2);
        newAccount.setId(3);

        // One handler instance serves all three views and tells them apart by the ids set above.
        loginButtonView.setOnClickListener(viewClickHandler);
        passReset.setOnClickListener(viewClickHandler);
        newAccount.setOnClickListener(viewClickHandler);

        //Return view
        return rootView;
    }

    /**
     * Validates both fields, normalises a phone entry to international form where its country is
     * known and then posts the "userLogin" request. Empty fields only set an error on the field and
     * send nothing.
     */
    private void attemptLogin() {
        //Get entered email
        userEmailPhone = phoneEmailField.getText().toString();
        userPassword = passwordField.getText().toString();

        // The emptiness checks run before trimming, so an entry of only spaces passes them and is
        // sent as an empty string. Only the first empty field gets an error on each tap.
        if (TextUtils.isEmpty(userEmailPhone)) {
            phoneEmailField.setError(getString(R.string.please_enter));
        } else if (TextUtils.isEmpty(userPassword)) {
            passwordField.setError(getString(R.string.please_enter));
        } else {
            //Remove whitespace
            userEmailPhone = userEmailPhone.trim();
            userPassword = userPassword.trim();

            // Only entries that the application's phone check accepts are rewritten; anything else
            // goes to the server exactly as trimmed.
            if(applicationClass.isPhoneNumberValid(userEmailPhone)){
                //Sure its a number

                //Check if has common starters of contacts without country code. countryPhoneCode
                // stays "" when the permission is missing or no SIM country matches: a local
                // number is then sent as typed.
                if(userEmailPhone.startsWith("0") && !TextUtils.isEmpty(countryPhoneCode)){
                    // getParts with a size of length minus one returns the number without its
                    // first character. Example: with countryPhoneCode "+123", "0712345678" becomes
                    // "712345678" and then "+123712345678", which the next check leaves alone
                    // because it already starts with "+".
                    userEmailPhone = getParts(userEmailPhone, userEmailPhone.length() - 1).get(0);
                    userEmailPhone = countryPhoneCode+userEmailPhone;
                }

                // Any other number without a leading zero reaches the server with a "+".
                if(!userEmailPhone.startsWith("+") && !userEmailPhone.startsWith("0")){
                    // Example: "123712345678" becomes "+123712345678". A number that still starts
                    // with "0" here, because no prefix is known, gets no "+".
                    userEmailPhone = "+"+userEmailPhone;
                }

                // Writing the result back shows the user the exact number that is sent. A second
                // tap finds it already prefixed, so it is not changed again.
                phoneEmailField.setText(userEmailPhone);
            }

            // The connection is checked here and again inside serverConnection. When offline only
            // a toast appears, and the progress wrapper is never shown.
            if(connDetector.isConnectedToInternet()) {
                serverConnection(progressWrapper, "userLogin");
            } else {
                applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Shows a cancelable, title-less dialog that asks for an email or phone, normalises a phone
     * entry the same way attemptLogin does and sends a "passwordReset" request. The dialog closes
     * only when a request is actually sent.
     */
    private void passwordReset() {
        //set dialog
        final SimpleDialogue dialog = new SimpleDialogue(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        //Set the dialogue main view
        View mView = layoutInflater.inflate(R.layout.template_password_reset, parentItem, false);

        final RelativeLayout wrapperView = mView.findViewById(R.id.generalWrapper);

        final TextInputEditText emailField = mView.findViewById(R.id.emailEditField);

        TextView submit = mView.findViewById(R.id.submit);

        //Set OnClick listener
        submit.setOnClickListener(v -> {
            //Get entered email
            userEmailPhone = emailField.getText().toString();

            // An empty entry only marks the field, and the dialog stays open for another try.
            // Otherwise the entry goes into the shared userEmailPhone, which serverConnection
            // reads for the reset body.
            if (TextUtils.isEmpty(userEmailPhone)) {
                emailField.setError(appContext.getString(R.string.please_enter));
            } else {
                //Remove whitespace
                userEmailPhone = userEmailPhone.trim();

                if(applicationClass.isPhoneNumberValid(userEmailPhone)){

                    //Check if has common starters of contacts without country code
                    if(userEmailPhone.startsWith("0") && !TextUtils.isEmpty(countryPhoneCode)){
                        // Same prefix rules as in attemptLogin: a leading "0" is replaced by
                        // countryPhoneCode when one is known, and any other number without "+"
                        // gets one.
                        userEmailPhone = getParts(userEmailPhone, userEmailPhone.length() - 1).get(0);
                        userEmailPhone = countryPhoneCode+userEmailPhone;
                    }

                    if(!userEmailPhone.startsWith("+") && !userEmailPhone.startsWith("0")){
                        userEmailPhone = "+"+userEmailPhone;
                    }

                    emailField.setText(userEmailPhone);
                }

                if(connDetector.isConnectedToInternet()) {
                    wrapperView.setVisibility(View.GONE);
                    // The fragment's own progress wrapper, not a view inside the dialog, shows
                    // that the request is running. The dialog is dismissed right after the request
                    // starts, so the result is reported only by toast.
                    serverConnection(progressWrapper, "passwordReset");
                    dialog.dismiss();
                } else {
                    applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
                }
            }
        });

        // setContentView needs a view with no parent. inflate was called without attaching, so
        // this normally finds none, and any failure while detaching is ignored.
        try {
            //Removing Parent
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null)
                parent.removeView(mView);
        } catch (Exception e) {

        }

        dialog.setContentView(mView);
        dialog.show();
    }

    //Methods to split phone contact string
    private static List<String> getParts(String string, int partitionSize) {
        // The loop body runs exactly once, because i starts at 1 and the condition is i <= 1. The
        // list therefore holds one element: the substring from index 1 up to at most 1 +
        // partitionSize. With "0712345678" and partitionSize 9 that is substring(1, 10),
        // "712345678". Both callers only pass strings that start with "0".
        List<String> parts = new ArrayList<String>();
        int len = string.length();
        for (int i = 1; i <= 1; i += partitionSize)
        {
            parts.add(string.substring(i, Math.min(len, i + partitionSize)));
        }
        return parts;
    }

    //Server connection methods
    private void serverConnection(final LinearLayout layoutView, final String processId){
        // Shows the given progress view, builds the JSON body for processId, posts it through the
        // shared Volley helper and handles the reply in a callback for the same processId. Only
        // "userLogin" and "passwordReset" set an endpoint; any other id leaves endPoint empty and
        // a body holding only appSignature.
        Log.v(TAG, "Start of serverConnection with request type: "+processId);

        //Show progress dialog
        if (layoutView != null) layoutView.setVisibility(View.VISIBLE);

        // The server receives a single form field, "requestData", that holds the whole JSON object
        // as a string.
        final Map<String, String> params = new HashMap<>();
        String endPoint = "";

        // Every request carries appSignature, which is the md5 helper applied to the app signature
        // check, URL-encoded as UTF-8. A failure anywhere while building the body shows a retry
        // toast, hides the progress view and sends nothing.
        try {
            // Create a new JSON object for holding the variables
            JSONObject jsonParams = new JSONObject();

            //add global parameters
            jsonParams.put("appSignature", URLEncoder.encode(applicationClass.md5(applicationClass.checkAppSignature(appContext)), "UTF-8"));

            switch (processId){
                case "passwordReset":{

                    // The reset body holds only the identifier, which the dialog normalised before
                    // this call.
                    jsonParams.put("emailOrPhone", this.userEmailPhone);

                    endPoint = "Users/password_reset";
                    break;
                }
                case "userLogin": {

                    // The login body sends both values as attemptLogin left them: the identifier
                    // possibly prefixed, and the password trimmed.
                    jsonParams.put("emailOrPhone", userEmailPhone);
                    jsonParams.put("userPassword", userPassword);

                    endPoint = "Users/login";
                    break;
                }
            }

            //Constructing request data
            params.put("requestData", jsonParams.toString());

        } catch (Exception ex) {
            ex.printStackTrace();
            applicationClass.customToast(appContext, getString(R.string.error_please_retry), Toast.LENGTH_SHORT);
            //dismiss progress dialog
            if (layoutView != null) layoutView.setVisibility(View.GONE);
            return;
        }

        // A second connection check just before sending; when offline only a toast is shown and
        // nothing is posted.
        if (!connDetector.isConnectedToInternet()) {
            applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
            return;
        }

        // The lambda runs when the helper delivers the reply. An empty reply shows a generic retry
        // toast. At the end of the callback the progress view is hidden unless a successful login
        // has set toDismissProgress to false.
        Utility_HTTP_Volley.getInstance().openConnection(processId, Constants.getApiUrl(endPoint), "POST", params, response -> {
            if (!TextUtils.isEmpty(response)) {

                switch (processId){
                    case "userLogin": {

                        try {
                            // nextValue checks the reply's top-level type first. An array or a
                            // bare string then goes to the else branch and is shown raw, instead
                            // of failing in the JSONObject constructor below.
                            Object jAnswer = new JSONTokener(response).nextValue();

                            if(jAnswer instanceof JSONObject){
                                JSONObject responseObject = new JSONObject(response);

                                // getString throws when "status" is absent; the catch below then
                                // shows the raw reply as a toast.
                                String status = responseObject.getString("status");

                                if (!TextUtils.isEmpty(status)) status = status.trim();

                                Log.d(TAG, "Status received is:"+status);

                                // Only the exact trimmed status "00" counts as success. Any other
                                // value, including an empty one, goes to the error branch, which
                                // prefers the server's "message" over the raw reply.
                                if (!TextUtils.isEmpty(status) && status.contentEquals("00")) {
                                    //Login was successful

                                    //Clear entries from database to sync updated
                                    applicationClass.getDB().open();
                                    // All eight tables are emptied before anything is saved, so
                                    // the device ends up holding only what this reply contains. If
                                    // the reply then has no "users" array, the tables stay empty.
                                    applicationClass.getDB().deleteAll("users");
                                    applicationClass.getDB().deleteAll("vendor");
                                    applicationClass.getDB().deleteAll("delivery_agents");
                                    applicationClass.getDB().deleteAll("delivery_managers");
                                    applicationClass.getDB().deleteAll("supplier");
                                    applicationClass.getDB().deleteAll("staff");
                                    applicationClass.getDB().deleteAll("orders");
                                    applicationClass.getDB().deleteAll("orders_wholesale");

                                    //Process the users; the remaining data is only handled when users are present
                                    if(responseObject.has("users")){
                                        // Saving the login and opening the dashboard also sit
                                        // inside this check. A "00" reply without "users"
                                        // therefore leaves the user on the login screen with the
                                        // progress view hidden.
                                        JSONArray jArray = responseObject.getJSONArray("users");
                                        for (int i = 0; i < jArray.length(); i++) {
                                            // Missing user fields default to "", and a missing
                                            // userId defaults to "0". An FCM key that is present
                                            // but empty also becomes "". Each user is saved in
                                            // turn.
                                            JSONObject jObj = jArray.getJSONObject(i);
                                            //update the user profile in DB
                                            DataObjects.DataObject_User dataObject_user = new DataObjects.DataObject_User(
                                                    jObj.has("userId")? jObj.getString("userId"):"0",
                                                    jObj.has("userFirstName")? jObj.getString("userFirstName"):"",
                                                    jObj.has("userLastName")? jObj.getString("userLastName"):"",
                                                    jObj.has("userPhone")? jObj.getString("userPhone"):"",
                                                    jObj.has("userEmail")? jObj.getString("userEmail"):"",
                                                    jObj.has("userRoleGroup")? jObj.getString("userRoleGroup"):"",
                                                    jObj.has("userImage")? jObj.getString("userImage"):"",
                                                    jObj.has("userFCMKey") && !TextUtils.isEmpty(jObj.getString("userFCMKey"))? jObj.getString("userFCMKey"):"",
                                                    jObj.has("userHouseholdUUID")? jObj.getString("userHouseholdUUID"):"");

                                            Log.d(TAG, "Updating user profile with name: "+dataObject_user.getValue("firstName"));

                                            applicationClass.getDB().saveUser(dataObject_user);
                                        }
                                        //Check and process the vendors
                                        if(responseObject.has("vendors")){
                                            // Vendors without "retId" are skipped. The last three
                                            // fields fall back to "" when they are missing or
                                            // empty; the others only when missing.
                                            JSONArray jArrayRetailers = responseObject.getJSONArray("vendors");
                                            for (int i = 0; i < jArrayRetailers.length(); i++) {
                                                JSONObject jObjRetailer = jArrayRetailers.getJSONObject(i);
                                                //Update vendor in db
                                                if(jObjRetailer.has("retId")){
                                                    DataObjects.DataObject_Retailer dataObject_retailer = new DataObjects.DataObject_Retailer(
                                                            jObjRetailer.getString("retId"),
                                                            jObjRetailer.has("retContractNo")? jObjRetailer.getString("retContractNo"):"",
                                                            jObjRetailer.has("retTitle")? jObjRetailer.getString("retTitle"):"",
                                                            jObjRetailer.has("retRegionId")? jObjRetailer.getString("retRegionId"):"",
                                                            jObjRetailer.has("retDistrictId")? jObjRetailer.getString("retDistrictId"):"",
                                                            jObjRetailer.has("retLatitude")? jObjRetailer.getString("retLatitude"):"",
                                                            jObjRetailer.has("retLongitude")? jObjRetailer.getString("retLongitude"):"",
                                                            jObjRetailer.has("retApproved")? jObjRetailer.getString("retApproved"):"",
                                                            jObjRetailer.has("retDateRegistered")? jObjRetailer.getString("retDateRegistered"):"",
                                                            jObjRetailer.has("retMerchantId") && !TextUtils.isEmpty(jObjRetailer.getString("retMerchantId"))? jObjRetailer.getString("retMerchantId"):"",
                                                            jObjRetailer.has("retContractExpiry") && !TextUtils.isEmpty(jObjRetailer.getString("retContractExpiry"))? jObjRetailer.getString("retContractExpiry"):"",
                                                            jObjRetailer.has("contractExpired") && !TextUtils.isEmpty(jObjRetailer.getString("contractExpired"))? jObjRetailer.getString("contractExpired"):"");

                                                    Log.d(TAG, "Updating vendor with id: "+jObjRetailer.getString("retId"));

                                                    applicationClass.getDB().saveVendor(dataObject_retailer);
                                                }
                                            }
                                        }

                                        //Check and process the suppliers
                                        if(responseObject.has("suppliers")){
                                            // Suppliers are handled the same way as vendors and
                                            // are skipped when they have no "suppId".
                                            JSONArray jArraySuppliers = responseObject.getJSONArray("suppliers");
                                            for (int i = 0; i < jArraySuppliers.length(); i++) {
                                                JSONObject jObjSupplier = jArraySuppliers.getJSONObject(i);
                                                //Update supplier in db
                                                if(jObjSupplier.has("suppId")){
                                                    DataObjects.DataObject_Supplier dataObject_supplier = new DataObjects.DataObject_Supplier(
                                                            jObjSupplier.getString("suppId"),
                                                            jObjSupplier.has("suppContractNo")? jObjSupplier.getString("suppContractNo"):"",
                                                            jObjSupplier.has("suppTitle")? jObjSupplier.getString("suppTitle"):"",
                                                            jObjSupplier.has("suppCountryId")? jObjSupplier.getString("suppCountryId"):"",
                                                            jObjSupplier.has("suppLatitude")? jObjSupplier.getString("suppLatitude"):"",
                                                            jObjSupplier.has("suppLongitude")? jObjSupplier.getString("suppLongitude"):"",
                                                            jObjSupplier.has("suppApproved")? jObjSupplier.getString("suppApproved"):"",
                                                            jObjSupplier.has("suppDateRegistered")? jObjSupplier.getString("suppDateRegistered"):"");

                                                    Log.d(TAG, "Updating vendor with id: "+jObjSupplier.getString("suppId"));

                                                    applicationClass.getDB().saveSupplier(dataObject_supplier);
                                                }
                                            }
                                        }


                                        if(responseObject.has("customers")) {
                                            // Only the preference is written, not the database.
                                            // With several customers each write replaces the one
                                            // before, so the last entry's custTypeId is kept. A
                                            // customer without custTypeId throws, which ends
                                            // processing in the catch below.
                                            JSONArray jArrayCustomers = responseObject.getJSONArray("customers");
                                            for (int i = 0; i < jArrayCustomers.length(); i++) {
                                                JSONObject jObjCust = jArrayCustomers.getJSONObject(i);
                                                //Save customer type in preferences
                                                sPrefsEditor.putString("customerType", jObjCust.getString("custTypeId")).commit();
                                            }
                                        }

                                        if(responseObject.has("staff")){
                                            // Staff rows need "asId"; the other four fields fall
                                            // back to "".
                                            JSONArray jArrayStaff = responseObject.getJSONArray("staff");
                                            for (int i = 0; i < jArrayStaff.length(); i++) {
                                                JSONObject jObjStaff = jArrayStaff.getJSONObject(i);
                                                //Update staff in db
                                                if(jObjStaff.has("asId")){
                                                    DataObjects.DataObject_Staff dataObject_staff = new DataObjects.DataObject_Staff(
                                                            jObjStaff.getString("asId"),
                                                            jObjStaff.has("asUserId")? jObjStaff.getString("asUserId"):"",
                                                            jObjStaff.has("asRetailerId")? jObjStaff.getString("asRetailerId"):"",
                                                            jObjStaff.has("asType")? jObjStaff.getString("asType"):"",
                                                            jObjStaff.has("asRoles")? jObjStaff.getString("asRoles"):"");

                                                    Log.d(TAG, "Updating staff with id: "+jObjStaff.getString("asId"));

                                                    applicationClass.getDB().saveStaff(dataObject_staff);
                                                }
                                            }
                                        }

                                        if(responseObject.has("orders")){
                                            JSONArray jArrayOrders = responseObject.getJSONArray("orders");
                                            if (jArrayOrders.length() > 0) {
                                                for (int j = 0; j < jArrayOrders.length(); j++) {
                                                    // Unlike the lists above, every order must carry
                                                    // "ordId". getString throws without it, and the
                                                    // catch below then shows the raw reply, while the
                                                    // rows already saved stay in the database.
                                                    JSONObject jsonOrder = jArrayOrders.getJSONObject(j);

                                                    //save order in db
                                                    DataObjects.DataObject_Order dataObject_order = new DataObjects.DataObject_Order(
                                                            jsonOrder.getString("ordId"),
                                                            jsonOrder.has("ordUserId")? jsonOrder.getString("ordUserId"):"",
                                                            jsonOrder.has("ordRetailerId")? jsonOrder.getString("ordRetailerId"):"",
                                                            jsonOrder.has("ordDetails")? jsonOrder.getString("ordDetails"):"",
                                                            jsonOrder.has("ordAmount")? jsonOrder.getString("ordAmount"):"",
                                                            jsonOrder.has("ordTimestamp")? jsonOrder.getString("ordTimestamp"):"");

                                                    Log.d(TAG, "Save order with id: "+jsonOrder.getString("ordId"));

                                                    applicationClass.getDB().saveOrder(dataObject_order);

                                                }
                                            }
                                        }

                                        if(responseObject.has("orders_wholesale")){
                                            JSONArray jArrayWOrders = responseObject.getJSONArray("orders_wholesale");
                                            if (jArrayWOrders.length() > 0) {
                                                for (int j = 0; j < jArrayWOrders.length(); j++) {
                                                    // Wholesale orders follow the same rules, with
                                                    // ordSupplierId in place of ordUserId, and are
                                                    // written to their own table.
                                                    JSONObject jsonOrder = jArrayWOrders.getJSONObject(j);

                                                    //save order in db
                                                    DataObjects.DataObject_Order_Wh dataObject_order = new DataObjects.DataObject_Order_Wh(
                                                            jsonOrder.getString("ordId"),
                                                            jsonOrder.has("ordSupplierId")? jsonOrder.getString("ordSupplierId"):"",
                                                            jsonOrder.has("ordRetailerId")? jsonOrder.getString("ordRetailerId"):"",
                                                            jsonOrder.has("ordDetails")? jsonOrder.getString("ordDetails"):"",
                                                            jsonOrder.has("ordAmount")? jsonOrder.getString("ordAmount"):"",
                                                            jsonOrder.has("ordTimestamp")? jsonOrder.getString("ordTimestamp"):"");

                                                    Log.d(TAG, "Save wholesaler order with id: "+jsonOrder.getString("ordId"));

                                                    applicationClass.getDB().saveWholesaleOrder(dataObject_order);

                                                }
                                            }
                                        }

                                        if(responseObject.has("transporters")){
                                            JSONArray jArrayTransporters = responseObject.getJSONArray("transporters");
                                            for (int i = 0; i < jArrayTransporters.length(); i++) {
                                                JSONObject jObjTransporter = jArrayTransporters.getJSONObject(i);
                                                //Save transporters in db
                                                if(jObjTransporter.has("trId")){
                                                    // Transporters are stored through saveDeliveryAgent
                                                    // as their id plus the whole JSON object turned into
                                                    // a string. Entries without "trId" are skipped.
                                                    DataObjects.DataObject_Generic dataObject_generic = new DataObjects.DataObject_Generic(
                                                            jObjTransporter.getString("trId"),
                                                            jObjTransporter.toString());

                                                    applicationClass.getDB().saveDeliveryAgent(dataObject_generic);
                                                }
                                            }
                                        }

                                        if(responseObject.has("delivery_managers")){
                                            JSONArray jArrayManagers = responseObject.getJSONArray("delivery_managers");
                                            for (int i = 0; i < jArrayManagers.length(); i++) {
                                                JSONObject jObjtManager = jArrayManagers.getJSONObject(i);
                                                //Save managers in db
                                                if(jObjtManager.has("delMId")){
                                                    // Delivery managers are stored the same way, keyed
                                                    // by "delMId".
                                                    DataObjects.DataObject_Generic dataObject_generic = new DataObjects.DataObject_Generic(
                                                            jObjtManager.getString("delMId"),
                                                            jObjtManager.toString());

                                                    applicationClass.getDB().saveDeliveryManager(dataObject_generic);
                                                }
                                            }
                                        }

                                        // The saved identifier is the normalised one, so the next
                                        // visit prefills it already prefixed.
                                        sPrefsEditor.putString("userEmailOrPhone", userEmailPhone).apply();

                                        // An unchecked box leaves any earlier true value in place,
                                        // since nothing here writes false.
                                        if (rememberMe.isChecked()) sPrefsEditor.putBoolean("rememberUserLogin", true).apply();

                                        if (responseObject.has("message")) applicationClass.customToast(appContext, responseObject.getString("message"), Toast.LENGTH_SHORT);

                                        // Keeps the progress view up while the dashboard starts;
                                        // the last line of the callback checks this flag.
                                        toDismissProgress = false;

                                        Intent dash = new Intent(appContext, Activity_Dashboard.class);
                                        // Together with finishing the hosting activity below, this
                                        // removes the login screen, so Back from the dashboard
                                        // does not return to it.
                                        dash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        dash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(dash);
                                        getActivity().finish();
                                    }
                                } else {

                                    Log.e(TAG, "Error occurred with status: "+status);

                                    if (responseObject.has("message")) applicationClass.customToast(appContext, responseObject.getString("message"), Toast.LENGTH_SHORT);
                                    else applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                                }

                            } else {
                                Log.e(TAG, "Response is not an object: " + response);
                                applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.e(TAG, "Error occurred with response: " + response);
                            applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                        }
                        break;
                    }
                    case "passwordReset": {
                        try {
                            // The reset reply is only reported and no local state changes. Success
                            // shows the server's message or "Success!", and failure shows its
                            // message or the raw reply. Unlike the login branch, the status is not
                            // trimmed before the comparison.
                            Object jAnswer = new JSONTokener(response).nextValue();

                            if (jAnswer instanceof JSONObject) {
                                JSONObject responseObject = new JSONObject(response);

                                String status = responseObject.getString("status");

                                if (!TextUtils.isEmpty(status) && status.contentEquals("00")) {
                                    if (responseObject.has("message"))
                                        applicationClass.customToast(appContext, responseObject.getString("message"), Toast.LENGTH_SHORT);
                                    else applicationClass.customToast(appContext, "Success!", Toast.LENGTH_SHORT);
                                } else {

                                    Log.e(TAG, "Error occurred with status: "+status);

                                    if (responseObject.has("message"))
                                        applicationClass.customToast(appContext, responseObject.getString("message"), Toast.LENGTH_SHORT);
                                    else applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                                }
                            } else {
                                Log.e(TAG, "Response is not an object: " + response);
                                applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.e(TAG, "Error occurred with response: " + response);
                            applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                        }
                    }
                    break;

                }
            } else {
                // Applies to both request types; the progress view is still hidden after this
                // toast.
                Log.e(TAG, "Empty response: " + response);
                applicationClass.customToast(appContext, "Error! Please retry", Toast.LENGTH_SHORT);
            }

            //dismiss progress dialog
            if(toDismissProgress) if (layoutView != null) layoutView.setVisibility(View.GONE);

        });
    }

    /**
     * Sends each click to its action by the numeric ids assigned in onCreateView.
     */
    private class ViewClickHandler implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            Log.v(TAG, "ViewClickHandler.onClick() with button id "+view.getId() );
            switch (view.getId()){
                case 1: { //Login button
                    attemptLogin();
                    break;
                }
                case 2: { //Password reset
                    passwordReset();
                    break;
                }
                case 3: { //Passing to registration
                    // Registration replaces this fragment in content_frame with slide animations
                    // and is added to the back stack, so Back returns to the login screen.
                    FragmentTransaction ft = ((AppCompatActivity) appContext).getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                    ft.replace(R.id.content_frame, new Fragment_Registration());
                    ft.addToBackStack(null);
                    ft.commit();
                    break;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult with code: " + requestCode);
        // Only a single granted phone-state result is acted on; a denial leaves the screen as it
        // is, without a prefix. A grant replaces this fragment with a fresh one, so onCreateView
        // runs again, finds the permission and does the SIM country lookup. The replacement is not
        // added to the back stack.
        if (requestCode == Constants.PHONE_STATE_PERMISSION_REQUEST_CODE && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            FragmentTransaction ft = ((AppCompatActivity) appContext).getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, new Fragment_Login());
            ft.commit();
        }
    }
}
