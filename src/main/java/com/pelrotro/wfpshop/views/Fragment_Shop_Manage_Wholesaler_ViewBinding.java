/*
 * Connects the eight view fields of the wholesaler shop-manage fragment to views of its inflated
 * layout, and releases them on unbind. Each required lookup throws, naming the field, if the id is
 * missing or the view has another class. unbind sets every field and the target to null, and
 * refuses to run a second time.
 */
package com.pelrotro.wfpshop.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.views.components.CustomMapView;

public class Fragment_Shop_Manage_Wholesaler_ViewBinding implements Unbinder {
  private Fragment_Shop_Manage_Wholesaler target;

  public Fragment_Shop_Manage_Wholesaler_ViewBinding(Fragment_Shop_Manage_Wholesaler target,
      View source) {
    this.target = target;

    target.parentItem = Utils.findRequiredViewAsType(source, R.id.shopManageView, "field 'parentItem'", ViewGroup.class);
    target.businessTitleField = Utils.findRequiredViewAsType(source, R.id.businessTitle, "field 'businessTitleField'", TextInputEditText.class);
    target.contractNoField = Utils.findRequiredViewAsType(source, R.id.contractNo, "field 'contractNoField'", TextInputEditText.class);
    // A single country field, bound as an AutoCompleteTextView, takes the place of the region and
    // district fields used by the other manage binding.
    target.bizCountryField = Utils.findRequiredViewAsType(source, R.id.bizCountry, "field 'bizCountryField'", AutoCompleteTextView.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mapView'", CustomMapView.class);
    target.progressWrapper = Utils.findRequiredViewAsType(source, R.id.progressWrapper, "field 'progressWrapper'", LinearLayout.class);
    target.submitVendorView = Utils.findRequiredViewAsType(source, R.id.submitVendorView, "field 'submitVendorView'", LinearLayout.class);
    target.termsAndConditions = Utils.findRequiredViewAsType(source, R.id.termsAndConditions, "field 'termsAndConditions'", TextView.class);
  }

  @Override
  public void unbind() {
    Fragment_Shop_Manage_Wholesaler target = this.target;
    // Throws on a repeated unbind, because the target was already set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.parentItem = null;
    target.businessTitleField = null;
    target.contractNoField = null;
    target.bizCountryField = null;
    target.mapView = null;
    target.progressWrapper = null;
    target.submitVendorView = null;
    target.termsAndConditions = null;
  }
}
