/*
 * Binds Fragment_Home's six annotated view fields and later clears them. The constructor looks
 * each view up by id in the inflated source view, failing if one is missing or of another type.
 * unbind nulls the same fields and allows only one call.
 */
package com.pelrotro.wfpshop.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrotro.wfpshop.R;

public class Fragment_Home_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind runs; null marks the bindings as cleared.
   */
  private Fragment_Home target;

  public Fragment_Home_ViewBinding(Fragment_Home target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is absent or the view is not of
    // the given class.
    target.appUpgradeView = Utils.findRequiredViewAsType(source, R.id.appUpgradeView, "field 'appUpgradeView'", TextView.class);
    target.radioPurchaseType = Utils.findRequiredViewAsType(source, R.id.radioPurchaseType, "field 'radioPurchaseType'", RadioGroup.class);
    target.progressWrapper = Utils.findRequiredViewAsType(source, R.id.progressWrapper, "field 'progressWrapper'", LinearLayout.class);
    target.categoriesList = Utils.findRequiredViewAsType(source, R.id.categoriesList, "field 'categoriesList'", RecyclerView.class);
    target.searchField = Utils.findRequiredViewAsType(source, R.id.searchField, "field 'searchField'", AutoCompleteTextView.class);
    // parentItem is bound from the id mainHomeView, not from an id matching its own name.
    target.parentItem = Utils.findRequiredViewAsType(source, R.id.mainHomeView, "field 'parentItem'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    Fragment_Home target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appUpgradeView = null;
    target.radioPurchaseType = null;
    target.progressWrapper = null;
    target.categoriesList = null;
    target.searchField = null;
    target.parentItem = null;
  }
}
