package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The menu list (tag MLW) of every page. Up and down move the focus over the enabled entries,
 * the focused entry is drawn through the "_F" twin of its template, whose agents also take the
 * keys (FIRE runs the row's FCMD), and the entries scroll inside the box. The server adds rows
 * with MLWR and changes row i with UMLWR, in the value format of MMWR and UMMWR.
 */
public final class ListMenu extends MenuWidget {

    public final void setProperty(String name, String value) {
        if (name.equals("MLWR")) {
            // The tag content holds the entry; its first inner tag gives the name and the slice
            // that remains is the entry's data.
            StringSlice slice = TagScanner.readTagContent(new StringSlice(value));
            addEntry(true, TagScanner.readTagContent(slice).asString(), slice);
        } else if (name.equals("UMLWR")) {
            StringSlice slice = new StringSlice(value);
            // The row index comes first as a tag; one that is not a number throws
            // NumberFormatException.
            setEntryData(Integer.parseInt(TagScanner.readTagContent(slice).asString()), slice);
        } else {
            super.setProperty(name, value);
        }
    }

    /**
     * A change to the focused entry is applied to the focused twin at once.
     */
    public final void setEntryData(int index, StringSlice data) {
        super.setEntryData(index, data);
        // Only a change to the focused row is re-applied, and not while firstShow is set.
        if (index == selectedIndex && !firstShow) {
            focusItem(index, false);
        }
        markDirty(false);
    }

    /**
     * Moves the focused twin to entry i: its "_F" groups are applied first, so a track row makes
     * its track current when it is selected.
     */
    public final void focusItem(int i, boolean wasAdd) {
        try {
            if (null != child) {
                // The old twin is deselected first, so only one row shows as selected.
                child.setSelected(false);
            }
            child = getFocusedEntry(i);
            // The new twin takes the widget's pressed state.
            child.setSelected(pressed);
        } catch (Exception ex) {
            ErrorLog.logError("ListMenu.focusItem", ex);
        }
    }

    /**
     * A move that stops at an edge scrolls to that end of the list, so the disabled entries past
     * the focus come into view.
     */
    public final void notifyMove(String key, boolean highlightChanged) {
        if (!highlightChanged) {
            // Integer.MAX_VALUE is clamped by refreshPaint to the last full screen of entries.
            scrollTop = key.equals("U") ? 0 : Integer.MAX_VALUE;
            refreshPaint();
        }
    }

    public final void onItemChosen(int oldIndex) {
        refreshPaint();
    }

    /**
     * Scrolls just enough to show the whole focused entry, and no further than the end of the
     * entries.
     */
    public final void refreshPaint() {
        if (null == child) {
            return;
        }
        int top = 0;
        int total = 0;
        for (int i = 0; i < itemCount; i++) {
            if (i == selectedIndex) {
                top = total;
            }
            total += getEntryHeight(i);
        }
        // 10 entries of 20 px in an 80 px box allow scrollTop from 0 to 120; entries that fit give
        // a negative bound and so 0.
        scrollTop = Math.max(0, Math.min(scrollTop, total - anchorY));
        // The focused entry's top is brought into view, or its bottom when it lies below the box.
        if (top < scrollTop) {
            scrollTop = top;
        } else if (top + getHeight() > scrollTop + anchorY) {
            scrollTop = top + getHeight() - anchorY;
        }
        markDirty(false);
    }

    /**
     * Paints the cached background, the other entries, the focused entry and the frame, clipped
     * to the box.
     */
    public final void onPaint(Graphics g) {
        super.onPaint(g);
        // The caller's clip is saved because clipRect only narrows it; it is restored even after
        // an error.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        try {
            g.clipRect(x + offsetX, y + offsetY, anchorX, anchorY);
            if (null != cachedImage) {
                g.drawImage(cachedImage, Math.max(0, x + offsetX), Math.max(0, y + offsetY), Graphics.LEFT | Graphics.TOP);
            }
            if (null != child) {
                paintItems(g);
                // Drawn after the other entries, so the focused twin lies on top.
                child.paint(g, true);
            }
            paintFrame(g);
        } catch (Exception ex) {
            ErrorLog.logError("ListMenu.onPaint", ex);
        }
        g.setClip(clipX, clipY, clipW, clipH);
        needsRedraw = false;
    }
}
