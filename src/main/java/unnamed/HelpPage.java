/*
 * Builds a help screen whose content depends on the page it was opened from. checkParentDetails
 * turns that context into a state from 1 to 4, and it runs both in hasContent, before the widgets
 * are built, and on every redraw. The state then chooses the softkey labels, icon size, text box
 * position and text. The constructor builds the about text into a static field, which the about
 * state (3) shows. Calling requestMoveWindow beforehand makes the next state check look only at
 * whether the current page is "Move Window".
 */
package unnamed;

/**
 * HelpPage shows the help text, the about text, or the cut editing
 * instructions, depending on the page it was opened from.
 */
public final class HelpPage extends MenuPage {
    /**
     * Static, so each new HelpPage rebuilds it and the latest construction wins.
     */
    private static String aboutText = "";
    private static boolean moveWindowPending = false;
    /**
     * Starts at 1, so the labels and text have a valid state before checkParentDetails first runs.
     */
    private int state = 1;

    /**
    * Sets the page title and builds the about text
    */
    public HelpPage() {
        pageName = "Help";
        aboutText = AppConstants.ABOUT_TEXT;

        // The version, or "0.1" if none is set, is followed by "." and the build number; with
        // build 17 and no version the text ends in "0.1.17".
        if (AppInfo.instance.version != null) {
            aboutText = new StringBuffer().append(aboutText)
                            .append(AppInfo.instance.version)
                            .toString();
        } else {
            aboutText = new StringBuffer().append(aboutText).append("0.1").toString();
        }

        aboutText = new StringBuffer().append(aboutText)
                        .append(".")
                        .append(AppInfo.instance.getBuildNumber())
                        .toString();

        // A "Custom-About" application property, if present, is added after a blank line.
        String customAbout = BasicCanvas.getMidlet().getAppProperty("Custom-About");

        if (customAbout != null) {
            aboutText = new StringBuffer().append(aboutText)
                            .append("\n\n")
                            .append(customAbout)
                            .toString();
        }
    }

    /**
     * Builds the help page content.
     */
    public final boolean hasContent() {
        checkParentDetails();

        PageWidgetParser parser = BasicCanvas.pageParser;
        // The page body is attached to the "SCID" widget and finished before the icon and text box
        // are added to it.
        rootView = MenuPage.addBodyPage((LayoutRows) Widget.getWidgetById("SCID"));
        MenuPage.finishControl(rootView);

        // display the help arrow icon
        MenuPage.addImageItem("HELP_ARROWS", (MenuPage.screenWidth -
                        48) / 2, 5, 48,
                        48, rootView,
                        false, "help_arrows", getIconSize());

        // display the text box
        int textBoxYpos = getTextBoxTop();

        // The box fills the rest of the screen with a 5-pixel margin; on a 320-pixel-high screen
        // with a top of 58, its height is 320 - 58 - 5 = 257.
        TextBoxWidget textBoxWidget = (TextBoxWidget) MenuPage.addControl("TB", "TEXTBOX", 5,
                        textBoxYpos, (MenuPage.screenWidth - 10),
                        (MenuPage.screenHeight - textBoxYpos - 5),
                        rootView, true);
        MenuPage.setTextFonts(textBoxWidget, getHelpText(), "normal", "normal");
        parser.leaveSection(rootView);

        return false;
    }

    public final void buildContent() {
    }

    /**
     * We don't need to update any of the fields on the help page.
     */
    public final void onUpdate() {
    }

    /**
     * Redraw
     */
    public final void redraw() {
        // Check the parent window to determine what content to
        // load up for the left/right softkeys.
        checkParentDetails();
        super.redraw();
    }

    /**
     * Check the parent window to determine what content to load up for
     * the left/right softkeys.
     */
    private void checkParentDetails() {
        try {
            // The pending flag is cleared on first use, so a later call falls through to the full
            // check below.
            if (moveWindowPending) {
                moveWindowPending = false;

                if (FrameworkCanvas.navigator.currentPage.matchesName("Move Window")) {
                    state = 2; // second screen of help content
                } else {
                    state = 1; // first screen of help content
                }
            } else { // otherwise we need to get details about what got us here
                String currentNodeName;
                // The text of the row's type-301 agent is URL-encoded before it is compared with
                // "About"; with no such row the text is "", which never matches.
                Component node = (Component) Widget.getWidgetById("STD_ROW_AGENT_F");

                if (node != null) {
                    currentNodeName = ((TextAgent) Component.agentOf(node, 301)).text;
                    currentNodeName = ServerConfig.urlEncode(currentNodeName);
                } else {
                    currentNodeName = "";
                }

                // The "Move Window" check comes first, so it wins over the "About" match.
                if (FrameworkCanvas.navigator.currentPage.matchesName("Move Window")) {
                    state = 2; // second screen of help content
                } else if ("About".equals(currentNodeName)) {
                    state = 3;
                } else if (FrameworkCanvas.navigator.currentPage.matchesName("Checkout")) {
                    // Entering the Checkout state also updates the canvas and marks the menu busy,
                    // and this repeats on every redraw while the state holds.
                    state = 4;
                    BasicCanvas.instance.update();
                    MenuPage.setBusy(true);
                } else {
                    state = 1; // first screen of help content
                }
            }
        } catch (Exception e) {
            // On any failure the state keeps its previous value.
            ErrorLog.logError("HelpPage.checkParentDetails", e);
        }
    }

    public static void requestMoveWindow() {
        moveWindowPending = true;
    }

    public static String emptyLabel() {
        return "";
    }

    public static String emptySubtitle() {
        return "";
    }

    /**
     * State 4 offers "Continue"; states 1 to 3 offer only "Back", and any other value gives an
     * empty label.
     */
    public final String getLeftLabel() {
        switch (state) {
            case 1:
            case 2:
            case 3:
                return "Back";

            case 4:
                return "Continue";

            default:
                return "";
        }
    }

    public final String getRightLabel() {
        switch (state) {
            case 1:
            case 2:
            case 3:
                return "Back";

            case 4:
                return "LoadPage";

            default:
                return "";
        }
    }

    public final String getCenterLabel() {
        switch (state) {
            case 1:
            case 2:
            case 3:
                return "";

            case 4:
                return "Move Window";

            default:
                return "";
        }
    }

    private int getIconSize() {
        // States 2 and 4 use the smaller icon size and push the text box to 58, which is below the
        // 48-pixel icon drawn at y 5.
        if ((state == 2) || (state == 4)) {
            return 1;
        } else {
            return 3;
        }
    }

    private int getTextBoxTop() {
        if ((state == 2) || (state == 4)) {
            return 58;
        } else {
            return 5;
        }
    }

    private String getHelpText() {
        String helpMsg = "";

        // States 2 and 4 share the cut editing instructions, 3 shows the about text, and any
        // unmatched state returns "".
        switch (state) {
            case 1:
                helpMsg = "Once you have purchased a song to create your ringtone, edit the ringtone by using the directional keypad.\n\nOnce your ringtone is complete, press the center key or \'OK\' to download the ringtone to your handset.\n\nONLY ONE DOWNLOAD PER PURCHASE IS ALLOWED.\n\nYour previous purchases can be found in \"My Ringtones\" on the HomePage.";

                break;

            case 2:
            case 4:
                helpMsg = "HOLD the UP/DOWN/LEFT/RIGHT keys to create your cut of this song.\n\nHOLD the LEFT & RIGHT keys to change where the cut starts.  HOLD the UP & DOWN keys to change where the cut stops.\n\nPress the center key or \'OK\' when finished.\n\nThe maximum length of songs that are available for editing varies by the capabilities of your device.  Your device is capable of selecting ringtones from the first 7 minutes of songs.";

                break;

            case 3:
                helpMsg = aboutText;

                break;
        }

        return helpMsg;
    }
}
