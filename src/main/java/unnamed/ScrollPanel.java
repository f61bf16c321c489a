/*
 * Scrollable panel over a matrix of widgets. paint clips to the panel, shifts plain children and
 * grid items up by scrollOffset, skips grid items outside the view, and paints a checked
 * ToggleItem last so it lies on top. keyPressed lets the superclass move the selection and then
 * scrolls it into view; otherwise UP and DOWN jump to the top or bottom. contentHeight is
 * recomputed during paint while laidOut is false. getContentHeight and getContentWidth report
 * scroll position and visible fraction in percent for a scroll bar.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ScrollPanel extends MatrixWidget {
    /**
     * Pixels the content is shifted up; 0 shows the top.
     */
    public int scrollOffset;
    /**
     * The caller's clip, restored after the panel paints.
     */
    public int savedClipX;
    public int savedClipY;
    public int savedClipWidth;
    public int savedClipHeight;
    /**
     * Lowest bottom edge among children and grid items, or -1 when there are none.
     */
    public int contentHeight;
    /**
     * The previous selection, stored in the argument order that scrollToAnchor passes to
     * getItemAt.
     */
    public int anchorRow;
    public int anchorCol;
    public boolean laidOut;
    /**
     * Margin in pixels kept beyond the selection when scrolling, and added when jumping to the
     * bottom.
     */
    public int scrollStep;

    public ScrollPanel() {
        laidOut = false;
        scrollOffset = 0;
        anchorRow = 0;
        anchorCol = 0;
        scrollStep = 2;
        contentHeight = 0;
    }

    /**
     * Acts only while the panel itself is selected. With no current cell, the value goes to
     * pressed and to every child's enabled flag; otherwise it is forwarded to the current
     * ToggleItem.
     */
    public final boolean setSelected(boolean selected) {
        boolean handled;
        int i;
        Widget widget;
        ToggleItem item;

        handled = false;

        if (this.selected) {
            if (currentCol < 0 || currentRow < 0) {
                pressed = selected;
                for (i = 0; i < children.size(); i++) {
                    if (null != (widget = (Widget) children.elementAt(i))) {
                        widget.enabled = selected;
                    }
                }
                handled = true;
            } else {
                item = getChild(currentRow, currentCol);
                if (null != item) {
                    handled = item.setSelected(selected);
                }
            }
            markDirty(true);
        }
        return handled;
    }

    @Override
    public final boolean keyPressed(int key) {
        int newScroll;

        // After the superclass moves the selection, the view scrolls to it and the new position is
        // stored for the next move.
        if (super.keyPressed(key)) {
            if (scrollToAnchor()) {
                markDirty(true);
            }
            anchorRow = currentCol;
            anchorCol = currentRow;
            return true;
        }
        switch (BasicCanvas.instance.gameAction(key)) {
            // UP jumps to the top. DOWN jumps to contentHeight - anchorY + scrollStep; for
            // example, 500 and 200 give 302. When content fits, as with 150 and 200 giving -48, it
            // does not scroll.
            case Canvas.UP:
                newScroll = 0;
                break;

            case Canvas.DOWN:
                newScroll = contentHeight - anchorY + scrollStep;
                if (newScroll > 0) {
                    break;
                }
                return false;

            default:
                return false;
        }

        scrollOffset = newScroll;
        markDirty(true);
        // Returns false even after scrolling.
        return false;
    }

    /**
     * Marks the panel dirty, then reports key codes -1 to -4 as handled.
     */
    public final boolean onFireReleased(int key) {
        int gameAction;
        gameAction = BasicCanvas.instance.gameAction(key);
        markDirty(true);
        switch (key) {
            case -4:
                return true;

            case -3:
                return true;

            case -2:
                return true;

            case -1:
                return true;
        }
        return false;
    }

    public final boolean paint(Graphics g, boolean force) {
        Widget child;
        boolean painted;
        int i;
        Vector col;
        int row;
        Widget pickedChild;


        if (!laidOut) {
            computeContentHeight();
        }
        if (false != needsRedraw || false != force) {
            savedClipX = g.getClipX();
            savedClipY = g.getClipY();
            savedClipWidth = g.getClipWidth();
            savedClipHeight = g.getClipHeight();
            // The clip is one pixel smaller than anchorX by anchorY.
            g.setClip(x + offsetX, y + offsetY, anchorX - 1, anchorY - 1);
            if (visible) {
                for (i = 0; i < children.size(); i++) {
                    ((Widget) children.elementAt(i)).setOffset(x + offsetX, y + offsetY - scrollOffset);
                    ((Widget) children.elementAt(i)).paint(g, force);
                }

            }
            pickedChild = null;
            for (int col2 = 0; col2 < columnCount; col2++) {
                col = (Vector) columns.elementAt(col2);
                for (row = 0; row < col.size(); row++) {
                    // Checked items are held back; if several are checked, only the last one found
                    // is painted.
                    if (((ToggleItem) col.elementAt(row)).isChecked()) {
                        pickedChild = (ToggleItem) col.elementAt(row);
                        continue;
                    }
                    (child = (Widget) col.elementAt(row)).setOffset(x + offsetX, y + offsetY - scrollOffset);
                    // Skips items entirely above or below the view. For example, with scrollOffset
                    // 100 and anchorY 200, an item at y 50 with height 40 ends at 90 and is
                    // skipped, as is one starting at 300.
                    if (child.y + child.anchorY <= scrollOffset || child.y >= scrollOffset + anchorY) continue;
                    child.paint(g, force);
                }

            }
            if (null != pickedChild) {
                pickedChild.setOffset(x + offsetX, y + offsetY - scrollOffset);
                pickedChild.paint(g, force);
            }
            g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
            paintFrame(g);
            needsRedraw = false;
            return true;
        }
        // When not dirty, only the selected child is repainted, and only if it needs it; returns
        // true if it painted or was forced.
        Widget selected = getSelected(true);
        painted = false;
        if (null != selected && selected.needsRedraw) {
            selected.paint(g, force);
            painted = true;
        }
        if (!painted && !force) {
            return false;
        }
        return true;
    }

    /**
     * When the selection falls outside the view, it is placed scrollStep pixels inside the top
     * edge when moving up or the bottom edge when moving down. For example, anchorY 200 and a
     * selection at y 220 with height 40, moving down, give 220 + 40 - 200 + 2 = 62. With no anchor
     * it resets to the top and returns false.
     */
    private boolean scrollToAnchor() {
        int diff;
        Widget anchor;
        Widget selected;


        anchor = getItemAt(anchorRow, anchorCol);
        if (null != anchor) {
            selected = getItemAt(currentCol, currentRow);
            diff = selected.y - anchor.y;
            if (scrollOffset > selected.y || scrollOffset + anchorY < selected.y + selected.anchorY) {
                int remaining = anchorY - selected.anchorY;
                int scrollDelta = remaining > scrollStep ? scrollStep : remaining;
                scrollOffset = diff < 0 ? selected.y - scrollDelta : selected.y + selected.anchorY - anchorY + scrollDelta;
            }
            return true;
        }
        scrollOffset = 0;
        return false;
    }

    /**
     * -1 in either index means no item; j picks the column vector and i the entry within it.
     */
    private Widget getItemAt(int i, int j) {
        if (i == -1) {
            return null;
        }
        if (j == -1) {
            return null;
        }
        Vector v = null;
        if (columns != null && columns.size() > j) {
            v = (Vector) columns.elementAt(j);
        }
        if (null != v) {
            return (Widget) v.elementAt(i);
        }
        return null;
    }

    /**
     * contentHeight must be non-zero. For example, scrollOffset 62 and contentHeight 500 give 12;
     * if that plus anchorY exceeds contentHeight, contentHeight - anchorY is returned instead.
     */
    public final int getContentHeight() {
        int percent;
        percent = scrollOffset * 100 / contentHeight;
        if (percent + anchorY > contentHeight) {
            return contentHeight - anchorY;
        }
        return percent;
    }

    /**
     * Visible fraction with a floor of 4. For example, 200 of 500 gives 40, and 200 of 10000 gives
     * 2, raised to 4.
     */
    public final int getContentWidth() {
        int percent;
        percent = anchorY * 100 / contentHeight;
        if (percent < 4) {
            return 4;
        }
        return percent;
    }

    /**
     * Starting from -1 lets an empty panel report -1.
     */
    private void computeContentHeight() {
        Widget child;
        int i;
        contentHeight = -1;

        for (i = 0; i < children.size(); i++) {
            int bottom = (child = (Widget) children.elementAt(i)).y + child.anchorY;
            if (bottom > contentHeight) {
                contentHeight = bottom;
            }
        }

        for (int nextCol = 0; nextCol < columnCount; nextCol++) {
            Vector columnVec = (Vector) columns.elementAt(nextCol);
            for (int nextRow = 0; nextRow < columnVec.size(); nextRow++) {
                int bottom = (child = (Widget) columnVec.elementAt(nextRow)).y + child.anchorY;
                if (bottom > contentHeight) {
                    contentHeight = bottom;
                }
            }
        }

    }
}
