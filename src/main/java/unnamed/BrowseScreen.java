package unnamed;

public final class BrowseScreen extends MenuPage {

    public BrowseScreen() {
        pageName = "Browse";
    }

    /**
     * Builds one menu row per entry in pageHistory, in stored order. An empty history gives an
     * empty menu.
     */
    public final boolean hasContent() {
        rootView = addBodyPage((LayoutRows) Widget.getWidgetById("SCID"));
        finishControl(rootView);
        addMenuBorders(rootView, 0);
        String[] hrefs = new String[pageHistory.size()];
        String[] icons = new String[pageHistory.size()];
        boolean[] showIcons = new boolean[pageHistory.size()];
        StringSlice title;
        for (int i = 0; i < pageHistory.size(); i++) {
            title = (StringSlice) pageHistory.elementAt(i);
            hrefs[i] = title.asString();
            icons[i] = "Titles ";
            showIcons[i] = true;
        }
        buildMenuList(rootView, true, hrefs, icons, showIcons, 0, 2);
        BasicCanvas.pageParser.leaveSection(rootView);
        return false;
    }

    public final void buildContent() {
        // Clears the current track when the menu is chosen.
        setCurrentTrack((TrackDataObj) null);
    }

    public final void onUpdate() {
    }
}
