/*
 * Xposed hook that, when SystemUI loads, opens this app's default preferences file through
 * XSharedPreferences and logs whether it is readable, making it world-readable and reloading it if
 * not.
 */
package com.ixderel.statusbarcleanup;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class XposedLog implements IXposedHookLoadPackage {

    private final String APP_PACKAGE_NAME = "com.ixderel.statusbarcleanup";
    private final String PREFS_FILE_NAME = APP_PACKAGE_NAME + "_preferences";

    public void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable {

        if (lpparam.packageName.equals("com.android.systemui")) {

            // Load Preferences
            XSharedPreferences prefs =
                    new XSharedPreferences(APP_PACKAGE_NAME, PREFS_FILE_NAME);

            // Log SharedPrefs file
            XposedBridge.log("Status Bar Cleanup: " + "SharedPrefs file readable: "
                    + prefs.getFile().canRead());
            // setReadable(true, false) grants read access to everyone, not only the owner; its
            // result is not checked, but the following log reports the new state, and reload
            // re-reads the values once access may work.
            if (!prefs.getFile().canRead()) {
                XposedBridge.log("Status Bar Cleanup: " + "Making SharedPrefs file readable");
                prefs.getFile().setReadable(true, false);
                XposedBridge.log("Status Bar Cleanup: " + "SharedPrefs file readable: " + prefs.getFile().canRead());
                XposedBridge.log("Status Bar Cleanup: " + "Reloading SharedPrefs");
                prefs.reload();
            }

        }
    }
}
