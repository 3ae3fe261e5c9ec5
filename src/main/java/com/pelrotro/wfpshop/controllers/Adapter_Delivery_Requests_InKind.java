/*
 * Shows in-kind delivery requests as RecyclerView rows, each a JSONObject taken from the list as
 * it is, with no parsing. onBindViewHolder builds a code-and-weight line, a cost line, a warehouse
 * pick-up line and the ordered time, then colours the row and sets a status label from
 * "servStatus". As in the other delivery adapter, language is read once in the constructor, and
 * only "so" swaps status codes for Somali strings. Tapping a row opens
 * Fragment_Single_Order_Agent_InKind with that row's JSONObject.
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
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.Fragment_Single_Order_Agent_InKind;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class Adapter_Delivery_Requests_InKind extends RecyclerView.Adapter<Adapter_Delivery_Requests_InKind.DataObjectHolder> {

    private final String TAG = "ADAPTER_Del_Req_Kind";
    private String languageInUse;
    private Context appContext;
    /**
     * The list holds the JSONObjects themselves, so each holder keeps the very instance stored in
     * the list rather than a parsed copy.
     */
    private ArrayList<JSONObject> dataItemsArray;
    private Common applicationClass;

    public Adapter_Delivery_Requests_InKind(Context passedContext, ArrayList<JSONObject> passedDataItemsArray,
                                            Common passedCommonApplication) {
        this.appContext = passedContext;
        this.dataItemsArray = passedDataItemsArray;
        this.applicationClass = passedCommonApplication;
        // Read once here with "en" as the default; rows bound later keep this language even if the
        // preference changes.
        languageInUse = new MySharedPreferences(appContext).getSharedPreferences().getString("chosenLanguage", "en");
        Log.d(TAG,"Start of: "+TAG);
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        String itemPosition = "0";
        private LinearLayout fullItemLayout;
        private TextView
                itemCodeWeightView,
                itemCostView,
                itemStatusView,
                pickUpLocationView,
                timeOrderedView;
        /**
         * Set on every bind to the list's object for that position; the click listener reads it
         * when tapped, not when bound.
         */
        private JSONObject dataObject;

        private DataObjectHolder(View itemView) {
            super(itemView);
            fullItemLayout = itemView.findViewById(R.id.fullItemLayout);
            itemCodeWeightView = itemView.findViewById(R.id.itemCodeWeight);
            itemCostView = itemView.findViewById(R.id.itemCost);
            itemStatusView = itemView.findViewById(R.id.itemStatus);
            pickUpLocationView = itemView.findViewById(R.id.pickUpLocation);
            timeOrderedView = itemView.findViewById(R.id.timeOrdered);
        }
    }

    @NonNull
    @Override
    public DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_delivery_request_in_kind, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final DataObjectHolder holder, final int position) {
        holder.itemPosition = String.valueOf(position);
        // A missing key throws JSONException and ends the bind at that step, so later views keep
        // text from an earlier binding of this recycled holder; the error is only printed.
        try {
            holder.dataObject = dataItemsArray.get(position);
            // For example, servId 42 and servTotalWeight 150 give "DLS42 - 150 Kgs"; getString
            // also turns numeric JSON values into text.
            String itemCodeAndWeight = "DLS"+holder.dataObject.getString("servId")+" - "+
                    holder.dataObject.getString("servTotalWeight")+" Kgs";
            holder.itemCodeWeightView.setText(itemCodeAndWeight);
            String orderCost = appContext.getString(R.string.cost)+": "+holder.dataObject.getString("servCost");
            holder.itemCostView.setText(orderCost);
            String wareHouseName = holder.dataObject.getString("warehouseTitle");
            String wareHouseLocation = holder.dataObject.getString("warehouseLocation");
            // For example, with the from string "From", title "Depot 1" and location "North", this
            // gives "FROM: Depot 1 - North" on one line, unlike the two-line form in the other
            // adapter.
            String pickLocation = appContext.getString(R.string.from).toUpperCase()+": "+
                    wareHouseName+" - "+wareHouseLocation;
            holder.pickUpLocationView.setText(pickLocation);
            holder.timeOrderedView
                    .setText(applicationClass.getFriendlyFromMysql(holder.dataObject.getString("servDateTime"),true));
            String orderStatus = holder.dataObject.getString("servStatus");
            // There is no default case, so an unknown status keeps the background set by the
            // previous binding.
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
            // Unlike the other adapter, no nested order status is checked, so colour and label
            // always follow servStatus alone.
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
            // The listener runs on tap, outside the try, so appContext must be an
            // AppCompatActivity for the cast; the back-stack entry lets Back return to this list.
            holder.itemView.setOnClickListener(view -> {
                Log.v(TAG,"Item status click");
                ((AppCompatActivity)appContext).getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame,
                                Fragment_Single_Order_Agent_InKind.newInstance(holder.dataObject))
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
