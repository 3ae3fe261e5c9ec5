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
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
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

import org.json.JSONArray;
import org.json.JSONException;

/*
ACTIVITY FOR SHOP DETAILS

 */
public class Activity_Shop extends BaseActivity {

    public static final String TAG = "Act_Shop";

    /**
     * Static, so the selected tab survives recreation of this activity while the process lives; it
     * is reset to 0 in onDestroy.
     */
    public static int activeTab = 0;

    public DataObjects.DataObject_Retailer retailerObject;
    public DataObjects.DataObject_User userObject;
    public boolean shopComplete = true; //All details must be satisfied. If not shopComplete must be false;

    /**
     * Static, so the screens the shop opens can read them; onCreate sets both anew for the
     * signed-in user.
     */
    public static ArrayList <String> staffRoles = new ArrayList<>();
    public static boolean isStaffMember;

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
        // Falls back to "so" when no language has been stored yet.
        String languageToLoad = myAppPrefs.getSharedPreferences().getString("chosenLanguage", "so"); // Somali set as default

        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }

        // The locale must be applied before the second setContentView below so the inflated layout
        // picks up the chosen language strings.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_shop);

        appContext = this;
        applicationClass = (Common) this.getApplication();

        mViewPager = findViewById(R.id.pager);

        radioAccountDetails = findViewById(R.id.radioAccountDetails);
        radioAccountDetails.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Locate the RadioButton we clicked and the choose the matching fragment
                RadioButton radioButton = findViewById(checkedId);
                // The index of the checked button among the group's children is used as the pager
                // page, so the button order in the layout must match the fragment order from
                // getFragments.
                int indexToUse = radioAccountDetails.indexOfChild(radioButton);

                mViewPager.setCurrentItem(indexToUse);
            }
        });


        userObject = applicationClass.fetchCurrentUser();

        // A non-null staff record marks the user as staff; role checks below then use the
        // "asRoles" values parsed here.
        DataObjects.DataObject_Staff staffMember = applicationClass.fetchStaffMember(userObject.getValue("_id"));
        isStaffMember = false;
        staffRoles.clear();
        if (staffMember != null) {
            isStaffMember = true;
            try {
                // "asRoles" is parsed as a JSON array of strings; if parsing fails, the stack
                // trace is printed and the user stays staff with the roles parsed so far.
                JSONArray jArr = new JSONArray(staffMember.getValue("asRoles"));
                for ( int i = 0; i < jArr.length(); i++ ) {
                    staffRoles.add(jArr.getString(i));
                }

            }catch (JSONException er)
            { er.printStackTrace(); }
        }

        initialSetup();
    }

    private void initialSetup() {
        // Checked anew on each call, so a restart finds the details as the form left them
        shopComplete = true;
        if (isStaffMember) {
            // Staff without role "7" are sent away, but finish() does not return, so the rest of
            // this method still runs.
            if (!staffRoles.contains("7")) { //role 7
                applicationClass.customToast(appContext, getString(R.string.unauthorized_access), Toast.LENGTH_LONG);
                finish();
            }
        }
        ArrayList<DataObjects.DataObject_Retailer> shopDetails =  applicationClass.fetchShopDetails();

        for(int i = 0; i < shopDetails.size(); i++){

            retailerObject = shopDetails.get(i);

            // The loop stops at the first retailer whose title is "None", and retailerObject is
            // left pointing at that retailer. If every title is set, it ends on the last one. An
            // empty list leaves retailerObject unchanged.
            if (retailerObject.getValue("retBizTitle").equals("None")){
                shopComplete = false;
                break;
            }
        }

        //Check parameters to determine if shop fully registered
        if (shopComplete) {
            for(int i = 0; i < shopDetails.size(); i++) {
                // Details count as incomplete when the expiry is empty, the text "null", or "0",
                // or when contractExpired is "1".
                if (TextUtils.isEmpty(shopDetails.get(i).getValue("retContractExpiry")) ||
                        shopDetails.get(i).getValue("retContractExpiry").equals("null") ||
                        shopDetails.get(i).getValue("retContractExpiry").equals("0") ||
                        shopDetails.get(i).getValue("contractExpired").equals("1")) {

                    shopComplete = false;
                    break;
                }
            }
        }

        setupToolbar();

        //If shop has not been fully set up, force user to complete details before can view categories
        if(!shopComplete){
            if (isStaffMember) {
                // Staff without role "16" get no edit form and no pager, so the screen stays empty
                // of tabs.
                if (!staffRoles.contains("16")) //if not authorized to edit shop details. 16
                    return;
            }
            applicationClass.customToast(appContext, getString(R.string.please_fill_in_shop_details),Toast.LENGTH_SHORT);

            radioAccountDetails.setVisibility(View.GONE);

            FragmentManager fragManager = ((AppCompatActivity)appContext).getSupportFragmentManager();
            FragmentTransaction transaction = fragManager.beginTransaction();
            // The manage form is opened for the retailer that stopped the title loop, or the last
            // retailer when only the contract check failed.
            transaction.replace(R.id.content_frame, Fragment_Shop_Manage.newInstance(retailerObject.getValue("_id")));
            // onRestart runs before the saved state is let go of in onStart
            transaction.commitAllowingStateLoss();

        }else {
            // A restart after the details were completed drops the form shown before; its
            // onDestroy shows the tabs again
            Fragment form = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (form != null) getSupportFragmentManager().beginTransaction().remove(form).commitAllowingStateLoss();
            setupViewPager();
            if (mViewPager.getAdapter() != null) {
                if (mViewPager.getAdapter().getCount() > 1) {
                    // Keeps both tabs alive once there are two or more, so switching tabs does not
                    // destroy the other fragment.
                    mViewPager.setOffscreenPageLimit(2);
                }
            }

            Log.d(TAG, "Registering receiver for change in data mode");
            // Registered only when details are complete. onRestart calls initialSetup again only
            // while shopComplete is false, so registration happens once.
            LocalBroadcastManager.getInstance(this).registerReceiver(dataChangeReceiver, new IntentFilter("orderAction"));
        }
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

                switch(position){
                    case 0:
                        // Checking the radio button fires onCheckedChanged, which sets the same
                        // page again; the pager ignores a request for the page that is already
                        // current.
                        radioAccountDetails.check(R.id.radioShop);
                        break;
                    case 1:
                        radioAccountDetails.check(R.id.radioOrders);
                        break;
                }
                activeTab = position;
            }
        });

        // Restores the tab stored in the static activeTab.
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

    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<>();

        fList.add(new Fragment_Shop());
        if (isStaffMember) {
            // Staff see the orders tab only with role "5"; non-staff always see it.
            if (staffRoles.contains("5")) {  //role 5 Manage orders
                fList.add(Fragment_Orders.newInstance("retailShop"));
            }
        }
        else {
            fList.add(Fragment_Orders.newInstance("retailShop"));
        }
        return fList;
    }

    /**
     * The PagerAdapter used by mViewPager to swipe between tabs.
     */
    private class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> sentFragments;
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
            switch (position) {
                case 0:
                    // Titles are by position and assume the shop tab first and the orders tab
                    // second.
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
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Tracks live fragments by position so onActivityResult can forward results to the
            // visible tab.
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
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
                String filter = b.getString("filter");
                Log.w(TAG, "Filter type received is: " + filter);
                if (!TextUtils.isEmpty(filter)) {

                    switch (filter) {
                        case "showOrHideTabs":
                            // A missing "filterBoolean" reads as false, so the tabs are hidden.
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
    public void onRestart() {
        super.onRestart();
        //Refresh the data if shop not fully completed; onCreate has set it up the first time
        if(!shopComplete)
            initialSetup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.w(TAG, "On destroy");
        // Unregistering is safe even if the receiver was never registered; LocalBroadcastManager
        // just ignores the unknown receiver.
        applicationClass.setDashboardVisible(false);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataChangeReceiver);

        activeTab = 0;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.w(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, intent);

        // No pager is set while the shop details are still incomplete
        SectionsPagerAdapter mPagerAdapter = (SectionsPagerAdapter) mViewPager.getAdapter();
        if (mPagerAdapter != null) {
            Fragment fragment = mPagerAdapter.getRegisteredFragment(activeTab);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }
}
