/*
 * Renders text with a bitmap font: all glyphs sit side by side in one PNG strip, and a companion
 * .mfd resource lists each glyph's x offset and width. loadFont reads the image, init reads the
 * metrics and parses them into charData, and the drawing and measuring methods look glyphs up
 * there. Characters 32 to 255 map to rows 0 to 223; any other character has zero width and zero
 * offset. Each character advances the pen by its width plus one pixel, and the measuring methods
 * count the same gap, so measured widths match drawn ones.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CustomFont {
    public Image charImage;
    public int charHeight;
    /**
     * Row n holds {x offset, width} for character 32 + n. It stays null when the metrics resource
     * could not be read.
     */
    public int[][] charData;

    public CustomFont() {
    }

    public CustomFont(Image image, String fontName) {
        this.init(image, fontName);
    }

    public final void init(Image fontImg, String fontName) {
        this.charImage = fontImg;
        this.charHeight = this.charImage.getHeight();
        DataInputStream stream = null;
        String data = null;

        try {
            stream = new DataInputStream(this.getClass().getResourceAsStream("/" + fontName + ".mfd"));
            // The resource is read in 32-byte chunks, and each chunk is turned into text and
            // appended until read reports -1.
            byte[] chunk = new byte[32];
            int bytesRead = stream.read(chunk);

            StringBuffer sb;
            for(sb = new StringBuffer(); bytesRead != -1; bytesRead = stream.read(chunk)) {
                sb.append(new String(chunk, 0, bytesRead));
            }

            stream.close();
            data = sb.toString();
        } catch (Exception e) {
            // A missing metrics file gives a null stream, whose first read throws
            // NullPointerException; the font is then left without character data.
        	ErrorLog.logError("CustomFont.init()", e);
        }

        if (data != null) {
            this.charData = new int[224][2];
            this.parseGlyphs(data);
        }

    }

    private void parseGlyphs(String metrics) {
        int index = -1;
        int count = 0;

        // Each '|' ends one entry, and the text between bars is passed on with a running count.
        // For example, "0,5|5,3|" gives space {0,5} and '!' {5,3}; any text after the last bar is
        // ignored.
        for(int i = 0; i < metrics.length() && (i = metrics.indexOf("|", index + 1)) != -1; index = i) {
            this.parseGlyphPair(metrics.substring(index + 1, i), count);
            ++count;
        }

    }

    /**
     * The entry is split at its first comma and both halves are trimmed before parsing. An entry
     * that cannot be parsed, such as one without a comma, is logged and leaves the rest of its row
     * at zero.
     */
    private void parseGlyphPair(String entry, int charIndex) {
        try {
            int commaIndex = entry.indexOf(",");
            String xStr = entry.substring(0, commaIndex);
            if (charIndex < 255) {
                this.charData[charIndex][0] = Integer.parseInt(xStr.trim());
            }

            String widthStr = entry.substring(commaIndex + 1, entry.length());
            if (charIndex < 255) {
                this.charData[charIndex][1] = Integer.parseInt(widthStr.trim());
            }
        } catch (Exception e) {
        	ErrorLog.logError("CustomFont.parsePair", e);
        }

    }

    /**
     * Returns null when the image cannot be loaded. A missing metrics file still yields a font
     * object, but one with no glyph data.
     */
    public static CustomFont loadFont(String fontName) {
        Image fontImage = null;

        try {
            fontImage = Image.createImage("/" + fontName + ".png");
        } catch (IOException e) {
        	ErrorLog.logError("CustomFont.getFont() - " + fontName + ".png", e);
            return null;
        }

        return fontImage != null ? new CustomFont(fontImage, fontName) : null;
    }

    /**
     * The anchor argument is not consulted: the glyph's top-left corner is always placed at (x,
     * y). Clipping tests only the glyph's left edge, so a glyph is drawn whole or skipped, and a
     * left bound of 0 skips glyphs that would start at a negative x.
     */
    public void drawChar(Graphics g, char ch, int x, int y, int anchor, int leftClip, int rightClip) {
        // a non-positive right bound means no right clipping
        if ((x >= leftClip) && (x <= rightClip || rightClip <= 0)) {
            g.drawRegion(this.charImage, this.charX(ch), 0, this.charWidth(ch), this.charImage.getHeight(), 0, x, y, 20);
        }
    }

    /**
     * Draws length characters of chars, beginning at index start.
     */
    public void drawChars(Graphics g, char[] chars, int start, int length, int x, int y, int anchor) {
        try {
            // No alignment is applied here. Characters start at x and use the same 0, 0 bounds as
            // drawString, so glyphs left of x = 0 are skipped.
            int currentX = x;

            for(int i = 0; i < length; ++i) {
                this.drawChar(g, chars[i + start], currentX, y, anchor, 0, 0);
                currentX += this.charWidth(chars[i + start]) + 1;
            }
        } catch (Exception e) {
        	ErrorLog.logError("CustomFont.drawChars", e);
        }
    }

    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        this.drawStringAligned(g, text, x, y, anchor, 0, 0);
    }

    public void drawStringAligned(Graphics g, String text, int x, int y, int anchor, int leftClip, int rightClip) {
        try {
            if (null == text) {
                return;
            }

            // Each test checks that all bits of the flag are present in anchor. With TOP|HCENTER
            // and a 40-pixel string, x moves left by 20 so the string is centered on the given
            // point; BOTTOM lifts the string by the full glyph height.
            if ((anchor | Graphics.HCENTER) == anchor) {
                x -= this.measureString(text) / 2;
            } else if ((anchor | Graphics.RIGHT) == anchor) {
                x -= this.measureString(text);
            }

            if ((anchor | Graphics.BOTTOM) == anchor) {
                y -= this.getHeight();
            } else if ((anchor | Graphics.VCENTER) == anchor) {
                y -= this.getHeight() / 2;
            }

            int currentX = x;

            for(int i = 0; i < text.length(); ++i) {
                this.drawChar(g, text.charAt(i), currentX, y, 0, leftClip, rightClip);
                currentX += this.charWidth(text.charAt(i)) + 1;
            }
        } catch (Exception e) {
        	ErrorLog.logError("CustomFont.drawString()", e);
        }
    }

    public int getHeight() {
        return this.charHeight;
    }

    public int charWidth(char ch) {
        try {
            // Character c reads row c - 32. A NullPointerException when no metrics were loaded is
            // logged and gives width 0.
            return ch >= ' ' && ch <= 255 ? this.charData[ch - 32][1] : 0;
        } catch (NullPointerException e) {
        	ErrorLog.logError("CustomFont.charWidth() - Character: " + ch + " " + (int) ch + " " + this.charData, e);
            return 0;
        }
    }

    public final int charX(char ch) {
        // Unlike charWidth, this method does not catch a missing glyph table. Inside
        // drawStringAligned and drawChars, the exception ends the drawing and is logged.
        return ch >= ' ' && ch <= 255 ? this.charData[ch - 32][0] : 0;
    }

    /**
     * Sums glyph widths plus one pixel per character, trailing gap included: glyphs of widths 4
     * and 5 measure 11. Null text measures 0.
     */
    public int measureRange(String text, int offset, int length) {
        int totalWidth = 0;
        if (text != null) {
            for(int i = offset; i < offset + length; ++i) {
                totalWidth += this.charWidth(text.charAt(i)) + 1;
            }
        }
        return totalWidth;
    }

	public int measureFrom(String text, int offset) {
		if (text != null) { return measureRange(text, offset, text.length() - offset); }
		return 0;
	}

    public int measureString(String text) {
        return this.measureFrom(text, 0);
    }

	/**
	 * Positive when the text is wider than width, negative when it leaves room.
	 */
	public final int remainingWidth(String text, int width) { return measureFrom(text, 0) - width; }

    /**
     * Text that fits, or null text with a non-negative width, is returned unchanged. Otherwise,
     * text of up to 8 characters is cut to fit with a trailing space, and longer text with "...".
     * Characters are dropped from the end until the prefix plus the marker fits; at an empty
     * prefix only the marker remains, even if it is still too wide.
     */
    public String truncateText(String text, int width) {
        if (this.measureFrom(text, 0) <= width) {
            return text;
        } else {
            int i;
            StringBuffer sb;
            String ellipsis;
            if ((i = text.length()) <= 8) {
                ellipsis = " ";
                int spaceWidth = this.measureString(" ");

                while(i > 0 && this.measureRange(text, 0, i) + spaceWidth > width) {
                    --i;
                }

                sb = new StringBuffer(text.substring(0, i));
            } else {
                ellipsis = "...";
                int ellipsisWidth = this.measureString("...");

                while(i > 0 && this.measureRange(text, 0, i) + ellipsisWidth > width) {
                    --i;
                }

                sb = new StringBuffer(text.substring(0, i));
            }

            sb.append(ellipsis);
            return sb.toString();
        }
    }
}
