package com.pelrotro.wfpshop.views.components;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of every screen of the app
 */
public class BaseActivity extends AppCompatActivity {

    public ActionBar getActionBarToolbar() {
        return getSupportActionBar();
    }
}
