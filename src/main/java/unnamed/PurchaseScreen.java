/*
 * A purchase confirmation page. hasContent passes showMessage a confirmPurchase path built from
 * the current track's disc and cut and TrackDataObj.KIND_ALT, then shows a fixed success text and
 * one OK row leading to "Move Window". buildContent clears navigation history.
 */
package unnamed;

public final class PurchaseScreen extends MenuPage {

    public PurchaseScreen() {
        pageName = "Purchase";
        enabled = false;
    }

    public final boolean hasContent() {
        PageWidgetParser parser = BasicCanvas.pageParser;
        // A current track must be set, because a null one throws on the disc field read.
        TrackDataObj selectedTrack = getCurrentTrack();
        showMessage("/confirmPurchase.php?disc=" + selectedTrack.disc + "&cut=" + selectedTrack.cut + "&state=" + TrackDataObj.KIND_ALT, false);
        rootView = addBodyPage((LayoutRows) Widget.getWidgetById("SCID"));
        TextBoxWidget textBox;
        // Same layout as the error page: a box 15 pixels in, screenHeight minus 48 tall.
        int textHeight = (screenHeight - 18 - 30);
        textBox = (TextBoxWidget) addControl("TB", "CONFIRMATION_TEXT", 15, 15, screenWidth - 30, textHeight, rootView, false);
        setTextFonts(textBox, "Ringtone purchase complete!", "normal", "");
        finishControl(rootView);
        addMenuBorders(rootView, textHeight + 5);
        String labels[] = new String[1];
        String pages[] = new String[1];
        boolean rowEnabled[] = new boolean[1];
        labels[0] = "Hit \"OK\" to continue";
        pages[0] = "Move Window";
        rowEnabled[0] = true;
        buildMenuList(rootView, true, labels, pages, rowEnabled, 0, textHeight + 5 + 2);
        parser.leaveSection(rootView);
        // Returns true, where the browse and error pages return false.
        return true;
    }

    public final void buildContent() {
        FrameworkCanvas.navigator.clearHistory();
    }

    public final void onUpdate() {
    }
}
