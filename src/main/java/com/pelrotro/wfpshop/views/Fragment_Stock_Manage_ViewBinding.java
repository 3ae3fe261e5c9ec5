/*
 * Connects Fragment_Stock_Manage's twelve view fields to the views with matching ids in a given
 * root view, and clears them again when unbind is called. The fields are wrappers, text views, an
 * autocomplete field, a spinner, a RecyclerView and an ImageView. Each lookup also checks the
 * view's type, so a layout change must keep every id below and its type in step with these lines.
 */
package com.pelrotro.wfpshop.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrotro.wfpshop.R;

public class Fragment_Stock_Manage_ViewBinding implements Unbinder {
	private Fragment_Stock_Manage target;

	public Fragment_Stock_Manage_ViewBinding(Fragment_Stock_Manage target, View source) {
		this.target = target;

		// Each lookup throws IllegalStateException naming the quoted field when its id is absent
		// from the root view, so one missing view stops the whole binding.
		target.parentItem = Utils.findRequiredViewAsType(source, R.id.mainStockView, "field 'parentItem'", ViewGroup.class);
		target.progressWrapper = Utils.findRequiredViewAsType(source, R.id.progressWrapper, "field 'progressWrapper'", LinearLayout.class);
		target.selectionWrapper = Utils.findRequiredViewAsType(source, R.id.selectionWrapper, "field 'selectionWrapper'", LinearLayout.class);
		target.stockLocations = Utils.findRequiredViewAsType(source, R.id.stockLocations, "field 'stockLocations'", TextView.class);
		target.locationField = Utils.findRequiredViewAsType(source, R.id.locationField, "field 'locationField'", AutoCompleteTextView.class);
		target.genCategoryChooser = Utils.findRequiredViewAsType(source, R.id.genCategoryChooser, "field 'genCategoryChooser'", Spinner.class);
		target.nextView = Utils.findRequiredViewAsType(source, R.id.nextView, "field 'nextView'", LinearLayout.class);
		target.villageTitle = Utils.findRequiredViewAsType(source, R.id.villageTitle, "field 'villageTitle'", TextView.class);
		target.copyItemsView = Utils.findRequiredViewAsType(source, R.id.copyItemsView, "field 'copyItemsView'", TextView.class);
		target.dynamicItemsList = Utils.findRequiredViewAsType(source, R.id.dynamicItemsList, "field 'dynamicItemsList'", RecyclerView.class);
		target.addDynamicField = Utils.findRequiredViewAsType(source, R.id.addDynamicField, "field 'addDynamicField'", ImageView.class);
		target.submitVendorView = Utils.findRequiredViewAsType(source, R.id.submitVendorView, "field 'submitVendorView'", LinearLayout.class);
	}

	@Override
	public void unbind() {
		Fragment_Stock_Manage target = this.target;
		// target is cleared before the fields, so this binding can unbind only once, and any later
		// call throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Setting every field to null drops this object's references to the views, so the fragment
		// must not use them after unbind.
		target.parentItem = null;
		target.progressWrapper = null;
		target.selectionWrapper = null;
		target.stockLocations = null;
		target.locationField = null;
		target.genCategoryChooser = null;
		target.nextView = null;
		target.villageTitle = null;
		target.copyItemsView = null;
		target.dynamicItemsList = null;
		target.addDynamicField = null;
		target.submitVendorView = null;
	}
}
