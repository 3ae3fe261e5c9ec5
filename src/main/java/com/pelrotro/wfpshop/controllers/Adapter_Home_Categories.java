/*
 * Shows product categories as collapsible rows in a RecyclerView. Each row holds its own nested
 * list of brands, picked from the shared brand list by category id and sorted by title in
 * descending order. Expanding one row collapses every other bound row through the allHolders list,
 * records the position in Fragment_Home and sends a local broadcast to the dashboard. Tapping a
 * brand stores it on the application object, hides the keyboard and swaps the activity's content
 * frame for a fragment chosen from static flags on Activity_Dashboard. Tapping a category or brand
 * icon opens a zoom dialog built with the inflater and parent that onCreateViewHolder captured.
 */
package com.pelrotro.wfpshop.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.Constants;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.Activity_Dashboard;
import com.pelrotro.wfpshop.views.Fragment_Home;
import com.pelrotro.wfpshop.views.Fragment_Location_Scope;
import com.pelrotro.wfpshop.views.Fragment_Products;
import com.pelrotro.wfpshop.views.Fragment_Products_WH;
import com.pelrotro.wfpshop.views.Fragment_State_Scope;
import com.pelrotro.wfpshop.views.components.SimpleDialogue;
import com.pelrotro.wfpshop.views.components.TouchImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_Home_Categories extends RecyclerView.Adapter<Adapter_Home_Categories.DataObjectHolder>
{
    private final String TAG = "ADAPTER_Home_Cats";
    private Context appContext;
    /**
     * One JSON object per category row; its size is the item count of this adapter.
     */
    private ArrayList<JSONObject> dataCategoriesArray;
    /**
     * Brands for all categories; each bind filters them down to the row's category by matching
     * pbCategoryId against prodCatId.
     */
    private ArrayList<JSONObject> dataBrandsArray;
    /**
     * Collects every holder passed to onBindViewHolder so the header click handler can collapse
     * the other rows.
     */
    private ArrayList<DataObjectHolder> allHolders = new ArrayList<>();
    /**
     * Both are set in onCreateViewHolder and reused later by showZoomedImage from the icon click
     * listeners, including those in the nested brand adapter.
     */
    private LayoutInflater inflater;
    private ViewGroup parentItem;
    private Common applicationClass;
    /**
     * Read once in the constructor, so a language change only shows up in a newly created adapter.
     */
    private String chosenLocale;
    /**
     * The context must be an AppCompatActivity, because the brand click handler casts it to one to
     * run fragment transactions and to read the current focus.
     */
    public Adapter_Home_Categories(Context context, ArrayList<JSONObject> myDataArray,
                            ArrayList<JSONObject> myBrandsArray, Common mApplicationClass)
    {
        this.appContext = context;
        this.dataCategoriesArray = myDataArray;
        this.dataBrandsArray = myBrandsArray;
        this.applicationClass = mApplicationClass;
        MySharedPreferences mySharedPreferences = new MySharedPreferences(context);
        SharedPreferences lPrefs = mySharedPreferences.getSharedPreferences();
        // Falls back to "en" when no language has been saved, which selects the English category
        // titles.
        chosenLocale = lPrefs.getString("chosenLanguage", "en");
        Log.d(TAG, "Start of: " + TAG);
    }
    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        inflater = LayoutInflater.from(parent.getContext());
        // Each created holder overwrites parentItem, so the zoom dialog inflates against the
        // parent of the most recently created holder.
        parentItem = parent;
        View view = inflater.inflate(R.layout.template_prod_category, parent, false);
        return new DataObjectHolder(view);
    }
    @Override
    public void onBindViewHolder(final DataObjectHolder holder, int position)
    {
        // Holders are appended on every bind and never removed, which lets the expand handler
        // reach rows bound earlier, whether or not they are still on screen.
        allHolders.add(holder);
        holder.itemPosition = String.valueOf(position);
        try {
            JSONObject dataObject = dataCategoriesArray.get(position);
            holder.itemId = dataObject.getString("prodCatId");
            // The header carries the category id as its tag, and the collapse loop compares each
            // holder's itemId against it to spare the row that was clicked.
            holder.fullHeaderView.setTag(holder.itemId);
            String catTitle;
            // Only the exact value "en" uses prodCatTitle; any other saved language reads
            // prodCatTitleSomali.
            if (chosenLocale.equals("en")) {
                catTitle = dataObject.getString("prodCatTitle");
            }
            else {
                catTitle = dataObject.getString("prodCatTitleSomali");
            }
            holder.catTitleView.setText(catTitle);
            // Handle item images
            String catIcon = dataObject.getString("prodCatIcon");
            // Rows with an empty icon name get the bundled generic icon and no zoom listener, also
            // when the view is recycled from a row that had one.
            if (!TextUtils.isEmpty(catIcon))
            {
                // The icon name is a file under uploads/general on the assets server, for example
                // "rice.png" becomes the URL for uploads/general/rice.png.
                final String fullIconURl = Constants.getAssetsUrl("uploads/general/" + catIcon);
                Log.v(TAG, "Full icon url: " + fullIconURl);
                // The bitmap is center-cropped and then wrapped in a circular drawable in
                // setResource instead of being set directly, so category icons appear round.
                Glide.with(appContext).asBitmap().load(fullIconURl)
                        .apply(new RequestOptions().centerCrop()).into(new BitmapImageViewTarget(holder.catIconView)
                {
                    @Override
                    protected void setResource(Bitmap resource)
                    {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(appContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.catIconView.setImageDrawable(circularBitmapDrawable);
                    }
                });
                // The listener captures the URL computed for this bind, so a recycled row zooms
                // the icon it currently shows.
                holder.catIconView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showZoomedImage(inflater, parentItem, fullIconURl);
                    }
                });
            }
            else {
                // Clears any zoom listener left from a row this view showed earlier, so the
                // generic icon cannot be tapped open.
                holder.catIconView.setOnClickListener(null);
                Glide.with(appContext).asBitmap().load(R.drawable.ic_food_gen)
                        .apply(new RequestOptions().centerCrop()).into(new BitmapImageViewTarget(holder.catIconView)
                {
                    @Override
                    protected void setResource(Bitmap resource)
                    {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(appContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.catIconView.setImageDrawable(circularBitmapDrawable);
                    }
                });
            }
            // Create local list of brands based on current selected category
            ArrayList<JSONObject> localBrandsArray = new ArrayList<>();
            // Linear scan over all brands for each bound row; rows with no matching brand get an
            // empty list.
            for (int i = 0; i < dataBrandsArray.size(); i++)
            {
                JSONObject tempObj = dataBrandsArray.get(i);
                String catId = tempObj.getString("pbCategoryId");
                if (catId.equals(holder.itemId)) {
                    localBrandsArray.add(tempObj);
                }
            }
            // Returning the negated compareTo gives descending title order, so "Wheat" comes
            // before "Maize", which comes before "Beans".
            Collections.sort(localBrandsArray, new Comparator<JSONObject>()
            {
                public int compare(JSONObject a, JSONObject b) {
                    int retVal;
                    try {
                        retVal = a.getString("pbTitle").compareTo(b.getString("pbTitle"));
                    } catch (JSONException jsonExc) {
                        jsonExc.printStackTrace();
                        // A brand without pbTitle makes the comparison return -1 regardless of
                        // argument order, so its place in the sorted list is not defined by its
                        // title.
                        return -1;
                    }
                    return -retVal;
                }
            });
            // Attach brands to respective category
            Adapter_Brands_Info brandsAdapter = new Adapter_Brands_Info(localBrandsArray);
            // Kept on the holder because the header click listener checks its size to decide
            // between expanding and showing a toast.
            holder.localBrandsArray = localBrandsArray;
            holder.fullCategoryList.setHasFixedSize(true);
            holder.fullCategoryList.setLayoutManager(new LinearLayoutManager(appContext, LinearLayoutManager.VERTICAL,false));
            holder.fullCategoryList.setAdapter(brandsAdapter);
            // Every bind starts collapsed, a recycled holder that was expanded too.
            holder.fullCategoryList.setVisibility(View.GONE);
            holder.buttonToggle.setImageResource(R.drawable.ic_arrow_down);
            holder.isExpanded = false;

            // Toggles the row: collapses it if it is open, otherwise opens it, collapses the
            // others, records its position and notifies the dashboard.
            holder.fullHeaderView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    Log.w(TAG, "On click on header. Is expanded: " + holder.isExpanded);
                    // A category with no brands never expands; the click only shows the no-brands
                    // toast.
                    if (holder.localBrandsArray.size() > 0)
                    {
                        if (holder.isExpanded)
                        {
                            holder.fullCategoryList.setVisibility(View.GONE);
                            holder.buttonToggle.setImageResource(R.drawable.ic_arrow_down);
                            holder.isExpanded = false;
                        } else
                        {
                            holder.fullCategoryList.setVisibility(View.VISIBLE);
                            holder.buttonToggle.setImageResource(R.drawable.ic_arrow_up);
                            holder.isExpanded = true;
                            // Collapse all other categories when one is expanded
                            for (DataObjectHolder tempHolder : allHolders)
                            {
                                // Holders are matched by category id rather than by identity, so
                                // every collected holder with a different id is collapsed, while
                                // any holder sharing the clicked id is left as it is.
                                if (!tempHolder.itemId.equals(view.getTag()))
                                {
                                    tempHolder.fullCategoryList.setVisibility(View.GONE);
                                    tempHolder.buttonToggle.setImageResource(R.drawable.ic_arrow_down);
                                    tempHolder.isExpanded = false;
                                }
                            }
                            // getAdapterPosition can be RecyclerView.NO_POSITION while the
                            // adapter's data is being changed, and that value is stored as it
                            // comes.
                            Fragment_Home.expandedParentPos = holder.getAdapterPosition();

                            // The dashboard receives an intent with action dashboardMgtAction and
                            // filter changeListItemSelection; the broadcast is sent only on
                            // expand, never on collapse.
                            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(appContext);
                            Intent localIntentMain = new Intent("dashboardMgtAction");
                            localIntentMain.putExtra("filter", "changeListItemSelection");
                            broadcastManager.sendBroadcast(localIntentMain);

                        }
                    }
                    else {
                        applicationClass.customToast(appContext,appContext.getString(R.string.no_brands_available),Toast.LENGTH_SHORT);
                    }
                }
            });
        } catch (Exception exc) {
            // A missing JSON key stops binding at that step and is only logged, so the row keeps
            // whatever the earlier steps already set.
            exc.printStackTrace();
        }

    }
    @Override
    public int getItemCount()
    {
        return dataCategoriesArray.size();
    }
    /**
     * Holds the header, icon, title, arrow and nested brand list of one category row, along with
     * its expand state and its filtered brands.
     */
    class DataObjectHolder extends RecyclerView.ViewHolder
    {
        LinearLayout fullHeaderView;
        ImageView buttonToggle;
        private ImageView catIconView;
        private TextView catTitleView;
        private ArrayList<JSONObject> localBrandsArray;
        RecyclerView fullCategoryList;
        String itemPosition = "0";
        public String itemId;
        /**
         * Reset to false on every bind and flipped only by the header click handler and by the
         * collapse loop.
         */
        boolean isExpanded = false;
        private DataObjectHolder(View itemView)
        {
            super(itemView);
            fullHeaderView = itemView.findViewById(R.id.fullHeaderView);
            catIconView = itemView.findViewById(R.id.catIconView);
            catTitleView = itemView.findViewById(R.id.catTitle);
            buttonToggle = itemView.findViewById(R.id.homeCategoryArrow);
            fullCategoryList = itemView.findViewById(R.id.fullCategoryList);
        }
    }
    /**
     * Nested adapter for the brands of one category; it reads the outer adapter's context,
     * inflater, parentItem and application object.
     */
    private class Adapter_Brands_Info extends RecyclerView.Adapter<Adapter_Brands_Info.DataObjectHolder>
    {
        ArrayList<JSONObject> dataArray;
        private Adapter_Brands_Info(ArrayList<JSONObject> myDataArray)
        {
            Log.v(TAG, "Start of SimpleGridAdapter. To show items ");
            this.dataArray = myDataArray;
        }
        @Override
        public int getItemCount() {
            return dataArray.size();
        }
        @Override
        public Adapter_Brands_Info.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.template_prod_brand, parent, false);
            return new DataObjectHolder(view);
        }
        @Override
        public void onBindViewHolder(final DataObjectHolder holder, int position) {
            try {
                String brandTitle = dataArray.get(position).getString("pbTitle");
                // Stored so the click listener uses the brand bound to this holder when it is
                // tapped, not the one at bind time.
                holder.itemBrandObj = dataArray.get(position);
                final String brandIcon = dataArray.get(position).getString("pbIcon");
                holder.titleView.setText(brandTitle);
                // Handle item images
                if (!TextUtils.isEmpty(brandIcon))
                {
                    final String fullIconURl = Constants.getAssetsUrl("uploads/general/" + brandIcon);
                    Log.v(TAG, "Full icon url: " + fullIconURl);
                    Glide.with(appContext).asBitmap().load(fullIconURl)
                            .apply(new RequestOptions().centerCrop()).into(new BitmapImageViewTarget(holder.iconView)
                    {
                        @Override
                        protected void setResource(Bitmap resource)
                        {
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(appContext.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder.iconView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
                    holder.iconView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Uses the outer adapter's inflater and parentItem, not the nested
                            // list's own parent, so the zoom dialog layout is inflated against a
                            // category list parent.
                            showZoomedImage(inflater, parentItem, fullIconURl);
                        }
                    });
                }
                else {
                    holder.iconView.setOnClickListener(null);
                    Glide.with(appContext).asBitmap().load(R.drawable.ic_food_gen)
                            .apply(new RequestOptions().centerCrop()).into(new BitmapImageViewTarget(holder.iconView)
                    {
                        @Override
                        protected void setResource(Bitmap resource)
                        {
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(appContext.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder.iconView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
                }

                // Stores the chosen brand, hides the keyboard, then replaces R.id.content_frame
                // with the next screen and adds it to the back stack so Back returns here.
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        try
                        {
                            Log.w(TAG, "selected item view id is: " + holder.itemBrandObj.getString("pbTitle"));
                        }
                        catch (JSONException jsonExc){jsonExc.printStackTrace();}
                        // Stored before navigating, presumably so the next fragment can read the
                        // selected brand from the application object.
                        applicationClass.setLatestBrandObject(holder.itemBrandObj);
                        try {
                            // Hides the soft keyboard only if a view currently has focus; any
                            // failure here is logged and navigation continues.
                            View lView = ((AppCompatActivity) appContext).getCurrentFocus();
                            if (lView != null) {
                                InputMethodManager imm = (InputMethodManager)appContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(lView.getWindowToken(), 0);
                            }
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                        Log.w(TAG, "User check. Is supplier: " + Activity_Dashboard.isSupplier);

                        // Suppliers go to the warehouse products screen; customers not in school
                        // wholesale shopping go to products or the location scope; everyone else
                        // goes to the state scope.
                        if (Activity_Dashboard.isSupplier)
                        {
                            ((AppCompatActivity) appContext).getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.content_frame, new Fragment_Products_WH())
                                    .addToBackStack(null).commit();
                        }
                        else if (Activity_Dashboard.isCustomer && !Activity_Dashboard.schoolWholesaleShopping)
                        {
                            // A customer with items already in the cart goes straight to products;
                            // with an empty cart (zero items) they first pass through the location
                            // scope.
                            if (Activity_Dashboard.totalCartItems > 0) {
                                ((AppCompatActivity) appContext).getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.content_frame, new Fragment_Products())
                                        .addToBackStack(null).commit();
                            }
                            else {
                                ((AppCompatActivity) appContext).getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.content_frame, new Fragment_Location_Scope())
                                        .addToBackStack(null).commit();
                            }
                        }
                        else {
                            ((AppCompatActivity) appContext).getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.content_frame, new Fragment_State_Scope())
                                    .addToBackStack(null).commit();
                        }
                    }
                });
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        class DataObjectHolder extends RecyclerView.ViewHolder
        {
            private ImageView iconView;
            private TextView titleView;
            private JSONObject itemBrandObj;
            DataObjectHolder(View itemView)
            {
                super(itemView);
                titleView = itemView.findViewById(R.id.brandTitle);
                iconView = itemView.findViewById(R.id.brandIconView);
            }
        }
    }
    /**
     * Shows an icon at full size in a dialog that can only be closed with its close button.
     */
    private void showZoomedImage(LayoutInflater layoutInflater, ViewGroup parentView, String iconURl)
    {
        Log.d(TAG, "Show zoomed image");
        final SimpleDialogue simpleConfirmDialog = new SimpleDialogue(appContext);
        // Back presses and touches outside the dialog do not dismiss it, so the close view is the
        // only way out.
        simpleConfirmDialog.setCancelable(false);
        simpleConfirmDialog.setCanceledOnTouchOutside(false);
        simpleConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with attachToRoot false, so the parent only supplies layout parameters and the
        // view normally has no parent yet.
        View myViewGroup = layoutInflater.inflate(R.layout.template_image_zoomed, parentView, false);
        try {
            // Detaches the view from any parent it already has, because setContentView below needs
            // a view without a parent; failures are only logged.
            if (myViewGroup.getParent() != null) {
                ((ViewGroup) myViewGroup.getParent()).removeView(myViewGroup);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        TouchImageView imageView = myViewGroup.findViewById(R.id.zoomedImageView);
        ImageView closeView = myViewGroup.findViewById(R.id.closeView);
        closeView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (simpleConfirmDialog.isShowing()) {
                    simpleConfirmDialog.dismiss();
                }
            }
        });
        // Shows the generic food icon until the remote image loads, and leaves it in place if the
        // load fails.
        Glide.with(appContext).asBitmap().load(iconURl)
                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.ic_food_gen)).into(imageView);
        simpleConfirmDialog.setContentView(myViewGroup);
        if (simpleConfirmDialog.getWindow() != null)
        {
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            simpleConfirmDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            simpleConfirmDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        }
        // Guards against calling show on a dialog that is already visible; since each call creates
        // a new dialog, this check normally passes.
        if (!simpleConfirmDialog.isShowing()) {
            simpleConfirmDialog.show();
        }
    }
}
