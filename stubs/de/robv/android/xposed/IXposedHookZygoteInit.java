package de.robv.android.xposed;

/**
 * Stand-in for the Xposed framework's hook interface: called once as the zygote starts.
 */
public interface IXposedHookZygoteInit {

    void initZygote(StartupParam startupParam) throws Throwable;

    /**
     * Xposed's StartupParam also carries startsSystemServer.
     */
    class StartupParam {
        /** The path of the module's APK. */
        public String modulePath;
    }
}
