/*
 * Hides the carrier name on the lock-screen status bar by hooking KeyguardStatusBarView's
 * onFinishInflate and setting its mCarrierLabel text view to GONE when the carrier preference is
 * on. Because the hook fires at inflation, the preference is read once per inflated view, and a
 * later change is only seen by views inflated after it.
 */
package com.ixderel.statusbarcleanup.icons;

import android.view.View;
import android.widget.TextView;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class Carrier implements IXposedHookLoadPackage {
	
	private final String KeyguardStatusBarViewClass = "com.android.systemui.statusbar.phone.KeyguardStatusBarView";
	private final String APP_PACKAGE_NAME = "com.ixderel.statusbarcleanup";
	private final String PREFS_FILE_NAME = "com.ixderel.statusbarcleanup_preferences";
	private final String PREFS_CARRIER_CHECKBOX_VALUE = "carrier_label_preference";
	
	@Override
	public void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable {
		// Check if package is Android System UI
		if (!lpparam.packageName.equals("com.android.systemui"))
			return;
		
		try {
			XposedHelpers.findAndHookMethod(KeyguardStatusBarViewClass, lpparam.classLoader, "onFinishInflate", new XC_MethodHook() {
				@Override
				protected void afterHookedMethod(MethodHookParam param) throws Throwable {
					
					Boolean hideCarrier = new XSharedPreferences(APP_PACKAGE_NAME, PREFS_FILE_NAME).getBoolean(PREFS_CARRIER_CHECKBOX_VALUE, false);
					
					try {
						// The label is fetched before the preference check, so a missing field is
						// hit, and ignored by the catch, whether or not hiding is on.
						TextView carrierView = (TextView) XposedHelpers.getObjectField(param.thisObject, "mCarrierLabel");
						if (hideCarrier == true) {
							carrierView.setVisibility(View.GONE);
						}
					} catch (NoSuchFieldError e) {}
				}
			});
		} catch (NoSuchMethodError e) {}
	}
}
