/*
 * Replaces the framework's show_ongoing_ime_switcher boolean system-wide, setting it to false when
 * the input method preference is on and true otherwise. The preference is read only once, in
 * initZygote, so a change applies after the next zygote start.
 */
package com.ixderel.statusbarcleanup.icons;

import android.content.res.XResources;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XSharedPreferences;

public class InputMethod implements IXposedHookZygoteInit {

	private final String APP_PACKAGE_NAME = "com.ixderel.statusbarcleanup";
	private final String PREFS_FILE_NAME = "com.ixderel.statusbarcleanup_preferences";
	private final String PREFS_INPUT_METHOD_CHECKBOX_VALUE = "input_method_preference";
	private Boolean checkboxValue;
	
	@Override
	public void initZygote(StartupParam startupParam) {
		
		Boolean hideInputMethod = new XSharedPreferences(APP_PACKAGE_NAME, PREFS_FILE_NAME).getBoolean(PREFS_INPUT_METHOD_CHECKBOX_VALUE, false);

		try {
			if (hideInputMethod) {
				checkboxValue = false;
			} else {
				checkboxValue = true;
			}
			XResources.setSystemWideReplacement("android", "bool", "show_ongoing_ime_switcher", checkboxValue); 
		} catch (NoSuchFieldError e) {}
	}
}
