/*
 * Fills Fragment_About's three bound view fields from the given root view by id, and clears them
 * again on unbind.
 */
package com.pelrotro.wfpshop.views;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrotro.wfpshop.R;

public class Fragment_About_ViewBinding implements Unbinder {
  private Fragment_About target;

  public Fragment_About_ViewBinding(Fragment_About target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, naming the
    // field in the message.
    target.appVersionView = Utils.findRequiredViewAsType(source, R.id.appVersion, "field 'appVersionView'", TextView.class);
    target.youtubeWebView = Utils.findRequiredViewAsType(source, R.id.youtube_web_view, "field 'youtubeWebView'", WebView.class);
    target.webViewProgressBar = Utils.findRequiredViewAsType(source, R.id.progressIndicator, "field 'webViewProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    Fragment_About target = this.target;
    // unbind works once, because the cleared target makes a second call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appVersionView = null;
    target.youtubeWebView = null;
    target.webViewProgressBar = null;
  }
}
