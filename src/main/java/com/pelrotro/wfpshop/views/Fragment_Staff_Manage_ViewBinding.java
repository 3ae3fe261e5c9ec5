/*
 * Assigns a staff-management fragment's five view fields from the same layout ids that the agent
 * variant uses, and a required view that is missing or has the wrong type raises an error. unbind
 * sets the fields and the stored target to null; calling it twice throws IllegalStateException.
 */
package com.pelrotro.wfpshop.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrotro.wfpshop.R;

public class Fragment_Staff_Manage_ViewBinding implements Unbinder {
    private Fragment_Staff_Manage target;

    public Fragment_Staff_Manage_ViewBinding(Fragment_Staff_Manage target, View source) {
        this.target = target;

        // The description string names the field in the error raised when the view is absent.
        target.defaultPassTextView = Utils.findRequiredViewAsType(source, R.id.defaultPassText, "field 'defaultPassTextView'", TextView.class);
        target.progressWrapper = Utils.findRequiredViewAsType(source, R.id.progressWrapper, "field 'progressWrapper'", LinearLayout.class);
        target.dynamicStaffList = Utils.findRequiredViewAsType(source, R.id.dynamicItemsList, "field 'dynamicStaffList'", RecyclerView.class);
        target.addDynamicField = Utils.findRequiredViewAsType(source, R.id.addDynamicField, "field 'addDynamicField'", ImageView.class);
        target.submitView = Utils.findRequiredViewAsType(source, R.id.submitView, "field 'submitView'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        Fragment_Staff_Manage target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first so that a repeated unbind fails the check above.
        this.target = null;

        target.defaultPassTextView = null;
        target.progressWrapper = null;
        target.dynamicStaffList = null;
        target.addDynamicField = null;
        target.submitView = null;
    }
}
