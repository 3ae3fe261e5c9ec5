/*
 * Binds the fragment's four annotated view fields. The constructor looks up each id in the given
 * root view and fails if a view is missing or has the wrong type. unbind clears the fields and the
 * target, and a second unbind call throws.
 */
package com.pelrotro.wfpshop.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrotro.wfpshop.R;

public class Fragment_Stock_Manage_Wholesaler_ViewBinding implements Unbinder {
  private Fragment_Stock_Manage_Wholesaler target;

  @UiThread
  public Fragment_Stock_Manage_Wholesaler_ViewBinding(Fragment_Stock_Manage_Wholesaler target,
      View source) {
    this.target = target;

    target.progressWrapper = Utils.findRequiredViewAsType(source, R.id.progressWrapper, "field 'progressWrapper'", LinearLayout.class);
    target.dynamicItemsList = Utils.findRequiredViewAsType(source, R.id.dynamicItemsList, "field 'dynamicItemsList'", RecyclerView.class);
    target.addDynamicField = Utils.findRequiredViewAsType(source, R.id.addDynamicField, "field 'addDynamicField'", ImageView.class);
    target.submitVendorView = Utils.findRequiredViewAsType(source, R.id.submitVendorView, "field 'submitVendorView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    Fragment_Stock_Manage_Wholesaler target = this.target;
    // The target is cleared before the fields, so a repeated unbind fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressWrapper = null;
    target.dynamicItemsList = null;
    target.addDynamicField = null;
    target.submitVendorView = null;
  }
}
