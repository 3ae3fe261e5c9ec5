/*
 * Shows the business details of one wholesaler supplier, chosen from the list the application
 * object returns, and lets the user open the shop or stock editors for it. onCreateView defaults
 * to the first supplier, shows a chooser spinner only when there are two or more, and fills the
 * text fields through setShopData. Picking another spinner entry swaps supplierObject and refills
 * the fields. Each button first broadcasts "orderAction" to hide tabs, then replaces content_frame
 * with an editor built from the current supplier's _id. A local receiver on "shopAction", live
 * between onStart and onStop, reloads the list in place when asked to refresh.
 */
package com.pelrotro.wfpshop.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;

import com.google.android.material.textfield.TextInputEditText;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.Constants;
import com.pelrotro.wfpshop.controllers.Adapter_Spinner_Shop_Wh;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.DataObjects.DataObject_Supplier;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.components.BaseFragment;

import java.util.ArrayList;

public class Fragment_Shop_Wholesaler extends BaseFragment
{
	/**
	 * Same list instance the spinner adapter wraps, so refreshes mutate it rather than replace it.
	 */
	private ArrayList<DataObject_Supplier> allSuppObjects;
	/**
	 * The supplier whose details are on screen; the click handler and the refresh receiver both
	 * read its "_id".
	 */
	private DataObject_Supplier supplierObject;

	private Common applicationClass;
	/**
	 * Set in onCreateView and used later for fragment transactions and broadcast registration, so
	 * those need onCreateView to have run.
	 */
	private Context appContext;

	SharedPreferences sharedPreferences;
	SharedPreferences.Editor sPrefsEditor;
	MySharedPreferences sPrefsManager;

	/**
	 * Fragment_Shop_Wholesaler_ViewBinding assigns these fields directly by id, which is why they
	 * are package-private rather than private.
	 */
	@BindView(R.id.shopChooser)
	Spinner shopChooser;
	@BindView(R.id.shopChooserTitle)
	TextView shopChooserTitle;

	@BindView(R.id.businessTitle)
	TextInputEditText businessTitleField;
	@BindView(R.id.contractNo)
	TextInputEditText contractNoField;
	@BindView(R.id.bizCountry)
	TextInputEditText bizCountryField;
	@BindView(R.id.bizLocation)
	TextInputEditText bizLocationField;

	@BindView(R.id.editShop)
	Button editShopField;
	@BindView(R.id.editStock)
	Button viewEditStock;

	public static final String TAG = "Frag_Shop_WH";

	/**
	 * Routes clicks by the numeric ids set in onCreateView: 1 is the edit-shop button, 2 the
	 * edit-stock button; any other id does nothing.
	 */
	private class ViewClickHandler implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			Log.v(TAG, "ViewClickHandler.onClick() with button id " + view.getId());

			switch (view.getId())
			{
				case 1: // the Edit Shop details button
					// The broadcast goes out before the transaction, carrying filter
					// "showOrHideTabs" with false.
					tabsBroadcast();
					// The cast requires the host activity to be an AppCompatActivity.
					FragmentManager fm = ((AppCompatActivity) appContext).getSupportFragmentManager();
					FragmentTransaction fragTransaction = fm.beginTransaction();
					fragTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
					fragTransaction.replace(R.id.content_frame, Fragment_Shop_Manage_Wholesaler.newInstance(supplierObject.getValue("_id")));
					// With the back-stack entry, pressing back brings this fragment back instead
					// of leaving content_frame empty.
					fragTransaction.addToBackStack(null);
					fragTransaction.commit();
					break;

				case 2: // the Edit Stock button
					tabsBroadcast();
					fm = ((AppCompatActivity) appContext).getSupportFragmentManager();
					fragTransaction = fm.beginTransaction();
					fragTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
					fragTransaction.replace(R.id.content_frame, Fragment_Stock_Manage_Wholesaler.newInstance(supplierObject.getValue("_id")));
					fragTransaction.addToBackStack(null);
					fragTransaction.commit();
					break;
			}
		}
	}

	public Fragment_Shop_Wholesaler()
	{
		// empty constructor
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Bound fields are read right after this call, so it must come before anything that
		// touches the views.
		View theView = inflateAndBind(inflater, container, R.layout.fragment_shop_wholesaler);
		appContext = getActivity();
		applicationClass = (Common) getActivity().getApplication();

		sPrefsManager = new MySharedPreferences(appContext);
		sharedPreferences = sPrefsManager.getSharedPreferences();
		sPrefsEditor = sPrefsManager.getMainEditor();

		ViewClickHandler clickHandler = new ViewClickHandler();
		// These ids overwrite the layout ids so that ViewClickHandler can switch on 1 and 2.
		editShopField.setId(1);
		viewEditStock.setId(2);
		editShopField.setOnClickListener(clickHandler);
		viewEditStock.setOnClickListener(clickHandler);

		if (ActivityCompat.checkSelfPermission(appContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
				ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED) {
			Log.e(TAG, "Permission to access location is missing");
			// Asks only for fine location, though either missing permission triggers the request;
			// LOCATION_PERMISSION_REQUEST_CODE is the request code a result callback would see.
			requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, Constants.LOCATION_PERMISSION_REQUEST_CODE);
		}

		allSuppObjects = applicationClass.fetchSupplierDetails();
		// The first supplier is shown by default; an empty list makes get(0) throw.
		supplierObject = allSuppObjects.get(0);

		// The listener is attached before the adapter and setSelection, so it also receives the
		// initial selection.
		shopChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				try {
					DataObject_Supplier selectedShop = (DataObject_Supplier) parent.getItemAtPosition(pos);

					// Comparing by "_id" skips redundant redraws: the initial setSelection picks
					// supplierObject itself, so nothing is refilled.
					if (!supplierObject.getValue("_id").equals(selectedShop.getValue("_id")))
					{
						supplierObject = selectedShop;
						Log.w("", "Changing active list title to: " + supplierObject.getValue("suppBizTitle"));

						setShopData();
					}
				}
				catch (Exception e) {
					// Any failure, such as a non-numeric coordinate in setShopData, is only
					// printed, leaving the previous fields on screen.
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		// With one supplier, the chooser and its title are hidden and that supplier is shown.
		if (allSuppObjects != null && allSuppObjects.size() > 1)
		{
			shopChooserTitle.setVisibility(View.VISIBLE);
			shopChooser.setVisibility(View.VISIBLE);

			Adapter_Spinner_Shop_Wh spinAdapter = new Adapter_Spinner_Shop_Wh(appContext, R.layout.simple_spinner_dropdown_item, allSuppObjects);
			shopChooser.setAdapter(spinAdapter);

			// At first this is position 0, since supplierObject is the list's first element.
			shopChooser.setSelection(spinAdapter.getPosition(supplierObject));
		}
		else
		{
			shopChooserTitle.setVisibility(View.GONE);
			shopChooser.setVisibility(View.GONE);
		}

		// Runs in both branches, so the fields are filled even when the spinner is hidden.
		setShopData();

		return theView;
	}

	/**
	 * Fills the title, contract number, country and location fields from supplierObject; does
	 * nothing when it is null.
	 */
	private void setShopData()
	{
		if (supplierObject != null)
		{
			businessTitleField.setText(supplierObject.getValue("suppBizTitle"));
			contractNoField.setText(supplierObject.getValue("suppContractNo"));

			String countryId = supplierObject.getValue("suppCountryId");
			// stays empty when no country matches the supplier's country id
			String countryName = "";
			// Linear search of the countries JSON array by "coId". For example, a supplier
			// countryId of "5" matches the entry whose coId is "5" and takes its coTitle. A bad
			// entry throws, is printed, and the loop moves to the next one.
			for (int i = 0; i < applicationClass.getCountriesArray().length(); i++)
			{
				try
				{
					if (applicationClass.getCountriesArray().getJSONObject(i).getString("coId").equals(countryId))
					{
						countryName = applicationClass.getCountriesArray().getJSONObject(i).getString("coTitle");
						break;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			bizCountryField.setText(countryName);

			// A latitude of empty or exactly "0" counts as no location and empties the location
			// field; a non-numeric latitude or longitude makes parseDouble throw.
			if (!TextUtils.isEmpty(supplierObject.getValue("suppLatitude")) && !supplierObject.getValue("suppLatitude").equals("0"))
			{
				Double latVal = Double.parseDouble(supplierObject.getValue("suppLatitude"));
				Double lngVal = Double.parseDouble(supplierObject.getValue("suppLongitude"));
				// Built from the parsed Double values, so the text follows Java's double
				// formatting. For example, "12.50" and "-3.250" show as "12.5, -3.25".
				String latLongStr = latVal + ", " + lngVal;
				bizLocationField.setText(latLongStr);

				Log.w(TAG, "Shop location: " + latLongStr);
			}
			else
			{
				Log.e(TAG, "Shop location lat: " + supplierObject.getValue("suppLatitude"));
				bizLocationField.setText("");
			}
		}
	}

	/**
	 * Sends the local "orderAction" broadcast with filter "showOrHideTabs" and flag false; called
	 * before each editor fragment is opened.
	 */
	private void tabsBroadcast()
	{
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
		Intent intent = new Intent("orderAction");

		Bundle bundle = new Bundle();
		bundle.putString("filter", "showOrHideTabs");
		bundle.putBoolean("filterBoolean", false);
		intent.putExtras(bundle);

		localBroadcastManager.sendBroadcast(intent);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Log.d(TAG, "Registering receiver for change in data mode");
		// Registered in onStart and unregistered in onStop, so each start registers it once.
		LocalBroadcastManager.getInstance(appContext).registerReceiver(dataChangeReceiver, new IntentFilter("shopAction"));
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Pairs with onStart so the receiver only hears "shopAction" while the fragment is
		// started.
		LocalBroadcastManager.getInstance(appContext).unregisterReceiver(dataChangeReceiver);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.w(TAG, "On resume.");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.w(TAG, "On destroy");
		LocalBroadcastManager.getInstance(appContext).unregisterReceiver(dataChangeReceiver);
	}

	/**
	 * Acts only on filter "refreshShopDetails"; other filters are logged and ignored.
	 */
	private BroadcastReceiver dataChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v(TAG, "onReceive at broadcast receiver");
			Bundle b = intent.getExtras();
			if(b != null) {
				String filter = b.getString("filter");
				Log.w(TAG, "Filter type received is: " + filter);

				if (!TextUtils.isEmpty(filter)) {
					switch (filter) {
						// A refresh refills the list in place, so the spinner's adapter shows the
						// refreshed suppliers, and the shop shown stays shown with its new details.
						case "refreshShopDetails":
							// Clearing and refilling keeps the list object the spinner adapter
							// holds.
							allSuppObjects.clear();
							allSuppObjects.addAll(applicationClass.fetchSupplierDetails());

							Log.w(TAG, "Total wh objects: "+ allSuppObjects.size());

							for (DataObject_Supplier supplier : allSuppObjects) {
								// Re-points supplierObject to the refreshed object with the same
								// "_id"; if none matches, the old object stays shown.
								if (supplier.getValue("_id").equals(supplierObject.getValue("_id"))) supplierObject = supplier;
							}
							// The adapter exists only if the list had two or more suppliers when
							// the view was created.
							if (shopChooser.getAdapter() != null) ((Adapter_Spinner_Shop_Wh) shopChooser.getAdapter()).notifyDataSetChanged();
							setShopData();

							break;
					}
				}
			}
			else
			{
				Log.e(TAG, "bundle is null ");
			}
		}
	};
}
