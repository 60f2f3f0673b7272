package de.robv.android.xposed;

import android.app.ActivityThread;
import android.content.pm.PackageManager;

import com.android.internal.util.XmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Xposed framework's XSharedPreferences: reads another app's preferences file
 * where that app's own SharedPreferences write it on this host, read-only.
 */
public final class XSharedPreferences {

    private final File file;
    private Map<String, ?> map;

    public XSharedPreferences(String packageName, String prefFileName) {
        try {
            file = ActivityThread.currentApplication().createPackageContext(packageName, 0).getSharedPreferencesPath(prefFileName);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package throws here, which the Xposed framework's constructor does not,
            // as it builds the file's path without looking the package up.
            throw new IllegalArgumentException(packageName, e);
        }
        reload();
    }

    public File getFile() {
        return file;
    }

    /** Reads the file again; a file that can't be read holds no values. */
    public void reload() {
        try (InputStream in = new FileInputStream(file)) {
            map = XmlUtils.readMapXml(in);
        } catch (Exception e) {
            map = new HashMap<>();
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        Boolean value = (Boolean) map.get(key);
        return value != null ? value : defValue;
    }
}
