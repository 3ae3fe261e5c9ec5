/*
 * Connects the six @BindView fields of Fragment_Cart_WH to views in an inflated layout, and clears
 * them again when unbound.
 */
package com.pelrotro.wfpshop.views;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrotro.wfpshop.R;

public class Fragment_Cart_WH_ViewBinding implements Unbinder {
  private Fragment_Cart_WH target;

  /**
   * Finds each of the six views by id and casts it to the field's type. findRequiredViewAsType
   * throws if a view is missing or has another type, naming the field in its message.
   */
  public Fragment_Cart_WH_ViewBinding(Fragment_Cart_WH target, View source) {
    this.target = target;

    target.progressWrapper = Utils.findRequiredViewAsType(source, R.id.progressWrapper, "field 'progressWrapper'", LinearLayout.class);
    target.cartItemsList = Utils.findRequiredViewAsType(source, R.id.cartItemsList, "field 'cartItemsList'", RecyclerView.class);
    target.totalCostView = Utils.findRequiredViewAsType(source, R.id.totalCostView, "field 'totalCostView'", TextView.class);
    target.continueShopping = Utils.findRequiredViewAsType(source, R.id.continueShopping, "field 'continueShopping'", TextView.class);
    target.confirmOrder = Utils.findRequiredViewAsType(source, R.id.confirmOrder, "field 'confirmOrder'", TextView.class);
    target.cancelOrder = Utils.findRequiredViewAsType(source, R.id.cancelOrder, "field 'cancelOrder'", TextView.class);
  }

  /**
   * Clears the target reference first, so a second call fails with IllegalStateException. It then
   * sets every bound field to null, so the fragment no longer holds the views.
   */
  @Override
  public void unbind() {
    Fragment_Cart_WH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressWrapper = null;
    target.cartItemsList = null;
    target.totalCostView = null;
    target.continueShopping = null;
    target.confirmOrder = null;
    target.cancelOrder = null;
  }
}
