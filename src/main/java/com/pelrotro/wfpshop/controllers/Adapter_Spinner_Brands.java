/*
 * Shows brand JSONObjects in a spinner by replacing the text ArrayAdapter derives with each item's
 * pbTitle, in customGray2 for both the closed view and the drop-down rows. The same list goes to
 * the superclass and to allItems, so positions line up.
 */
package com.pelrotro.wfpshop.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.storage.assets_prefs.MyAssetsManager;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_Spinner_Brands extends ArrayAdapter<JSONObject> {
    private Context appContext;
    /**
     * The same list instance handed to super, so position indexes both the adapter's data and this
     * list.
     */
    ArrayList<JSONObject> allItems;
    private String chosenLocale = "en";
    private MyAssetsManager myAManager;

    public Adapter_Spinner_Brands(Context context, int textViewResourceId, ArrayList<JSONObject> theMElements) {
        super(context, textViewResourceId, theMElements);

        this.appContext = context;
        this.allItems = theMElements;
        myAManager = new MyAssetsManager(context);
        SharedPreferences spreferences = new MySharedPreferences(appContext).getSharedPreferences();

        // Read once at construction with "en" as the default. Neither view method here uses it.
        chosenLocale = spreferences.getString("chosenLanguage", "en");
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // super sets the text to the JSONObject's toString(); the lines below then overwrite it
        // with the title.
        View v = super.getView(position, convertView, parent);

        TextView tv = (TextView) v;
        try {
            // If pbTitle is missing, the exception is only printed and the row shows the raw JSON
            // text set by super.
            tv.setText(allItems.get(position).getString("pbTitle"));
        } catch (JSONException e) {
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
            // Same title lookup as getView, so the open list and the closed spinner read alike.
            tv.setText(allItems.get(position).getString("pbTitle"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Change the text color
        tv.setTextColor(ContextCompat.getColor(appContext, R.color.customGray2));

        return view;
    }
}
