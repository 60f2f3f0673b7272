/*
 * In the SystemUI process only, this runs after a status bar view class finishes inflating. When
 * the user's checkbox preference is set, it hides that view's avatar image and moves its system
 * icons container to the parent's right edge with an end margin. The preference is read from the
 * module's shared preferences file on every run, so the hook is installed once per load but the
 * setting is checked at each inflation. If the hooked method or either field is missing on a
 * build, the lookup error is caught and the view keeps the layout SystemUI gave it.
 */
package com.ixderel.statusbarcleanup.icons;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class User implements IXposedHookLoadPackage {

    private final String KeyguardStatusBarViewClass = "com.android.systemui.statusbar.phone.KeyguardStatusBarView";
    /**
     * These fields hold only the views from the latest hook run, and each inflation overwrites
     * them.
     */
    private ImageView mMultiUserAvatar;
    private View mSystemIconsSuperContainer;

    private final String APP_PACKAGE_NAME = "com.ixderel.statusbarcleanup";
    private final String PREFS_FILE_NAME = APP_PACKAGE_NAME + "_preferences";
    private final String PREFS_USER_CHECKBOX_VALUE = "current_user_preference";

    @Override
    public void handleLoadPackage(final XC_LoadPackage.LoadPackageParam lpparam) throws Throwable {
        // Every other package returns here, so the hook is installed only through SystemUI's class
        // loader.
        if (!lpparam.packageName.equals("com.android.systemui"))
            return;

        try {
            XposedHelpers.findAndHookMethod(KeyguardStatusBarViewClass, lpparam.classLoader, "onFinishInflate", new XC_MethodHook() {

                protected void afterHookedMethod(MethodHookParam param) throws Throwable {

                    // A new XSharedPreferences is built on each run, so the checkbox is read as it
                    // stands at that moment.
                    XSharedPreferences Preferences = new XSharedPreferences(APP_PACKAGE_NAME, PREFS_FILE_NAME);

                    Boolean hideUser = Preferences.getBoolean(PREFS_USER_CHECKBOX_VALUE, false);

                    try {
                        if (hideUser) {
                            mMultiUserAvatar = (ImageView) XposedHelpers.getObjectField(param.thisObject, "mMultiUserAvatar");
                            mMultiUserAvatar.setVisibility(View.GONE);

                            mSystemIconsSuperContainer = (View) XposedHelpers.getObjectField(param.thisObject, "mSystemIconsSuperContainer");

                            // Keep the system icons on the right once the avatar is gone
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSystemIconsSuperContainer.getLayoutParams();
                            // addRule keeps the rules the container already had and adds this
                            // alignment to them.
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            // Layout margins are in pixels, so 20 gives a smaller physical gap on
                            // denser screens.
                            params.setMarginEnd(20);

                            // Handing the params back makes the view lay out again with the new
                            // rule and margin.
                            mSystemIconsSuperContainer.setLayoutParams(params);
                        }
                    } catch (NoSuchFieldError ignored) {
                    }
                }
            });
        } catch (NoSuchMethodError ignored) {
        }
    }
}
