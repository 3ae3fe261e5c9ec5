/*
 * Binds each JSON object of a stock-item array to a form row holding quantity and cost fields and
 * three chained spinners for category, brand and measurement unit. onBindViewHolder treats an item
 * with an empty stockItemCategoryId as new and gives it cascading spinners drawn from the shared
 * category and brand lists. An item that has a category gets single-entry lists of its stored
 * values instead. Text typed into quantity and cost goes straight into the item, because each
 * field's tag is the item object and ItemFieldWatcher writes to that tag. Each bound holder is
 * recorded so callers can read a row through getHolder, and a confirmed removal replaces
 * dataItemsArray and rebinds every row.
 */
package com.pelrotro.wfpshop.controllers;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.pelrotro.wfpshop.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter_Dynamic_Form_Items extends RecyclerView.Adapter<Adapter_Dynamic_Form_Items.DataObjectHolder> {

    private final String TAG = "ADAPTER_DForm_Items";
    private Context appContext;
    /**
     * One JSON object per row, read by key in onBindViewHolder; its length is the row count. It is
     * reassigned to the result of removeFromJSONArray when a row is removed.
     */
    private JSONArray dataItemsArray;
    private ArrayList<JSONObject> prodCategories;
    private ArrayList<JSONObject> prodBrands;
    /**
     * When not empty, new rows offer only the categories whose prodCatId equals it; when empty,
     * they offer every category.
     */
    private String chosenCategoryId;

    /**
     * Views of one row and the per-row lists behind its three spinners. The lists are cleared and
     * refilled in place and the spinner adapters then notified, so a choice in one row only
     * refreshes that row's spinners.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView dynamicCountView;
        private TextView priceSharedInView;
        public TextInputEditText qtyField, costField;
        private ImageView removeItemView;
        public Spinner categoriesChooser, brandsChooser, measurementChooser;
        public String itemId;
        /**
         * The position of the last binding as a string, e.g. "2" for the third row.
         */
        String itemPosition = "0";
        private ArrayList<JSONObject> localProdCategories = new ArrayList<>();
        private ArrayList<JSONObject> localProdBrands = new ArrayList<>();
        private Adapter_Spinner_Brands brandsAdapter;
        private Adapter_Spinner_ArrayList brandUnitsAdapter;
        private ArrayList<String> measureUnits = new ArrayList<>();

        private DataObjectHolder(View itemView) {
            super(itemView);
            dynamicCountView = itemView.findViewById(R.id.dynamicCount);
            priceSharedInView = itemView.findViewById(R.id.priceSharedIn);
            qtyField = itemView.findViewById(R.id.qtyField);
            costField = itemView.findViewById(R.id.costField);
            removeItemView = itemView.findViewById(R.id.removeItem);
            categoriesChooser = itemView.findViewById(R.id.categoriesChooser);
            brandsChooser = itemView.findViewById(R.id.brandsChooser);
            measurementChooser = itemView.findViewById(R.id.measuresChooser);
            // Added once here rather than at each bind, so a recycled row keeps one watcher per
            // field; each writes to whatever item the field's tag holds when the text changes.
            qtyField.addTextChangedListener(new ItemFieldWatcher(qtyField, "stockItemQuantity"));
            costField.addTextChangedListener(new ItemFieldWatcher(costField, "stockItemCost"));
        }
    }

    /**
     * Keeps what is typed in a row's field in the row's item, the field's tag, so that rebinding
     * the rows, as after a removal, shows it again.
     */
    static class ItemFieldWatcher implements TextWatcher {
        private final TextView field;
        private final String key;

        ItemFieldWatcher(TextView field, String key) {
            this.field = field;
            this.key = key;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Stores the text under key as a string, so typing 12 saves "12". If the tag is unset,
         * calling put on it throws and the exception is only printed.
         */
        @Override
        public void afterTextChanged(Editable s) {
            try {
                ((JSONObject) field.getTag()).put(key, s.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The holder last bound to each position, at that position's index. Entries past
     * getItemCount() are left from before a removal.
     */
    private ArrayList<DataObjectHolder> holdersInUse = new ArrayList<>();
    /**
     * Supplies the locations array and the JSON helpers used for the shared-in label and for
     * removal.
     */
    private Common applicationClass;

    public Adapter_Dynamic_Form_Items(Context appContext, JSONArray dataItemsArray, ArrayList<JSONObject> prodCategories, ArrayList<JSONObject> prodBrands, String chosenCategoryId,Common applicationClass) {
        this.appContext = appContext;
        this.dataItemsArray = dataItemsArray;
        this.prodCategories = prodCategories;
        this.prodBrands = prodBrands;
        this.chosenCategoryId = chosenCategoryId;
        this.applicationClass=applicationClass;
        Log.d(TAG, "Start of: " + TAG);
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_stock_item, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        Log.v(TAG, "Add holder to list of holders in use");
        // A rebind replaces the entry of its position
        while (holdersInUse.size() <= position) holdersInUse.add(holder);
        // The loop above pads the list with this holder until the index exists: binding position 3
        // first on an empty list adds four entries, and this call leaves this holder at index 3.
        holdersInUse.set(position, holder);
        // Positions are 0-based but the shown number is 1-based, so position 0 shows "1.".
        holder.itemPosition = String.valueOf(position);
        String dynamicVal = String.valueOf(position + 1);
        holder.dynamicCountView.setText(dynamicVal + ".");
        Log.v(TAG, "Set view with number: " + dynamicVal);
        // Items that already carry a category only show their saved values, without the cascading choosers
        boolean itemHasValues = false;
        try {
            // A missing key makes getString throw. The catch then leaves the holder lists with
            // whatever they held at that point, which for a recycled row can be the previous
            // item's values.
            JSONObject item = dataItemsArray.getJSONObject(position);
            String stockItemCatId = item.getString("stockItemCategoryId");
            if (TextUtils.isEmpty(stockItemCatId)) {
                // New item with a preset category: every entry with that prodCatId is kept, so the
                // spinner may list none, one or several.
                if (!TextUtils.isEmpty(chosenCategoryId)) {
                    holder.localProdCategories.clear();
                    for (int i = 0; i < prodCategories.size(); i++) {
                        if (prodCategories.get(i).getString("prodCatId").equals(chosenCategoryId)) {
                            holder.localProdCategories.add(prodCategories.get(i));
                        }
                    }
                } else {
                    // A copy, so the clear() calls on this holder's list at a later binding never
                    // empty the shared prodCategories.
                    holder.localProdCategories = new ArrayList<>(prodCategories);
                }
            } else {
                // Saved item: each list is cut down to the entries matching the stored ids, and
                // the units list holds exactly the stored unit string.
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

        // Adapters are rebuilt at every bind over the holder's current lists, and the listeners
        // below change those lists and then notify these adapters. For a new item the brand and
        // unit lists are not set above; the category listener fills them once the category spinner
        // reports its selection.
        final Adapter_Spinner_Categories catsAdapter = new Adapter_Spinner_Categories(appContext, R.layout.simple_spinner_dropdown_item, holder.localProdCategories);
        holder.categoriesChooser.setAdapter(catsAdapter);

        holder.brandsAdapter = new Adapter_Spinner_Brands(appContext, R.layout.simple_spinner_dropdown_item, holder.localProdBrands);
        holder.brandsChooser.setAdapter(holder.brandsAdapter);

        holder.brandUnitsAdapter = new Adapter_Spinner_ArrayList(appContext, R.layout.simple_spinner_dropdown_item, holder.measureUnits);
        holder.measurementChooser.setAdapter(holder.brandUnitsAdapter);

        // Cascade listeners are only attached to new items. Saved items keep their fixed
        // single-value lists, and drop the listeners a reused row had from a new item.
        if (itemHasValues) {
            holder.categoriesChooser.setOnItemSelectedListener(null);
            holder.brandsChooser.setOnItemSelectedListener(null);
        } else {
            // Rebuilds the brand list for the chosen category. A placeholder with an empty pbId
            // and an empty pbDetailsArray comes first, then every brand whose pbCategoryId
            // matches, so a category with two brands gives three entries with the placeholder at
            // index 0.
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
                        // The unit list stays empty until a brand is chosen, so no unit of the
                        // previous brand stays selectable.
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
                        // A brand without pbDetailsArray gives "", which JSONArray cannot parse;
                        // the catch leaves the list holding only the placeholder.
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
            // Tags are set before setText because setText runs the watchers, which write to the
            // tagged item. In the other order a recycled row would write this item's values into
            // its previous item.
            holder.qtyField.setTag(item);
            holder.costField.setTag(item);
            holder.costField.setText(item.getString("stockItemCost"));
            String stockItemQuantity = item.getString("stockItemQuantity");
            // A quantity of "null" shows as an empty field, and the watcher then stores "" in the
            // item.
            if (TextUtils.isEmpty(stockItemQuantity) || stockItemQuantity.equals("null")) {
                stockItemQuantity = "";
            }
            holder.qtyField.setText(stockItemQuantity);


            // An empty or "null" value hides the label. Otherwise the value is read as a JSON
            // array of ids, and each location whose vId searchJSONArray reports in that array adds
            // its vTitle and a comma to the label.
            String priceSharedIn=item.getString("stockItemExtraVillageIds");
            Log.w(TAG,"Extra village ids: "+priceSharedIn);
            if (TextUtils.isEmpty(priceSharedIn) || priceSharedIn.equals("null")){
                holder.priceSharedInView.setVisibility(View.GONE);
            }else{
                JSONArray priceSharedInIds=new JSONArray(priceSharedIn);
                StringBuilder priceSharedBuffer=new StringBuilder();
                for (int i=0;i<applicationClass.getLocationsArray().length();i++){
                    JSONObject obj=applicationClass.getLocationsArray().getJSONObject(i);
                    if (applicationClass.searchJSONArray(priceSharedInIds,obj.getString("vId"))){
                        priceSharedBuffer.append(obj.getString("vTitle")+", ");
                    }
                }
                String title=appContext.getString(R.string.price_shared_in)+" "+priceSharedBuffer.toString();
                holder.priceSharedInView.setText(title);
                // Set visible explicitly, since an earlier item may have hidden this label on a
                // recycled row.
                holder.priceSharedInView.setVisibility(View.VISIBLE);
            }

            String stockItemCatId = item.getString("stockItemCategoryId");
            // Only saved items have a category here. The holder list holds the same objects taken
            // from prodCategories, so the matching one is the object looked up in the spinner's
            // adapter.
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
            if (!TextUtils.isEmpty(stockItemBrandMs)) {
                // For a saved item the stored unit is the list's only entry.
                int index = holder.brandUnitsAdapter.getPosition(stockItemBrandMs);
                holder.measurementChooser.setSelection(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The tag holds the position at bind time. A removal rebinds every row, so the later rows
        // get their shifted positions.
        holder.removeItemView.setTag(position);
        holder.removeItemView.setOnClickListener(v -> {
            int positionToRemove = (int) v.getTag();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(appContext, R.style.MyAlertDialogStyle);
            // Not cancelable, so the dialog closes only through yes or no.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle(appContext.getString(R.string.confirm));
            alertDialogBuilder.setMessage(appContext.getString(R.string.are_you_sure_to_remove));
            // On yes, the array is replaced and the whole list rebinds, which renumbers the rows
            // and refreshes every remove tag.
            alertDialogBuilder.setPositiveButton(appContext.getString(R.string.yes), (dialog, which) -> {
                dataItemsArray = applicationClass.removeFromJSONArray(positionToRemove, dataItemsArray);
                notifyDataSetChanged();
            });
            alertDialogBuilder.setNegativeButton(appContext.getString(R.string.no), (dialog, which) -> {

            });

            // If showing the dialog fails, even with OutOfMemoryError, the error is printed and
            // nothing is removed.
            try {
                alertDialogBuilder.show();
            } catch (OutOfMemoryError | Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the current array, so after a removal the count drops with it.
        return dataItemsArray.length();
    }

    /**
     * The holder showing the row at adapter position pos. A position never bound throws.
     */
    public Adapter_Dynamic_Form_Items.DataObjectHolder getHolder(int pos) {
        return holdersInUse.get(pos);
    }
}
