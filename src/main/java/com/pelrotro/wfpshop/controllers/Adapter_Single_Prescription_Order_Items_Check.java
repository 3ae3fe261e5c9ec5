/*
 * Binds a JSONArray of order items to rows inflated from template_p_order_detail_check and lets
 * the user tick each one. The checkbox listener writes into the JSONObject taken from the array
 * itself, so the caller's array carries the ticks. Every holder that gets bound is remembered in
 * holdersInUse, so getHolder can later find the row showing a given adapter position. Icons come
 * from the assets URL through Glide and are drawn as circles, with a bundled drawable when an item
 * has no icon name.
 */
package com.pelrotro.wfpshop.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RecyclerView adapter that shows each prescription order item as a row with icon, title, quantity
 * and unit, and a checkbox whose tick it keeps on the item as "itemDelivered" ("1" or "0").
 */
public class Adapter_Single_Prescription_Order_Items_Check extends RecyclerView.Adapter<Adapter_Single_Prescription_Order_Items_Check.DataObjectHolder> {
    private static final String TAG = "ADAP_Single_P_Order_Ch";
    private Context appContext;
    /**
     * Replaced by the constructor argument, which must be non-null because getItemCount calls
     * length() on it.
     */
    private JSONArray dataItemsArray = new JSONArray();

    // Keeps reference to bound holders so items can be manipulated outside the adapter.
    private ArrayList<DataObjectHolder> holdersInUse = new ArrayList<>();

    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        /**
         * Text form of the position at the last bind; it is not read anywhere in this adapter.
         */
        String itemPosition = "0";
        private ImageView prodIconView;
        private TextView itemTitleView, itemQtyUnitView;
        /**
         * Public, like itemObject, so code holding a row from getHolder can read the tick and the
         * bound item.
         */
        public CheckBox itemCheckView;
        public JSONObject itemObject;

        private DataObjectHolder(View itemView) {
            super(itemView);
            prodIconView = itemView.findViewById(R.id.prodIconView);
            itemTitleView = itemView.findViewById(R.id.itemTitle);
            itemQtyUnitView = itemView.findViewById(R.id.orderQtyUnit);
            itemCheckView = itemView.findViewById(R.id.itemCheck);
        }
    }

    /**
     * Keeps the caller's array by reference, so later edits to it and the ticks written on binding
     * are shared both ways.
     */
    public Adapter_Single_Prescription_Order_Items_Check(JSONArray myDataSet, Context context) {
        this.dataItemsArray = myDataSet;
        this.appContext = context;

        // Serialises the whole data set for the log, so this cost grows with the number of items.
        Log.w(TAG, "Start of: " + TAG + " with: " + new Gson().toJson(this.dataItemsArray));
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_p_order_detail_check, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        Log.d(TAG, "In bind view");

        Log.d(TAG, "Add holder to list of holders in use");
        // The contains check stops a rebound holder from being added twice. Holders are never
        // removed, so the list only grows to the number of holders ever created.
        if (!holdersInUse.contains(holder)) holdersInUse.add(holder);

        holder.itemPosition = String.valueOf(position);
        try {
            // Throws when the entry is not an object; the catch below then leaves the row showing
            // its previous item.
            holder.itemObject = dataItemsArray.getJSONObject(position);
            // The tick is kept on the item as "itemDelivered", so a recycled row shows its own item's tick
            holder.itemCheckView.setOnCheckedChangeListener(null);
            // The listener was detached just before, so this does not fire a write. Without that,
            // an item with no itemDelivered key shown in a ticked recycled row would gain
            // "itemDelivered":"0" just from being displayed.
            holder.itemCheckView.setChecked(holder.itemObject.optString("itemDelivered").equals("1"));
            holder.itemCheckView.setOnCheckedChangeListener((box, checked) -> {
                try {
                    // Stores "1" or "0" as strings, matching the equals("1") read above and the
                    // check in the request items adapter.
                    holder.itemObject.put("itemDelivered", checked ? "1" : "0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
            // getString throws if itemTitle is missing, which skips the quantity and the icon, so
            // those keep the old row's values.
            holder.itemTitleView.setText(holder.itemObject.getString("itemTitle"));

            // For example, itemQuantity "2" and itemUnit "box" give "2 box".
            String qtyUnit = holder.itemObject.getString("itemQuantity") + " " + holder.itemObject.getString("itemUnit");
            holder.itemQtyUnitView.setText(qtyUnit);

            // optString yields an empty string when the key is absent, which selects the fallback
            // branch.
            String iconImage = holder.itemObject.optString("itemIcon");

            // An empty or absent icon name shows the generic icon, not the previous row's image.
            if (!TextUtils.isEmpty(iconImage)) {
                String fullIcon = Constants.getAssetsUrl("uploads/general/" + iconImage);
                Log.v(TAG, "Full icon url: " + fullIcon);

                // Loading into this holder's view replaces any earlier Glide request for the same
                // view, so a fast scroll can't land an old image here.
                Glide.with(appContext)
                        .asBitmap()
                        .load(fullIcon)
                        .apply(new RequestOptions().centerCrop())
                        .into(new BitmapImageViewTarget(holder.prodIconView) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                // Overriding setResource turns the loaded bitmap into a circular
                                // drawable before it is shown.
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(appContext.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                holder.prodIconView.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            } else {
                // The bundled icon also goes through Glide so that it cancels a pending remote
                // load into this view.
                Glide.with(appContext).load(R.drawable.ic_food_gen).into(holder.prodIconView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return dataItemsArray.length();
    }// END OF RECYCLER VIEW ITEMS FIDDLING

    /**
     * The holder that shows the adapter position, or null when no row shows it.
     */
    public DataObjectHolder getHolder(int position) {

        Log.d(TAG, "Get holder at position: "+position);
        // Holders in the list can be off screen or recycled. Each reports its current position,
        // and the first match is returned.
        for (DataObjectHolder holder : holdersInUse) {
            if (holder.getAdapterPosition() == position) return holder;
        }
        return null;
    }
}
