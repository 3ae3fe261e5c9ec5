package com.pelrotro.wfpshop.views.components;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The base of every fragment: inflates its layout and binds its views, and may take back presses
 */
public class BaseFragment extends Fragment {

    private Unbinder unbinder;

    public View inflateAndBind(LayoutInflater inflater, ViewGroup container, int layout) {
        View view = inflater.inflate(layout, container, false);
        // The unbinder is kept so that onDestroyView can release the bound views. A fragment that
        // never calls this has nothing to release.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * The host asks the shown fragment first; true means the fragment handled the back press.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This is null when inflateAndBind was never called or the view was already unbound, so a
        // repeated destroy skips unbinding.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
