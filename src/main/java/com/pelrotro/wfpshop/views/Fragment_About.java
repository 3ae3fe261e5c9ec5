/*
 * Shows the app's version name and, when a marketing video address is stored in preferences, loads
 * that address in a WebView. The preferred language picks the address: "en" (also the default)
 * uses marketingVideo, and any other code uses marketingVideoSO. The WebView is hidden when no
 * address is stored; otherwise it appears, and the progress bar is hidden, once the page finishes.
 * The action bar's up arrow pops the fragment back stack.
 */
package com.pelrotro.wfpshop.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.ConnectionDetector;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.components.BaseFragment;

public class Fragment_About extends BaseFragment
{
    public static final String TAG = "Frag_About";
    /**
     * The host activity, set in onCreateView. onStart casts it to AppCompatActivity, so it must be
     * set first and the host must be of that type.
     */
    Context appContext;

    @BindView(R.id.appVersion) TextView appVersionView;
    @BindView(R.id.youtube_web_view) WebView youtubeWebView;
    @BindView(R.id.progressIndicator) ProgressBar webViewProgressBar;
		    
    public Fragment_About(){}
    
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Required so onOptionsItemSelected receives the up arrow.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The @BindView fields are read below, so they must be bound by this call before use.
        View rootView = inflateAndBind(inflater,container, R.layout.fragment_about);
        appContext = getActivity();
        
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            appVersionView.setText("Version "+version);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences prefs = new MySharedPreferences(appContext).getSharedPreferences();
        String videoURL;
        if (prefs.getString("chosenLanguage","en").equals("en"))
            videoURL = prefs.getString("marketingVideo","");
        else
        {
            Log.w(TAG,"To show Somali marketing video");
            videoURL = prefs.getString("marketingVideoSO","");
        }

        if (!TextUtils.isEmpty(videoURL))
        {
            Log.w(TAG, "Set marketing video");
            // Being offline only shows a toast; the address is still loaded.
            if (!(new ConnectionDetector(appContext).isConnectedToInternet()))
                ((Common) getActivity().getApplication()).customToast(appContext, appContext.getString(R.string.no_connection), Toast.LENGTH_LONG);

            youtubeWebView.setWebViewClient(new WebViewClient()
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    // Returning false lets the WebView load followed links itself instead of
                    // handing them to another app.
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    // Swaps the progress bar for the WebView once loading ends.
                    youtubeWebView.setVisibility(View.VISIBLE);
                    webViewProgressBar.setVisibility(View.GONE);
                }
            });

            WebSettings webSettings = youtubeWebView.getSettings();
            // JavaScript is turned on for the video page, and the two viewport settings fit the
            // page to the view's width.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            youtubeWebView.loadUrl(videoURL);
        }
        else
            youtubeWebView.setVisibility(View.GONE);

        return rootView;
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
	    // Only the home arrow is handled here: it pops the back stack and consumes the event.
	    if (id == android.R.id.home)
		{
	        getActivity().getSupportFragmentManager().popBackStack();
	        return true;
	    }
		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onStart()
    {
    	super.onStart();
	    ActionBar actionBar = ((AppCompatActivity) appContext).getSupportActionBar();
	    if (actionBar != null)
	    {
		    actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
		    actionBar.setDisplayHomeAsUpEnabled(true);
	    }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        Log.w(TAG,"On resume. ");
    }

    @Override
	public void onDestroy()
	{
	    super.onDestroy();
	}
    
}
