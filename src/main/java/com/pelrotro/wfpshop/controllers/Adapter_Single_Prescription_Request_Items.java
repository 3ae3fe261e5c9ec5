/*
 * Shows each prescription request as a row from template_agent_kind_detail: one line with the
 * beneficiary's name, phone and location, and a block listing the basket items. The basket is
 * stored on each request as a JSON string under baskItems and is parsed again on every bind. Each
 * item line shows its delivery state and batch number, with fallbacks when those keys are absent.
 */
package com.pelrotro.wfpshop.controllers;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pelrotro.wfpshop.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter_Single_Prescription_Request_Items extends RecyclerView.Adapter<Adapter_Single_Prescription_Request_Items.DataObjectHolder> {
    private final String TAG = "ADAP_Single_Presc_Items";
    private Context appContext;
    /**
     * Must be non-null, since getItemCount calls length() on it.
     */
    private JSONArray dataItemsArray;


    static class DataObjectHolder extends RecyclerView.ViewHolder {
        /**
         * Set on every bind but not read in this adapter.
         */
        String itemPosition = "0";
        private TextView itemDetailsView, itemBeneficiaryDetailView;

        private DataObjectHolder(View itemView) {
            super(itemView);
            itemDetailsView = itemView.findViewById(R.id.itemDetails);
            itemBeneficiaryDetailView = itemView.findViewById(R.id.itemBeneficiaryDetail);
        }
    }

    public Adapter_Single_Prescription_Request_Items(JSONArray myDataSet, Context context) {
        this.dataItemsArray = myDataSet;
        this.appContext = context;

        // Serialises the whole data set for the log, so this cost grows with the number of
        // requests.
        Log.w(TAG, "Start of: " + TAG + " with: " + new Gson().toJson(this.dataItemsArray));
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_agent_kind_detail, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        Log.d(TAG, "In bind view");
        holder.itemPosition = String.valueOf(position);

        try {
            JSONObject item = dataItemsArray.getJSONObject(position);

            // For example "Ana - 555 - Town" from fullName, phoneNumber and fullLocation. Any
            // missing key throws and the row keeps its old text.
            String beneficiaryDetail = item.getString("fullName") + " - " + item.getString("phoneNumber") + " - " + item.getString("fullLocation");
            holder.itemBeneficiaryDetailView.setVisibility(View.VISIBLE);
            holder.itemBeneficiaryDetailView.setText(beneficiaryDetail);

            // baskItems holds the array as text, so it is parsed here on each bind rather than
            // read with getJSONArray.
            JSONArray basketitems = new JSONArray(item.getString("baskItems"));

            StringBuilder itemsDetail = new StringBuilder();

            for (int i = 0; i < basketitems.length(); i++) {

                JSONObject basketItem = basketitems.getJSONObject(i);

                // Only the exact string "1" gives "Yes"; a missing key or any other value gives
                // "No".
                String itemDelivered = basketItem.has("itemDelivered") && basketItem.getString("itemDelivered").equals("1") ? "Yes" : "No";
                String itemBatchNo = basketItem.has("itemBatchNo") ? basketItem.getString("itemBatchNo") : "N/A";

                // An item with title Rice, quantity 2, unit kg and no batch yields "→ Rice - 2 kg
                // (N/A) - " followed by the delivered label and "No". Each line ends with a blank
                // line.
                itemsDetail.append("\u2192 " + basketItem.getString("itemTitle") + " - " + basketItem.getString("itemQuantity") + " " + basketItem.getString("itemUnit") + " (" + itemBatchNo + ") - " + appContext.getString(R.string.delivered) + ": " + itemDelivered);
                itemsDetail.append("\n\n");
            }
            holder.itemDetailsView.setText(itemsDetail.toString());


        } catch (Exception e) {
            // Any failure part-way leaves the details text from the previous bind in place.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return dataItemsArray.length();
    }// END OF RECYCLER VIEW ITEMS FIDDLING
}
