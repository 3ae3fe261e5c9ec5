/*
 * Lists the lines of one order as RecyclerView rows showing quantity, title and line cost. The
 * constructor flag chooses how each array entry is read: as a string of the form
 * title#quantity#unitPrice, or as a JSON object with "productTitle", "productQuantity" and
 * "productUnitPrice". Either way the cost is unit price times quantity, shown through
 * String.valueOf and so without fixed decimals.
 */
package com.pelrotro.wfpshop.controllers;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrotro.wfpshop.R;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter_Single_Order_Items extends RecyclerView.Adapter<Adapter_Single_Order_Items.DataObjectHolder> {

    private final String TAG = "ADAPTER_Order_Items";
    private JSONArray dataItemsArray;
    /**
     * Fixed for the adapter's lifetime; every row of the array must be in the chosen form.
     */
    private boolean oldOrdersStyle;

    public Adapter_Single_Order_Items(boolean oldOrdersStyle, JSONArray dataItemsArray) {
        this.oldOrdersStyle = oldOrdersStyle;
        this.dataItemsArray = dataItemsArray;

        Log.d(TAG, "Start of: " + TAG);
    }

    class DataObjectHolder extends RecyclerView.ViewHolder {

        String itemPosition = "0";

        private TextView itemQtyView, itemTitleView, itemCostView;

        private DataObjectHolder(View vi) {
            super(vi);

            itemQtyView = vi.findViewById(R.id.orderQty);
            itemTitleView = vi.findViewById(R.id.itemTitle);
            itemCostView = vi.findViewById(R.id.itemCost);
        }
    }

    @NonNull
    @Override
    public DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_s_order_detail, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DataObjectHolder holder, int position) {

        holder.itemPosition = String.valueOf(position);

        // Any exception below is only printed, so a recycled row can keep values from an earlier
        // position in the views not yet set.
        try {

            if (oldOrdersStyle) {
                String orderDetailsItem = dataItemsArray.getString(position);
                // For example "Rice#2#1.5" splits into title "Rice", quantity "2" and price "1.5",
                // giving a cost of "3.0". A title containing "#" shifts the fields, and fewer than
                // three parts throws after the earlier views are set.
                String[] splittedDetails = orderDetailsItem.split("#");

                Log.w(TAG, "One item details: " + orderDetailsItem + " Separated detail is: " + Arrays.toString(splittedDetails));

                holder.itemQtyView.setText(splittedDetails[1]);
                holder.itemTitleView.setText(splittedDetails[0]);

                double priceOneItem = Double.parseDouble(splittedDetails[2]);
                double qtyItem = Double.parseDouble(splittedDetails[1]);

                holder.itemCostView.setText(String.valueOf(priceOneItem * qtyItem));
            } else {
                JSONObject itemObject = dataItemsArray.getJSONObject(position);
                holder.itemQtyView.setText(itemObject.getString("productQuantity"));
                holder.itemTitleView.setText(itemObject.getString("productTitle"));
                // The quantity is parsed as a double, so "2" and "2.0" both work; "4.25" times "2"
                // shows "8.5".
                holder.itemCostView.setText(String.valueOf(Double.parseDouble(itemObject.getString("productUnitPrice")) * Double.parseDouble(itemObject.getString("productQuantity"))));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return this.dataItemsArray.length();
    }
}
