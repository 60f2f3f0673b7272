/*
 * In SystemUI only, this runs after a signal cluster view is attached to a window. When the VPN
 * preference is on, it clears the view's VPN image and sets the view gone. The preference is read
 * fresh at every attach, and this code never makes the icon visible again when the preference is
 * off. If the build lacks the hooked method or the mVpn field, the error is caught and nothing
 * changes.
 */
package com.ixderel.statusbarcleanup.icons;

import android.view.View;
import android.widget.ImageView;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class Vpn implements IXposedHookLoadPackage {

    private final String SignalClusterViewClass = "com.android.systemui.statusbar.SignalClusterView";
    /**
     * This holds the icon from the latest attach only, and each run replaces it.
     */
    private ImageView mVpn;

    private final String APP_PACKAGE_NAME = "com.ixderel.statusbarcleanup";
    private final String PREFS_FILE_NAME = APP_PACKAGE_NAME + "_preferences";
    private final String PREFS_VPN_CHECKBOX_VALUE = "vpn_access_preference";

    @Override
    public void handleLoadPackage(final XC_LoadPackage.LoadPackageParam lpparam) throws Throwable {
        if (!lpparam.packageName.equals("com.android.systemui"))
            return;

        try {
            // This runs on each attach to a window, so the icon is hidden again after every
            // reattach.
            XposedHelpers.findAndHookMethod(SignalClusterViewClass, lpparam.classLoader, "onAttachedToWindow", new XC_MethodHook() {

                protected void afterHookedMethod(MethodHookParam param) throws Throwable {

                    XSharedPreferences Preferences = new XSharedPreferences(APP_PACKAGE_NAME, PREFS_FILE_NAME);

                    Boolean hideVpn = Preferences.getBoolean(PREFS_VPN_CHECKBOX_VALUE, false);

                    try {
                        if (hideVpn) {

                            mVpn = (ImageView) XposedHelpers.getObjectField(param.thisObject, "mVpn");
                            // android.R.color.transparent is a color resource, which
                            // setImageResource loads as a fully transparent drawable.
                            mVpn.setImageResource(android.R.color.transparent);
                            mVpn.setVisibility(View.GONE);
                        }
                    } catch (NoSuchFieldError ignored) {
                    }

                }
            });
        } catch (NoSuchMethodError ignored) {
        }
    }
}
