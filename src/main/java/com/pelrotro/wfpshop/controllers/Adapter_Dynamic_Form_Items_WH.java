/*
 * Binds each JSON object of a stock-item array to a form row inflated from template_stock_item_wh,
 * with quantity and cost fields and three chained spinners for category, brand and measurement
 * unit. An item with an empty stockItemCategoryId gets every category and a
 * category-to-brand-to-unit cascade. An item that has a category shows single-entry lists of its
 * stored values. Quantity and cost edits go into the item through
 * Adapter_Dynamic_Form_Items.ItemFieldWatcher, which writes to the field's tag, and that tag is
 * the item itself. Bound holders are kept for getHolder, and tapping remove drops the row at once
 * and rebinds all rows.
 */
package com.pelrotro.wfpshop.controllers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.pelrotro.wfpshop.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter_Dynamic_Form_Items_WH extends RecyclerView.Adapter<Adapter_Dynamic_Form_Items_WH.DataObjectHolder> {

    private final String TAG = "ADAPTER_DForm_Items_WH";
    private Context appContext;
    /**
     * One JSON object per row, and its length is the row count. It is reassigned when a row is
     * removed.
     */
    private JSONArray dataItemsArray;
    private ArrayList<JSONObject> prodCategories;
    private ArrayList<JSONObject> prodBrands;

    /**
     * One row's views and the lists behind its spinners; only this row's listeners change these
     * lists.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView dynamicCountView;
        public TextInputEditText qtyField, costField;
        private ImageView removeItemView;
        public Spinner categoriesChooser, brandsChooser, measurementChooser;
        public String itemId;
        String itemPosition = "0";
        private ArrayList<JSONObject> localProdCategories = new ArrayList<>();
        private ArrayList<JSONObject> localProdBrands = new ArrayList<>();
        private Adapter_Spinner_Brands brandsAdapter;
        private Adapter_Spinner_ArrayList brandUnitsAdapter;
        private ArrayList<String> measureUnits = new ArrayList<>();

        private DataObjectHolder(View itemView) {
            super(itemView);
            dynamicCountView = itemView.findViewById(R.id.dynamicCount);
            qtyField = itemView.findViewById(R.id.qtyField);
            costField = itemView.findViewById(R.id.costField);
            removeItemView = itemView.findViewById(R.id.removeItem);
            categoriesChooser = itemView.findViewById(R.id.categoriesChooser);
            brandsChooser = itemView.findViewById(R.id.brandsChooser);
            measurementChooser = itemView.findViewById(R.id.measuresChooser);
            // Watchers are attached once per holder, and each writes to whatever item the field's
            // tag holds at the time.
            qtyField.addTextChangedListener(new Adapter_Dynamic_Form_Items.ItemFieldWatcher(qtyField, "stockItemQuantity"));
            costField.addTextChangedListener(new Adapter_Dynamic_Form_Items.ItemFieldWatcher(costField, "stockItemCost"));
        }
    }

    /**
     * The holder last bound to each position, at that position's index; entries past
     * getItemCount() are left from before a removal.
     */
    private ArrayList<Adapter_Dynamic_Form_Items_WH.DataObjectHolder> holdersInUse = new ArrayList<>();
    /**
     * Provides removeFromJSONArray for the remove button.
     */
    private Common applicationClass;

    public Adapter_Dynamic_Form_Items_WH(Context appContext, JSONArray dataItemsArray, ArrayList<JSONObject> prodCategories,
                                         ArrayList<JSONObject> prodBrands, Common applicationClass) {
        this.appContext = appContext;
        this.dataItemsArray = dataItemsArray;
        this.prodCategories = prodCategories;
        this.prodBrands = prodBrands;
        this.applicationClass = applicationClass;
        Log.d(TAG, "Start of: " + TAG);
    }

    @Override
    public Adapter_Dynamic_Form_Items_WH.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_stock_item_wh, parent, false);
        return new Adapter_Dynamic_Form_Items_WH.DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final Adapter_Dynamic_Form_Items_WH.DataObjectHolder holder, final int position) {
        Log.v(TAG, "Add holder to list of holders in use");
        // A rebind replaces the entry of its position
        while (holdersInUse.size() <= position) holdersInUse.add(holder);
        // The loop above pads with this holder until the index exists; e.g. a first bind at
        // position 2 adds three entries, and this call keeps this holder at index 2.
        holdersInUse.set(position, holder);
        // Stores the position as a string, and the shown number adds one, so position 0 reads
        // "1.".
        holder.itemPosition = String.valueOf(position);
        String dynamicVal = String.valueOf(position + 1);
        holder.dynamicCountView.setText(dynamicVal + ".");
        Log.v(TAG, "Set view with number: " + dynamicVal);
        // Items that already carry a category only show their saved values, without the cascading choosers
        boolean itemHasValues = false;
        try {
            // Any missing key throws. The catch keeps whatever the lists hold so far, which for a
            // recycled row may come from its previous item.
            JSONObject item = dataItemsArray.getJSONObject(position);
            String stockItemCatId = item.getString("stockItemCategoryId");
            if (TextUtils.isEmpty(stockItemCatId)) {

                // A copy, so clearing this holder's list at a later bind leaves the shared
                // prodCategories whole. New items always offer every category.
                holder.localProdCategories = new ArrayList<>(prodCategories);

            } else {
                // Saved item: the lists shrink to the entries matching the stored category and
                // brand ids, and the units list holds the stored unit alone.
                itemHasValues = true;
                holder.localProdCategories.clear();
                for (int i = 0; i < prodCategories.size(); i++) {
                    if (prodCategories.get(i).getString("prodCatId").equals(stockItemCatId)) {
                        holder.localProdCategories.add(prodCategories.get(i));
                    }
                }

                String stockItemBrandId = item.getString("stockItemBrandId");
                holder.localProdBrands.clear();
                for (int i = 0; i < prodBrands.size(); i++) {
                    if (prodBrands.get(i).getString("pbId").equals(stockItemBrandId)) {
                        holder.localProdBrands.add(prodBrands.get(i));
                    }
                }

                String stockItemBrandMs = item.getString("stockItemBrandMs");
                holder.measureUnits.clear();
                holder.measureUnits.add(stockItemBrandMs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Adapters are rebuilt at each bind over the holder's lists. For a new item, the brand and
        // unit lists are filled only when the category spinner reports its selection.
        final Adapter_Spinner_Categories catsAdapter = new Adapter_Spinner_Categories(appContext, R.layout.simple_spinner_dropdown_item, holder.localProdCategories);
        holder.categoriesChooser.setAdapter(catsAdapter);

        holder.brandsAdapter = new Adapter_Spinner_Brands(appContext, R.layout.simple_spinner_dropdown_item, holder.localProdBrands);
        holder.brandsChooser.setAdapter(holder.brandsAdapter);

        holder.brandUnitsAdapter = new Adapter_Spinner_ArrayList(appContext, R.layout.simple_spinner_dropdown_item, holder.measureUnits);
        holder.measurementChooser.setAdapter(holder.brandUnitsAdapter);

        // Only new items get the category, brand and unit cascade. Saved items keep fixed values,
        // and drop the listeners a reused row had from a new item.
        if (itemHasValues) {
            holder.categoriesChooser.setOnItemSelectedListener(null);
            holder.brandsChooser.setOnItemSelectedListener(null);
        } else {
            // The brand list becomes a placeholder with an empty pbId and pbDetailsArray "[]",
            // followed by each brand whose pbCategoryId equals the chosen prodCatId, so one
            // matching brand gives two entries. The units are emptied until a brand is picked.
            holder.categoriesChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    try {
                        JSONObject prodCatObj = catsAdapter.getItem(pos);
                        String catId = prodCatObj.getString("prodCatId");
                        holder.localProdBrands.clear();
                        JSONObject chooseObj = new JSONObject();
                        chooseObj.put("pbId", "");
                        chooseObj.put("pbTitle", appContext.getString(R.string.choose_one));
                        chooseObj.put("pbCategoryId", "");
                        chooseObj.put("pbDetailsArray", new JSONArray().toString());
                        holder.localProdBrands.add(chooseObj);
                        for (int i = 0; i < prodBrands.size(); i++) {
                            if (prodBrands.get(i).getString("pbCategoryId").equals(catId)) {
                                holder.localProdBrands.add(prodBrands.get(i));
                            }
                        }
                        Log.w(TAG, "Category chosen: " + prodCatObj.getString("prodCatTitle") + " and brands length: " + holder.localProdBrands.size());
                        holder.brandsAdapter.notifyDataSetInvalidated();
                        holder.brandsAdapter.notifyDataSetChanged();
                        holder.measureUnits.clear();
                        holder.brandUnitsAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            holder.brandsChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    JSONObject pBrandObj = holder.brandsAdapter.getItem(position);
                    try {
                        holder.measureUnits.clear();
                        holder.measureUnits.add(appContext.getString(R.string.choose_one));
                        JSONArray typesArray = new JSONArray(pBrandObj.optString("pbDetailsArray"));
                        for (int i = 0; i < typesArray.length(); i++) {
                            holder.measureUnits.add(typesArray.getJSONObject(i).getString("msUnit"));
                        }
                        Log.w(TAG, "Brand chosen: " + pBrandObj.getString("pbTitle") + " and units length: " + holder.measureUnits.size());
                        holder.brandUnitsAdapter.notifyDataSetInvalidated();
                        holder.brandUnitsAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        try {
            JSONObject item = dataItemsArray.getJSONObject(position);
            holder.itemId = item.getString("stockItemId");
            // Tags come before setText because setText runs the watchers, which write into the
            // tagged item. In the other order, a recycled row would copy this item's text into its
            // previous item.
            holder.qtyField.setTag(item);
            holder.costField.setTag(item);
            holder.costField.setText(item.getString("stockItemCost"));
            String stockItemQuantity = item.getString("stockItemQuantity");
            // An empty or "null" quantity shows an empty field, and the watcher stores "" back in
            // the item.
            if (TextUtils.isEmpty(stockItemQuantity) || stockItemQuantity.equals("null")) {
                stockItemQuantity = "";
            }
            holder.qtyField.setText(stockItemQuantity);

            String stockItemCatId = item.getString("stockItemCategoryId");
            // Only a saved item has a category here. Its holder list holds the same objects taken
            // from prodCategories, so the matching one is the object looked up in the adapter.
            if (!TextUtils.isEmpty(stockItemCatId)) {
                for (JSONObject catObj : prodCategories) {
                    if (catObj.getString("prodCatId").equals(stockItemCatId)) {
                        int index = catsAdapter.getPosition(catObj);
                        holder.categoriesChooser.setSelection(index);
                        break;
                    }
                }
            }

            String stockItemBrandId = item.getString("stockItemBrandId");
            if (!TextUtils.isEmpty(stockItemBrandId)) {
                for (JSONObject pbObj : prodBrands) {
                    if (pbObj.getString("pbId").equals(stockItemBrandId)) {
                        int index = holder.brandsAdapter.getPosition(pbObj);
                        holder.brandsChooser.setSelection(index);
                        break;
                    }
                }
            }

            String stockItemBrandMs = item.getString("stockItemBrandMs");
            // For a saved item the stored unit is the list's only entry.
            if (!TextUtils.isEmpty(stockItemBrandMs)) {
                int index = holder.brandUnitsAdapter.getPosition(stockItemBrandMs);
                holder.measurementChooser.setSelection(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The tag holds the position of this bind. After a removal every row rebinds, so the tags
        // shift with the rows.
        holder.removeItemView.setTag(position);
        holder.removeItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // There is no confirmation: the array is replaced at once, and the full rebind
                // renumbers the remaining rows. E.g. removing row "2." of four makes the old row
                // "3." show "2.".
                int positionToRemove = (int) v.getTag();
                dataItemsArray=applicationClass.removeFromJSONArray(positionToRemove,dataItemsArray);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Follows the current array, so the count drops after a removal.
        return dataItemsArray.length();
    }

    /**
     * The holder showing the row at adapter position pos.
     */
    public Adapter_Dynamic_Form_Items_WH.DataObjectHolder getHolder(int pos) {
        // A position not yet bound throws IndexOutOfBoundsException.
        return holdersInUse.get(pos);
    }
}
