/*
 * Connects ten view fields of Fragment_Products to views found by id in the inflated layout and
 * clears them in unbind. Several field names differ from their ids, such as parentItem from
 * mainProductsView and currentLocationTitleView from currentLocationTitle, so a renamed id must be
 * changed in this lookup, not only in the layout. The shared fields use the same ids as
 * Fragment_Products_WH's binding.
 */
package com.pelrotro.wfpshop.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrotro.wfpshop.R;

public class Fragment_Products_ViewBinding implements Unbinder {
  private Fragment_Products target;

  @UiThread
  public Fragment_Products_ViewBinding(Fragment_Products target, View source) {
    this.target = target;

    // Each lookup is required and typed, so a layout without one of these ids, or with a view of
    // another class under it, fails when the binding is created.
    target.parentItem = Utils.findRequiredViewAsType(source, R.id.mainProductsView, "field 'parentItem'", ViewGroup.class);
    target.progressWrapper = Utils.findRequiredViewAsType(source, R.id.progressWrapper, "field 'progressWrapper'", LinearLayout.class);
    target.productsList = Utils.findRequiredViewAsType(source, R.id.productsList, "field 'productsList'", RecyclerView.class);
    target.catBrandView = Utils.findRequiredViewAsType(source, R.id.catBrandView, "field 'catBrandView'", TextView.class);
    target.filterChooser = Utils.findRequiredViewAsType(source, R.id.filterChooser, "field 'filterChooser'", Spinner.class);
    target.cartProceedOptions = Utils.findRequiredViewAsType(source, R.id.cartProceedOptions, "field 'cartProceedOptions'", TableLayout.class);
    target.currentLocationTitleView = Utils.findRequiredViewAsType(source, R.id.currentLocationTitle, "field 'currentLocationTitleView'", TextView.class);
    target.continueShopping = Utils.findRequiredViewAsType(source, R.id.continueShopping, "field 'continueShopping'", TextView.class);
    target.scopeBalanceView = Utils.findRequiredViewAsType(source, R.id.scopeBalance, "field 'scopeBalanceView'", TextView.class);
    target.proceedToCheckOut = Utils.findRequiredViewAsType(source, R.id.proceedToCheckOut, "field 'proceedToCheckOut'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Fragment_Products target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is copied to a local and cleared before the fields are nulled; a second call finds it
    // null and throws IllegalStateException.
    this.target = null;

    // Nulling the fields drops the fragment's references to these views once they are unbound.
    target.parentItem = null;
    target.progressWrapper = null;
    target.productsList = null;
    target.catBrandView = null;
    target.filterChooser = null;
    target.cartProceedOptions = null;
    target.currentLocationTitleView = null;
    target.continueShopping = null;
    target.scopeBalanceView = null;
    target.proceedToCheckOut = null;
  }
}
