package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A base list row with a title and an agent type id of -1 until it is set; subclasses supply painting, key
 * handling and attributes.
 */
public abstract class ListItem {
    public String title;
    public int typeId;
    public boolean enabled;
    public boolean selected;

    public ListItem(String title) {
        typeId = -1;

        enabled = false;

        selected = false;

        this.title = title;
    }

    /**
     * Rounds the type id down to a hundreds bucket between 100 and 500; for example, a type id of
     * 250 gives 200, and -1 gives 100.
     */
    public final int getSizeBucket() {
        if (typeId < 200) {
            return 100;
        }

        if (typeId < 300) {
            return 200;
        }

        if (typeId < 400) {
            return 300;
        }

        if (typeId < 500) {
            return 400;
        }

        return 500;
    }

    public void setSelected(boolean flag) {
    }

    public abstract void paint(Graphics g, int x, int y, int w, int h, boolean selected);

    public abstract boolean handleKey(int key);

    public abstract boolean handleKeyEvent(int key);

    public void parseAttributes(StringSlice block) {
        StringSlice body;
        String tagName;

        while (null != (tagName = TagScanner.readTagName(block))) {
            body = TagScanner.readTagBody(block, tagName);

            // Tags with an empty body are skipped and never reach setAttribute.
            if (!(body).isEmpty()) {
                setAttribute(tagName, body.asString());
            }
        }

    }

    public abstract void setAttribute(String name, String value);

    public void onDestroy() {
    }
}
