/*
 * Works like the array-based spinner adapter, but for an ArrayList<String>, colouring the closed
 * view and the drop-down rows in customGray2.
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

import java.util.ArrayList;

public class Adapter_Spinner_ArrayList extends ArrayAdapter<String> {

    private Context appContext;
    private MyAssetsManager myAManager;

    public Adapter_Spinner_ArrayList(Context context, int textViewResourceId, ArrayList<String> objects) {
        // The list is passed to ArrayAdapter, so later changes to it show up after
        // notifyDataSetChanged.
        super(context, textViewResourceId, objects);

        this.appContext = context;
        myAManager = new MyAssetsManager(context);
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        // The cast needs textViewResourceId to be a layout whose root is a TextView, since no
        // field id is passed.
        TextView tv = (TextView) v;
        //Change the text color
        tv.setTextColor(ContextCompat.getColor(appContext, R.color.customGray2));

        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);

        // Drop-down rows are recoloured the same way as the closed view.
        TextView tv = (TextView) view;
        //Change the text color
        tv.setTextColor(ContextCompat.getColor(appContext, R.color.customGray2));

        return view;
    }
}
