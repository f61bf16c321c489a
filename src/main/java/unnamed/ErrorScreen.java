/*
 * An error page whose message, OK label and OK target depend on the static code set with
 * setErrorCode before the page is built. hasContent fills a text box with the message and adds a
 * single menu row, and buildContent clears the navigator history. Codes 1 and 2 both lead to the
 * same home page. Any other code leaves the message, label and target empty.
 */
package unnamed;

public final class ErrorScreen extends MenuPage
{
    /**
     * Shared by every instance and kept until set again. The starting -1 matches no case, so the
     * default branch runs.
     */
    private static int errorCode = -1;
    public static void setErrorCode(int code) {
        errorCode = code;
    }

    public ErrorScreen()
    {
        pageName = "Error";
        enabled = false;
    }

    public final boolean hasContent()
    {
        PageWidgetParser parser=  BasicCanvas.pageParser;
        rootView = addBodyPage((LayoutRows) Widget.getWidgetById("SCID"));
        TextBoxWidget textBox;
        // Both 18 and 30 are taken off the screen height. The box sits 15 pixels in from the top
        // and left, with width minus 30 for equal side margins. For example, a 320-high screen
        // gives a 272-high box.
        int textHeight = (screenHeight - 18 - 30);
        textBox = (TextBoxWidget) addControl("TB", "CONFIRMATION_TEXT", 15, 15, screenWidth - 30,  textHeight, rootView, false);
        String targetPage = "";
        String message = "";
        String label = "";
        switch(errorCode)
        {
            case 1:
                targetPage = "Make-UR-Tones";
                message = "Network connection failed.  Please try again later.";
                label = "Hit \"OK\" to go home";
                break;
            case 2:
                targetPage = "Make-UR-Tones";
                message = "There was an error trying to play this content. Please try again later or select another song.";
                label = "Hit \"OK\" to go home";
                break;
            default:
                break;
        }
        setTextFonts(textBox, message, "normal", "");
        finishControl(rootView);
        // Both offsets derive from textHeight: the borders at textHeight + 5, and the list 2
        // further. With textHeight 272, these are 277 and 279.
        addMenuBorders(rootView, textHeight+5);
        String labels[] = new String[1];
        String pages[] = new String[1];
        boolean rowEnabled[] = new boolean[1];
        labels[0] = label;
        pages[0] = targetPage;
        rowEnabled[0] = true;
        buildMenuList(rootView, true, labels, pages, rowEnabled, 0, textHeight + 5 + 2);
        parser.leaveSection(rootView);
        return false;
    }

    public final void buildContent()
    {
        FrameworkCanvas.navigator.clearHistory();
    }

    public final void onUpdate() {}
}
