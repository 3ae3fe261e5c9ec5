/*
 * Connects a Fragment_Single_Order to eighteen views of its root layout, the widest binding in
 * this set. These cover order status, customer name, rating and phone, the item list, distance,
 * time, the money totals, pay mode, extra details and two action labels. The constructor fills the
 * fragment's fields once from source, and unbind later drops every one of those references.
 */
package com.pelrotro.wfpshop.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrotro.wfpshop.R;

public class Fragment_Single_Order_ViewBinding implements Unbinder {
  private Fragment_Single_Order target;

  /**
   * source must contain every listed id with the stated widget type, since each lookup is
   * required. A missing or mismatched view stops construction with an exception partway, and the
   * fields assigned before it keep their views.
   */
  public Fragment_Single_Order_ViewBinding(Fragment_Single_Order target, View source) {
    this.target = target;

    target.parentItem = Utils.findRequiredViewAsType(source, R.id.mainOrderView, "field 'parentItem'", ViewGroup.class);
    target.progressWrapper = Utils.findRequiredViewAsType(source, R.id.progressWrapper, "field 'progressWrapper'", LinearLayout.class);
    target.transportButton = Utils.findRequiredViewAsType(source, R.id.transportButton, "field 'transportButton'", ImageView.class);
    target.callView = Utils.findRequiredViewAsType(source, R.id.callButton, "field 'callView'", ImageView.class);
    target.orderStatusView = Utils.findRequiredViewAsType(source, R.id.orderStatus, "field 'orderStatusView'", TextView.class);
    target.userFullNameView = Utils.findRequiredViewAsType(source, R.id.userFullName, "field 'userFullNameView'", TextView.class);
    target.userRating = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'userRating'", RatingBar.class);
    target.phoneNumberView = Utils.findRequiredViewAsType(source, R.id.phoneNumber, "field 'phoneNumberView'", TextView.class);
    target.orderDetailsList = Utils.findRequiredViewAsType(source, R.id.orderDetailsList, "field 'orderDetailsList'", RecyclerView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextView.class);
    // The explicit TextView type argument gives the same return type that the other lines get by
    // inference.
    target.timeOrdered = Utils.<TextView>findRequiredViewAsType(source, R.id.timeOrdered, "field 'timeOrdered'", TextView.class);
    target.grossTotalView = Utils.findRequiredViewAsType(source, R.id.grossTotal, "field 'grossTotalView'", TextView.class);
    target.discountGivenView = Utils.findRequiredViewAsType(source, R.id.discountGiven, "field 'discountGivenView'", TextView.class);
    target.netTotalView = Utils.findRequiredViewAsType(source, R.id.netTotal, "field 'netTotalView'", TextView.class);
    target.payModeView = Utils.findRequiredViewAsType(source, R.id.payMode, "field 'payModeView'", TextView.class);
    target.extraDetailsView = Utils.findRequiredViewAsType(source, R.id.extraDetails, "field 'extraDetailsView'", TextView.class);
    target.orderNegativeAction = Utils.findRequiredViewAsType(source, R.id.orderNegativeAction, "field 'orderNegativeAction'", TextView.class);
    target.orderPositiveAction = Utils.findRequiredViewAsType(source, R.id.orderPositiveAction, "field 'orderPositiveAction'", TextView.class);
  }

  @Override public void unbind() {
    Fragment_Single_Order target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this.target before the fields means any repeated call hits the null check above and
    // throws, instead of working on a fragment already stripped.
    this.target = null;

    // The nulled fields mirror the constructor's list one to one. A field added there but left out
    // here keeps its view reachable from the fragment after unbinding.
    target.parentItem = null;
    target.progressWrapper = null;
    target.transportButton = null;
    target.callView = null;
    target.orderStatusView = null;
    target.userFullNameView = null;
    target.userRating = null;
    target.phoneNumberView = null;
    target.orderDetailsList = null;
    target.distance = null;
    target.timeOrdered = null;
    target.grossTotalView = null;
    target.discountGivenView = null;
    target.netTotalView = null;
    target.payModeView = null;
    target.extraDetailsView = null;
    target.orderNegativeAction = null;
    target.orderPositiveAction = null;
  }
}
