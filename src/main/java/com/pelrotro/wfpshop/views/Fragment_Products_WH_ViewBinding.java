/*
 * Connects nine view fields of Fragment_Products_WH by id and clears them in unbind. For the
 * shared fields it looks up the same ids as Fragment_Products_ViewBinding. It adds totalCostView
 * and has no currentLocationTitleView or scopeBalanceView, so its layout must carry totalCostView
 * but need not carry those two.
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

public class Fragment_Products_WH_ViewBinding implements Unbinder {
  private Fragment_Products_WH target;

  @UiThread
  public Fragment_Products_WH_ViewBinding(Fragment_Products_WH target, View source) {
    this.target = target;

    // Each lookup is required and typed, so a missing id, or a view of the wrong class, fails when
    // the binding is constructed.
    target.parentItem = Utils.findRequiredViewAsType(source, R.id.mainProductsView, "field 'parentItem'", ViewGroup.class);
    target.progressWrapper = Utils.findRequiredViewAsType(source, R.id.progressWrapper, "field 'progressWrapper'", LinearLayout.class);
    target.productsList = Utils.findRequiredViewAsType(source, R.id.productsList, "field 'productsList'", RecyclerView.class);
    target.filterChooser = Utils.findRequiredViewAsType(source, R.id.filterChooser, "field 'filterChooser'", Spinner.class);
    target.catBrandView = Utils.findRequiredViewAsType(source, R.id.catBrandView, "field 'catBrandView'", TextView.class);
    target.totalCostView = Utils.findRequiredViewAsType(source, R.id.totalCostView, "field 'totalCostView'", TextView.class);
    target.cartProceedOptions = Utils.findRequiredViewAsType(source, R.id.cartProceedOptions, "field 'cartProceedOptions'", TableLayout.class);
    target.continueShopping = Utils.findRequiredViewAsType(source, R.id.continueShopping, "field 'continueShopping'", TextView.class);
    target.proceedToCheckOut = Utils.findRequiredViewAsType(source, R.id.proceedToCheckOut, "field 'proceedToCheckOut'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Fragment_Products_WH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind on this binding throw.
    this.target = null;

    // Fields are nulled so that the fragment no longer holds these views after unbinding.
    target.parentItem = null;
    target.progressWrapper = null;
    target.productsList = null;
    target.filterChooser = null;
    target.catBrandView = null;
    target.totalCostView = null;
    target.cartProceedOptions = null;
    target.continueShopping = null;
    target.proceedToCheckOut = null;
  }
}
