/*
 * Base for a selectable widget that paints its own background and border and can pass selection to
 * a partner item. Fill and border colours are chosen by state, from the plain colours through the
 * selected ones when enabled or pressed to the active ones, a negative value meaning unset. The
 * selection helpers set one item selected and the other not once both report canToggle, then
 * applySelection may start a countdown through TimerMgr.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ToggleItem extends Widget {

    public boolean selected;
    public boolean pressed;

    public static int groupCount;
    
    static {
        groupCount = 1;
    }
    
    /**
     * New items start selected; trySelectThis and trySelectOther need the selected field true on
     * both items.
     */
    public ToggleItem() {
        pressed = false;
        selected = true;
    }
    
    /**
     * With isSwapped false, item is selected and other deselected once both can toggle; unlike
     * trySelectThis, the selected fields are not checked.
     */
    public static boolean selectExclusive(ToggleItem item, ToggleItem other) {
        if (isSwapped())
            return item.trySelectThis(other);
        if (isSwapped())
            return other.trySelectOther(item);
        if (!item.canToggle() || !other.canToggle())
            return false;
        item.setSelected(true);
        other.setSelected(false);
        applySelection(item);
        return true;
    }

    public abstract boolean canToggle();
    
    public abstract boolean setSelected(boolean selected);

    public abstract boolean isChecked();
    
    public abstract boolean keyPressed(int key);
    
    public abstract boolean keyReleased(int key);

    public abstract void focusNext();

    public abstract void focusPrevious();
    
    public final void paintFill(Graphics g) {
        // anchorX and anchorY serve as the fill width and height.
        fillGradient(g, x + offsetX, y + offsetY, anchorX, anchorY);
    }
    
    public final void fillGradient(Graphics g, int myX, int myY, int w, int h)
    {
        // -1 means no colour; the end colour counts only together with a start colour, and each
        // later state overrides both. Active colours apply only while enabled or pressed.
        int startColor = -1;
        int endColor = -1;
        
        if (fillColor >= 0) {
            startColor = fillColor;
            endColor = fillEndColor >= 0 ? fillEndColor : -1;
        }
        if (enabled || pressed) {
            if (selectedFillColor >= 0) {
                startColor = selectedFillColor;
                endColor = selectedFillEndColor >= 0 ? selectedFillEndColor : -1;
            }
        }
        if (isActive() && (enabled || pressed)) {
            if (activeFillColor >= 0) {
                startColor = activeFillColor;
                endColor = activeFillEndColor >= 0 ? activeFillEndColor : -1;
            }
        }
        if (startColor >= 0 && endColor >= 0)
        {
            // gradient between the start and end colours, horizontal unless the orientation is "V"
            String startHex = new StringBuffer().append("000000").append(Integer.toHexString(startColor)).toString();
            String endHex = new StringBuffer().append("000000").append(Integer.toHexString(endColor)).toString();
            int startR = Integer.parseInt(startHex.substring(startHex.length() - 6, startHex.length() - 4), 16);
            int startG = Integer.parseInt(startHex.substring(startHex.length() - 4, startHex.length() - 2), 16);
            int startB = Integer.parseInt(startHex.substring(startHex.length() - 2, startHex.length() - 0), 16);
            int endR = Integer.parseInt(endHex.substring(endHex.length() - 6, endHex.length() - 4), 16);
            int endG = Integer.parseInt(endHex.substring(endHex.length() - 4, endHex.length() - 2), 16);
            int endB = Integer.parseInt(endHex.substring(endHex.length() - 2, endHex.length() - 0), 16);
            if (!super.orientation.equals("V"))
            {
                // Example: w 4 going from red 0 to 200 gives columns of 0, 50, 100 and 150; the
                // end colour itself is never reached.
                for (int x = myX; x < myX + w; x++)
                {
                    // Linear step per column; w of zero would divide by zero, but the loop then
                    // never runs.
                    g.setColor(
                        startR + (endR - startR) * (x - myX) / w, 
                        startG + (endG - startG) * (x - myX) / w, 
                        startB + (endB - startB) * (x - myX) / w);
                    g.drawLine(x, myY, x, myY + h - 1);
                }
            }
            else
            {
                // Same interpolation row by row over h.
                for (int y = myY; y < myY + h; y++)
                {
                    g.setColor(
                        startR + (endR - startR) * (y - myY) / h, 
                        startG + (endG - startG) * (y - myY) / h, 
                        startB + (endB - startB) * (y - myY) / h);
                    g.drawLine(myX, y, myX + w - 1, y);
                }
            }
        }
        else if (startColor >= 0)
        {
            // Without an end colour a solid fill is drawn, rounded when cornerRadius is positive.
            g.setColor(startColor);
            if (cornerRadius > 0)
                g.fillRoundRect(myX, myY, w, h, cornerRadius, cornerRadius);
            else
                g.fillRect(myX, myY, w, h);
        }
    }
    
    public final void paintFrame(Graphics g)
    {
        // Shifted up and left by one with the size plus one, because drawRect covers w + 1 by h +
        // 1 pixels; the frame then encloses the fill area.
        drawBorder(g, x + offsetX - 1, y + offsetY - 1, anchorX + 1, anchorY + 1);
    }
    
    public final void drawBorder(Graphics g, int myX, int myY, int w, int h)
    {
        int savedColor = g.getColor();
        // Border colour falls back from active to enabled or pressed to disabled; with none set, a
        // single bottom line in the underline colour is drawn.
        int borderColor = -1;
        
        // Unlike the fill, the active frame colour does not require enabled or pressed, and an
        // active item without activeFrameColor gets no frame colour.
        if (isActive())
        {
            if (activeFrameColor >= 0)
                borderColor = activeFrameColor;
        }
        else
        {
            if (enabled || pressed)
            {
                if (selectedFrameColor >= 0)
                    borderColor = selectedFrameColor;
            }
            else
            {
                if (frameColor >= 0)
                    borderColor = frameColor;
            }
        }
        if (borderColor >= 0)
        {
            g.setColor(borderColor);
            if (cornerRadius > 0)
                g.drawRoundRect(myX, myY, w, h, cornerRadius, cornerRadius);
            else
                g.drawRect(myX, myY, w, h);
        }
        else if (underlineColor >= 0)
        {
            g.setColor(underlineColor);
            // The underline sits on the frame's bottom edge, inset one pixel at each end.
            g.drawLine(myX + 1, myY + h, myX + w - 2, myY + h);
        }
        // Restores the caller's colour.
        g.setColor(savedColor);
    }

    public final boolean trySelectThis(ToggleItem other) {
    	// Both items must currently be selected and toggleable; this one becomes selected and
    	// other deselected.
    	if (!selected || !other.selected) {
    		return false;
    	}
        if (canToggle() && other.canToggle()) {
            setSelected(true);
            other.setSelected(false);
            applySelection(this);
            return true;
        }
        return false;
    }
    
    public final boolean trySelectOther(ToggleItem other) {
        // Mirror of trySelectThis: other becomes the selected item and its countdown may start.
        if (!selected || !other.selected) {
            return false;
        }
        if (canToggle() && other.canToggle()) {
            setSelected(false);
            other.setSelected(true);
            applySelection(other);
            return true;
        }
        return false;
    }
    
    public static void applySelection(ToggleItem item) {
        // A delay of -1 means no countdown is scheduled.
        if (item.delay != -1)
            item.startCountdown(item.delay);
    }
    
    public final void startCountdown(int delay) {
        scheduleCountdown(0, delay);
    }
    
    public final void scheduleCountdown(int start, int delay) {
        // Hands this item to TimerMgr with the given start and delay; startCountdown passes a
        // start of 0.
        TimerMgr.scheduleTask(this, start, delay);
    }
    
    public static boolean isSwapped() {
        return false;
    }
}
