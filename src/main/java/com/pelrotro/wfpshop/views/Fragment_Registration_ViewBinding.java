/*
 * Connects the registration fragment's view fields to the views of an inflated layout, and later
 * lets go of them. The constructor finds each view by resource id inside the given source view and
 * casts it to the field's type. unbind sets every one of those fields and the stored target to
 * null, so each binding can be released only once.
 */
package com.pelrotro.wfpshop.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pelrotro.wfpshop.R;

public class Fragment_Registration_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. unbind sets this to null, and that is how a second
   * unbind is detected.
   */
  private Fragment_Registration target;

  /**
   * Every lookup is required: Utils.findRequiredViewAsType throws if the id is missing from source
   * or the view is not of the class asked for. The quoted field name is used in that error.
   * Renaming a view id in the layout, or changing its view class, must be matched here.
   */
  public Fragment_Registration_ViewBinding(Fragment_Registration target, View source) {
    this.target = target;

    // parentItem is bound to the id mainRegView, not to an id with its own name, so the field and
    // layout names differ here.
    target.parentItem = Utils.findRequiredViewAsType(source, R.id.mainRegView, "field 'parentItem'", ViewGroup.class);
    target.progressWrapper = Utils.findRequiredViewAsType(source, R.id.progressWrapper, "field 'progressWrapper'", LinearLayout.class);
    target.dataWrapper1 = Utils.findRequiredViewAsType(source, R.id.dataWrapper1, "field 'dataWrapper1'", LinearLayout.class);
    target.radioUserType = Utils.findRequiredViewAsType(source, R.id.radioUserType, "field 'radioUserType'", RadioGroup.class);
    target.radioCustomer = Utils.findRequiredViewAsType(source, R.id.radioCustomer, "field 'radioCustomer'", RadioButton.class);
    target.radioRetailer = Utils.findRequiredViewAsType(source, R.id.radioRetailer, "field 'radioRetailer'", RadioButton.class);
    target.radioWholesaler = Utils.findRequiredViewAsType(source, R.id.radioWholesaler, "field 'radioWholesaler'", RadioButton.class);
    target.dataWrapper2 = Utils.findRequiredViewAsType(source, R.id.dataWrapper2, "field 'dataWrapper2'", LinearLayout.class);
    target.backView1 = Utils.findRequiredViewAsType(source, R.id.backView1, "field 'backView1'", LinearLayout.class);
    target.nextView1 = Utils.findRequiredViewAsType(source, R.id.nextView1, "field 'nextView1'", LinearLayout.class);
    target.regNumberLayout = Utils.findRequiredViewAsType(source, R.id.regNumberLayout, "field 'regNumberLayout'", TextInputLayout.class);
    // registrationNumberField reads the id registrationNumber. Several fields below also drop the
    // "Field" suffix in their ids, so search by id, not by field name, when editing the layout.
    target.registrationNumberField = Utils.findRequiredViewAsType(source, R.id.registrationNumber, "field 'registrationNumberField'", TextInputEditText.class);
    target.firstNameField = Utils.findRequiredViewAsType(source, R.id.firstName, "field 'firstNameField'", TextInputEditText.class);
    target.lastNameField = Utils.findRequiredViewAsType(source, R.id.lastName, "field 'lastNameField'", TextInputEditText.class);
    target.userEmailWrapper = Utils.findRequiredViewAsType(source, R.id.userEmailWrapper, "field 'userEmailWrapper'", TextInputLayout.class);
    target.userEmailField = Utils.findRequiredViewAsType(source, R.id.userEmail, "field 'userEmailField'", TextInputEditText.class);
    target.userPhoneField = Utils.findRequiredViewAsType(source, R.id.userPhone, "field 'userPhoneField'", TextInputEditText.class);
    target.userPasswordField = Utils.findRequiredViewAsType(source, R.id.userPassword, "field 'userPasswordField'", TextInputEditText.class);
    target.dataWrapper3 = Utils.findRequiredViewAsType(source, R.id.dataWrapper3, "field 'dataWrapper3'", LinearLayout.class);
    target.dataWrapper3Content = Utils.findRequiredViewAsType(source, R.id.dataWrapper3Content, "field 'dataWrapper3Content'", LinearLayout.class);
    target.backView2 = Utils.findRequiredViewAsType(source, R.id.backView2, "field 'backView2'", LinearLayout.class);
    target.signUpView = Utils.findRequiredViewAsType(source, R.id.signUpView, "field 'signUpView'", LinearLayout.class);
    target.termsAndConditions = Utils.findRequiredViewAsType(source, R.id.termsAndConditions, "field 'termsAndConditions'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copies the target to a local before clearing the field, so the views can still be set to
    // null through the local once this.target is gone.
    Fragment_Registration target = this.target;
    // A second call finds the target already null and throws, so each binding must be unbound
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each of the 23 fields set in the constructor is set to null here, so the fragment keeps no
    // references to views of a layout it no longer shows. A field added to the constructor needs a
    // matching line below.
    target.parentItem = null;
    target.progressWrapper = null;
    target.dataWrapper1 = null;
    target.radioUserType = null;
    target.radioCustomer = null;
    target.radioRetailer = null;
    target.radioWholesaler = null;
    target.dataWrapper2 = null;
    target.backView1 = null;
    target.nextView1 = null;
    target.regNumberLayout = null;
    target.registrationNumberField = null;
    target.firstNameField = null;
    target.lastNameField = null;
    target.userEmailWrapper = null;
    target.userEmailField = null;
    target.userPhoneField = null;
    target.userPasswordField = null;
    target.dataWrapper3 = null;
    target.dataWrapper3Content = null;
    target.backView2 = null;
    target.signUpView = null;
    target.termsAndConditions = null;
  }
}
