/*
 * Secondary settings screen reached from the main screen's menu: it applies the saved theme, hosts
 * a fragment built from the settings preference list, and wires click handlers that open the
 * changelog and react to the dark mode item. While the fragment is resumed, it also watches
 * preference changes to warn when the welcome dialog is re-enabled. Its restart menu item launches
 * MyPreferenceActivity again.
 */
package com.ixderel.statusbarcleanup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set dark mode if enabled
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme is set before super.onCreate so it applies to the inflated layout.
        if (sharedPrefs.getBoolean("dark_mode_preference", false)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.DefaultTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsActivityFragment()).commit();
    }


    public static class SettingsActivityFragment extends PreferenceFragment {

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.restart, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.preferences_settings);
            setHasOptionsMenu(true);

            // findPreference returns null if the key is missing from preferences_settings, so
            // these keys must stay in sync with that XML.
            Preference showChangelog = findPreference("show_changelog_preference");
            showChangelog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    Intent startSecondActivity = new Intent(getActivity(), ChangelogActivity.class);
                    startActivity(startSecondActivity);
                    return true;
                }
            });

            Preference darkModePreference = findPreference("dark_mode_preference");
            darkModePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference arg0) {
                    // Shown on every click of the dark mode item; the new theme reaches a screen
                    // only when its onCreate runs again, as the restart menu item triggers.
                    Toast.makeText(getActivity(), R.string.dark_mode_toast_message, Toast.LENGTH_SHORT).show();
                    return true;
                }
            });

        }

        @Override
        public void onResume() {
            super.onResume();
            // Registered only while resumed; the field holds the listener strongly, as
            // SharedPreferences keeps listeners weakly.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(sharedPrefsChanged);
        }

        @Override
        public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(sharedPrefsChanged);
            super.onPause();
        }

        OnSharedPreferenceChangeListener sharedPrefsChanged = new OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                Boolean hideWelcomeDialog = sharedPreferences.getBoolean("welcome_dialog_preference", false);

                // Fires only when the changed key is welcome_dialog_preference and its new value
                // is false: unchecking it shows the toast, checking it does not. The pattern has
                // no regex metacharacters, so matches acts as an exact comparison.
                if (!hideWelcomeDialog && key.matches("welcome_dialog_preference")) {
                    Toast toast = Toast.makeText(getActivity(), R.string.welcome_dialog_preference_toast_message, Toast.LENGTH_SHORT);
                    toast.show();
                }

            }
        };



        public boolean onOptionsItemSelected(MenuItem item) {

            if (item.getItemId() == R.id.action_restart) {
                // A new MyPreferenceActivity runs onCreate again, re-reading the theme and the
                // welcome dialog preference.
                Intent startMainActivity = new Intent(getActivity(), MyPreferenceActivity.class);
                startActivity(startMainActivity);
                Log.i("Status Bar Cleanup", "Restarting app");
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }
}
