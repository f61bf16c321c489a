package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Widget represents either a component of an application -- a button, a scrollbar,
 * a menu -- or a component of a presentation -- an image, a scoreboard, a ticker, etc.
 * Pages are represented as trees of Widgets.
 *
 */

public abstract class Widget {

    // Static part ---------------------------------------------------------------------------------------------------

    public static boolean anyDirty = false;
    /**
     * Once set, forceRedraw is only ever ORed in here and never cleared. Clearing it is left to
     * whatever reads it.
     */
    public static boolean forceRedraw = false;
    public boolean focused;

    public static boolean isActive() { return false; }

    /** The table of all Widgets indexable by name **/
    public static java.util.Hashtable widgetsById = new java.util.Hashtable();

    /** The table of all images indexable by ID **/
    public static java.util.Hashtable imagesById = new java.util.Hashtable();

    // Instance part -------------------------------------------------------------------------------------------------

    // ----------------------------------------
    // Public concrete (per-instance) members
    // ----------------------------------------

    public String title;

    public int x, y, anchorX, anchorY, pad;
    public int spacing, alignment;
    public int cornerRadius, offsetX, offsetY;
    public boolean visible, needsRedraw;
    public String orientation = "V";
    /**
     * A value of -1 means unset for these colours and for the delay.
     */
    public int fillEndColor = -1, selectedFillEndColor = -1;
    public int activeFillEndColor = -1, fillColor = -1;
    public int selectedFillColor = -1, activeFillColor = -1;
    public int fgColor = -1, frameColor = -1, underlineColor = -1;
    public int selectedFrameColor = -1, activeFrameColor = -1, delay = -1;
    public boolean enabled;

    public int kind = 0;

    /** Children of this composite widget. **/
    public java.util.Vector children;

    // ----------------------------------------
    // CONSTRUCTOR
    // ----------------------------------------

    /**
     * Constructs an empty widget.
     */
    public Widget() {
        // Both tables are static and initialised at declaration, so these checks only matter if
        // something has set them to null.
        if (null == this.widgetsById) this.widgetsById = new java.util.Hashtable();
        if (null == this.imagesById) this.imagesById = new java.util.Hashtable();
        this.x = this.y = this.anchorX = this.anchorY = 0;
        this.pad = 0;
        // The default alignment of 6 is bits 4 and 2, which addAlignment maps to one horizontal
        // value and one vertical value.
        this.alignment = 6;
        this.orientation = "V";
        this.offsetX = this.offsetY = 0;
        this.children = new java.util.Vector();
        this.visible = true;
        // New widgets start visible but disabled.
        this.enabled = false;
    }

    // ----------------------------------------
    // SETTERS
    // ----------------------------------------

    public final void markDirty(boolean forceAll) {
        this.needsRedraw = true;
        // anyDirty is static and shared by every widget, so one dirty widget marks the whole tree
        // as needing a paint.
        this.anyDirty = true;
        this.forceRedraw = forceAll || this.forceRedraw;
    }

    /**
     * Sets the { x, y } coordinates and changes the state of the object causing a redraw.
     */
    public final void setPosition(int x, int y) {
        if (x == this.x && y == this.y) return;
        this.x = x;
        this.y = y;
        markDirty(false);
    }

    /** set the offset of this widget, causing all children to change as well **/
    public void setOffset(int offsetX, int offsetY) {
        if (offsetX == this.offsetX && offsetY == this.offsetY) return;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Each child's offset becomes this widget's absolute position. For example, x 10 with
        // offset 5 gives children an offset of 15.
        for (int i=0; i < this.children.size(); i++) {
            Widget child = (Widget)this.children.elementAt(i);
            // The call recurses through the whole subtree. A child stops early when its offset has
            // not changed.
            child.setOffset(this.x + this.offsetX, this.y + this.offsetY);
        }
        markDirty(false);
    }

    /** sets the anchor coordinates **/
    public final void setAnchor(int anchorX, int anchorY) {
        if (anchorX == this.anchorX && anchorY == this.anchorY) return;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        markDirty(false);
    }

    /** returns the absolute x position, including any offsets from parents **/
    public final int getAbsoluteX() {
        return ( this.x + this.offsetX );
    }

    /** returns the absolute y position, including any offsets from parents **/
    public final int getAbsoluteY() {
        return ( this.y + this.offsetY );
    }

    /** adds alignment to this widget, but NOT to any children **/
    public final void addAlignment(int val) {
        // The first matching bit wins. Input bits 1, 2 and 4 map to stored values 4, 1 and 8, and
        // input bits 8, 16 and 32 map to 16, 2 and 32.
        if (0 < (val & 1)) {
            this.removeHorizontalAlign();
            // Removing first keeps at most one horizontal value, so the additions never carry into
            // other bits.
            this.alignment += 4;
        } else if (0 < (val & 2)) {
            this.removeHorizontalAlign();
            this.alignment += 1;
        } else if (0 < (val & 4)) {
            this.removeHorizontalAlign();
            this.alignment += 8;

        }

        if (0 < (val & 8)) {
            this.removeVerticalAlign();
            this.alignment += 16;
        } else if (0 < (val & 16)) {
            this.removeVerticalAlign();
            this.alignment += 2;
        } else if (0 < (val & 32)) {
            this.removeVerticalAlign();
            this.alignment += 32;
        }
    }

    /** remove any vertical alignment from this widget, but NOT from any children **/
    public final void removeVerticalAlign() {
         // Only one vertical value is removed. This relies on addAlignment never storing two at
         // once.
         if (0 < (this.alignment & 16)) {
             this.alignment -= 16;
         } else if (0 < (this.alignment & 2)) {
             this.alignment -= 2;
         } else if (0 < (this.alignment & 32)) {
             this.alignment -= 32;
         }
    }

    /** remove any horizontal alignment from this widget, but NOT from any children **/
    public final void removeHorizontalAlign() {
        if (0 < (this.alignment & 4)) {
            this.alignment -= 4;
        } else if (0 < (this.alignment & 1)) {
            this.alignment -= 1;
        } else if (0 < (this.alignment & 8)) {
            this.alignment -= 8;
        }
    }

    /**
     * Sets the visibility property to the given value.
     */
    public final void setVisible(boolean visible) {
        this.visible = visible;
        markDirty(false);
    }

    /** Sets orientation. Only "H" changes it; anything else leaves it as it is **/
    public final void setOrientation(String val) {
        // Once an orientation is "H" it cannot be switched back to "V" through this method. A null
        // value throws.
        if ( val.equals("H") ) this.orientation = val;
        markDirty(false);
    }

    /** Sets the fill colour **/
    public final void setFillColor(int val) {
        this.fillColor = val;
        markDirty(false);
    }

    public final void setSelectedFillColor(int color) {
        this.selectedFillColor = color;
        markDirty(false);
    }

    public final void setActiveFillColor(int color) {
        this.activeFillColor = color;
        markDirty(false);
    }

    public void setProperty(String name, String val) {
    }

    public final void setFillEndColor(int color) {
        this.fillEndColor = color;
        markDirty(false);
    }
    public final void setSelectedFillEndColor(int color) {
        this.selectedFillEndColor = color;
        markDirty(false);
    }
    public final void setActiveFillEndColor(int color) {
        this.activeFillEndColor = color;
        markDirty(false);
    }

    public final void setFrameColor(int value) {
        this.frameColor = value;
        markDirty(false);
    }

    public final void touch(int value) {
        markDirty(false);
    }

    public final void setUnderlineColor(int value) {
        this.underlineColor = value;
        markDirty(false);
    }

    public final void setSelectedFrameColor(int value) {
        this.selectedFrameColor = value;
        markDirty(false);
    }
    public final void setActiveFrameColor(int value) {
        this.activeFrameColor = value;
        markDirty(false);
    }

    /** accessor for text **/
    public String getText() {
        return "";
    }

    /** set the foreground color of the widget **/
    public final void setFgColor(int color) {
        this.fgColor = color;
        markDirty(false);
    }

    /** adds a widget to this widget's children, Sets the widget's offset. **/
    public final void addChild(Widget widget) {
        // The child's offset is taken from this widget's current position. Later moves of this
        // widget do not reach the child unless setOffset is called.
        this.children.addElement(widget);
        widget.offsetX = this.x + this.offsetX;
        widget.offsetY = this.y + this.offsetY;
    }

    public int getContentHeight() { return 0; }
    public int getContentWidth() { return 0; }

    // ----------------------------------------
    // STATIC FUNCTIONS
    // ----------------------------------------

    /**
     * Searches for a widget matching ID, first in the global table, then in the "BDID" body section.
     */
    public static Widget getWidgetById(String id) {
        // The global table is checked first, so an entry there hides a same-named widget in the
        // "BDID" section.
        Widget ret = (Widget) widgetsById.get(id);
        if (null == ret) {
            // Hashtable.get throws on a null id, so callers must pass a non-null id.
            AgentCache cache = (AgentCache) widgetsById.get("BDID");
            if (null != cache) {
                ret = (Widget) cache.sectionWidgetsById.get(id);
            }
        }
        return ret;
    }

    /**
     * Searches for an image by given name in the global pool and returns it, or null if none is found.
     */
    public static Image getImageById(String ID) {
        Image ret = null;
        if (null == ID) return ret;
        try {
            try {
                // The global pool takes precedence over the "BDID" cache, which is looked up
                // through getWidgetById.
                if (imagesById.containsKey(ID)) {
                    ret = (Image) imagesById.get(ID);
                } else {
                    AgentCache cache = (AgentCache) getWidgetById("BDID");
                    if (null != cache) {
                        ret = (Image) cache.sectionImagesById.get(ID);
                    }
                }
            } catch (Exception e) {
                ErrorLog.logError("Widget.getImageByID", e);
            }
        } catch (Throwable t) {
            // whatever you do do NOT let anything prevent us from returning on the next statement!!!
        }
        return ret;
    }

    /**
     * Adds an image with the given name to the global pool.
     */
    public static void addImageById(String ID, Image img) {
        // Hashtable rejects null keys and values, so both are checked here and the call silently
        // does nothing for either.
        if (null != ID && img != null) {
            try {
                imagesById.put(ID, img);
            } catch (Exception e) {
                ErrorLog.logError("PageWidget.addImageByID", e);
            }
        }
    }

    // ----------------------------------------
    // EVENT HANDLERS
    // ----------------------------------------

    public void onEvent(String event) {
    }

    public void onHide() {
    }

    public void onCommand(String command) {
    }

    // ----------------------------------------
    // RENDERING
    // ----------------------------------------

    /**
     * Renders the widget if it or its parent is dirty, then all of its children, as long as it is
     * visible. Returns true if anything was drawn.
     */
    public boolean paint(Graphics g, boolean parentDirty) {
        boolean drawn = false;

        if ( this.visible ) {
            // A dirty parent forces every visible descendant to repaint. An invisible widget skips
            // its whole subtree.
            if ( (parentDirty) || (this.needsRedraw) ) {
                parentDirty = true;
                onPaint(g);
                drawn = true;
            }

            for (int i=0; i < children.size(); i++)
                drawn |= ((Widget) children.elementAt(i)).paint(g, parentDirty);
        }
        return drawn;
    }

    /* this will set the need redraw attribute to false */
    public void onPaint(Graphics g) {
        // Subclasses that override this must call it or clear needsRedraw themselves, or the
        // widget repaints every frame.
        this.needsRedraw = false;
    }

} // class Widget
