package unnamed;

public final class PurchaseScreen extends MenuPage {

    public PurchaseScreen() {
        pageName = "Purchase";
        enabled = false;
    }

    /**
     * The confirmation request is sent before the page is drawn. getCurrentTrack must be non-null
     * here, or the URL build throws.
     */
    public final boolean hasContent() {
        PageWidgetParser xml = BasicCanvas.pageParser;
        TrackDataObj selectedTrack = getCurrentTrack();
        showMessage("/confirmPurchase.php?disc=" + selectedTrack.sourceUrl + "&cut=" + selectedTrack.mediaUrl + "&state=" + TrackDataObj.KIND_ALT, false);
        rootView = addBodyPage((LayoutRows) Widget.getWidgetById("SCID"));
        TextBoxWidget msg;
        // The same layout as ErrorScreen: text height is the screen height minus 48, and the menu
        // starts 7 pixels below the text.
        int textHeight = (screenHeight - 18 - 30);
        msg = (TextBoxWidget) addControl("TB", "CONFIRMATION_TEXT", 15, 15, screenWidth - 30, textHeight, rootView, false);
        setTextFonts(msg, "Ringtone purchase complete!", "normal", "");
        finishControl(rootView);
        addMenuBorders(rootView, textHeight + 5);
        String hrefs[] = new String[1];
        String icons[] = new String[1];
        boolean showIcons[] = new boolean[1];
        hrefs[0] = "Hit \"OK\" to continue";
        icons[0] = "Move Window";
        showIcons[0] = true;
        buildMenuList(rootView, true, hrefs, icons, showIcons, 0, textHeight + 5 + 2);
        xml.leaveSection(rootView);
        return true;
    }

    public final void buildContent() {
        FrameworkCanvas.navigator.clearHistory();
    }

    public final void onUpdate() {
    }
}
