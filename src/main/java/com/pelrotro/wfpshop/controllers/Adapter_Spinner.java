/*
 * Shows a plain String[] in a spinner, painting both the closed view and each drop-down row in the
 * customGray2 colour.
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
import com.pelrotro.wfpshop.storage.assets_prefs.MyAssetsManager;

public class Adapter_Spinner extends ArrayAdapter<String> {

    private Context appContext;
    private MyAssetsManager myAManager;


    public Adapter_Spinner(Context context, int textViewResourceId, String[] objects) {
        // ArrayAdapter fills the text from each string. Because no field id is given,
        // textViewResourceId must be a layout whose root is a TextView.
        super(context, textViewResourceId, objects);

        this.appContext = context;
        myAManager = new MyAssetsManager(context);
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        // The cast relies on that layout having a TextView root, and fails with ClassCastException
        // otherwise.
        TextView tv = (TextView) v;
        //Change the text color
        tv.setTextColor(ContextCompat.getColor(appContext, R.color.customGray2));

        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);

        // Drop-down rows get the same colour, so the open list matches the closed spinner.
        TextView tv = (TextView) view;
        //Change the text color
        tv.setTextColor(ContextCompat.getColor(appContext, R.color.customGray2));

        return view;
    }
}
