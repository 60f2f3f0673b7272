/*
 * Hides the mobile signal group in SystemUI's signal cluster by hooking
 * SignalClusterView.onAttachedToWindow and setting the mMobileSignalGroup layout to GONE when the
 * cellular preference is on. The preference is read each time the view attaches, so a change takes
 * effect the next time a cluster view is attached to a window.
 */
package com.ixderel.statusbarcleanup.icons;

import android.view.View;
import android.widget.LinearLayout;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class CellularData implements IXposedHookLoadPackage {

	private final String SignalClusterViewClass = "com.android.systemui.statusbar.SignalClusterView";
	private final String APP_PACKAGE_NAME = "com.ixderel.statusbarcleanup";
	private final String PREFS_FILE_NAME = "com.ixderel.statusbarcleanup_preferences";
	private final String PREFS_CELLULAR_CHECKBOX_VALUE = "cellular_data_preference";
	private LinearLayout mMobileSignalGroup;
	
	@Override
	public void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable {
		// Check if package is Android System UI
		if (!lpparam.packageName.equals("com.android.systemui"))
			return;
		
		try {
			XposedHelpers.findAndHookMethod(SignalClusterViewClass, lpparam.classLoader, "onAttachedToWindow", new XC_MethodHook() {
				@Override
				protected void afterHookedMethod(MethodHookParam param) throws Throwable {
					
					Boolean hideCellularData = new XSharedPreferences(APP_PACKAGE_NAME, PREFS_FILE_NAME).getBoolean(PREFS_CELLULAR_CHECKBOX_VALUE, false);
						
					try {
						if (hideCellularData) {
							// The field is looked up only when hiding is on, so a missing field
							// matters only then and is ignored by the catch below.
							mMobileSignalGroup = (LinearLayout) XposedHelpers.getObjectField(param.thisObject, "mMobileSignalGroup");
							mMobileSignalGroup.setVisibility(View.GONE);
						}
					} catch (NoSuchFieldError e) {}
				}
			});
		} catch (NoSuchMethodError e) {}
	}
}
