/*
 * Forces the Bluetooth status icon off by hooking the status bar policy's updateBluetooth and,
 * after it runs, calling the status bar service's setIconVisibility with false when the Bluetooth
 * preference is on. The service object is read from the policy's mService field on the first call
 * and reused by later calls.
 */
package com.ixderel.statusbarcleanup.icons;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class Bluetooth implements IXposedHookLoadPackage {

	private final String PhoneStatusBarPolicyClass = "com.android.systemui.statusbar.phone.PhoneStatusBarPolicy";
	private final String APP_PACKAGE_NAME = "com.ixderel.statusbarcleanup";
	private final String PREFS_FILE_NAME = "com.ixderel.statusbarcleanup_preferences";
	private final String PREFS_BLUETOOTH_CHECKBOX_VALUE = "bluetooth_preference";
	/**
	 * Cached from the first hooked call and never refreshed, so later calls use the service taken
	 * from that first policy instance.
	 */
	private Object mSbService;
	/**
	 * Only ever assigned false, and only read when hiding is on, so the icon is always set
	 * invisible when it is passed.
	 */
	private Boolean checkboxValue;
	
	@Override
	public void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable {
		// Check if package is Android System UI
		if (!lpparam.packageName.equals("com.android.systemui"))
			return;
		
		try {
			XposedHelpers.findAndHookMethod(PhoneStatusBarPolicyClass, lpparam.classLoader, "updateBluetooth", new XC_MethodHook() {
				@Override
				protected void afterHookedMethod(MethodHookParam param) throws Throwable {
					
					Boolean hideBluetooth = new XSharedPreferences(APP_PACKAGE_NAME, PREFS_FILE_NAME).getBoolean(PREFS_BLUETOOTH_CHECKBOX_VALUE, false);

					try {
						if (hideBluetooth) {
							checkboxValue = false;
						}
						
						// Fetched even when hiding is off; a missing field raises
						// NoSuchFieldError, caught by the outer catch, which skips the icon
						// update.
						if(mSbService == null) {
							mSbService = XposedHelpers.getObjectField(param.thisObject, "mService");
						}
						
						try {
							// Runs after updateBluetooth(), so when hiding is on this call comes
							// after the visibility it set; when it is off, that visibility
							// stands. A missing setIconVisibility is ignored.
							if (hideBluetooth)
								XposedHelpers.callMethod(mSbService, "setIconVisibility", "bluetooth", checkboxValue);
						} catch (NoSuchMethodError e) {}
					} catch (NoSuchFieldError e) {}
				}
			});
		} catch (NoSuchMethodError e) {}
	}
}
