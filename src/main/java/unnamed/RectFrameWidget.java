/*
 * A list item that paints only a rectangular outline, colored from its FRMC and FRMCS attributes,
 * and handles no keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RectFrameWidget extends ListItem {

    /**
     * -1 means no outline. frameColorSelected, when it is not -1, replaces frameColor while the
     * item is selected.
     */
    public int frameColor = -1;
    public int frameColorSelected = -1;

    public RectFrameWidget(String title) {
        super(title);
        this.typeId = 401;
        this.enabled = true;
    }

    /**
     * Unknown attribute names are ignored and not passed to the parent.
     */
    public final void setAttribute(String name, String value) {
        if (name.equals("FRMC")) {
            this.frameColor = Component.parseColor(value);
        } else if (name.equals("FRMCS")) {
            this.frameColorSelected = Component.parseColor(value);
        }
    }

    public final void paint(Graphics g, int x, int y, int w, int h, boolean selected) {
        this.drawFrameWithRadius(g, x, y, w, h, selected, 0);
    }

    public final void drawFrameWithRadius(Graphics g, int x, int y, int w, int h, boolean selected, int arc) {
        int color = g.getColor();
        int outlineColor = this.frameColor;
        if (selected && this.frameColorSelected != -1) {
            outlineColor = this.frameColorSelected;
        }

        // Only a non-negative color is drawn, and the caller's graphics color is restored
        // afterwards either way.
        if (outlineColor >= 0) {
            g.setColor(outlineColor);
            if (arc > 0) {
                g.drawRoundRect(x, y, w, h, arc, arc);
            } else {
                g.drawRect(x, y, w, h);
            }
        }

        g.setColor(color);
    }

    public final boolean handleKey(int keyCode) {
        return false;
    }

    public final boolean handleKeyEvent(int keyCode) {
        return false;
    }
}
