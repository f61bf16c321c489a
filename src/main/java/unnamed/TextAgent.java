package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A list item that shows one line of text. When the text overflows and the item is selected or
 * scrollAlways is set, the text scrolls on a timer; otherwise it is truncated.
 */
public class TextAgent extends ListItem {

    static final int STATE_RESET   = 0;
    static final int STATE_SCROLL_2= 3;
    static final int STATE_PAUSE_2 = 4;

    public String text = "";
    public int padding = 0;
    public int anchor = Graphics.VCENTER | Graphics.LEFT;
    public String fontName = "normal";
    public String focusFontName = "";
    public int scrollState = 0;
    public boolean measured = false;
    public boolean scroll = false;
    public boolean scrollAlways = false;
    public int overflowWidth = 0;
    public int scrollOffset = 0;
    public int scrollXLeft = 0;
    public int xOrigin = 0;

    public TextAgent(String id) {
        super(id);
        this.typeId = 301;
        this.enabled = true;
    }

    public final void measureText(int left, int width, CustomFont font, boolean reset) {
        // measured is set to true here, so paint measures only once until one of the setters
        // clears it again.
        this.measured = true;
        if (null==this.text || this.text.equals("")) return;

        // measure text
        if (width > 0) {
            // overflowWidth is how far the text runs past the available width; zero or less means
            // the text fits and no scrolling happens, so a scroll under way ends.
            this.overflowWidth = font.remainingWidth(this.text, width);
            xOrigin = left;
            if (overflowWidth <= 0) scroll = false;
            if (!scroll) scrollXLeft = left;
        }

        // reset scrolling state
        if (overflowWidth > 0 && reset && !scroll) {
            this.scrollState = STATE_RESET;
            stepScroll();   // initial call
        }            
    }

    public void setSelected(boolean isSelected) {
        this.measured = false;

        // Items with scrollAlways, or text that fits, keep their state when the selection changes.
        if (scrollAlways || this.overflowWidth <= 0) {
            return;
        }
        
        if (!isSelected) {
            // stop scrolling
            TimerMgr.unregister(this);
            this.scroll = false;
        }
    }

    public final void onDestroy() {
        stepScroll();
    }

    /**
     * Each call moves one step through the cycle: 1000 ms at the start, 4 px every 200 ms until
     * the offset passes overflowWidth+10, then a 1000 ms pause before starting over. For example,
     * with overflowWidth 30 that is 11 moves.
     */
    public final void stepScroll() {
        if (this.overflowWidth <= 0) return;
        Component found;

        int duration = 1000;
        switch (this.scrollState) {
            case STATE_RESET: {
                this.scrollState = STATE_SCROLL_2;
                this.scrollXLeft = xOrigin;
                this.scrollOffset = 0;
                duration = 1000;
                break;
            }
            // multi-step scolling
            case STATE_SCROLL_2: {
                this.scrollXLeft-= 4;
                this.scrollOffset+= 4;

                if (this.scrollOffset > this.overflowWidth+10) {
                    this.scrollState = STATE_PAUSE_2;
                }
                duration = 200;
                break;
            }
            case STATE_PAUSE_2: {
                this.scrollState = STATE_RESET;
                duration = 1000;
                break;
            }
        }
        // re-register for draw
        found = (Component) Widget.getWidgetById(this.title);
        // Needs a widget registered under this item's title; without one, found is null and
        // markDirty throws.
        found.markDirty(false);
        this.scroll = true;
        // The timer is registered again on every step, so scrolling continues until
        // setSelected(false) or SCROFF unregisters it.
        TimerMgr.register(this, this.scrollState, duration, false);
    }

    public void setAttribute(String key, String value) {
        if (key.equals("TX")) {
            setText(value);
        }
        else if (key.equals("FONT")) {
            setFontName(value);
        }
        else if (key.equals("FFONT")) {
            this.focusFontName = value;
        }
        else if (key.equals("PAD")) {
            // PAD and J are parsed with Integer.parseInt, so a non-numeric value throws
            // NumberFormatException to the caller.
            setPadding(Integer.parseInt(value));
        }
        else if (key.equals("J")) {
            setAnchor(Integer.parseInt(value));
        }
        else if (key.equals("SCRON")) {
            this.scrollAlways= true;
            this.measured= false;
        }
        else if (key.equals("SCROFF")) {
            this.scrollAlways= false;
            if (overflowWidth > 0) {
                TimerMgr.unregister(this);
                this.scroll = false;
            }
        }
    }
    public final void setText(String text) {
        this.measured = false;
        this.text = text;
    }
    public final void setFontName(String fontName) {
        this.measured = false;
        this.fontName = fontName;
    }
    public final void setAnchor(int anchor) {
        this.measured = false;
        this.anchor = anchor;
    }
    public final void setPadding(int padding) {
        this.measured = false;
        this.padding = padding;
    }
            
    public boolean handleKey(int keyCode) {
        return false;
    }

    public boolean handleKeyEvent(int keyCode) {
        return false;
    }

    public void paint(Graphics g, final int left, final int top, final int width,
            final int height, final boolean isSelected) {
        int x = left;
        int y = top;
        String fName = this.fontName;
        if (isSelected) {
            if (focusFontName != null && !focusFontName.equals("")) {
                fName = focusFontName;
            }
        }
        // directional adjustments to the padding
        if (0 < (anchor & Graphics.LEFT)) {
            x+= this.padding;
        }
        else if (0 < (anchor & Graphics.HCENTER)) {
            x+= width / 2;
        }
        else if (0 < (anchor & Graphics.RIGHT)) {
            x+= width - this.padding;
        }
        if (0 < (anchor & Graphics.TOP)) {
            y+= this.padding;
        }
        else if (0 < (anchor & Graphics.VCENTER)) {
            y+= height / 2;
        }
        else if (0 < (anchor & Graphics.BOTTOM)) {
            y+= height - this.padding;
        }

        int innerWidth = width - this.padding * 2;

        // look up font metrics from hash
        CustomFont font = BasicCanvas.instance.getFont(fName);
        if (!this.measured) measureText(x, innerWidth, font, isSelected || scrollAlways);

        try {
            if (isSelected || scrollAlways) {
                // store clip area values
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipWidth = g.getClipWidth();
                int clipHeight = g.getClipHeight();

                // set the clip area to the inset area
                if (this.overflowWidth > 0) {
                    // The clip is narrowed only when the text overflows, and the previous clip is
                    // restored after drawing.
                    g.setClip(left + this.padding, top, innerWidth, height);
                }

                if (null!=text && !text.equals("") && null != font) {
                    // draw the string at the current draw position
                    font.drawString(g, this.text, this.scrollXLeft, y, this.anchor);
                }

                // reset the clip area
                if (this.overflowWidth > 0) {
                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                }
            }
            else {
                // The text, font and null checks made on the scrolling path are not made here.
                font.drawString(g, font.truncateText(this.text, innerWidth), x, y, this.anchor);
            }
        }
        catch (Exception e) {
            // log the error and ignore
            ErrorLog.logError("Can't draw text in TextAgent.paint(): " + this.text + ". ", e);
        }
    }
}
