/*
 * Connects Fragment_Cart's six view fields to the views in an inflated layout and later clears
 * them. The constructor looks each id up in the source view and casts it, and a missing view makes
 * the lookup throw. unbind nulls the same fields and forgets the target, so a second call throws
 * IllegalStateException.
 */
package com.pelrotro.wfpshop.views;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrotro.wfpshop.R;

public class Fragment_Cart_ViewBinding implements Unbinder {
  private Fragment_Cart target;

  public Fragment_Cart_ViewBinding(Fragment_Cart target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the given field description when the id is absent from
    // source, so the layout must contain all six ids.
    target.progressWrapper = Utils.findRequiredViewAsType(source, R.id.progressWrapper, "field 'progressWrapper'", LinearLayout.class);
    target.cartItemsList = Utils.findRequiredViewAsType(source, R.id.cartItemsList, "field 'cartItemsList'", RecyclerView.class);
    target.scopeBalanceView = Utils.findRequiredViewAsType(source, R.id.scopeBalanceView, "field 'scopeBalanceView'", TextView.class);
    target.continueShopping = Utils.findRequiredViewAsType(source, R.id.continueShopping, "field 'continueShopping'", TextView.class);
    target.confirmOrder = Utils.findRequiredViewAsType(source, R.id.confirmOrder, "field 'confirmOrder'", TextView.class);
    target.cancelOrder = Utils.findRequiredViewAsType(source, R.id.cancelOrder, "field 'cancelOrder'", TextView.class);
  }

  @Override
  public void unbind() {
    Fragment_Cart target = this.target;
    // Clearing target first makes unbind a one-time call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressWrapper = null;
    target.cartItemsList = null;
    target.scopeBalanceView = null;
    target.continueShopping = null;
    target.confirmOrder = null;
    target.cancelOrder = null;
  }
}
