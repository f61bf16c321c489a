package unnamed;

/**
 * The base of the content elements a ContentAlert carries: it holds the element's type.
 */
public class IntHolder {
    public int type = 0;

    public IntHolder(int type) {
        this.type = type;
    }
}
