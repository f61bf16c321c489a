/*
 * Subscription confirmation page, created disabled. hasContent calls showMessage with
 * /confirmSubscription.php, adds a text box holding the congratulation text, borders, and a single
 * "OK" entry leading to Checkout. For example, screenHeight 320 gives a 272-high box, borders at
 * 277 and the list at 279. buildContent clears all navigator history.
 */
package unnamed;

public final class SubscriptionPage extends MenuPage {
    public SubscriptionPage() {
        pageName = "Subscription";
        enabled = false;
    }

    public final boolean hasContent() {
        PageWidgetParser parser = BasicCanvas.pageParser;
        showMessage("/confirmSubscription.php", false);
        rootView = addBodyPage((LayoutRows) Widget.getWidgetById("SCID"));

        int controlHeight = screenHeight - 18 - 30;
        TextBoxWidget textBox = (TextBoxWidget) addControl("TB", "CONFIRMATION_TEXT", 15, 15, screenWidth - 30, controlHeight, rootView, false);
        setTextFonts(textBox, "Congratulations, you are now subscribed!", "normal", "");

        finishControl(rootView);

        int contentStartY = controlHeight + 5;
        addMenuBorders(rootView, contentStartY);

        String[] labels = {
                "Hit \"OK\" to continue"
        };
        String[] pages = {
                "Checkout"
        };
        boolean[] rowEnabled = {
                true
        };

        buildMenuList(rootView, true, labels, pages, rowEnabled, 0, contentStartY + 2);
        parser.leaveSection(rootView);
        return true;
    }

    public final void buildContent() {
        FrameworkCanvas.navigator.clearHistory();
    }

    public final void onUpdate() {
    }
}
