/*
 * Shows an array of StringWithTag items in a spinner, with ArrayAdapter supplying each row's text
 * and this class only recolouring it to customGray2.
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
import com.pelrotro.wfpshop.controllers.components.StringWithTag;
import com.pelrotro.wfpshop.storage.assets_prefs.MyAssetsManager;

public class Adapter_Spinner_StringWTag extends ArrayAdapter<StringWithTag> {

    private Context appContext;
    private MyAssetsManager myAManager;


    public Adapter_Spinner_StringWTag(Context context, int textViewResourceId, StringWithTag[] objects) {
        // No field id is given, so textViewResourceId must be a layout whose root is a TextView.
        super(context, textViewResourceId, objects);

        appContext = context;
        myAManager = new MyAssetsManager(context);
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // ArrayAdapter sets the text from the item's toString(), so what the spinner shows depends
        // on StringWithTag.toString().
        View v = super.getView(position, convertView, parent);

        TextView tv = (TextView) v;
        //Change the text color
        tv.setTextColor(ContextCompat.getColor(appContext, R.color.customGray2));

        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);

        // Drop-down rows get the same colour as the closed view.
        TextView tv = (TextView) view;
        //Change the text color
        tv.setTextColor(ContextCompat.getColor(appContext, R.color.customGray2));

        return view;
    }
}
