package unnamed;

/**
 * Page that runs a title or artist search and lists the results.
 */

public final class SearchResultsPage extends MenuPage {

    public SearchResultsPage() {
        this.pageName = "Titles";
    }

    public final void onUpdate() { /* intentionally empty */ }

    /**
     * All the work for this page is done here, and buildContent is left empty.
     */
    public final boolean hasContent() {
        String artistName = "";
        String title = "";
        // Display mode 2 (title only) is used for an artist search taken from the row agent window,
        // and mode 1 (title - artist) for a title search from the search entry.
        int displayMode = 1;
        Component focusedRow = (Component) Widget.getWidgetById("STD_ROW_AGENT_F");
        Widget searchEntry = Widget.getWidgetById(SearchPage.entryName);
        if (focusedRow != null) {
            TextAgent rowText = (TextAgent) Component.agentOf(focusedRow, 301);
            // The term is encoded before it goes into the query string.
            artistName = ServerConfig.urlEncode(rowText.text);
            displayMode = 2;
        }
        // The search entry is checked second, so when both widgets exist the title search wins and
        // the artist is cleared.
        if (searchEntry != null) {
            title = ServerConfig.urlEncode(searchEntry.getText());
            artistName = "";
            displayMode = 1;
        }
        // Whichever term was not set stays an empty string, so both parameters are always present
        // in the request.
        String message = "/performSearch.php?title=" + title +
                "&artist=" + artistName;
        showMessage(message, false);
        rootView = addBodyPage((LayoutRows) Widget.getWidgetById("SCID"));
        String metaId = "metaAgent";
        // The meta group fills the top 84 px, and ResultsFor runs from 84 to 104, where the menu
        // border begins.
        addGroup("metaAgent", 0, 0, screenWidth, 84, rootView, false);

        addTextItem("ResultsFor", 0, 84, screenWidth,
                20, rootView, false, "", "bigWhiteOnBlack", "");

        addMenuBorders(rootView, 104);
        String[] noTracks = new String[0];
        boolean[] noFlags = new boolean[0];
        // Empty arrays are passed, so the list starts with no tracks. Results start at y 106, just
        // under the 104 menu border.
        buildTrackList(rootView, metaId, noTracks, noTracks, noTracks, noTracks, "Checkout",
                noFlags, displayMode, 0, 106);
        // Closes the body section before the page reports its content.
        BasicCanvas.pageParser.leaveSection(rootView);
        return true;
    }

    public final void buildContent() {
        /* work already done in hasContent */
    }

}
