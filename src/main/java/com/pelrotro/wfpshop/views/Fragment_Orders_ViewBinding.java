/*
 * Connects Fragment_Orders to its layout: the constructor looks up each view by id, checks its
 * type and stores it in the matching fragment field. unbind sets every one of those fields back to
 * null. A binding can be cleared only once.
 */
package com.pelrotro.wfpshop.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrotro.wfpshop.R;

/**
 * Holds the fragment until unbind, and the null state marks the binding as cleared.
 */
public class Fragment_Orders_ViewBinding implements Unbinder {
  private Fragment_Orders target;

  @UiThread
  public Fragment_Orders_ViewBinding(Fragment_Orders target, View source) {
    this.target = target;

    // Each lookup requires the view to exist with the given type; the quoted field name is used
    // only in the error raised when it doesn't.
    target.parentItem = Utils.findRequiredViewAsType(source, R.id.mainOrdersView, "field 'parentItem'", ViewGroup.class);
    target.progressWrapper = Utils.findRequiredViewAsType(source, R.id.progressWrapper, "field 'progressWrapper'", LinearLayout.class);
    target.ordersList = Utils.findRequiredViewAsType(source, R.id.ordersList, "field 'ordersList'", RecyclerView.class);
    target.noOrdersView = Utils.findRequiredViewAsType(source, R.id.noOrders, "field 'noOrdersView'", TextView.class);
    target.retryView = Utils.findRequiredViewAsType(source, R.id.retryView, "field 'retryView'", ImageView.class);
    target.startDateView = Utils.findRequiredViewAsType(source, R.id.startDateView, "field 'startDateView'", Button.class);
    target.endDateView = Utils.findRequiredViewAsType(source, R.id.endDateView, "field 'endDateView'", Button.class);
    target.prescriptionOrdersView = Utils.findRequiredViewAsType(source, R.id.prescriptionOrders, "field 'prescriptionOrdersView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Fragment_Orders target = this.target;
    // A second call fails here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the binding no longer holds the
    // fragment.
    this.target = null;

    target.parentItem = null;
    target.progressWrapper = null;
    target.ordersList = null;
    target.noOrdersView = null;
    target.retryView = null;
    target.startDateView = null;
    target.endDateView = null;
    target.prescriptionOrdersView = null;
  }
}
