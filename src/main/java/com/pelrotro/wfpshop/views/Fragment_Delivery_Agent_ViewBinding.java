/*
 * Connects Fragment_Delivery_Agent's seventeen bound fields to views in its layout and clears them
 * again. The constructor looks each one up by ID under the given root and casts it to the field's
 * type; unbind sets the same fields to null so the fragment keeps no views once its layout is
 * gone. One binding serves one bind and then one unbind, in that order.
 */
package com.pelrotro.wfpshop.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.views.components.MultiSelectionSpinner;

/**
 * Assigns the bound views of Fragment_Delivery_Agent from its root view. Each view is required.
 */
public class Fragment_Delivery_Agent_ViewBinding implements Unbinder {
  private Fragment_Delivery_Agent target;

  /**
   * source is the inflated root; a view missing from it, or of another type, makes
   * Utils.findRequiredViewAsType throw, and the quoted field name labels the failure, so a layout
   * change that drops or retypes an ID fails here at bind time.
   */
  public Fragment_Delivery_Agent_ViewBinding(Fragment_Delivery_Agent target, View source) {
    this.target = target;

    target.parentItem = Utils.findRequiredViewAsType(source, R.id.mainDeliveryView, "field 'parentItem'", ViewGroup.class);
    target.radioDetails = Utils.findRequiredViewAsType(source, R.id.radioDetails, "field 'radioDetails'", RadioGroup.class);
    target.agentBusinessView = Utils.findRequiredViewAsType(source, R.id.agentBusiness, "field 'agentBusinessView'", ScrollView.class);
    target.businessTitleField = Utils.findRequiredViewAsType(source, R.id.businessTitle, "field 'businessTitleField'", TextInputEditText.class);
    target.contractNoField = Utils.findRequiredViewAsType(source, R.id.contractNo, "field 'contractNoField'", TextInputEditText.class);
    target.businessEmailField = Utils.findRequiredViewAsType(source, R.id.businessEmail, "field 'businessEmailField'", TextInputEditText.class);
    target.districtsServedView = Utils.findRequiredViewAsType(source, R.id.districtsServed, "field 'districtsServedView'", TextView.class);
    target.submitView = Utils.findRequiredViewAsType(source, R.id.submitView, "field 'submitView'", LinearLayout.class);
    target.manageEmployees = Utils.findRequiredViewAsType(source, R.id.manageEmployees, "field 'manageEmployees'", Button.class);
    target.agentRequestsView = Utils.findRequiredViewAsType(source, R.id.agentRequests, "field 'agentRequestsView'", RelativeLayout.class);
    // MultiSelectionSpinner is the app's own view class, so the layout must declare that class for
    // this cast to pass.
    target.districtChooser = Utils.findRequiredViewAsType(source, R.id.districtChooser, "field 'districtChooser'", MultiSelectionSpinner.class);
    target.districtFilterView = Utils.findRequiredViewAsType(source, R.id.districtFilter, "field 'districtFilterView'", ImageView.class);
    target.progressWrapper = Utils.findRequiredViewAsType(source, R.id.progressWrapper, "field 'progressWrapper'", LinearLayout.class);
    target.requestsList = Utils.findRequiredViewAsType(source, R.id.requestsList, "field 'requestsList'", RecyclerView.class);
    target.noRequestsView = Utils.findRequiredViewAsType(source, R.id.noRequests, "field 'noRequestsView'", TextView.class);
    target.retryView = Utils.findRequiredViewAsType(source, R.id.retryView, "field 'retryView'", ImageView.class);
    target.nutritionalRequests = Utils.findRequiredViewAsType(source, R.id.nutritionalRequests, "field 'nutritionalRequests'", Button.class);
  }

  @Override
  public void unbind() {
    // Read into a local before clearing the field, so the nulling below still reaches the
    // fragment.
    Fragment_Delivery_Agent target = this.target;
    // A second unbind throws rather than passing silently, since target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field lets the views be collected; any fragment code that runs after unbind
    // sees null.
    target.parentItem = null;
    target.radioDetails = null;
    target.agentBusinessView = null;
    target.businessTitleField = null;
    target.contractNoField = null;
    target.businessEmailField = null;
    target.districtsServedView = null;
    target.submitView = null;
    target.manageEmployees = null;
    target.agentRequestsView = null;
    target.districtChooser = null;
    target.districtFilterView = null;
    target.progressWrapper = null;
    target.requestsList = null;
    target.noRequestsView = null;
    target.retryView = null;
    target.nutritionalRequests = null;
  }
}
