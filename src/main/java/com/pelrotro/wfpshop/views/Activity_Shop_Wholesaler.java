/*
 * Shows a wholesaler's shop screen as two swipeable pages, a shop page and an orders page, kept in
 * step with a radio group that acts as tabs. onCreate applies the saved language to this context's
 * resources, loads the current user and the first supplier record, then initialSetup builds the
 * toolbar and the pager and registers a local receiver that can show or hide the tab row. The
 * static activeTab is shared state: page selection writes it, setupViewPager restores it,
 * onActivityResult reads it to pick the fragment to forward results to, and onDestroy resets it.
 */
package com.pelrotro.wfpshop.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.DataObjects;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.components.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Activity_Shop_Wholesaler extends BaseActivity {

    public static final String TAG = "Act_Shop_Wholesaler";

    /**
     * Static, so it outlives an instance; onPageSelected writes it, setupViewPager reopens that
     * page, onActivityResult uses it, and onDestroy sets it back to 0.
     */
    public static int activeTab = 0;

    /**
     * Taken from the first entry of the supplier list in onCreate; stays null when that list is
     * null or empty.
     */
    public DataObjects.DataObject_Supplier supplierObject;
    public DataObjects.DataObject_User userObject;

    private Common applicationClass;
    private Context appContext;
    private RadioGroup radioAccountDetails;
    private ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        //Set locale. Mostly important when coming here from notification
        MySharedPreferences myAppPrefs = new MySharedPreferences(this);
        // The saved language code is read under "chosenLanguage"; when nothing is saved, "so" is
        // used.
        String languageToLoad = myAppPrefs.getSharedPreferences().getString("chosenLanguage", "so"); // Somali set as default

        Locale locale = new Locale(languageToLoad);
        // Locale.setDefault changes the process-wide default locale, and updateConfiguration below
        // applies it to this context's resources so later string lookups use that language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();

        // setLocale exists from API 17; older versions assign the public locale field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }

        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        // Inflated again after the configuration change, so the views looked up below come from
        // this second inflation.
        setContentView(R.layout.activity_shop);

        appContext = this;
        applicationClass = (Common) this.getApplication();

        mViewPager = findViewById(R.id.pager);

        radioAccountDetails = findViewById(R.id.radioAccountDetails);
        // Child n of the radio group selects page n, so the radio buttons must be in the same
        // order as the list from getFragments.
        radioAccountDetails.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Locate the RadioButton we clicked and the choose the matching fragment
                RadioButton radioButton = findViewById(checkedId);
                // For example, tapping the second radio button gives index 1, which shows the
                // orders page.
                int indexToUse = radioAccountDetails.indexOfChild(radioButton);

                mViewPager.setCurrentItem(indexToUse);
            }
        });


        userObject = applicationClass.fetchCurrentUser();

        // Only the first supplier is used; a null or empty list makes the activity finish.
        ArrayList<DataObjects.DataObject_Supplier> supplierDetails =  applicationClass.fetchSupplierDetails();
        if (supplierDetails != null &&  supplierDetails.size() > 0)
            supplierObject = supplierDetails.get(0);
        else
            finish();
        initialSetup();
    }

    /**
     * Runs once, from onCreate; the receiver registered here is unregistered in onDestroy.
     */
    private void initialSetup() {

        setupToolbar();

        setupViewPager();
        if (mViewPager.getAdapter() != null) {
            if (mViewPager.getAdapter().getCount() > 1) {
                // With a limit of 2, both pages of this two-page pager stay instantiated, so both
                // end up in the adapter's registeredFragments.
                mViewPager.setOffscreenPageLimit(2);
            }
        }

        Log.d(TAG, "Registering receiver for change in data mode");
        // Only broadcasts sent through LocalBroadcastManager in this process with action
        // "orderAction" reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(dataChangeReceiver, new IntentFilter("orderAction"));
    }

    private void setupToolbar(){
        ActionBar myToolbar = getActionBarToolbar();
        myToolbar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        myToolbar.setDisplayHomeAsUpEnabled(true);
        myToolbar.setDisplayShowHomeEnabled(true);

        myToolbar.setTitle(getString(R.string.app_name));
    }

    private void setupViewPager() {

        Log.v(TAG, "Start of 'setupViewPager' method");

        // Create an adapter with the fragments we show on the ViewPager
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager(),getFragments());
        // The fragment instances are created once here by getFragments and handed back by getItem
        // on demand.
        mViewPager.setAdapter(adapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            /**
             * Set the corresponding radio button is highlighted
             */
            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "New page selected at position: " + position);

                // Only positions 0 and 1 have radio buttons; other positions update activeTab
                // alone.
                switch(position){
                    case 0:
                        radioAccountDetails.check(R.id.radioShop);
                        break;
                    case 1:
                        radioAccountDetails.check(R.id.radioOrders);
                        break;
                }
                activeTab = position;
            }
        });

        // Reopens the page recorded in activeTab, which is 0 unless an earlier selection left it
        // otherwise.
        mViewPager.setCurrentItem(activeTab);
    }

    @Override
    public void setTitle(CharSequence title) {
        Log.d(TAG, "Start of setTitle using: " + title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        } else {
            Log.e(TAG, "getSupportActionBar() returned null");
        }
    }

    /**
     * Index 0 is the shop page and index 1 the orders page; getPageTitle and the radio button
     * order rely on this order.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<>();

        fList.add(new Fragment_Shop_Wholesaler());
        fList.add(Fragment_Orders.newInstance("wholesaler"));

        return fList;
    }

    /**
     * The PagerAdapter used by mViewPager to swipe between tabs.
     */
    private class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Supplied by getFragments; getItem returns these same instances by position.
         */
        private List<Fragment> sentFragments;
        /**
         * Maps position to the live fragment; instantiateItem fills it and destroyItem clears it,
         * so getRegisteredFragment returns null for a page not currently instantiated.
         */
        SparseArray<Fragment> registeredFragments = new SparseArray<>();

        private SectionsPagerAdapter(FragmentManager fm,List<Fragment> fragments) {
            super(fm);
            //FragmentPagerAdapter = fragments are created and retained.
            //FragmentStatePagerAdapter = fragments are destroyed.


            this.sentFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {

            Log.e("SecPagerAdapter", "GET ITEM method in fragpageadapter called");
            return sentFragments.get(position);
        }

        @Override
        public int getCount() {
            return  sentFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions 0 and 1 get titles; any other position returns null.
            switch (position) {
                case 0:
                    return getString(R.string.my_shop);
                case 1:
                    return getString(R.string.orders);
            }
            return null;
        }

        //For creating reference to fragments, called for every instance of a page as pages made visible
        //E.g. when viewpager paginated for first time, objects for first and second tabs created. Once third is displayed
        //(i.e. if user clicks tab or swipes across) then its object is created. Object holdeed may be deleted as a user swipes
        // back to original page though if no longer within the limit of the paginated pages
        //Called when fragment being viewed in ViewPager created
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass either reuses a fragment it already holds for this position or calls
            // getItem for a new one.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed before the superclass destroys the page, so the map never hands out a
            // fragment that is being destroyed.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }
    }

    private BroadcastReceiver dataChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "onReceive at broadcast receiver");

            Bundle b = intent.getExtras();    //check if calling intent contains a flag to effect whether to refresh or not.
            if(b != null){
                // Only "showOrHideTabs" changes anything; any other filter value is only logged.
                String filter = b.getString("filter");
                Log.w(TAG, "Filter type received is: " + filter);
                if (!TextUtils.isEmpty(filter)) {

                    switch (filter) {
                        case "showOrHideTabs":
                            // A missing "filterBoolean" extra reads as false, which hides the tab
                            // row.
                            radioAccountDetails.setVisibility(b.getBoolean("filterBoolean") ? View.VISIBLE : View.GONE);
                            break;
                    }
                }

            }else{
                Log.e(TAG, "bundle is null ");
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar's up arrow behaves the same as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        // Notify the system to resume the activity UI
        super.onResume();
        Log.w(TAG, "On resume.");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.w(TAG, "On destroy");
        // Marks the dashboard as not visible in the application object.
        applicationClass.setDashboardVisible(false);
        // Pairs with the registration in initialSetup.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataChangeReceiver);

        // Resetting the shared static makes the next instance open on the shop page.
        activeTab = 0;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.w(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, intent);

        // getRegisteredFragment returns null when the active page is not instantiated, and the
        // result is then not forwarded.
        SectionsPagerAdapter mPagerAdapter = (SectionsPagerAdapter) mViewPager.getAdapter();
        // onCreate sets the adapter; the tab's fragment is there only once the pager has shown it
        Fragment fragment = mPagerAdapter.getRegisteredFragment(activeTab);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
