/*
 * Assigns the agent staff fragment's five view fields from the inflated layout by id, and a
 * required view that is missing or of another type raises an error. unbind sets those fields and
 * the stored target to null, so a second call throws IllegalStateException.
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

public class Fragment_Staff_Manage_Agent_ViewBinding implements Unbinder {
    private Fragment_Staff_Manage_Agent target;

    public Fragment_Staff_Manage_Agent_ViewBinding(Fragment_Staff_Manage_Agent target, View source) {
        this.target = target;

        // Each description string names the field in the error raised when its view is absent.
        target.progressWrapper = Utils.findRequiredViewAsType(source, R.id.progressWrapper, "field 'progressWrapper'", LinearLayout.class);
        target.defaultPassTextView = Utils.findRequiredViewAsType(source, R.id.defaultPassText, "field 'defaultPassTextView'", TextView.class);
        target.dynamicStaffList = Utils.findRequiredViewAsType(source, R.id.dynamicItemsList, "field 'dynamicStaffList'", RecyclerView.class);
        target.addDynamicField = Utils.findRequiredViewAsType(source, R.id.addDynamicField, "field 'addDynamicField'", ImageView.class);
        target.submitView = Utils.findRequiredViewAsType(source, R.id.submitView, "field 'submitView'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        Fragment_Staff_Manage_Agent target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clears the target before the fields, so that a repeated unbind fails the check above.
        this.target = null;

        target.progressWrapper = null;
        target.defaultPassTextView = null;
        target.dynamicStaffList = null;
        target.addDynamicField = null;
        target.submitView = null;
    }
}
