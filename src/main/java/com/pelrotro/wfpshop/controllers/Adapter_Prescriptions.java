/*
 * Binds prescription JSON objects to RecyclerView rows and reports taps on a row's request view to
 * the rest of the app. Each bind shows the description, or the basket title when the description
 * is empty. It also shows a comma-joined summary of the basket items, the warehouse title, and a
 * circular icon taken from the first basket item. A tap sends a local "requestsAction" broadcast
 * carrying the row's current adapter position. Every bound holder is remembered in holdersInUse,
 * so getHolder can find the one now showing a given position.
 */
package com.pelrotro.wfpshop.controllers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter_Prescriptions extends RecyclerView.Adapter<Adapter_Prescriptions.DataObjectHolder> {


    /**
     * Log tag shared by every message from this adapter.
     */
    private final String TAG = "Adap_Prescriptions";

    private Context appContext;
    /**
     * The caller's list itself, held by reference; getItemCount and each bind read it directly.
     */
    private ArrayList<JSONObject> dataItemsArray;

    /**
     * Caches one row's child views; itemObject and itemId are replaced on every bind.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {
        public JSONObject itemObject;
        public String itemId;

        private ImageView prodIconView;
        private TextView  itemDescriptionView;
        private TextView  requestItemView;
        private TextView  basketItemsView;
        private TextView  warehouseTitleView;

        private DataObjectHolder(View itemView) {
            super(itemView);

            prodIconView = itemView.findViewById(R.id.prodIconView);
            itemDescriptionView = itemView.findViewById(R.id.itemDescription);
            requestItemView = itemView.findViewById(R.id.requestItem);
            basketItemsView = itemView.findViewById(R.id.basketItems);
            warehouseTitleView = itemView.findViewById(R.id.warehouseTitle);
        }
    }

    //---------------------this is the container for all the holders of the view elements---------------------------------
    private ArrayList<DataObjectHolder> holdersInUse = new ArrayList<>();


    /**
     * data must be non-null, since its size is read right away for the log line.
     */
    public Adapter_Prescriptions(Context context, ArrayList<JSONObject> data) {
        appContext = context;
        dataItemsArray = data;
        Log.d(TAG, "Start of adapter. Items: " + dataItemsArray.size());
    }

    @Override
    public Adapter_Prescriptions.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_prescription, parent, false);
        return new Adapter_Prescriptions.DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(Adapter_Prescriptions.DataObjectHolder holder, int position) {
        // getString throws JSONException for a missing key, and the catch below only prints it.
        // The row then keeps whatever fields were set before the failure, plus the rest from its
        // last use.
        try {

            holder.itemObject = dataItemsArray.get(position);
            holder.itemId = holder.itemObject.getString("prId");

            String description = "";
            // An empty prDescription falls back to baskTitle: {"prDescription":"",
            // "baskTitle":"Weekly"} shows "Weekly".
            if (!TextUtils.isEmpty(holder.itemObject.getString("prDescription"))) {
                description = holder.itemObject.getString("prDescription");
            } else {
                description = holder.itemObject.getString("baskTitle");
            }

            holder.itemDescriptionView.setText(description);


            String name = "";
            // baskItems holds a JSON array encoded as a string, so it is parsed here rather than
            // read with getJSONArray.
            JSONArray basketArray = new JSONArray(holder.itemObject.getString("baskItems"));
            JSONObject basketItem;
            for(int x=0; x<basketArray.length(); x++){
                basketItem = basketArray.getJSONObject(x);
                // {itemTitle:"Rice", itemQuantity:"2", itemUnit:"kg"} adds "Rice - 2  kg, ". Every
                // entry, the last included, ends in ", ".
                name =  name + basketItem.getString("itemTitle") + " - " + basketItem.getString("itemQuantity") + "  " + basketItem.getString("itemUnit") + ", ";
            }

            // name stays empty only when the basket array has no elements; the row then shows the
            // full_basket string.
            if(TextUtils.isEmpty(name)){
                name = appContext.getString(R.string.full_basket);
            }

            holder.basketItemsView.setText(name);
            holder.warehouseTitleView.setText(holder.itemObject.getString("warehouseTitle"));


            // The row icon comes from the first basket item only; with no items or no icon the row
            // shows the generic icon, not what the recycled holder last showed.
            Glide.with(appContext).load(R.drawable.ic_food_gen).into(holder.prodIconView);
            if(basketArray.length()>0){
                basketItem = basketArray.getJSONObject(0);
                String itemIcon = basketItem.getString("itemIcon");
                if (!TextUtils.isEmpty(itemIcon)) {
                    // itemIcon is a file name relative to uploads/general on the assets host.
                    String fullUrl = Constants.getAssetsUrl("uploads/general/" + itemIcon);

                    Log.v(TAG, "Full icon url: " + fullUrl);


                    // centerCrop fits the bitmap first; the overridden setResource then swaps in a
                    // circular drawable instead of the plain bitmap.
                    Glide.with(appContext)
                            .asBitmap()
                            .load(fullUrl)
                            .apply(new RequestOptions().centerCrop())
                            .into(new BitmapImageViewTarget(holder.prodIconView) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(appContext.getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    holder.prodIconView.setImageDrawable(circularBitmapDrawable);
                                }
                            });

                }
            }


            // The position is read at click time, not captured at bind. A row that has moved since
            // its bind therefore reports where it now is.
            holder.requestItemView.setOnClickListener(view -> {
                sendBroadcast(holder.getAdapterPosition());
            });

            Log.d(TAG, "Add holder to list of holders in use. Position: " + position);
            // The contains check keeps each holder listed once, so the list grows only with the
            // number of holders created.
            if (!holdersInUse.contains(holder)) holdersInUse.add(holder);

        } catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return dataItemsArray.size();
    }



    /**
     * The holder that shows the adapter position, or null when no row shows it.
     */
    public Adapter_Prescriptions.DataObjectHolder getHolder(int holderPosition) {
        Log.d(TAG, "Get holder at position: " + holderPosition);
        // Linear search by current adapter position. A holder that no longer shows a row reports
        // RecyclerView.NO_POSITION and never matches.
        for (Adapter_Prescriptions.DataObjectHolder holder : holdersInUse) {
            if (holder.getAdapterPosition() == holderPosition) return holder;
        }
        return null;
    }




    /**
     * LocalBroadcastManager delivers only inside this app process. A receiver picks the event by
     * the "filter" extra and reads "itemPosition".
     */
    private void sendBroadcast(int holderPosition){
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(appContext);
        Intent intent = new Intent("requestsAction");
        intent.putExtra("filter", "refreshRequestsList");
        intent.putExtra("itemPosition", holderPosition);
        bManager.sendBroadcast(intent);
    }
}
