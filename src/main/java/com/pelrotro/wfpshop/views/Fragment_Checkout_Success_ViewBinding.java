/*
 * Butter Knife view binding for Fragment_Checkout_Success: the constructor looks up four views in
 * source by id and assigns them to the fragment's fields, and it throws if any view is missing or
 * has the wrong type. unbind nulls those fields and drops the target.
 */
package com.pelrotro.wfpshop.views;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrotro.wfpshop.R;

public class Fragment_Checkout_Success_ViewBinding implements Unbinder {
  private Fragment_Checkout_Success target;

  public Fragment_Checkout_Success_ViewBinding(Fragment_Checkout_Success target, View source) {
    this.target = target;

    target.progressWrapper = Utils.findRequiredViewAsType(source, R.id.progressWrapper, "field 'progressWrapper'", LinearLayout.class);
    target.requestDelivery = Utils.findRequiredViewAsType(source, R.id.requestDelivery, "field 'requestDelivery'", Button.class);
    target.deliveryQuestionView = Utils.findRequiredViewAsType(source, R.id.deliveryQuestion, "field 'deliveryQuestionView'", TextView.class);
    target.trackOrderView = Utils.findRequiredViewAsType(source, R.id.trackOrder, "field 'trackOrderView'", Button.class);
  }

  @Override
  public void unbind() {
    Fragment_Checkout_Success target = this.target;
    // A second unbind finds target already null and throws instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressWrapper = null;
    target.requestDelivery = null;
    target.deliveryQuestionView = null;
    target.trackOrderView = null;
  }
}
