/*
 * Shows the ringtone editor for the current track. Unless the current page is "Purchase", it first
 * sends an addToMyRingers request for the track. hasContent builds the editor, the borders and an
 * OK item, and sets moved. buildContent then runs in one of two ways. If moved is set, it clears
 * the flag and resets playback. Otherwise it sets the page title and switches playback to mode 1.
 */
package unnamed;

/**
 * Page that adds the current track to the user's ringtones (unless the current
 * action is a purchase) and shows the ringtone editor.
 */

public final class MoveWindowPage extends MenuPage {

    /**
     * Tells buildContent whether hasContent ran just before it.
     */
    private boolean moved = false;

    public MoveWindowPage() {
        this.pageName = "Move Window";
    }

    public final void onUpdate() {
        // The key repeat delay is 500 ms on update and 100 ms while the editor builds.
        BasicCanvas.setRepeatDelay(500L);
        PlaybackControl.getInstance().pausePlayback();
    }

    public final void buildContent() {
        BasicCanvas.setRepeatDelay(100L);
        if (!moved) {
            setPageTitle(FrameworkCanvas.navigator.currentPage.pageName);
            PlaybackControl.getInstance().setMode(1);
        } else {
            moved = false;
            PlaybackControl.getInstance().reset();
        }
    }

    public final boolean hasContent() {

        moved = true;
        TrackDataObj trackDataObj = getCurrentTrack();
        // A purchase skips the add request, so the track is not added a second time.
        if (!FrameworkCanvas.navigator.getCurrentName().equals("Purchase")) {
            String message = "/addToMyRingers.php?disc=" + ServerConfig.urlEncode(trackDataObj.disc) +
                    "&cut=" + ServerConfig.urlEncode(trackDataObj.cut) +
                    "&state=" + TrackDataObj.KIND_ALT;
            showMessage(message, true);
        }
        // Clears navigation history.
        FrameworkCanvas.navigator.clearHistory();
        rootView = addBodyPage((LayoutRows) Widget.getWidgetById("SCID"));

        finishControl(rootView);
        addControl("ER", "EDITRINGER", 0, 20, screenWidth, screenHeight - 25,
                rootView, true);
        addMenuBorders(rootView, screenHeight - 25);
        ((ImageWidget) Component.agentOf((Component) Widget.getWidgetById("menu_border"), 201)).
                setDrawMode(3);
        ((ImageWidget) Component.agentOf((Component) Widget.getWidgetById("trans_background"), 201)).
                setDrawMode(3);
        Component okItem = addImageItem("OK", 0, (screenHeight - 25) + 2,
                screenWidth, 18, rootView, false, "menu_select", 3);
        setTextStyle(okItem, "", "bigBlackOnWhite", "");
        ((TextAgent) Component.agentOf(okItem, 301)).setPadding(5);

        BasicCanvas.pageParser.leaveSection(rootView);
        return true;
    }

}
