/*
 * Looks up each required view of a Fragment_Shop layout by its id and stores it in the matching
 * package-private field of the target. It also clears those fields again when unbinding. The
 * constructor and unbind must pair up: each constructor call allows exactly one unbind, and a
 * second unbind throws.
 */
package com.pelrotro.wfpshop.views;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.pelrotro.wfpshop.R;

public class Fragment_Shop_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, so null here means the bindings are already
   * gone.
   */
  private Fragment_Shop target;

  /**
   * Each lookup uses butterknife's required-view helper, which fails with an exception if source
   * has no view with that id or the view is not of the given class. The quoted field name is what
   * that failure message reports.
   */
  public Fragment_Shop_ViewBinding(Fragment_Shop target, View source) {
    this.target = target;

    // Twelve fields are filled here, in the same order that unbind clears them; a field added to
    // the layout binding needs a line in both places.
    target.shopChooser = Utils.findRequiredViewAsType(source, R.id.shopChooser, "field 'shopChooser'", Spinner.class);
    target.shopChooserTitle = Utils.findRequiredViewAsType(source, R.id.shopChooserTitle, "field 'shopChooserTitle'", TextView.class);
    target.businessTitleField = Utils.findRequiredViewAsType(source, R.id.businessTitle, "field 'businessTitleField'", TextInputEditText.class);
    target.contractNoField = Utils.findRequiredViewAsType(source, R.id.contractNo, "field 'contractNoField'", TextInputEditText.class);
    target.contractExpiryField = Utils.findRequiredViewAsType(source, R.id.contractExpiry, "field 'contractExpiryField'", TextInputEditText.class);
    target.merchantIdField = Utils.findRequiredViewAsType(source, R.id.merchantId, "field 'merchantIdField'", TextInputEditText.class);
    target.bizRegionField = Utils.findRequiredViewAsType(source, R.id.bizRegion, "field 'bizRegionField'", TextInputEditText.class);
    target.bizDistrictField = Utils.findRequiredViewAsType(source, R.id.bizDistrict, "field 'bizDistrictField'", TextInputEditText.class);
    target.bizLocationField = Utils.findRequiredViewAsType(source, R.id.bizLocation, "field 'bizLocationField'", TextInputEditText.class);
    target.editShopField = Utils.findRequiredViewAsType(source, R.id.editShop, "field 'editShopField'", Button.class);
    target.viewEditStock = Utils.findRequiredViewAsType(source, R.id.editStock, "field 'viewEditStock'", Button.class);
    target.manageUsersField = Utils.findRequiredViewAsType(source, R.id.manageUsers, "field 'manageUsersField'", Button.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local before this.target is nulled, so the fields can still be
    // cleared through the copy.
    Fragment_Shop target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling first makes any later unbind call hit the check above.
    this.target = null;

    // Dropping the view references lets the views be collected even while the fragment object
    // lives on.
    target.shopChooser = null;
    target.shopChooserTitle = null;
    target.businessTitleField = null;
    target.contractNoField = null;
    target.contractExpiryField = null;
    target.merchantIdField = null;
    target.bizRegionField = null;
    target.bizDistrictField = null;
    target.bizLocationField = null;
    target.editShopField = null;
    target.viewEditStock = null;
    target.manageUsersField = null;
  }
}
