package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Wraps a platform Font plus a colour. Since text can't take a VCENTER anchor, each draw method
 * turns it into TOP and moves y up half a line, e.g. height 16 moves it up 8.
 */
public final class SystemFont extends CustomFont {

    public Font font; 
    public int color;

    public SystemFont() {
        this.font= Font.getDefaultFont();
    }

    public SystemFont(int face, int style, int size, int color) {
        this.font= Font.getFont(face, style, size);       
        this.color= color;
    }

//
//	Font implemenation
//
    public final void drawChar(Graphics g, char ch, final int x, int y, int anchor, int leftClip, int rightClip) {
        // Characters whose x lies outside the clip range are skipped whole, not cut through; a
        // non-positive right clip means no right clipping, as in CustomFont.
        if (x<leftClip || (rightClip > 0 && x>rightClip)) return;

        g.setFont(this.font);
        g.setColor(this.color);

        // text can't be anchored at VCENTER, so draw from the top half a line higher
        if ((anchor & Graphics.VCENTER) != 0) {
            anchor-= Graphics.VCENTER;
            anchor|= Graphics.TOP;
            y-= font.getHeight()/2; // center in font
        }

        g.drawChar(ch, x, y, anchor);
    }

    public final void drawChars(Graphics g, char[] chars, int offset, int length, int x, int y, int anchor) {
        g.setFont(this.font);
        g.setColor(this.color);

        // text can't be anchored at VCENTER, so draw from the top half a line higher
        if ((anchor & Graphics.VCENTER) != 0) {
            anchor-= Graphics.VCENTER;
            anchor|= Graphics.TOP;
            y-= font.getHeight()/2; // center in font
        }

        g.drawChars(chars, offset, length, x, y, anchor);
    }

    public final void drawString(Graphics g, String buf, int x, int y, int anchor) {
        drawStringAligned(g, buf, x, y, anchor, 0, 0);
    }

    public final void drawStringAligned(Graphics g, String buf, final int x, int y, int anchor, int leftClip, int rightClip) {
        g.setFont(this.font);
        g.setColor(this.color);

        // text can't be anchored at VCENTER, so draw from the top half a line higher
        if ((anchor & Graphics.VCENTER) != 0) {
            anchor-= Graphics.VCENTER;
            anchor|= Graphics.TOP;
            y-= this.font.getHeight()/2;
        }

        // manual left and right clip draw
        try {
            // Clipping is drawn by hand one character at a time. It is used only when a left clip
            // above zero or a right clip other than zero is given; drawString passes 0,0 and
            // always takes the direct path.
            if (leftClip > 0 || rightClip != 0) {
                int currentX = x;

                // pre-compensate for alignments
                if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
                    // Each character is drawn with a zero anchor, so the start x is moved to match
                    // the centre or right anchor first, e.g. a width of 60 centred at 100 starts
                    // at 70.
                    currentX-= measureString(buf) / 2;
                }
                else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
                    currentX-= measureString(buf);
                }
                // pre-compensate for vertical alignments
                if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
                    y-= getHeight();
                }
                else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
                    y-= getHeight() / 2;
                }

                // draw each character at a zero anchor
                for (int i = 0; i < buf.length(); i++) {
                    drawChar(g, buf.charAt(i), currentX, y, 0, leftClip, rightClip);
                    currentX+= charWidth(buf.charAt(i)); // advance by the character width
                }
            }
            else {
                g.drawString(buf, x, y, anchor);
            }
        }
        catch (Exception e) {
            // log the error and carry on
            ErrorLog.logError("SystemFont.drawString achor:" + anchor + " binary:" + Integer.toBinaryString(anchor), e);
        }
    }

    public final int getHeight() {
        return font.getHeight();
    }

    public final int charWidth(char ch){
        return font.charWidth(ch);
    }

    public final int measureRange(String buf, int start, int length) {
        // Out-of-range or null input gives a width of 0 rather than an exception.
        if (null==buf || buf.length()<start+length) return 0;
        return font.substringWidth(buf, start, length);
    }

    public final int measureFrom(String buf, int start) {
        if (null==buf || buf.length()<start) return 0;
        return font.substringWidth(buf, start, buf.length()-start);
    }

    public final int measureString(String buf) {
        if (null==buf || buf.length()<=0) return 0;
        return font.stringWidth(buf);
    }

    public final String truncateText(String txtStr, int maxWidth) {
        // optimization, the string is already short enough
        if (measureString(txtStr) <= maxWidth) return txtStr;

        // make sure we are big enough to truncate
        int truncIndex = txtStr.length();
        // Longer strings end in "..."; strings of eight characters or fewer end in a single space
        // instead, which is narrower.
        if (truncIndex > 8) {
            final int dotWidth = measureString("...");

            // shrink string until it's short enough
            while (truncIndex > 0 && font.substringWidth(txtStr, 0, truncIndex) + dotWidth > maxWidth) {
                truncIndex-= 1;
            }

            // shave it off and add dots
            return txtStr.substring(0, truncIndex)+"...";
        }
        else {
            // if string is under eight characers, use shorthand truncation
            int spcPadding = measureString(" ");
            while (truncIndex > 0 && font.substringWidth(txtStr, 0, truncIndex) + spcPadding > maxWidth) {
                truncIndex-= 1;
            }
            return txtStr.substring(0, truncIndex)+" ";
        }
    }

}
