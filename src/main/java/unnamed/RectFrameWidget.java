package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * List item that draws only a rectangular outline, in one colour normally and another when
 * selected.
 */
public final class RectFrameWidget extends ListItem {

    public int colorOut = -1;
    public int colorIn = -1;

    public RectFrameWidget(String rfText) {
        super(rfText);
        this.height = 401;
        this.enabled = true;
    }

    public final void setAttribute(String name, String value) {
        if (name.equals("FRMC")) {
            this.colorOut = Component.parseColor(value);
        } else if (name.equals("FRMCS")) {
            this.colorIn = Component.parseColor(value);
        }
    }

    public final void paint(Graphics g, int x, int y, int w, int h, boolean selected) {
        this.drawFrameWithRadius(g, x, y, w, h, selected, 0);
    }

    public final void drawFrameWithRadius(Graphics g, int x, int y, int w, int h, boolean selected, int arc) {
        int color = g.getColor();
        int f_color = this.colorOut;
        // The selected colour applies only when one is set; a negative outline colour draws
        // nothing.
        if (selected && this.colorIn != -1) {
            f_color = this.colorIn;
        }

        if (f_color >= 0) {
            g.setColor(f_color);
            if (arc > 0) {
                g.drawRoundRect(x, y, w, h, arc, arc);
            } else {
                g.drawRect(x, y, w, h);
            }
        }

        // Restores the caller's colour so the rest of the paint is unaffected.
        g.setColor(color);
    }

    public final boolean handleKey(int what) {
        return false;
    }

    public final boolean handleKeyEvent(int keyCode) {
        return false;
    }
}
