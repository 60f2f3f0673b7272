/*
 * Main settings screen: the activity applies the chosen theme and hosts a preference fragment that
 * inflates the main preference list, shows a welcome dialog until the user opts out, opens
 * SettingsActivity from the menu, and widens file permissions on the preferences file after every
 * change. The fragment reads and writes the same default SharedPreferences that the other screens
 * and XposedLog use. Dialog state lives in welcome_dialog_preference plus two click flags that
 * decide whether a configuration change redraws it.
 */
package com.ixderel.statusbarcleanup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.io.IOException;

public class MyPreferenceActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // With more than one back stack entry the top one is popped; otherwise the task is moved
        // to the background rather than finishing the activity.
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set dark mode if enabled
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Same theme selection as the other activities; it must precede super.onCreate to take
        // effect on the inflated layout.
        if (sharedPrefs.getBoolean("dark_mode_preference", false)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.DefaultTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar);
        // The preference fragment is placed in the window's root content container, using the
        // framework fragment manager.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new MyPreferenceFragment()).commit();
    }

    public static class MyPreferenceFragment extends PreferenceFragment {

        SharedPreferences sharedPrefs;
        private AlertDialog welcomeDialogWindow;
        /**
         * Set by the dialog buttons; while both are false, a configuration change shows the dialog
         * again.
         */
        private Boolean clickedPositiveButton = false;
        private Boolean clickedNeutralButton = false;


        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.settings, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            addPreferencesFromResource(R.xml.preferences);

            clickedPositiveButton = false;
            // Defaults to false, so on first run the welcome dialog is shown.
            Boolean hideWelcomeDialog = sharedPrefs.getBoolean("welcome_dialog_preference", false);

            if (!hideWelcomeDialog) {
                showWelcomeDialogWindow();
            }

            setHasOptionsMenu(true);
        }

        /**
         * The overflow item opens SettingsActivity; other items fall through to the default
         * handling.
         */
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == R.id.action_settings) {
                Intent startSecondActivity = new Intent(getActivity(),SettingsActivity.class);
                startActivity(startSecondActivity);
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        public void showWelcomeDialogWindow() {

            final AlertDialog.Builder welcomeDialog;

            if (sharedPrefs.getBoolean("dark_mode_preference", false)) {
                // With dark mode on, the dialog uses the device-default dark theme.
                welcomeDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            } else {
                welcomeDialog = new AlertDialog.Builder(getActivity());
            }

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.welcome_dialog, null);
            // Re-read here because this method is also called from onConfigurationChanged, where
            // the preference may have changed since onCreate.
            Boolean hideWelcomeDialog = sharedPrefs.getBoolean("welcome_dialog_preference", false);

            welcomeDialog.setView(view);
            welcomeDialog.setTitle(R.string.welcome_dialog_title);

            // The positive button stores false, so the dialog appears again the next time the
            // fragment is created; the neutral button stores true, which suppresses it until the
            // preference is cleared.
            welcomeDialog.setPositiveButton(R.string.welcome_dialog_positive_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    clickedPositiveButton = true;
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putBoolean("welcome_dialog_preference", false);
                    editor.apply();
                }
            });

            welcomeDialog.setNeutralButton(R.string.welcome_dialog_neutral_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    clickedNeutralButton = true;
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putBoolean("welcome_dialog_preference", true);
                    editor.apply();
                }
            });

            if (!hideWelcomeDialog) {
                // The shown dialog is kept so dismissWelcomeDialogWindow can close it.
                welcomeDialogWindow = welcomeDialog.show();
            }

        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            // The old dialog is closed before a possible new one is built, so only one copy stays
            // on screen; after either button click, none is rebuilt.
            dismissWelcomeDialogWindow();
            if (!clickedPositiveButton && !clickedNeutralButton) showWelcomeDialogWindow();
        }

        private void dismissWelcomeDialogWindow() {
            // The dialog is never created when the user chose to hide it
            if (welcomeDialogWindow == null) {
                return;
            }
            welcomeDialogWindow.dismiss();
            Log.i("Status Bar Cleanup", "Dismissed the welcome dialog");
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registered only between onResume and onPause, so chmod runs just for changes made
            // while this screen is active; the listener is a field because SharedPreferences keeps
            // listeners only by weak reference.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(spChanged);
        }

        @Override
        public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(spChanged);
            super.onPause();
        }

        OnSharedPreferenceChangeListener spChanged = new OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(
                    SharedPreferences sharedPreferences, String key) {

                try {
                    // After each change, the prefs file and its folder are opened to group and
                    // others so the SystemUI hook can read them. Each process is waited on and
                    // its pipes closed; exec failures are ignored.
                    Process chmod = Runtime.getRuntime().exec("chmod 664 /data/data/com.ixderel.statusbarcleanup/shared_prefs/com.ixderel.statusbarcleanup_preferences.xml");
                    chmod.waitFor();
                    chmod.destroy();
                    chmod = Runtime.getRuntime().exec("chmod 775 /data/data/com.ixderel.statusbarcleanup/shared_prefs");
                    chmod.waitFor();
                    chmod.destroy();
                } catch (IOException | InterruptedException e) {}

            }
        };
    }

}
