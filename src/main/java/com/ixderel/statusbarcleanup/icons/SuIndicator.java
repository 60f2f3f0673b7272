/*
 * Stops PhoneStatusBarPolicy.updateSu from running when the root-privileges preference is on, by
 * setting a null result in a before-hook so the framework skips the original method.
 */
package com.ixderel.statusbarcleanup.icons;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class SuIndicator implements IXposedHookLoadPackage {

	private final String PhoneStatusBarPolicyClass = "com.android.systemui.statusbar.phone.PhoneStatusBarPolicy";
	private final String APP_PACKAGE_NAME = "com.ixderel.statusbarcleanup";
	private final String PREFS_FILE_NAME = "com.ixderel.statusbarcleanup_preferences";
	private final String PREFS_SU_INDICATOR_CHECKBOX_VALUE = "root_privileges_preference";
	
	@Override
	public void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable {
		// Check if package is Android System UI
		if (!lpparam.packageName.equals("com.android.systemui"))
			return;
		
		try {
			// A missing updateSu method raises NoSuchMethodError during hooking, caught below,
			// leaving the indicator untouched.
			XposedHelpers.findAndHookMethod(PhoneStatusBarPolicyClass, lpparam.classLoader, "updateSu", new XC_MethodHook() {
				@Override
				protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
					
					// Read on each updateSu call, so toggling the preference applies at the next
					// call; when it is off, updateSu runs unchanged.
					Boolean hideSuperUserIndicator = new XSharedPreferences(APP_PACKAGE_NAME, PREFS_FILE_NAME).getBoolean(PREFS_SU_INDICATOR_CHECKBOX_VALUE, false);

					try {
						if (hideSuperUserIndicator) {
							// Only when hiding is on is the result set before updateSu() runs,
							// so the framework skips it and the icon is not shown.
							param.setResult(null);
						}
					} catch (NoSuchFieldError e) {
						XposedBridge.log("Status Bar Cleanup: \"updateSu}\" field not found!");
					}
				}
			});
		} catch (NoSuchMethodError e) {}
	}
}
