/*
 * Connects a Fragment_Single_Order_Agent to eight views of its root layout and later lets go of
 * them. The constructor looks up each view by resource id in the given root view and stores it,
 * cast to its expected type, in a field of the fragment. unbind clears the same eight fields and
 * may run only once per instance.
 */
package com.pelrotro.wfpshop.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrotro.wfpshop.R;

public class Fragment_Single_Order_Agent_ViewBinding implements Unbinder {
  private Fragment_Single_Order_Agent target;

  public Fragment_Single_Order_Agent_ViewBinding(Fragment_Single_Order_Agent target, View source) {
    this.target = target;

    // Each lookup is required: if the id is absent from source or the view is of another type, it
    // throws an exception. The quoted field name only labels that error message.
    target.parentItem = Utils.findRequiredViewAsType(source, R.id.mainOrderView, "field 'parentItem'", ViewGroup.class);
    target.deliveryStatusView = Utils.findRequiredViewAsType(source, R.id.deliveryStatus, "field 'deliveryStatusView'", TextView.class);
    target.fromDetailsView = Utils.findRequiredViewAsType(source, R.id.fromDetails, "field 'fromDetailsView'", TextView.class);
    target.toDetailsView = Utils.findRequiredViewAsType(source, R.id.toDetails, "field 'toDetailsView'", TextView.class);
    target.orderDetailsList = Utils.findRequiredViewAsType(source, R.id.orderDetailsList, "field 'orderDetailsList'", RecyclerView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextView.class);
    target.timeOrdered = Utils.<TextView>findRequiredViewAsType(source, R.id.timeOrdered, "field 'timeOrdered'", TextView.class);
    target.orderPositiveAction = Utils.findRequiredViewAsType(source, R.id.orderPositiveAction, "field 'orderPositiveAction'", TextView.class);
  }

  @Override public void unbind() {
    Fragment_Single_Order_Agent target = this.target;
    // A second call finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.parentItem = null;
    target.deliveryStatusView = null;
    target.fromDetailsView = null;
    target.toDetailsView = null;
    target.orderDetailsList = null;
    target.distance = null;
    target.timeOrdered = null;
    target.orderPositiveAction = null;
  }
}
