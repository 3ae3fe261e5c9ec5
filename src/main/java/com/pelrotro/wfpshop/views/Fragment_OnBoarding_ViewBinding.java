/*
 * Butter Knife view binding for Fragment_OnBoarding: the constructor looks up each annotated
 * field's view by id in the given root, and findRequiredViewAsType fails when a view is missing or
 * of another type. unbind nulls the same six fields and may run once only.
 */
package com.pelrotro.wfpshop.views;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrotro.wfpshop.R;

public class Fragment_OnBoarding_ViewBinding implements Unbinder {
  private Fragment_OnBoarding target;

  public Fragment_OnBoarding_ViewBinding(Fragment_OnBoarding target, View source) {
    this.target = target;

    // The description string names the field in the error raised when lookup or type check fails.
    target.parentItem = Utils.findRequiredViewAsType(source, R.id.fragmentSplash, "field 'parentItem'", ViewGroup.class);
    target.continueView = Utils.findRequiredViewAsType(source, R.id.continueView, "field 'continueView'", LinearLayout.class);
    target.languageWrapper = Utils.findRequiredViewAsType(source, R.id.languageWrapper, "field 'languageWrapper'", LinearLayout.class);
    target.midWrapper = Utils.findRequiredViewAsType(source, R.id.midWrapper, "field 'midWrapper'", LinearLayout.class);
    target.youtubeWebView = Utils.findRequiredViewAsType(source, R.id.web_view_onboard, "field 'youtubeWebView'", WebView.class);
    target.webViewProgressBar = Utils.findRequiredViewAsType(source, R.id.progressIndicator, "field 'webViewProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    Fragment_OnBoarding target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so the binding no longer holds the fragment.
    this.target = null;

    target.parentItem = null;
    target.continueView = null;
    target.languageWrapper = null;
    target.midWrapper = null;
    target.youtubeWebView = null;
    target.webViewProgressBar = null;
  }
}
