/*
 * Unlike the other tests, it asserts nothing and only prints, so it passes whatever the module
 * does. The ticks go through the same default preferences that the hooks read, so all of them are
 * made before the framework is built and loads SystemUI. Each icon then counts as shown by the
 * rule that matches how its hook hides it: a visible view, a slot set to true, no drawable
 * replacement, or a boolean replacement of true.
 */
package com.ixderel.statusbarcleanup;

import android.app.Application;
import android.content.res.XResources;
import android.preference.PreferenceFragment;
import android.view.View;

import com.android.systemui.statusbar.SignalClusterView;
import com.android.systemui.statusbar.phone.KeyguardStatusBarView;
import com.android.systemui.statusbar.phone.PhoneStatusBarPolicy;
import com.android.systemui.statusbar.policy.Clock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import de.robv.android.xposed.XposedFramework;
import de.robv.android.xposed.XposedHelpers;

/**
 * The start (left out of the plain test run): opens the launcher screen as a user would, ticks
 * the checkboxes whose keys -Dtick names, comma-separated, then has the stand-in Xposed framework
 * load the module from xposed_init into the stand-in SystemUI, runs SystemUI's icon updates and
 * prints each icon's state.
 * mvn -B test -Dtest=Start -Dtick=wifi_preference,clock_preference
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private static boolean visible(Object systemUi, String field) {
        return ((View) XposedHelpers.getObjectField(systemUi, field)).getVisibility() == View.VISIBLE;
    }

    @Test
    public void start() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceFragment screen = (PreferenceFragment) Robolectric.setupActivity(MyPreferenceActivity.class)
                .getFragmentManager().findFragmentById(android.R.id.content);
        // An unset property gives one empty piece, and a trailing comma adds another, so empty
        // names are skipped. Spaces around names are trimmed.
        for (String key : System.getProperty("tick", "").split(",")) {
            if (!key.isEmpty()) {
                // A key that is not on the screen makes findPreference return null, and the run
                // throws. A key named twice is ticked and then unticked.
                screen.findPreference(key.trim()).performClick(screen.getPreferenceScreen());
            }
        }

        XposedFramework framework = new XposedFramework(app);
        framework.loadPackage("com.android.systemui");
        XResources res = framework.initPackageResources("com.android.systemui");
        SignalClusterView cluster = new SignalClusterView(app);
        KeyguardStatusBarView keyguard = new KeyguardStatusBarView(app);
        PhoneStatusBarPolicy policy = new PhoneStatusBarPolicy();
        Clock clock = new Clock(app);
        XposedFramework.call(cluster, "apply");
        XposedFramework.call(cluster, "onAttachedToWindow");
        XposedFramework.call(keyguard, "onFinishInflate");
        // The policy's four slot updates, each setting its slot as SystemUI would, for the hooks
        // to intercept.
        for (String update : new String[] {"updateAlarm", "updateBluetooth", "updateVolumeZen", "updateSu"}) {
            XposedFramework.call(policy, update);
        }
        XposedFramework.call(clock, "updateClock");
        Map<String, Boolean> slots = ((PhoneStatusBarPolicy.StatusBarService) XposedHelpers.getObjectField(policy, "mService")).slots;

        // Insertion order prints the icons in the order of ScreensTest.ICON_KEYS.
        Map<String, Boolean> shown = new LinkedHashMap<>();
        shown.put("airplane_mode_preference", visible(cluster, "mAirplane"));
        // A slot the hook kept from being set is null and so counts as hidden, as su does when
        // ticked.
        shown.put("alarm_preference", Boolean.TRUE.equals(slots.get("alarm_clock")));
        shown.put("bluetooth_preference", Boolean.TRUE.equals(slots.get("bluetooth")));
        shown.put("carrier_label_preference", visible(keyguard, "mCarrierLabel"));
        shown.put("cellular_data_preference", visible(cluster, "mMobileSignalGroup"));
        shown.put("clock_preference", clock.getVisibility() == View.VISIBLE);
        // No replacement means the stock drawable is shown. A ticked key swaps in a transparent
        // one.
        shown.put("hotspot_preference", res.getReplacement("com.android.systemui", "drawable", "stat_sys_hotspot") == null);
        // This is found through the system-wide replacements. Only an explicit true counts as
        // shown, so a missing replacement prints as hidden.
        shown.put("input_method_preference", Boolean.TRUE.equals(res.getReplacement("android", "bool", "show_ongoing_ime_switcher")));
        shown.put("location_services_preference", res.getReplacement("com.android.systemui", "drawable", "stat_sys_location") == null);
        // Only one view of each hidden group is sampled: mNoSims for the no-SIM views and mWifi
        // for wifi.
        shown.put("no_sim_preference", visible(cluster, "mNoSims"));
        shown.put("root_privileges_preference", Boolean.TRUE.equals(slots.get("su")));
        shown.put("current_user_preference", visible(keyguard, "mMultiUserAvatar"));
        shown.put("vibrate_mode_preference", Boolean.TRUE.equals(slots.get("volume")));
        shown.put("vpn_access_preference", visible(cluster, "mVpn"));
        shown.put("wifi_preference", visible(cluster, "mWifi"));
        for (Map.Entry<String, Boolean> icon : shown.entrySet()) {
            System.out.println(icon.getKey() + ": " + (icon.getValue() ? "shown" : "hidden"));
        }
    }
}
