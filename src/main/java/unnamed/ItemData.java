/*
 * Plain record of one item's data location: the buffer id and offset of its bytes, its length, its
 * part number and its url, built on IntHolder with the value 9.
 */
package unnamed;

public final class ItemData extends IntHolder {
    public int length;
    public int part;
    public int bufferId;
    public int offset;
    public String url;

    // the fourth argument is not stored
    public ItemData(int bufferId, int offset, int part, int total, int length, String url) {
        super(9);
        this.bufferId = bufferId;
        this.offset = offset;
        this.part = part;
        this.length = length;
        this.url = url;
    }
}
