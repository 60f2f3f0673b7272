/*
 * Drives the app's three activities through Robolectric as a user would, using preference taps,
 * dialog buttons, menu items, back presses and configuration changes. It then checks what was
 * stored, shown, toasted or started. Taps go through the real click paths, and the main looper is
 * idled after each tap so that anything posted has run before the assertions. ICON_KEYS is shared
 * with ModuleTest, which stores the same keys for the hooks.
 */
package com.ixderel.statusbarcleanup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import de.robv.android.xposed.XSharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens, through the real activities.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * These must be exactly the main screen's entries: the count check fails if the screen gains
     * one that is not listed here.
     */
    static final List<String> ICON_KEYS = Arrays.asList("airplane_mode_preference", "alarm_preference", "bluetooth_preference",
            "carrier_label_preference", "cellular_data_preference", "clock_preference", "hotspot_preference",
            "input_method_preference", "location_services_preference", "no_sim_preference", "root_privileges_preference",
            "current_user_preference", "vibrate_mode_preference", "vpn_access_preference", "wifi_preference");

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private static PreferenceFragment fragment(Activity activity) {
        // The activities' PreferenceFragment is looked up by the content view id.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the entry as a user would, and lets the main looper run what that posted. */
    private static void click(Activity activity, String key) {
        PreferenceFragment fragment = fragment(activity);
        // performClick toggles a CheckBoxPreference and persists the new value, as a tap does. The
        // same key tapped twice ends where it began.
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
        // Idling runs whatever the click posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String startedActivity(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so successive calls walk through
        // the started activities in order. If nothing was started it gives null, which throws
        // here.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mainScreenTicksAreStoredWhereTheHooksReadThem() {
        MyPreferenceActivity activity = Robolectric.setupActivity(MyPreferenceActivity.class);
        assertEquals(R.style.DefaultTheme, activity.getThemeResId());
        for (String key : ICON_KEYS) {
            assertTrue(key, fragment(activity).findPreference(key) instanceof CheckBoxPreference);
        }
        assertEquals(ICON_KEYS.size(), fragment(activity).getPreferenceScreen().getPreferenceCount());

        click(activity, "wifi_preference");
        // Default preferences are written to the file named after the package plus "_preferences",
        // which is the file XSharedPreferences reads here. So a tick on screen is what the hooks
        // will read.
        assertTrue(new XSharedPreferences("com.ixderel.statusbarcleanup", "com.ixderel.statusbarcleanup_preferences")
                .getBoolean("wifi_preference", false));
    }

    @Test
    public void welcomeDialogPositiveButtonKeepsItNeutralButtonSkipsIt() {
        Robolectric.setupActivity(MyPreferenceActivity.class);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // Positive only closes the dialog and stores nothing, so the next launch asks again.
        click(first, DialogInterface.BUTTON_POSITIVE);

        Robolectric.setupActivity(MyPreferenceActivity.class);
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        click(second, DialogInterface.BUTTON_NEUTRAL);
        // Neutral stores welcome_dialog_preference as true, the same key the settings screen
        // toggles.
        assertTrue(prefs.getBoolean("welcome_dialog_preference", false));

        Robolectric.setupActivity(MyPreferenceActivity.class);
        // No new dialog was created, so the latest one is still the second.
        assertSame(second, ShadowDialog.getLatestDialog());
    }

    @Test
    public void configurationChangeShowsOnlyAnUnansweredWelcomeDialogAgain() {
        ActivityController<MyPreferenceActivity> controller = Robolectric.buildActivity(MyPreferenceActivity.class).setup();
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        Dialog first = ShadowDialog.getLatestDialog();
        // Recreating the activity dismisses the old dialog and, since it was never answered, shows
        // a new one.
        controller.configurationChange(landscape);
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());

        click(second, DialogInterface.BUTTON_POSITIVE);
        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        // Positive stores nothing in preferences (a fresh launch asks again), yet no new dialog
        // appears after this rotation. The answer therefore has to survive the recreation itself.
        controller.configurationChange(portrait);
        assertSame(second, ShadowDialog.getLatestDialog());
        assertFalse(second.isShowing());
    }

    @Test
    public void mainMenuOpensSettingsAndBackMovesTheTaskBack() {
        MyPreferenceActivity activity = Robolectric.setupActivity(MyPreferenceActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), startedActivity(activity));
        activity.onBackPressed();
        // Back keeps the activity alive and only moves its task behind others.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void settingsOpenTheChangelogAndRestartTheMainScreen() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        click(activity, "show_changelog_preference");
        assertEquals(ChangelogActivity.class.getName(), startedActivity(activity));
        shadowOf(activity).clickMenuItem(R.id.action_restart);
        // This reads the second started activity, because the first intent was already consumed.
        assertEquals(MyPreferenceActivity.class.getName(), startedActivity(activity));
    }

    @Test
    public void darkModeToastsOnEachClickAndDarkensScreensOpenedAfterwards() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        click(activity, "dark_mode_preference");
        // A toast appears on every click, whichever way dark mode flips.
        assertEquals(app.getString(R.string.dark_mode_toast_message), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("dark_mode_preference", false));

        assertEquals(R.style.DarkTheme, Robolectric.setupActivity(SettingsActivity.class).getThemeResId());
        assertEquals(R.style.DarkTheme, Robolectric.setupActivity(ChangelogActivity.class).getThemeResId());
        assertEquals(R.style.DarkTheme, Robolectric.setupActivity(MyPreferenceActivity.class).getThemeResId());
        Dialog welcome = ShadowDialog.getLatestDialog();
        // In dark mode the welcome dialog uses the platform's device-default alert theme.
        assertEquals(android.R.style.Theme_DeviceDefault_Dialog_Alert, ((ContextThemeWrapper) welcome.getContext()).getThemeResId());

        click(activity, "dark_mode_preference");
        // The second click turns dark mode off and still toasts, making two toasts in all.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void welcomeDialogSettingToastsOnlyWhenTurnedOffAgain() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // The first tap turns the setting on from unset, and that shows no toast.
        click(activity, "welcome_dialog_preference");
        assertEquals(0, ShadowToast.shownToastCount());
        click(activity, "welcome_dialog_preference");
        assertEquals(app.getString(R.string.welcome_dialog_preference_toast_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changelogShowsTheAssetAsStyledText() {
        TextView changelog = Robolectric.setupActivity(ChangelogActivity.class).findViewById(R.id.changelogView);
        // Spanned shows that the asset was turned into styled text rather than set as a plain
        // string.
        assertTrue(changelog.getText() instanceof Spanned);
        assertTrue(changelog.getText().toString().startsWith("1.0"));
    }

    /** Stands for an asset that can't be read. */
    @Implements(IOUtils.class)
    public static class UnreadableStreams {
        /**
         * Robolectric matches shadow methods by signature, so only the
         * IOUtils.toString(InputStream) overload throws here.
         */
        @Implementation
        public static String toString(InputStream input) throws IOException {
            throw new IOException("unreadable");
        }
    }

    @Test
    @Config(shadows = UnreadableStreams.class, instrumentedPackages = "org.apache.commons.io")
    public void changelogThatCantBeReadSaysSo() {
        TextView changelog = Robolectric.setupActivity(ChangelogActivity.class).findViewById(R.id.changelogView);
        // The activity catches the read failure and shows this fixed message instead of the
        // changelog.
        assertEquals("Failed loading changelog!", changelog.getText().toString());
    }
}
