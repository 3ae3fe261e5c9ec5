/*
 * Runs a two-step chooser for a country and then a supplier category, and ends by opening a
 * product list for that pair. onCreate reads a category id from the application's latest brand
 * object and shows a back arrow in the action bar. onCreateView fills a country autocomplete and a
 * supplier-category spinner from the application's JSON arrays, and their listeners store the
 * picked ids in fields. ViewClickHandler reads those fields: step 1 checks the country and swaps
 * the country section for the category section, and step 2 checks the category and replaces the
 * content frame with Fragment_Products_WH, passing a JSON object that holds both ids.
 */
package com.pelrotro.wfpshop.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;

import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.controllers.Adapter_Spinner_StringWTag;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.controllers.components.StringWithTag;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.components.BaseFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_State_Scope extends BaseFragment {
	public static final String TAG = "Frag_StateCheck";

	@BindView(R.id.mainScopeView)
	ViewGroup parentItem;

	@BindView(R.id.stateWrapper)
	LinearLayout stateWrapper;
	@BindView(R.id.scopeNext1)
	LinearLayout scopeNext1;

	@BindView(R.id.countryField)
	AutoCompleteTextView countryField;


	@BindView(R.id.suppCategoryWrapper)
	LinearLayout suppCategoryWrapper;
	@BindView(R.id.scopeNext2)
	LinearLayout scopeNext2;


	@BindView(R.id.suppCategoryChooser)
	Spinner suppCategoryChooser;

	/**
	 * Set to true in onCreate when an action bar exists; onStart uses it to choose the back arrow
	 * over the menu icon each time the fragment starts.
	 */
	private boolean showBackArrow = false;

	/**
	 * The country id and title come from the autocomplete click listener and the supplier category
	 * id from the spinner listener; chosenCategoryId is only read and logged in onCreate.
	 */
	private String chosenCountryId, chosenCountryTitle,
			chosenCategoryId,
			chosenSuppCategoryId;

	private Common applicationClass;
	private Context appContext;
	MySharedPreferences sPrefsManager;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor sPrefsEditor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);  // For the menu in the action bar
		// The host activity is later cast to AppCompatActivity for the action bar and the fragment
		// manager, so a host of any other type fails with a ClassCastException.
		appContext = getActivity();
		applicationClass = (Common) getActivity().getApplication();
		sPrefsManager = new MySharedPreferences(appContext);
		sharedPreferences = sPrefsManager.getSharedPreferences();
		sPrefsEditor = sPrefsManager.getMainEditor();

		// If the brand object has no "pbCategoryId", getString throws, the catch only prints it,
		// and chosenCategoryId stays null, so the log line shows "null".
		try {
			chosenCategoryId = applicationClass.getLatestBrandObject().getString("pbCategoryId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.w(TAG, "Chosen category id: " + chosenCategoryId);


		ActionBar actionBar = ((AppCompatActivity) appContext).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
			actionBar.setDisplayHomeAsUpEnabled(true);

			showBackArrow = true;
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View fragmentContent = inflateAndBind(inflater, container, R.layout.fragment_state_scope_check);

		// Returning true consumes every touch on the root view, so touches on empty areas of this
		// screen do not reach views drawn behind it.
		fragmentContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});


		ViewClickHandler viewClickHandler = new ViewClickHandler();

		/***Wire up view click listeners***/
		scopeNext1.setId(1);
		// The ids 1 and 2 replace the layout ids so that the single ViewClickHandler can switch on
		// them; these numbers must match the cases in onClick.
		scopeNext2.setId(2);
		scopeNext1.setOnClickListener(viewClickHandler);
		scopeNext2.setOnClickListener(viewClickHandler);

		/********************************
		 * Country autocomplete
		 ********************************/
		ArrayList<StringWithTag> countriesList = new ArrayList<>();
		// Each country becomes the display text "coTitle (coCapital)" tagged with its coId, so a
		// title A and capital B show as "A (B)". An entry missing any of the three keys throws
		// inside the try and is skipped, so the list can be shorter than the array.
		for (int i = 0; i < applicationClass.getCountriesArray().length(); i++) {
			try {
				JSONObject countryObject = applicationClass.getCountriesArray().getJSONObject(i);
				String forDropDownDisplay = countryObject.getString("coTitle") + " (" + countryObject.getString("coCapital") + ")";
				countriesList.add(new StringWithTag(forDropDownDisplay, countryObject.getString("coId")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Because the array is sized to the list, toArray fills and returns that same array, which
		// the ArrayAdapter then takes as its items.
		StringWithTag[] objectsArray = new StringWithTag[countriesList.size()];
		StringWithTag[] countries = countriesList.toArray(objectsArray);

		final ArrayAdapter<StringWithTag> countriesAdapter = new ArrayAdapter<>(appContext,
				android.R.layout.select_dialog_item, countries);

		// With a threshold of 1, suggestions appear after the first typed character.
		countryField.setThreshold(1);
		countryField.setAdapter(countriesAdapter);
		countryField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, final View view, int i, long l) {
				// chosenCountryId is set only by picking a suggestion; typing text alone leaves it
				// null, and step 1 takes it only while the field still shows the picked title.
				chosenCountryId = countriesAdapter.getItem(i).getTag();
				chosenCountryTitle = countriesAdapter.getItem(i).toString();
				Log.d(TAG, "ID selected: " + chosenCountryId);
			}
		});


		/********************************
		 * Supplier Type spinner
		 ********************************/
		ArrayList<StringWithTag> listForDropDown = new ArrayList<>();

		// Without school wholesale shopping, the spinner starts on a "Choose one" entry with an
		// empty tag, so selecting it sets chosenSuppCategoryId to "" and step 2 refuses it. In
		// school wholesale mode there is no placeholder, so the first matching entry is selected
		// at once.
		if (!Activity_Dashboard.schoolWholesaleShopping) {
			listForDropDown.add(new StringWithTag("Choose one", ""));
		}


		for (int i = 0; i < applicationClass.getSuppCategoriesArray().length(); i++) {
			try {
				JSONObject supplierTypeObject = applicationClass.getSuppCategoriesArray().getJSONObject(i);

				if (Activity_Dashboard.schoolWholesaleShopping) {
					// In school wholesale mode, only categories whose title is exactly
					// "Cooperative Society" (case-sensitive) are offered, and every other category
					// is skipped.
					if (supplierTypeObject.getString("supCatTitle").equals("Cooperative Society")) {
						listForDropDown.add(new StringWithTag(supplierTypeObject.getString("supCatTitle"),
								supplierTypeObject.getString("supCatId")));
					}
				} else {
					listForDropDown.add(new StringWithTag(supplierTypeObject.getString("supCatTitle"),
							supplierTypeObject.getString("supCatId")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		StringWithTag[] objectsArray2 = new StringWithTag[listForDropDown.size()];
		StringWithTag[] allTypes = listForDropDown.toArray(objectsArray2);


		final Adapter_Spinner_StringWTag suppCategoryAdapter = new Adapter_Spinner_StringWTag(appContext,
				R.layout.simple_spinner_dropdown_item, allTypes);

		suppCategoryChooser.setAdapter(suppCategoryAdapter);
		suppCategoryChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Takes the tag of the selected entry as the category id; the placeholder gives
				// "".
				chosenSuppCategoryId = suppCategoryAdapter.getItem(i).getTag();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});


		return fragmentContent;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar home button goes back through the activity's own back handling, and
		// returning true marks the item as handled.
		switch (item.getItemId()) {
			case android.R.id.home:    // When the home button is pressed...
				Log.v(TAG, "Home pressed; go back");

				if (getActivity() != null) {
					getActivity().onBackPressed();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}


	@Override
	public void onStart() {
		super.onStart();
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(appContext);
		// Ask the dashboard to manage its drawer
		Intent dashboardMgtIntent = new Intent("dashboardMgtAction");
		dashboardMgtIntent.putExtra("filter", "manageDrawer");
		dashboardMgtIntent.putExtra("filterBoolean", false);
		// The broadcast is sent on every start, including a return from the back stack, and always
		// carries false.
		mLocalBroadcastManager.sendBroadcast(dashboardMgtIntent);

		ActionBar actionBar = ((AppCompatActivity) appContext).getSupportActionBar();
		if (actionBar != null) {
			// The menu icon is used only when onCreate found no action bar; otherwise the back
			// arrow set there is applied again.
			if (!showBackArrow) {
				actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
				actionBar.setDisplayHomeAsUpEnabled(true);
			} else {
				actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.w(TAG, "On destroy");
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}


	/**
	 * **************************************
	 * The defined click listeners via a private class
	 * *************************************
	 */
	private class ViewClickHandler implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			Log.w(TAG, "ViewClickHandler.onClick() with button id " + view.getId());

			// Ids other than 1 and 2 match neither case, so those clicks are only logged.
			switch (view.getId()) {
				case 1:
					// Step 1: the field must show a country picked from the suggestions before the
					// type chooser is shown in its place.
					if (TextUtils.isEmpty(chosenCountryId) || !countryField.getText().toString().equals(chosenCountryTitle)) {
						// The error stays on the field until the country is picked from the
						// suggestions again.
						countryField.setError(getString(R.string.please_enter));
					} else {
						// Hides the keyboard from whichever view has focus. Any exception here,
						// including a null activity, is only printed, so the sections are still
						// swapped.
						try {
							InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
							View v = getActivity().getCurrentFocus();
							if (v != null)
								imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Step 2 is shown inside the same fragment by swapping visibility, and no
						// fragment transaction is made.
						stateWrapper.setVisibility(View.GONE);
						suppCategoryWrapper.setVisibility(View.VISIBLE);
					}
					break;

				case 2:
					// This check rejects both null, when no spinner selection has fired yet, and
					// the "" tag of the placeholder.
					if (TextUtils.isEmpty(chosenSuppCategoryId)) {
						applicationClass.customToast(appContext, getString(R.string.please_choose_supp_type), Toast.LENGTH_SHORT);
					} else {
						try {
							// The arguments look like
							// {"chosenCountryId":"7","chosenSuppCategoryId":"3"}, holding the ids
							// stored by the two listeners.
							JSONObject scopeChosen = new JSONObject();
							scopeChosen.put("chosenCountryId", chosenCountryId);
							// Adding to the back stack lets back navigation return from the
							// product list to this fragment.
							scopeChosen.put("chosenSuppCategoryId", chosenSuppCategoryId);
							((AppCompatActivity) appContext).getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.content_frame, Fragment_Products_WH.newInstance(scopeChosen))
									.addToBackStack(null)
									.commit();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
			}
		}


	}
}
