/*
 * Connects the seven view fields of Fragment_Agent_Nutritional to the views with matching ids in
 * an inflated layout, and unbind sets them back to null. The constructor must run before the
 * fragment reads those fields, and unbind may run only once per binding.
 */
package com.pelrotro.wfpshop.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrotro.wfpshop.R;

public class Fragment_Agent_Nutritional_ViewBinding implements Unbinder {
  private Fragment_Agent_Nutritional target;

  public Fragment_Agent_Nutritional_ViewBinding(Fragment_Agent_Nutritional target, View source) {
    this.target = target;

    // Each lookup fails if the layout lacks the id or the view has a different type, naming the
    // quoted field, so a layout mismatch shows up at bind time.
    target.parentItem = Utils.findRequiredViewAsType(source, R.id.agentRequests, "field 'parentItem'", ViewGroup.class);
    target.progressWrapper = Utils.findRequiredViewAsType(source, R.id.progressWrapper, "field 'progressWrapper'", LinearLayout.class);
    target.warehouseChooser = Utils.findRequiredViewAsType(source, R.id.warehouseChooser, "field 'warehouseChooser'", Spinner.class);
    target.applyFilterView = Utils.findRequiredViewAsType(source, R.id.applyFilter, "field 'applyFilterView'", ImageView.class);
    target.requestsList = Utils.findRequiredViewAsType(source, R.id.requestsList, "field 'requestsList'", RecyclerView.class);
    target.noRequestsView = Utils.findRequiredViewAsType(source, R.id.noRequests, "field 'noRequestsView'", TextView.class);
    target.retryView = Utils.findRequiredViewAsType(source, R.id.retryView, "field 'retryView'", ImageView.class);
  }

  @Override
  public void unbind() {
    Fragment_Agent_Nutritional target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these references lets the views be released while the fragment object stays alive.
    target.parentItem = null;
    target.progressWrapper = null;
    target.warehouseChooser = null;
    target.applyFilterView = null;
    target.requestsList = null;
    target.noRequestsView = null;
    target.retryView = null;
  }
}
