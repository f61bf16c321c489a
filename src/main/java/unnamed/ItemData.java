package unnamed;

public final class ItemData extends IntHolder {
    public int left;
    public int top;
    public int width;
    public int height;
    public String label;

    // the fourth argument is not stored
    public ItemData(int width, int height, int top, int reserved, int left, String label) {
        super(9);
        this.width = width;
        this.height = height;
        this.top = top;
        this.left = left;
        this.label = label;
    }
}
