/*
 * Hides the status bar clock by hooking the Clock view's updateClock and, after each update,
 * setting that view to GONE when the clock preference is on.
 */
package com.ixderel.statusbarcleanup.icons;

import android.view.View;
import android.widget.TextView;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class Clock implements IXposedHookLoadPackage {
	
	private final String ClockClass = "com.android.systemui.statusbar.policy.Clock";
	private final String APP_PACKAGE_NAME = "com.ixderel.statusbarcleanup";
	private final String PREFS_FILE_NAME = "com.ixderel.statusbarcleanup_preferences";
	private final String PREFS_CLOCK_CHECKBOX_VALUE = "clock_preference";
	
	@Override
	public void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable {
		// Check if package is Android System UI
		if (!lpparam.packageName.equals("com.android.systemui"))
			return;
		
		try {
			XposedHelpers.findAndHookMethod(ClockClass, lpparam.classLoader, "updateClock", new XC_MethodHook() {
				@Override
				protected void afterHookedMethod(MethodHookParam param) throws Throwable {
					
					// Read on every clock update, so a changed preference is picked up at the next
					// update without restarting SystemUI; this hook never sets the view back to
					// visible.
					Boolean hideClock = new XSharedPreferences(APP_PACKAGE_NAME, PREFS_FILE_NAME).getBoolean(PREFS_CLOCK_CHECKBOX_VALUE, false);
					
					try {
						// The hooked object is the clock view itself, so no field lookup is needed
						// to reach it.
						TextView clockView = (TextView) param.thisObject;
						if (hideClock) {
							clockView.setVisibility(View.GONE);
						}
					} catch (NoSuchFieldError e) {}
				}
			});
		} catch (NoSuchMethodError e) {}
	}
}
