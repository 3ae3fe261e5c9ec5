package com.pelrotro.wfpshop.communication;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelrotro.wfpshop.controllers.Common;

import java.util.Map;

// Sends the app's requests to the marketplace server through one Volley request queue
public class Utility_HTTP_Volley {

    private static final String TAG = "Utility_HTTP_Volley";
    /** A Java system property that points Constants.apiURL at another server, such as one on this machine. */
    public static final String API_BASE_PROPERTY = "wfpshop.apiBase";

    private static Utility_HTTP_Volley instance;
    private final Context appContext;
    private final RequestQueue requestQueue;

    private Utility_HTTP_Volley(Context context) {
        // The application context outlives any activity, so the shared queue never keeps a closed
        // screen in memory.
        appContext = context.getApplicationContext();
        requestQueue = Volley.newRequestQueue(appContext);
    }

    public static synchronized Utility_HTTP_Volley getInstance(Context context) {
        // One queue for each application: a new application (as in a new test) gets its own
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new Utility_HTTP_Volley(context);
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has run once.
     */
    public static synchronized Utility_HTTP_Volley getInstance() {
        return instance;
    }

    /**
     * Posts the params as a form and hands the listener the response body. On a network or server
     * error the listener gets an empty text, which the callers treat as a failed request.
     */
    public void openConnection(String processId, String url, String method, Map<String, String> params,
                               Common.ResponseListener<String> listener) {
        String base = System.getProperty(API_BASE_PROPERTY);
        // Only URLs under Constants.apiURL are rewritten, keeping their path: apiURL +
        // "Customers/fetch" becomes base + "Customers/fetch".
        if (base != null && url.startsWith(Constants.apiURL)) {
            url = base + url.substring(Constants.apiURL.length());
        }
        Log.d(TAG, processId + ": " + method + " " + url);
        // The method argument is only logged; every request is sent as a POST.
        StringRequest request = new StringRequest(Request.Method.POST, url, listener::getResult, error -> {
            Log.e(TAG, processId + " failed: " + error);
            listener.getResult("");
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // A 30 second timeout with zero retries, so a form is posted at most once per call.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
