/*
 * Swaps SystemUI's location status icon drawable for the module's transparent drawable when the
 * location preference is on. initZygote stores the module's APK path, and the resource hook later
 * uses it to load the module's resources so the replacement can be forwarded to them.
 */
package com.ixderel.statusbarcleanup.icons;

import android.content.res.XModuleResources;

import com.ixderel.statusbarcleanup.R;

import de.robv.android.xposed.IXposedHookInitPackageResources;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;

public class Location  implements IXposedHookZygoteInit, IXposedHookInitPackageResources {
	
	/**
	 * Static so the value stored in initZygote is visible to the resource hook; it stays null
	 * until initZygote runs.
	 */
	private static String MODULE_PATH = null;
	private final String APP_PACKAGE_NAME = "com.ixderel.statusbarcleanup";
	private final String PREFS_FILE_NAME = "com.ixderel.statusbarcleanup_preferences";
	private final String PREFS_LOCATION_CHECKBOX_VALUE = "location_services_preference";
		
	@Override
	public void initZygote(StartupParam startupParam) throws Throwable {
		MODULE_PATH = startupParam.modulePath;
	}
	
	@Override
	public void handleInitPackageResources(XC_InitPackageResources.InitPackageResourcesParam resparam) throws Throwable {
		// Check if package is Android System UI
		if (!resparam.packageName.equals("com.android.systemui"))
			return;
		
		// Read once, when SystemUI's resources are initialized, so a change applies only to later
		// SystemUI starts.
		Boolean hideLocation = new XSharedPreferences(APP_PACKAGE_NAME, PREFS_FILE_NAME).getBoolean(PREFS_LOCATION_CHECKBOX_VALUE, false);

		try {
			if (hideLocation) {
				XModuleResources modRes = XModuleResources.createInstance(MODULE_PATH, resparam.res);
				resparam.res.setReplacement("com.android.systemui", "drawable", "stat_sys_location", modRes.fwd(R.drawable.ic_transparent));
			}
		} catch (NoSuchFieldError e) {}
	}
}
