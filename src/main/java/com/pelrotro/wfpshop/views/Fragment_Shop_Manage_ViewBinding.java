/*
 * Connects the twelve view fields of the shop-manage fragment to views of its inflated layout, and
 * releases them on unbind. Each view is found by id and cast to the field's type, and a missing or
 * wrongly typed view throws an error naming the field. unbind sets all twelve fields and the
 * target to null, and throws if it is called twice.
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
import com.google.android.material.textfield.TextInputLayout;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.views.components.CustomMapView;

public class Fragment_Shop_Manage_ViewBinding implements Unbinder {
  private Fragment_Shop_Manage target;

  public Fragment_Shop_Manage_ViewBinding(Fragment_Shop_Manage target, View source) {
    this.target = target;

    // parentItem uses the id shopManageView. The wholesaler binding uses the same id, so both
    // layouts must declare it.
    target.parentItem = Utils.findRequiredViewAsType(source, R.id.shopManageView, "field 'parentItem'", ViewGroup.class);
    target.businessTitleField = Utils.findRequiredViewAsType(source, R.id.businessTitle, "field 'businessTitleField'", TextInputEditText.class);
    target.contractNoField = Utils.findRequiredViewAsType(source, R.id.contractNo, "field 'contractNoField'", TextInputEditText.class);
    target.contractExpiryField = Utils.findRequiredViewAsType(source, R.id.contractExpiry, "field 'contractExpiryField'", TextInputEditText.class);
    target.merchantIdLayout = Utils.findRequiredViewAsType(source, R.id.merchantIdLayout, "field 'merchantIdLayout'", TextInputLayout.class);
    target.merchantIdField = Utils.findRequiredViewAsType(source, R.id.merchantId, "field 'merchantIdField'", TextInputEditText.class);
    // The ids bizRegion and bizDistrict are bound as AutoCompleteTextView here, so this layout
    // must declare views of that class under them.
    target.bizRegionField = Utils.findRequiredViewAsType(source, R.id.bizRegion, "field 'bizRegionField'", AutoCompleteTextView.class);
    target.bizDistrictField = Utils.findRequiredViewAsType(source, R.id.bizDistrict, "field 'bizDistrictField'", AutoCompleteTextView.class);
    // The map is looked up as the app's own CustomMapView class, so a plain map view under the id
    // map would fail this cast.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mapView'", CustomMapView.class);
    target.progressWrapper = Utils.findRequiredViewAsType(source, R.id.progressWrapper, "field 'progressWrapper'", LinearLayout.class);
    target.submitVendorView = Utils.findRequiredViewAsType(source, R.id.submitVendorView, "field 'submitVendorView'", LinearLayout.class);
    target.termsAndConditions = Utils.findRequiredViewAsType(source, R.id.termsAndConditions, "field 'termsAndConditions'", TextView.class);
  }

  @Override
  public void unbind() {
    Fragment_Shop_Manage target = this.target;
    // A second call finds the target already null and throws, so each binding must be released
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.parentItem = null;
    target.businessTitleField = null;
    target.contractNoField = null;
    target.contractExpiryField = null;
    target.merchantIdLayout = null;
    target.merchantIdField = null;
    target.bizRegionField = null;
    target.bizDistrictField = null;
    target.mapView = null;
    target.progressWrapper = null;
    target.submitVendorView = null;
    target.termsAndConditions = null;
  }
}
