/*
 * A dialog that, when it has a window, centers itself, sizes to its content, leaves the screen
 * behind undimmed, and lets outside touches pass through.
 */
package com.pelrotro.wfpshop.views.components;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

public class SimpleDialogue extends Dialog{
    public SimpleDialogue(Context context) {
        super(context);
        if(getWindow() != null){
            final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.gravity =  Gravity.CENTER;
            layoutParams.dimAmount = 0.0f;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Assignment replaces the window's earlier flags. Touches outside the dialog go to
            // windows behind it, and the window may extend beyond the screen bounds.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            getWindow().setAttributes(layoutParams);
        }
    }
}
