/*
 * Lists the items of one prescription order with title, quantity, unit and icon, and marks in red
 * those the order's delivery report records as not delivered. Each row's JSON object supplies the
 * text fields and an icon file name, which Glide loads as a circular image from the assets URL, or
 * else a generic icon is shown. The order's "ordDelReport" is a string holding a JSON array,
 * parsed again on every bind and scanned for an entry with the same title and quantity.
 */
package com.pelrotro.wfpshop.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter_Single_Prescription_Order_Items extends RecyclerView.Adapter<Adapter_Single_Prescription_Order_Items.DataObjectHolder> {

    private final String TAG = "ADAP_Single_Presc_Order";
    private JSONArray dataItemsArray;
    /**
     * Only its "ordDelReport" value is read, and only while binding.
     */
    private JSONObject orderJSONObject;

    private Context appContext;

    public Adapter_Single_Prescription_Order_Items(JSONObject orderJSONObject, JSONArray dataItemsArray, Context appContext) {
        this.orderJSONObject = orderJSONObject;
        this.dataItemsArray = dataItemsArray;
        this.appContext = appContext;

        Log.w(TAG, "Start of: " + TAG + " with: " + new Gson().toJson(this.dataItemsArray));
    }

    static class DataObjectHolder extends RecyclerView.ViewHolder {

        String itemPosition = "0";

        private TextView itemQtyView, itemTitleView, itemUnitView;
        private ImageView prodIconView;

        private LinearLayout entireOrderView;

        private DataObjectHolder(View vi) {
            super(vi);

            entireOrderView = vi.findViewById(R.id.entireOrderView);
            prodIconView = vi.findViewById(R.id.prodIconView);
            itemQtyView = vi.findViewById(R.id.orderQty);
            itemTitleView = vi.findViewById(R.id.itemTitle);
            itemUnitView = vi.findViewById(R.id.itemUnit);
        }
    }

    @NonNull
    @Override
    public DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_p_order_detail, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final DataObjectHolder holder, int position) {

        Log.d(TAG, "In bind view");

        holder.itemPosition = String.valueOf(position);
        // A recycled view may still be red from a row that was not delivered
        holder.entireOrderView.setBackground(null);

        // A missing "itemTitle", "itemQuantity", "itemUnit" or "itemIcon" throws here and skips
        // the rest, including the delivery check; the background has already been cleared, so such
        // a row is never red.
        try {

            JSONObject itemObject = dataItemsArray.getJSONObject(position);

            holder.itemTitleView.setText(itemObject.getString("itemTitle"));
            holder.itemQtyView.setText(itemObject.getString("itemQuantity"));
            holder.itemUnitView.setText(itemObject.getString("itemUnit"));

            // Image file name
            String iconFileName = itemObject.getString("itemIcon");

            // Without an icon the row shows the generic one, not a recycled view's earlier icon
            if (!TextUtils.isEmpty(iconFileName)) {

                // Icons come from the same "uploads/general/" folder under the assets URL that the
                // wholesaler product rows use.
                String imageFullFilePath = Constants.getAssetsUrl("uploads/general/" + iconFileName);

                Log.v(TAG, "Full icon url: " + imageFullFilePath);

                Glide.with(appContext)
                        .asBitmap()
                        .load(imageFullFilePath)
                        .apply(new RequestOptions().centerCrop())
                        .into(new BitmapImageViewTarget(holder.prodIconView) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(appContext.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                holder.prodIconView.setImageDrawable(circularBitmapDrawable);
                            }
                        });

            } else {
                // This fallback loads straight into the view, so it is not cropped to a circle
                // like the downloaded icon.
                Glide.with(appContext).load(R.drawable.ic_food_gen).into(holder.prodIconView);
            }

            if (orderJSONObject.has("ordDelReport")) {

                // A report string that is not a valid JSON array throws JSONException, which the
                // catch below prints.
                JSONArray allCheckResults = new JSONArray(orderJSONObject.getString("ordDelReport"));

                for (int x = 0; x < allCheckResults.length(); x++) {

                    JSONObject oldItemObject = allCheckResults.getJSONObject(x);

                    // Matching compares strings exactly, so a quantity of "2" does not match
                    // "2.0"; the break means only the first matching report entry counts.
                    if (oldItemObject.getString("itemTitle").equals(itemObject.getString("itemTitle")) &&
                            oldItemObject.getString("itemQuantity").equals(itemObject.getString("itemQuantity"))) {

                        // Is it checked or not
                        if (oldItemObject.getString("itemDelivered").equals("0")) {

                            Log.e(TAG, "indicate not delivered");
                            // Only an "itemDelivered" of exactly "0" turns the row red; any other
                            // value leaves the cleared background.
                            holder.entireOrderView.setBackgroundColor(Color.parseColor("#ED3333"));
                        }

                        break;
                    }
                }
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
