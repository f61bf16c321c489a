package unnamed;

/**
 * Template widget for the <code>T</code> tag.
 * <p>
 * Unless chaining is suppressed, every property is first passed on, with "_F" inserted before
 * each <code>&lt;/I&gt;</code> of its value, to the widget whose ID is this widget's ID plus "_F".
 * A <code>TDATA</code> property then replaces the template text; other properties go to the superclass.
 */

public final class TemplateWidget extends MatrixWidget {

    /** The template text used to render rows. **/
    public StringSlice data;
    /**
     * Set only by suppressChaining and never cleared, so a suppressed widget stays suppressed.
     */
    private boolean chainSuppressed;

    /**
     * Constructs an empty template widget.
     */
    public TemplateWidget() {
        // Template widgets are of kind 3.
        this.kind = 3;
        this.data = new StringSlice("");
        this.chainSuppressed = false;
    }

    /**
     * One-way switch. It must be called before the first setProperty for that property to stay on
     * this widget.
     */
    public final void suppressChaining() {
        this.chainSuppressed = true;
    }

    /**
     * Passes the property on to the suffixed widget and applies it here.
     * @param name the property name
     * @param value the property value
     */
    public final void setProperty(String name, String value) {
        // Chaining passes each property on to the "_F" widget, which chains again to its own "_F"
        // widget. Rows built by renderRow stop this.
        if ( ! this.chainSuppressed ) {
            // A widget found under that ID that is not a TemplateWidget throws ClassCastException.
            TemplateWidget suffixed = (TemplateWidget) getWidgetById(this.title + "_F");
            // No widget under that ID ends the chain here.
            if ( suffixed != null )
                suffixed.setProperty(name, addSuffixMarkers(value));
        }
        // The forward happens first, so the "_F" widget gets the value with markers while this
        // widget keeps the value unchanged.
        if ( name.equals("TDATA") ) {
            this.data = new StringSlice(value);
        } else {
            super.setProperty(name, value);
        }
    }

    /** Renders a row from the given pattern and attaches the resulting widget to the given parent. */

    public static void renderRow(StringSlice pattern, int width, int height, MatrixWidget parent, int offsetX, int offsetY) {
        // generate a row from the pattern
        TemplateWidget row = (TemplateWidget) WidgetFactory.create("T");
        // Without this, the row would forward its properties along the "_F" chain.
        row.suppressChaining();

        // The pattern gets the same "_F" markers a chained property would, before the row parses
        // it.
        StringSlice prop = new StringSlice(addSuffixMarkers(pattern.asString()));

        row.setOffset(offsetX, offsetY);
        BasicCanvas.pageParser.parseWidgets(prop, row, width, height);
        parent.addChild(row);
    }

    /** Inserts "_F" before each "&lt;/I&gt;" found after the first character of the given text. **/
    public static String addSuffixMarkers(String input) {
        String result = "";
        int pos = 0;
        int index = 0;
        // The search starts at pos+1, so a match at index 0 is skipped and each found tag is not
        // found again. For example, "a</I>b</I>" becomes "a_F</I>b_F</I>".
        while ( -1 != ( index = input.indexOf("</I>", pos+1) ) ) {
            result += input.substring(pos, index) + "_F";
            pos = index;
        }
        // Appends the text from the last match on, or the whole input when nothing matched. An
        // empty input returns "".
        return result + input.substring(pos);
    }


}
