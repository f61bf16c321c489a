package unnamed;

/**
 * Passes the preferred size to the base class unchanged.
 */
public final class SizedItem extends TypedBase {
    public SizedItem(int prefSize) {
        super(prefSize);
    }
}
