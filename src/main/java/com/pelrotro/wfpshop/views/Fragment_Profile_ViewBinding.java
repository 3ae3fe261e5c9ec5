/*
 * Connects eleven view fields of Fragment_Profile, most of them Material text inputs, to the
 * inflated layout by id, and clears them in unbind. Field names and ids differ throughout; for
 * example, emailField comes from userEmail and passwordField from userPassword, so the lookup id,
 * not the field name, must match the layout. The household UUID is bound twice, once as a
 * TextInputLayout and once as a TextInputEditText, under separate ids.
 */
package com.pelrotro.wfpshop.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pelrotro.wfpshop.R;

public class Fragment_Profile_ViewBinding implements Unbinder {
  private Fragment_Profile target;

  @UiThread
  public Fragment_Profile_ViewBinding(Fragment_Profile target, View source) {
    this.target = target;

    // Every lookup is required and typed; a layout missing one of these ids, or holding a
    // different view class under it, fails here when the binding is created.
    target.parentItem = Utils.findRequiredViewAsType(source, R.id.mainProfileView, "field 'parentItem'", ViewGroup.class);
    target.userImageView = Utils.findRequiredViewAsType(source, R.id.userImage, "field 'userImageView'", ImageView.class);
    target.firstNameField = Utils.findRequiredViewAsType(source, R.id.firstName, "field 'firstNameField'", TextInputEditText.class);
    target.lastNameField = Utils.findRequiredViewAsType(source, R.id.lastName, "field 'lastNameField'", TextInputEditText.class);
    target.emailField = Utils.findRequiredViewAsType(source, R.id.userEmail, "field 'emailField'", TextInputEditText.class);
    target.userPhoneField = Utils.findRequiredViewAsType(source, R.id.userPhone, "field 'userPhoneField'", TextInputEditText.class);
    // The layout and the edit text have separate ids, so the fragment can reach both the wrapper
    // and the text field.
    target.userHouseholdUUIDLayout = Utils.findRequiredViewAsType(source, R.id.userHouseholdUUIDLayout, "field 'userHouseholdUUIDLayout'", TextInputLayout.class);
    target.userHouseholdUUIDField = Utils.findRequiredViewAsType(source, R.id.userHouseholdUUID, "field 'userHouseholdUUIDField'", TextInputEditText.class);
    target.passwordField = Utils.findRequiredViewAsType(source, R.id.userPassword, "field 'passwordField'", TextInputEditText.class);
    target.submitGenView = Utils.findRequiredViewAsType(source, R.id.submitGenView, "field 'submitGenView'", LinearLayout.class);
    target.progressWrapper = Utils.findRequiredViewAsType(source, R.id.progressWrapper, "field 'progressWrapper'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Fragment_Profile target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so calling unbind a second time throws.
    this.target = null;

    // All eleven fields are reset so that the fragment keeps no views after unbinding.
    target.parentItem = null;
    target.userImageView = null;
    target.firstNameField = null;
    target.lastNameField = null;
    target.emailField = null;
    target.userPhoneField = null;
    target.userHouseholdUUIDLayout = null;
    target.userHouseholdUUIDField = null;
    target.passwordField = null;
    target.submitGenView = null;
    target.progressWrapper = null;
  }
}
