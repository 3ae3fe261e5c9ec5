/*
 * Lets a customer pick a village from the application's locations list and, when the account gets
 * disbursements, tick a scope-card option showing its balance. Picking a suggestion stores the
 * village ID and title in fields; the next button checks that the field still shows that title,
 * then copies the choice, the checkbox state and the balance into Activity_Dashboard's static
 * fields and replaces this screen with the product list. The balance comes from a Customers/fetch
 * request sent when the view is created; its reply only fills and shows the checkbox, and is
 * dropped once the view is gone.
 */
package com.pelrotro.wfpshop.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;

import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.ConnectionDetector;
import com.pelrotro.wfpshop.communication.Constants;
import com.pelrotro.wfpshop.communication.Utility_HTTP_Volley;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.controllers.components.StringWithTag;
import com.pelrotro.wfpshop.views.components.BaseFragment;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Customers choose the village to buy in before the product list, and, when their account gets
 * disbursements, whether to pay with the scope card up to its balance.
 */
public class Fragment_Location_Scope extends BaseFragment {
	public static final String TAG = "Frag_LocationCheck";

	@BindView(R.id.locationField)
	AutoCompleteTextView locationField;

	@BindView(R.id.scopeCardOption)
	CheckBox scopeCardOption;

	@BindView(R.id.scopeNext1)
	LinearLayout scopeNext1;

	/**
	 * Held here until the next button copies them out; both stay null until a suggestion is
	 * picked.
	 */
	private String chosenLocationId, chosenLocationTitle;
	private double scopeBalance = 0;

	private Common applicationClass;
	private Context appContext;
	/**
	 * Example: a balance of 12.5 formats as USD 12.50.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("'USD '#0.00");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getActivity();
		applicationClass = (Common) getActivity().getApplication();

		// Shows a back arrow in the hosting activity's action bar.
		ActionBar actionBar = ((AppCompatActivity) appContext).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View fragmentContent = inflateAndBind(inflater, container, R.layout.fragment_location_scope_check);

		// Touches on empty space must not reach the views stacked beneath this fragment.
		fragmentContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});

		/********************************
		 * Village autocomplete
		 ********************************/
		ArrayList<StringWithTag> villagesList = new ArrayList<>();
		// Each entry needs vTitle and vId; an entry missing either is logged and left out of the
		// suggestions.
		for (int i = 0; i < applicationClass.getLocationsArray().length(); i++) {
			try {
				JSONObject villageObject = applicationClass.getLocationsArray().getJSONObject(i);
				villagesList.add(new StringWithTag(villageObject.getString("vTitle"), villageObject.getString("vId")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		final ArrayAdapter<StringWithTag> villagesAdapter = new ArrayAdapter<>(appContext,
				android.R.layout.select_dialog_item, villagesList.toArray(new StringWithTag[0]));

		// Suggestions appear after one typed character.
		locationField.setThreshold(1);
		locationField.setAdapter(villagesAdapter);
		locationField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, final View view, int i, long l) {
				// Only a picked suggestion sets the village, taken while the field still shows it
				chosenLocationId = villagesAdapter.getItem(i).getTag();
				chosenLocationTitle = villagesAdapter.getItem(i).toString();
				Log.d(TAG, "ID selected: " + chosenLocationId);
			}
		});

		scopeNext1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Example: picking a village and then typing one more letter leaves the ID set but
				// the text no longer equal to the title, so the error shows and the screen does
				// not move on.
				if (TextUtils.isEmpty(chosenLocationId) || !locationField.getText().toString().equals(chosenLocationTitle)) {
					locationField.setError(getString(R.string.please_enter));
					return;
				}
				try {
					// Hides the keyboard before the screen changes; any failure here is only
					// logged and does not stop the move.
					InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					View v = getActivity().getCurrentFocus();
					if (v != null)
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Activity_Dashboard.chosenLocationId = chosenLocationId;
				Activity_Dashboard.chosenLocationTitle = chosenLocationTitle;
				// An unticked checkbox passes false; scopeBalance is 0 unless a reply set it.
				Activity_Dashboard.custToUseDisbursement = scopeCardOption.isChecked();
				Activity_Dashboard.custScopeBalance = scopeBalance;
				((AppCompatActivity) appContext).getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.content_frame, new Fragment_Products())
						.addToBackStack(null)
						.commit();
			}
		});

		// Runs on every view creation, so coming back from the product list fetches the balance
		// again.
		serverConnection();
		return fragmentContent;
	}

	/**
	 * Fetches the customer's account: whether it gets disbursements, and its scope balance
	 */
	private void serverConnection() {
		// Offline, no request is sent and the scope-card option stays as the layout left it.
		if (!new ConnectionDetector(appContext).isConnectedToInternet()) {
			applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
			return;
		}
		Map<String, String> params = new HashMap<>();
		try {
			JSONObject requestObj = new JSONObject();
			requestObj.put("appSignature", URLEncoder.encode(applicationClass.md5(applicationClass.checkAppSignature(appContext)), "UTF-8"));
			requestObj.put("userId", applicationClass.fetchCurrentUser().getValue("_id"));
			params.put("requestData", requestObj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		Utility_HTTP_Volley.getInstance().openConnection("dataQuery", Constants.getApiUrl("Customers/fetch"), "POST", params, response -> {
			// The binding nulls this field on unbind, so a reply arriving after the view is gone
			// is ignored.
			if (scopeCardOption == null) return;
			try {
				Object json = new JSONTokener(response).nextValue();
				// The status is trimmed before comparing with 00; a reply that is not JSON, such
				// as the empty text a failed request yields, ends in the catch below with the
				// retry toast.
				if (json instanceof JSONObject && "00".equals(((JSONObject) json).getString("status").trim())) {
					JSONArray customers = ((JSONObject) json).getJSONArray("customers");
					// Only the first customer counts, and only the flag value 1 shows the option.
					if (customers.length() > 0 && "1".equals(customers.getJSONObject(0).getString("custGetsDisbursement"))) {
						// A balance that does not parse as a number also ends in the catch with
						// the retry toast.
						scopeBalance = Double.parseDouble(customers.getJSONObject(0).getString("custScopeBalance"));
						String optionText = getString(R.string.wfp_card) + " - " + getString(R.string.scope_balance) + " " + decimalFormat.format(scopeBalance);
						scopeCardOption.setText(optionText);
						scopeCardOption.setVisibility(View.VISIBLE);
					}
				} else if (json instanceof JSONObject && ((JSONObject) json).has("message")) {
					applicationClass.customToast(appContext, ((JSONObject) json).getString("message"), Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				e.printStackTrace();
				applicationClass.customToast(appContext, getString(R.string.error_please_retry), Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Ask the dashboard to manage its drawer
		Intent dashboardMgtIntent = new Intent("dashboardMgtAction");
		dashboardMgtIntent.putExtra("filter", "manageDrawer");
		dashboardMgtIntent.putExtra("filterBoolean", false);
		LocalBroadcastManager.getInstance(appContext).sendBroadcast(dashboardMgtIntent);
	}
}
