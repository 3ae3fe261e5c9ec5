/*
 * Shows one in-kind delivery assigned to the current delivery agent and lets the agent mark it as
 * collected or view its receipt. onCreate parses the delivery JSON from the fragment arguments.
 * onCreateView binds the views and loads the agent record, then setData fills the screen and picks
 * the action button from the delivery's status. Tapping that button calls requestDetailsView,
 * which opens a dialog: a collection-code form, or a receipt. serverConnection posts either an
 * "updateDelivery" or a "dataQuery" request, and its callback either refreshes the screen with the
 * new status or fills the receipt. onDestroy asks the requests list to refresh and restores the
 * menu icon.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.ConnectionDetector;
import com.pelrotro.wfpshop.communication.Constants;
import com.pelrotro.wfpshop.communication.Utility_HTTP_Volley;
import com.pelrotro.wfpshop.controllers.Adapter_Single_Prescription_Request_Items;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.DataObjects;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.components.BaseFragment;
import com.pelrotro.wfpshop.views.components.SimpleDialogue;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Fragment_Single_Order_Agent_InKind extends BaseFragment {
	public static final String TAG = "Frag_Single_Ord_AG_IK";
	
	private Context appContext;
	private Common applicationClass;
	private LayoutInflater layoutInflater;
	private ConnectionDetector connDetector;

	/**
	 * Content view of the receipt dialog while a delivered receipt is shown, otherwise null.
	 * showServiceReceipt writes into it when the dataQuery response arrives, and
	 * requestDetailsView resets it each time the dialog is rebuilt.
	 */
	private View receiptView = null;
	/**
	 * The delivery record this screen shows, read for servId, servStatus, warehouse and weight
	 * fields. After a successful update its servStatus is overwritten locally rather than
	 * reloaded.
	 */
	private JSONObject deliveryJSONObject;
	/**
	 * First delivery-agent record held by the application; its "_id" value identifies the agent in
	 * dataQuery requests.
	 */
	private DataObjects.DataObject_Generic agentObject;

	/**
	 * Created on first use and reused for every later tap, with its content view replaced each
	 * time.
	 */
	private SimpleDialogue simpleConfirmDialog;

	@BindView(R.id.mainOrderView) ViewGroup parentItem;
	@BindView(R.id.deliveryStatus) TextView deliveryStatusView;
	@BindView(R.id.fromDetails) TextView fromDetailsView;
	@BindView(R.id.delCode) TextView delCodeView;
	@BindView(R.id.totalWeight) TextView totalWeightView;
	@BindView(R.id.orderDetailsList) RecyclerView orderDetailsList;
	@BindView(R.id.distance) TextView distance;
	@BindView(R.id.timeOrdered) TextView timeOrdered;
	@BindView(R.id.orderPositiveAction) TextView orderPositiveAction;
	/**
	 * Set by the submit listener just before serverConnection("updateDelivery") reads them into
	 * the request. newServiceStatus is also what the success branch writes back into servStatus.
	 */
	private String newServiceStatus;
	private String statusChangeCode;

	/**
	 * Carries the delivery as a JSON string in the arguments, since a Bundle cannot hold a
	 * JSONObject; onCreate parses it back.
	 */
	public static Fragment_Single_Order_Agent_InKind newInstance(JSONObject objData) {
		Fragment_Single_Order_Agent_InKind fragment = new Fragment_Single_Order_Agent_InKind();
		Bundle args = new Bundle();
		args.putString("deliveryObject", objData.toString());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

		try {
			// If the key is absent or the string does not parse, deliveryJSONObject stays null.
			if (getArguments() != null && getArguments().containsKey("deliveryObject")) {
				deliveryJSONObject = new JSONObject(getArguments().getString("deliveryObject"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        appContext = getActivity();
        connDetector = new ConnectionDetector(appContext);

		// Casts the host to AppCompatActivity to swap the drawer icon for a back arrow; onDestroy
		// puts the menu icon back.
		ActionBar actionBar = ((AppCompatActivity) appContext).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contents = inflateAndBind(inflater, container, R.layout.fragment_single_order_agent_inkind);
		// Kept so requestDetailsView can inflate dialog layouts later, after onCreateView has
		// returned.
		layoutInflater = inflater;

		if (getActivity() != null) {
			applicationClass = (Common) getActivity().getApplication();
		}
		// Reads element 0, so the application's agent list must hold at least one entry by the
		// time this view is created.
		agentObject = applicationClass.fetchDeliveryAgentDetails().get(0);

		setData();

		return contents;
	}

	/**
	 * Runs from onCreateView and again after a successful status update, so each step is written
	 * to be repeated: the adapter is replaced and the click listener is set again.
	 */
	private void setData() {
		try {
			String locDetails = deliveryJSONObject.getString("warehouseTitle") + " - " + deliveryJSONObject.getString("warehouseLocation");
			String from = appContext.getString(R.string.from).toUpperCase() + ":" + locDetails;
			String ordered = deliveryJSONObject.getString("servDateTime");

			// The displayed order id is "DLS" followed by servId; for example, servId "42" gives
			// "DLS42".
			String orderId = "DLS" + deliveryJSONObject.getString("servId");
			String deliveryCode = getString(R.string.delivery_code) + ": " + deliveryJSONObject.getString("servDeliveryCode");
			String totalWeight = getString(R.string.weight) + ": " + deliveryJSONObject.getString("servTotalWeight") + " Kgs";

			fromDetailsView.setText(from);
			timeOrdered.setText(applicationClass.getFriendlyFromMysql(ordered, true));
			delCodeView.setText(deliveryCode);
			totalWeightView.setText(totalWeight);

			SharedPreferences sharedPreferences = new MySharedPreferences(appContext).getSharedPreferences();
            String lang = sharedPreferences.getString("chosenLanguage", "en");
			String orderStatus = deliveryJSONObject.getString("servStatus");
			// With language "so", known status codes are mapped to Somali strings. An unrecognised
			// code leaves status empty and shows, for example, "DLS42 - ". Every other language
			// shows the raw code.
			if (lang.equals("so")) {
				String status = "";
				switch (orderStatus) {
					case "PENDING": status = appContext.getString(R.string.pending_somali); break;
					case "ENROUTE": status = appContext.getString(R.string.enroute_somali); break;
					case "IN_TRANSIT": status = appContext.getString(R.string.in_transit_somalia); break;
					case "CANCELLED": status = appContext.getString(R.string.cancelled_somali); break;
					case "DELIVERED": status = appContext.getString(R.string.delivered_somali); break;
				}
				deliveryStatusView.setText(orderId + " - " + status);
			} else {
				deliveryStatusView.setText(orderId + " - " + orderStatus);
			}

            // orderDetail arrives as a JSON array encoded inside a string field, so it is parsed a
            // second time here.
            JSONArray prescriptionArray = new JSONArray(deliveryJSONObject.getString("orderDetail"));
			Adapter_Single_Prescription_Request_Items orderAdapter = new Adapter_Single_Prescription_Request_Items(prescriptionArray, appContext);
			orderDetailsList.setAdapter(orderAdapter);

			// Compares the raw servStatus with string resources. A pending status offers "mark as
			// collected". In transit hides the button. Any status containing the delivered text
			// offers the receipt. Anything else hides the button.
			if (orderStatus.equals(getString(R.string.pending))) {
				orderPositiveAction.setText(getString(R.string.mark_as_collected));
				orderPositiveAction.setVisibility(View.VISIBLE);
			} else if (orderStatus.equals(getString(R.string.in_transit))) {
				orderPositiveAction.setVisibility(View.GONE);
			} else if (orderStatus.contains(getString(R.string.delivered))) {
				orderPositiveAction.setText(getString(R.string.receipt));
				orderPositiveAction.setVisibility(View.VISIBLE);
			} else {
				orderPositiveAction.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		setClickListeners();
	}

	private void setClickListeners() {
		// Connectivity is checked before the dialog opens, because both dialog paths end in a
		// server request.
		orderPositiveAction.setOnClickListener(v -> {
			try {
				if (!connDetector.isConnectedToInternet()) {
					applicationClass.customToast(appContext, appContext.getString(R.string.no_connection), Toast.LENGTH_LONG);
					return;
				}
				requestDetailsView();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * Rebuilds the dialog content from the current servStatus on every call. The branch chosen
	 * depends on the status: a delivered status starts a dataQuery for the receipt, and any other
	 * status builds the collection form.
	 */
	private void requestDetailsView() {
		Log.w(TAG, "Delivery management dialogue");
		View mainView = null;
		receiptView = null;

		try {
			String strStatus = deliveryJSONObject.getString("servStatus");
			Log.w(TAG, "Service status: " + strStatus);

			// The dialog cannot be cancelled by back or an outside touch. It closes only through
			// the close button, the updateDelivery response, or onDestroy. If it is already
			// showing, it is dismissed before its content is swapped.
			if (simpleConfirmDialog == null) {
				simpleConfirmDialog = new SimpleDialogue(appContext);

				simpleConfirmDialog.setCancelable(false);
				simpleConfirmDialog.setCanceledOnTouchOutside(false);
				simpleConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			} else if (simpleConfirmDialog.isShowing()) {
				simpleConfirmDialog.dismiss();
			}

			// The receipt layout is kept in receiptView so showServiceReceipt can fill it once the
			// query returns.
			if (strStatus.contains(getString(R.string.delivered))) {
				mainView = layoutInflater.inflate(R.layout.template_transport_receipt_in_kind, parentItem, false);
				receiptView = mainView;
			} else {
				mainView = layoutInflater.inflate(R.layout.template_transport_complete, parentItem, false);
			}

			TextView closeButton = mainView.findViewById(R.id.close);
			LinearLayout wrapProgress = mainView.findViewById(R.id.progressWrapper);
			// Only hides the dialog; the dialog object is kept for reuse.
			closeButton.setOnClickListener(v -> {
				if (simpleConfirmDialog.isShowing()) {
					simpleConfirmDialog.dismiss();
				}
			});

			// The receipt date shows the current time, not the delivery time. When offline, the
			// method returns here and the dialog is not shown.
			if (strStatus.contains(getString(R.string.delivered))) {
				String strDate = applicationClass.getFriendlyDate(System.currentTimeMillis(), false);
				((TextView) mainView.findViewById(R.id.receiptDate)).setText(strDate);

				if (!connDetector.isConnectedToInternet()) {
					applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
					return;
				}
				serverConnection("dataQuery", wrapProgress);
			} else {
				TextView titleView = mainView.findViewById(R.id.titleView);
				TextView instructionsView = mainView.findViewById(R.id.instructionsView);
				TextView submitButton = mainView.findViewById(R.id.submit);
				TextInputLayout codeWrapper = mainView.findViewById(R.id.codeFieldWrapper);
				TextInputEditText codeField = mainView.findViewById(R.id.codeField);

				// For any status other than pending, the code field and submit button are hidden
				// and the dialog only states that the request cannot be modified.
				if (!strStatus.equals(getString(R.string.pending))) {
					submitButton.setVisibility(View.GONE);
					codeField.setVisibility(View.GONE);
					instructionsView.setText(getString(R.string.request_cannot_be_modified));
					instructionsView.setVisibility(View.VISIBLE);
				} else {
					titleView.setText(getString(R.string.mark_as_collected));
					codeWrapper.setHint(getString(R.string.enter_collection_code));
				}

				submitButton.setOnClickListener(view -> {
					// The code is sent exactly as typed; only an empty value is rejected locally.
					statusChangeCode = codeField.getText().toString();
					if (TextUtils.isEmpty(statusChangeCode)) {
						codeField.setError(getString(R.string.please_enter));
						return;
					}

					if (!connDetector.isConnectedToInternet()) {
						applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
						return;
					}
					// A collected delivery moves to the in-transit status string, which setData
					// then treats as "hide the button".
					newServiceStatus = getString(R.string.in_transit);
					serverConnection("updateDelivery", wrapProgress);
				});
			}

			try {
				// Detaches the view from any parent before setContentView, since a view can have
				// only one parent. It was inflated with attachToRoot false, so normally it has
				// none.
				if (mainView.getParent() != null) {
					((ViewGroup)mainView.getParent()).removeView(mainView);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			simpleConfirmDialog.setContentView(mainView);

			if (simpleConfirmDialog.getWindow() != null) {
				simpleConfirmDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
				simpleConfirmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}

			if (!simpleConfirmDialog.isShowing()) {
				simpleConfirmDialog.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks the first entry whose servId matches this delivery. If none matches, the receipt keeps
	 * its layout defaults. The warehouse text comes from the local record, while weight, cost and
	 * date come from the server entry.
	 */
	private void showServiceReceipt(JSONArray servicesArray) {
		Log.w(TAG, "display delivery requests. Size: " + servicesArray.length());

		JSONObject currentService = null;
		try {
			if (servicesArray.length() > 0) {
				for (int i = 0; i < servicesArray.length(); i++) {
					JSONObject objData = servicesArray.getJSONObject(i);
					if (deliveryJSONObject.getString("servId").equals(objData.getString("servId"))) {
						currentService = objData;
						break;
					}
				}

				if (currentService != null) {
					TextView delIdDateView = receiptView.findViewById(R.id.receiptCodeDates);
					TextView delCodeView = receiptView.findViewById(R.id.delCode);
					TextView delFromView = receiptView.findViewById(R.id.delFrom);
					TextView delWeightView = receiptView.findViewById(R.id.delWeight);
					TextView delCostView = receiptView.findViewById(R.id.delCost);

					String fromDetails = deliveryJSONObject.getString("warehouseTitle") + " - " + deliveryJSONObject.getString("warehouseLocation");
					String weight = currentService.getString("servTotalWeight") + " Kgs";

					String servId = "DLS" + currentService.getString("servId");
					String servDateTime = currentService.getString("servDateTime");
					String servCost = currentService.getString("servCost");

					delIdDateView.setText(getString(R.string.receipt) + ": " + servId + "\n" + getString(R.string.date) + ": " + servDateTime);
					delCodeView.setVisibility(View.GONE);
					delFromView.setText(fromDetails);
					delWeightView.setText(weight);
					delCostView.setText(servCost);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    // Method to connect to the server and fetch data;
	private void serverConnection(String requestType, LinearLayout progressWrapper) {
		// Builds a JSON payload with the app signature plus request-specific fields, posts it as
		// the "requestData" form value, and handles the reply in a callback keyed by the same
		// requestType.
		Log.v(TAG, "Start of server connection with request type: " + requestType);

		if (!connDetector.isConnectedToInternet()) {
			applicationClass.customToast(appContext, appContext.getString(R.string.no_connection), Toast.LENGTH_LONG);
			return;
		}

		if (progressWrapper != null) {
			progressWrapper.setVisibility(View.VISIBLE);
		}

		String requestUrl = "";
		Map<String, String> postValues = new HashMap<>();
		try {
			JSONObject reqObj = new JSONObject();
			String jsonString = "";

			// Sent with every request: the MD5 of the app's signature string, URL-encoded.
			String signature = applicationClass.md5(applicationClass.checkAppSignature(appContext));
			reqObj.put("appSignature", URLEncoder.encode(signature, "UTF-8"));

			switch (requestType) {
				case "dataQuery":
				    // queryType is an array of dataset names; the reply returns each dataset under
				    // the same key, read below as "delivery_requests_in_kind".
				    JSONArray jsonArray = new JSONArray();
				    jsonArray.put("delivery_requests_in_kind");

					reqObj.put("queryType", jsonArray);
					reqObj.put("trId", agentObject.getValue("_id"));
					jsonString = reqObj.toString();
					postValues.put("requestData", jsonString);
					requestUrl = "Query/general";
					break;
				case "updateDelivery":
					reqObj.put("servId", deliveryJSONObject.getString("servId"));
					reqObj.put("newStatus", newServiceStatus);
					reqObj.put("collectionCode", statusChangeCode);

					jsonString = reqObj.toString();
					postValues.put("requestData", jsonString);
					requestUrl = "DeliveryInKind/update_service";
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			applicationClass.customToast(appContext, getString(R.string.error_please_retry), Toast.LENGTH_SHORT);
			if (progressWrapper != null) {
				progressWrapper.setVisibility(View.GONE);
			}
		}

		if (!connDetector.isConnectedToInternet()) {
			applicationClass.customToast(appContext, getString(R.string.no_connection), Toast.LENGTH_SHORT);
			return;
		}

		// The request type is passed along and captured by the callback, so one listener can
		// handle both request kinds.
		Utility_HTTP_Volley.getInstance()
				.openConnection(requestType, Constants.getApiUrl(requestUrl), "POST", postValues, new Common.ResponseListener<String>() {
					@Override
					public void getResult(String appResponse) {
						if (TextUtils.isEmpty(appResponse)) {
							Log.e(TAG, "Empty response: " + appResponse);
							applicationClass.customToast(appContext, appContext.getString(R.string.error_please_retry), Toast.LENGTH_SHORT);
						} else {
							switch (requestType) {
								case "dataQuery":
									try {
										// nextValue shows the top-level JSON type before a full
										// parse. A reply that is an array or plain text is shown
										// raw in a toast.
										Object json = new JSONTokener(appResponse).nextValue();
										if (json instanceof JSONObject) {
											JSONObject jsonObject = new JSONObject(appResponse);
											String status = jsonObject.getString("status");
											if (!TextUtils.isEmpty(status)) status = status.trim();
											Log.d(TAG, "Status received is:" + status);

											// Only the trimmed status "00" is treated as success.
											// Any other value shows the server's message, or the
											// whole response if there is no message.
											if (!TextUtils.isEmpty(status) && status.contentEquals("00")) {
												applicationClass.getDB().open();
												if (jsonObject.has("delivery_requests_in_kind")) {
													showServiceReceipt(jsonObject.getJSONArray("delivery_requests_in_kind"));
												}
											} else {
												Log.e(TAG, "Error occurred with status: " + status);
												if (jsonObject.has("message"))
													applicationClass.customToast(appContext, jsonObject.getString("message"), Toast.LENGTH_SHORT);
												else applicationClass.customToast(appContext, appResponse, Toast.LENGTH_SHORT);
											}
										} else {
											Log.e(TAG, "Response is not an object: " + appResponse);
											applicationClass.customToast(appContext, appResponse, Toast.LENGTH_SHORT);
										}
									} catch (Exception e) {
										e.printStackTrace();
										Log.e(TAG, "Error occurred with response: " + appResponse);
										applicationClass.customToast(appContext, appResponse, Toast.LENGTH_SHORT);
									}
									break;
								case "updateDelivery":
									// The dialog is closed before the reply is examined, so it is
									// gone whether or not the update succeeded.
									if (simpleConfirmDialog != null && simpleConfirmDialog.isShowing()) {
										simpleConfirmDialog.dismiss();
									}

									try {
										Object json = new JSONTokener(appResponse).nextValue();
										if (json instanceof JSONObject) {
											JSONObject jsonObject = new JSONObject(appResponse);
											String status = jsonObject.getString("status");
											if (!TextUtils.isEmpty(status)) status = status.trim();
											Log.d(TAG, "Status received is:" + status);

											if (!TextUtils.isEmpty(status) && status.contentEquals("00")) {
												if (jsonObject.has("message"))
													applicationClass.customToast(appContext, jsonObject.getString("message"), Toast.LENGTH_SHORT);
												try {
													if (!TextUtils.isEmpty(newServiceStatus)) {
														// Updates the local copy of the status so setData
														// redraws for the new state. setData runs only while
														// the fragment is still added, because getString
														// throws IllegalStateException once it is detached.
														deliveryJSONObject.put("servStatus", newServiceStatus);
														if (isAdded()) setData();
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											} else {
												Log.e(TAG, "Error occurred with status: " + status);
												if (jsonObject.has("message"))
													applicationClass.customToast(appContext, jsonObject.getString("message"), Toast.LENGTH_SHORT);
												else applicationClass.customToast(appContext, appResponse, Toast.LENGTH_SHORT);
                                                if (progressWrapper != null) {
                                                    progressWrapper.setVisibility(View.GONE);
                                                }
											}
										} else {
											Log.e(TAG, "Response is not an object: " + appResponse);
											applicationClass.customToast(appContext, appResponse, Toast.LENGTH_SHORT);
                                            if (progressWrapper != null) {
                                                progressWrapper.setVisibility(View.GONE);
                                            }
										}
									} catch (Exception e) {
										e.printStackTrace();
										Log.e(TAG, "Error occurred with response: " + appResponse);
										applicationClass.customToast(appContext, appResponse, Toast.LENGTH_SHORT);
                                        if (progressWrapper != null) {
                                            progressWrapper.setVisibility(View.GONE);
                                        }
									}
									break;
							}
						}

						// Reached on every path through the callback, so the progress indicator is
						// always hidden after a reply.
						if (progressWrapper != null) {
							progressWrapper.setVisibility(View.GONE);
						}
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the toolbar home arrow is handled here; it triggers the activity's back action.
		switch (item.getItemId()) {
			case android.R.id.home:
				Log.v(TAG, "Home pressed; go back");
				if (getActivity() != null) {
					getActivity().onBackPressed();
				}
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.w(TAG, "On destroy");
		if (simpleConfirmDialog != null && simpleConfirmDialog.isShowing()) {
			simpleConfirmDialog.dismiss();
		}

		// Broadcasts a local "shopAction" intent with filter "refreshRequestsList" so any
		// listening list reloads after this screen closes.
		LocalBroadcastManager.getInstance(appContext)
				.sendBroadcast(new Intent("shopAction").putExtra("filter", "refreshRequestsList"));

		// Reverses the back-arrow swap made in onCreate.
		ActionBar actionBar = ((AppCompatActivity) appContext).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
}
