/*
 * Ringtone list page: hasContent calls showMessage with /getMyRingers.php, adds a metaAgent group
 * of size screenWidth by 84, borders, and a track list that starts empty at 86. buildContent
 * removes this page from navigator history.
 */
package unnamed;

public final class MyRingtonesPage extends MenuPage {
    public MyRingtonesPage() {
        pageName = "My Ringtones";
    }

    public final boolean hasContent() {
        showMessage("/getMyRingers.php", false);
        rootView = addBodyPage((LayoutRows) Widget.getWidgetById("SCID"));

        String metaId = "metaAgent";
        addGroup("metaAgent", 0, 0, screenWidth, 84, rootView, false);

        addMenuBorders(rootView, 84);

        String[] noTracks = new String[0];
        boolean[] noFlags = new boolean[0];
        // All column arrays are empty, so the list shows no rows until it is filled elsewhere.
        buildTrackList(rootView, metaId, noTracks, noTracks, noTracks, noTracks, "Move Window", noFlags, 1, 0, 86);

        BasicCanvas.pageParser.leaveSection(rootView);
        return true;
    }

    public final void buildContent() {
        FrameworkCanvas.navigator.removeFromHistory(this);
    }

    public final void onUpdate() {
    }
}
