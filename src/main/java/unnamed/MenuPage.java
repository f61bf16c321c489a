/*
 * Builds and shows the screens of a widget-based menu UI on a shared canvas. Static helpers create
 * each widget through a factory, register it by id with the current BasicCanvas.pageParser,
 * position it, and attach it under a parent at that parent's absolute position. The layout stacks
 * a 20-high header, a content area screenHeight high and a 15-high footer, so computeLayout must
 * run before buildMainPage or every size is 0. Each concrete page keeps its built view in
 * rootView, and show either redraws that cache or calls hasContent and passes the result on to
 * displayNewPage. Static fields also hold app-wide state, such as the current track, busy and
 * loading flags, that every page shares.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Has functionality common to views as well as factory and change page
 * methods.
 */
public abstract class MenuPage {
    /**
     * findPage and matchesName compare against this name, and show uses it as the title except for
     * "Move Window", which gets a blank title.
     */
    public String            pageName        = "Page";

    public abstract boolean  hasContent();
    public abstract void  buildContent();
    public abstract void onUpdate();

    /**
     * All three sizes stay 0 until computeLayout runs; screenHeight leaves out the 20-high header
     * and the 15-high footer.
     */
    public static int        screenHeight    = 0;
    public static int        screenWidth        = 0;
    /**
     * This initializer runs at class load, while screenWidth is still 0, so contentWidth is 0
     * until computeLayout sets it again.
     */
    public static int        contentWidth    = screenWidth - 0;

    public boolean            enabled         = true;

    /**
     * pageArt and genres are static, so a single instance of each is shared by every page.
     */
    public static ImageInfo pageArt         = new ImageInfo();

    public static Vector    genres          = new Vector();

    /* Keep track of the state of the app */
    private static boolean  loading         = false;
    private static boolean  busy            = false;
    /**
     * finish() only ever sets this to true; nothing in this class clears it again.
     */
    private static boolean  finished        = false;

    /* Keep track of the current track data for this screen */
    private static String            trackTitle = "";
    private static String            trackArtist = "";
    /**
     * These track fields are static, so the same current track, index and label are seen from
     * every page object.
     */
    private static TrackDataObj        currentTrack;
    /**
     * Holds -1 until setCurrentIndex is first called.
     */
    private static int                currentIndex = -1;
    private static String            currentLabel = "";

    /**
     * Calculate the width and height of the on-screen content of this
     * page.
     */
    public static void computeLayout() {
        screenWidth = percentWidth(100);
        // Example: a 176 by 208 canvas gives screenWidth 176 and screenHeight 208 - 20 - 15 = 173,
        // where 20 and 15 match the header and footer heights used by addHeader and addSoftkeys.
        screenHeight = percentHeight(100) - 20 - 15;
        contentWidth = screenWidth - 0;
    }

    /* Track the root view of the page as it changes on-screen. */
    public AgentCache rootView = null;

    /**
     * Redraws the page from its cached root view.
     */
    public void redraw() {
        // takeSection comes before setSection, which installs the cached rootView as the parser's
        // section; addBodyPage uses the same takeSection-first order before entering a new body.
        PageWidgetParser.takeSection();
        PageWidgetParser.setSection(this.rootView);
    }

    /**
     * Clear the pages content cache.
     */
    public final void reset() {
        // With rootView cleared, the next show calls hasContent instead of redrawing the cache.
        this.rootView = null;
    }

    /**
     * Refresh the cache and redraw.
     */
    public final void refresh() {
        // If rootView is still set, this only redraws the cached view; call reset first to force
        // hasContent to run again.
        this.show(false);
    }

    /**
     * Display the given page in focus on-screen.
     */
    public final void show(boolean newPage) {
        // BasicCanvas.instance must be a FrameworkCanvas, or this cast throws ClassCastException.
        BasicCanvas fc = (FrameworkCanvas) BasicCanvas.instance;
        // Unused pages are released and every timer is cancelled before the cached view is redrawn
        // or content is checked.
        FrameworkCanvas.navigator.releaseUnusedPages();

        // Clear the Global list of cached events/timers
        MenuPage.clearCache();

        // The page with this name is taken out of navigator history every time it is shown.
        if (this.pageName.equals("Make-UR-Tones")) {
            FrameworkCanvas.navigator.removeFromHistory(this);
        }

        boolean cachePage = false;
        // Trace of the displayNewPage arguments: on a cache hit, cachePage stays false, giving
        // (true, newPage, true); on a miss where hasContent returns true, they are (true, true,
        // false); on a miss where it returns false, they are (true, newPage, true).
        if (this.rootView != null) {
            // Hit on the cache, redraw it.
            this.redraw();
        } else {
            // Check the content and if its good, flag to cache it.
            cachePage = this.hasContent();
        }

        // The parser is marked dirty on every show, whether the view came from the cache or not.
        BasicCanvas.pageParser.markDirty(true);
        // set page title
        String newTitle = this.matchesName("Move Window") ? ""
                : this.pageName;
        this.setPageTitle(newTitle);
        // The first argument is always true; the other two depend on newPage and on cachePage as
        // set above.
        fc.displayNewPage(true, newPage || cachePage, !cachePage);
    }

    /**
     * Given a page name, return a page instance if one is available.
     */
    public static MenuPage findPage(String pageName) {
        // Scans pages in navigator order and returns the first page whose name matches, so with
        // duplicate names only the earliest is found; it returns null when none match. A null
        // entry in pages, or a null pageName, throws NullPointerException.
        MenuPage[] pages = FrameworkCanvas.navigator.pages;

        for (int count = 0; count < pages.length; count++) {
            MenuPage page = pages[count];

            if (page.matchesName(pageName)) {
                return page;
            }
        }

        return null;
    }

    /**
     * @return true if this page matches the passed name, false otherwise.
     * @param pageNameVal
     *            A name to match this page to.
     */
    public final boolean matchesName(String pageNameVal) {
        // The comparison is case-sensitive, and a null argument throws NullPointerException.
        return pageNameVal.equals(this.pageName);
    }

    /**
     * Clear all cached data events.
     */
    public static void clearCache() {
        // Cancelling every timer through TimerMgr is the only thing clearCache does.
        TimerMgr.cancelAll();
    }

    /**
     * Rebuild the main page and show this page.
     */
    public final void rebuild() {
        // Rebuilds every shared layer and replaces BasicCanvas.pageParser before the page is shown
        // as new.
        buildMainPage();
        this.show(true);
    }

    /**
     * Show the alert screen with the given message
     */
    public static void showMessage(String message, boolean backTwo) {
        // backTwo is passed to BasicCanvas.sendMessage unchanged.
        BasicCanvas.sendMessage(message, backTwo);
    }

    public static void setCurrentTrack(TrackDataObj track) {
        currentTrack = track;
    }
    public static TrackDataObj getCurrentTrack() {
        return currentTrack;
    }
    public static void setCurrentIndex(int index) {
        currentIndex = index;
    }
    public static int getCurrentIndex() {
        return currentIndex;
    }
    public static void setCurrentLabel(String label) {
        currentLabel = label;
    }
    public static String getCurrentLabel() {
        return currentLabel;
    }
    public static void setBusy(boolean busy) {
        MenuPage.busy = busy;
    }
    public static boolean getBusy() {
        return busy;
    }
    public static void setLoading(boolean loading) {
        MenuPage.loading = loading;
    }
    public static boolean getLoading() {
        return MenuPage.loading;
    }
    public static void finish() {
        finished = true;
    }
    public static boolean getFinished() {
        return finished;
    }
    public static void setTrackTitle(String trackTitle) {
        MenuPage.trackTitle = trackTitle;
    }
    public static String getTrackTitle() {
        return trackTitle;
    }
    public static void setTrackArtist(String trackArtist) {
        MenuPage.trackArtist = trackArtist;
    }
    public static String getTrackArtist() {
        return trackArtist;
    }

    /**
     * Create a control and attach it under the given parent control.
     */
    public static MatrixWidget addControl(final String rootType,
            final String controlId, final int controlX, final int controlY,
            final int controlWidth, final int controlHeight,
            final MatrixWidget parentAgent, final boolean focusable) {
        // The control is registered and positioned first; only then does attachControl read the
        // parent's absolute position for the offset.
        MatrixWidget control = addNamedControl(rootType, controlId, controlX,
                controlY, controlWidth, controlHeight);
        attachControl(control, parentAgent, focusable);
        return control;
    }

    /**
     * Create a control but don't add it.
     */
    public static MatrixWidget addNamedControl(final String rootType,
            final String controlId, final int controlX, final int controlY,
            final int controlWidth, final int controlHeight) {
        // The factory result must be a MatrixWidget, or this cast throws ClassCastException.
        MatrixWidget control = (MatrixWidget) WidgetFactory
                .create(rootType);
        return placeControl(control, controlId, controlX, controlY,
                controlWidth, controlHeight);
    }

    public static MatrixWidget placeControl(MatrixWidget control,
            String controlId, int controlX, int controlY, int controlWidth,
            int controlHeight) {
        // Registration always goes to the current BasicCanvas.pageParser, so widgets built for the
        // alert and loading groups are also registered in the base page's parser that
        // createBaseLayer installed.
        BasicCanvas.pageParser.registerWidget(controlId, control);
        control.setPosition(controlX, controlY);
        // The width and height are passed to setAnchor; setPosition above takes only x and y.
        control.setAnchor(controlWidth, controlHeight);
        return control;
    }

    public static void finishControl(final MatrixWidget control) {
        // The list builders call this on each row template right after creating it and before
        // adding the row's agent.
        control.addColumn();
    }

    public static void attachControl(MatrixWidget control,
            MatrixWidget parent, boolean focusable) {
        // The child's offset is taken from the parent's absolute position at the moment of
        // attaching, so the parent should already be placed and attached.
        control.setOffset(parent.getAbsoluteX(),
                parent.getAbsoluteY());
        control.selected = focusable;
        // The focusable flag chooses which addChild overload is used (ToggleItem or Widget) and is also stored
        // as the selected state.
        if (focusable) {
            parent.addChild(control);
        } else {
            parent.addChild((Widget) control);
        }
        control.markDirty(true);
    }

    /**
     * Returns the percentage of the view's current width.
     */
    public static int percentWidth(final int percentage) {
        // Multiplying before dividing keeps precision; for example, 50 percent of a 175-wide
        // canvas is 8750 / 100 = 87, truncated.
        return (percentage * BasicCanvas.canvasWidth()) / 100;
    }

    /**
     * Returns the percentage of the view's current height.
     */
    public static int percentHeight(final int percentage) {
        // Same integer arithmetic as percentWidth: 100 percent of a 208-high canvas gives 208.
        return (percentage * BasicCanvas.canvasHeight()) / 100;
    }

    /**
     * Builds the root-level view with the shared layers, background,
     * header, content area and softkeys.
     */
    public static void buildMainPage() {
        // Any exception is logged and not thrown, and the steps after the failing one are skipped,
        // which leaves a partly built page.
        try {
            BasicCanvas fc = BasicCanvas.instance;

            // Runs first because it replaces BasicCanvas.pageParser, which the later helpers use
            // to register widgets.
            PageWidgetParser basePage = createBaseLayer(fc);
            /* Load the images used across the app */
            addMainImages();

            /* This is used to inform the user of error conditions */
            buildAlertPage(fc);

            // Like the alert page, the loading page is built before any base layer and registers
            // its widgets in the new pageParser.
            buildLoadingPage(fc);

            // The base layers are attached in this order: background, header, content area, then
            // softkeys.
            addBackground(basePage);
            addHeader(basePage);

            // The content area is added after the header and before the softkeys, which places it
            // at y=20 between the two bars.
            addContentArea(basePage);

            addSoftkeys(basePage);

        } catch (Exception e) {
            ErrorLog.logError("MenuPage.buildMainPage()", e);
        }
    }

    /**
     * Load all of the system wide images.
     */
    public static void addMainImages() {
        // A single try block wraps both loops, so the first image that fails to load stops every
        // image after it, and the error is only logged.
        try {
            String[] sharedImages = { "trans_background", "menu_border",
                    "menu_select", "softkey_highlight", "home_promo",
                    "HDR", "bell_icon", "BUTTON", "ALRTDG",
                    "loading", "load_bkgd", "load_button",
                    "control_start", "control_duration",
                    "left_enabled", "left_fire",
                    "right_enabled", "right_fire",
                    "up_enabled", "up_fire",
                    "down_enabled", "down_fire",
                    "search", "help_arrows"
            };

            for (int i = 0; i < sharedImages.length; i++) {
                // Each image is read from the root of the resources with a .png suffix, such as
                // "/menu_select.png", and registered under the bare id.
                Image imgObj = Image.createImage("/"
                        + sharedImages[i] + ".png");
                Widget.addImageById(sharedImages[i], imgObj);
            }

            String[] imageItems = {
              "background"
            };

            for (int i = 0; i < imageItems.length; i++) {
                // The background is the only image loaded as a .jpg.
                Image imgObj = Image.createImage("/"
                        + imageItems[i] + ".jpg");
                Widget.addImageById(imageItems[i], imgObj);
            }
        } catch (Exception e) {
            ErrorLog.logError("MenuPage.addMainImages()", e);
        }
    }

    public static PageWidgetParser createBaseLayer(BasicCanvas fc) {
        // A fresh parser replaces the old one, so widgets registered earlier are not in it; every
        // later placeControl call registers into this one.
        BasicCanvas.pageParser = new PageWidgetParser("");
        PageWidgetParser basePage = BasicCanvas.pageParser;
        basePage.setAnchor(screenWidth, screenHeight);
        return basePage;
    }

    public static ToggleGroup buildAlertPage(BasicCanvas fc) {
        final int margin = 6;

        /* A new View to be used for Alert items */
        BasicCanvas.alertGroup = new ToggleGroup("");
        ToggleGroup alertPage = BasicCanvas.alertGroup;
        alertPage.setAnchor(screenWidth, screenHeight);
        alertPage.visible = true;

        // The 146 by 168 box is centred; with screenWidth 176 and screenHeight 173, x = (176 -
        // 146) / 2 = 15 and y = (173 - 168) / 2 = 2.
        Component alertbox = (Component) MenuPage.addControl("AG", "outerBorder", (screenWidth - 146) / 2, (screenHeight - 168) / 2,
            146, 168, alertPage, true);
        ((RectFrameWidget)Component.agentOf(alertbox, 401)).frameColor = 0x888888;

        // The inner box is inset by 1 on each side, so 146 - 2 = 144 wide and 168 - 2 = 166 high.
        Component innerAlertbox = (Component) MenuPage.addControl("AG", "innerBorder", 1, 1,
            144, 166, alertbox, true);
        ((RectFrameWidget)Component.agentOf(innerAlertbox, 401)).frameColor = 0x000000;

        // The dialog image fills the whole inner box, and every alert element below is placed
        // relative to it.
        Component alert = MenuPage.addImageItem("ALRT", 0, 0, 144, 166,
                innerAlertbox, true, "ALRTDG", 2);

        // The title row is 13 high at (6, 6); the message box starts below it at 21 + 6 = 27.
        Component alertTitle = MenuPage.addTextItem("TITLE",
                margin, margin, 134, 13, alert, false,
                "", "big", "");
        ((TextAgent)Component.agentOf(alertTitle, 301)).setAnchor(3);

        TextBoxWidget alertText = (TextBoxWidget) MenuPage.addControl(
                "TB", "MSG", margin, 21 + margin, 144 - 2 * margin, 111, alert, true);
        MenuPage.setTextFonts(alertText, "", "normal", "");
        alertPage.applyAttribute(alertText, "PAD", new StringSlice("6"));
        alertPage.applyAttribute(alertText, "FRMCS", new StringSlice("0x00000000"));
        alertText.setProperty("CMD", "OK");

        // The button sits at x = 33 and y = 144; at 80 wide it spans 33 to 113 of the 144-wide
        // box, and its bottom at 164 stays inside the 166 height.
        Component button = MenuPage.addTextItem("ALRTBTN",
                margin + 27, 138 + margin, 80, 20, alert, false,
                "OK", "normal", "");
        MenuPage.setImageSource(button, "BUTTON", 1);
        ((TextAgent)Component.agentOf(button, 301)).setAnchor(3);

        return alertPage;
    }

    public static ToggleGroup buildLoadingPage(BasicCanvas fc) {
        /* A new View to be used for Loading items */
        BasicCanvas.loadingGroup = new ToggleGroup("");
        ToggleGroup loadingPage = BasicCanvas.loadingGroup;
        loadingPage.setAnchor(screenWidth, screenHeight);
        /* Create the load rectangle */
        Component loadBox = MenuPage.addImageItem("load_bkgd", (screenWidth - 72) / 2, 20 + (screenHeight - 72) / 2, 72, 72,
            loadingPage, true, "load_bkgd", 1);
        ((TextAgent)Component.agentOf(loadBox, 301)).setAnchor(3);
        // The animation fills the 72 by 72 box at its origin, so it is drawn exactly over the
        // box's background image.
        AnimatedImageWidget animAgent = (AnimatedImageWidget) MenuPage.addControl(
            "ANIM", "loading", 0, 0, 72, 72, loadBox, true);
        MenuPage.setImageIds(animAgent, "loading", "1", loadingPage);
        animAgent.setProperty("NUMANIM", "24");
        return loadingPage;
    }

    /**
     * The height 20 + screenHeight + 15 spans header, content and footer; after computeLayout on a
     * 208-high canvas, this is 20 + 173 + 15 = 208.
     */
    public static MatrixWidget addBackground(PageWidgetParser basePage) {
        /* The Background Image */
        return MenuPage.addImageItem("background", 0, 0, screenWidth,
                20 + screenHeight + 15, basePage, false, "background", 1);
    }

    public static LayoutRows addContentArea(PageWidgetParser basePage) {
        // The content area starts at y = 20, right under the header, and is screenHeight high, so
        // it ends where the footer begins.
        LayoutRows contentArea = (LayoutRows) MenuPage.addControl("SN", "SCID", 0, 20,
                screenWidth, screenHeight, basePage, true);
        basePage.applyAttribute(contentArea, "V", new StringSlice("F"));

        return contentArea;
    }

    public static MatrixWidget addHeader(PageWidgetParser basePage) {
        /* Create the fixed top header bar */
        Component headerBar = MenuPage.addImageItem("HDID", 0, 0, screenWidth,
                20, basePage, false, "HDR", 1);
        MenuPage.addImageItem("bell_icon", 5, 2, 25, 20,
                headerBar, false, "bell_icon", 1);
        // setPageTitle looks the title up by the id TTID. It starts at x = 30, after the icon, and
        // is the only focusable item in the header.
        MenuPage.addTextItem("TTID", 30, 0,
                screenWidth, 20, headerBar, true, "", "bigWhiteOnBlack", "bigBlackOnWhite");
        return headerBar;
    }

    public static MatrixWidget addSoftkeys(PageWidgetParser basePage) {
        /* Create the fixed bottom footer bar */
        Component footer = MenuPage.addImageItem("FTID", 0,
                20 + screenHeight, screenWidth, 15, basePage, false, "softkey_highlight", 2);
        // The left softkey is 60 by 15 at x = 5 inside the footer.
        Component leftPanel = (Component) MenuPage.addControl("AG", "SLID",
                5, 0, 60, 15, footer, false);
        MenuPage.setTextStyle(leftPanel, "Help",
                "big", "");
        // The argument is null; setAction passes it on unchanged.
        MenuPage.setAction(leftPanel, "Help", null);

        // The right softkey mirrors the left one's 5 margin: with screenWidth 176, x = 176 - 60 -
        // 5 = 111 and its right edge is at 171. It starts with empty text and an empty command.
        Component rightPanel = (Component) MenuPage.addControl("AG",
                "SRID", screenWidth - 60 - 5, 0, 60, 15,
                footer, false);
        MenuPage.setTextStyle(
                rightPanel, "", "big", "");
        ((TextAgent)Component.agentOf(rightPanel, 301)).setAnchor(10);
        MenuPage.setAction(rightPanel, "", null);
        return footer;
    }

    /**
     * Sets the page title that appears in the BasicCanvas.
     */
    public static void setPageTitle(final String title) {
        // Any exception from the TTID lookup or the casts is logged and not thrown, so calling
        // this before addHeader leaves no title and does not abort show.
        try {
            TextAgent titleWidget = (TextAgent) Component
                    .agentOf((Component) Widget.getWidgetById("TTID"), 301);
            titleWidget.setText(title);
        } catch (Exception e) {
            ErrorLog.logError("MenuPage.setPageTitle()", e);
        }
    }

    public static AgentCache addBodyPage(LayoutRows pageBase) {
        // Releases the parser's current section first, then enters the new body as the section;
        // redraw later swaps a cached body back in with setSection.
        PageWidgetParser.takeSection();
        // The body fills the whole content area, screenWidth by screenHeight at the origin of
        // pageBase.
        AgentCache bodyPage = (AgentCache)addControl("BD", "BDID", 0, 0, screenWidth,
                screenHeight, pageBase, true);
        BasicCanvas.pageParser.enterSection(bodyPage);
        return bodyPage;
    }

    public static Component addHomePromo(AgentCache pageBody) {
        // The promo runs across contentWidth and is 93 high at the top of the body, which is the
        // space addMenuBorders can leave above its borderY.
        return MenuPage.addImageItem("home_promo", 0, 0,
                contentWidth, 93, pageBody, false,    "home_promo", 1);
    }

    public static Component addTextItem(final String itemId,
            final int itemX,
            final int itemY,
            final int itemW,
            final int itemH,
            final MatrixWidget parent,
            final boolean focusable,
            final String text,
            final String textFont,
            final String focusFont) {
        Component item = (Component) addControl("AG", itemId, itemX, itemY,
                itemW, itemH, parent, focusable);
        setTextStyle(item, text, textFont, focusFont);
        return item;
    }

    /**
     * Sets the text and both font names as named string properties on the widget, whereas
     * setTextStyle sets them through the item's text agent.
     */
    public static void setTextFonts(Widget node, String text,
            String textFont, String focusFont) {
        node.setProperty("TX", text);
        node.setProperty("FONT", textFont);
        node.setProperty("FFONT", focusFont);
    }

    /**
     * Fetches the text agent once per assignment; the focus font is set as a field and not through
     * a setter.
     */
    public static void setTextStyle(Component item, String text,
            String textFont, String focusFont) {
        ((TextAgent) Component.agentOf(item, 301)).setText(text);
        ((TextAgent) Component.agentOf(item, 301)).setFontName(textFont);
        ((TextAgent) Component.agentOf(item, 301)).focusFontName = focusFont;
    }

    public static void setAction(Component item,
            String command, String argument) {
        ((ActionHandler) Component.agentOf(item, 1001)).setCommand(command);
        ((ActionHandler) Component.agentOf(item, 1001)).setArgument(argument);
    }

    public static void setImageIds(Widget imageObj, String idleImage,
            String idleMode, PageWidgetParser parser) {
        // Applies the attributes through the parser passed in, which need not be
        // BasicCanvas.pageParser; buildLoadingPage passes the loading group.
        parser.applyAttribute(imageObj, "IID", new StringSlice(idleImage));
        parser.applyAttribute(imageObj, "IMMD", new StringSlice(idleMode));
    }

    public static Component addImageItem(final String itemId,
            final int itemX,
            final int itemY,
            final int itemW,
            final int itemH,
            final MatrixWidget parent,
            final boolean focusable,
            final String img,
            final int mode) {
        Component item = (Component) addControl("AG", itemId, itemX, itemY,
                itemW, itemH, parent, focusable);
        setImageSource(item, img, mode);
        return item;
    }

    /**
     * The mode goes to setDrawMode unchanged; the callers in this class pass 1, 2 or 4.
     */
    public static void setImageSource(final Component item, String img, int mode) {
        ((ImageWidget)Component.agentOf(item, 201)).imageName = img;
        ((ImageWidget)Component.agentOf(item,
                201)).setDrawMode(mode);
    }

    /**
     * Adds the top border and the background behind the menu items.
     */
    public static void addMenuBorders(final AgentCache pageBase, final int borderY) {
        // Example: with screenHeight 173 and borderY 93, the border covers rows 93 to 94 and the
        // background starts at 95 with height 173 - 93 - 2 = 78, ending at the content bottom.
        int borderHeight = 2;

        /* The Top Border */
        MenuPage.addImageItem("menu_border", 0, borderY, screenWidth,
                borderHeight, pageBase, false, "menu_border", 2);

        /* The Background behind the menu items */
        MenuPage.addImageItem("trans_background", 0,
                borderY + borderHeight, screenWidth, screenHeight
                        - borderY - borderHeight, pageBase, false,
                "trans_background", 4);
    }

    public static Component addGroup(
            final String groupId,
            final int groupX,
            final int groupY,
            final int groupWidth,
            final int groupHeight,
            final MatrixWidget parent,
            final boolean focusable) {
        Component group = (Component) MenuPage.addControl("AG", groupId,
                groupX, groupY, groupWidth, groupHeight, parent, focusable);
        Component.agentOf(group, 304);
        return group;
    }

    public static ListMenu buildMenuList(final AgentCache contents, boolean focusable,
            final String[] items, String[] pages, boolean[] rowEnabled,
            final int startX, final int startY) {
        int length = items.length;
        // The list is always screenWidth wide whatever startX is, and screenHeight - startY high;
        // with 173 and startY 95 it is 78 high, room for four 18-high rows.
        ListMenu menuList = (ListMenu) addControl("MLW", "menulist",
               startX, startY, screenWidth, screenHeight - startY, contents, focusable);

        // The focused row template is built first and has chaining suppressed; its agent uses the
        // menu_select image with black-on-white text, while the plain row below uses
        // white-on-black, both with padding 10.
        TemplateWidget focusedTemplate = (TemplateWidget) addControl("T", "STD_ROW_F",
            0, 0, screenWidth, 18, menuList, focusable);
        focusedTemplate.suppressChaining();
        MenuPage.finishControl(focusedTemplate);
        Component focusedAgent = MenuPage.addImageItem("STD_ROW_AGENT_F", 0, 0, screenWidth,
            18, focusedTemplate, focusable, "menu_select", 2);
        ((TextAgent)Component.agentOf(focusedAgent, 301)).setFontName("bigBlackOnWhite");
        ((TextAgent)Component.agentOf(focusedAgent, 301)).setPadding(10);

        TemplateWidget template = (TemplateWidget) addControl("T", "STD_ROW",
               0, 0, screenWidth, 18, menuList, focusable);
        MenuPage.finishControl(template);
        Component agent = (Component) addControl("AG", "STD_ROW_AGENT",
               0, 0, screenWidth, 18, template, focusable);
        ((TextAgent)Component.agentOf(agent, 301)).setFontName("bigWhiteOnBlack");
        ((TextAgent)Component.agentOf(agent, 301)).setPadding(10);

        // pages and rowEnabled must each hold at least items.length entries or
        // ArrayIndexOutOfBoundsException is thrown; item text is inserted into the row markup
        // unescaped.
        for (int i = 0; i < length; i++) {
            // Every row names the STD_ROW template and the STD_ROW_AGENT item, and fires LoadPage
            // with pages[i]; for example, item "News" with page "NewsPage" gives
            // <ITEM><I>STD_ROW_AGENT</I><DATA><TEXT><TX>News</TX></TEXT><FCMD><CMD>LoadPage</CMD><CMDD>NewsPage</CMDD></FCMD></DATA></ITEM>.
            menuList.addEntry(rowEnabled[i],"STD_ROW",
                new StringSlice("<ITEM><I>" + "STD_ROW_AGENT" + "</I><DATA>" +
                    "<TEXT><TX>" + items[i] +
                    "</TX></TEXT><FCMD><CMD>" + "LoadPage" + "</CMD><CMDD>" + pages[i] + "</CMDD></FCMD>" +
                    "</DATA></ITEM>"));
        }
        return menuList;
    }

    public static ListMenu buildTrackList(final AgentCache contents, String metaId,
            final String[] titles, String[] artists, String[] albums,
            String[] coverArtIds, String page, boolean[] rowEnabled,
            final int displayMode, final int startX, final int startY) {
        int length = titles.length;
        // Uses the same list sizing as buildMenuList, but everything here is created focusable.
        ListMenu menuList = (ListMenu) addControl("MLW", "menulist",
               startX, startY, screenWidth, screenHeight - startY, contents, true);
        TemplateWidget focusedTemplate = (TemplateWidget) addControl("T", "STD_ROW_F", 0, 0, screenWidth, 18,
                menuList, true);
        focusedTemplate.suppressChaining();
        MenuPage.finishControl(focusedTemplate);
        // The focused track row carries the LoadPage command with one page argument and the
        // metaId, so every row leads to the same page.
        Component focusedAgent = MenuPage.addImageItem("STD_ROW_TRACK_F", 0, 0, screenWidth, 18,
            focusedTemplate, true, "menu_select", 2);
        ((ActionHandler)Component.agentOf(focusedAgent, 1001)).setCommand("LoadPage");
        ((ActionHandler)Component.agentOf(focusedAgent, 1001)).setArgument(page);
        ((TrackAgent)Component.agentOf(focusedAgent, 303)).setFontName("bigBlackOnWhite");
        ((TrackAgent)Component.agentOf(focusedAgent, 303)).setPadding(10);
        ((TrackAgent)Component.agentOf(focusedAgent, 303)).metaId = metaId;
        ((TrackAgent)Component.agentOf(focusedAgent, 303)).displayMode = displayMode;

        // A second pair of templates, STD_ROW_2_F and STD_ROW_2, holds plain text rows with the
        // same fonts and padding as the track rows.
        TemplateWidget focusedTextTemplate = (TemplateWidget) addControl("T", "STD_ROW_2_F", 0, 0, screenWidth, 18,
            menuList, true);
        focusedTextTemplate.suppressChaining();
        MenuPage.finishControl(focusedTextTemplate);
        Component focusedTextAgent = MenuPage.addImageItem("STD_ROW_TEXT_F", 0, 0, screenWidth, 18,
            focusedTextTemplate, true, "menu_select", 2);
        ((TextAgent)Component.agentOf(focusedTextAgent, 301)).setFontName("bigBlackOnWhite");
        ((TextAgent)Component.agentOf(focusedTextAgent, 301)).setPadding(10);

        // The plain track row differs from the focused one in font and in having no command,
        // metaId or select image.
        TemplateWidget template = (TemplateWidget) addControl("T", "STD_ROW", 0, 0, screenWidth,
            18, menuList, true);
        MenuPage.finishControl(template);
        Component agent = (Component) addControl("AG", "STD_ROW_TRACK", 0, 0, screenWidth, 18,
            template, true);
        ((TrackAgent)Component.agentOf(agent, 303)).setFontName("bigWhiteOnBlack");
        ((TrackAgent)Component.agentOf(agent, 303)).setPadding(10);
        ((TrackAgent)Component.agentOf(agent, 303)).displayMode = displayMode;

        TemplateWidget textTemplate = (TemplateWidget) addControl("T", "STD_ROW_2", 0, 0, screenWidth, 18,
            menuList, true);
        MenuPage.finishControl(textTemplate);
        Component textAgent = (Component) addControl("AG", "STD_ROW_TEXT", 0, 0, screenWidth, 18,
            textTemplate, true);
        ((TextAgent)Component.agentOf(textAgent, 301)).setFontName("bigWhiteOnBlack");
        ((TextAgent)Component.agentOf(textAgent, 301)).setPadding(10);

        // artists, albums, coverArtIds and rowEnabled must all hold at least titles.length entries;
        // the values are inserted into the row markup unescaped.
        for (int i = 0; i < length; i++) {
            // The fields appear in the order title, album, artist, cover id, unlike the parameter
            // order; for example, title "Song", artist "Art", album "Alb" and cover "c1" give
            // <TRACK><TTL>Song</TTL><ALB>Alb</ALB><ART>Art</ART><CAID>c1</CAID></TRACK>.
            menuList.addEntry(rowEnabled[i],"STD_ROW",
                new StringSlice("<ITEM><I>" + "STD_ROW_TRACK" + "</I><DATA>" +
                    "<TRACK><TTL>" + titles[i] +
                    "</TTL><ALB>" + albums[i] + "</ALB><ART>" + artists[i] +
                    "</ART><CAID>" + coverArtIds[i] + "</CAID></TRACK>" +
                    "</DATA></ITEM>"));
        }
        return menuList;
    }
}
