/*
 * Turns each order JSON object in the list into one row of the large order layout, showing a party
 * name, the order time, the item and its quantity (or a "multiple items" label), the amount and
 * the status. The status sets the row's colour, and its text is shown in Somali when that language
 * is chosen. The command string given at construction decides which name field is read and, on
 * tap, which single-order fragment replaces the content frame. Any missing key or parse error is
 * printed, and binding stops for that row, leaving it partly filled.
 */
package com.pelrotro.wfpshop.controllers;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.Activity_Dashboard;
import com.pelrotro.wfpshop.views.Fragment_Single_Order;
import com.pelrotro.wfpshop.views.Fragment_Single_Order_WH;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter_Orders extends RecyclerView.Adapter<Adapter_Orders.DataObjectHolder> {
    private final String TAG = "ADAPTER_Orders";
    /**
     * The caller's own list object is kept, so the item count and every bound row read that same
     * list by index.
     */
    private ArrayList<JSONObject> dataItemsArray;
    private Context appContext;
    /**
     * Read once in the constructor with a default of "en". Only "so" changes how the status text
     * is shown.
     */
    private String languageInUse;
    /**
     * Expected to be "customer", "retailer", "retailShop" or "wholesaler". Any other value leaves
     * the name empty and makes taps do nothing.
     */
    private String commandSource;
    private Common applicationClass;
    
    /**
     * The context must be an AppCompatActivity, because the click handler casts it to one to reach
     * the fragment manager.
     */
    public Adapter_Orders(Context context, ArrayList<JSONObject> arrayList, String command, Common common){
        appContext = context;
        dataItemsArray = arrayList;
        commandSource = command;
        applicationClass = common;
        Log.d(TAG, "Start of: "+TAG);
        MySharedPreferences prefs = new MySharedPreferences(context);
        // The language is captured here only, so a later change to the preference is not seen by
        // an adapter that already exists.
        languageInUse = prefs.getSharedPreferences().getString("chosenLanguage", "en");
    }
    
    @NonNull
    @Override
    public DataObjectHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.template_order_item_huge, viewGroup, false);
        
        return new DataObjectHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull final DataObjectHolder holder, final int position) {
        holder.itemPosition = String.valueOf(position);
        
        try{
            holder.dataObject = dataItemsArray.get(position);
            String authorName = "";
            
            // Picks which JSON name field represents the other party for this list's role.
            switch (commandSource){
                case "customer":
                    //School accounts: orders carrying a customer user id show the supplier name
                    if(Activity_Dashboard.isSchool && holder.dataObject.has("ordCustUserId")
                            && !holder.dataObject.getString("ordCustUserId").equals("0")){
                        authorName = holder.dataObject.getString("ordSupplierName");
                    } else {
                        authorName = holder.dataObject.getString("ordVendorName");
                    }
                    break;
                case "retailer":
                    authorName = holder.dataObject.getString("ordSupplierName");
                    break;
                case "retailShop":
                    authorName = holder.dataObject.getString("ordBuyerName");
                    break;
                case "wholesaler":
                    authorName = holder.dataObject.getString("ordVendorName");
                    break;
            }
            
            holder.userFullNameView.setText(authorName);
            
            // ordTimestamp holds seconds as a string and is scaled to milliseconds, so "12"
            // becomes 12000. Text that is not a number throws, and the catch below ends binding
            // for the row.
            long orderTimestamp = Long.parseLong(holder.dataObject.getString("ordTimestamp"))*1000;
            String timeOrdered = applicationClass.getFriendlyDate(orderTimestamp, true);
            
            holder.timeOrderedView.setText(timeOrdered);
            
            JSONArray orderSnapshot = null;
            String itemTitle = "";
            String itemQuantity = "0";
            
            // ordDetails counts as usable only if it is non-empty and is not the literal text
            // "null". Otherwise the items come from ordSnapshot.
            boolean isValidOrderDetails = !TextUtils.isEmpty(holder.dataObject.getString("ordDetails")) &&
                    !holder.dataObject.getString("ordDetails").equals("null");
            
            // ordDetails is parsed as an array of "title#quantity" strings, while ordSnapshot is
            // parsed as an array of objects with productTitle and productQuantity.
            if(isValidOrderDetails)
                orderSnapshot = new JSONArray(holder.dataObject.getString("ordDetails"));
            else
                orderSnapshot = new JSONArray(holder.dataObject.getString("ordSnapshot"));
            
            // With more than one entry only a label is shown. Otherwise the loop runs for at most
            // one entry, and an empty array leaves the title as " - 0".
            if(orderSnapshot.length() > 1){
                holder.itemTitleView.setText(appContext.getString(R.string.multiple_items));
            } else {
                for (int i=0; i<orderSnapshot.length(); i++){
                    if(isValidOrderDetails) {
                        String savedOrderString = orderSnapshot.getString(i);
                        
                        //separate name from quantity
                        String[] broken = savedOrderString.split("#");
                        
                        itemTitle = broken[0];
                        itemQuantity = broken[1];
                    } else {
                        JSONObject item = orderSnapshot.getJSONObject(i);
                        
                        itemTitle = item.getString("productTitle");
                        itemQuantity = item.getString("productQuantity");
                    }
                }
                
                // For example "Rice" and "3" become "Rice - 3".
                itemTitle = itemTitle+" - "+itemQuantity;
                holder.itemTitleView.setText(itemTitle);
            }
            
            String itemAmount = holder.dataObject.getString("ordAmount");
            holder.orderTotalView.setText(itemAmount);
            String orderStatus = holder.dataObject.getString("ordStatus");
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
                    holder.fullOrderListLayout.setBackgroundColor(Color.parseColor("#089929"));
                    break;
                case "CANCELLED":
                    holder.fullOrderListLayout.setBackgroundColor(Color.parseColor("#ED3333"));
                    break;
            }
            
            // In Somali, a status not listed here shows as empty text. In every other language the
            // raw status code is shown.
            if(languageInUse.equals("so")){
                String displayStatus = "";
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
                        displayStatus = appContext.getString(R.string.delivered_somali);
                        break;
                    case "CANCELLED":
                        displayStatus = appContext.getString(R.string.cancelled_somali);
                        break;
                }
                
                holder.orderStatusView.setText(displayStatus);
            } else {
                holder.orderStatusView.setText(orderStatus);
            }
            
            /*set click listener*/
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.v(TAG, "Item click");
                    
                    // For customers, the test is the same as the one used for the name: a school
                    // account with a non-"0" ordCustUserId opens the WH fragment. retailShop opens
                    // the plain fragment, and retailer and wholesaler open the WH fragment. Only
                    // the customer branch calls getString, which can throw JSONException, so only
                    // that branch needs its own try.
                    switch (commandSource){
                        case "customer":
                            try {
                                if(Activity_Dashboard.isSchool && holder.dataObject.has("ordCustUserId")
                                        && !holder.dataObject.getString("ordCustUserId").equals("0")){
                                    ((AppCompatActivity)appContext).getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.content_frame, Fragment_Single_Order_WH.newInstance(holder.dataObject, commandSource))
                                            .addToBackStack(null)
                                            .commit();
                                } else {
                                    ((AppCompatActivity)appContext).getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.content_frame, Fragment_Single_Order.newInstance(holder.dataObject, commandSource))
                                            .addToBackStack(null)
                                            .commit();
                                }
                            } catch (Exception e){e.printStackTrace();}
                            break;
                        case "retailShop":
                            ((AppCompatActivity)appContext).getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.content_frame, Fragment_Single_Order.newInstance(holder.dataObject, commandSource))
                                    .addToBackStack(null)
                                    .commit();
                            break;
                        case "retailer":
                        case "wholesaler":
                            ((AppCompatActivity)appContext).getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.content_frame, Fragment_Single_Order_WH.newInstance(holder.dataObject, commandSource))
                                    .addToBackStack(null)
                                    .commit();
                            break;
                    }
                }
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
     * An inner (non-static) holder that caches the row's views and the order bound to it, for the
     * click handler to use.
     */
    class DataObjectHolder extends RecyclerView.ViewHolder {
        String itemPosition = "0";
        private JSONObject dataObject;
        
        private LinearLayout fullOrderListLayout;
        private TextView userFullNameView, timeOrderedView, itemTitleView, orderTotalView, orderStatusView;
        
        private DataObjectHolder(View itemView){
            super(itemView);
            
            fullOrderListLayout = itemView.findViewById(R.id.fullOrderListLayout);
            userFullNameView = itemView.findViewById(R.id.userFullName);
            timeOrderedView = itemView.findViewById(R.id.timeOrdered);
            itemTitleView = itemView.findViewById(R.id.itemTitle);
            orderTotalView = itemView.findViewById(R.id.orderTotal);
            orderStatusView = itemView.findViewById(R.id.orderStatus);
        }
    }
}
