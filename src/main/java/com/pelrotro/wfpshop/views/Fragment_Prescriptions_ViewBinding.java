/*
 * Connects the four view fields of Fragment_Prescriptions to their views in the inflated layout
 * and releases them again. The constructor looks each one up by id in source, and unbind clears
 * them; unbind may run only once per binding.
 */
package com.pelrotro.wfpshop.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrotro.wfpshop.R;

public class Fragment_Prescriptions_ViewBinding implements Unbinder {
  private Fragment_Prescriptions target;

  @UiThread
  public Fragment_Prescriptions_ViewBinding(Fragment_Prescriptions target, View source) {
    this.target = target;

    // Required, typed lookups: a missing id, or a view of another class, fails here instead of
    // leaving the field null.
    target.parentItem = Utils.findRequiredViewAsType(source, R.id.mainPrescriptionsView, "field 'parentItem'", ViewGroup.class);
    target.progressWrapper = Utils.findRequiredViewAsType(source, R.id.progressWrapper, "field 'progressWrapper'", LinearLayout.class);
    target.prescriptionsList = Utils.findRequiredViewAsType(source, R.id.prescriptionsList, "field 'prescriptionsList'", RecyclerView.class);
    target.prescriptionOrdersView = Utils.findRequiredViewAsType(source, R.id.prescriptionOrders, "field 'prescriptionOrdersView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Fragment_Prescriptions target = this.target;
    // target is cleared by the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.parentItem = null;
    target.progressWrapper = null;
    target.prescriptionsList = null;
    target.prescriptionOrdersView = null;
  }
}
