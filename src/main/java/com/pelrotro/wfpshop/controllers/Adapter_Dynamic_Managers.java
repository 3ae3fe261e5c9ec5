/*
 * Shows an editable list of manager rows held in a JSONArray, one inflated item per row, each with
 * a name field, a phone field and a multi-choice of districts. On bind, each row's fields are
 * filled from its JSON object. The district choices are limited to the districts listed in the
 * agent's own details, mapped from ids to titles through the application's districts array. Every
 * bound holder is recorded by position so that getHolder can return it. Removing a row asks for
 * confirmation, copies what every shown row holds back into the array, removes the row and redraws
 * the whole list.
 */
package com.pelrotro.wfpshop.controllers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.storage.DataObjects;
import com.pelrotro.wfpshop.views.components.MultiSelectionSpinner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter_Dynamic_Managers extends RecyclerView.Adapter<Adapter_Dynamic_Managers.DataObjectHolder> {

    private final String TAG = "ADAPTER_DForm_Items";

    private Context appContext;

    /**
     * Rows, one JSON object per list item, read by the keys "delMId", "fullName", "phoneNumber"
     * and "delMDistrictsServed"; a removal replaces this reference with the array
     * removeFromJSONArray returns, and getItemCount follows it.
     */
    private JSONArray dataItemsArray;

    /**
     * Its "jsonDetails" value must parse as a JSON object whose "trDistrictsServed" string is
     * itself a JSON array of district ids; only those districts are offered in any row.
     */
    private DataObjects.DataObject_Generic agentObject;

    /**
     * Supplies the districts array of objects with "distId" and "distTitle", used to turn ids into
     * titles and back, and the removal of an array element.
     */
    private Common applicationClass;

    /**
     * The holder last bound to each position, at that position's index; entries past
     * getItemCount() are left from before a removal.
     */
    private ArrayList<DataObjectHolder> holdersInUse = new ArrayList<>();

    public class DataObjectHolder extends RecyclerView.ViewHolder{

        TextView dynamicCountView;
        public TextInputEditText fullNameField, phoneNumberField;
        private ImageView removeItemView;
        public MultiSelectionSpinner districtsServedChooser;
        /**
         * Overwritten with the bound position, as text, on each bind.
         */
        String itemPosition = "0";
        public String itemId;


        private DataObjectHolder(@NonNull View itemView) {
            super(itemView);
            dynamicCountView = itemView.findViewById(R.id.dynamicCount);
            fullNameField = itemView.findViewById(R.id.fullName);
            phoneNumberField = itemView.findViewById(R.id.phoneNumber);
            removeItemView = itemView.findViewById(R.id.removeItem);
            districtsServedChooser = itemView.findViewById(R.id.districtsServed);
        }
    }

    public Adapter_Dynamic_Managers(Context context, JSONArray dataItemsArray, DataObjects.DataObject_Generic agentObject, Common application){
        this.appContext = context;
        this.dataItemsArray = dataItemsArray;
        this.agentObject = agentObject;
        this.applicationClass = application;
        Log.d(TAG, "Start of: "+TAG);
    }

    @NonNull
    @Override
    public DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_manager_item, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DataObjectHolder holder, int position) {

        Log.v(TAG, "Add holder to list of holders in use");
        // A rebind replaces the entry of its position
        while (holdersInUse.size() <= position) holdersInUse.add(holder);
        holdersInUse.set(position, holder);

        holder.itemPosition = String.valueOf(position);
        int dynamicViewCount = position+1;
        // Numbering is one-based: position 0 shows "1.".
        holder.dynamicCountView.setText(dynamicViewCount+".");
        Log.v(TAG, "Set view with number: "+dynamicViewCount);

        JSONArray districtsIds;
        try {
            holder.itemId = dataItemsArray.getJSONObject(position).getString("delMId");
            holder.fullNameField.setText(dataItemsArray.getJSONObject(position).getString("fullName"));
            holder.phoneNumberField.setText(dataItemsArray.getJSONObject(position).getString("phoneNumber"));
            // The district choices come from the agent's own served districts, not from the row;
            // if "jsonDetails" or "trDistrictsServed" fails to parse, the rest of the try is
            // skipped and the row keeps its previous district choices.
            JSONObject detailsObject = new JSONObject(agentObject.getValue("jsonDetails"));
            districtsIds = new JSONArray(detailsObject.getString("trDistrictsServed"));
            ArrayList<String> values = new ArrayList<>();
            // For example, an agent list ["3","5"] gives values ["3","5"].
            for (int i=0; i<districtsIds.length(); i++) {
                values.add(districtsIds.getString(i));
            }
            ArrayList<String> entries = new ArrayList<>();
            // Titles follow the order of the districts array, not of the agent's list; with
            // districts 3 "A", 5 "B" and 7 "C", entries becomes ["A","B"]. A bad entry in the
            // districts array is skipped on its own.
            for (int i=0; i<applicationClass.getDistrictsArray().length(); i++){
                try{
                    JSONObject districtObject = applicationClass.getDistrictsArray().getJSONObject(i);
                    if (values.contains(districtObject.getString("distId"))){
                        entries.add(districtObject.getString("distTitle"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            String[] entriesArray = entries.toArray(new String[entries.size()]);
            // With no matching district the chooser keeps whatever items it had before.
            if (entriesArray.length>0){
                holder.districtsServedChooser.setItems(entriesArray);
            }
            String districtsServedString = dataItemsArray.getJSONObject(position).getString("delMDistrictsServed");
            JSONArray districtsServedArray = new JSONArray();
            // An empty "delMDistrictsServed" gives an empty selection rather than a parse error.
            if (!TextUtils.isEmpty(districtsServedString)){
                districtsServedArray = new JSONArray(districtsServedString);
            }
            ArrayList<String> districtsServed = new ArrayList<>();
            if (districtsServedArray.length()>0){
                for (int i=0; i<districtsServedArray.length(); i++){
                    // Each stored id is matched against every district, so the selection follows
                    // the row's id order; "[\"5\"]" with the districts above selects ["B"]. Ids
                    // not found in the districts array are dropped.
                    for (int j=0; j<applicationClass.getDistrictsArray().length(); j++){
                        try{
                            JSONObject districtObject = applicationClass.getDistrictsArray().getJSONObject(j);
                            if (districtObject.getString("distId").equals(districtsServedArray.getString(i))){
                                districtsServed.add(districtObject.getString("distTitle"));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
            holder.districtsServedChooser.setSelection(districtsServed);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The tag is renewed on every bind, so the dialog reads the position from the latest bind,
        // not from when the listener was made.
        holder.removeItemView.setTag(position);
        holder.removeItemView.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(appContext, R.style.MyAlertDialogStyle);
            builder.setCancelable(false);
            builder.setTitle(appContext.getString(R.string.confirm));
            builder.setMessage(appContext.getString(R.string.are_you_sure_to_remove));
            builder.setPositiveButton(appContext.getString(R.string.yes)
                    , (dialog, which) -> {
                        // Position of the row to remove, read from the removal icon's tag.
                        int dataIndex = (Integer)view.getTag();
                        // What was typed and chosen in the rows is kept in the array first, since the
                        // redraw below refills every row from it.
                        for (DataObjectHolder shown : holdersInUse) {
                            // Holders without a current position are skipped, since there is no
                            // row index to write into.
                            if (shown.getAdapterPosition() == RecyclerView.NO_POSITION) continue;
                            try {
                                JSONArray chosenIds = new JSONArray();
                                // Titles are mapped back to ids through the districts array, so
                                // the title acts as the key here: two districts sharing a title
                                // would both be stored.
                                for (int i=0; i<applicationClass.getDistrictsArray().length(); i++){
                                    JSONObject districtObject = applicationClass.getDistrictsArray().getJSONObject(i);
                                    if (shown.districtsServedChooser.getSelectedItems().contains(districtObject.getString("distTitle"))){
                                        chosenIds.put(districtObject.getString("distId"));
                                    }
                                }
                                // The row's object is updated in place with the field texts and
                                // the ids as a JSON array string, the same form that bind parses
                                // from "delMDistrictsServed".
                                dataItemsArray.getJSONObject(shown.getAdapterPosition()).put("fullName", shown.fullNameField.getText().toString())
                                        .put("phoneNumber", shown.phoneNumberField.getText().toString())
                                        .put("delMDistrictsServed", chosenIds.toString());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // Removal comes after the copy-back, because holder positions still match
                        // the old indexes; after removal every later row shifts down by one.
                        dataItemsArray = applicationClass.removeFromJSONArray(dataIndex, dataItemsArray);
                        // A full redraw rebinds every row, which renumbers the rows and renews
                        // each removal tag.
                        notifyDataSetChanged();
                    });
            builder.setNegativeButton(appContext.getString(R.string.no)
                    , (dialog, which) -> {});
            try {
                // A failure to show the dialog is only logged, and the row stays.
                builder.show();
            } catch (OutOfMemoryError | Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Follows the current array, so after a removal the count drops by one.
        return dataItemsArray.length();
    }

    /**
     * The holder showing the row at the adapter position; throws for a position never bound.
     */
    public DataObjectHolder getHolder(int position){
        return holdersInUse.get(position);
    }

}
