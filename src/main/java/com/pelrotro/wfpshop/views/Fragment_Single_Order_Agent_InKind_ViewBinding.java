/*
 * Binds the fragment's view fields to views in its inflated layout by id, and clears them again.
 * The constructor looks up each id in source through findRequiredViewAsType, which fails if a view
 * is missing or of another type. unbind nulls every field and the stored target.
 */
package com.pelrotro.wfpshop.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrotro.wfpshop.R;

public class Fragment_Single_Order_Agent_InKind_ViewBinding implements Unbinder {
  private Fragment_Single_Order_Agent_InKind target;

  public Fragment_Single_Order_Agent_InKind_ViewBinding(Fragment_Single_Order_Agent_InKind target,
      View source) {
    this.target = target;

    // The quoted field name is used only in the error message raised when the id is missing.
    target.parentItem = Utils.findRequiredViewAsType(source, R.id.mainOrderView, "field 'parentItem'", ViewGroup.class);
    target.deliveryStatusView = Utils.findRequiredViewAsType(source, R.id.deliveryStatus, "field 'deliveryStatusView'", TextView.class);
    target.fromDetailsView = Utils.findRequiredViewAsType(source, R.id.fromDetails, "field 'fromDetailsView'", TextView.class);
    target.delCodeView = Utils.findRequiredViewAsType(source, R.id.delCode, "field 'delCodeView'", TextView.class);
    target.totalWeightView = Utils.findRequiredViewAsType(source, R.id.totalWeight, "field 'totalWeightView'", TextView.class);
    target.orderDetailsList = Utils.findRequiredViewAsType(source, R.id.orderDetailsList, "field 'orderDetailsList'", RecyclerView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextView.class);
    target.timeOrdered = Utils.findRequiredViewAsType(source, R.id.timeOrdered, "field 'timeOrdered'", TextView.class);
    target.orderPositiveAction = Utils.findRequiredViewAsType(source, R.id.orderPositiveAction, "field 'orderPositiveAction'", TextView.class);
  }

  @Override
  public void unbind() {
    Fragment_Single_Order_Agent_InKind target = this.target;
    // A null target means unbind has already run, so a second call throws instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.parentItem = null;
    target.deliveryStatusView = null;
    target.fromDetailsView = null;
    target.delCodeView = null;
    target.totalWeightView = null;
    target.orderDetailsList = null;
    target.distance = null;
    target.timeOrdered = null;
    target.orderPositiveAction = null;
  }
}
