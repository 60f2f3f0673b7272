/*
 * Xposed's version also extends IXposedMod.
 */
package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_InitPackageResources;

/**
 * Stand-in for the Xposed framework's hook interface: called as each app's resources are set up.
 */
public interface IXposedHookInitPackageResources {

    void handleInitPackageResources(XC_InitPackageResources.InitPackageResourcesParam resparam) throws Throwable;
}
