/*
 * Shows the entries of a shopping cart in a RecyclerView, one row per element of a JSONArray, each
 * inflated from the product template. Binding a row parses the product JSON stored inside the cart
 * entry, fills in the price, measure unit, quantity, retailer details and a circular category
 * icon, and wires the add and remove buttons. Those buttons change the quantity held in the row's
 * holder and the static totals in Activity_Dashboard, then send a local broadcast so the dashboard
 * can refresh. Bound holders are also recorded by position, so getHolder(position) only works for
 * positions that have already been bound.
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
import com.pelrotro.wfpshop.views.Activity_Dashboard;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter_Products_Cart extends RecyclerView.Adapter<Adapter_Products_Cart.DataObjectHolder>{
    private final String TAG = "Adap_Products_Cart";
    /**
     * Supplies the category list used to find each row's icon, and the custom toast shown when the
     * balance limit is hit.
     */
    private Common applicationClass;
    private Context appContext;
    /**
     * Cart entries as given by the caller; the row count and each row's data are read from it on
     * every bind.
     */
    private JSONArray currentCartItems;
    /**
     * Indexed by adapter position and padded with nulls, so a gap means that row has not been
     * bound yet.
     */
    private ArrayList<Adapter_Products_Cart.DataObjectHolder> holdersInUse;

    /**
     * Always prints two decimals, e.g. 0.5 shows as "0.50".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#0.00");

    /**
     * The array is kept as passed rather than copied, so changes the caller makes to it show up on
     * the next bind or count.
     */
    public Adapter_Products_Cart(Context appContext, JSONArray cartItems, Common applicationClass) {
        this.holdersInUse = new ArrayList<Adapter_Products_Cart.DataObjectHolder>();

        this.appContext = appContext;
        this.currentCartItems = cartItems;
        this.applicationClass = applicationClass;
        Log.d(TAG, "Start of adapter. Items: " + this.currentCartItems.length());
    }

    /**
     * Holds one row's views together with the state its click listeners change; the quantity and
     * flags stay with the holder object, not with the cart entry.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {

        private ImageView prodIconView;
        private TextView itemUnitView;
        private TextView addToCartView;
        private TextView itemsCostView;
        // Quantity controls, shown once the item is in the cart
        private RelativeLayout addToCartOptions;
        private ImageView itemRemove;
        private ImageView itemAdd;
        private TextView itemCountView;

        // Retailer details
        private TextView retailerTitle;
        private RatingBar retailerRating;
        private TextView estimateDistance;

        // Item global values
        String itemPosition = "0";
        public String itemId;
        private String itemMSUnit;
        private String itemPrice;
        public JSONObject itemObject;
        public boolean itemAdded = false;
        /**
         * Kept across rebinding; a bind only replaces it when a matching cart entry is found.
         */
        public int itemQuantity = 0;

        private DataObjectHolder (View itemView) {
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

    @Override
    public Adapter_Products_Cart.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_product, parent, false);

        return new Adapter_Products_Cart.DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final Adapter_Products_Cart.DataObjectHolder holder, final int position) {

        Log.d(TAG, "Add holder to list of holders in use");
        // Kept at its position: a rebound holder takes the place of the row it now shows.
        while (holdersInUse.size() <= position) holdersInUse.add(null);
        holdersInUse.set(position, holder);

        holder.itemPosition = String.valueOf(position);

        try{
            // The product is stored as a JSON string under "cartItemProductObj", so it is parsed
            // again into an object on each bind.
            holder.itemObject = new JSONObject(this.currentCartItems.getJSONObject(position).getString("cartItemProductObj"));
            holder.itemId = holder.itemObject.getString("prId");
            holder.itemPrice = holder.itemObject.getString("prPrice");
            holder.itemMSUnit = holder.itemObject.getString("prBrandMS");
            holder.itemUnitView.setText(holder.itemMSUnit);
            holder.itemsCostView.setText(holder.itemPrice);
            // Shows whatever quantity this holder already carries; the loop below overwrites it
            // when a cart entry matches the product.
            holder.itemCountView.setText(String.valueOf(holder.itemQuantity));

            boolean itemAlreadyChoosen = false;
            // Looks for the first cart entry whose product id equals this row's prId and takes its
            // quantity and price from it, e.g. price "2.50" with quantity 3 gives 7.5, shown as
            // "7.50".
            for (int i=0; i<this.currentCartItems.length(); i++){
                JSONObject currentObj = this.currentCartItems.getJSONObject(i);
                if(holder.itemId.equals(currentObj.getString("cartItemProductId"))){
                    itemAlreadyChoosen = true;

                    holder.itemAdded = true;
                    holder.itemQuantity = currentObj.getInt("cartItemQuantity");
                    double itemPriceDouble = Double.parseDouble(currentObj.getString("cartItemProductPrice"));
                    double cartItemCost = itemPriceDouble * holder.itemQuantity;

                    holder.itemsCostView.setText(decimalFormat.format(cartItemCost));
                    holder.itemCountView.setText(String.valueOf(holder.itemQuantity));
                    break;
                }
            }

            if(itemAlreadyChoosen){
                holder.addToCartView.setVisibility(View.GONE);
                holder.addToCartOptions.setVisibility(View.VISIBLE);

                // Sent on every bind of a matched item, so the dashboard receives the current
                // totals even when nothing was clicked.
                this.sendBroadcast(holder.getAdapterPosition());
            } else {
                holder.addToCartView.setVisibility(View.VISIBLE);
                holder.addToCartOptions.setVisibility(View.GONE);
            }

            JSONObject retailerReviewExtra = holder.itemObject.getJSONObject("retailerReviewsExtra");

            holder.retailerTitle.setText(retailerReviewExtra.getString("retTitle"));
            holder.retailerRating.setRating(Float.parseFloat(retailerReviewExtra.getString("retRating")));
            // An empty string or the literal "0" hides the distance; any other value is shown with
            // " Km" appended, e.g. "3.2 Km".
            if(TextUtils.isEmpty(retailerReviewExtra.getString("retEstDistance")) || retailerReviewExtra.getString("retEstDistance").equals("0")){
                holder.estimateDistance.setVisibility(View.GONE);
            } else {
                String distanceInKm = retailerReviewExtra.getString("retEstDistance") + " Km";
                holder.estimateDistance.setText(distanceInKm);
                holder.estimateDistance.setVisibility(View.VISIBLE);
            }
            holder.retailerTitle.setVisibility(View.VISIBLE);
            holder.retailerRating.setVisibility(View.VISIBLE);

            String assetsUrl = null;
            // Matches the entry's category id against the application's category list; with no
            // match assetsUrl stays null and the bundled generic food icon is loaded instead.
            for (int i=0; i<this.applicationClass.getCategoriesArray().length(); i++){
                JSONObject currCategory = this.applicationClass.getCategoriesArray().getJSONObject(i);
                if(currCategory.getString("prodCatId").equals(currentCartItems.getJSONObject(position).getString("cartItemProductCategory"))){
                    assetsUrl = currCategory.getString("prodCatIcon");
                    break;
                }
            }

            // The bitmap is center-cropped and then wrapped in a circular drawable before it is
            // placed in the row's icon view.
            Glide.with(this.appContext)
                .asBitmap()
                .load(!TextUtils.isEmpty(assetsUrl) ? Constants.getAssetsUrl("uploads/general/" + assetsUrl) : R.drawable.ic_food_gen)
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

            holder.addToCartView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only when disbursement is in use, one more unit must fit the scope balance:
                    // with a total of 10.00, a price of 2.50 and a balance of 12.00, 12.50 exceeds
                    // it, so a toast is shown and nothing changes.
                    if(Activity_Dashboard.custToUseDisbursement && ((Activity_Dashboard.totalCostOfItems + Double.parseDouble(holder.itemPrice)) > Activity_Dashboard.custScopeBalance)){
                        applicationClass.customToast(appContext ,appContext.getString(R.string.total_exceeds_scope_balance), Toast.LENGTH_SHORT);
                        return;
                    }

                    holder.itemAdded = true;
                    // Starting from 0, the first tap makes the quantity 1, so the cost added below
                    // equals one unit price.
                    holder.itemQuantity += 1;

                    holder.itemCountView.setText(String.valueOf(holder.itemQuantity));

                    // Counts distinct products in the cart, not units; the plus button further
                    // down leaves it unchanged.
                    Activity_Dashboard.totalProductsAdded += 1;

                    double cartItemPrice = Double.parseDouble(holder.itemPrice);
                    double cartItemCost = cartItemPrice * holder.itemQuantity;

                    holder.itemsCostView.setText(decimalFormat.format(cartItemCost));

                    Activity_Dashboard.totalCostOfItems += cartItemCost;

                    holder.addToCartView.setVisibility(View.GONE);
                    holder.addToCartOptions.setVisibility(View.VISIBLE);

                    sendBroadcast(holder.getAdapterPosition());
                }
            });

            holder.itemRemove.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // No balance check is needed here, since removing a unit only lowers the
                    // total.
                    holder.itemQuantity -= 1;

                    if(holder.itemQuantity > 0){
                        holder.itemCountView.setText(String.valueOf(holder.itemQuantity));

                        double cartItemPrice = Double.parseDouble(holder.itemPrice);
                        double cartItemCost = cartItemPrice * holder.itemQuantity;

                        holder.itemsCostView.setText(decimalFormat.format(cartItemCost));
                    } else {
                        holder.itemAdded = false;

                        Activity_Dashboard.totalProductsAdded -= 1;

                        holder.addToCartView.setVisibility(View.VISIBLE);
                        holder.addToCartOptions.setVisibility(View.GONE);

                        holder.itemsCostView.setText(holder.itemPrice);
                    }

                    // Applied in both branches, so each tap takes exactly one unit price off the
                    // total, e.g. 7.50 becomes 5.00 at price 2.50.
                    Activity_Dashboard.totalCostOfItems -= Double.parseDouble(holder.itemPrice);

                    sendBroadcast(holder.getAdapterPosition());
                }
            });
            holder.itemAdd.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Same balance rule as the first add, checked against one further unit before
                    // the quantity is raised.
                    if(Activity_Dashboard.custToUseDisbursement && ((Activity_Dashboard.totalCostOfItems + Double.parseDouble(holder.itemPrice)) > Activity_Dashboard.custScopeBalance)){
                        applicationClass.customToast(appContext ,appContext.getString(R.string.total_exceeds_scope_balance), Toast.LENGTH_SHORT);
                        return;
                    }

                    holder.itemQuantity += 1;
                    holder.itemCountView.setText(String.valueOf(holder.itemQuantity));

                    double cartItemPrice = Double.parseDouble(holder.itemPrice);
                    double cartItemCost = cartItemPrice * holder.itemQuantity;

                    holder.itemsCostView.setText(decimalFormat.format(cartItemCost));

                    // Only the single unit just added is counted in the total, while the row's
                    // cost view shows the full quantity times the price.
                    Activity_Dashboard.totalCostOfItems += Double.parseDouble(holder.itemPrice);

                    sendBroadcast(holder.getAdapterPosition());
                }
            });

        } catch(Exception ex){
            // Errors are only printed, so a row with bad data stays partly filled instead of
            // crashing the list.
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Reads the live array length, so entries added to or removed from the caller's array
        // count as soon as the list asks again.
        return this.currentCartItems.length();
    }

    /**
     * Positions beyond the list's current size make ArrayList throw, and an unbound position
     * inside that range returns null.
     */
    public Adapter_Products_Cart.DataObjectHolder getHolder(int position){
        Log.d(TAG, "Get holder at position: " + position);
        // The holder last bound at the position, the one showing that row
        return holdersInUse.get(position);
    }

    /**
     * Carries the row position together with the current static totals of distinct products and
     * cost, under the "refreshCartMenuItemCartOnly" filter, to receivers registered with the local
     * broadcast manager.
     */
    private void sendBroadcast(int itemPosition){
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(this.appContext);
        Intent intent = new Intent("dashboardMgtAction");
        intent.putExtra("filter", "refreshCartMenuItemCartOnly");
        intent.putExtra("itemPosition", itemPosition);
        intent.putExtra("totalCount", Activity_Dashboard.totalProductsAdded);
        // The extra key is spelled "totalCostOfITems", so receivers must read it with that exact
        // casing.
        intent.putExtra("totalCostOfITems", Activity_Dashboard.totalCostOfItems);
        bManager.sendBroadcast(intent);
    }
}
