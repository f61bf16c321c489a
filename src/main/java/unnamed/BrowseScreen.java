/*
 * A Browse menu page: hasContent lays out a body page from the "SCID" widget with borders, then
 * one list row per genre label, each leading to the same "Titles " page. buildContent clears the
 * current track.
 */
package unnamed;

public final class BrowseScreen extends MenuPage {

    public BrowseScreen() {
        pageName = "Browse";
    }

    /**
     * Builds one menu row per entry in genres, in stored order. An empty genre list gives an
     * empty menu.
     */
    public final boolean hasContent() {
        rootView = addBodyPage((LayoutRows) Widget.getWidgetById("SCID"));
        finishControl(rootView);
        addMenuBorders(rootView, 0);
        String[] labels = new String[genres.size()];
        String[] pages = new String[genres.size()];
        boolean[] rowEnabled = new boolean[genres.size()];
        StringSlice genre;
        for (int i = 0; i < genres.size(); i++) {
            genre = (StringSlice) genres.elementAt(i);
            labels[i] = genre.asString();
            // Every row targets the same page name, trailing space included.
            pages[i] = "Titles ";
            rowEnabled[i] = true;
        }
        // Same call shape as the error and purchase pages. They pass textHeight + 5 + 2 where this
        // passes 2, which is their addMenuBorders offset plus 2, as here with offset 0.
        buildMenuList(rootView, true, labels, pages, rowEnabled, 0, 2);
        BasicCanvas.pageParser.leaveSection(rootView);
        return false;
    }

    public final void buildContent() {
        setCurrentTrack(null);
    }

    public final void onUpdate() {
    }
}
