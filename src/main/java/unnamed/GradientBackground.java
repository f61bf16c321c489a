package unnamed;

import javax.microedition.lcdui.Graphics;

/**
* GradientBackground item draws a background with a gradient between two
* colors, or a plain background color if the gradient colors are not set.
* The gradient properties are GRAD, GBC, and GBCS, along with the background
* colors BC and BCS.
*/
public final class GradientBackground extends ListItem {
    /**
     * Unselected base background color
     */
    public int bgColor = -1;

    /**
     * Selected base background color
     */
    public int bgColorSelected = -1;

    /**
     * Gradient orientation (1 = horizontal, 2 = vertical)
     */
    public int direction = 2;

    /**
     * Unselected gradient background color
     */
    public int gradColor = -1;

    /**
     * Selected gradient background color
     */
    public int gradColorSelected = -1;

    /**
     * Creates a new Gradient item
     *
     * @param title the item title
     */
    public GradientBackground(final String title) {
        super(title);
        typeId = 101;
        enabled = true;
    }

    /**
     * Sets a single style or rendering-specific attribute
     *
     * @param name the attribute name
     * @param value the data value
     */
    public final void setAttribute(final String name, final String value) {
        if (name.equals("BC")) {
            // -1 means "not set" throughout this class. The drawing code treats any negative value
            // as unset, so colours with the high bit set count as missing.
            bgColor = Component.parseColor(value);
        } else if (name.equals("BCS")) {
            bgColorSelected = Component.parseColor(value);
        } else if (name.equals("GBC")) {
            gradColor = Component.parseColor(value);
        } else if (name.equals("GBCS")) {
            gradColorSelected = Component.parseColor(value);
        } else if (name.equals("GRAD")) {
            setDirection(value);
        }
    }

    /**
     * Sets the gradient direction
     *
     * @param code direction indicator ("V" for vertical, "H" for horizontal)
     *
     */
    private void setDirection(final String code) {
        if (code.equals("H")) {
            direction = 1;
        } else if (code.equals("V")) {
            // Any code other than "H" or "V" keeps the current direction, which is vertical by
            // default.
            direction = 2;
        } // else no change
    }

    /**
     * Fills the item background with the configured colors
     *
     * @param g the graphics context
     * @param x left position of the item banner rectangle
     * @param y top position of the item banner rectangle
     * @param itemwidth width of the item rectangle, in pixels
     * @param itemheight height of the item rectangle, in pixels
     * @param itemSelected true if this item is currently selected, false
     *      otherwise
     */
    public final void paint(final Graphics g, final int x, final int y, final int itemwidth,
                    final int itemheight, final boolean itemSelected) {
        drawGradientRounded(g, x, y, itemwidth, itemheight, itemSelected, 0);
    }

    /**
     * Draws a gradient, or a fill with optional rounded corners
     *
     * @param g the graphics context
     * @param x left position of the item banner rectangle
     * @param y top position of the item banner rectangle
     * @param width width of the item rectangle, in pixels
     * @param height height of the item rectangle, in pixels
     * @param itemSelected true if this item is currently selected, false
     *      otherwise
     * @param roundedCorner radius of the rounded corner, in pixels (0 to use
     *      square corners)
     */
    public final void drawGradientRounded(final Graphics g, final int x, final int y,
                    final int width, final int height,
                    final boolean itemSelected, final int roundedCorner) {
        int oldColor = g.getColor();
        int colorTop = bgColor; // defaults to unselected color

        // if this is a selected item and a selected color is set, use it
        if (itemSelected && (bgColorSelected != -1)) {
            colorTop = bgColorSelected;
        }

        int colorBottom = gradColor; // defaults to unselected color

        // if this is a selected item and a selected color is set, use it
        if (itemSelected && (gradColorSelected != -1)) {
            colorBottom = gradColorSelected;
        }

        boolean horizontal = true;

        if (direction == 2) {
            horizontal = false;
        }

        // we manually apply the gradient only when both colors are set
        if ((colorTop >= 0) && (colorBottom >= 0)) {
            // first we need to break down the color from int to Hex "R", "G", and "B"
            String colTopHex = new StringBuffer().append("000000")
                            .append(Integer.toHexString(colorTop))
                            .toString();
            String colBotHex = new StringBuffer().append("000000")
                            .append(Integer.toHexString(colorBottom))
                            .toString();

            int topLen = colTopHex.length();
            int botLen = colBotHex.length();
            int topRed = Integer.parseInt(colTopHex.substring(topLen - 6, topLen - 4),
                            16);
            int topGreen = Integer.parseInt(colTopHex.substring(topLen -
                            4, topLen - 2), 16);
            int topBlue = Integer.parseInt(colTopHex.substring(topLen -
                            2, topLen - 0), 16);
            int botRed = Integer.parseInt(colBotHex.substring(botLen - 6, botLen - 4),
                            16);
            int botGreen = Integer.parseInt(colBotHex.substring(botLen -
                            4, botLen - 2), 16);
            int botBlue = Integer.parseInt(colBotHex.substring(botLen - 2, botLen - 0),
                            16);

            // now we need to apply the color to the background graphics object
            if (horizontal) { // horizontal paint from left to right
                // The gradient path ignores roundedCorner and always draws square corners. A zero
                // width or height draws nothing.
                for (int i = x; i < (x + width); i++) {
                    // Linear interpolation with integer division, so the far end never quite
                    // reaches the bottom colour. For example red 0 to 255 over width 100 gives 252
                    // on the last column.
                    int currentRed = topRed + (((botRed - topRed) * (i - x)) / width);
                    int currentGreen = topGreen +
                                    (((botGreen - topGreen) * (i - x)) / width);
                    int currentBlue = topBlue +
                                    (((botBlue - topBlue) * (i - x)) / width);

                    g.setColor(currentRed, currentGreen, currentBlue);

                    g.drawLine(i, y, i, y + height - 1);
                }
            } else { // vertical paint from top to bottom
                for (int i = y; i < (y + height); i++) {
                    int currentRed = topRed + (((botRed - topRed) * (i - y)) / height);
                    int currentGreen = topGreen +
                                    (((botGreen - topGreen) * (i - y)) / height);
                    int currentBlue = topBlue +
                                    (((botBlue - topBlue) * (i - y)) / height);

                    g.setColor(currentRed, currentGreen, currentBlue);

                    g.drawLine(x, i, x + width - 1, i);
                }
            }
        } else {
            // no gradient color; use background color instead
            g.setColor(colorTop);

            if (roundedCorner > 0) {
                g.fillRoundRect(x, y, width, height, roundedCorner, roundedCorner);
            } else {
                g.fillRect(x, y, width, height);
            }
        }

        // Restores the caller's colour so this painting leaves no side effect on the graphics
        // context.
        g.setColor(oldColor);
    }

    public final boolean handleKey(final int code) {
        return false;
    }

    public final boolean handleKeyEvent(final int keyCode) {
        return false;
    }
}
