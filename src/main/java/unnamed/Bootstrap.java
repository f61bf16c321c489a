package unnamed;

/**
 * Start-up of a new MIDlet instance: clears the shared canvas flags and network statistics a
 * previous instance in the same VM may have left, before startApp restores the saved ones.
 */
public final class Bootstrap {
    public static void init() {
        // Order matters: this runs before the saved values are restored.
        BasicCanvas.resetState();
        NetworkStats.reset();
    }
}
