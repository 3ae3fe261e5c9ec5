/*
 * Connects a Fragment_Single_Prescription_Order to twelve views of its root layout and later
 * releases them. Unlike the Fragment_Single_Order binding, it takes a warehouse title view and has
 * no customer name, rating, distance or money total views. The constructor assigns each field from
 * source once, and unbind clears the same twelve fields and may run only once.
 */
package com.pelrotro.wfpshop.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrotro.wfpshop.R;

public class Fragment_Single_Prescription_Order_ViewBinding implements Unbinder {
  private Fragment_Single_Prescription_Order target;

  /**
   * target receives the views and source is searched for them. A missing or wrongly typed view
   * ends construction with an exception.
   */
  public Fragment_Single_Prescription_Order_ViewBinding(Fragment_Single_Prescription_Order target,
      View source) {
    this.target = target;

    target.parentItem = Utils.findRequiredViewAsType(source, R.id.mainOrderView, "field 'parentItem'", ViewGroup.class);
    target.progressWrapper = Utils.findRequiredViewAsType(source, R.id.progressWrapper, "field 'progressWrapper'", LinearLayout.class);
    target.transportButton = Utils.findRequiredViewAsType(source, R.id.transportButton, "field 'transportButton'", ImageView.class);
    target.callView = Utils.findRequiredViewAsType(source, R.id.callButton, "field 'callView'", ImageView.class);
    target.orderStatusView = Utils.findRequiredViewAsType(source, R.id.orderStatus, "field 'orderStatusView'", TextView.class);
    target.warehouseTitleView = Utils.findRequiredViewAsType(source, R.id.warehouseTitle, "field 'warehouseTitleView'", TextView.class);
    target.phoneNumberView = Utils.findRequiredViewAsType(source, R.id.phoneNumber, "field 'phoneNumberView'", TextView.class);
    target.orderDetailsList = Utils.findRequiredViewAsType(source, R.id.orderDetailsList, "field 'orderDetailsList'", RecyclerView.class);
    target.timeOrdered = Utils.<TextView>findRequiredViewAsType(source, R.id.timeOrdered, "field 'timeOrdered'", TextView.class);
    target.extraDetailsView = Utils.findRequiredViewAsType(source, R.id.extraDetails, "field 'extraDetailsView'", TextView.class);
    target.orderNegativeAction = Utils.findRequiredViewAsType(source, R.id.orderNegativeAction, "field 'orderNegativeAction'", TextView.class);
    target.orderPositiveAction = Utils.findRequiredViewAsType(source, R.id.orderPositiveAction, "field 'orderPositiveAction'", TextView.class);
  }

  /**
   * After this returns, the fragment's view fields are null and this binding holds no fragment, so
   * a second call throws IllegalStateException.
   */
  @Override public void unbind() {
    Fragment_Single_Prescription_Order target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields cleared here must match those set in the constructor one for one, or a dropped
    // view stays referenced by the fragment.
    target.parentItem = null;
    target.progressWrapper = null;
    target.transportButton = null;
    target.callView = null;
    target.orderStatusView = null;
    target.warehouseTitleView = null;
    target.phoneNumberView = null;
    target.orderDetailsList = null;
    target.timeOrdered = null;
    target.extraDetailsView = null;
    target.orderNegativeAction = null;
    target.orderPositiveAction = null;
  }
}
