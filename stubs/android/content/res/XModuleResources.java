package android.content.res;

/**
 * Stand-in for the Xposed framework's XModuleResources: a module's resources, opened by the
 * module's path, whose ids can be forwarded as replacements.
 */
public class XModuleResources {

    public static XModuleResources createInstance(String path, XResources origRes) {
        if (path == null) {
            throw new IllegalArgumentException("path must not be null");
        }
        // Ignores path and origRes and opens nothing, whereas Xposed loads the module APK from
        // path.
        return new XModuleResources();
    }

    public XResForwarder fwd(int id) {
        return new XResForwarder(id);
    }
}
