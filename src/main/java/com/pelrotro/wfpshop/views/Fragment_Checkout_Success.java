/*
 * Shows the checkout success screen for one order and lets the user either request delivery for it
 * or go straight to order tracking. newInstance stores the order id and transaction type as
 * arguments, and onCreateView copies them into fields together with the host context and the
 * Common application object. serverConnection and onStart depend on those fields, so they only
 * work after onCreateView has run. The delivery request goes as a POST to the "delivery/add"
 * endpoint through Utility_HTTP_Volley. On a "00" status it triggers the track order button, which
 * clears the back stack and opens the tracking tab.
 */
package com.pelrotro.wfpshop.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;

import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.ConnectionDetector;
import com.pelrotro.wfpshop.communication.Constants;
import com.pelrotro.wfpshop.communication.Utility_HTTP_Volley;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.views.components.BaseFragment;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Fragment_Checkout_Success extends BaseFragment {

    public static final String TAG = "Frag_Checkout_Success";

    @BindView(R.id.progressWrapper)
    LinearLayout progressWrapper;

    @BindView(R.id.requestDelivery)
    Button requestDelivery;

    @BindView(R.id.deliveryQuestion)
    TextView deliveryQuestionView;

    @BindView(R.id.trackOrder)
    Button trackOrderView;

    /**
     * Filled in onCreateView and reused later by the click listeners, the Volley callback and
     * onStart.
     */
    private Context appContext;
    private Common applicationClass;
    private String newOrderId;
    private String transactionType;

    public Fragment_Checkout_Success() {
        // Required empty public constructor
    }

    /**
     * Use this factory rather than the empty constructor, or getArguments() returns null and
     * onCreateView throws; the keys "orderId" and "transType" must match the ones read there.
     */
    public static Fragment_Checkout_Success newInstance(String orderId, String transType) {
        Fragment_Checkout_Success fCS = new Fragment_Checkout_Success();
        Bundle args = new Bundle();
        args.putString("orderId",orderId);
        args.putString("transType",transType);
        fCS.setArguments(args);
        return fCS;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onOptionsItemSelected would not get the toolbar's home/up click.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The @BindView fields are used just below, so they must be set once this call returns.
        View view = super.inflateAndBind(inflater, container, R.layout.fragment_checkout_success);

        appContext = getActivity();
        applicationClass = (Common) getActivity().getApplication();
        newOrderId = getArguments().getString("orderId");
        transactionType = getArguments().getString("transType");
        Log.w(TAG,"Received order id: "+newOrderId+ " and trans mode: "+transactionType+"Using disbursement: "+ Activity_Dashboard.custToUseDisbursement);
             // The shared static flag is logged above and then reset to false, so it does not
             // carry over to a later checkout.
             Activity_Dashboard.custToUseDisbursement = false;
        // The connectivity check runs before the request, so when offline only a toast is shown
        // and nothing is sent.
        requestDelivery.setOnClickListener(v -> {
            //Check connectivity
            if (new ConnectionDetector(appContext).isConnectedToInternet()) {
                serverConnection();
            } else {
                applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
            }
        });
        trackOrderView.setOnClickListener(v-> {
            //clear the back stack and go to next activity
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // Calls popBackStack once for each entry counted, e.g. 3 entries give 3 pops, so
            // nothing is left to return to.
            for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                fm.popBackStack();
            }
            //Open order tracking tab
            startActivity(new Intent(appContext, Activity_User_Access.class).putExtra("activeTab",1));
        });
        return view;
    }

    /**
     * Shows the progress view, builds the request and posts it; the progress view is hidden again
     * both on the early return after a build failure and at the end of the response callback.
     */
    private void serverConnection() {
        //JSON REQUEST
        Log.v(TAG, "Request delivery for order id: " + newOrderId);
        if (progressWrapper != null) {
            progressWrapper.setVisibility(View.VISIBLE);
        }
        JSONObject requestData;
        Map<String, String> requestMap = new HashMap<>();
        try {
            requestData = new JSONObject();
            // The app signature is passed through md5, then URL-encoded as UTF-8, before it goes
            // into the JSON body.
            requestData.put("appSignature", URLEncoder.encode(applicationClass.md5(applicationClass.checkAppSignature(appContext)), "UTF-8"));
            requestData.put("orderId", newOrderId);
            requestData.put("transactionType",transactionType);
            // The whole JSON body is sent as a single form field named "requestData".
            requestMap.put("requestData", requestData.toString());
        } catch (Exception e) {
            e.printStackTrace();
            applicationClass.customToast(appContext, getString(R.string.error_please_retry), Toast.LENGTH_SHORT);
            if (progressWrapper != null) {
                progressWrapper.setVisibility(View.GONE);
            }
            return;
        }
        //VOLLEY REQUEST
        Utility_HTTP_Volley.getInstance().openConnection("dataQuery", Constants.getApiUrl("delivery/add"), "POST", requestMap, new Common.ResponseListener<String>() {
            @Override
            public void getResult(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        // nextValue detects the top-level type first, so a reply such as "[1,2]"
                        // yields a JSONArray and takes the else branch instead of failing in the
                        // JSONObject constructor.
                        Object json = new JSONTokener(response).nextValue();
                        if (json instanceof JSONObject) {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws if "status" is missing; the catch below then shows
                            // the raw response.
                            String received_status = jsonObject.getString("status");
                            // Trimming lets a status such as " 00 " count as success.
                            if(!TextUtils.isEmpty(received_status)) received_status = received_status.trim();
                            Log.d(TAG, "Status received is:" + received_status);
                            if (TextUtils.isEmpty(received_status) || !received_status.contentEquals("00")) {
                                Log.e(TAG, "Error occurred with status: " + received_status);
                                if (jsonObject.has("message")) {
                                    applicationClass.customToast(appContext, jsonObject.getString("message"), Toast.LENGTH_SHORT);
                                } else {
                                    applicationClass.customToast(appContext, response, Toast.LENGTH_SHORT);
                                }
                            } else {
                                if (jsonObject.has("message")) {
                                    applicationClass.customToast(appContext, jsonObject.getString("message"), Toast.LENGTH_SHORT);
                                }
                                //move on to order tracking
                                trackOrderView.performClick();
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
                } else {
                    Log.e(TAG, "Empty response: " + response);
                    applicationClass.customToast(appContext, getString(R.string.error_please_retry), Toast.LENGTH_SHORT);
                }
                // Runs on every branch, including after a caught exception, so the spinner never
                // stays visible once a response arrives.
                if (progressWrapper != null) {
                    progressWrapper.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId())
        {
            // The up arrow pops only the top back stack entry; any other menu item is passed to
            // the superclass.
            case android.R.id.home:
            {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.popBackStack();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The cast requires the host activity to be an AppCompatActivity, otherwise it throws
        // ClassCastException.
        ActionBar actionBar = ((AppCompatActivity) appContext).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w(TAG,"On resume. ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
