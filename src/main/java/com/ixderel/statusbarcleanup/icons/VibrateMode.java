/*
 * In SystemUI only, this runs after the status bar policy's volume/zen update. When the
 * vibrate-mode preference is on, it calls setIconVisibility on the policy's status bar service
 * with the "volume" slot and false. Because it runs after each update, it overrides whatever
 * visibility the policy just set, every time that update runs. The service object is read from the
 * policy once and then cached in a field. Missing methods or fields on a build are caught, and the
 * icon is left as the policy set it.
 */
package com.ixderel.statusbarcleanup.icons;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class VibrateMode implements IXposedHookLoadPackage {

    private final String PhoneStatusBarPolicyClass = "com.android.systemui.statusbar.phone.PhoneStatusBarPolicy";
    /**
     * The first hook run fills this from the policy's mService field, and later runs reuse it
     * without reading the field again.
     */
    private Object mSbService;
    private Boolean checkboxValue;

    private final String APP_PACKAGE_NAME = "com.ixderel.statusbarcleanup";
    private final String PREFS_FILE_NAME = APP_PACKAGE_NAME + "_preferences";
    private final String PREFS_VIBRATE_MODE_CHECKBOX_VALUE = "vibrate_mode_preference";

    @Override
    public void handleLoadPackage(final XC_LoadPackage.LoadPackageParam lpparam) throws Throwable {
        if (!lpparam.packageName.equals("com.android.systemui"))
            return;

        try {
            XposedHelpers.findAndHookMethod(PhoneStatusBarPolicyClass, lpparam.classLoader, "updateVolumeZen", new XC_MethodHook() {

                protected void afterHookedMethod(MethodHookParam param) throws Throwable {

                    XSharedPreferences Preferences = new XSharedPreferences(APP_PACKAGE_NAME, PREFS_FILE_NAME);

                    // A missing key reads as false, so nothing is hidden until the preference has
                    // been saved as true.
                    Boolean hideVibrateMode = Preferences.getBoolean(PREFS_VIBRATE_MODE_CHECKBOX_VALUE, false);

                    try {
                        // checkboxValue is only ever assigned here, and only false; it is passed
                        // below only while hiding is on.
                        if (hideVibrateMode == true) {
                            checkboxValue = false;
                        }

                        if (mSbService == null) {
                            // If mService is absent, NoSuchFieldError skips the outer try, and the
                            // next run tries the lookup again.
                            mSbService = XposedHelpers.getObjectField(param.thisObject, "mService");
                        }

                        try {
                            // With hiding off the policy's own choice stands. If this build lacks
                            // setIconVisibility, the call is skipped silently.
                            if (hideVibrateMode == true)
                                XposedHelpers.callMethod(mSbService, "setIconVisibility", "volume", checkboxValue);
                        } catch (NoSuchMethodError ignored) {
                        }

                    } catch (NoSuchFieldError ignored) {
                    }
                }
            });
        } catch (NoSuchMethodError ignored) {
        }

    }
}
