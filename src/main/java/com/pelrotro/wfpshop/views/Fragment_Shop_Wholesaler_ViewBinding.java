/*
 * Looks up each required view of the wholesaler shop layout by id and stores it in the matching
 * package-private field of Fragment_Shop_Wholesaler; unbind nulls them again. One unbind is
 * allowed per binding, and a second call throws.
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

public class Fragment_Shop_Wholesaler_ViewBinding implements Unbinder {
  private Fragment_Shop_Wholesaler target;

  /**
   * Each required lookup fails with an exception if source lacks the id or holds another widget
   * type; the quoted name is what that message reports.
   */
  public Fragment_Shop_Wholesaler_ViewBinding(Fragment_Shop_Wholesaler target, View source) {
    this.target = target;

    // Eight fields are set here, matching the eight cleared in unbind; a new bound field needs a
    // line in both.
    target.shopChooser = Utils.findRequiredViewAsType(source, R.id.shopChooser, "field 'shopChooser'", Spinner.class);
    target.shopChooserTitle = Utils.findRequiredViewAsType(source, R.id.shopChooserTitle, "field 'shopChooserTitle'", TextView.class);
    target.businessTitleField = Utils.findRequiredViewAsType(source, R.id.businessTitle, "field 'businessTitleField'", TextInputEditText.class);
    target.contractNoField = Utils.findRequiredViewAsType(source, R.id.contractNo, "field 'contractNoField'", TextInputEditText.class);
    target.bizCountryField = Utils.findRequiredViewAsType(source, R.id.bizCountry, "field 'bizCountryField'", TextInputEditText.class);
    target.bizLocationField = Utils.findRequiredViewAsType(source, R.id.bizLocation, "field 'bizLocationField'", TextInputEditText.class);
    target.editShopField = Utils.findRequiredViewAsType(source, R.id.editShop, "field 'editShopField'", Button.class);
    target.viewEditStock = Utils.findRequiredViewAsType(source, R.id.editStock, "field 'viewEditStock'", Button.class);
  }

  @Override
  public void unbind() {
    // The local copy keeps the fragment reachable after this.target is nulled, so its fields can
    // still be cleared.
    Fragment_Shop_Wholesaler target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling before clearing means a repeated unbind fails at the check above instead of clearing
    // twice.
    this.target = null;

    target.shopChooser = null;
    target.shopChooserTitle = null;
    target.businessTitleField = null;
    target.contractNoField = null;
    target.bizCountryField = null;
    target.bizLocationField = null;
    target.editShopField = null;
    target.viewEditStock = null;
  }
}
