package de.robv.android.xposed.callbacks;

/**
 * Stand-in for the Xposed framework's package-load callback: only its parameters.
 */
public class XC_LoadPackage {

    public static class LoadPackageParam {
        /**
         * Xposed's param also carries processName and appInfo.
         */
        public String packageName;
        /** Loads the package's own classes. */
        public ClassLoader classLoader;
    }
}
