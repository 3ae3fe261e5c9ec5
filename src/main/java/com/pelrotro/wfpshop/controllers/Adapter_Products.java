/*
 * Binds product JSON objects to RecyclerView rows and lets the user add, increase and decrease
 * each product's quantity. A bind takes the starting quantity and row cost from the cart array
 * passed at construction, and shows the retailer rating, an estimated distance and the brand's
 * circular icon. Each tap changes the holder's own quantity and the static running totals on
 * Activity_Dashboard. When a disbursement is in use, an add is checked against the customer's
 * scope balance first. A first add also requires every item already saved under "cartItems" in
 * shared preferences to have the same prRetailerId. Every change ends with a local
 * "dashboardMgtAction" broadcast of the totals, and holders are stored by position for getHolder.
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
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.Constants;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.Activity_Dashboard;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_Products extends RecyclerView.Adapter<Adapter_Products.DataObjectHolder> {

    /**
     * Log tag shared by every message from this adapter.
     */
    private final String TAG = "Adap_Products";

    private Context appContext;
    private ArrayList<JSONObject> dataItemsArray;
    /**
     * One brand for the whole list; its pbIcon is drawn on every row.
     */
    private JSONObject brandObject;


    private MySharedPreferences sPrefsManager;
    /**
     * Only read in this file, on each bind. The tap handlers change holder state and the dashboard
     * totals, not this array.
     */
    private JSONArray  currentCartItems;
    /**
     * Used only for its customToast helper.
     */
    private Common applicationClass;


    public class DataObjectHolder extends RecyclerView.ViewHolder {

        public JSONObject itemObject;
        public String itemId;
        /**
         * Set on the first add through the add-to-cart button, and cleared when the quantity drops
         * to zero.
         */
        public boolean itemAdded = false;
        public int itemQuantity = 0;
        /**
         * Kept as the raw JSON string and parsed again on each tap; a non-numeric price throws
         * NumberFormatException inside the listener.
         */
        private String itemPrice;
        private String itemMSUnit;

        private ImageView prodIconView;
        private TextView itemUnitView;
        private TextView addToCartView;
        private TextView itemsCostView;
        private RelativeLayout addToCartOptions;

        private ImageView itemRemove;
        private ImageView itemAdd;
        private TextView itemCountView;

        private TextView retailerTitle;
        private RatingBar retailerRating;

        private TextView estimateDistance;


        /**
         * Child views are looked up once per inflated row and reused across binds.
         */
        private DataObjectHolder(View itemView) {
            super(itemView);

            prodIconView = itemView.findViewById(R.id.prodIconView);
            itemUnitView = itemView.findViewById(R.id.itemUnitView);
            addToCartView = itemView.findViewById(R.id.addToCart);
            itemsCostView = itemView.findViewById(R.id.itemsCost);

            addToCartOptions = itemView.findViewById(R.id.addToCartOptions);
            itemRemove = itemView.findViewById(R.id.itemRemove);
            itemAdd = itemView.findViewById(R.id.itemAdd);
            itemCountView = itemView.findViewById(R.id.itemCount);

            retailerTitle = itemView.findViewById(R.id.retTitle);
            retailerRating = itemView.findViewById(R.id.ratingBar);

            estimateDistance = itemView.findViewById(R.id.estimateDistance);
        }
    }


    //---------------------this is the container for all the holders of the view elements---------------------------------
    private ArrayList<DataObjectHolder> holdersInUse = new ArrayList<>();
    /**
     * Always prints two decimals: 0.5 formats as "0.50", 12.3 as "12.30".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#0.00");


    /**
     * currentItems must be non-null: each bind loops over it. data must also be non-null, since
     * its size is logged here.
     */
    public Adapter_Products(Context context, ArrayList<JSONObject> data, JSONObject brand, JSONArray currentItems, Common application) {
        appContext = context;
        dataItemsArray = data;
        brandObject = brand;
        currentCartItems = currentItems;
        applicationClass = application;
        sPrefsManager = new MySharedPreferences(context);
        Log.d(TAG, "Start of adapter. Items: " + dataItemsArray.size());
    }

    @Override
    public Adapter_Products.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_product, parent, false);
        return new Adapter_Products.DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(Adapter_Products.DataObjectHolder holder, int position) {
        // Any exception in binding is printed and ends the bind, leaving the rest of the row as it
        // was last shown.
        try {
            holder.itemObject = dataItemsArray.get(position);
            holder.itemId = holder.itemObject.getString("prId");
            holder.itemPrice = holder.itemObject.getString("prPrice");
            holder.itemMSUnit = holder.itemObject.getString("prBrandMS");
            holder.itemUnitView.setText(holder.itemMSUnit);
            // The unit price is shown as its raw string; only computed totals pass through
            // decimalFormat.
            holder.itemsCostView.setText(holder.itemPrice);

            // itemQuantity lives on the holder, so a recycled holder starts again from none; a cart
            // entry below sets the row's own count.
            holder.itemQuantity = 0;
            holder.itemCountView.setText(String.valueOf(holder.itemQuantity));

            double addedCost = 0;
            int addedQty = 0;

            JSONObject cartItem;
            boolean addedToCart = false;
            // The first cart entry whose cartItemProductId matches wins; the break ignores any
            // later duplicates.
            for(int x=0; x<currentCartItems.length(); x++){
                cartItem = currentCartItems.getJSONObject(x);
                if(holder.itemId.equals(cartItem.getString("cartItemProductId"))){
                    addedToCart = true;
                    holder.itemQuantity = cartItem.getInt("cartItemQuantity");
                    // The cost uses the price recorded in the cart entry, not the product's
                    // current prPrice.
                    addedCost = Double.parseDouble(cartItem.getString("cartItemProductPrice"));
                    addedQty = holder.itemQuantity;
                    break;
                }
            }

            if(addedToCart){
                // A cart price of "2.5" with quantity 3 gives 7.5, shown as "7.50".
                double costAdded = addedCost*addedQty;
                try {
                    holder.itemsCostView.setText(decimalFormat.format(costAdded));
                    holder.itemCountView.setText(String.valueOf(holder.itemQuantity));
                } catch (Exception e){
                    e.printStackTrace();
                    // Returning here skips the visibility, retailer and icon setup and the click
                    // listeners for this bind.
                    return;
                }
            }

            if(addedToCart){
                holder.addToCartView.setVisibility(View.GONE);
                holder.addToCartOptions.setVisibility(View.VISIBLE);
                // Binding a row already in the cart also broadcasts, carrying the current totals
                // unchanged, so the dashboard refreshes.
                sendBroadcast(holder.getAdapterPosition());
            } else {
                holder.addToCartView.setVisibility(View.VISIBLE);
                holder.addToCartOptions.setVisibility(View.GONE);
            }



            // retailerReviewsExtra must exist on every product. A non-numeric retRating makes
            // Float.parseFloat throw, and the outer catch stops the bind.
            JSONObject retailerObject = holder.itemObject.getJSONObject("retailerReviewsExtra");
            holder.retailerTitle.setText(retailerObject.getString("retTitle"));
            holder.retailerRating.setRating(Float.parseFloat(retailerObject.getString("retRating")));
            // Only the exact string "0" counts as unknown. "3.2" shows "3.2 Km", and "0.0" is
            // shown as "0.0 Km".
            if(!TextUtils.isEmpty(retailerObject.getString("retEstDistance")) && !retailerObject.getString("retEstDistance").equals("0")) {
                String kmeters = retailerObject.getString("retEstDistance") + " Km";
                holder.estimateDistance.setText(kmeters);
                holder.estimateDistance.setVisibility(View.VISIBLE);
            } else {
                // The unknown text is set even though the view is hidden, so it is ready if only
                // the visibility changes.
                holder.estimateDistance.setText(appContext.getString(R.string.unknown));
                holder.estimateDistance.setVisibility(View.GONE);
            }
            holder.retailerTitle.setVisibility(View.VISIBLE);
            holder.retailerRating.setVisibility(View.VISIBLE);


            String brandIcon = brandObject.getString("pbIcon");
            if (!TextUtils.isEmpty(brandIcon)) {
                String fullUrl = Constants.getAssetsUrl("uploads/general/" + brandIcon);

                Log.v(TAG, "Full icon url: " + fullUrl);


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

            } else {
                // With no brand icon, the generic food drawable is made circular the same way, so
                // every row's icon has one shape.
                Glide.with(appContext)
                        .asBitmap()
                        .load(R.drawable.ic_food_gen)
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


            // Tapping add-to-cart makes the first unit; later units go through itemAdd.
            holder.addToCartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //check if bnk disb, and see if the disb will not be exceeded
                    if(Activity_Dashboard.custToUseDisbursement){

                        // With a total of 95 and a price of 10 against a balance of 100, the new
                        // total 105 exceeds the balance, so a toast shows and nothing changes. A
                        // total exactly equal to the balance is allowed.
                        double totalCostOfItems = Activity_Dashboard.totalCostOfItems;
                        double newItemCost = totalCostOfItems + Double.parseDouble(holder.itemPrice);
                        if(newItemCost > Activity_Dashboard.custScopeBalance){
                            applicationClass.customToast(appContext, appContext.getString(R.string.total_exceeds_scope_balance), Toast.LENGTH_SHORT);
                            return;
                        }
                    }


                    //VERIFY NEW ITEM ADDED BELONGS TO A RETAILER ALREADY IN THE CART
                    boolean validRetailer = true;
                    // The saved cart is a JSON array string, and each entry's cartItemProductObj
                    // is itself JSON text parsed on its own. An empty cart passes. A JSONException
                    // is printed and keeps whatever result the loop had reached.
                    try {
                        String cartItems = sPrefsManager.getSharedPreferences().getString("cartItems", "");
                        if(!TextUtils.isEmpty(cartItems)){

                            Log.w(TAG, "CART ITEMS: " + cartItems);

                            JSONArray  itemsArray = new JSONArray(cartItems);
                            JSONObject itemObject;
                            JSONObject itemProductObject;
                            for(int x=0; x<itemsArray.length(); x++){
                                itemObject = itemsArray.getJSONObject(x);
                                itemProductObject = new JSONObject(itemObject.getString("cartItemProductObj"));

                                String existingRetailerId = itemProductObject.getString("prRetailerId");

                                Log.e(TAG, "Compare existing retailer: " + existingRetailerId + " to potential new: " + holder.itemObject.getString("prRetailerId"));

                                if(!holder.itemObject.getString("prRetailerId").equals(existingRetailerId)){
                                    validRetailer = false;
                                    break;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(!validRetailer){
                        applicationClass.customToast(appContext, appContext.getString(R.string.you_can_only_buy_same_seller), Toast.LENGTH_SHORT);
                        return;
                    }

                    // Quantity rises from the holder's current count, which is 0 after a bind with
                    // no cart entry.
                    holder.itemAdded = true;
                    holder.itemQuantity = holder.itemQuantity+1;

                    holder.itemCountView.setText(String.valueOf(holder.itemQuantity));


                    // This counts products, not units: only this first add raises it, and only
                    // removing the last unit lowers it.
                    Activity_Dashboard.totalProductsAdded = Activity_Dashboard.totalProductsAdded + 1;

                    // The row shows price times the new quantity; the total, as with the +/-
                    // buttons, grows by the one unit price added.
                    double costAdded = Double.parseDouble(holder.itemPrice) * holder.itemQuantity;
                    holder.itemsCostView.setText(decimalFormat.format(costAdded));

                    Activity_Dashboard.totalCostOfItems = Activity_Dashboard.totalCostOfItems + Double.parseDouble(holder.itemPrice);

                    holder.addToCartView.setVisibility(View.GONE);
                    holder.addToCartOptions.setVisibility(View.VISIBLE);
                    // The broadcast carries the totals as they stand after this add.
                    sendBroadcast(holder.getAdapterPosition());
                }
            });

            holder.itemRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The quantity is decremented before the check. Going from 1 to 0 restores the
                    // add-to-cart button and lowers the product count by one.
                    holder.itemQuantity = holder.itemQuantity-1;
                    if(holder.itemQuantity > 0){
                        holder.itemCountView.setText(String.valueOf(holder.itemQuantity));
                        double costAdded = Double.parseDouble(holder.itemPrice) * holder.itemQuantity;
                        holder.itemsCostView.setText(decimalFormat.format(costAdded));
                    } else {
                        holder.itemAdded = false;
                        Activity_Dashboard.totalProductsAdded = Activity_Dashboard.totalProductsAdded - 1;

                        holder.addToCartView.setVisibility(View.VISIBLE);
                        holder.addToCartOptions.setVisibility(View.GONE);
                        // The row goes back to showing the raw unit price, as an unbound row does.
                        holder.itemsCostView.setText(holder.itemPrice);
                    }


                    // Runs in both branches, so each removal takes exactly one unit price off the
                    // total.
                    Activity_Dashboard.totalCostOfItems = Activity_Dashboard.totalCostOfItems - Double.parseDouble(holder.itemPrice);

                    sendBroadcast(holder.getAdapterPosition());
                }
            });

            // Runs the same balance check as the first add but no retailer check, and leaves
            // totalProductsAdded alone.
            holder.itemAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //check if bnk disb, and see if the disb will not be exceeded
                    if(Activity_Dashboard.custToUseDisbursement){

                        double totalCostOfItems = Activity_Dashboard.totalCostOfItems;
                        double newItemCost = totalCostOfItems + Double.parseDouble(holder.itemPrice);
                        if(newItemCost > Activity_Dashboard.custScopeBalance){
                            applicationClass.customToast(appContext, appContext.getString(R.string.total_exceeds_scope_balance), Toast.LENGTH_SHORT);
                            return;
                        }
                    }

                    // With a price of "4.00", a quantity going from 2 to 3 shows "12.00", and the
                    // total grows by 4.
                    holder.itemQuantity = holder.itemQuantity+1;
                    holder.itemCountView.setText(String.valueOf(holder.itemQuantity));

                    double costAdded = Double.parseDouble(holder.itemPrice) * holder.itemQuantity;
                    holder.itemsCostView.setText(decimalFormat.format(costAdded));

                    Activity_Dashboard.totalCostOfItems = Activity_Dashboard.totalCostOfItems + Double.parseDouble(holder.itemPrice);

                    sendBroadcast(holder.getAdapterPosition());
                }
            });

            Log.d(TAG, "Add holder to list of holders in use. Position: " + position);
            // Kept at its position: a rebound holder takes the place of the row it now shows.
            while (holdersInUse.size() <= position) holdersInUse.add(null);
            // Binding position 5 first into an empty list pads slots 0 to 4 with null. A holder's
            // old slot is not cleared when it is rebound elsewhere.
            holdersInUse.set(position, holder);

        } catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return dataItemsArray.size();
    }



    /**
     * Returns null for a padded slot and throws IndexOutOfBoundsException past the highest bound
     * position. The holder returned may since have been rebound to another row.
     */
    public Adapter_Products.DataObjectHolder getHolder(int holderPosition) {
        Log.d(TAG, "Get holder at position: " + holderPosition);
        return holdersInUse.get(holderPosition);
    }





    /**
     * The totals are read from the static dashboard fields at send time; the receiver must use the
     * extra key "totalCostOfITems" spelled exactly as here.
     */
    private void sendBroadcast(int holderPosition){
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(appContext);
        Intent intent = new Intent("dashboardMgtAction");
        intent.putExtra("filter", "refreshCartMenuItem");
        intent.putExtra("itemPosition", holderPosition);
        intent.putExtra("totalCount", Activity_Dashboard.totalProductsAdded);
        intent.putExtra("totalCostOfITems", Activity_Dashboard.totalCostOfItems);
        bManager.sendBroadcast(intent);
    }
}
