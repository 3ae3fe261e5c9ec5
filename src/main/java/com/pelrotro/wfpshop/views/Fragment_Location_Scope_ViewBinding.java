/*
 * Connects the three bound fields of Fragment_Location_Scope to its layout's views and nulls them
 * on unbind; after that, the fragment's late-reply check sees scopeCardOption as null.
 */
package com.pelrotro.wfpshop.views;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrotro.wfpshop.R;

public class Fragment_Location_Scope_ViewBinding implements Unbinder {
	private Fragment_Location_Scope target;

	public Fragment_Location_Scope_ViewBinding(Fragment_Location_Scope target, View source) {
		this.target = target;

		// A missing ID or a view of another type throws here, naming the field.
		target.locationField = Utils.findRequiredViewAsType(source, R.id.locationField, "field 'locationField'", AutoCompleteTextView.class);
		target.scopeCardOption = Utils.findRequiredViewAsType(source, R.id.scopeCardOption, "field 'scopeCardOption'", CheckBox.class);
		target.scopeNext1 = Utils.findRequiredViewAsType(source, R.id.scopeNext1, "field 'scopeNext1'", LinearLayout.class);
	}

	@Override
	public void unbind() {
		Fragment_Location_Scope target = this.target;
		// A second unbind throws, because the first already cleared target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.locationField = null;
		target.scopeCardOption = null;
		target.scopeNext1 = null;
	}
}
