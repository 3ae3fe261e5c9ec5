package com.pelrotro.wfpshop.views.components;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.pelrotro.wfpshop.R;

/**
 * The base of every screen of the app
 */
public class BaseActivity extends AppCompatActivity {

    public ActionBar getActionBarToolbar() {
        return getSupportActionBar();
    }

    @Override
    public void onBackPressed() {
        // The fragment shown in the content frame is asked first
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The shown fragment gets the back press first. Only when it returns false do the back
        // stack or the activity handle it.
        if (shown instanceof BaseFragment && ((BaseFragment) shown).onBackPressed()) return;
        // Queued, as a screen may send itself back while it is being shown (Fragment_Prescriptions)
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        // With an empty back stack the default back handling runs.
        super.onBackPressed();
    }
}
