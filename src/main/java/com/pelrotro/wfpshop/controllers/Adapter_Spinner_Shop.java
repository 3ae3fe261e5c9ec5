/*
 * Shows retailer objects in a spinner by setting each row's text to the object's retBizTitle
 * value, in customGray2 for both the closed view and the drop-down rows. allItems is the same list
 * given to ArrayAdapter, so positions match.
 */
package com.pelrotro.wfpshop.controllers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.storage.DataObjects;
import com.pelrotro.wfpshop.storage.assets_prefs.MyAssetsManager;

import java.util.ArrayList;

public class Adapter_Spinner_Shop extends ArrayAdapter<DataObjects.DataObject_Retailer> {
    private Context appContext;
    ArrayList<DataObjects.DataObject_Retailer> allItems;
    private MyAssetsManager myAManager;


    public Adapter_Spinner_Shop(Context context, int textViewResourceId, ArrayList<DataObjects.DataObject_Retailer> theMElements) {
        super(context, textViewResourceId, theMElements);

        this.appContext = context;
        // Same list instance as passed to super, so position indexes both.
        this.allItems = theMElements;
        myAManager = new MyAssetsManager(context);
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // super first sets the text from the retailer object's toString(); the title below
        // replaces it.
        View v = super.getView(position, convertView, parent);

        TextView tv = (TextView) v;
        try {
            tv.setText(allItems.get(position).getValue("retBizTitle"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Change the text color
        tv.setTextColor(ContextCompat.getColor(appContext, R.color.customGray2));

        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);

        TextView tv = (TextView) view;
        try {
            // Uses the same title lookup as getView, so the drop-down and the closed view agree.
            tv.setText(allItems.get(position).getValue("retBizTitle"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Change the text color
        tv.setTextColor(ContextCompat.getColor(appContext, R.color.customGray2));

        return view;
    }
}
