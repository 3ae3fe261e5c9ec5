/*
 * Opens the About page from the dashboard drawer for a signed-in user. It checks the version text
 * and that the embedded web view loads the marketing video stored for the chosen language.
 */
package com.pelrotro.wfpshop.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.pelrotro.wfpshop.AppTest;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutTest extends AppTest {

    @Test
    public void aboutShowsTheVersionAndTheChosenLanguagesVideo() throws Exception {
        Common app = signedIn("1");
        // As the splash keeps settings 13 and 14, and the language picked at onboarding
        new MySharedPreferences(app).getMainEditor().putString("marketingVideo", server.setting("13"))
                .putString("marketingVideoSO", server.setting("14")).putString("chosenLanguage", "so").apply();

        Activity_Dashboard dashboard = Robolectric.buildActivity(Activity_Dashboard.class).setup().get();
        NavigationView drawer = dashboard.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_about, 0);
        // Picking the drawer entry queues the fragment change; idle() runs it before the content
        // frame is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Fragment_About);
        assertEquals("Version 2.34", ((TextView) dashboard.findViewById(R.id.appVersion)).getText().toString());
        WebView video = dashboard.findViewById(R.id.youtube_web_view);
        // With chosenLanguage set to so, the page must load the value stored under
        // marketingVideoSO (setting 14), not the one from setting 13.
        assertEquals("https://video.example.org/marketing-so", shadowOf(video).getLastLoadedUrl());
    }
}
