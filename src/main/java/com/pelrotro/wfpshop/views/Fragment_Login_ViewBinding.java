/*
 * Connects Fragment_Login's eight bound fields to views found by ID under the given root, and
 * clears them on unbind. Each lookup is required and typed, so a missing view or a view of another
 * class throws while binding, naming the field.
 */
package com.pelrotro.wfpshop.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.pelrotro.wfpshop.R;

/**
 * Fills the sign-in fragment's bound fields from its layout and clears them again on unbind.
 */
public class Fragment_Login_ViewBinding implements Unbinder {
  private Fragment_Login target;

  /**
   * source must be the inflated login layout; the binding keeps target so that unbind can reach
   * the same fragment.
   */
  public Fragment_Login_ViewBinding(Fragment_Login target, View source) {
    this.target = target;

    target.parentItem = Utils.findRequiredViewAsType(source, R.id.mainLoginView, "field 'parentItem'", ViewGroup.class);
    target.phoneEmailField = Utils.findRequiredViewAsType(source, R.id.userPhoneEmail, "field 'phoneEmailField'", TextInputEditText.class);
    target.passwordField = Utils.findRequiredViewAsType(source, R.id.userPassword, "field 'passwordField'", TextInputEditText.class);
    target.loginButtonView = Utils.findRequiredViewAsType(source, R.id.loginView, "field 'loginButtonView'", LinearLayout.class);
    target.rememberMe = Utils.findRequiredViewAsType(source, R.id.rememberMe, "field 'rememberMe'", CheckBox.class);
    target.passReset = Utils.findRequiredViewAsType(source, R.id.passReset, "field 'passReset'", TextView.class);
    target.newAccount = Utils.findRequiredViewAsType(source, R.id.newAccount, "field 'newAccount'", TextView.class);
    target.progressWrapper = Utils.findRequiredViewAsType(source, R.id.progressWrapper, "field 'progressWrapper'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    Fragment_Login target = this.target;
    // Only one unbind is allowed; target is nulled before the fields, so a repeat call fails at
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.parentItem = null;
    target.phoneEmailField = null;
    target.passwordField = null;
    target.loginButtonView = null;
    target.rememberMe = null;
    target.passReset = null;
    target.newAccount = null;
    target.progressWrapper = null;
  }
}
