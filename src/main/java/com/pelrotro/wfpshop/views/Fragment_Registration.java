/*
 * Runs a three-panel sign-up screen that registers a customer, retailer or supplier with the
 * server and, on success, stores the returned account data locally. onCreateView decides which
 * user types may sign up from the Activity_Splash flags, builds location and country suggestion
 * lists from the application's JSON arrays, and pre-fills the phone field with a dial code found
 * from the SIM country. Choosing a type calls userTypeRadioCheck, which inflates that type's
 * detail template and moves to the second panel. ViewClickHandler then validates the personal
 * details, moves to the third panel, checks the type-specific fields and calls serverConnection.
 * serverConnection posts every collected field to Users/register and, on status "00", saves the
 * user, vendors and suppliers to the local database before opening the dashboard. Strings read in
 * earlier panels are kept in fields, so the sign-up step relies on the earlier steps having run
 * first.
 */
package com.pelrotro.wfpshop.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.ConnectionDetector;
import com.pelrotro.wfpshop.communication.Constants;
import com.pelrotro.wfpshop.communication.Utility_HTTP_Volley;
import com.pelrotro.wfpshop.controllers.Adapter_Spinner;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.controllers.components.StringWithTag;
import com.pelrotro.wfpshop.storage.DataObjects;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.components.BaseFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Fragment_Registration extends BaseFragment {
    
    private final String TAG = "Frag_Reg";
    private Common applicationClass;
    private Context appContext;
    private ConnectionDetector connDetector;
    /**
     * sPrefsEditor is used after a successful registration to store the email or phone under
     * "userEmailOrPhone".
     */
    MySharedPreferences sPrefsManager;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor sPrefsEditor;
    /**
     * Holds "+" plus the dial code found for the SIM country. It stays empty when the permission
     * is missing, the SIM reports no country or no entry matches, and in that case phone numbers
     * are not rewritten in step two.
     */
    private String countryPhoneCode = "";
    /**
     * Built once in onCreateView and shared by every customer template that is inflated, because
     * the location field's item listener reads the picked tag back through this adapter.
     */
    private ArrayAdapter<StringWithTag> locationsAdapter;
    private ArrayAdapter<StringWithTag> countriesAdapter;
    /**
     * Rebuilt each time a region is picked, so it only holds that region's districts; the district
     * listener reads tags from whichever adapter is current.
     */
    ArrayAdapter<StringWithTag> districtsAdapter;
    
    /**
     * These three values are sent as regUserType and also used as case labels in the sign-up
     * switch, so they must stay final with literal initializers to remain constant expressions.
     */
    private final String TYPE_CUSTOMER = "customer";
    private final String TYPE_RETAILER = "retailer";
    private final String TYPE_SUPPLIER = "supplier";
    /**
     * Armed for one second by onBackPressed; a second back press within that window is not
     * consumed.
     */
    boolean exitConfirmation = false;
    
    /**
     * inflatedView always holds the most recent template, and layoutInflater is kept from
     * onCreateView because userTypeRadioCheck inflates templates later, outside that call.
     */
    private View inflatedView;
    private LayoutInflater layoutInflater;
    
    /**
     * Filled by the click handler as the user moves through the panels. None of these are cleared
     * when the user type changes, and serverConnection sends all of them whatever the type, so
     * values read for an earlier type travel with the request.
     */
    String custType, suppType, businessTitle, schoolTitle, contractNo, userFirstName, userLastName, userPhone, userEmail, userPassword;
    /**
     * These ids are set only when a suggestion is picked from a dropdown, not when text is typed.
     * A field that is typed but not picked leaves its id null or at the previous pick.
     */
    String locationId, countryId, regionId, districtId;
    /**
     * Overwritten in onCreateView with the first allowed type and again on every type change in
     * userTypeRadioCheck.
     */
    private String chosenUserType = TYPE_CUSTOMER;
    
    // butterKnife binded references
    @BindView(R.id.mainRegView) ViewGroup parentItem;
    @BindView(R.id.firstName) TextInputEditText firstNameField;
    @BindView(R.id.lastName) TextInputEditText lastNameField;
    @BindView(R.id.userPhone) TextInputEditText userPhoneField;
    @BindView(R.id.userEmailWrapper) TextInputLayout userEmailWrapper;
    @BindView(R.id.userEmail) TextInputEditText userEmailField;
    @BindView(R.id.userPassword) TextInputEditText userPasswordField;
    @BindView(R.id.radioUserType) RadioGroup radioUserType;
    @BindView(R.id.radioCustomer) RadioButton radioCustomer;
    @BindView(R.id.radioRetailer) RadioButton radioRetailer;
    @BindView(R.id.radioWholesaler) RadioButton radioWholesaler;
    @BindView(R.id.dataWrapper1) LinearLayout dataWrapper1;
    @BindView(R.id.dataWrapper2) LinearLayout dataWrapper2;
    @BindView(R.id.dataWrapper3) LinearLayout dataWrapper3;
    @BindView(R.id.dataWrapper3Content) LinearLayout dataWrapper3Content;
    @BindView(R.id.progressWrapper) LinearLayout progressWrapper;
    @BindView(R.id.nextView1) LinearLayout nextView1;
    @BindView(R.id.backView1) LinearLayout backView1;
    @BindView(R.id.backView2) LinearLayout backView2;
    @BindView(R.id.signUpView) LinearLayout signUpView;
    /**
     * registrationNumberField is reassigned by userTypeRadioCheck: for customers it points to the
     * template's contract number field, for the other types it points back to the field inside
     * regNumberLayout.
     */
    @BindView(R.id.regNumberLayout) TextInputLayout regNumberLayout;
    @BindView(R.id.registrationNumber) TextInputEditText registrationNumberField;
    @BindView(R.id.termsAndConditions) TextView termsAndConditions;
    
    // references not binded to ButterKnife
    private TextInputLayout contractNumberLayout, schTitleLayout;
    private TextInputEditText businessTitleField, schoolNameField;
    private Spinner custTypeChooser, suppTypeChooser;
    private AutoCompleteTextView locationField, regionField, districtField, countryField;
    
    /**
     * Filled from the settings entry whose constId is "29". When it stays empty the terms link is
     * hidden, so the click case that opens it cannot be reached.
     */
    private String termsLink = "";

    public Fragment_Registration() {
//      Empty constructor required for fragment subclasses
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // this fragment contributes no options menu
        setHasOptionsMenu(false);
    }

    /**
     * Builds the registration screen. When no type may self-register it hides the details and
     * finishes the activity, but execution carries on below, so adapters and listeners are still
     * set up on the way out. Otherwise only the allowed type buttons are shown and the first panel
     * is displayed. It then builds the suggestion adapters, handles the phone-state permission and
     * dial code, routes clicks through numeric view ids and looks up the terms link.
     */
    @SuppressLint("ClickableViewAccessibility") @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for userTypeRadioCheck, which inflates a template each time the type changes.
        layoutInflater = inflater;

        View rootView = inflateAndBind(inflater, container, R.layout.fragment_registration);

//      consume all touches on the parent layout
        rootView.setOnTouchListener((v, event) -> true);

        appContext = getActivity();
        // application class instance generally manages application level events and provides access to application level methods
        applicationClass = (Common) getActivity().getApplication();

        connDetector = new ConnectionDetector(appContext);
        // Each flag controls one radio button, so a type that may not self-register cannot be
        // chosen at all.
        if (!Activity_Splash.selfRegistrationRet && !Activity_Splash.selfRegistrationCust && !Activity_Splash.selfRegistrationWh) {
            applicationClass.customToast(appContext, "No registration allowed", Toast.LENGTH_SHORT);
            rootView.findViewById(R.id.generalDetailWrapper).setVisibility(View.GONE);
            getActivity().finish();

        } else {
            radioCustomer.setVisibility(Activity_Splash.selfRegistrationCust ? View.VISIBLE: View.GONE);
            radioRetailer.setVisibility(Activity_Splash.selfRegistrationRet ? View.VISIBLE: View.GONE);
            radioWholesaler.setVisibility(Activity_Splash.selfRegistrationWh ? View.VISIBLE: View.GONE);

            // the default user type is the first one allowed for self registration
            if (Activity_Splash.selfRegistrationCust) {
                chosenUserType = TYPE_CUSTOMER;
            } else if (Activity_Splash.selfRegistrationRet) {
                chosenUserType = TYPE_RETAILER;
            } else if (Activity_Splash.selfRegistrationWh) {
                chosenUserType = TYPE_SUPPLIER;
            }

            // Only one of the three panels is visible at a time; every navigation step below sets
            // all three explicitly.
            dataWrapper1.setVisibility(View.VISIBLE);
            dataWrapper2.setVisibility(View.GONE);
            dataWrapper3.setVisibility(View.GONE);
        }

        // initialize the adapter for the locations array
        ArrayList<StringWithTag> locationsList = new ArrayList<>();
        // An entry missing vTitle or vId makes getString throw. Only that entry is skipped and its
        // stack trace printed, so the list can end up shorter than the source array.
        for (int i = 0; i < applicationClass.getLocationsArray().length(); i++) {
            try {
                JSONObject jsonObject = applicationClass.getLocationsArray().getJSONObject(i);
                StringWithTag stringWithTag = new StringWithTag(jsonObject.getString("vTitle"), jsonObject.getString("vId"));
                locationsList.add(stringWithTag);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        // The array is sized to the list, so toArray fills and returns this same array, not a new
        // one.
        StringWithTag[] locations = new StringWithTag[locationsList.size()];
        locations = locationsList.toArray(locations);
        locationsAdapter = new ArrayAdapter<>(appContext, android.R.layout.select_dialog_item, locations);

        ArrayList<StringWithTag> countriesList = new ArrayList<>();
        for (int i = 0; i < applicationClass.getCountriesArray().length(); i++) {
            try {
                JSONObject jsonObject = applicationClass.getCountriesArray().getJSONObject(i);
                // Each suggestion reads "title (capital)"; for example coTitle "Kenya" with
                // coCapital "Nairobi" is shown as "Kenya (Nairobi)", and the coId travels along as
                // the tag.
                String countryTitle = jsonObject.getString("coTitle") + " (" + jsonObject.getString("coCapital") + ")";
                StringWithTag stringWithTag = new StringWithTag(countryTitle, jsonObject.getString("coId"));
                countriesList.add(stringWithTag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        StringWithTag[] countries = new StringWithTag[countriesList.size()];
        countries = countriesList.toArray(countries);
        countriesAdapter = new ArrayAdapter<>(appContext, android.R.layout.select_dialog_item, countries);

        sPrefsManager = new MySharedPreferences(appContext);
        sharedPreferences = sPrefsManager.getSharedPreferences();
        sPrefsEditor = sPrefsManager.getMainEditor();

        // Without the permission the request is sent and the phone field is left blank.
        // onRequestPermissionsResult replaces this fragment with a new one once the permission is
        // granted, so this block runs again and takes the else branch.
        if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "Permission to access phone state is missing");
            applicationClass.customToast(appContext, getString(R.string.permission_explanation_read_phone_state), Toast.LENGTH_LONG);
            requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE}, Constants.PHONE_STATE_PERMISSION_REQUEST_CODE);

        } else {
            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            if (null != tm) {
                // getSimCountryIso gives a two-letter ISO country code in lower case, or an empty
                // string when the SIM has none. It is upper-cased before matching.
                String countryCodeValue = tm.getSimCountryIso();
                Log.w("country code:", countryCodeValue);
                String[] lines = getResources().getStringArray(R.array.countryCodes);

                if (!TextUtils.isEmpty(countryCodeValue)) {
                    // contains matches the code anywhere in an entry and the first matching entry
                    // wins. The dial code is the text before the first comma, so an entry of the
                    // form "254,KE,..." for SIM "ke" would yield "+254".
                    for (String line : lines) {
                        if (line.contains(countryCodeValue.toUpperCase())) {
                            String[] splittedCodes = line.split("\\,");
                            countryPhoneCode = "+" + splittedCodes[0];
                            break;
                        }
                    }
                }
                // With no match the field is set to an empty string. The cursor is moved to the
                // end so typing continues after the code.
                userPhoneField.setText(countryPhoneCode);
                userPhoneField.setSelection(userPhoneField.getText().length());
            }
        }

        // One listener serves all five views and tells them apart by the numeric ids assigned
        // below.
        ViewClickHandler viewClickHandler = new ViewClickHandler();
        // clicking a radio button re-applies the currently checked user type
        rootView.findViewById(R.id.radioCustomer).setOnClickListener(v -> userTypeRadioCheck(radioUserType.getCheckedRadioButtonId()));
        rootView.findViewById(R.id.radioRetailer).setOnClickListener(v -> userTypeRadioCheck(radioUserType.getCheckedRadioButtonId()));
        rootView.findViewById(R.id.radioWholesaler).setOnClickListener(v -> userTypeRadioCheck(radioUserType.getCheckedRadioButtonId()));
        // A tap on an unchecked button fires both the click listener and this checked-change
        // listener, so the template is inflated twice and the second copy replaces the first. A
        // tap on the button that is already checked still goes through the click listener, which
        // is how the second panel can be reached again after going back.
        radioUserType.setOnCheckedChangeListener((group, checkedId) -> userTypeRadioCheck(checkedId));
        
        // These calls replace the layout ids with 1 to 5 so ViewClickHandler can switch on literal
        // cases. After this point, findViewById with the original resource ids no longer finds
        // these five views.
        backView1.setId(1);
        nextView1.setId(2);
        backView2.setId(3);
        signUpView.setId(4);
        termsAndConditions.setId(5);

        backView1.setOnClickListener(viewClickHandler);
        nextView1.setOnClickListener(viewClickHandler);
        backView2.setOnClickListener(viewClickHandler);
        signUpView.setOnClickListener(viewClickHandler);
        termsAndConditions.setOnClickListener(viewClickHandler);

        // look up the terms and conditions link among the settings
        JSONArray jsonArray = applicationClass.getSettingsArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                if (jsonArray.getJSONObject(i).getString("constId").equals("29")) {
                    termsLink = jsonArray.getJSONObject(i).getString("constValue");
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(termsLink)) {
            termsAndConditions.setVisibility(View.GONE);
        }

        return rootView;
    }
    
    /**
     * Inflates the detail template that matches the checked button into dataWrapper3Content,
     * replacing any earlier template. It points the template field references at the new views,
     * wires their pickers, sets chosenUserType and whether the email field shows, and then always
     * moves to the second panel. An id that matches no case, such as -1 after the group is
     * cleared, only switches panels.
     */
    private void userTypeRadioCheck(int checkedId) {
        switch (checkedId) {
            case R.id.radioCustomer:
                regNumberLayout.setVisibility(View.GONE);
                // Inflated with attachToRoot false, so parentItem only supplies layout parameters;
                // the view is attached to dataWrapper3Content further down.
                inflatedView = layoutInflater.inflate(R.layout.template_reg_customer, parentItem, false);
                custTypeChooser = inflatedView.findViewById(R.id.custTypeChooser);
                contractNumberLayout = inflatedView.findViewById(R.id.contractNumberLayout);
                // For customers, registrationNumberField is pointed at the contract number field
                // in the template, in place of the bound registration number field; the other
                // types point it back.
                registrationNumberField = inflatedView.findViewById(R.id.contractNumber);
                locationField = inflatedView.findViewById(R.id.locationField);
                schTitleLayout = inflatedView.findViewById(R.id.schTitleLayout);
                schoolNameField = inflatedView.findViewById(R.id.schoolNameField);

                // These labels are compared by their displayed text here and in the sign-up
                // handler, so the spinner items must stay the same resource strings. Position 0 is
                // beneficiary.
                String[] customerTypesArray = {appContext.getString(R.string.beneficiary), appContext.getString(R.string.school), appContext.getString(R.string.agency),
                        appContext.getString(R.string.general_public)};
                Adapter_Spinner typesAdapter = new Adapter_Spinner(appContext, R.layout.simple_spinner_dropdown_trans_white_text, customerTypesArray);
                custTypeChooser.setAdapter(typesAdapter);
                custTypeChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String selMode = typesAdapter.getItem(position);
                        // Only beneficiaries see the contract number field and only schools see
                        // the school name field; every other type hides both.
                        if (!TextUtils.isEmpty(selMode) && selMode.equals(appContext.getString(R.string.beneficiary))) {
                            contractNumberLayout.setVisibility(View.VISIBLE);
                        } else {
                            contractNumberLayout.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(selMode) && selMode.equals(appContext.getString(R.string.school))) {
                            schTitleLayout.setVisibility(View.VISIBLE);
                        } else {
                            schTitleLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // A threshold of 1 shows suggestions once a single character has been typed.
                locationField.setThreshold(1);
                locationField.setAdapter(locationsAdapter);
                // locationId is set only through this pick; the sign-up step rejects a customer
                // whose locationId is still empty.
                locationField.setOnItemClickListener((parent, view, position, rowId) -> {
                    locationId = locationsAdapter.getItem(position).getTag();
                    Log.d(TAG, "ID selected: " + locationId);

                });
                try {
                    if (inflatedView.getParent() != null) {
                        ((ViewGroup) inflatedView.getParent()).removeView(inflatedView);
                    }
                } catch (Exception exception) {
                    // fail silently here
                }
                // Clearing the container first keeps exactly one template in it, so switching type
                // never stacks forms.
                dataWrapper3Content.removeAllViews();
                dataWrapper3Content.addView(inflatedView);
                // Customers do not see an email field, which matches step two, where email is
                // required only for the other types.
                userEmailWrapper.setVisibility(View.GONE);
                chosenUserType = TYPE_CUSTOMER;
                break;
            case R.id.radioRetailer:
                regNumberLayout.setVisibility(View.VISIBLE);
                // The reference is pointed back at the bound registration number field because a
                // previous customer choice may have pointed it at the template's contract field.
                registrationNumberField = regNumberLayout.findViewById(R.id.registrationNumber);
                inflatedView = layoutInflater.inflate(R.layout.template_reg_retailer, parentItem, false);
                businessTitleField = inflatedView.findViewById(R.id.businessTitle);
                regionField = inflatedView.findViewById(R.id.regionField);
                districtField = inflatedView.findViewById(R.id.districtField);

                regionField.setThreshold(1);
                ArrayList<StringWithTag> regionsList = new ArrayList<>();
                // Regions come from the application's array and are filtered the same way as
                // locations: an entry without regTitle or regId is skipped.
                for (int i = 0; i < applicationClass.getRegionsArray().length(); i++) {
                    try {
                        JSONObject jsonObject = applicationClass.getRegionsArray().getJSONObject(i);
                        StringWithTag stringWithTag = new StringWithTag(jsonObject.getString("regTitle"), jsonObject.getString("regId"));
                        regionsList.add(stringWithTag);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                StringWithTag[] regions = new StringWithTag[regionsList.size()];
                regions = regionsList.toArray(regions);

                ArrayAdapter<StringWithTag> adapter = new ArrayAdapter<>(appContext, android.R.layout.select_dialog_item, regions);
                regionField.setAdapter(adapter);
                // Picking a region rebuilds the district list from only the districts whose
                // distRegId matches, and clears the district picked before.
                regionField.setOnItemClickListener((parent, view, position, rowId) -> {
                    regionId = adapter.getItem(position).getTag();
                    districtId = null;
                    districtField.setText("");
                    Log.d(TAG, "ID selected: " + regionId);

                    ArrayList<StringWithTag> distList = new ArrayList<>();
                    // The match is exact string equality between distRegId and the picked regId,
                    // so a region with no matching districts leaves an empty dropdown.
                    for (int i = 0; i < applicationClass.getDistrictsArray().length(); i++) {
                        try {
                            JSONObject jsonObject = applicationClass.getDistrictsArray().getJSONObject(i);
                            if (jsonObject.getString("distRegId").equals(regionId)) {
                                StringWithTag stringWithTag = new StringWithTag(jsonObject.getString("distTitle"), jsonObject.getString("distId"));
                                distList.add(stringWithTag);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    StringWithTag[] dists = new StringWithTag[distList.size()];
                    dists = distList.toArray(dists);
                    // A new adapter is installed on every region pick, and the district click
                    // listener below reads tags from this field, so it always resolves against the
                    // list currently shown.
                    districtsAdapter = new ArrayAdapter<>(appContext, android.R.layout.select_dialog_item, dists);
                    districtField.setThreshold(1);
                    districtField.setAdapter(districtsAdapter);
                });

                // districtId is set only by a pick from the current region's list; it was reset to
                // null when the region changed.
                districtField.setOnItemClickListener((parent, view, position, rowId) -> {
                    districtId = districtsAdapter.getItem(position).getTag();
                    Log.d(TAG, "ID selected: " + districtId);
                });
                try {
                    if (inflatedView.getParent() != null) {
                        ((ViewGroup) inflatedView.getParent()).removeView(inflatedView);
                    }
                } catch (Exception exception) {
                    // fail silently here
                }
                dataWrapper3Content.removeAllViews();
                dataWrapper3Content.addView(inflatedView);
                // Retailers and suppliers need an email, so the field is shown again.
                userEmailWrapper.setVisibility(View.VISIBLE);
                chosenUserType = TYPE_RETAILER;
                break;
            case R.id.radioWholesaler:
                regNumberLayout.setVisibility(View.VISIBLE);
                registrationNumberField = regNumberLayout.findViewById(R.id.registrationNumber);
                inflatedView = layoutInflater.inflate(R.layout.template_reg_supplier, parentItem, false);
                businessTitleField = inflatedView.findViewById(R.id.businessTitle);
                countryField = inflatedView.findViewById(R.id.countryField);
                suppTypeChooser = inflatedView.findViewById(R.id.suppTypeChooser);

                // Supplier types are read as the spinner's displayed text on sign-up and sent as
                // regSuppType.
                String[] suppTypesArray = {appContext.getString(R.string.wholesaler), appContext.getString(R.string.importer), appContext.getString(R.string.cooperative_society)};
                Adapter_Spinner suppAdapter = new Adapter_Spinner(appContext, R.layout.simple_spinner_dropdown_trans_white_text, suppTypesArray);
                suppTypeChooser.setAdapter(suppAdapter);

                countryField.setThreshold(1);
                countryField.setAdapter(countriesAdapter);
                // countryId is set only by picking a suggestion, and the tag is the coId stored in
                // the countries adapter.
                countryField.setOnItemClickListener((parent, view, position, rowId) -> {
                    countryId = countriesAdapter.getItem(position).getTag();
                    Log.d(TAG, "ID selected: " + countryId);
                });
                try {
                    if (inflatedView.getParent() != null) {
                        ((ViewGroup) inflatedView.getParent()).removeView(inflatedView);
                    }
                } catch (Exception exception) {
                    // fail silently here
                }
                dataWrapper3Content.removeAllViews();
                dataWrapper3Content.addView(inflatedView);
                userEmailWrapper.setVisibility(View.VISIBLE);
                chosenUserType = TYPE_SUPPLIER;
                break;
        }
        // Runs after every case, including an id that matches none.
        dataWrapper1.setVisibility(View.GONE);
        dataWrapper2.setVisibility(View.VISIBLE);
        dataWrapper3.setVisibility(View.GONE);
    }
    
    // send the registration details to the server and handle its response
    private void serverConnection(LinearLayout progressWrapper, String connectionType) {
        Log.v(TAG, "Start of serverConnection with request type: " + connectionType);

        if (null != progressWrapper)
            progressWrapper.setVisibility(View.VISIBLE);
        // If building the request fails, a toast is shown and nothing is sent.
        String connectionURL = ""; // stays empty if building the request fails
        Map<String, String> params = new HashMap<>();
        try {
            // create the JSON object and assign string value to params
            JSONObject jsonObject = new JSONObject();
            // The app signature text is hashed with md5 and URL-encoded before it is put in the
            // payload.
            String requestString = applicationClass.checkAppSignature(appContext);
            String requestStringSign = applicationClass.md5(requestString);
            jsonObject.put("appSignature", URLEncoder.encode(requestStringSign, "UTF-8"));
            // org.json drops a key whose value is put as null, so any id or string that was never
            // set is left out of the request, not sent as null.
            jsonObject.put("firstName", userFirstName);
            jsonObject.put("lastName", userLastName);
            jsonObject.put("emailAddress", userEmail);
            jsonObject.put("phoneNumber", userPhone);
            jsonObject.put("userPassword", userPassword);
            jsonObject.put("regUserType", chosenUserType);
            jsonObject.put("regCustType", custType);
            jsonObject.put("regBizTitle", businessTitle);
            jsonObject.put("regSuppType", suppType);
            jsonObject.put("contractNo", contractNo);
            jsonObject.put("countryId", countryId);
            jsonObject.put("regionId", regionId);
            jsonObject.put("districtId", districtId);
            jsonObject.put("locationId", locationId);
            jsonObject.put("schoolTitle", schoolTitle);

            // The endpoint path is assigned only after the JSON is built, so a failure above
            // returns before anything is sent.
            connectionURL = "Users/register";
            params.put("requestData", jsonObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
            applicationClass.customToast(appContext, getString(R.string.error_please_retry), Toast.LENGTH_SHORT);
            if (null != progressWrapper)
                progressWrapper.setVisibility(View.GONE);
            return;
        }

        if (connDetector.isConnectedToInternet()) {
            Utility_HTTP_Volley connectionService = Utility_HTTP_Volley.getInstance();

            // connectionType is passed to the helper unchanged; the result arrives in getResult as
            // the raw response body.
            connectionService.openConnection(connectionType, Constants.getApiUrl(connectionURL), "POST", params, new Common.ResponseListener<String>() {
                @Override
                public void getResult(String responseBody) {
                    try {
                        if (!TextUtils.isEmpty(responseBody)) {

                            // nextValue reveals the top-level JSON type. A body that is an array
                            // or a bare string is shown to the user as it is.
                            Object json = new JSONTokener(responseBody).nextValue();
                            if (json instanceof JSONObject) {
                                JSONObject jsonData = new JSONObject(responseBody);

                                // getString throws when "status" is missing, which falls into the
                                // catch below and toasts the raw body.
                                String statusValue = jsonData.getString("status");
                                if (!TextUtils.isEmpty(statusValue)) {
                                    statusValue = statusValue.trim();
                                }
                                Log.d(TAG, "Status received is:" + statusValue);

                                // "00" is the only status treated as success; it is trimmed first,
                                // so padded values such as " 00 " also pass.
                                if (!TextUtils.isEmpty(statusValue) && statusValue.contentEquals("00")) {
                                    // A successful response without "users" goes to the login
                                    // screen, not the dashboard.
                                    if (jsonData.has("users")) {
                                        JSONArray jsonArray = jsonData.getJSONArray("users");
                                        // The database is opened and closed around each saved
                                        // user. The "userEmailOrPhone" preference is written once
                                        // per user with the same value.
                                        for (int ub = 0; ub < jsonArray.length(); ub++) {
                                            JSONObject jsonLoop = jsonArray.getJSONObject(ub);
                                            // Missing keys default to "0" for userId and to an
                                            // empty string for every other field.
                                            DataObjects.DataObject_User userDetail = new DataObjects.DataObject_User(
                                                    jsonLoop.has("userId")? jsonLoop.getString("userId"): "0",
                                                    jsonLoop.has("userFirstName")? jsonLoop.getString("userFirstName"): "",
                                                    jsonLoop.has("userLastName")? jsonLoop.getString("userLastName"): "",
                                                    jsonLoop.has("userPhone")? jsonLoop.getString("userPhone"): "",
                                                    jsonLoop.has("userEmail")? jsonLoop.getString("userEmail"): "",
                                                    jsonLoop.has("userRoleGroup")? jsonLoop.getString("userRoleGroup"): "",
                                                    jsonLoop.has("userImage")? jsonLoop.getString("userImage"): "",
                                                    jsonLoop.has("userFCMKey") && !TextUtils.isEmpty(jsonLoop.getString("userFCMKey"))? jsonLoop.getString("userFCMKey"): "",
                                                    jsonLoop.has("userHouseholdUUID")? jsonLoop.getString("userHouseholdUUID"): ""
                                            );
                                            Log.d(TAG, "Updating user profile with name: " + userDetail.getValue("firstName"));
                                            applicationClass.getDB().open();

                                            applicationClass.getDB().saveUser(userDetail);
                                            applicationClass.getDB().close();

                                            // store the user's email, or the phone number if no email was given
                                            if (!TextUtils.isEmpty(userEmail)) {
                                                sPrefsEditor.putString("userEmailOrPhone", userEmail).apply();
                                            } else {
                                                sPrefsEditor.putString("userEmailOrPhone", userPhone).apply();
                                            }
                                        }

                                        // The vendor table is cleared before the new list is read,
                                        // so the local table mirrors the response; a response
                                        // without "vendors" leaves it empty.
                                        applicationClass.getDB().deleteAll("vendor");

                                        if (jsonData.has("vendors")) {
                                            JSONArray jsonVendors = jsonData.getJSONArray("vendors");
                                            for (int uv = 0; uv < jsonVendors.length(); uv++) {
                                                JSONObject jsonLoop = jsonVendors.getJSONObject(uv);
                                                // Only entries that carry retId are stored; the rest
                                                // are skipped without a message.
                                                if (jsonLoop.has("retId")) {
                                                    DataObjects.DataObject_Retailer vendor = new DataObjects.DataObject_Retailer(
                                                            jsonLoop.getString("retId"),
                                                            jsonLoop.has("retContractNo")? jsonLoop.getString("retContractNo"): "",
                                                            jsonLoop.has("retTitle")? jsonLoop.getString("retTitle"): "",
                                                            jsonLoop.has("retRegionId")? jsonLoop.getString("retRegionId"): "",
                                                            jsonLoop.has("retDistrictId")? jsonLoop.getString("retDistrictId"): "",
                                                            jsonLoop.has("retLatitude")? jsonLoop.getString("retLatitude"): "",
                                                            jsonLoop.has("retLongitude")? jsonLoop.getString("retLongitude"): "",
                                                            jsonLoop.has("retApproved")? jsonLoop.getString("retApproved"): "",
                                                            jsonLoop.has("retDateRegistered")? jsonLoop.getString("retDateRegistered"): "",
                                                            jsonLoop.has("retMerchantId")? jsonLoop.getString("retMerchantId"): "",
                                                            jsonLoop.has("retContractExpiry") && !TextUtils.isEmpty(jsonLoop.getString("retContractExpiry"))? jsonLoop.getString("retContractExpiry"): "",
                                                            jsonLoop.has("contractExpired") && !TextUtils.isEmpty(jsonLoop.getString("contractExpired"))? jsonLoop.getString("contractExpired"): ""
                                                    );
                                                    Log.d(TAG, "Updating vendor with id: " + jsonLoop.getString("retId"));

                                                    applicationClass.getDB().saveVendor(vendor);
                                                }
                                            }
                                        }

                                        // Suppliers are replaced the same way: the table is
                                        // cleared first and only entries with suppId are saved.
                                        applicationClass.getDB().deleteAll("supplier");

                                        if (jsonData.has("suppliers")) {
                                            JSONArray jsonSup = jsonData.getJSONArray("suppliers");
                                            for (int uv = 0; uv < jsonSup.length(); uv++) {
                                                JSONObject jsonLoop = jsonSup.getJSONObject(uv);
                                                if (jsonLoop.has("suppId")) {
                                                    DataObjects.DataObject_Supplier supplier = new DataObjects.DataObject_Supplier(jsonLoop.getString("suppId"),
                                                            jsonLoop.has("suppContractNo")? jsonLoop.getString("suppContractNo"): "",
                                                            jsonLoop.has("suppTitle")? jsonLoop.getString("suppTitle"): "",
                                                            jsonLoop.has("suppCountryId")? jsonLoop.getString("suppCountryId"): "",
                                                            jsonLoop.has("suppLatitude")? jsonLoop.getString("suppLatitude"): "",
                                                            jsonLoop.has("suppLongitude")? jsonLoop.getString("suppLongitude"): "",
                                                            jsonLoop.has("suppApproved")? jsonLoop.getString("suppApproved"): "",
                                                            jsonLoop.has("suppDateRegistered")? jsonLoop.getString("suppDateRegistered"): ""
                                                    );
                                                    Log.d(TAG, "Updating supplier with id: " + jsonLoop.getString("suppId"));

                                                    applicationClass.getDB().saveSupplier(supplier);
                                                }
                                            }
                                        }

                                        if (jsonData.has("message")) {
                                            String userMessage = jsonData.getString("message");
                                            applicationClass.customToast(appContext, userMessage, Toast.LENGTH_SHORT);
                                        }

                                        // CLEAR_TOP and NEW_TASK start the dashboard as the top of
                                        // the task, and finishing this activity removes the
                                        // registration screen from back navigation.
                                        Intent dashIntent = new Intent(appContext, Activity_Dashboard.class);
                                        dashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        dashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(dashIntent);
                                        getActivity().finish();

                                    } else {
                                        // no user data in the response, so continue at the login screen
                                        FragmentTransaction ft = ((AppCompatActivity) appContext).getSupportFragmentManager().beginTransaction();
                                        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                        ft.replace(R.id.content_frame, new Fragment_Login());
                                        ft.addToBackStack(null);
                                        ft.commit();
                                        return;
                                    }

                                } else {
                                    // Any status other than "00" shows the server's message when
                                    // one is present, otherwise the whole body.
                                    Log.e(TAG, "Error occurred with status: " + statusValue);
                                    if (jsonData.has("message")) {
                                        String userMessage = jsonData.getString("message");
                                        applicationClass.customToast(appContext, userMessage, Toast.LENGTH_SHORT);
                                    } else {
                                        applicationClass.customToast(appContext, responseBody, Toast.LENGTH_SHORT);
                                    }
                                }

                            } else {
                                Log.e(TAG, "Response is not an object: " + responseBody);
                                applicationClass.customToast(appContext, responseBody, Toast.LENGTH_SHORT);
                            }

                        } else {
                            Log.e(TAG, "Empty response: " + responseBody);
                            applicationClass.customToast(appContext, "Error! Please retry", Toast.LENGTH_SHORT);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Error occurred with response: " + responseBody);
                        applicationClass.customToast(appContext, responseBody, Toast.LENGTH_SHORT);
                    }

                    // Reached on every path through getResult except the switch to the login
                    // screen.
                    if (null != progressWrapper)
                        progressWrapper.setVisibility(View.GONE);
                }
            });

        } else {
            applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Handles the five views whose ids were set to 1 to 5 in onCreateView: back to the first
     * panel, validate and go to the third, back to the second, sign up, and open the terms link.
     */
    private class ViewClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Log.v(TAG, "ViewClickHandler.onClick() with button id " + view.getId());
            switch (view.getId()) {
                // Back from the second panel to the first, where the user type is chosen.
                case 1:
                    dataWrapper1.setVisibility(View.VISIBLE);
                    dataWrapper2.setVisibility(View.GONE);
                    dataWrapper3.setVisibility(View.GONE);
                    break;
                // Reads the personal fields and checks them in a fixed order: phone, first name,
                // last name, password, then email for non-customers, then phone validity. The
                // first failure sets an error on that field and breaks out, so the panel does not
                // change and later fields are not checked.
                case 2:
                    // contractNo comes from whichever field registrationNumberField points at now,
                    // which is the template's contract field for customers and the bound
                    // registration field for the other types.
                    contractNo = registrationNumberField.getText().toString();
                    userFirstName = firstNameField.getText().toString();
                    userLastName = lastNameField.getText().toString();

                    userPhone = userPhoneField.getText().toString();
                    userEmail = userEmailField.getText().toString();
                    userPassword = userPasswordField.getText().toString();

                    if (TextUtils.isEmpty(userPhone)) {
                        userPhoneField.setError(getString(R.string.please_enter));
                        break;
                    }
                    if (TextUtils.isEmpty(userFirstName)) {
                        firstNameField.setError(getString(R.string.please_enter));
                        break;
                    }
                    if (TextUtils.isEmpty(userLastName)) {
                        lastNameField.setError(getString(R.string.please_enter));
                        break;
                    }
                    if (TextUtils.isEmpty(userPassword)) {
                        userPasswordField.setError(getString(R.string.please_enter));
                        break;
                    }

                    if (!chosenUserType.equals(TYPE_CUSTOMER)) {
                        if (TextUtils.isEmpty(userEmail)) {
                            userEmailField.setError(getString(R.string.please_enter));
                            break;
                        }
                        // Email is trimmed before validation, so surrounding spaces do not make a
                        // valid address fail.
                        userEmail = userEmail.trim();
                        if (!applicationClass.isEmailValid(userEmail)) {
                            userEmailField.setError(getString(R.string.please_enter_valid_email));
                            break;
                        }
                    }
                    // Phone and password are trimmed only after the empty checks, so a value of
                    // only spaces passes the empty check and then becomes empty.
                    userPhone = userPhone.trim();
                    userPassword = userPassword.trim();
                    if (!applicationClass.isPhoneNumberValid(userPhone)) {
                        userPhoneField.setError(getString(R.string.please_enter_valid_phone));
                        break;
                    }
                    // A number with a leading zero keeps only its last length minus one
                    // characters, which drops the zero, and then gets the SIM country code in
                    // front. With a detected code of "+256" (an example), "0712345678" becomes
                    // "+256712345678". If no code was found, countryPhoneCode is empty and the
                    // number stays as typed.
                    if (userPhone.startsWith("0") && !TextUtils.isEmpty(countryPhoneCode)) {
                        int phoneLength = userPhone.length();
                        ArrayList<String> tokens = new ArrayList<>(applicationClass.getParts(userPhone, phoneLength - 1));
                        for (String part: tokens) {
                            userPhone = part;
                        }
                        userPhone = countryPhoneCode + userPhone;
                    }
                    // After this point the phone number starts with "+" unless it is a local one
                    // kept as typed. It is written back to the field, so going back and pressing
                    // next again does not add a second code.
                    if (!userPhone.startsWith("+") && !userPhone.startsWith("0")) {
                        userPhone = "+" + userPhone;                                
                    }
                    // Writing the normalized number back means the leading-zero rewrite does not
                    // run again on a second press of next.
                    userPhoneField.setText(userPhone);
                    userPhoneField.setSelection(userPhoneField.getText().length());
                    
                    dataWrapper1.setVisibility(View.GONE);
                    dataWrapper2.setVisibility(View.GONE);
                    dataWrapper3.setVisibility(View.VISIBLE);
                    break;
                // Back from the third panel to the second.
                case 3:
                    dataWrapper1.setVisibility(View.GONE);
                    dataWrapper2.setVisibility(View.VISIBLE);
                    dataWrapper3.setVisibility(View.GONE);
                    break;
                // Checks the fields of the current template for chosenUserType. Each failure sets
                // an error and returns from onClick, so no request is sent; only when every check
                // passes does it reach the connection check.
                case 4:
                    switch (chosenUserType) {
                        case TYPE_CUSTOMER:
                            // The spinner's displayed label decides which extra field is required:
                            // beneficiaries need a contract number and schools need a school name.
                            custType = custTypeChooser.getSelectedItem().toString();
                            if (custType.equals(getString(R.string.beneficiary))) {
                                // contractNo is re-read only for beneficiaries; other customer
                                // types keep the value read from the contract field in step two.
                                contractNo = registrationNumberField.getText().toString();
                                if (TextUtils.isEmpty(contractNo)) {
                                    registrationNumberField.setError(getString(R.string.please_enter));
                                    return;
                                }
                            } else if (custType.equals(getString(R.string.school))) {
                                schoolTitle = schoolNameField.getText().toString();
                                if (TextUtils.isEmpty(schoolTitle)) {
                                    schoolNameField.setError(getString(R.string.please_enter));
                                    return;
                                }
                            }

                            // Every customer type must have picked a location from the
                            // suggestions, not only typed one.
                            if (TextUtils.isEmpty(locationId)) {
                                locationField.setError(getString(R.string.please_enter));
                                return;
                            }
                            break;
                        case TYPE_RETAILER:
                            // Text typed without picking a suggestion is cleared so the field
                            // shows the error on an empty box.
                            if (TextUtils.isEmpty(regionId)) {
                                regionField.setText("");
                                regionField.setError(getString(R.string.please_enter));
                                return;
                            }
                            if (TextUtils.isEmpty(districtId)) {
                                districtField.setText("");
                                districtField.setError(getString(R.string.please_enter));
                                return;
                            }

                            businessTitle = businessTitleField.getText().toString();
                            if (TextUtils.isEmpty(businessTitle)) {
                                businessTitleField.setError(getString(R.string.please_enter));
                                return;
                            }
                            break;
                        case TYPE_SUPPLIER:
                            // suppType is read before the checks, so it is updated even when a
                            // later check fails.
                            suppType = suppTypeChooser.getSelectedItem().toString();

                            if (TextUtils.isEmpty(countryId)) {
                                countryField.setText("");
                                countryField.setError(getString(R.string.please_enter));
                                return;
                            }
                            businessTitle = businessTitleField.getText().toString();
                            if (TextUtils.isEmpty(businessTitle)) {
                                businessTitleField.setError(getString(R.string.please_enter));
                                return;
                            }
                            break;
                    }

                    // check for internet connection and register
                    if (connDetector.isConnectedToInternet()) {
                        serverConnection(progressWrapper, "userRegister");
                    } else {
                        applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
                    }
                    break;
                case 5:
                    // termsLink is non-empty here because the view is hidden when no link was
                    // found.
                    Uri uri=Uri.parse(termsLink);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    break;
            }
        }
    }
    
    /** Called with the result of the phone state permission request. Reloads the registration view if the
     * permission is granted, otherwise shows a notice
     * @param requestCode the code for the permission request
     * @param permissions the permissions requested
     * @param grantResults the resulting responses for a permission request */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult with code: " + requestCode);
        switch (requestCode) {
            // if request is cancelled, the result arrays are empty
            case Constants.PHONE_STATE_PERMISSION_REQUEST_CODE: {
                // Exactly one result is expected because one permission was requested. The
                // replacement runs without a back stack entry, so the new fragment reruns
                // onCreateView and fills in the SIM dial code.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Permissions granted");
                    FragmentTransaction ft = ((AppCompatActivity) appContext).getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                    ft.replace(R.id.content_frame, new Fragment_Registration());
                    ft.commit();
                } else {
                    Toast.makeText(appContext, R.string.permissions_not_granted, Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    /**
     * The first back press is consumed and arms exitConfirmation for 1000 ms; a second press
     * within that time returns false, leaving the press to the caller. After the delay the handler
     * resets the flag on this thread's looper.
     */
    @Override
    public boolean onBackPressed() {
        Log.d(TAG, "On back pressed");
        
        if(!exitConfirmation) {
            exitConfirmation = true;
            new Handler().postDelayed(() -> exitConfirmation = false, 1000);
            return true;
        }
        return false;
    }
}
