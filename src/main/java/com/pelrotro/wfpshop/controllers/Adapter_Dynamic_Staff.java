/*
 * Shows an editable list of staff rows held in a JSONArray, each with name and phone fields, a
 * type spinner over the given staff types and six permission checkboxes. Each holder gets watchers
 * on its name and phone fields once, when it is made. Each bind tags those fields with the row's
 * JSONObject, refills them, and checks the boxes whose role ids the row lists. Bound holders are
 * recorded by position for getHolder. Removing a row asks for confirmation, then drops the row
 * from the array and redraws every row.
 */
package com.pelrotro.wfpshop.controllers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.pelrotro.wfpshop.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class Adapter_Dynamic_Staff extends RecyclerView.Adapter<Adapter_Dynamic_Staff.DataObjectHolder> {

    private final String TAG = "ADAPTER_DForm_Items";

    private Context appContext;

    /**
     * Rows with the keys "staffId", "staffName", "staffPhone", "staffRoles" (a JSON array) and
     * "staffType"; a removal replaces this reference with the array removeFromJSONArray returns.
     */
    private JSONArray dataItemsArray;

    /**
     * Labels offered by the type spinner; a row's "staffType" is selected only when it equals one
     * of these.
     */
    private String[] staffTypes;

    /**
     * Used here only for removeFromJSONArray.
     */
    private Common applicationClass;

    /**
     * The holder last bound to each position, at that position's index; entries past
     * getItemCount() are left from before a removal.
     */
    private ArrayList<DataObjectHolder> holdersInUse = new ArrayList<>();

    public class DataObjectHolder extends RecyclerView.ViewHolder{

        TextView dynamicCountView;
        public TextInputEditText fullNameField;
        public TextInputEditText phoneNumberField;
        private ImageView removeItemView;
        public Spinner typeChooser;
        public CheckBox viewShop, updateShop, viewOrders, updateOrders, viewStock, updateStock;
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
            typeChooser = itemView.findViewById(R.id.typeChooser);
            viewShop = itemView.findViewById(R.id.viewShop);
            updateShop = itemView.findViewById(R.id.updateShop);
            viewOrders = itemView.findViewById(R.id.viewOrders);
            updateOrders = itemView.findViewById(R.id.updateOrders);
            viewStock = itemView.findViewById(R.id.viewStock);
            updateStock = itemView.findViewById(R.id.updateStock);
            // The watchers are attached once per holder, not once per bind; each is given its
            // field and the row key it stands for.
            fullNameField.addTextChangedListener(new Adapter_Dynamic_Form_Items.ItemFieldWatcher(fullNameField, "staffName"));
            phoneNumberField.addTextChangedListener(new Adapter_Dynamic_Form_Items.ItemFieldWatcher(phoneNumberField, "staffPhone"));
        }
    }

    public Adapter_Dynamic_Staff(Context context, JSONArray dataItemsArray, String[] staffTypes, Common application){
        this.appContext = context;
        this.dataItemsArray = dataItemsArray;
        this.staffTypes = staffTypes;
        this.applicationClass = application;
        Log.d(TAG, "Start of: "+TAG);
    }

    @NonNull
    @Override
    public DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_staff_item, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DataObjectHolder holder, int position) {

        Log.v(TAG, "Add holder to list of holders in use");
        // A rebind, as of a recycled holder, replaces the entry of its position
        while (holdersInUse.size() <= position) holdersInUse.add(holder);
        holdersInUse.set(position, holder);

        holder.itemPosition = String.valueOf(position);
        int dynamicViewCount = position+1;
        // Numbering is one-based: position 0 shows "1.".
        holder.dynamicCountView.setText(dynamicViewCount+".");
        Log.v(TAG, "Set view with number: "+dynamicViewCount);

        // A new spinner adapter is made and set on every bind.
        Adapter_Spinner typeAdapter = new Adapter_Spinner(appContext, R.layout.simple_spinner_dropdown_item, staffTypes);
        holder.typeChooser.setAdapter(typeAdapter);

        try {
            // A reused row first drops an earlier row's permissions
            for (CheckBox roleBox : new CheckBox[]{holder.viewShop, holder.updateShop, holder.viewOrders,
                    holder.updateOrders, holder.viewStock, holder.updateStock}) {
                roleBox.setChecked(false);
            }
            holder.itemId = dataItemsArray.getJSONObject(position).getString("staffId");
            // The tag is set before setText, so when the text changes the field already carries
            // the new row's object.
            holder.fullNameField.setTag(dataItemsArray.getJSONObject(position));
            holder.phoneNumberField.setTag(dataItemsArray.getJSONObject(position));
            holder.fullNameField.setText(dataItemsArray.getJSONObject(position).getString("staffName"));
            holder.phoneNumberField.setText(dataItemsArray.getJSONObject(position).getString("staffPhone"));
            // getJSONArray throws when "staffRoles" is missing, which skips the roles and the type
            // for that row; the boxes then stay cleared.
            JSONArray rolesArray = dataItemsArray.getJSONObject(position).getJSONArray("staffRoles");
            // Role ids map to the permission checkboxes
            for (int i=0; i<rolesArray.length(); i++){
                String role = rolesArray.getString(i);
                // Unknown role ids are ignored.
                switch (role){
                    case "7":
                        holder.viewShop.setChecked(true);
                        break;
                    case "16":
                        holder.updateShop.setChecked(true);
                        break;
                    case "5":
                        holder.viewOrders.setChecked(true);
                        break;
                    case "14":
                        holder.updateOrders.setChecked(true);
                        break;
                    case "39":
                        holder.viewStock.setChecked(true);
                        break;
                    case "41":
                        holder.updateStock.setChecked(true);
                        break;
                }
            }
            String staffType = dataItemsArray.getJSONObject(position).getString("staffType");
            // An empty type leaves the spinner as the new adapter set it.
            if (!TextUtils.isEmpty(staffType)){
                for (String type: staffTypes){
                    if (staffType.equals(type)){
                        // The loop only confirms that the type is among staffTypes before asking
                        // the adapter for its position.
                        holder.typeChooser.setSelection(typeAdapter.getPosition(staffType));
                        break;
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        // Renewed on every bind, so the dialog reads the position from the latest bind.
        holder.removeItemView.setTag(position);
        holder.removeItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(appContext, R.style.MyAlertDialogStyle);
                builder.setCancelable(false);
                builder.setTitle(appContext.getString(R.string.confirm));
                builder.setMessage(appContext.getString(R.string.are_you_sure_to_remove));
                builder.setPositiveButton(appContext.getString(R.string.yes)
                        , (dialog, which) -> {
                            // Position of the row to remove, from the removal icon's tag.
                            int dataIndex = (Integer)view.getTag();
                            // The array is shrunk and the list is redrawn from it as it stands, so
                            // later rows shift down one index and are renumbered.
                            dataItemsArray = applicationClass.removeFromJSONArray(dataIndex, dataItemsArray);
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
