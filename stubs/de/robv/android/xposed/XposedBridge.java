package de.robv.android.xposed;

import android.util.Log;

/**
 * Stand-in for the Xposed framework's bridge: only its log, under the tag "Xposed".
 */
public final class XposedBridge {

    public static void log(String text) {
        Log.i("Xposed", text);
    }
}
