package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * ListItem object for a track in a collection listing
 */
public final class TrackAgent extends TextAgent {
    /**
     * Starts true, so no rebuild happens until a TTL, ART or TYPE attribute arrives.
     */
    public boolean infoLoaded = true;

    /**
     * Collection of track metadata for the track represented by this item
     */
    private TrackDataObj trackInfo;

    /**
     * Identifier for the meta widget that shows the details of this
     * track; it is marked when the track is selected
     */
    public String metaId;

    /**
     * The way to display the track: 1 = title - artist, 2 = title only,
     * 3 = artist - title
     */
    public int displayMode = 1;

    public TrackAgent() {
        super("");
        typeId = 303;
        enabled = true;
    }

    /**
     * Parses attributes and create the internal track metadata object
     *
     * @param attrs the set of attributes for the track item
     */
    public final void parseAttributes(final StringSlice attrs) {
        // A fresh metadata object is created before the base class parses the attributes, because
        // setAttribute writes into it. Calling setAttribute before parseAttributes fails with a
        // null trackInfo.
        trackInfo = new TrackDataObj();
        super.parseAttributes(attrs);
    }

    /**
     * Processes a single attribute in a track-descriptor block
     *
     * @param key the attribute name
     * @param value the value
     */
    public final void setAttribute(final String key, final String value) {
        if (key.equals("TTL")) {
            trackInfo.title = value;

            // The title, artist or type changing marks the cached display text stale, so the next
            // paint rebuilds it.
            infoLoaded = false;
        } else if (key.equals("ART")) {
            trackInfo.artist = value;
            infoLoaded = false;
        } else if (key.equals("ALB")) {
            trackInfo.album = value;
        } else if (key.equals("CAID")) {
            // The raw CAID value is handed on; this class does not check it.
            trackInfo.setCoverArt(value);
        } else if (key.equals("DISC")) {
            trackInfo.disc = value;
        } else if (key.equals("CUT")) {
            trackInfo.cut = value;
        } else if (key.equals("EDIT")) {
            trackInfo.editUrl = value;
        } else if (key.equals("PREV")) {
            trackInfo.previewUrl = value;
        } else if (key.equals("DNLD")) {
            // ignored
        } else if (key.equals("TYPE")) {
            // A non-numeric TYPE, START, LEN or DISP value throws NumberFormatException straight
            // to the caller.
            trackInfo.kind = Integer.parseInt(value);
            infoLoaded = false;
        } else if (key.equals("START")) {
            // START and LEN accept any long, including negative values.
            trackInfo.startTime = Long.parseLong(value);
        } else if (key.equals("LEN")) {
            trackInfo.length = Long.parseLong(value);
        } else if (key.equals("TMID")) {
            // Kept as an ID only and looked up each time the track is selected.
            metaId = value;
        } else if (key.equals("DISP")) {
            displayMode = Integer.parseInt(value);
        } else { // not handled here
            // Keys not listed here, including ones this class also handles, go to the superclass
            // only when unmatched above.
            super.setAttribute(key, value);
        }
    }

    /**
     * Paints the track banner
     *
     * @param g the graphics context
     * @param x the left-most screen position of the banner rectangle
     * @param y the top-most screen position of the banner rectangle
     * @param width the width of the banner rectangle, in pixels
     * @param height the height of the banner rectangle, in pixels
     * @param selected true if this item is selected, false otherwise
     */
    public final void paint(final Graphics g, final int x, final int y, final int width,
                    final int height, final boolean selected) {
        // The text is rebuilt lazily on paint. infoLoaded is never set back to true here, so it is
        // rebuilt on every paint after the first change.
        if (!infoLoaded) {
            updateTitle();
        }

        // The title is updated before the base paint, so this paint already draws the new text.
        super.paint(g, x, y, width, height, selected);
    }

    /**
     * Designates this track item as the current track
     *
     * @param selected true if this item is selected, false otherwise
     */
    public final void setSelected(final boolean selected) {
        if (selected) {
            // The track becomes the current track before the meta widget is marked dirty, so the
            // redraw shows the new track. Deselection changes neither.
            MenuPage.setCurrentTrack(trackInfo);

            // mark the meta widget
            Component metaWidget = (Component) Widget.getWidgetById(metaId);

            // With no widget under metaId, nothing is marked. A widget that is not a Component
            // throws ClassCastException at the cast.
            if (metaWidget != null) {
                metaWidget.markDirty(false);
            }
        }

        // Runs for both selection and deselection, after the current-track update.
        super.setSelected(selected);
    }

    /**
     * Sets the text title according to the display scheme specified by this
     * track item and the track metadata in the TrackDataObj
     */
    private void updateTitle() {
        // Any display mode other than 1, 2 or 3 leaves the text unchanged. A null title or artist
        // is appended as "null".
        switch (displayMode) {
            case 1:
                // Example: title "Paper Hearts" and artist "Lena Grey" give "Paper Hearts - Lena
                // Grey".
                setText(new StringBuffer().append(trackInfo.title)
                                .append(" - ")
                                .append(trackInfo.artist)
                                .toString());

                break;

            case 2:
                // The title is passed as it is, null included.
                setText(trackInfo.title);

                break;

            case 3:
                // Example: the same track gives "Lena Grey - Paper Hearts".
                setText(new StringBuffer().append(trackInfo.artist)
                                .append(" - ")
                                .append(trackInfo.title)
                                .toString());

                break;
        }
    }

    /**
     * Does nothing
     */
    public final boolean handleKey(final int code) {
        return false;
    }

    /**
     * Does nothing
     */
    public final boolean handleKeyEvent(final int keyCode) {
        return false;
    }
}
