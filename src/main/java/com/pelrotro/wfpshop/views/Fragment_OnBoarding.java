/*
 * Runs the onboarding screen: a language picker first, then a marketing video in a WebView and a
 * continue control. The chosen language is kept in shared preferences under "chosenLanguage",
 * while the static Activity_Splash.languageComplete flag decides whether the picker is still
 * shown. Picking a language switches the app locale and replaces this fragment with a fresh
 * instance, which re-inflates with the new language and skips the picker. Continue records that
 * onboarding was shown, then opens the dashboard for a remembered login; otherwise it checks
 * connectivity and offers a login-or-register dialog that swaps the matching fragment into
 * content_frame.
 */
package com.pelrotro.wfpshop.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.ConnectionDetector;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.components.BaseFragment;
import com.pelrotro.wfpshop.views.components.SimpleDialogue;

import java.util.Locale;

public class Fragment_OnBoarding extends BaseFragment {

    public static final String TAG = "Frag_OnBoarding";
    @BindView(R.id.fragmentSplash)
    ViewGroup parentItem;
    @BindView(R.id.continueView)
    LinearLayout continueView;
    @BindView(R.id.languageWrapper)
    LinearLayout languageWrapper;

    @BindView(R.id.midWrapper)
    LinearLayout midWrapper;

    @BindView(R.id.web_view_onboard)
    WebView youtubeWebView;

    @BindView(R.id.progressIndicator)
    ProgressBar webViewProgressBar;

    /**
     * The host activity, reused below for preferences, intents, the connection check and the
     * dialog.
     */
    private Context appContext;
    SharedPreferences sharedPreferences;
    MySharedPreferences sPrefsManager;
    SharedPreferences.Editor sPrefsEditor;
    /**
     * The Application cast to Common, used only for its custom toast; a different Application
     * class would make the cast throw.
     */
    private Common applicationClass;

    public Fragment_OnBoarding() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This fragment adds no items to the options menu.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        System.out.println("Inflater: "+inflater);
        // The bound fields such as youtubeWebView and continueView are used only after this call.
        View rootView = inflateAndBind(inflater, container, R.layout.fragment_on_boarding);
        appContext = getActivity();
        applicationClass = (Common) getActivity().getApplication();

        sPrefsManager = new MySharedPreferences(appContext);
        sharedPreferences = sPrefsManager.getSharedPreferences();
        sPrefsEditor = sPrefsManager.getMainEditor();
        String marketingVideoURL = "";
        // The default "so" means only an explicit "en" picks the "marketingVideo" key; "so", any
        // other value or no choice yet all read "marketingVideoSO".
        if(sharedPreferences.getString("chosenLanguage","so").equals("en")){
            marketingVideoURL = sharedPreferences.getString("marketingVideo","");
        }else{
            marketingVideoURL = sharedPreferences.getString("marketingVideoSO","");
        }

        // An empty or missing URL hides the WebView instead of loading a blank page.
        if(!TextUtils.isEmpty(marketingVideoURL)){

            Log.w(TAG, "Set marketing video");

            // The WebView is made visible and the progress bar hidden only once a page finishes
            // loading.
            youtubeWebView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    youtubeWebView.setVisibility(View.VISIBLE);
                    webViewProgressBar.setVisibility(View.GONE);
                }
                // Returning false keeps links and redirects inside this WebView instead of handing
                // them to another app.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }
            });
            WebSettings webSettings = youtubeWebView.getSettings();
            // JavaScript runs in the loaded page, and wide viewport with overview mode scales the
            // page to fit the view's width.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            youtubeWebView.loadUrl(marketingVideoURL);

        }else{
            youtubeWebView.setVisibility(View.GONE);
        }

        // The static flag outlives this fragment, so the instance created after a language pick
        // hides the picker and shows the middle section.
        if(Activity_Splash.languageComplete){
            languageWrapper.setVisibility(View.GONE);
            midWrapper.setVisibility(View.VISIBLE);
        }

        RadioGroup radioGroupLanguage = rootView.findViewById(R.id.radioLanguage);
        radioGroupLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Every checked id other than radioEnglish leaves "so".
                String theLanguage = "so";

                switch (checkedId){
                    case R.id.radioEnglish:
                        theLanguage = "en";
                        break;
                }

                sPrefsEditor.putString("chosenLanguage", theLanguage).apply();

                // apply() updates the in-memory preferences at once, so this read returns the
                // value just written.
                String lang = sharedPreferences.getString("chosenLanguage", "so");

                Locale locale = new Locale(lang);
                Locale.setDefault(locale);

                Configuration config = new Configuration();
                // Configuration.setLocale exists from API 17; older versions set the public locale
                // field directly.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    config.setLocale(locale);
                }
                else
                {
                    config.locale = locale;
                }
                // Updating the base context's resources makes later string and layout lookups use
                // the new locale.
                getActivity().getBaseContext().getResources().updateConfiguration(config,
                        getActivity().getBaseContext().getResources().getDisplayMetrics());

                Activity_Splash.languageComplete = true;
                // A fresh instance re-inflates the layout so its texts load in the chosen
                // language.
                getFragmentManager().beginTransaction().replace(R.id.content_frame, new Fragment_OnBoarding()).commit();

            }
        });


        continueView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Stored before branching, so the flag is set whichever path follows.
                sPrefsEditor.putBoolean("onBoardingShown", true).apply();

                Intent homeScreen;

                if(sharedPreferences.getBoolean("rememberUserLogin",false)){

                    homeScreen = new Intent(appContext, Activity_Dashboard.class);

                    // A pending notice target from the splash screen is forwarded only when it is
                    // non-empty.
                    if(!TextUtils.isEmpty(Activity_Splash.dataTarget)){
                        homeScreen.putExtra("noticeDataTarget", Activity_Splash.dataTarget);
                    }

                    // After starting the dashboard the host activity is finished, so going back
                    // does not return to onboarding.
                    homeScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    homeScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(homeScreen);
                    getActivity().finish();

                }else{
                    ConnectionDetector connectionDetector = new ConnectionDetector(appContext);
                    // Without a connection only a toast is shown and the user stays on this
                    // screen.
                    if (!connectionDetector.isConnectedToInternet()){
                        applicationClass.customToast(appContext, getString(R.string.no_connection_enable), Toast.LENGTH_LONG);
                    }else{
                        //Launch a dialogue or new screen that shows register or login options
                        final SimpleDialogue overlayDialog = new SimpleDialogue(appContext);
                        // The title feature is removed before setContentView, and the dialog
                        // cannot be cancelled, so it closes only through one of its two buttons.
                        overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        overlayDialog.setCancelable(false);
                        overlayDialog.setCanceledOnTouchOutside(false);
                        // Inflated against parentItem for layout parameters but not attached to
                        // it.
                        View overlayView = getActivity().getLayoutInflater().inflate(R.layout.form_general_confirm, parentItem, false);

                        TextView titleView = overlayView.findViewById(R.id.titleView);
                        titleView.setText(getString(R.string.if_you_have_account));

                        // The generic confirm layout is reused: its yes button becomes Login and
                        // its no button Register.
                        Button buttonYes = overlayView.findViewById(R.id.yesView);
                        buttonYes.setText(getString(R.string.login));

                        Button buttonNo = overlayView.findViewById(R.id.noView);
                        buttonNo.setText(getString(R.string.register));

                        buttonYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dismissed only while showing, then the login fragment replaces
                                // the current content.
                                if(overlayDialog.isShowing())
                                    overlayDialog.dismiss();

                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new Fragment_Login()).commit();
                            }
                        });
                        buttonNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Same order as the login button, but the registration fragment
                                // replaces the content.
                                if(overlayDialog.isShowing())
                                    overlayDialog.dismiss();

                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new Fragment_Registration()).commit();
                            }
                        });

                        // Detaches the view from any parent before it becomes the dialog content;
                        // any error here is ignored.
                        try {
                            if (overlayView.getParent() != null) {
                                ((ViewGroup) overlayView.getParent()).removeView(overlayView);
                            }
                        }catch (Exception ignore){}
                        overlayDialog.setContentView(overlayView);
                        overlayDialog.show();
                    }
                }
            }
        });

        return rootView;
    }
}
