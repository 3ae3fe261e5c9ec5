/*
 * Connects Fragment_State_Scope's seven view fields to the views with matching ids inside a given
 * root view, and clears them again. The fragment's click and listener code needs these fields set
 * before it runs, and unbind nulls them so the fragment no longer holds the views.
 */
package com.pelrotro.wfpshop.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrotro.wfpshop.R;

public class Fragment_State_Scope_ViewBinding implements Unbinder {
	private Fragment_State_Scope target;

	public Fragment_State_Scope_ViewBinding(Fragment_State_Scope target, View source) {
		this.target = target;

		// findRequiredViewAsType throws IllegalStateException, naming the quoted field, when the
		// id is missing from the root view, and fails on a cast when the view is of another type.
		target.parentItem = Utils.findRequiredViewAsType(source, R.id.mainScopeView, "field 'parentItem'", ViewGroup.class);
		target.stateWrapper = Utils.findRequiredViewAsType(source, R.id.stateWrapper, "field 'stateWrapper'", LinearLayout.class);
		target.countryField = Utils.findRequiredViewAsType(source, R.id.countryField, "field 'countryField'", AutoCompleteTextView.class);
		target.scopeNext1 = Utils.findRequiredViewAsType(source, R.id.scopeNext1, "field 'scopeNext1'", LinearLayout.class);
		target.suppCategoryWrapper = Utils.findRequiredViewAsType(source, R.id.suppCategoryWrapper, "field 'suppCategoryWrapper'", LinearLayout.class);
		target.suppCategoryChooser = Utils.findRequiredViewAsType(source, R.id.suppCategoryChooser, "field 'suppCategoryChooser'", Spinner.class);
		target.scopeNext2 = Utils.findRequiredViewAsType(source, R.id.scopeNext2, "field 'scopeNext2'", LinearLayout.class);
	}

	@Override
	public void unbind() {
		Fragment_State_Scope target = this.target;
		// Nulling the target makes unbind work only once; a second call throws here.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.parentItem = null;
		target.stateWrapper = null;
		target.countryField = null;
		target.scopeNext1 = null;
		target.suppCategoryWrapper = null;
		target.suppCategoryChooser = null;
		target.scopeNext2 = null;
	}
}
