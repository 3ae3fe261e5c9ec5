/*
 * Connects a Fragment_Single_Order_WH to seventeen views of its root layout and later releases
 * them. The set matches the one bound for Fragment_Single_Order with two differences: there is no
 * pay mode view, and the name view goes into a field called userFullName rather than
 * userFullNameView. The constructor fills the fields from source once, and unbind nulls the same
 * seventeen fields and throws if run a second time.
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

public class Fragment_Single_Order_WH_ViewBinding implements Unbinder {
  private Fragment_Single_Order_WH target;

  public Fragment_Single_Order_WH_ViewBinding(Fragment_Single_Order_WH target, View source) {
    this.target = target;

    // Each id is resolved against source alone, so the caller must pass the root view that holds
    // all these ids. A missing id or a view of another class raises an exception with the quoted
    // field name in its message.
    target.parentItem = Utils.findRequiredViewAsType(source, R.id.mainOrderView, "field 'parentItem'", ViewGroup.class);
    target.progressWrapper = Utils.findRequiredViewAsType(source, R.id.progressWrapper, "field 'progressWrapper'", LinearLayout.class);
    target.transportButton = Utils.findRequiredViewAsType(source, R.id.transportButton, "field 'transportButton'", ImageView.class);
    target.callView = Utils.findRequiredViewAsType(source, R.id.callButton, "field 'callView'", ImageView.class);
    target.orderStatusView = Utils.findRequiredViewAsType(source, R.id.orderStatus, "field 'orderStatusView'", TextView.class);
    target.userFullName = Utils.findRequiredViewAsType(source, R.id.userFullName, "field 'userFullName'", TextView.class);
    target.userRating = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'userRating'", RatingBar.class);
    target.phoneNumberView = Utils.findRequiredViewAsType(source, R.id.phoneNumber, "field 'phoneNumberView'", TextView.class);
    target.orderDetailsList = Utils.findRequiredViewAsType(source, R.id.orderDetailsList, "field 'orderDetailsList'", RecyclerView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextView.class);
    target.timeOrdered = Utils.<TextView>findRequiredViewAsType(source, R.id.timeOrdered, "field 'timeOrdered'", TextView.class);
    target.grossTotalView = Utils.findRequiredViewAsType(source, R.id.grossTotal, "field 'grossTotalView'", TextView.class);
    target.discountGivenView = Utils.findRequiredViewAsType(source, R.id.discountGiven, "field 'discountGivenView'", TextView.class);
    target.netTotalView = Utils.findRequiredViewAsType(source, R.id.netTotal, "field 'netTotalView'", TextView.class);
    target.extraDetailsView = Utils.findRequiredViewAsType(source, R.id.extraDetails, "field 'extraDetailsView'", TextView.class);
    target.orderNegativeAction = Utils.findRequiredViewAsType(source, R.id.orderNegativeAction, "field 'orderNegativeAction'", TextView.class);
    target.orderPositiveAction = Utils.findRequiredViewAsType(source, R.id.orderPositiveAction, "field 'orderPositiveAction'", TextView.class);
  }

  @Override public void unbind() {
    Fragment_Single_Order_WH target = this.target;
    // A null target means unbind already ran, and the throw turns a double release into an error
    // rather than a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references lets the view hierarchy be collected while the fragment object
    // lives on. Any use of these fields after this point sees null.
    target.parentItem = null;
    target.progressWrapper = null;
    target.transportButton = null;
    target.callView = null;
    target.orderStatusView = null;
    target.userFullName = null;
    target.userRating = null;
    target.phoneNumberView = null;
    target.orderDetailsList = null;
    target.distance = null;
    target.timeOrdered = null;
    target.grossTotalView = null;
    target.discountGivenView = null;
    target.netTotalView = null;
    target.extraDetailsView = null;
    target.orderNegativeAction = null;
    target.orderPositiveAction = null;
  }
}
