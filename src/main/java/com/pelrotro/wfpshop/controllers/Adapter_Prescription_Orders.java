/*
 * Turns each prescription order JSON object into one row showing the basket title, vendor name,
 * order time, total product count, a status with colour, and a circular product icon. ordSnapshot
 * may be a single basket object or an array of baskets, and the counting code handles both shapes.
 * For a DELIVERED order, the delivery report decides between a full and a partial colour and the
 * "partly" label. Tapping a row opens the single prescription order fragment for that row's
 * object, with a back-stack entry.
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.Constants;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.Fragment_Single_Prescription_Order;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Adapter_Prescription_Orders extends RecyclerView.Adapter<Adapter_Prescription_Orders.DataObjectHolder> {
    private final String TAG = "ADAPTER_Presc_Orders";
    /**
     * The caller's own list object is kept, and it is read by index for the count and for binding.
     */
    private ArrayList<JSONObject> dataItemsArray;
    private Context appContext;
    private Common applicationClass;
    /**
     * Read once at construction with a default of "en". Only "so" switches the status text to
     * Somali strings.
     */
    private String languageInUse;
    
    public Adapter_Prescription_Orders(Context context, ArrayList<JSONObject> dataObjects, Common application){
        appContext = context;
        dataItemsArray = dataObjects;
        applicationClass = application;
        // The whole list is serialized with Gson into this debug line every time the adapter is
        // constructed.
        Log.d(TAG, "Start of: "+TAG+" with: "+new Gson().toJson(dataItemsArray));
        MySharedPreferences prefs = new MySharedPreferences(context);
        languageInUse = prefs.getSharedPreferences().getString("chosenLanguage", "en");
    }
    
    @NonNull
    @Override
    public DataObjectHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.template_prescription_order, viewGroup, false);
        
        return new DataObjectHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull final DataObjectHolder holder, int position) {
        holder.itemPosition = String.valueOf(position);
        
        // Any missing key or parse error ends binding silently; the count, status, colour and icon
        // are cleared first so that a recycled row does not show them for this order.
        try{
            holder.dataObject = dataItemsArray.get(position);
            holder.totalItemsView.setText("");
            holder.orderStatusView.setText("");
            holder.fullOrderListLayout.setBackground(null);
            // Loading the generic icon first gives every row a placeholder. Because Glide replaces
            // the request on the same view, a recycled row's earlier icon load is also dropped.
            Glide.with(appContext).load(R.drawable.ic_food_gen).into(holder.prodIconView);
            
            holder.itemTitleView.setText(holder.dataObject.getString("baskTitle"));
            holder.warehouseTitleView.setText(holder.dataObject.getString("ordVendorName"));
            
            // ordTimestamp holds seconds as a string and is scaled to milliseconds, so "12"
            // becomes 12000.
            long orderTimestamp = Long.parseLong(holder.dataObject.getString("ordTimestamp"))*1000;
            String timeOrdered = applicationClass.getFriendlyDate(orderTimestamp, true);
            
            holder.timeOrderedView.setText(timeOrdered);
            
            //Count total items
            int numTotalItems = 0;
            ArrayList<JSONArray> listBaskItems = new ArrayList<>();
            String totalItems = "";
            
            //Check if the snapshot object is an array or is an object and then save it as a JSONArray
            Object baskSnapshotObject = new JSONTokener(holder.dataObject.getString("ordSnapshot")).nextValue();
            if(baskSnapshotObject instanceof JSONObject){
                //Order made from one basket, hence save basket items to list
                JSONObject baskSnapshot = new JSONObject(holder.dataObject.getString("ordSnapshot"));
                // baskItems is itself a JSON string nested inside the snapshot, so it is parsed a
                // second time.
                JSONArray baskProducts = new JSONArray(baskSnapshot.getString("baskItems"));
                numTotalItems = baskProducts.length(); //size of basket
                
                listBaskItems.add(baskProducts);
                
                // For example, a basket with 4 products gives the total_items text followed by ":
                // 4".
                totalItems = appContext.getString(R.string.total_items)+": "+numTotalItems;
            } else {
                //Order made from multiple baskets, dealt here
                JSONArray listBaskets = new JSONArray(holder.dataObject.getString("ordSnapshot"));
                
                for (int i = 0; i < listBaskets.length(); i++){
                    JSONObject item = listBaskets.getJSONObject(i);
                    
                    JSONArray baskProducts = new JSONArray(item.getString("baskItems"));
                    // The count is summed over all baskets, so baskets of 2 and 3 products give 5.
                    numTotalItems += baskProducts.length();
                    listBaskItems.add(baskProducts);
                }
                
                totalItems = appContext.getString(R.string.total_items)+": "+numTotalItems;
            }
            
            holder.totalItemsView.setText(totalItems);
            
            String orderStatus = holder.dataObject.getString("ordStatus");
            
            // Starts true and is cleared only in the DELIVERED case, so the "partly" label can
            // appear only on delivered orders.
            boolean itemDelivered = true;
            //Set color next to order items
            switch (orderStatus){
                case "PENDING":
                    holder.fullOrderListLayout.setBackgroundColor(Color.parseColor("#6B8ACB"));
                    break;
                case "ENROUTE":
                case "IN_TRANSIT":
                    holder.fullOrderListLayout.setBackgroundColor(Color.parseColor("#E88713"));
                    break;
                case "DELIVERED":
                    // Each report entry must have itemDelivered. Only "0" counts as undelivered,
                    // and the loop stops at the first one. An empty report counts as fully
                    // delivered and gets green.
                    JSONArray delReport = new JSONArray(holder.dataObject.getString("ordDelReport"));
                    
                    for (int i=0; i<delReport.length(); i++){
                        JSONObject eachItem = delReport.getJSONObject(i);
                        if(eachItem.getString("itemDelivered").equals("0")){
                            //At least one item not delivered yet
                            itemDelivered = false;
                            break;
                        }
                    }
                    
                    if(itemDelivered) {
                        holder.fullOrderListLayout.setBackgroundColor(Color.parseColor("#089929"));
                    } else {
                        // A delivered order with at least one undelivered item gets this separate
                        // colour instead of green.
                        holder.fullOrderListLayout.setBackgroundColor(Color.parseColor("#b9b400"));
                    }
                    
                    break;
                case "CANCELLED":
                    holder.fullOrderListLayout.setBackgroundColor(Color.parseColor("#ED3333"));
                    break;
            }
            
            if(languageInUse.equals("so")){
                String displayStatus = "";
                // A status not listed here shows as empty text.
                switch (orderStatus){
                    case "PENDING":
                        displayStatus = appContext.getString(R.string.pending_somali);
                        break;
                    case "ENROUTE":
                        displayStatus = appContext.getString(R.string.enroute_somali);
                        break;
                    case "IN_TRANSIT":
                        displayStatus = appContext.getString(R.string.in_transit_somalia);
                        break;
                    case "DELIVERED":
                        if(!itemDelivered) { //indicate that delivery hasn't been 100% complete
                            displayStatus = appContext.getString(R.string.delivered_somali) + "\n" +
                                    "(" + appContext.getString(R.string.partly) + ")";
                        } else {
                            displayStatus = appContext.getString(R.string.delivered_somali);
                        }
                        break;
                    case "CANCELLED":
                        displayStatus = appContext.getString(R.string.cancelled_somali);
                        break;
                }
                
                holder.orderStatusView.setText(displayStatus);
            } else {
                // Outside Somali the raw status is shown, with a "partly" line added for a partial
                // delivery, as in "DELIVERED" followed by the partly text in brackets on the next
                // line.
                String displayStatus = "";
                
                if(orderStatus.equals("DELIVERED") && !itemDelivered){
                    displayStatus = orderStatus + "\n(" + appContext.getString(R.string.partly) + ")";
                } else {
                    displayStatus = orderStatus;
                }
                
                holder.orderStatusView.setText(displayStatus);
            }
            
            //Load item icon
            if(listBaskItems.size() > 0){
                // The icon always comes from the first product of the first basket; an empty first
                // basket (a full basket) has none.
                JSONArray baskItems = listBaskItems.get(0); //taking from 1st basket
                String iconURL = baskItems.length() > 0 ? baskItems.getJSONObject(0).getString("itemIcon") : "";
                
                // An empty icon name skips loading, so the row keeps the generic icon.
                if(!TextUtils.isEmpty(iconURL)){
                    // The icon name is placed under uploads/general/ and handed to the asset URL
                    // builder to form the address that is loaded.
                    iconURL = Constants.getAssetsUrl("uploads/general/"+iconURL);
                    Log.v(TAG, "Full icon url: "+iconURL);
                    
                    // asBitmap makes Glide hand a Bitmap to setResource, which is needed to build
                    // the rounded drawable. The image is center-cropped first, so the circle is
                    // filled.
                    Glide.with(appContext)
                            .asBitmap()
                            .load(iconURL)
                            .apply(new RequestOptions()
                                    .centerCrop())
                            .into(new BitmapImageViewTarget(holder.prodIconView){
                                @Override
                                protected void setResource(Bitmap resource) {
                                    // setCircular clips the cropped bitmap to a circle before it
                                    // replaces the placeholder.
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(appContext.getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    holder.prodIconView.setImageDrawable(circularBitmapDrawable);
                                }
                            });
                }
            }
            
            /*set click listener*/
            holder.itemView.setOnClickListener(view -> {
                Log.v(TAG, "Item click");
                
                ((AppCompatActivity)appContext).getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, Fragment_Single_Prescription_Order.newInstance(holder.dataObject))
                        .addToBackStack(null)
                        .commit();
                
            });
            
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    
    @Override
    public int getItemCount() {
        return dataItemsArray.size();
    }
    
    /**
     * Static, so the holder keeps no reference to the adapter. It caches the row's views and the
     * order bound to them.
     */
    static class DataObjectHolder extends RecyclerView.ViewHolder {
        String itemPosition = "0";
        private JSONObject dataObject;
        
        private LinearLayout fullOrderListLayout;
        private ImageView prodIconView;
        private TextView timeOrderedView, warehouseTitleView, itemTitleView, orderStatusView, totalItemsView;
        
        private DataObjectHolder(View itemView){
            super(itemView);
            
            fullOrderListLayout = itemView.findViewById(R.id.fullOrderListLayout);
            prodIconView = itemView.findViewById(R.id.prodIconView);
            warehouseTitleView = itemView.findViewById(R.id.warehouseTitle);
            timeOrderedView = itemView.findViewById(R.id.timeOrdered);
            itemTitleView = itemView.findViewById(R.id.itemTitle);
            totalItemsView = itemView.findViewById(R.id.totalItems);
            orderStatusView = itemView.findViewById(R.id.orderStatus);
        }
    }
}
