package android.content.res;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Xposed framework's XResources: keeps the replacements that hooks set, for one
 * package's resources and system-wide, for the framework to read back.
 */
public class XResources {

    private static final Map<String, Object> systemWideReplacements = new HashMap<>();
    private final Map<String, Object> replacements = new HashMap<>();

    /**
     * Stores any name unchecked, whereas Xposed's XResources resolves it to a resource id first
     * and fails on unknown names.
     */
    public void setReplacement(String pkg, String type, String name, Object replacement) {
        replacements.put(pkg + ":" + type + "/" + name, replacement);
    }

    public static void setSystemWideReplacement(String pkg, String type, String name, Object replacement) {
        systemWideReplacements.put(pkg + ":" + type + "/" + name, replacement);
    }

    /** The resource's replacement here, else its system-wide one; null while it is the stock resource. */
    public Object getReplacement(String pkg, String type, String name) {
        String resource = pkg + ":" + type + "/" + name;
        return replacements.containsKey(resource) ? replacements.get(resource) : systemWideReplacements.get(resource);
    }
}
