package de.robv.android.xposed.callbacks;

import android.content.res.XResources;

/**
 * Stand-in for the Xposed framework's resources callback: only its parameters.
 */
public class XC_InitPackageResources {

    public static class InitPackageResourcesParam {
        public String packageName;
        public XResources res;
    }
}
