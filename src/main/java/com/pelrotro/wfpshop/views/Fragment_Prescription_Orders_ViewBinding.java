/*
 * Connects the prescription orders fragment to its layout. The constructor finds three views by id
 * in the given root and stores them in the fragment's fields, and unbind clears those fields
 * again.
 */
package com.pelrotro.wfpshop.views;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrotro.wfpshop.R;

public class Fragment_Prescription_Orders_ViewBinding implements Unbinder {
  private Fragment_Prescription_Orders target;

  @UiThread
  public Fragment_Prescription_Orders_ViewBinding(Fragment_Prescription_Orders target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws when an id is absent or its view has another
    // class, so a layout without these ids fails here.
    target.progressWrapper = Utils.findRequiredViewAsType(source, R.id.progressWrapper, "field 'progressWrapper'", LinearLayout.class);
    target.ordersList = Utils.findRequiredViewAsType(source, R.id.ordersList, "field 'ordersList'", RecyclerView.class);
    target.noOrdersView = Utils.findRequiredViewAsType(source, R.id.noOrders, "field 'noOrdersView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Fragment_Prescription_Orders target = this.target;
    // The target is dropped on the first call, so a second unbind throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressWrapper = null;
    target.ordersList = null;
    target.noOrdersView = null;
  }
}
