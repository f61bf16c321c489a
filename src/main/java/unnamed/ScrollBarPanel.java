/*
 * Draws a vertical scroll bar inside the panel's right edge from its selected child.
 * getContentHeight gives the thumb position and getContentWidth the thumb size, both as
 * percentages of the height anchorY, and the bar is skipped when the size is 100 or more.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollBarPanel extends MatrixWidget {
    public final boolean keyPressed(int key) {
        return super.keyPressed(key);
    }

    public final void onPaint(Graphics g) {
    }

    public final boolean paint(Graphics g, boolean force) {
        int thumbTop;
        boolean result;
        result = super.paint(g, force);
        if (needsRedraw || force || result) {
            if (getSelected(false).getContentWidth() < 100) {
                // A 5-pixel gradient track, with a 3-pixel thumb inset by one pixel.
                fillGradient(g, x + offsetX + anchorX - 5, y + offsetY, 5, anchorY);
                if (fgColor >= 0) {
                    g.setColor(fgColor);
                } else {
                    // Fallback thumb color when fgColor is negative.
                    g.setColor(13421772);
                }
                // For example, anchorY 200, position 25 and size 40 put the thumb 50 pixels down
                // with a height of 80.
                thumbTop = y + offsetY + ((getSelected(false).getContentHeight() * anchorY) / 100);
                g.fillRect(x + offsetX + anchorX - 4, thumbTop, 3, (getSelected(false).getContentWidth() * anchorY) / 100);
            }
            paintFrame(g);
        }
        // needsRedraw is cleared after every call, whether or not anything was drawn.
        needsRedraw = false;
        return result;
    }
}
