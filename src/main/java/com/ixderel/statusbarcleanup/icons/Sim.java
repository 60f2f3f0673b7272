/*
 * Hides SystemUI's no-SIM indicators by hooking SignalClusterView.onAttachedToWindow and, when the
 * no-SIM preference is on, setting the views held in its mNoSims, mNoSimsDark and mNoSimsCombo
 * fields to GONE. The preference is re-read on each attach, so a change takes effect the next time
 * a cluster view is attached.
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

public class Sim  implements IXposedHookLoadPackage {
	
	private final String SignalClusterViewClass = "com.android.systemui.statusbar.SignalClusterView";
	private final String APP_PACKAGE_NAME = "com.ixderel.statusbarcleanup";
	private final String PREFS_FILE_NAME = "com.ixderel.statusbarcleanup_preferences";
	private final String PREFS_SIM_CHECKBOX_VALUE = "no_sim_preference";
	/**
	 * These three fields hold the views from the latest hooked call and are reassigned on each
	 * call rather than cached.
	 */
	private ImageView mNoSims;
	private View mNoSimsCombo;
	private ImageView mNoSimsDark;	
	
	@Override
	public void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable {
		// Check if package is Android System UI
		if (!lpparam.packageName.equals("com.android.systemui"))
			return;
		
		try {
			XposedHelpers.findAndHookMethod(SignalClusterViewClass, lpparam.classLoader, "onAttachedToWindow", new XC_MethodHook() {
				@Override
				protected void afterHookedMethod(MethodHookParam param) throws Throwable {
					
					Boolean hideSim = new XSharedPreferences(APP_PACKAGE_NAME, PREFS_FILE_NAME).getBoolean(PREFS_SIM_CHECKBOX_VALUE, false);
					
					try{
						// Get the no-SIM views from SignalClusterView and hide them
						if (hideSim) {
							mNoSims = (ImageView) XposedHelpers.getObjectField(param.thisObject, "mNoSims");
							// Full-size layout params are assigned before hiding; while the view
							// is GONE it takes no layout space.
							mNoSims.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
							mNoSims.setVisibility(View.GONE);
						
							// Views are hidden in this order; if a field is missing,
							// NoSuchFieldError stops the sequence there, so views earlier in the
							// order stay hidden and later ones are left as they were.
							mNoSimsDark = (ImageView) XposedHelpers.getObjectField(param.thisObject, "mNoSimsDark");
							mNoSimsDark.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
							mNoSimsDark.setVisibility(View.GONE);
				
							// Fetched as a plain View since only layout params and visibility are
							// used on it.
							mNoSimsCombo = (View) XposedHelpers.getObjectField(param.thisObject, "mNoSimsCombo");
							mNoSimsCombo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
							mNoSimsCombo.setVisibility(View.GONE);
						}
					} catch (NoSuchFieldError e) {}
				}
			});
		} catch (NoSuchMethodError e) {}
	}
}
