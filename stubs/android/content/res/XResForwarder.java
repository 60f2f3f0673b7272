package android.content.res;

/**
 * Stand-in for the Xposed framework's XResForwarder: a replacement that points at a module's
 * resource.
 */
public class XResForwarder {

    private final int id;

    /**
     * Holds only the id; Xposed's XResForwarder also holds the module's Resources.
     */
    XResForwarder(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
