package unnamed;

/**
 * Mutable int box, so callers can pass a value that the callee updates.
 */
public class IntHolder {
    public int value = 0;

    public IntHolder(int value) {
        this.value = value;
    }
}
