/*
 * In SystemUI only, this runs after a signal cluster view is attached to a window. When the Wi-Fi
 * preference is on, it hides the three views held in that view's mWifi, mWifiGroup and mWifiDark
 * fields. Before each view is set gone, it gets new match-parent LinearLayout params. The
 * preference is read at every attach, so a change applies from the next attach onward. The views
 * are changed one after another in a single try block, and a missing field stops the run at that
 * point.
 */
package com.ixderel.statusbarcleanup.icons;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class Wifi implements IXposedHookLoadPackage {

    private final String SignalClusterViewClass = "com.android.systemui.statusbar.SignalClusterView";
    /**
     * These fields hold only the views from the latest attach, and each run overwrites them.
     */
    private ImageView mWifi;
    private ViewGroup mWifiGroup;
    private ImageView mWifiDark;

    private final String APP_PACKAGE_NAME = "com.ixderel.statusbarcleanup";
    private final String PREFS_FILE_NAME = APP_PACKAGE_NAME + "_preferences";
    private final String PREFS_WIFI_CHECKBOX_VALUE = "wifi_preference";

    @Override
    public void handleLoadPackage(final XC_LoadPackage.LoadPackageParam lpparam) throws Throwable {
        if (!lpparam.packageName.equals("com.android.systemui"))
            return;

        try {
            XposedHelpers.findAndHookMethod(SignalClusterViewClass, lpparam.classLoader, "onAttachedToWindow", new XC_MethodHook() {

                protected void afterHookedMethod(MethodHookParam param) throws Throwable {

                    XSharedPreferences Preferences = new XSharedPreferences(APP_PACKAGE_NAME, PREFS_FILE_NAME);

                    // A missing key reads as false, which leaves every Wi-Fi view as SystemUI set
                    // it.
                    Boolean hideWifi = Preferences.getBoolean(PREFS_WIFI_CHECKBOX_VALUE, false);

                    try {
                        if (hideWifi) {

                            mWifi = (ImageView) XposedHelpers.getObjectField(param.thisObject, "mWifi");
                            // These LinearLayout params replace whatever params the view had.
                            mWifi.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            mWifi.setVisibility(View.GONE);

                            // The group is a ViewGroup, so setting it gone also hides every child
                            // it holds, whatever their own visibility.
                            mWifiGroup = (ViewGroup) XposedHelpers.getObjectField(param.thisObject, "mWifiGroup");
                            mWifiGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            mWifiGroup.setVisibility(View.GONE);

                            // This is looked up last, so if the field is absent, mWifi and
                            // mWifiGroup are already hidden when NoSuchFieldError is caught.
                            mWifiDark = (ImageView) XposedHelpers.getObjectField(param.thisObject, "mWifiDark");
                            mWifiDark.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            mWifiDark.setVisibility(View.GONE);
                        }
                    } catch (NoSuchFieldError ignored) {
                    }

                }
            });
        } catch (NoSuchMethodError ignored) {
        }
    }
}
