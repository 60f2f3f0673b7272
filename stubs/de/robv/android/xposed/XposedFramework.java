package de.robv.android.xposed;

import android.content.Context;
import android.content.res.XResources;

import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Xposed framework's own part, which can't be had here: loads a module from the
 * class names in its assets/xposed_init, one instance a class, delivers the zygote, package and
 * resources events to it, and runs hooked methods as the framework does. SystemUI's stand-in
 * classes, in com.android.systemui, share this class loader.
 */
public final class XposedFramework {

    /** The callbacks that XposedHelpers.findAndHookMethod registered, by hooked method. */
    static final Map<Method, List<XC_MethodHook>> HOOKED = new HashMap<>();

    private final List<Object> hooks = new ArrayList<>();

    /** Starts afresh, with no hooks, then loads the module whose context this is and delivers the zygote event. */
    public XposedFramework(Context module) throws Throwable {
        HOOKED.clear();
        IXposedHookZygoteInit.StartupParam startupParam = new IXposedHookZygoteInit.StartupParam();
        startupParam.modulePath = module.getPackageCodePath();
        BufferedReader xposedInit = new BufferedReader(new InputStreamReader(module.getAssets().open("xposed_init")));
        for (String className; (className = xposedInit.readLine()) != null; ) {
            Object hook = module.getClassLoader().loadClass(className).getDeclaredConstructor().newInstance();
            if (hook instanceof IXposedHookZygoteInit) {
                ((IXposedHookZygoteInit) hook).initZygote(startupParam);
            }
            hooks.add(hook);
        }
    }

    /** Delivers the package event, as the package's process starts. */
    public void loadPackage(String packageName) throws Throwable {
        XC_LoadPackage.LoadPackageParam lpparam = new XC_LoadPackage.LoadPackageParam();
        lpparam.packageName = packageName;
        // The Xposed framework hands over the app's own class loader; here it is this class's
        // loader, which the SystemUI classes share.
        lpparam.classLoader = XposedFramework.class.getClassLoader();
        for (Object hook : hooks) {
            if (hook instanceof IXposedHookLoadPackage) {
                ((IXposedHookLoadPackage) hook).handleLoadPackage(lpparam);
            }
        }
    }

    /** Delivers the resources event; the package's resources that it returns read back what the hooks replaced. */
    public XResources initPackageResources(String packageName) throws Throwable {
        XC_InitPackageResources.InitPackageResourcesParam resparam = new XC_InitPackageResources.InitPackageResourcesParam();
        resparam.packageName = packageName;
        resparam.res = new XResources();
        for (Object hook : hooks) {
            if (hook instanceof IXposedHookInitPackageResources) {
                ((IXposedHookInitPackageResources) hook).handleInitPackageResources(resparam);
            }
        }
        return resparam.res;
    }

    /**
     * Runs the object's own method as the framework runs a hooked one: the before-callbacks (where
     * one sets a result, the method is skipped), then the method, then the after-callbacks.
     */
    public static Object call(Object thisObject, String methodName) throws Throwable {
        Method method = thisObject.getClass().getDeclaredMethod(methodName);
        method.setAccessible(true);
        List<XC_MethodHook> callbacks = HOOKED.getOrDefault(method, Collections.<XC_MethodHook>emptyList());
        XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
        param.thisObject = thisObject;
        // Unlike the Xposed framework, every before-callback runs even after one sets a result,
        // and a callback that throws ends the call instead of being caught and logged.
        for (XC_MethodHook callback : callbacks) {
            callback.beforeHookedMethod(param);
        }
        if (!param.returnEarly) {
            param.result = method.invoke(thisObject);
        }
        // The Xposed framework runs after-callbacks in reverse order; here they run in the order
        // they were registered.
        for (XC_MethodHook callback : callbacks) {
            callback.afterHookedMethod(param);
        }
        return param.result;
    }
}
