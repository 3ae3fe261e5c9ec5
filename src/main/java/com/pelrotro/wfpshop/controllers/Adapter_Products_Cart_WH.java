/*
 * Shows each cart entry as a row with the product's unit, its cost, the wholesaler's name, rating
 * and distance, and a circular category icon loaded through Glide. Each bind parses the product
 * JSON held in the cart entry. It then scans the cart for an entry with the same product id to
 * choose between the add button and the quantity controls, and it records the holder under its
 * position for getHolder. The add, plus and minus handlers change the holder's quantity and the
 * static counters totalProductsAdded and totalCostOfItems on Activity_Dashboard, checking the
 * scope balance first when disbursement is in use. After each change, sendBroadcast posts the
 * position and the new totals to the dashboard.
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

public class Adapter_Products_Cart_WH extends RecyclerView.Adapter<Adapter_Products_Cart_WH.DataObjectHolder>{
    private final String TAG = "Adap_Products_Cart_WH";
    private Context appContext;
    /**
     * Rows are read by position, and the array's length is the item count. Each entry is read for
     * cartItemProductObj (a JSON string), cartItemProductId, cartItemQuantity,
     * cartItemProductPrice and cartItemProductCategory.
     */
    private JSONArray currentCartItems;
    /**
     * Provides the categories array used for the icon lookup, and customToast for the balance
     * warning.
     */
    private Common applicationClass;
    /**
     * "#0.00" always prints two decimals, so 0.5 shows as "0.50".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#0.00");
    /**
     * Indexed by adapter position and padded with nulls up to the highest position bound so far,
     * so a slot whose row was never bound holds null.
     */
    private ArrayList<DataObjectHolder> holdersInUse = new ArrayList<>();

    /**
     * The log line reads the array's length, so _cartItems must not be null.
     */
    public Adapter_Products_Cart_WH(Context _appContext, JSONArray _cartItems, Common _commonClass){
        appContext = _appContext;
        currentCartItems = _cartItems;
        applicationClass = _commonClass;
        Log.d(TAG,"Start of adapter. Items: "+currentCartItems.length());
    }

    /**
     * Holds one row's views together with the item state that onBindViewHolder fills in and the
     * click handlers change.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder{
        String itemPosition = "0";
        private ImageView prodIconView;
        private TextView itemUnitView;
        private TextView addToCartView;
        private TextView itemsCostView;
        private RelativeLayout addToCartOptions;
        private ImageView itemRemove;
        private ImageView itemAdd;
        private TextView itemCountView;
        public String itemId;
        public JSONObject itemObject;
        public boolean itemAdded = false;
        /**
         * Starts at 0. A bind sets it from cartItemQuantity only when a matching cart entry is
         * found; otherwise the value already on the holder stays.
         */
        public int itemQuantity = 0;
        /**
         * Kept as text and parsed with Double.parseDouble on every bind and click, so it must be a
         * numeric string.
         */
        private String itemPrice;
        private String itemMSUnit;
        private TextView wholesalerTitle;
        private RatingBar wholesalerRating;
        private TextView estimateDistance;

        private DataObjectHolder(View _view){
            super(_view);
            prodIconView = _view.findViewById(R.id.prodIconView);
            itemUnitView = _view.findViewById(R.id.itemUnitView);
            addToCartView = _view.findViewById(R.id.addToCart);
            itemsCostView = _view.findViewById(R.id.itemsCost);
            addToCartOptions = _view.findViewById(R.id.addToCartOptions);
            itemRemove = _view.findViewById(R.id.itemRemove);
            itemAdd = _view.findViewById(R.id.itemAdd);
            itemCountView = _view.findViewById(R.id.itemCount);
            wholesalerTitle = _view.findViewById(R.id.whTitle);
            wholesalerRating = _view.findViewById(R.id.ratingBar);
            estimateDistance = _view.findViewById(R.id.estimateDistance);
        }
    }

    @NonNull
    @Override
    public DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_product_wh,parent,false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final DataObjectHolder holder, final int position) {
        Log.d(TAG,"Add holder to list of holders in use");
        // Kept at its position: a rebound holder takes the place of the row it now shows.
        while (holdersInUse.size() <= position) holdersInUse.add(null);
        // For example, binding position 3 while the list has one slot pads it to four and then
        // stores the holder at index 3.
        holdersInUse.set(position, holder);
        holder.itemPosition = String.valueOf(position);

        boolean isOnCart = false;
        try{
            // If this parse or any key read in this block fails, the method returns early, so
            // visibility, wholesaler details, the icon and the click listeners are left as they
            // were before.
            holder.itemObject =  new JSONObject(currentCartItems.getJSONObject(position).getString("cartItemProductObj"));

            holder.itemId = holder.itemObject.getString("stId");
            holder.itemPrice = holder.itemObject.getString("stUnitPrice");
            holder.itemMSUnit = holder.itemObject.getString("stBrandMS");
            holder.itemUnitView.setText(holder.itemMSUnit);
            // The unit price is shown unless the cart match below replaces it with the line cost.
            holder.itemsCostView.setText(holder.itemPrice);
            holder.itemCountView.setText(String.valueOf(holder.itemQuantity));
            double mPrice;
            int mQuantity;

            // The first entry whose cartItemProductId equals the row's stId wins. For example,
            // quantity 3 at price "2.5" shows "7.50".
            for(int i=0; i<currentCartItems.length(); i++){
                JSONObject obj = currentCartItems.getJSONObject(i);
                if(holder.itemId.equals(obj.getString("cartItemProductId"))){
                    holder.itemAdded = true;
                    holder.itemQuantity = obj.getInt("cartItemQuantity");
                    mQuantity = holder.itemQuantity;
                    mPrice = Double.parseDouble(obj.getString("cartItemProductPrice"));
                    holder.itemsCostView.setText(decimalFormat.format(mPrice * mQuantity));
                    holder.itemCountView.setText(String.valueOf(holder.itemQuantity));
                    isOnCart = true;
                    break;
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            return;
        }

        try{
            /* UI - part where we works on view operations that is based on cart content */
            if(isOnCart){
                holder.addToCartView.setVisibility(View.GONE);
                holder.addToCartOptions.setVisibility(View.VISIBLE);
                // Binding a row already in the cart also posts the current totals to the
                // dashboard.
                sendBroadcast(holder.getAdapterPosition());
            }
            else{
                holder.addToCartView.setVisibility(View.VISIBLE);
                holder.addToCartOptions.setVisibility(View.GONE);

            }
            //get wholesaler details
            JSONObject whObj = holder.itemObject.getJSONObject("supplierReviewsExtra");
            holder.wholesalerTitle.setText(whObj.getString("whTitle"));
            // whRating must parse as a float. Otherwise the catch below skips the distance and the
            // visibility lines that follow.
            holder.wholesalerRating.setRating(Float.parseFloat(whObj.getString("whRating")));
            //showing distance of wholesaler
            if(TextUtils.isEmpty(whObj.getString("whEstDistance")) || whObj.getString("whEstDistance").equals("0")) {
                holder.estimateDistance.setVisibility(View.GONE);
            }
            else {
                String distanceFormat = whObj.getString("whEstDistance")+" Km";
                holder.estimateDistance.setText(distanceFormat);
                holder.estimateDistance.setVisibility(View.VISIBLE);
            }

            // The title and rating views are made visible only when every wholesaler field above
            // was read without error.
            holder.wholesalerTitle.setVisibility(View.VISIBLE);
            holder.wholesalerRating.setVisibility(View.VISIBLE);
        }
        catch (Exception ex){
            // Missing or unreadable wholesaler details leave only those views unset
            ex.printStackTrace();
        }

        try{
            String imageUrl = null;
            // Looks for the category whose prodCatId matches this entry's category. If none
            // matches, or its icon name is empty, the bundled ic_food_gen drawable is used.
            for (int rp=0; rp<applicationClass.getCategoriesArray().length(); rp++){
                JSONObject object = applicationClass.getCategoriesArray().getJSONObject(rp);
                if(object.getString("prodCatId").equals(currentCartItems.getJSONObject(position).getString("cartItemProductCategory"))){
                    imageUrl = object.getString("prodCatIcon");
                    break;
                }
            }
            Object imageSrc;
            if(!TextUtils.isEmpty(imageUrl)){
                // Turns the stored icon file name into a URL under the uploads/general path.
                imageUrl = Constants.getAssetsUrl("uploads/general/"+imageUrl);
                imageSrc = imageUrl;
            }
            else {
                imageSrc = R.drawable.ic_food_gen;
            }
            // The Glide request loads either the URL string or the drawable resource id.
            // setResource is overridden so the bitmap is shown as a circular drawable instead of
            // as a plain bitmap.
            Glide.with(appContext)
                    .asBitmap()
                    .load(imageSrc)
                    .apply(new RequestOptions().centerCrop())
                    .into(new BitmapImageViewTarget(holder.prodIconView){
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(appContext.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder.prodIconView.setImageDrawable(circularBitmapDrawable);
                        }
                    });

            // The listeners are set again on every bind, which replaces those from the holder's
            // previous row. Each one captures this holder and reads its current itemPrice and
            // itemQuantity.
            holder.addToCartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example, with a total of 90, a price of 15 and a balance of 100, 105
                    // exceeds 100, so the toast is shown and nothing changes. A total exactly
                    // equal to the balance is allowed.
                    if(Activity_Dashboard.custToUseDisbursement){
                        if((Activity_Dashboard.totalCostOfItems + Double.parseDouble(holder.itemPrice)) > Activity_Dashboard.custScopeBalance){
                            applicationClass.customToast(appContext, appContext.getString(R.string.total_exceeds_scope_balance),Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                    double itemTotalCost;
                    holder.itemAdded = true;
                    holder.itemQuantity = 1  + holder.itemQuantity;
                    holder.itemCountView.setText(String.valueOf(holder.itemQuantity));

                    // Counts products rather than units: only this first add and the removal that
                    // brings the quantity to zero change this counter.
                    Activity_Dashboard.totalProductsAdded++;
                    itemTotalCost = Double.parseDouble(holder.itemPrice) * holder.itemQuantity;
                    holder.itemsCostView.setText(decimalFormat.format(itemTotalCost));
                    // Adds the one unit price, as itemAdd does; the row shows the whole line cost.
                    Activity_Dashboard.totalCostOfItems += Double.parseDouble(holder.itemPrice);
                    holder.addToCartView.setVisibility(View.GONE);
                    holder.addToCartOptions.setVisibility(View.VISIBLE);
                    sendBroadcast(holder.getAdapterPosition());
                }
            });
            // Every tap subtracts one unit price from the dashboard total. When the quantity
            // reaches zero, the row goes back to the add button showing the unit price, and the
            // product count drops by one.
            holder.itemRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.itemQuantity = holder.itemQuantity - 1;
                    double itemTotalCost = 0;
                    if(holder.itemQuantity > 0){
                        holder.itemCountView.setText(String.valueOf(holder.itemQuantity));
                        itemTotalCost = Double.parseDouble(holder.itemPrice) * holder.itemQuantity;
                        holder.itemsCostView.setText(decimalFormat.format(itemTotalCost));
                    }
                    else {
                        holder.itemAdded = false;
                        Activity_Dashboard.totalProductsAdded--;
                        holder.addToCartView.setVisibility(View.VISIBLE);
                        holder.addToCartOptions.setVisibility(View.GONE);
                        holder.itemsCostView.setText(holder.itemPrice);
                    }

                    Activity_Dashboard.totalCostOfItems -= Double.parseDouble(holder.itemPrice);
                    sendBroadcast(holder.getAdapterPosition());
                }
            });
            // Uses the same balance check as the add button but leaves totalProductsAdded alone,
            // because the product was already counted when it was first added.
            holder.itemAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Activity_Dashboard.custToUseDisbursement){
                        if((Activity_Dashboard.totalCostOfItems + Double.parseDouble(holder.itemPrice)) > Activity_Dashboard.custScopeBalance){
                            applicationClass.customToast(appContext, appContext.getString(R.string.total_exceeds_scope_balance),Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                    double itemTotalCost;
                    holder.itemQuantity = 1 +  holder.itemQuantity;
                    holder.itemCountView.setText(String.valueOf(holder.itemQuantity));
                    itemTotalCost = Double.parseDouble(holder.itemPrice) * holder.itemQuantity;
                    holder.itemsCostView.setText(decimalFormat.format(itemTotalCost));
                    Activity_Dashboard.totalCostOfItems += Double.parseDouble(holder.itemPrice);
                    sendBroadcast(holder.getAdapterPosition());
                }
            });
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return currentCartItems.length();
    }

    /**
     * The holder last bound at the position, the one showing that row.
     */
    public DataObjectHolder getHolder(int position){
        Log.d(TAG,"Get holder at position: "+position);
        // Throws IndexOutOfBoundsException for a position beyond the highest one bound so far, and
        // returns null for a lower slot that has never been bound.
        return holdersInUse.get(position);
    }

    //Method to send BroadCast messages
    private void sendBroadcast(int itemPosition){
        // LocalBroadcastManager delivers the intent only within this app. The "dashboardMgtAction"
        // action with this filter value asks the receiver to refresh only the cart display.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        Intent intent = new Intent("dashboardMgtAction");
        intent.putExtra("filter","refreshCartMenuItemCartOnly");
        intent.putExtra("itemPosition",itemPosition);
        intent.putExtra("totalCount", Activity_Dashboard.totalProductsAdded);
        // The receiver must read this extra by exactly this key, including its capitalization.
        intent.putExtra("totalCostOfITems", Activity_Dashboard.totalCostOfItems);
        localBroadcastManager.sendBroadcast(intent);
    }
}
