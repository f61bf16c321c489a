package unnamed;

/**
 * Passes the alert type (101, 102 or 103) to the base class unchanged.
 */
public final class PlaybackAlert extends TypedBase {
    /**
     * Any int is passed on; the range is not checked here.
     */
    public PlaybackAlert(int type) {
        super(type);
    }
}
