/*
 * Hides SystemUI's airplane-mode icon by hooking the signal cluster view's apply method and, after
 * each run, reading the module's preference and collapsing the icon's view. The preference file is
 * re-read on every call, so a changed setting applies at the next apply without reinstalling the
 * hook.
 */
package com.ixderel.statusbarcleanup.icons;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class AirplaneMode implements IXposedHookLoadPackage {

	private final String SignalClusterViewClass = "com.android.systemui.statusbar.SignalClusterView";
	private final String APP_PACKAGE_NAME = "com.ixderel.statusbarcleanup";
	private final String PREFS_FILE_NAME = "com.ixderel.statusbarcleanup_preferences";
	private final String PREFS_AIRPLANE_MODE_CHECKBOX_VALUE = "airplane_mode_preference";
	/**
	 * Holds the most recently fetched icon view; it is reassigned on each hooked call rather than
	 * cached.
	 */
	private ImageView mAirplane;
	
	@Override
	public void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable {
		// Check if package is Android System UI
		if (!lpparam.packageName.equals("com.android.systemui"))
			return;
		
		try {
			XposedHelpers.findAndHookMethod(SignalClusterViewClass, lpparam.classLoader, "apply", new XC_MethodHook() {
				@Override
				protected void afterHookedMethod(MethodHookParam param) throws Throwable {
					
					Boolean hideAirplaneMode = new XSharedPreferences(APP_PACKAGE_NAME, PREFS_FILE_NAME).getBoolean(PREFS_AIRPLANE_MODE_CHECKBOX_VALUE, false);
				
					try {
						// Get the mAirplane view from SignalClusterView and hide it
						if (hideAirplaneMode) {
							mAirplane = (ImageView) XposedHelpers.getObjectField(param.thisObject, "mAirplane");
							mAirplane.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
							// Because this runs after apply, GONE overrides whatever visibility
							// apply just set; when hiding is off the hook leaves the view as apply
							// left it.
							mAirplane.setVisibility(View.GONE);
						}
					} catch (NoSuchFieldError e) {}
				}
			});
		} catch (NoSuchMethodError e) {}
	}
}
