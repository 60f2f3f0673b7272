package de.robv.android.xposed;

/**
 * Stand-in for the Xposed framework's method hook: callbacks run before and after the hooked
 * method (see XposedFramework.call).
 */
public abstract class XC_MethodHook {

    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
    }

    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
    }

    /**
     * Only thisObject is filled in here; the Xposed framework's param also carries method and
     * args.
     */
    public static class MethodHookParam {
        public Object thisObject;
        Object result;
        boolean returnEarly;

        /** Set in a before-callback, the hooked method is skipped and this is its result. */
        public void setResult(Object result) {
            this.result = result;
            returnEarly = true;
        }
    }
}
