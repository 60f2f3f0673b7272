/*
 * Shows the bundled changelog.html asset as styled text in a TextView, after picking the dark or
 * default theme from the shared dark_mode_preference.
 */
package com.ixderel.statusbarcleanup;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class ChangelogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set dark mode if enabled
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme is set before super.onCreate and setContentView so the inflated views use it;
        // the preference is read only here, so toggling it affects screens opened afterwards.
        if (sharedPrefs.getBoolean("dark_mode_preference", false)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.DefaultTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changelog);
        TextView changelogView = findViewById(R.id.changelogView);

        try {
            AssetManager am = getResources().getAssets();
            try (InputStream inputStream = am.open("changelog.html")) {
                String inputChangelog = IOUtils.toString(inputStream);
                changelogView.setText(Html.fromHtml(inputChangelog));
            }
        } catch (IOException e) {
            // A failure opening or reading the asset leaves this fallback text instead of a
            // partial changelog.
            changelogView.setText("Failed loading changelog!");
        }
    }
}
