/*
 * Shows a block of wrapped text that scrolls line by line, with an optional scroll bar and an
 * optional "More..." row linking to a URL. Text, URL, fonts, colors and actions arrive through
 * setProperty or onEvent, which clear laidOut and, for new text, set partitionNeeded. The next
 * onPaint then runs layout, which sizes the visible rows and the scroll thumb and calls
 * partitionText to split the text into lines recorded as start and length pairs. Painting draws
 * rows from firstVisibleLine onward, and keyPressed moves that index or fires the URL, page or
 * command.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class TextBoxWidget extends MatrixWidget {
    public String text;
    public Command command;
    public String url;
    private String pageName;
    /**
     * lineStarts and lineLengths are parallel: entry i gives the offset and length of wrapped line
     * i in text, and only the first lineCount entries are valid.
     */
    public int[] lineStarts;
    public int[] lineLengths;
    public int lineCount;
    /**
     * The width the text was last wrapped to. partitionText skips rewrapping while this width is
     * unchanged and partitionNeeded is false.
     */
    public int availWidth;
    public int horizontalPadding;
    public int textAlignment;
    // set once layout() has run; cleared whenever text, url or fonts change
    public boolean laidOut;
    public boolean partitionNeeded;
    /**
     * 0 shows the scroll bar only when there are more rows than fit, 1 (NOS) turns off scrolling
     * and the bar, and 2 (ALS) always shows the bar.
     */
    public int scrollMode;
    public int scrollPadding;
    public int firstVisibleLine;
    public int visibleLines;

    public CustomFont font;
    public CustomFont focusFont;

    public int scrollX;
    public int scrollWidth;
    public int thumbHeight;
    /**
     * The thumb size as a percentage of the track, equal to the share of rows that fit.
     */
    public int thumbPercent;
    public int scrollbarBgColor;
    public int scrollbarColor;

    public TextBoxWidget() {
        this.text = null;
        this.url = null;
        this.pageName = "";
        this.availWidth = 0;
        this.laidOut = false;
        this.partitionNeeded = true;
        this.horizontalPadding = 0;
        this.textAlignment = 0;
        this.scrollPadding = 2;
        this.scrollMode = 0;
        this.firstVisibleLine = 0;
        this.visibleLines = 0;
        this.scrollWidth = 5;
        this.pad = 1;
        this.spacing = 1;
        this.font = BasicCanvas.fontBig;
        this.focusFont = null;
        this.scrollbarBgColor = 0;
        this.scrollbarColor = 0xFFFFFF;
        this.text = "";
    }

    /**
     * Replaces the text and scrolls back to the top; the new text is wrapped on the next paint.
     */
    public final void onEvent(String text) {
        this.text = text;
        this.firstVisibleLine = 0;
        this.partitionNeeded = true;
        this.laidOut = false;
    }

    // Splits the text into lines that fit the available width, breaking at spaces and newlines.
    private void partitionText(int reservedWidth) {
        // With anchorX 100, a reserved width of 5 and scrollPadding 2, the text is wrapped to 100
        // - 5 - 4 - 0 = 91 pixels.
        if (availWidth == anchorX - reservedWidth - scrollPadding * 2 - horizontalPadding * 2 && !partitionNeeded) {
            return;
        }
        availWidth = anchorX - reservedWidth - scrollPadding * 2 - horizontalPadding * 2;
        int pos = 0;
        int lineStart = 0;
        int breakPos = -1;
        boolean forceBreak = false;
        int length = text.length();
        lineCount = 0;
        lineStarts = new int[5];
        lineLengths = new int[5];
        try {
            while (pos < length) {
                int newline = text.indexOf('\n', pos);
                int space = text.indexOf(' ', pos);
                // pos jumps to the nearest separator only when both a newline and a space remain
                // ahead; otherwise characters are visited one at a time.
                if (newline >= 0 && space >= 0) {
                    pos = newline < space ? newline : space;
                }
                char ch = text.charAt(pos);
                // A single space or newline at the start of a line is skipped, so a wrapped line
                // does not begin with the separator that ended the previous one.
                if (lineStart == pos && pos < text.length()) {
                    switch (ch) {
                        case '\n':
                        case ' ':
                            pos++;
                            if (pos < text.length()) {
                                lineStart++;
                                ch = text.charAt(pos);
                            }
                            break;
                        default:
                            break;
                    }
                }

                if (pos < text.length()) {
                    boolean tooWide = false;
                    // Measures the text from the line start up to, but not including, pos, always
                    // with the normal font.
                    if (font.measureRange(text, lineStart, pos - lineStart) > availWidth) {
                        tooWide = true;
                    }

                    switch (ch) {
                        case '\n':
                            if (!tooWide) {
                                breakPos = pos;
                                forceBreak = true;
                            }
                            break;
                        case ' ':
                            if (!tooWide) {
                                breakPos = pos;
                            }
                            break;
                        default:
                            break;
                    }

                    // Characters are added until the line becomes too wide or a newline is
                    // reached. The line then ends at the last space or newline that still fitted,
                    // and scanning resumes there; with no such break, the line is cut at pos. For
                    // "aa bb cc" where only "aa bb" fits, the first line is "aa bb", and after the
                    // space is skipped the next line is "cc".
                    if (!tooWide && !forceBreak) {
                        pos++;
                        continue;
                    }

                    // Growing while one slot is still free keeps room for the final line, which is
                    // stored after the loop.
                    if (lineCount >= lineStarts.length - 1) {
                        lineStarts = grow(lineStarts);
                        lineLengths = grow(lineLengths);
                    }
                    if (breakPos > -1) {
                        lineStarts[lineCount] = lineStart;
                        lineLengths[lineCount] = breakPos - lineStart;
                        pos = breakPos;
                    } else {
                        lineStarts[lineCount] = lineStart;
                        lineLengths[lineCount] = pos - lineStart;
                    }
                    lineCount++;
                    breakPos = -1;
                    lineStart = pos;
                    forceBreak = false;
                }
            }

            if (lineCount >= lineStarts.length - 1) {
                lineStarts = grow(lineStarts);
                lineLengths = grow(lineLengths);
            }
            // Whatever remains after the last break becomes the final line, so a pass that
            // completes records at least one line, possibly empty.
            lineStarts[lineCount] = lineStart;
            lineLengths[lineCount] = text.length() - lineStart;
            lineCount++;
        } catch (Exception e) {
            ErrorLog.logError("TextBoxWidget.partitionString", e);
        }

        // Cleared even when wrapping failed and was logged, so the same text is not wrapped again
        // until it or the width changes.
        this.partitionNeeded = false;
    }

    private static int[] grow(int[] values) {
        int[] grown = new int[values.length + 5];
        for (int i = 0; i < values.length; i++) {
            grown[i] = values[i];
        }
        return grown;
    }

    public final void onPaint(Graphics g) {
        // The focus font is used whenever the widget is enabled or is pressed while selected;
        // otherwise the normal font is used.
        CustomFont activeFont = getActiveFont(this.pressed && this.selected || this.enabled);
        if (!this.laidOut) {
            layout();
        }

        paintFill(g);
        // A URL adds one row for the "More..." link, and that row counts for scrolling and for the
        // thumb.
        int lines = lineCount;
        if (null != this.url) {
            ++lines;
        }

        if (1 != scrollMode && (2 == this.scrollMode || this.visibleLines < lines)) {
            g.setColor(this.scrollbarBgColor);
            g.fillRect(this.scrollX, this.y + this.offsetY, this.scrollWidth, this.anchorY - 1);
            // The thumb is placed in proportion to the first visible row and kept inside the
            // track: with anchorY 60, 12 rows and firstVisibleLine 3, it starts 15 pixels down.
            int thumbOffset = this.firstVisibleLine * this.anchorY / lines;
            if (thumbOffset + this.thumbHeight > this.anchorY) {
                thumbOffset = this.anchorY - this.thumbHeight;
            }

            g.setColor(this.scrollbarColor);
            g.fillRect(this.scrollX + 1, this.y + this.offsetY + thumbOffset, this.scrollWidth - 2, this.thumbHeight);
        }

        int lineY = this.y + this.offsetY + this.pad;
        char[] chars = text.toCharArray();

        for (int line = this.firstVisibleLine; line < this.visibleLines + this.firstVisibleLine && line < this.lineCount; ++line) {
            int lineStart = this.lineStarts[line];
            int lineLength = this.lineLengths[line];
            // Empty lines draw nothing but still take up a row's height below.
            if (lineLength > 0) {
                // When textAlignment includes bit 1, lines are drawn from the box's horizontal
                // midpoint; otherwise they are drawn from the left padding.
                if ((this.textAlignment | 1) == this.textAlignment) {
                    activeFont.drawChars(g, chars, lineStart, lineLength, this.anchorX / 2 + this.x + this.offsetX + this.scrollPadding, lineY, Graphics.TOP | Graphics.HCENTER);
                } else {
                    activeFont.drawChars(g, chars, lineStart, lineLength, this.horizontalPadding + this.x + this.offsetX + this.scrollPadding, lineY, 0);
                }
            }

            lineY += activeFont.getHeight() + this.spacing;
        }

        // The link row appears only once the last text line is in view with a row to spare: with 5
        // lines, 4 visible rows and firstVisibleLine 2, 5 - 2 = 3 < 4, so the row is drawn.
        if (this.url != null && this.lineCount - this.firstVisibleLine < this.visibleLines) {
            activeFont.drawString(g, "More...", this.horizontalPadding + this.x + this.offsetX + this.scrollPadding, lineY, 20);
            int underlineY = lineY + activeFont.getHeight();
            // While the widget is pressed, the word "More" is underlined in a fixed color just
            // below the text.
            if (this.pressed) {
                g.setColor(16577280);
                g.drawLine(this.horizontalPadding + this.x + this.offsetX + this.scrollPadding, underlineY, this.horizontalPadding + this.x + this.offsetX + this.scrollPadding + activeFont.measureString("More"), underlineY);
            }
        }

        paintFrame(g);
        this.needsRedraw = false;
    }

    public final boolean keyPressed(int button) {
        // UP and DOWN report the key as handled only when the view actually moved, so at either
        // end the key passes on.
        switch (BasicCanvas.instance.gameAction(button)) {
            case Canvas.UP:
                markDirty(true);
                if (scrollUp()) {
                    return true;
                }
                break;
            case Canvas.DOWN:
                markDirty(true);
                if (scrollDown()) {
                    return true;
                }
                break;
            // FIRE tries the URL first, then a page name, then a command. Sending a page still
            // reports the key as unhandled.
            case Canvas.FIRE:
                if (null != this.url) {
                    BasicCanvas.sendMessage(this.url);
                    return true;
                }

                if (null != this.pageName && !this.pageName.equals("")) {
                    BasicCanvas.instance.sendPage(this.pageName);
                } else if (null != this.command) {
                    BasicCanvas.instance.commandAction(this.command, null);
                    return true;
                }
                break;
            default:
                break;
        }

        return false;
    }

    public final boolean onFire(int keyCode) {
        return true;
    }

    public final boolean onFireReleased(int keyCode) {
        return true;
    }

    private boolean scrollUp() {
        if (this.scrollMode == 1) {
            return false;
        } else if (this.firstVisibleLine > 0) {
            --this.firstVisibleLine;
            return true;
        } else {
            return false;
        }
    }

    private boolean scrollDown() {
        if (this.scrollMode == 1) {
            return false;
        } else if (this.url == null) {
            // Without a URL, the view stops when the last line reaches the bottom row; with one,
            // one more row is allowed for the link. With 6 lines and 4 visible rows, the first
            // visible line can reach 2, or 3 with a URL.
            if (this.firstVisibleLine < this.lineStarts.length - 1 && this.firstVisibleLine + this.visibleLines < this.lineCount) {
                ++this.firstVisibleLine;
                return true;
            }
        } else if (this.firstVisibleLine < this.lineStarts.length && this.firstVisibleLine + this.visibleLines < this.lineCount + 1) {
            ++this.firstVisibleLine;
            return true;
        }

        return false;
    }

    private CustomFont getActiveFont(boolean useFocusFont) {
        if (useFocusFont) {
            return focusFont;
        } else {
            return font;
        }
    }

    // Computes the scroll bar geometry and the line layout for the current size.
    private void layout() {
        this.horizontalPadding = 0;
        this.scrollWidth = 5;
        this.scrollX = this.anchorX - this.scrollWidth + this.x + this.offsetX;
        // Counts the rows that fit inside the padded height: anchorY 60, pad 1, glyph height 12
        // and spacing 1 give 58 / 13 = 4 rows.
        this.visibleLines = (this.anchorY - 2 * this.pad) / (this.font.getHeight() + this.spacing);
        // The scroll bar width is always taken from the wrap width, even when the bar is not
        // drawn.
        partitionText(this.scrollWidth);
        int lines = this.lineCount;
        if (this.url != null) {
            lines++;
        }
        if (lines > 0) {
            // 4 visible rows out of 10 give 40 percent, so a 60-pixel track gets a 24-pixel thumb.
            // With no rows, the thumb fills the track.
            this.thumbPercent = 100 * this.visibleLines / lines;
        } else {
            this.thumbPercent = 100;
        }
        this.thumbHeight = this.anchorY * this.thumbPercent / 100;
        this.laidOut = true;
    }

    public final void setProperty(String key, String value) {
        if (key.equals("TX")) {
            this.text = value;
            this.laidOut = false;
            this.partitionNeeded = true;
        } else if (key.equals("UR")) {
            this.url = value;
            this.laidOut = false;
        } else if (key.equals("NOS")) {
            this.scrollMode = 1;
        } else if (key.equals("ALS")) {
            this.scrollMode = 2;
        } else if (key.equals("FONT")) {
            this.laidOut = false;
            CustomFont font = BasicCanvas.instance.getFont(value);
            if (null != font) {
                this.font = font;
            }
        } else if (key.equals("FFONT")) {
            this.laidOut = false;
            CustomFont font = BasicCanvas.instance.getFont(value);
            if (null != font) {
                this.focusFont = font;
            }
        } else if (key.equals("SBC")) {
            // A value containing 0x is read as hexadecimal from after that prefix, so "0xFF00"
            // gives 65280; any other value is read as decimal.
            int index = value.indexOf("0x");
            if (index < 0) {
                this.scrollbarColor = Integer.parseInt(value);
            } else {
                this.scrollbarColor = Integer.parseInt(value.substring(index + 2), 16);
            }
        } else if (key.equals("SBBC")) {
            int index = value.indexOf("0x");
            if (index < 0) {
                this.scrollbarBgColor = Integer.parseInt(value);
            } else {
                this.scrollbarBgColor = Integer.parseInt(value.substring(index + 2), 16);
            }
        } else if (key.equals("PAGE")) {
            this.pageName = value;
        } else if (key.equals("CMD")) {
            // A single space clears the command. Exit and Help get those command types, every
            // other label becomes a screen command, and Upgrade also opens the alert canvas.
            if (value.equals(" ")) {
                this.command = null;
            } else if (value.equals("Exit")) {
                this.command = new Command(value, Command.EXIT, 1);
            } else if (value.equals("Help")) {
                this.command = new Command(value, Command.HELP, 1);
            } else if (value.equals("Back")) {
                this.command = new Command(value, Command.SCREEN, 1);
            } else {
                this.command = new Command(value, Command.SCREEN, 1);
                if (value.equals("Upgrade")) {
                    BasicCanvas.showAlertCanvas();
                }
            }
        } else {
            super.setProperty(key, value);
        }
    }
}
