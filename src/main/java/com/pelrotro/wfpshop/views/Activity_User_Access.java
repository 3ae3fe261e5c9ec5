/*
 * Hosts a user's account screen: a ViewPager with a profile page plus, for customers and
 * retailers, an orders page, and a radio group that acts as its tab bar. onCreate applies the
 * saved language, maps the current user's roleGroupId to a role flag, and builds the page list
 * from that flag. The static activeTab tracks the shown page. Page swipes check the matching radio
 * button and radio taps move the pager, so the two stay in step. A local "orderAction" broadcast
 * can hide or show the radio group, and activity results are forwarded to the fragment on the
 * active tab.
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

public class Activity_User_Access extends BaseActivity
{
    public static final String TAG = "Act_UserAccess";

    /**
     * Current user from the application object; its roleGroupId decides which pages exist.
     */
    public DataObjects.DataObject_User userObject;
    private ViewPager mViewPager;
    private RadioGroup radioAccountDetails;
    /**
     * Static, so it outlives a single instance. setupViewPager opens on it, onPageSelected updates
     * it and onDestroy resets it to 0, while onActivityResult uses it to pick the fragment to
     * notify.
     */
    public static int activeTab;
    /**
     * Set from roleGroupId in onCreate, with at most one true. getFragments reads them, so they
     * must be set before setupViewPager runs.
     */
    private boolean isCustomer = false,isRetailer = false,isSupplier = false, isDeliveryAgent = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_access);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
		}

        // Language code from preferences, "so" when none is saved. The default locale and the base
        // context's configuration are updated so resources resolve in that language.
        String lang = new MySharedPreferences(this).getSharedPreferences().getString("chosenLanguage","so");
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            config.setLocale(locale);
        else
            config.locale = locale;

        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());

        // Inflating again after the configuration update makes the layout's strings use the chosen
        // locale.
        setContentView(R.layout.activity_user_access);

		userObject = ((Common) getApplication()).fetchCurrentUser();

        // Example: roleGroupId "10" sets isCustomer, giving Profile and customer Orders pages,
        // while "6" sets isSupplier, giving only Profile with the orders button hidden.
        switch (userObject.getValue("roleGroupId"))
        {
            case "3":
            case "8":
                isRetailer = true;
                break;
            case "4":
            case "10":
                isCustomer = true;
                break;
            case "6":
                isSupplier = true;
                break;
            case "9":
            case "12":
                isDeliveryAgent = true;
                break;
            default:// Unknown role: leave the screen.
                // onBackPressed does not return from onCreate, so the setup below still runs with
                // every role flag false.
                onBackPressed();
        }

        setupToolbar();

		// Both views must be found before setupViewPager, whose page listener checks radio
		// buttons.
		mViewPager = findViewById(R.id.pager);
        radioAccountDetails = findViewById(R.id.radioAccountDetails);
        setupViewPager();

        // A requested tab is shown, and results then go to it. Any index outside the adapter's
        // range is clamped by ViewPager.
        if (getIntent().getExtras() != null && getIntent().getIntExtra("activeTab",-1) != -1)
        {
            activeTab = getIntent().getIntExtra("activeTab",-1);
            Log.w(TAG, "Tab requested. Number: "+ activeTab);
            mViewPager.setCurrentItem(activeTab);
            // Read back so activeTab holds the page actually shown: asking for tab 5 with two
            // pages leaves activeTab at 1.
            activeTab = mViewPager.getCurrentItem();
        }

        // Maps the checked button's position in the group to a page index, so the button order in
        // the layout must match the page order.
        radioAccountDetails.setOnCheckedChangeListener((group, checkedId) ->
        {
            RadioButton checkedRadioButton = findViewById(checkedId);
            int index = radioAccountDetails.indexOfChild(checkedRadioButton);
            mViewPager.setCurrentItem(index);
        });

        Log.d(TAG,"Registering receiver for change in data mode");
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter("orderAction");
        // Unregistered in onDestroy. Messages carry "filter" and "filterBoolean" extras.
        lbm.registerReceiver(dataChangeReceiver, intentFilter);
	}

    private BroadcastReceiver dataChangeReceiver = new BroadcastReceiver()
    {
        // Called when the BroadcastReceiver gets an intent it's registered to receive!
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.v(TAG,"onReceive at broadcast receiver");
            Bundle bundle = intent.getExtras();
            if(bundle != null)
            {
                String filterValue = bundle.getString("filter");
                Log.w(TAG,"Filter type received is: "+filterValue);
                // Only a non-empty filter toggles the tab bar, and a missing filterBoolean reads
                // as false, which hides it.
                if (!TextUtils.isEmpty(filterValue))
                {
                    boolean filterBoolean = bundle.getBoolean("filterBoolean");
                    radioAccountDetails.setVisibility(filterBoolean ? View.VISIBLE : View.GONE);
                }
            }else
            {
                Log.e(TAG,"bundle is null ");
            }
        }
    };

    /**
     * Sets the back arrow and the app-name title on the toolbar supplied by BaseActivity.
     */
    private void setupToolbar()
    {
        ActionBar actionBar = getActionBarToolbar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(getString(R.string.app_name));
    }

	/**
	 * Builds the adapter from getFragments, listens for page changes to keep the radio group and
	 * activeTab current, then opens on the stored activeTab.
	 */
	private void setupViewPager()
    {
        Log.v(TAG, "Start of 'setupViewPager' method");
		SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager(), getFragments());
		mViewPager.setAdapter(adapter);

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
                Log.d(TAG, "New page selected at position: "+position);
				// Only pages 0 and 1 have buttons; any other position just updates activeTab.
				switch (position)
                {
					case 0:
					    radioAccountDetails.check(R.id.radioProfile);
						break;

					case 1:
					    radioAccountDetails.check(R.id.radioOrders);
						break;
				}

				activeTab = position;
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});
		mViewPager.setCurrentItem(activeTab);
	}

	@Override
	public void setTitle(CharSequence title)
    {
        Log.d(TAG,"Start of setTitle using: "+title);
		if (getSupportActionBar() != null)
			getSupportActionBar().setTitle(title);
        else
            Log.e(TAG,"getSupportActionBar() returned null");
	}

	/**
	 * Profile is always page 0, and an orders page for a customer or retailer goes at 1. Suppliers
	 * and delivery agents get only Profile, with their orders button hidden. Must run after
	 * setContentView, since it looks up radioOrders.
	 */
	private List<Fragment> getFragments()
    {
		List<Fragment> fList = new ArrayList<>();

		fList.add(new Fragment_Profile());
        if (isSupplier || isDeliveryAgent)
            findViewById(R.id.radioOrders).setVisibility(View.GONE);
        else
        {
            findViewById(R.id.radioOrders).setVisibility(View.VISIBLE);
		    if (isCustomer)
                fList.add(Fragment_Orders.newInstance("customer"));
            else if (isRetailer)
                fList.add(Fragment_Orders.newInstance("retailer"));
		}

        return fList;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
		// Any menu item, including the home arrow, closes the screen.
		onBackPressed();
		return super.onOptionsItemSelected(item);
	}

    /**
     * Serves the prebuilt fragments in list order and records live instances by position, which
     * lets onActivityResult reach the current page.
     */
    private class SectionsPagerAdapter extends FragmentStatePagerAdapter
    {
        SparseArray<Fragment> registeredFragments = new SparseArray<>();
    	private List<Fragment> sentFragments;

    	private SectionsPagerAdapter(FragmentManager manager, List<Fragment> fragments)
        {
    		super(manager);
            sentFragments = fragments;
    	}

    	@Override
    	public Fragment getItem(int position)
        {
    		Log.e("SecPagerAdapter","GET ITEM method in fragpageadapter called");
    		// Returns the same instance from the list each time rather than creating a new one.
    		return sentFragments.get(position);
    	}

    	@Override
    	public int getCount() {
    		return sentFragments.size();
    	}

    	@Override
    	public CharSequence getPageTitle(int position)
        {
    		switch (position)
            {
    			case 0: return getString(R.string.profile);
    			case 1: return getString(R.string.orders);
    		}
    		// Positions beyond 1 have no title.
    		return null;
    	}

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // instantiateItem can return a restored fragment without calling getItem, so recording
            // here covers both new and restored pages.
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removing the entry keeps getRegisteredFragment from returning a destroyed page.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        Fragment getRegisteredFragment(int position)
        {
            // Null when the fragment for that position is not currently instantiated.
            return registeredFragments.get(position);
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
        Log.w(TAG,"On resume.");
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
        Log.w(TAG,"On destroy");
        // Matches the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataChangeReceiver);

        // Reset so the next instance opens on the profile page unless a tab is requested.
        activeTab = 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        Log.w(TAG,"onActivityResult: requestCode="+requestCode+", resultCode="+resultCode);
        super.onActivityResult(requestCode, resultCode, intent);
        // Pass the result to the fragment managed by the viewpager adapter.
        if (mViewPager.getAdapter() != null)
        {
            // The fragment on activeTab gets the result; nothing happens if it is not
            // instantiated.
            Fragment frag = ((SectionsPagerAdapter) mViewPager.getAdapter()).getRegisteredFragment(activeTab);
            if (frag != null) frag.onActivityResult(requestCode,resultCode,intent);
        }
    }

}
