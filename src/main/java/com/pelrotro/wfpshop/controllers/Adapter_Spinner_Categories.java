/*
 * Shows category JSONObjects in a spinner, picking the title field from the language saved in
 * shared preferences. The language is read once in the constructor, so a later change needs a new
 * adapter. Both the closed view and the drop-down rows use customGray2.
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

public class Adapter_Spinner_Categories extends ArrayAdapter<JSONObject> {
    private Context appContext;
    ArrayList<JSONObject> allItems;
    private String chosenLocale = "en";
    private MyAssetsManager myAManager;

    public Adapter_Spinner_Categories(Context context, int textViewResourceId, ArrayList<JSONObject> theMElements) {
        super(context, textViewResourceId, theMElements);

        this.appContext = context;
        // Same list instance as given to super, so positions match.
        this.allItems = theMElements;
        myAManager = new MyAssetsManager(context);
        SharedPreferences spreferences = new MySharedPreferences(appContext).getSharedPreferences();

        // Defaults to "en" when no language has been saved.
        chosenLocale = spreferences.getString("chosenLanguage", "en");
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        TextView tv = (TextView) v;
        try {
            // Only the exact value "en" uses prodCatTitle; any other saved language, for example
            // "so", uses prodCatTitleSomali. A missing key leaves super's raw JSON text.
            tv.setText(chosenLocale.equals("en") ? allItems.get(position).getString("prodCatTitle") :
                    allItems.get(position).getString("prodCatTitleSomali"));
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
            // Uses the same language rule as getView, so the drop-down matches the closed spinner.
            tv.setText(chosenLocale.equals("en") ? allItems.get(position).getString("prodCatTitle") :
                    allItems.get(position).getString("prodCatTitleSomali"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Change the text color
        tv.setTextColor(ContextCompat.getColor(appContext, R.color.customGray2));

        return view;
    }
}
