/*
 * Turns a widget tag into a new widget instance. It compares the tag against a fixed list and
 * loads the matching class by name through Class.forName(...).newInstance(). Tags are matched
 * exactly and case-sensitively, so "TE", "TES" and "TEW" each map to a different class. Every call
 * creates a fresh widget, and each named class needs a public no-argument constructor. An unknown
 * tag, a null tag or any failure while loading or creating the class all end in a null return.
 */
package unnamed;

/**
 * A factory class for generating widgets by their tag name.
 *
 */

public final class WidgetFactory {

    /**
     * Constructs a widget based on the given tag name.
     *
	 * @param tag the widget tag name
	 * @return the widget, or null if <tag> is unknown or if some error occurs
     */
    public static Widget create( String tag ) {
        // The try block catches every checked and runtime exception from loading and creating the
        // class. This includes a NullPointerException from a null tag and a ClassCastException if
        // the class is not a Widget.
        try {
            if ( tag.equals("AV") ) return (Widget) Class.forName("com.lanbedex.gui.widget.AVWidget").newInstance();
            if ( tag.equals("AM") ) return (Widget) Class.forName("com.lanbedex.gui.widget.AudioMetaWidget").newInstance();
            if ( tag.equals("BT") ) return (Widget) Class.forName("com.lanbedex.gui.widget.ButtonWidget").newInstance();
            // "GP", "SN" and "BD" create the group, section and body containers. The "BDID" widget
            // is cast to AgentCache by Widget.getWidgetById and getImageById.
            if ( tag.equals("GP") ) return (Widget) Class.forName("unnamed.MatrixWidget").newInstance();
            if ( tag.equals("SN") ) return (Widget) Class.forName("unnamed.LayoutRows").newInstance();
            if ( tag.equals("BD") ) return (Widget) Class.forName("unnamed.AgentCache").newInstance();
            if ( tag.equals("IM") ) return (Widget) Class.forName("com.lanbedex.gui.widget.ImageWidget").newInstance();
            if ( tag.equals("PD") ) return (Widget) Class.forName("com.lanbedex.gui.widget.PullDownWidget").newInstance();
            if ( tag.equals("NB") ) return (Widget) Class.forName("com.lanbedex.gui.widget.NavWidget").newInstance();
            if ( tag.equals("NI") ) return (Widget) Class.forName("com.lanbedex.gui.widget.NavIconWidget").newInstance();
            if ( tag.equals("TE") ) return (Widget) Class.forName("com.lanbedex.gui.widget.TextWidget").newInstance();
            if ( tag.equals("TES") ) return (Widget) Class.forName("com.lanbedex.gui.widget.SimpleTextWidget").newInstance();
            if ( tag.equals("STE") ) return (Widget) Class.forName("com.lanbedex.gui.widget.ShadowTextWidget").newInstance();
            if ( tag.equals("SC") ) return (Widget) Class.forName("com.lanbedex.gui.widget.ScoreWidget").newInstance();
            if ( tag.equals("SB") ) return (Widget) Class.forName("com.lanbedex.gui.widget.ScoreBoardWidget").newInstance();
            if ( tag.equals("VP") ) return (Widget) Class.forName("cn").newInstance();
            if ( tag.equals("FC") ) return (Widget) Class.forName("com.lanbedex.gui.widget.FieldChartWidget").newInstance();
            if ( tag.equals("SCR") ) return (Widget) Class.forName("cp").newInstance();
            if ( tag.equals("TB") ) return (Widget) Class.forName("unnamed.TextBoxWidget").newInstance();
            if ( tag.equals("OP") ) return (Widget) Class.forName("bk").newInstance();
            if ( tag.equals("TEW") ) return (Widget) Class.forName("unnamed.TextEntryWidget").newInstance();
            if ( tag.equals("SBT") ) return (Widget) Class.forName("com.lanbedex.gui.widget.StateButtonWidget").newInstance();
            if ( tag.equals("TAB") ) return (Widget) Class.forName("com.lanbedex.gui.widget.TableWidget").newInstance();
            if ( tag.equals("LIST") ) return (Widget) Class.forName("com.lanbedex.gui.widget.ListWidget").newInstance();
            if ( tag.equals("LRN") ) return (Widget) Class.forName("com.lanbedex.gui.widget.LRNavWidget").newInstance();
            if ( tag.equals("MW") ) return (Widget) Class.forName("com.lanbedex.gui.widget.MultiWidget").newInstance();
            if ( tag.equals("BGT") ) return (Widget) Class.forName("com.lanbedex.gui.widget.ButtonGroupWidget").newInstance();
            if ( tag.equals("LD") ) return (Widget) Class.forName("com.lanbedex.gui.widget.LoadWidget").newInstance();
            if ( tag.equals("TKR") ) return (Widget) Class.forName("com.lanbedex.gui.widget.TickerWidget").newInstance();
            if ( tag.equals("ANIM") ) return (Widget) Class.forName("unnamed.AnimatedImageWidget").newInstance();
            if ( tag.equals("UDN") ) return (Widget) Class.forName("com.lanbedex.gui.widget.UDNavWidget").newInstance();
            if ( tag.equals("LP") ) return (Widget) Class.forName("com.lanbedex.gui.widget.LastPlayedWidget").newInstance();
            if ( tag.equals("BATT") ) return (Widget) Class.forName("com.lanbedex.gui.widget.BatteryWidget").newInstance();
            if ( tag.equals("NET") ) return (Widget) Class.forName("com.lanbedex.gui.widget.NetworkWidget").newInstance();
            if ( tag.equals("TABNAV") ) return (Widget) Class.forName("com.lanbedex.gui.widget.TabNavWidget").newInstance();
            if ( tag.equals("META") ) return (Widget) Class.forName("com.lanbedex.gui.widget.MetaWidget").newInstance();
            if ( tag.equals("MLW") ) return (Widget) Class.forName("unnamed.ListMenu").newInstance();
            if ( tag.equals("MMW") ) return (Widget) Class.forName("unnamed.SelectableMenuWidget").newInstance();
            // renderRow casts the result for "T" straight to TemplateWidget, so this entry has to
            // keep naming that class.
            if ( tag.equals("T") ) return (Widget) Class.forName("unnamed.TemplateWidget").newInstance();
            // "AG" is the tag that CheckoutPage passes to addControl for its preview button.
            if ( tag.equals("AG") ) return (Widget) Class.forName("unnamed.Component").newInstance();
            // "ER" is the tag MoveWindowPage passes to addControl for its "EDITRINGER" editor.
            if ( tag.equals("ER") ) return (Widget) Class.forName("unnamed.CutEditorWidget").newInstance();
            // unknown tag: the message is built but not logged
            StringBuffer buf = new StringBuffer();
            buf.append("WidgetFactory.makeWidget unknown widget tag: ");
            buf.append(tag);
        } catch (Exception e) {
            // Only exceptions are logged. An unknown tag falls through to the null return without
            // being logged.
            ErrorLog.logError("WidgetFactory.makeWidget", e);
        }
        // Callers must check for null, because both unknown tags and failures end here.
        return null;

    }

}
