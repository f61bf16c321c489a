package unnamed;

/**
 * The page is built with enabled false. Its only action returns to the home page.
 */
public final class ErrorScreen extends MenuPage
{
    private static int errorCode = -1;
    public static void setErrorCode(int err) {
        errorCode = err;
    }

    public ErrorScreen()
    {
        pageName = "Error";
        enabled = false;
    }

    public final boolean hasContent()
    {
        PageWidgetParser xml=  BasicCanvas.connection;
        rootView = addBodyPage((LayoutRows) Widget.getWidgetById("SCID"));
        TextBoxWidget msg;
        // Leaves room below the text for the one-line menu. For example, on a 320-high screen the
        // text box is 272 high.
        int textHeight = (screenHeight - 18 - 30);
        msg = (TextBoxWidget) addControl("TB", "CONFIRMATION_TEXT", 15, 15, screenWidth - 30,  textHeight, rootView, false);
        String code = "";
        String error = "";
        String selection = "";
        // Only codes 1 and 2 have text. Any other value, including the initial -1, shows an empty
        // message and an empty menu label.
        switch(errorCode)
        {
            case 1:
                code = "Make-UR-Tones";
                error = "Network connection failed.  Please try again later.";
                selection = "Hit \"OK\" to go home";
                break;
            case 2:
                code = "Make-UR-Tones";
                error = "There was an error trying to play this content. Please try again later or select another song.";
                selection = "Hit \"OK\" to go home";
                break;
            default:
                break;
        }
        setTextFonts(msg, error, "normal", "");
        finishControl(rootView);
        addMenuBorders(rootView, textHeight+5);
        String hrefs[] = new String[1];
        String icons[] = new String[1];
        boolean showIcons[] = new boolean[1];
        hrefs[0] = selection;
        icons[0] = code;
        showIcons[0] = true;
        buildMenuList(rootView, true, hrefs, icons, showIcons, 0, textHeight + 5 + 2);
        xml.leaveSection(rootView);
        // Unlike PurchaseScreen, this returns false.
        return false;
    }

    public final void buildContent()
    {
        FrameworkCanvas.navigator.clearHistory();
    }

    public final void onUpdate() {}
}
