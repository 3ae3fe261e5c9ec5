/*
 * Shows one product offered by several wholesalers as RecyclerView rows, and lets a buyer set how
 * many of each go in the cart. Binding reads the row's JSON object and looks its "stId" up in the
 * cart array to restore any saved quantity and line cost. It then fills the wholesaler details
 * from "supplierReviewsExtra" and loads the brand icon with Glide. The add, plus and minus buttons
 * change the holder's quantity and the static totals on Activity_Dashboard, then broadcast those
 * totals locally so the dashboard can refresh its cart menu item. Each bound holder is also kept
 * in a list that getHolder reads by index.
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.Constants;
import com.pelrotro.wfpshop.views.Activity_Dashboard;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter_Products_WH extends RecyclerView.Adapter<Adapter_Products_WH.DataObjectHolder> {

    private final String TAG = "Adap_Products_WH";

    /**
     * Always two decimals; 12.5 shows as "12.50" and 0.5 as "0.50".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#0.00");

    /**
     * Used for Glide requests, string and drawable resources, and the LocalBroadcastManager
     * instance.
     */
    private Context appContext;

    /**
     * One JSON object per row; getItemCount returns its size, and binding reads "stId",
     * "stUnitPrice", "stBrandMS" and "supplierReviewsExtra" from each.
     */
    private ArrayList<JSONObject> dataItemsArray;

    /**
     * The adapter only reads this array, while binding; button taps change the holder and
     * dashboard totals but never this array.
     */
    private JSONArray currentCartItems;
    /**
     * Only its "pbIcon" value is read, and the same icon is used on every row.
     */
    private JSONObject brandObject;

    /**
     * A holder is appended each time a bind gets as far as its listeners, and the list is never
     * cleared, so one recycled holder can appear several times. The indexes follow bind order, not
     * adapter positions.
     */
    private ArrayList<DataObjectHolder> holdersInUse = new ArrayList<>();

    public Adapter_Products_WH(Context appContext, ArrayList<JSONObject> dataItemsArray, JSONObject brandObject, JSONArray currentCartItems) {
        this.appContext = appContext;
        this.dataItemsArray = dataItemsArray;
        this.brandObject = brandObject;

        this.currentCartItems = currentCartItems;
        Log.d(TAG, "Start of adapter. Items: " + dataItemsArray.size());
    }

    /**
     * Holds the row's views and its cart state; the click listeners change itemAdded and
     * itemQuantity on the holder itself, and the public fields can be read through getHolder.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {

        String itemPosition = "0";

        public boolean itemAdded = false;
        public int itemQuantity = 0;

        public String itemId;
        private String itemPrice, itemMSUnit;

        public JSONObject itemObject;

        private ImageView prodIconView;

        private RelativeLayout addToCartOptions;

        private TextView itemUnitView, addToCartView,
                itemsCostView, itemCountView;

        private TextView wholesalerTitle, estimateDistance;

        private RatingBar wholesalerRating;

        private ImageView itemRemove, itemAdd;

        private DataObjectHolder(View vi) {
            super(vi);

            prodIconView = vi.findViewById(R.id.prodIconView);
            itemUnitView = vi.findViewById(R.id.itemUnitView);
            addToCartView = vi.findViewById(R.id.addToCart);
            itemsCostView = vi.findViewById(R.id.itemsCost);

            addToCartOptions = vi.findViewById(R.id.addToCartOptions);

            itemRemove = vi.findViewById(R.id.itemRemove);
            itemAdd = vi.findViewById(R.id.itemAdd);
            itemCountView = vi.findViewById(R.id.itemCount);

            wholesalerTitle = vi.findViewById(R.id.whTitle);
            wholesalerRating = vi.findViewById(R.id.ratingBar);
            estimateDistance = vi.findViewById(R.id.estimateDistance);
        }
    }

    @NonNull
    @Override
    public DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_product_wh, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final DataObjectHolder holder, int position) {

        // Holders are recycled, so itemAdded keeps the value of an earlier row unless the cart loop
        // overwrites it; the quantity starts again from none below.
        holder.itemPosition = String.valueOf(position);

        // A missing "stId", "stUnitPrice" or "stBrandMS" throws JSONException here and skips the
        // rest of the bind, so a recycled row keeps its earlier content and listeners.
        try {

            holder.itemObject = this.dataItemsArray.get(position);

            holder.itemId = holder.itemObject.getString("stId");
            holder.itemPrice = holder.itemObject.getString("stUnitPrice");
            holder.itemMSUnit = holder.itemObject.getString("stBrandMS");

            holder.itemUnitView.setText(holder.itemMSUnit);
            // The raw price string is shown unformatted until a cart match or a button tap
            // replaces it with a formatted cost.
            holder.itemsCostView.setText(holder.itemPrice);
            // No quantity until the cart lookup below finds the row's own.
            holder.itemQuantity = 0;
            holder.itemCountView.setText(String.valueOf(holder.itemQuantity));

            double totalPrice = 0;
            int totalCount = 0;

            boolean itemIsInCart = false;

            // A linear scan where the first entry whose "cartItemProductId" equals the row's id
            // wins; any later duplicates are ignored.
            for (int x = 0; x < currentCartItems.length(); x++) {

                JSONObject itemObject = currentCartItems.getJSONObject(x);

                if (holder.itemId.equals(itemObject.getString("cartItemProductId"))) {

                    itemIsInCart = true;

                    holder.itemAdded = true;
                    holder.itemQuantity = itemObject.getInt("cartItemQuantity");

                    // The cart entry's price is multiplied by its quantity below; for example
                    // "3.00" with quantity 4 shows "12.00".
                    totalPrice = Double.parseDouble(itemObject.getString("cartItemProductPrice"));
                    totalCount = holder.itemQuantity;

                    break;
                }
            }

            if (itemIsInCart) {
                holder.itemsCostView.setText(decimalFormat.format(totalPrice * totalCount));
                holder.itemCountView.setText(String.valueOf(holder.itemQuantity));
            }

            // An exception here (missing or unreadable supplier data) leaves those views unset.
            try {

                // The static flag hides both cart controls for suppliers, but the listeners
                // further down are still attached to the hidden views.
                if (Activity_Dashboard.isSupplier) {

                    holder.addToCartView.setVisibility(View.GONE);
                    holder.addToCartOptions.setVisibility(View.GONE);

                } else {

                    if (itemIsInCart) {
                        holder.addToCartView.setVisibility(View.GONE);
                        holder.addToCartOptions.setVisibility(View.VISIBLE);

                        // Sent on every bind of a row that is in the cart, so scrolling re-sends
                        // totals that binding itself has not changed.
                        sendBroadcast();
                    } else {
                        holder.addToCartView.setVisibility(View.VISIBLE);
                        holder.addToCartOptions.setVisibility(View.GONE);
                    }
                }

                JSONObject whExtraItem = holder.itemObject.getJSONObject("supplierReviewsExtra");

                holder.wholesalerTitle.setText(whExtraItem.getString("whTitle"));
                // The rating arrives as a string; a non-numeric value throws
                // NumberFormatException, which the catch below absorbs.
                holder.wholesalerRating.setRating(Float.parseFloat(whExtraItem.getString("whRating")));

                // An empty value or "0" hides the distance; for example "5" shows as "5 Km".
                if (TextUtils.isEmpty(whExtraItem.getString("whEstDistance")) || whExtraItem.getString("whEstDistance").equals("0")) {

                    holder.estimateDistance.setText(appContext.getString(R.string.unknown));
                    holder.estimateDistance.setVisibility(View.GONE);
                } else {

                    String distance = whExtraItem.getString("whEstDistance") + " Km";

                    holder.estimateDistance.setText(distance);
                    holder.estimateDistance.setVisibility(View.VISIBLE);
                }

                // Reached only if every wholesaler field above was read without an exception.
                holder.wholesalerTitle.setVisibility(View.VISIBLE);
                holder.wholesalerRating.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // If anything here throws before the listeners are set, the buttons keep whatever
            // listeners this recycled holder had before.
            try {
                // All rows use the brand icon, not a per-product image; a brand without one has
                // the default icon.
                String iconFileName = brandObject.optString("pbIcon");

                if (!TextUtils.isEmpty(iconFileName)) {

                    String imageFullFilePath = Constants.getAssetsUrl("uploads/general/" + iconFileName);

                    Log.v(TAG, "Full icon url: " + imageFullFilePath);

                    // The setResource override wraps the loaded bitmap in a circular drawable
                    // instead of showing it square.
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

                    // Show default icon
                    Glide.with(appContext)
                            .asBitmap()
                            .load(R.drawable.ic_food_gen)
                            .apply(new RequestOptions().centerCrop())
                            .into(new BitmapImageViewTarget(holder.prodIconView) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(appContext.getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    holder.prodIconView.setImageDrawable(circularBitmapDrawable);
                                }
                            });
                }

                // First tap on "add to cart". With itemPrice "2.50" and quantity 0, the quantity
                // becomes 1, the row shows "2.50", the product count rises by 1 and the dashboard
                // total by 2.50.
                holder.addToCartView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        holder.itemAdded = true;
                        holder.itemQuantity++;

                        holder.itemCountView.setText(String.valueOf(holder.itemQuantity));

                        // This counts distinct products in the cart, not units; only this first
                        // add and a removal down to zero change it.
                        Activity_Dashboard.totalProductsAdded++;

                        // The row shows price times the quantity; the running total grows by the
                        // one unit price added, as with itemAdd.
                        double productCost = Double.parseDouble(holder.itemPrice) * holder.itemQuantity;
                        holder.itemsCostView.setText(decimalFormat.format(productCost));
                        Activity_Dashboard.totalCostOfItems += Double.parseDouble(holder.itemPrice);

                        holder.addToCartView.setVisibility(View.GONE);
                        holder.addToCartOptions.setVisibility(View.VISIBLE);

                        sendBroadcast();
                    }
                });

                holder.itemRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The quantity drops before it is checked, so going from 1 to 0 takes the
                        // else branch. For example, price "2.50" and quantity 3 goes to 2 and
                        // shows "5.00".
                        holder.itemQuantity--;

                        if (holder.itemQuantity > 0) {

                            holder.itemCountView.setText(String.valueOf(holder.itemQuantity));

                            double productCost = Double.parseDouble(holder.itemPrice) * holder.itemQuantity;
                            holder.itemsCostView.setText(decimalFormat.format(productCost));
                        } else {
                            holder.itemAdded = false;
                            Activity_Dashboard.totalProductsAdded--;

                            holder.addToCartView.setVisibility(View.VISIBLE);
                            holder.addToCartOptions.setVisibility(View.GONE);

                            // At zero the row goes back to showing the raw unit price, as on a
                            // fresh bind.
                            holder.itemsCostView.setText(holder.itemPrice);
                        }

                        // Applies in both branches, so each tap removes exactly one unit price
                        // from the running total.
                        Activity_Dashboard.totalCostOfItems -= Double.parseDouble(holder.itemPrice);

                        sendBroadcast();
                    }
                });

                // Only reachable once the options panel is visible, after a first add; it changes
                // the unit total but not the product count.
                holder.itemAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        holder.itemQuantity++;
                        holder.itemCountView.setText(String.valueOf(holder.itemQuantity));

                        double productCost = Double.parseDouble(holder.itemPrice) * holder.itemQuantity;
                        holder.itemsCostView.setText(decimalFormat.format(productCost));
                        Activity_Dashboard.totalCostOfItems += Double.parseDouble(holder.itemPrice);

                        sendBroadcast();
                    }
                });

                Log.d(TAG, "Add holder to list of holders in use. Position: " + position);
                holdersInUse.add(holder);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return dataItemsArray.size();
    }

    /**
     * Reads by list index in bind order; an index past the list size throws
     * IndexOutOfBoundsException.
     */
    public DataObjectHolder getHolder(int index) {
        Log.d(TAG, "Get holder at position: " + index);
        return holdersInUse.get(index);
    }

    private void sendBroadcast() {
        // Tell the dashboard to refresh the cart menu item with the current totals
        LocalBroadcastManager messageBroadcaster = LocalBroadcastManager.getInstance(appContext);
        // A receiver must be registered with LocalBroadcastManager for "dashboardMgtAction"; the
        // extra keys, including the spelling "totalCostOfITems", have to match what it reads.
        Intent messageIntent = new Intent("dashboardMgtAction");
        messageIntent.putExtra("filter", "refreshCartMenuItem");
        messageIntent.putExtra("totalCount", Activity_Dashboard.totalProductsAdded);
        messageIntent.putExtra("totalCostOfITems", Activity_Dashboard.totalCostOfItems);
        messageBroadcaster.sendBroadcast(messageIntent);
    }
}
