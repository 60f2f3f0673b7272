/*
 * Runs the module end to end. The @Before step has the framework read xposed_init and load every
 * listed hook class into SystemUI before any key is stored. Each test then stores keys and calls
 * SystemUI's methods through XposedFramework.call, so the hooks around those methods run. Because
 * keys are written after loading, each passing check shows that the hooks see preferences written
 * after the load. Views and slots are checked through SystemUI's private fields, and resource
 * hooks by asking the XResources from initPackageResources for a replacement.
 */
package com.ixderel.statusbarcleanup;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.res.XResForwarder;
import android.content.res.XResources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.systemui.statusbar.SignalClusterView;
import com.android.systemui.statusbar.phone.KeyguardStatusBarView;
import com.android.systemui.statusbar.phone.PhoneStatusBarPolicy;
import com.android.systemui.statusbar.policy.Clock;
import com.ixderel.statusbarcleanup.icons.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import de.robv.android.xposed.XposedFramework;
import de.robv.android.xposed.XposedHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The module: the stand-in framework loads it from xposed_init into the stand-in SystemUI,
 * with each key stored as the main screen stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleTest {

    private static final String SYSTEMUI = "com.android.systemui";
    private final Application app = RuntimeEnvironment.getApplication();
    private XposedFramework framework;

    /**
     * A new framework per test keeps hooks from one test out of the next. Loading here, before
     * anything is stored, is why the log test sees no preferences file at first.
     */
    @Before
    public void loadModuleIntoSystemUi() throws Throwable {
        framework = new XposedFramework(app);
        framework.loadPackage(SYSTEMUI);
    }

    private void store(String key, boolean value) {
        // commit writes synchronously, unlike apply, so the value is already in the preferences
        // file when the next hook call reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
    }

    private static int visibility(Object systemUi, String field) {
        // SystemUI keeps these views in private fields, so they are read by reflection.
        return ((View) XposedHelpers.getObjectField(systemUi, field)).getVisibility();
    }

    /** SystemUI's method shows the views while the key is missing; once it is true, the hook hides them. */
    private void assertHides(Object systemUi, String method, String key, String... fields) throws Throwable {
        // The first run, with the key absent, shows that SystemUI's own method makes the views
        // VISIBLE, so a later GONE can only come from the hook.
        XposedFramework.call(systemUi, method);
        for (String field : fields) {
            assertEquals(field, View.VISIBLE, visibility(systemUi, field));
        }
        store(key, true);
        XposedFramework.call(systemUi, method);
        for (String field : fields) {
            assertEquals(field, View.GONE, visibility(systemUi, field));
        }
    }

    private static Map<String, Boolean> slots(PhoneStatusBarPolicy policy) {
        // The stub's service records the last visibility set per slot. A slot that was never set
        // reads as null, which suIndicator relies on.
        return ((PhoneStatusBarPolicy.StatusBarService) XposedHelpers.getObjectField(policy, "mService")).slots;
    }

    /** With the key false the slot keeps SystemUI's choice; true, it is hidden; false again, shown again. */
    private void assertHidesSlot(String method, String key, String slot) throws Throwable {
        PhoneStatusBarPolicy policy = new PhoneStatusBarPolicy();
        // The key is stored as false rather than left absent, so the hook's off branch is
        // exercised. The third round shows that the hook shows the slot again after having hidden
        // it.
        store(key, false);
        XposedFramework.call(policy, method);
        assertEquals(true, slots(policy).get(slot));
        store(key, true);
        XposedFramework.call(policy, method);
        assertEquals(false, slots(policy).get(slot));
        store(key, false);
        XposedFramework.call(policy, method);
        assertEquals(true, slots(policy).get(slot));
    }

    private void assertReplacedByTransparent(String key, String drawable) throws Throwable {
        // Before the key is stored there is no replacement, so the stock drawable stays. The
        // second initPackageResources call must pick up the newly stored key.
        assertNull(framework.initPackageResources(SYSTEMUI).getReplacement(SYSTEMUI, "drawable", drawable));
        store(key, true);
        XResForwarder replacement = (XResForwarder) framework.initPackageResources(SYSTEMUI).getReplacement(SYSTEMUI, "drawable", drawable);
        // The replacement forwards to the module's own transparent drawable, checked by its
        // resource id.
        assertEquals(R.drawable.ic_transparent, replacement.getId());
    }

    private static List<String> xposedLog() {
        List<String> lines = new ArrayList<>();
        // ShadowLog captures android.util.Log calls. Only messages under the "Xposed" tag are
        // kept, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Xposed")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void xposedInitNamesEveryHookClassAndTheManifestMarksTheModule() throws Exception {
        List<String> names = new ArrayList<>();
        // Each line of the asset is taken as one class name. A trailing blank line would be read
        // as an empty name and fail the comparison.
        BufferedReader xposedInit = new BufferedReader(new InputStreamReader(app.getAssets().open("xposed_init")));
        for (String line; (line = xposedInit.readLine()) != null; ) {
            names.add(line);
        }
        List<String> hooks = new ArrayList<>();
        for (Class<?> hook : Arrays.asList(XposedLog.class, AirplaneMode.class, Alarm.class, Bluetooth.class, Carrier.class,
                CellularData.class, com.ixderel.statusbarcleanup.icons.Clock.class, Hotspot.class, InputMethod.class,
                Location.class, Sim.class, SuIndicator.class, User.class, VibrateMode.class, Vpn.class, Wifi.class)) {
            hooks.add(hook.getName());
        }
        // Set equality catches a missing or unknown class. The size check catches a repeated line:
        // 16 classes against 17 lines with one duplicate gives equal sets but sizes 16 and 17.
        assertEquals(new HashSet<>(hooks), new HashSet<>(names));
        assertEquals(hooks.size(), names.size());

        Bundle metaData = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        // The manifest's meta-data must flag the module, describe it and give a minimum framework
        // version above zero.
        assertTrue(metaData.getBoolean("xposedmodule"));
        assertTrue(metaData.containsKey("xposeddescription"));
        assertTrue(metaData.getInt("xposedminversion") > 0);
    }

    @Test
    public void otherPackagesAreLeftAlone() throws Throwable {
        for (String key : ScreensTest.ICON_KEYS) {
            // Every key is true, so any hook that ran here would hide or replace something.
            store(key, true);
        }
        // Clears what the @Before load into SystemUI logged, so the last check sees only this
        // load.
        ShadowLog.clear();
        framework = new XposedFramework(app);
        framework.loadPackage("com.android.settings");
        SignalClusterView cluster = new SignalClusterView(app);
        XposedFramework.call(cluster, "apply");
        XposedFramework.call(cluster, "onAttachedToWindow");
        assertEquals(View.VISIBLE, visibility(cluster, "mAirplane"));
        assertEquals(View.VISIBLE, visibility(cluster, "mWifi"));
        KeyguardStatusBarView keyguard = new KeyguardStatusBarView(app);
        XposedFramework.call(keyguard, "onFinishInflate");
        assertEquals(View.VISIBLE, visibility(keyguard, "mCarrierLabel"));
        PhoneStatusBarPolicy policy = new PhoneStatusBarPolicy();
        XposedFramework.call(policy, "updateSu");
        assertEquals(true, slots(policy).get("su"));
        // Asks for SystemUI's drawable through the Settings resources: no hook may have set it
        // there.
        assertNull(framework.initPackageResources("com.android.settings").getReplacement(SYSTEMUI, "drawable", "stat_sys_hotspot"));
        // The logging hook must also stay silent outside SystemUI.
        assertTrue(xposedLog().isEmpty());
    }

    @Test
    public void xposedLogTellsWhetherThePreferencesFileIsReadable() throws Throwable {
        // Loaded before any preference was stored: there is no file to read yet.
        assertEquals(Arrays.asList("Status Bar Cleanup: SharedPrefs file readable: false",
                "Status Bar Cleanup: Making SharedPrefs file readable",
                "Status Bar Cleanup: SharedPrefs file readable: false",
                "Status Bar Cleanup: Reloading SharedPrefs"), xposedLog());
        // The preferences file now exists, so a second load finds it readable at once and logs a
        // single line.
        ShadowLog.clear();
        store("wifi_preference", false);
        framework.loadPackage(SYSTEMUI);
        assertEquals(Collections.singletonList("Status Bar Cleanup: SharedPrefs file readable: true"), xposedLog());
    }

    @Test
    public void airplaneMode() throws Throwable {
        assertHides(new SignalClusterView(app), "apply", "airplane_mode_preference", "mAirplane");
    }

    @Test
    public void alarm() throws Throwable {
        assertHidesSlot("updateAlarm", "alarm_preference", "alarm_clock");
    }

    @Test
    public void bluetooth() throws Throwable {
        assertHidesSlot("updateBluetooth", "bluetooth_preference", "bluetooth");
    }

    @Test
    public void carrier() throws Throwable {
        assertHides(new KeyguardStatusBarView(app), "onFinishInflate", "carrier_label_preference", "mCarrierLabel");
    }

    @Test
    public void cellularData() throws Throwable {
        assertHides(new SignalClusterView(app), "onAttachedToWindow", "cellular_data_preference", "mMobileSignalGroup");
    }

    @Test
    public void clock() throws Throwable {
        Clock clock = new Clock(app);
        // Clock is itself the view, so its own visibility is checked instead of a field.
        XposedFramework.call(clock, "updateClock");
        assertEquals(View.VISIBLE, clock.getVisibility());
        store("clock_preference", true);
        XposedFramework.call(clock, "updateClock");
        assertEquals(View.GONE, clock.getVisibility());
    }

    @Test
    public void hotspot() throws Throwable {
        assertReplacedByTransparent("hotspot_preference", "stat_sys_hotspot");
    }

    @Test
    public void inputMethod() throws Throwable {
        // The system-wide replacement is read through a fresh XResources. The @Before framework,
        // built while the key was absent, set it to true, so the IME switcher is shown.
        assertEquals(true, new XResources().getReplacement("android", "bool", "show_ongoing_ime_switcher"));
        store("input_method_preference", true);
        // The replacement is set when a framework is built, so the key has to be stored before a
        // new one is constructed.
        new XposedFramework(app);
        assertEquals(false, new XResources().getReplacement("android", "bool", "show_ongoing_ime_switcher"));
    }

    @Test
    public void location() throws Throwable {
        assertReplacedByTransparent("location_services_preference", "stat_sys_location");
    }

    @Test
    public void sim() throws Throwable {
        // All three no-SIM views must be hidden, not only mNoSims.
        assertHides(new SignalClusterView(app), "onAttachedToWindow", "no_sim_preference", "mNoSims", "mNoSimsDark", "mNoSimsCombo");
    }

    @Test
    public void suIndicator() throws Throwable {
        PhoneStatusBarPolicy policy = new PhoneStatusBarPolicy();
        store("root_privileges_preference", true);
        XposedFramework.call(policy, "updateSu");
        // The result is null, not false: with the key on, the hook stops updateSu from setting the
        // slot at all.
        assertNull(slots(policy).get("su"));
        store("root_privileges_preference", false);
        XposedFramework.call(policy, "updateSu");
        assertEquals(true, slots(policy).get("su"));
    }

    @Test
    public void user() throws Throwable {
        KeyguardStatusBarView keyguard = new KeyguardStatusBarView(app);
        assertHides(keyguard, "onFinishInflate", "current_user_preference", "mMultiUserAvatar");
        View container = (View) XposedHelpers.getObjectField(keyguard, "mSystemIconsSuperContainer");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // Hiding the avatar also pins the system icons container to the parent's right edge with
        // an end margin of 20.
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(20, params.getMarginEnd());
    }

    @Test
    public void vibrateMode() throws Throwable {
        // updateVolumeZen is what sets the "volume" slot.
        assertHidesSlot("updateVolumeZen", "vibrate_mode_preference", "volume");
    }

    @Test
    public void vpn() throws Throwable {
        SignalClusterView cluster = new SignalClusterView(app);
        assertHides(cluster, "onAttachedToWindow", "vpn_access_preference", "mVpn");
        ImageView vpn = (ImageView) XposedHelpers.getObjectField(cluster, "mVpn");
        // Besides being GONE, the VPN icon gets a fully transparent ColorDrawable with alpha 0.
        assertEquals(0, ((ColorDrawable) vpn.getDrawable()).getAlpha());
    }

    @Test
    public void wifi() throws Throwable {
        // All three wifi views must be hidden.
        assertHides(new SignalClusterView(app), "onAttachedToWindow", "wifi_preference", "mWifi", "mWifiGroup", "mWifiDark");
    }
}
