package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ToggleItem extends Widget {

    public boolean selected;
    public boolean pressed;

    public static int groupCount;
    
    static {
        groupCount = 1;
    }
    
    public ToggleItem() {
        pressed = false;
        selected = true;
    }
    
    /**
     * isSwapped always returns false, so the first two branches never run.
     */
    public static boolean selectExclusive(ToggleItem me2Toggle, ToggleItem other) {
        if (isSwapped())
            return me2Toggle.trySelectThis(other);
        if (isSwapped())
            return other.trySelectOther(me2Toggle);
        if (!me2Toggle.canToggle() || !other.canToggle())
            return false;
        me2Toggle.setSelected(true);
        other.setSelected(false);
        applySelection(me2Toggle);
        return true;
    }

    public abstract boolean canToggle();
    
    public abstract boolean setSelected(boolean selected);

    public abstract boolean isChecked();
    
    public abstract boolean keyPressed(int key);
    
    public abstract boolean keyReleased(int key);

    public abstract void focusNext();

    public abstract void focusPrevious();
    
    public final void paintFill(Graphics canvas) {
        fillGradient(canvas, x + offsetX, y + offsetY, anchorX, anchorY);
    }
    
    public final void fillGradient(Graphics g, int myX, int myY, int p_w, int p_h)
    {
        // Start and end gradient colours; -1 means unset. Later checks take priority: active, then
        // enabled or pressed, then the default.
        int g_c = -1;
        int g_e = -1;
        
        if (bottomPad >= 0) {
            g_c = bottomPad;
            g_e = leftPad >= 0 ? leftPad : -1;
        }
        if (enabled || pressed) {
            if (textColor >= 0) {
                g_c = textColor;
                g_e = topPad >= 0 ? topPad : -1;
            }
        }
        if (isActive() && (enabled || pressed)) {
            if (bgColor >= 0) {
                g_c = bgColor;
                g_e = rightPad >= 0 ? rightPad : -1;
            }
        }
        // A gradient needs both colours; with only a start colour a plain fill is drawn.
        if (g_c >= 0 && g_e >= 0)
        {
            // gradient between the start and end colours, horizontal unless the orientation is "V"
            String c_hex = new StringBuffer().append("000000").append(Integer.toHexString(g_c)).toString();
            String e_hex = new StringBuffer().append("000000").append(Integer.toHexString(g_e)).toString();
            int c_r = Integer.parseInt(c_hex.substring(c_hex.length() - 6, c_hex.length() - 4), 16);
            int c_g = Integer.parseInt(c_hex.substring(c_hex.length() - 4, c_hex.length() - 2), 16);
            int c_b = Integer.parseInt(c_hex.substring(c_hex.length() - 2, c_hex.length() - 0), 16);
            int e_r = Integer.parseInt(e_hex.substring(e_hex.length() - 6, e_hex.length() - 4), 16);
            int e_g = Integer.parseInt(e_hex.substring(e_hex.length() - 4, e_hex.length() - 2), 16);
            int e_b = Integer.parseInt(e_hex.substring(e_hex.length() - 2, e_hex.length() - 0), 16);
            if (!super.orientation.equals("V"))
            {
                for (int x = myX; x < myX + p_w; x++)
                {
                    // Linear step per column; p_w of zero would divide by zero, but the loop then
                    // never runs.
                    g.setColor(
                        c_r + (e_r - c_r) * (x - myX) / p_w, 
                        c_g + (e_g - c_g) * (x - myX) / p_w, 
                        c_b + (e_b - c_b) * (x - myX) / p_w);
                    g.drawLine(x, myY, x, myY + p_h - 1);
                }
            }
            else
            {
                for (int y = myY; y < myY + p_h; y++)
                {
                    g.setColor(
                        c_r + (e_r - c_r) * (y - myY) / p_h, 
                        c_g + (e_g - c_g) * (y - myY) / p_h, 
                        c_b + (e_b - c_b) * (y - myY) / p_h);
                    g.drawLine(myX, y, myX + p_w - 1, y);
                }
            }
        }
        else if (g_c >= 0)
        {
            g.setColor(g_c);
            if (border > 0)
                g.fillRoundRect(myX, myY, p_w, p_h, border, border);
            else
                g.fillRect(myX, myY, p_w, p_h);
        }
    }
    
    public final void paintFrame(Graphics canvas)
    {
        drawBorder(canvas, x + offsetX - 1, y + offsetY - 1, anchorX + 1, anchorY + 1);
    }
    
    public final void drawBorder(Graphics g, int myX, int myY, int p_w, int p_h)
    {
        int c = g.getColor();
        // Border colour falls back from active to enabled or pressed to disabled; with none set, a
        // single bottom line in the height colour is drawn.
        int borderColor = -1;
        
        if (isActive())
        {
            if (maxHeight >= 0)
                borderColor = maxHeight;
        }
        else
        {
            if (enabled || pressed)
            {
                if (maxWidth >= 0)
                    borderColor = maxWidth;
            }
            else
            {
                if (width >= 0)
                    borderColor = width;
            }
        }
        if (borderColor >= 0)
        {
            g.setColor(borderColor);
            if (border > 0)
                g.drawRoundRect(myX, myY, p_w, p_h, border, border);
            else
                g.drawRect(myX, myY, p_w, p_h);
        }
        else if (height >= 0)
        {
            g.setColor(height);
            g.drawLine(myX + 1, myY + p_h, myX + p_w - 2, myY + p_h);
        }
        // Restores the caller's colour.
        g.setColor(c);
    }

    /**
     * Both items must be selected already, otherwise nothing changes.
     */
    public final boolean trySelectThis(ToggleItem other) {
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
        // A radius of -1 means no index command is sent.
        if (item.radius != -1)
            item.setIndex(item.radius);
    }
    
    public final void setIndex(int index) {
        setIndexed(0, index);
    }
    
    public final void setIndexed(int delay, int cmd) {
        TimerMgr.scheduleTask(this, delay, cmd);
    }
    
    public static boolean isSwapped() {
        return false;
    }
}
