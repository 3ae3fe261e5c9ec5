/*
 * Shows the signed-in user's profile as an editable form, lets them pick a new picture, and posts
 * the changes to the server's "Users/update" method. onCreateView fills the fields from the stored
 * user record, loads the current picture, and looks up a dialing prefix from the SIM country.
 * ImageSelectionHandler checks permissions and opens the image picker, and onActivityResult keeps
 * the chosen path and previews it. ViewClickHandler copies the form into the user* fields,
 * validates and rewrites the phone number, and then calls serverConnection, which reads those same
 * fields. On a "00" status, serverConnection replaces the local user record and broadcasts a
 * dashboard refresh.
 */
package com.pelrotro.wfpshop.views;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pelrotro.imagepicker.features.KDImagePicker;
import com.pelrotro.imagepicker.model.Picker_Image;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.ConnectionDetector;
import com.pelrotro.wfpshop.communication.Constants;
import com.pelrotro.wfpshop.communication.Utility_HTTP_Volley;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.DataObjects;
import com.pelrotro.wfpshop.views.components.BaseFragment;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;

/**
 * This is the Profile View.
 **/

public class Fragment_Profile extends BaseFragment {

    /**
     * Log tag used for every log line in this class.
     */
    public static final String TAG = "Frag_Profile";
    @BindView(R.id.mainProfileView)
    ViewGroup parentItem;
    @BindView(R.id.firstName)
    TextInputEditText firstNameField;
    @BindView(R.id.lastName)
    TextInputEditText lastNameField;
    @BindView(R.id.userEmail)
    TextInputEditText emailField;
    @BindView(R.id.userPhone)
    TextInputEditText userPhoneField;
    @BindView(R.id.userPassword)
    TextInputEditText passwordField;
    @BindView(R.id.userHouseholdUUID)
    TextInputEditText userHouseholdUUIDField;
    @BindView(R.id.userHouseholdUUIDLayout)
    TextInputLayout userHouseholdUUIDLayout;
    @BindView(R.id.userImage)
    ImageView userImageView;
    @BindView(R.id.progressWrapper)
    LinearLayout progressWrapper;
    @BindView(R.id.submitGenView)
    LinearLayout submitGenView;
    /**
     * The hosting activity, captured in onCreateView; it is used for Glide loads, toasts,
     * permission checks and the broadcast manager.
     */
    private Context appContext;
    private Common applicationClass;
    private ConnectionDetector connDetector;
    /**
     * Copied from the form by ViewClickHandler just before serverConnection runs, which reads them
     * to build the request. The two must run in that order.
     */
    private String userFirstName;
    private String userLastName;
    private String userEmail;
    private String userPhone;
    private String userPassword;
    /**
     * Set only while the household UUID is unset. Otherwise it keeps its earlier value, which
     * starts as null, and serverConnection does not send it.
     */
    private String userScopeToken;
    /**
     * Stays "" when the SIM country is unknown or the phone-state permission is missing; phone
     * numbers are then not given a prefix.
     */
    private String countryPhoneCode = "";
    /**
     * May be null when no user is stored. In that case the fields stay empty and each submit tap
     * returns at once.
     */
    private DataObjects.DataObject_User userObject;
    /**
     * "" means no new picture. Once set by onActivityResult, it is not reset in this class, so
     * each later submit from this view sends the image again.
     */
    private String selectedImagePath = "";

    /**
     * True only when every character is a digit 0-9, so grouping separators and a decimal point
     * are refused. An empty string also passes, so callers check emptiness first.
     */
    private static boolean isNumeric(String str) {
        return str.matches("[0-9]*");
    }

    /**
     * The loop runs once, for i = 1, so the list holds a single part: the text from index 1 up to
     * min(length, 1 + partitionSize). With partitionSize = length - 1, that is everything after
     * the first character, e.g. "0712345678" (length 10) with size 9 gives substring(1, 10) =
     * "712345678".
     */
    private static List<String> getParts(String string, int partitionSize) {
        List<String> parts = new ArrayList<>();
        int len = string.length();
        for (int i = 1; i <= 1; i += partitionSize) {
            parts.add(string.substring(i, Math.min(len, i + partitionSize)));
        }
        return parts;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This Fragment has no option menu
        setHasOptionsMenu(false);
    }

    /**
     * Runs again each time the activity is rebuilt, including after a phone-state grant. So the
     * prefill, picture load and country lookup are repeated on every build.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflateAndBind(inflater, container, R.layout.fragment_profile);
        appContext = getActivity();
        // Assumes the application object is a Common; any other application class throws
        // ClassCastException here.
        applicationClass = (Common) getActivity().getApplication();
        connDetector = new ConnectionDetector(appContext);

        userObject = applicationClass.fetchCurrentUser();

        // With no stored user, the fields stay empty and ViewClickHandler sends nothing.
        if (userObject != null) {
            firstNameField.setText(userObject.getValue("firstName"));
            lastNameField.setText(userObject.getValue("surName"));
            emailField.setText(userObject.getValue("email"));
            userPhoneField.setText(userObject.getValue("phoneNumber"));

            // A household UUID that is blank or holds the literal text "null" counts as unset. The
            // field then becomes an editable entry, marked with a red hint, for a scope number
            // (role group "4") or a contract number (any other role). ViewClickHandler and
            // serverConnection repeat this same test, so all three must change together.
            if (TextUtils.isEmpty(userObject.getValue("householdUUID")) || userObject.getValue("householdUUID").equals("null")) {
                userHouseholdUUIDLayout.setHint(getString(R.string.scope_no));
                userHouseholdUUIDField.setHintTextColor(Color.RED);
                userHouseholdUUIDField.setEnabled(true);

                // Overrides the scope hint set just above for every role other than "4".
                if (!userObject.getValue("roleGroupId").equals("4")) {
                    userHouseholdUUIDLayout.setHint(getString(R.string.contract_no));
                }
                // Caps the entry at 16 characters. Longer text is cut to its first 16, the cursor
                // moves to the end, and a toast is shown; e.g. pasting 18 digits keeps the first
                // 16. The setText call re-enters this callback with 16 characters, which passes
                // the check, so the loop stops there.
                userHouseholdUUIDField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String enteredText = s.toString();
                        if (enteredText.length() > 16) {
                            applicationClass.customToast(appContext, getString(R.string.scope_number_should_be_16_digits_long), Toast.LENGTH_SHORT);
                            String substr = enteredText.substring(0, 16);
                            userHouseholdUUIDField.setText(substr);
                            userHouseholdUUIDField.setSelection(substr.length());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            } else {
                // With a household UUID present, the field is read-only and neither a scope nor a
                // contract number goes into the request.
                userHouseholdUUIDLayout.setHint(getString(R.string.household_uuid));
                userHouseholdUUIDField.setText(userObject.getValue("householdUUID"));
                userHouseholdUUIDField.setEnabled(false);
            }

            final String imageName = userObject.getValue("image");

            if (!TextUtils.isEmpty(imageName) && !imageName.equals("null")) {
                // The URL is the assets base for "uploads/profile/" followed by the stored file
                // name.
                String imageLink = Constants.getAssetsUrl("uploads/profile/") + imageName;

                try {
                    Log.d(TAG, "Image link to load: " + imageLink);

                    // Glide loads the image asynchronously, centre-crops it, and the target below
                    // draws it as a circle.
                    Glide.with(appContext)
                            .asBitmap()
                            .load(imageLink)
                            .apply(new RequestOptions().centerCrop())
                            .into(new BitmapImageViewTarget(userImageView) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    // The load can finish after the fragment is detached, and
                                    // getResources() would then throw IllegalStateException, so
                                    // the drawable is built only while the fragment is attached.
                                    if (Fragment_Profile.this.isAdded()) {
                                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                                        circularBitmapDrawable.setCircular(true);
                                        userImageView.setImageDrawable(circularBitmapDrawable);
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The SIM country is used to build the dialing prefix for local numbers. Without the
        // phone-state permission, it is requested and countryPhoneCode stays "" for
        // this view; a grant builds the screen again.
        if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "Permission to access phone state is missing");
            // This uses the fragment's own request, so the answer arrives in this class's
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                    Constants.PHONE_STATE_PERMISSION_REQUEST_CODE);
        } else {
            TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

            if (manager != null) {
                // An empty ISO code skips the lookup and leaves countryPhoneCode as "".
                final String countryCodeValue = manager.getSimCountryIso();
                Log.w("country code:", countryCodeValue);

                String[] lines = getResources().getStringArray(R.array.countryCodes);

                if (!TextUtils.isEmpty(countryCodeValue)) {
                    for (String line : lines) {
                        // Entries are matched by substring on the upper-cased ISO code, and the
                        // first match wins. The text before its first comma becomes the prefix
                        // after "+", e.g. an entry "254,KE" with SIM code "ke" gives "+254".
                        if (line.contains(countryCodeValue.toUpperCase())) {
                            countryPhoneCode = "+" + line.split(",")[0];
                            break;
                        }
                    }
                }
            }
        }

        // VARIABLE DEFINITIONS
        ViewClickHandler clickHandler = new ViewClickHandler();

        // EVENT LISTENERS
        submitGenView.setId(1);
        submitGenView.setOnClickListener(clickHandler);
        userImageView.setOnClickListener(new ImageSelectionHandler());
        // Keeps the soft keyboard hidden when the screen opens, even though the form has text
        // fields.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return rootView;
    }

    /**
     * Builds the "Users/update" request and posts it. On success, the local user record is
     * replaced and the dashboard is told to refresh. If building the JSON fails, an error is shown
     * and nothing is sent.
     */
    private void serverConnection(LinearLayout containerProgressBar) {
        Log.v(TAG, "Start of serverConnection");
        // This is only set at the end of the try block; any earlier exception returns before it is
        // used.
        String apiMethod = "";

        // A null container is allowed and just skips the progress display.
        if (containerProgressBar != null) {
            containerProgressBar.setVisibility(View.VISIBLE);
        }

        Map<String, String> postParams = new HashMap<>();

        try {
            JSONObject regJson = new JSONObject();

            // The app signature is MD5-hashed through Common and then URL-encoded before it goes
            // into the JSON.
            String hashed = applicationClass.md5(applicationClass.checkAppSignature(appContext));
            String appSignValue = URLEncoder.encode(hashed, "UTF-8");
            regJson.put("appSignature", appSignValue);

            // The user id comes from the stored record; the other values come from the fields that
            // ViewClickHandler just filled.
            regJson.put("userId", userObject.getValue("_id"));
            regJson.put("firstName", userFirstName);
            regJson.put("lastName", userLastName);
            regJson.put("emailAddress", userEmail);
            regJson.put("phoneNumber", userPhone);

            // Same unset test as in onCreateView. Role "4" sends the token as scopeTokenNumber,
            // any other role sends it as contractNo, and nothing is sent when a household UUID
            // exists.
            if (TextUtils.isEmpty(userObject.getValue("householdUUID")) || userObject.getValue("householdUUID").equals("null")) {

                if (userObject.getValue("roleGroupId").equals("4")) {
                    regJson.put("scopeTokenNumber", userScopeToken);
                } else {
                    regJson.put("contractNo", userScopeToken);
                }
            }

            if (!TextUtils.isEmpty(selectedImagePath)) {
                Bitmap bm = BitmapFactory.decodeFile(selectedImagePath);
                // Common resizes the decoded picture with the bound 400 before it is encoded.
                Bitmap scaled = applicationClass.getResizedBitmap(bm, 400);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // JPEG at quality 100, so the size depends mostly on the resize above.
                scaled.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                byte[] imageToBytes = baos.toByteArray();
                // Base64.DEFAULT wraps its output with line breaks every 76 characters, so the
                // server receives the image as multi-line text.
                String leadImageValue = Base64.encodeToString(imageToBytes, Base64.DEFAULT);

                regJson.put("userImage", leadImageValue);
            }

            // A blank password is left out of the request entirely.
            if (!TextUtils.isEmpty(userPassword)) {
                regJson.put("userPassword", userPassword);
            }

            apiMethod = "Users/update";
            // The whole payload travels as a single form field, "requestData", that holds the JSON
            // text.
            postParams.put("requestData", regJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
            applicationClass.customToast(appContext, getString(R.string.error_please_retry), Toast.LENGTH_SHORT);

            if (containerProgressBar != null) {
                containerProgressBar.setVisibility(View.GONE);
            }
            return;
        }

        // With no connection, a toast is shown and nothing is queued for later.
        if (connDetector.isConnectedToInternet()) {
            Utility_HTTP_Volley.getInstance().
                    openConnection("updateProfile", Constants.getApiUrl(apiMethod), "POST",
                            postParams, response -> {

                                if (TextUtils.isEmpty(response)) {
                                    Log.e(TAG, "Empty response: " + response);
                                    applicationClass.customToast(appContext, "Error! Please retry", Toast.LENGTH_SHORT);
                                } else {

                                    try {
                                        // Peeking with JSONTokener tells an object apart from an
                                        // array, string or number without throwing. A non-object
                                        // is shown to the user as raw text.
                                        Object objResponse = new JSONTokener(response).nextValue();

                                        if (objResponse instanceof JSONObject) {
                                            JSONObject jsonResponse = new JSONObject(response);
                                            // getString throws when "status" is missing; the catch
                                            // below then shows the raw response.
                                            String statusCode = jsonResponse.getString("status");

                                            if (!TextUtils.isEmpty(statusCode)) {
                                                statusCode = statusCode.trim();
                                            }

                                            Log.d(TAG, "Status received is:" + statusCode);

                                            // Only "00" after trimming counts as success, e.g. "
                                            // 00 " passes but "0" or "200" does not.
                                            if (!TextUtils.isEmpty(statusCode) && statusCode.contentEquals("00")) {

                                                if (jsonResponse.has("users")) {
                                                    JSONArray usersArray = jsonResponse.getJSONArray("users");

                                                    // Each entry clears the users table and then saves
                                                    // itself, so after the loop the table holds only the
                                                    // last entry. Missing keys default to id "0" and ""
                                                    // for everything else.
                                                    for (int i = 0; i < usersArray.length(); i++) {
                                                        JSONObject currentResult = usersArray.getJSONObject(i);

                                                        String id = currentResult.has("userId") ? currentResult.getString("userId") : "0";
                                                        String firstName = currentResult.has("userFirstName") ? currentResult.getString("userFirstName") : "";
                                                        String lastName = currentResult.has("userLastName") ? currentResult.getString("userLastName") : "";
                                                        String phoneNumber = currentResult.has("userPhone") ? currentResult.getString("userPhone") : "";
                                                        String email = currentResult.has("userEmail") ? currentResult.getString("userEmail") : "";
                                                        String roleGroup = currentResult.has("userRoleGroup") ? currentResult.getString("userRoleGroup") : "";
                                                        String imageName;

                                                        // An empty or missing server image name falls back
                                                        // to the stored one, so the old picture stays.
                                                        if (currentResult.has("userImage") && !TextUtils.isEmpty(currentResult.getString("userImage"))) {
                                                            imageName = currentResult.getString("userImage");
                                                        } else {
                                                            imageName = userObject.getValue("image");
                                                        }

                                                        String userFCMKey = (currentResult.has("userFCMKey") && !TextUtils.isEmpty(currentResult.getString("userFCMKey"))) ? currentResult.getString("userFCMKey") : "";
                                                        String householdUUID = currentResult.has("userHouseholdUUID") ? currentResult.getString("userHouseholdUUID") : "";

                                                        DataObjects.DataObject_User user = new DataObjects.DataObject_User(id, firstName, lastName, phoneNumber, email,
                                                                roleGroup, imageName, userFCMKey, householdUUID);
                                                        Log.d(TAG, "Updating user profile with name: " + user.getValue("firstName") + " and fcm: " + userFCMKey);

                                                        // The database is opened before each write in this
                                                        // callback.
                                                        applicationClass.getDB().open();
                                                        applicationClass.getDB().deleteAll("users");
                                                        applicationClass.getDB().saveUser(user);
                                                    }
                                                } else {
                                                    // Without a "users" array, only the image value,
                                                    // unchanged, is passed to saveValue, and the object
                                                    // it returns replaces userObject.
                                                    applicationClass.getDB().open();
                                                    userObject = userObject.saveValue("image", userObject.getValue("image"), applicationClass);
                                                    Log.d(TAG, "Updating user profile with name: " + userObject.getValue("firstName"));
                                                }

                                                // The refresh broadcast goes out after both success
                                                // paths, with or without a "users" array.
                                                LocalBroadcastManager.getInstance(appContext).
                                                        sendBroadcast(new Intent("dashboardMgtAction").
                                                                putExtra("filter", "refreshProfile"));

                                                if (jsonResponse.has("message")) {
                                                    applicationClass.customToast(appContext, jsonResponse.getString("message"), Toast.LENGTH_SHORT);
                                                }
                                            } else {
                                                Log.e(TAG, "Error occurred with status: " + statusCode);

                                                if (jsonResponse.has("message")) {
                                                    applicationClass.customToast(appContext, jsonResponse.getString("message"), Toast.LENGTH_SHORT);
                                                } else {
                                                    // Without a "message" key, the raw response text
                                                    // becomes the toast.
                                                    applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                                                }

                                            }
                                        } else {
                                            Log.e(TAG, "Response is not an object: " + response);
                                            applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e(TAG, "Error occurred with response: " + response);
                                        applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                                    }
                                }

                                // The progress display is hidden after every response path,
                                // including empty replies and parse failures.
                                if (containerProgressBar != null) {
                                    containerProgressBar.setVisibility(View.GONE);
                                }
                            });

        } else {
            applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.w(TAG, " ACTIVITY BACK...");

        // Result codes other than OK and CANCELED are ignored silently.
        if (resultCode == RESULT_OK) {

            // This is the request code passed to KDImagePicker.start below. Only the first returned
            // image is used, because the picker runs in single mode.
            if (requestCode == Constants.SELECT_FILE_PROF_IMAGE) {
                System.out.println("Saving...");

                try {
                    List<Picker_Image> returnValue = KDImagePicker.getImages(data);
                    // An empty list makes get(0) throw. The outer catch then shows "Error
                    // selecting image", and selectedImagePath keeps its previous value.
                    Picker_Image img = returnValue.get(0);
                    // serverConnection reads this path at the next submit to attach the picture.
                    selectedImagePath = img.getPath();

                    if (!TextUtils.isEmpty(selectedImagePath)) {

                        try {
                            // The preview is started only while the fragment is attached to an
                            // activity.
                            if (getActivity() != null && isAdded()) {

                                Glide.with(appContext)
                                        .asBitmap()
                                        .load(selectedImagePath)
                                        .apply(new RequestOptions().centerCrop())
                                        .into(new BitmapImageViewTarget(userImageView) {
                                            @Override
                                            protected void setResource(Bitmap resource) {
                                                if (Fragment_Profile.this.isAdded()) {
                                                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                                                    circularBitmapDrawable.setCircular(true);
                                                    userImageView.setImageDrawable(circularBitmapDrawable);
                                                }
                                            }
                                        });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Log.d(TAG, "POST BROADCAST SENT");
                } catch (Exception e) {
                    e.printStackTrace();
                    applicationClass.customToast(appContext, "Error selecting image", Toast.LENGTH_LONG);
                }

                Log.d(TAG, "IMAGE PATH IS " + selectedImagePath);
            }
        } else if (resultCode == RESULT_CANCELED) {
            Log.d(TAG, "User cancelled request");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult with code: " + requestCode);
        // Acts only on a single granted phone-state result. recreate() rebuilds the screen so
        // onCreateView can resolve countryPhoneCode. A denial leaves it "" until the view is built
        // again, which asks again.
        if (requestCode == Constants.PHONE_STATE_PERMISSION_REQUEST_CODE && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getActivity().recreate();
        }
    }

    /**
     * Handles the submit tap: it copies the form into the user* fields, checks them in a fixed
     * order, and shows an error on only the first failing field per tap.
     */
    private class ViewClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Log.v(TAG, "ViewClickHandler.onClick() with button id " + view.getId());
            if (userObject == null) return;

            userFirstName = firstNameField.getText().toString();
            userLastName = lastNameField.getText().toString();
            userEmail = emailField.getText().toString();
            userPhone = userPhoneField.getText().toString();
            userPassword = passwordField.getText().toString();

            // The household field is read only when no household UUID is stored, matching the
            // editable state set in onCreateView.
            if (TextUtils.isEmpty(userObject.getValue("householdUUID")) || userObject.getValue("householdUUID").equals("null")) {
                userScopeToken = userHouseholdUUIDField.getText().toString();
            }

            // The order is first name, then last name, then email, then the household or scope
            // entry.
            if (TextUtils.isEmpty(userFirstName)) {
                firstNameField.setError(getString(R.string.please_enter));
            } else if (TextUtils.isEmpty(userLastName)) {
                lastNameField.setError(getString(R.string.please_enter));
            } else if (TextUtils.isEmpty(userEmail)) {
                emailField.setError(getString(R.string.please_enter));
            } else if ((!TextUtils.isEmpty(userObject.getValue("householdUUID")) && !userObject.getValue("householdUUID").equals("null")) || !TextUtils.isEmpty(userScopeToken)) {
                // Email, phone, token and password are trimmed here, but the first and last names
                // are sent as typed.
                userEmail = userEmail.trim();
                userPhone = userPhone.trim();

                if (!TextUtils.isEmpty(userScopeToken)) {
                    userScopeToken = userScopeToken.trim();
                }

                if (!TextUtils.isEmpty(userPassword)) {
                    userPassword = userPassword.trim();
                }

                // Validity is checked on the trimmed number before any prefix is added.
                if (!applicationClass.isPhoneNumberValid(userPhone)) {
                    userPhoneField.setError(getString(R.string.please_enter_valid_phone));
                } else {
                    // A local number with a leading zero loses that zero and gets the SIM
                    // country's dialing prefix, e.g. "0712345678" with countryPhoneCode "+254"
                    // becomes "+254712345678". If no country was resolved, countryPhoneCode is ""
                    // and the number stays as typed.
                    if (userPhone.startsWith("0") && !TextUtils.isEmpty(countryPhoneCode)) {
                        int phoneLength = userPhone.length();
                        // getParts with size length - 1 returns one part, the text after the
                        // leading zero.
                        for (String part : getParts(userPhone, phoneLength - 1)) {
                            userPhone = part;
                        }

                        userPhone = countryPhoneCode + userPhone;
                    }

                    // Every other number sent to the server starts with "+", including ones the
                    // user typed without any prefix.
                    if (!userPhone.startsWith("+") && !userPhone.startsWith("0")) {
                        userPhone = "+" + userPhone;
                    }

                    // The rewritten number is put back into the field with the cursor at its end,
                    // so the user sees exactly what is sent.
                    userPhoneField.setText(userPhone);
                    userPhoneField.setSelection(userPhoneField.getText().length());
                    userPhoneField.requestFocus();

                    // Only role "4" checks the token: it must be digits only and exactly 16 long.
                    // The watcher caps the length at 16, but shorter entries get through to here,
                    // e.g. 15 digits gets the length error. Contract numbers are not checked.
                    if (userObject.getValue("roleGroupId").equals("4")) {
                        if (!TextUtils.isEmpty(userScopeToken) && !isNumeric(userScopeToken)) {
                            userHouseholdUUIDField.setError(getString(R.string.scope_number_should_be_digits_only));
                            return;
                        } else if (!TextUtils.isEmpty(userScopeToken) && userScopeToken.length() != 16) {
                            userHouseholdUUIDField.setError(getString(R.string.scope_number_should_be_16_digits_long));
                            return;
                        }
                    }

                    // Connectivity is checked here, before the progress display appears, and again
                    // inside serverConnection.
                    if (!connDetector.isConnectedToInternet()) {
                        applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
                    } else {
                        serverConnection(progressWrapper);
                    }
                }
            } else {
                // Reached when no household UUID is stored and the scope or contract field is
                // blank.
                userHouseholdUUIDField.setError(getString(R.string.please_enter));
            }
        }
    }

    @SuppressWarnings("deprecation")
    private class ImageSelectionHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            try {
                // When both are missing, they are requested together under the storage request
                // code.
                if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(appContext, Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "Permission to access storage is missing");
                    // These requests go through the activity, so the answer does not reach
                    // onRequestPermissionsResult here. After granting, the user taps the picture
                    // again to open the picker.
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                            Constants.STORAGE_PERMISSION_REQUEST_CODE);
                } else if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "Permission to access storage is missing");
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            Constants.STORAGE_PERMISSION_REQUEST_CODE);
                } else if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "Permission to access camera is missing");
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CAMERA},
                            Constants.CAMERA_PERMISSION_REQUEST_CODE);
                } else {
                    // Opens a single-image picker that returns after the first pick and offers the
                    // camera. Its request code is the one onActivityResult matches.
                    KDImagePicker.create(getActivity())
                            .returnAfterFirst(true)
                            .folderMode(false) // folder mode
                            .folderTitle("Folder") // folder selection title
                            .imageTitle("Tap to select") // image selection title
                            .single() // single mode
                            .showCamera(true)
                            .start(Constants.SELECT_FILE_PROF_IMAGE); // start image picker activity with request code
                }
            } catch (ActivityNotFoundException e) {
                // When no activity can handle the picker, the error is only logged and the tap
                // does nothing.
                e.printStackTrace();
            }
        }
    }
}
