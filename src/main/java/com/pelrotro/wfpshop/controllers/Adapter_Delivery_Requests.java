/*
 * Shows delivery requests as RecyclerView rows, each built from a DataObject_Generic whose
 * "jsonDetails" value holds the request JSON with a nested "orderDetail" object.
 * onCreateViewHolder inflates the row and the holder caches its views. onBindViewHolder then
 * parses the JSON, fills description, cost, from/to details and time, and picks a background
 * colour and a status label from "servStatus". The chosen language is read once in the constructor
 * and decides whether status codes appear raw or as Somali strings. Tapping a row opens
 * Fragment_Single_Order_Agent with the parsed request and order objects.
 */
package com.pelrotro.wfpshop.controllers;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.storage.DataObjects;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.Fragment_Single_Order_Agent;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class Adapter_Delivery_Requests extends RecyclerView.Adapter<Adapter_Delivery_Requests.DataObjectHolder> {

    private final String TAG = "ADAPTER_Del_Requests";
    /**
     * Read once when the adapter is built, defaulting to "en"; a later language change shows only
     * in a newly built adapter.
     */
    private String languageInUse;
    private Context appContext;
    /**
     * Held by reference, not copied, so a caller that changes this list must notify the adapter to
     * keep rows and getItemCount in step.
     */
    private ArrayList<DataObjects.DataObject_Generic> dataItemsArray;
    private Common applicationClass;

    public Adapter_Delivery_Requests(Context passedContext, ArrayList<DataObjects.DataObject_Generic> passedDataItemsArray,
                                     Common passedCommonApplication) {
        this.appContext = passedContext;
        this.dataItemsArray = passedDataItemsArray;
        this.applicationClass = passedCommonApplication;
        languageInUse = new MySharedPreferences(appContext).getSharedPreferences().getString("chosenLanguage", "en");
        Log.d(TAG,"Start of: "+TAG);
    }

    /**
     * Caches a row's views plus the JSON parsed for the current binding, so the click listener
     * reads the data of whatever position the holder shows at tap time.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        String itemPosition = "0";
        private LinearLayout fullItemLayout;
        private TextView
                itemDescriptionView,
                itemCostView,
                itemStatusView,
                pickUpLocationView,
                dropOffLocationView,
                timeOrderedView;
        private JSONObject dataObject;
        private JSONObject orderDataObject;

        private DataObjectHolder(View itemView) {
            super(itemView);
            fullItemLayout = itemView.findViewById(R.id.fullItemLayout);
            itemDescriptionView = itemView.findViewById(R.id.itemDescription);
            itemCostView = itemView.findViewById(R.id.itemCost);
            itemStatusView = itemView.findViewById(R.id.itemStatus);
            pickUpLocationView = itemView.findViewById(R.id.pickUpLocation);
            dropOffLocationView = itemView.findViewById(R.id.dropOffLocation);
            timeOrderedView = itemView.findViewById(R.id.timeOrdered);
        }
    }

    @NonNull
    @Override
    public DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_delivery_request, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final DataObjectHolder holder, final int position) {
        holder.itemPosition = String.valueOf(position);
        // One try covers the whole bind. A missing key or bad JSON stops it at that step, so later
        // views keep what an earlier binding of this recycled holder put there, and the exception
        // is only printed.
        try {
            DataObjects.DataObject_Generic dataObject = dataItemsArray.get(position);
            // The stored string is parsed again on every bind; getJSONObject throws if
            // "orderDetail" is absent or not an object.
            holder.dataObject = new JSONObject(dataObject.getValue("jsonDetails"));
            holder.orderDataObject = holder.dataObject.getJSONObject("orderDetail");
            holder.itemDescriptionView.setText(holder.dataObject.getString("ordDescription"));
            holder.itemCostView.setText(holder.dataObject.getString("servCost"));
            // For example, if the from string is "From" and sellerDetail is "Shop A", the text is
            // "FROM:\nShop A", with the label on its own line.
            String fromLocation = appContext.getString(R.string.from).toUpperCase()+":\n"+
                    holder.dataObject.getString("sellerDetail");
            String toLocation = appContext.getString(R.string.to).toUpperCase()+":\n"+
                    holder.dataObject.getString("buyerDetail");
            holder.pickUpLocationView.setText(fromLocation);
            holder.dropOffLocationView.setText(toLocation);
            holder.timeOrderedView
                    .setText(applicationClass.getFriendlyFromMysql(holder.dataObject.getString("servDateTime"),true));
            String orderStatus = holder.dataObject.getString("servStatus");
            // There is no default case, so an unrecognised status leaves the background from the
            // holder's previous binding.
            switch (orderStatus) {
                case "ENROUTE":
                case "IN_TRANSIT":
                    holder.fullItemLayout.setBackgroundColor(Color.parseColor("#E88713"));
                    break;
                case "DELIVERED":
                    holder.fullItemLayout.setBackgroundColor(Color.parseColor("#089929"));
                    break;
                case "CANCELLED":
                    holder.fullItemLayout.setBackgroundColor(Color.parseColor("#ED3333"));
                    break;
                case "PENDING":
                    holder.fullItemLayout.setBackgroundColor(Color.parseColor("#6B8ACB"));
                    break;
            }
            // Only "so" maps status codes to Somali resources; every other language shows the raw
            // code such as "IN_TRANSIT", and an unknown code under "so" gives an empty label.
            if (languageInUse.equals("so")) {
                String status = "";
                switch (orderStatus) {
                    case "IN_TRANSIT":
                        status = appContext.getString(R.string.in_transit_somalia);
                        break;
                    case "DELIVERED":
                        status = appContext.getString(R.string.delivered_somali);
                        break;
                    case "CANCELLED":
                        status = appContext.getString(R.string.cancelled_somali);
                        break;
                    case "PENDING":
                        status = appContext.getString(R.string.pending_somali);
                        break;
                    case "ENROUTE":
                        status = appContext.getString(R.string.enroute_somali);
                        break;
                }
                holder.itemStatusView.setText(status);
            } else {
                holder.itemStatusView.setText(orderStatus);
            }
            // When the request is still PENDING but its order's "ordStatus" is ENROUTE, this
            // overrides the steps above with the ENROUTE colour and the translated enroute label.
            // For example, servStatus "PENDING" with ordStatus "DELIVERED" keeps the PENDING look.
            if (orderStatus.equals("PENDING") && holder.orderDataObject.getString("ordStatus").equals("ENROUTE")) {
                holder.fullItemLayout.setBackgroundColor(Color.parseColor("#E88713"));
                if (languageInUse.equals("so")) {
                    holder.itemStatusView.setText(appContext.getString(R.string.enroute_somali));
                } else {
                    holder.itemStatusView.setText(appContext.getString(R.string.enroute));
                }
            }
            // The listener runs later, outside the try, so appContext must be an AppCompatActivity
            // or the cast throws on tap; replace swaps out whatever sits in content_frame, and
            // addToBackStack lets Back return to this list.
            holder.itemView.setOnClickListener(view -> {
                Log.v(TAG,"Item status click");
                ((AppCompatActivity)appContext).getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame,
                                Fragment_Single_Order_Agent.newInstance(holder.dataObject,holder.orderDataObject))
                        .addToBackStack(null)
                        .commit();
            });
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public int getItemCount() {
        return dataItemsArray.size();
    }
}
