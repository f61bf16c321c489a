package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The top-level canvas that manages the application lifecycle.
 * Extends BasicCanvas with page navigation structure and UI message handling.
 */
public final class FrameworkCanvas extends BasicCanvas {

    public static PageStructure navigator;
    private boolean pageValid = true;
    private HelpPage helpPage;

    public FrameworkCanvas(String s) {
        super(s);
        // The canvas registers the shared inherited instance as its command listener, so
        // commandAction receives every menu and soft-key command.
        setCommandListener(instance);

        // Data buffers are allocated before any page can load, because processMessages reads
        // received pages out of DataBuffer.
        DataBuffer.createBuffers(ServerConfig.RETRY_COUNT, ServerConfig.TIMEOUT_MS);

        // The listener is assigned before start() so the audio thread never runs without a
        // playback target. A failed start is only logged and construction continues.
        AudioThread.getInstance().listener = PlaybackControl.getInstance();
        try {
            AudioThread.getInstance().start();
        } catch (Exception e) {
            ErrorLog.logError("FrameworkCanvas.constructor start audio thread", e);
        }

        // Data source pools 0 and 1 are each limited to one connection.
        DataSourcePool.getInstance().setMaxConnections(0, 1);
        DataSourcePool.getInstance().setMaxConnections(1, 1);

        // Fonts are loaded before the home page is shown, since page building can call getStyle.
        pageA = CustomFont.loadFont("normal");
        pageB = CustomFont.loadFont("big");
        pageC = CustomFont.loadFont("bigWhiteOnBlack");
        pageD = CustomFont.loadFont("bigBlackOnWhite");

        idle = false;
        timer = new TimerMgr();

        // The navigator is created last, after buffers, audio, fonts and timer exist, because
        // showHomePage may use any of them.
        navigator = new PageStructure();
        navigator.showHomePage();
    }

    /** Maps style name to a font instance. */
    public final CustomFont getStyle(String s) {
        // An unknown style name returns null, so callers must check the result. A null name
        // throws.
        if (s.equals("normal")) return pageA;
        if (s.equals("big")) return pageB;
        if (s.equals("bigWhiteOnBlack")) return pageC;
        if (s.equals("bigBlackOnWhite")) return pageD;
        return null;
    }

    /** Delegates to MIDP Canvas.getGameAction(). */
    public final int gameAction(int keyCode) {
        return instance.getGameAction(keyCode);
    }

    /** Delegates to MIDP Canvas.getKeyCode(), with FIRE mapped to key code -5. */
    private static int keyCodeOf(int gameAction) {
        // FIRE always maps to -5 whatever the device reports. keyPressed relies on this to forward
        // FIRE to the soft-key components.
        if (Canvas.FIRE == gameAction)
            return -5;
        return instance.getKeyCode(gameAction);
    }

    /** Loads the named page from the navigation structure. */
    public final void onCommand(String pageName) {
        navigator.loadPage(pageName);
    }

    /** Drains the UI message queue: loads received pages, shows error pages and updates preview controls. */
    public final void update() {
        ValueBox payload;
        // Drains the whole queue on each call and stops only when nextAlert returns null.
        while ((payload = MessageManager.nextAlert()) != null) {
            switch (payload.value) {
                case 1: {
                    IntHolder element = ((BoundCell) payload).target;
                    // Only type 9 elements carry page data. Other types are dropped.
                    if (element.value == 9) {
                        ItemData pageData = (ItemData) element;

                        // The byte count is the offset header (offset plus part), and falls back to the
                        // length read when that sum is zero or negative. For example, 0, 0 and 512
                        // give 512.
                        int dataSize = pageData.offset + pageData.part;
                        if (dataSize <= 0)
                            dataSize = pageData.length;

                        // Strips any query string from the pending URL. A "?" at index 0 does not
                        // count, so the whole URL is kept.
                        int delimPos = pendingUrl.indexOf("?");
                        String rawId = (delimPos > 0) ? pendingUrl.substring(0, delimPos) : pendingUrl;
                        // The page data url must contain "?", because the substring call throws when
                        // indexOf returns -1.
                        String reqId = pageData.url.substring(0, pageData.url.indexOf("?"));

                        // The pending path may stand anywhere in reqId, at its start too (an
                        // absolute url); an empty one (a cancelled first request) matches nothing.
                        // The request path also matches when it contains the page script name.
                        boolean pathMatch = rawId.length() > 0 && reqId.indexOf(rawId) >= 0 ||
                                reqId.indexOf(ServerConfig.PAGE_SCRIPT) > 0;

                        // A response for a different request is discarded and the current page is
                        // marked invalid.
                        if (!pathMatch) {
                            pageValid = false;
                        } else {
                            try {
                                // The buffer id selects the buffer and is passed to loadPage
                                // as parseImageItems' vector number.
                                DataBuffer buf = DataBuffer.getBuffer(pageData.bufferId);
                                StringSlice data = new StringSlice(new String(buf.data, 0, dataSize));
                                loadPage(data, dataSize, pageData.bufferId);
                            } catch (Exception e) {
                                ErrorLog.logError("FrameworkCanvas.processUIMsg exception from loadPage", e);
                            }
                        }
                    } else {
                        String err = "FrameworkCanvas.processUIMsg queue received an unhandled ContentElement of type = "
                                + element.value;
                    }
                    break;
                }
                case 2:
                    // Acts once per pending error. Both flags are cleared before the Error page
                    // loads, so repeated type 2 messages do nothing.
                    if (needsLayout == true) {
                        deferred = false;
                        needsLayout = false;
                        resetModes();
                        ErrorScreen.setErrorCode(1);
                        navigator.loadPage("Error");
                    }
                    break;
                case 101: {
                    String pageName = navigator.currentPage.pageName;
                    if ("Move Window".equals(pageName)) {
                        CutEditorWidget iw = (CutEditorWidget) Widget.getWidgetById("EDITRINGER");
                        if (iw != null) iw.reset();
                    } else if ("Checkout".equals(pageName) || "Last Chance".equals(pageName)) {
                        Component tw = (Component) Widget.getWidgetById("PREVIEW");
                        if (tw != null) {
                            // Child id 305 of PREVIEW is assumed to exist and to be a ListingPage.
                            ListingPage mlm = (ListingPage) Component.agentOf(tw, 305);
                            mlm.showStop();
                        }
                    }
                    break;
                }
                case 102: {
                    if ("Checkout".equals(navigator.currentPage.pageName) ||
                            "Last Chance".equals(navigator.currentPage.pageName)) {

                        Component tw = (Component) Widget.getWidgetById("PREVIEW");
                        if (tw != null) {
                            ListingPage mlm = (ListingPage) Component.agentOf(tw, 305);
                            mlm.resetLabel();
                        }
                    }
                    break;
                }
                case 103: {
                    // Type 103 always shows the Error page with code 2, unlike type 2, which needs
                    // needsLayout.
                    resetModes();
                    ErrorScreen.setErrorCode(2);
                    navigator.loadPage("Error");
                    break;
                }
                default: {
                    String err = "FrameworkCanvas.processUIMsg queue received an unhandled message of type = "
                            + payload.value;
                    break;
                }
            }
        }
    }

    public final void onResume() {
        // On resume the display is set small, timers are paused, the loading animation restarts
        // and the list layer becomes active.
        setTickInterval(AppConstants.SIZE_SMALL);
        pauseTimers();
        AnimatedImageWidget iw = (AnimatedImageWidget) Widget.getWidgetById("loading");
        if (iw != null) iw.resetAnimation();
        forceRepaint = true;
        checkButtons();
        lockSync(true);
    }

    /** Updates soft button labels based on visibility state. */
    public final void checkButtons() {
        // The left and right soft-key updates sit in separate try blocks, so a failure on one side
        // still lets the other side update.
        try {
            // Nothing happens until a page widget parser exists and a page is current.
            if (null != connection) {
                if (null != navigator.currentPage) {

                    Component tb = (Component) Widget.getWidgetById("SLID");
                    if (tb != null) {
                        String leftLabelFont, leftSoftKey, centerSoftKey;
                        leftLabelFont = "";
                        leftSoftKey = "";
                        centerSoftKey = "";

                        if (navigator.currentPage.matchesName("Help")) {
                            MenuPage.setTextStyle(tb, HelpPage.emptyLabel(), "big", leftLabelFont);
                            MenuPage.setTrackFields(tb, HelpPage.emptySubtitle(), null);
                            // Every branch ends by showing the component with this page's labels.
                            tb.setVisible(true);
                        } else if (!navigator.currentPage.enabled) {
                            MenuPage.setTextStyle(tb, leftSoftKey, "big", leftLabelFont);
                            MenuPage.setTrackFields(tb, centerSoftKey, null);
                            tb.setVisible(true);
                        } else if (navigator.currentPage.matchesName("Move Window")) {
                            CutEditorWidget iw = (CutEditorWidget) Widget.getWidgetById("EDITRINGER");
                            // While the EDITRINGER widget is active, the Move Window page shows
                            // empty soft keys.
                            if (iw != null && iw.active == true) {
                                MenuPage.setTextStyle(tb, leftSoftKey, "big", leftLabelFont);
                                MenuPage.setTrackFields(tb, centerSoftKey, null);
                                tb.setVisible(true);
                            } else {
                                leftSoftKey = "Help";
                                centerSoftKey = "SoftKeyHelp";
                                MenuPage.setTextStyle(tb, leftSoftKey, "big", leftLabelFont);
                                MenuPage.setTrackFields(tb, centerSoftKey, null);
                                tb.setVisible(true);
                            }
                        } else {
                            leftSoftKey = "Help";
                            centerSoftKey = "SoftKeyHelp";
                            MenuPage.setTextStyle(tb, leftSoftKey, "big", leftLabelFont);
                            MenuPage.setTrackFields(tb, centerSoftKey, null);
                            tb.setVisible(true);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLog.logError("FrameworkCanvas.checkButtons() issue setting leftSoftKey. ", ex);
        }
        try {
            if (null != connection) {
                if (null != navigator.currentPage) {
                    Component tb = (Component) Widget.getWidgetById("SRID");
                    if (tb != null) {
                        String leftLabelFont, leftSoftKey, rightSoftKey, centerSoftKey;
                        leftLabelFont = "";
                        leftSoftKey = "Back";
                        rightSoftKey = "";
                        centerSoftKey = null;

                        if (navigator.currentPage.matchesName("Make-UR-Tones")) {
                            leftSoftKey = "Exit";
                            rightSoftKey = "Exit";
                            MenuPage.setTextStyle(tb, leftSoftKey, "big", leftLabelFont);
                            MenuPage.setTrackFields(tb, rightSoftKey, centerSoftKey);
                            tb.setVisible(true);
                        } else if (navigator.currentPage.matchesName("Help")) {
                            // This cast relies on the page named "Help" being a HelpPage.
                            leftSoftKey = ((HelpPage) navigator.currentPage).getLeftLabel();
                            rightSoftKey = ((HelpPage) navigator.currentPage).getRightLabel();
                            centerSoftKey = ((HelpPage) navigator.currentPage).getCenterLabel();
                            MenuPage.setTextStyle(tb, leftSoftKey, "big", leftLabelFont);
                            MenuPage.setTrackFields(tb, rightSoftKey, centerSoftKey);
                            tb.setVisible(true);

                        } else if (navigator.currentPage.matchesName("WARNING")) {
                            leftSoftKey = "";
                            rightSoftKey = "";
                            MenuPage.setTextStyle(tb, leftSoftKey, "big", leftLabelFont);
                            MenuPage.setTrackFields(tb, rightSoftKey, centerSoftKey);
                            tb.setVisible(true);

                        } else {
                            leftSoftKey = "Back";
                            rightSoftKey = "Back";
                            MenuPage.setTextStyle(tb, leftSoftKey, "big", leftLabelFont);
                            MenuPage.setTrackFields(tb, rightSoftKey, centerSoftKey);
                            tb.setVisible(true);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLog.logError("FrameworkCanvas.checkButtons() issue setting rightSoftKey. ", ex);
        }

    }

    private static void goBack() {
        navigator.goBack();
    }

    /**
     * Parses and renders a server document. Reads tagged sections (PHS, PDS,
     * PGD, PID, etc.) from the script, populates the appropriate layer, and
     * calls displayNewPage to show the result.
     */
    private void loadPage(StringSlice sb, int size, int offset) {
        // Parsing works on a copy, so the caller's slice is left unchanged.
        StringSlice saved = sb.copy();
        boolean haveContent = false, keepAlert = true;
        try {
            transitioning = true;
            needsLayout = false;
            String section;
            lastUrl = pendingUrl;

            // An optional outer "P" tag is unwrapped so its body is scanned as the section list.
            section = TagScanner.readTagName(saved);
            if (section.equals("P")) {
                saved.assignFrom(TagScanner.readTagBody(saved, section));
            }
            // Sections are read in document order until no tag remains.
            while ((section = TagScanner.readTagName(saved)) != null) {
                StringSlice data = TagScanner.readTagBody(saved, section);

                if (section.equals("PHS")) {
                    // PHS replaces the page parser. PBS, PGD and PID sections that come before it
                    // are skipped while connection is null.
                    connection = new PageWidgetParser(lastUrl);
                    connection.setAnchor(width, height);
                    connection.parseTopLevel(data);

                } else if (section.equals("PBS")) {
                    if (connection != null) {
                        // Timers are cancelled before scoped widgets are parsed. Only a PBS
                        // section sets haveContent.
                        TimerMgr.cancelAll();
                        PageWidgetParser.takeSection();
                        connection.parseScopedWidgets(data);
                        haveContent = true;
                    }

                } else if (section.equals("PDS")) { // declare overlay layer
                    // Each layer declaration (PDS, PAS, PLS) creates a fresh layer. Its data and
                    // image sections must come later to reach it.
                    loadingGroup = new ToggleGroup(lastUrl);
                    loadingGroup.setAnchor(width, height);
                    loadingGroup.render(data);

                } else if (section.equals("PAS")) { // declare audio layer
                    alertGroup = new ToggleGroup(lastUrl);
                    alertGroup.setAnchor(width, height);
                    alertGroup.render(data);

                } else if (section.equals("PLS")) { // declare list layer
                    spareGroup = new ToggleGroup(lastUrl);
                    spareGroup.setAnchor(width, height);
                    spareGroup.render(data);

                } else if (section.equals("PGD")) {
                    if (connection != null) {
                        connection.parseItems(data);
                    }
                } else if (section.equals("AGD")) {
                    if (alertGroup != null) {
                        alertGroup.parseItems(data);
                    }
                } else if (section.equals("LGD")) {
                    if (spareGroup != null) {
                        spareGroup.parseItems(data);
                    }
                } else if (section.equals("OGD")) {
                    if (loadingGroup != null) {
                        loadingGroup.parseItems(data);
                    }
                } else if (section.equals("PID")) {
                    if (connection != null) {
                        connection.parseImageItems(data, size, offset);
                    }
                } else if (section.equals("AID")) {
                    if (alertGroup != null) {
                        alertGroup.parseImageItems(data, size, offset);
                    }
                } else if (section.equals("LID")) {
                    if (spareGroup != null) {
                        spareGroup.parseImageItems(data, size, offset);
                    }
                } else if (section.equals("OID")) {
                    if (loadingGroup != null) {
                        loadingGroup.parseImageItems(data, size, offset);
                    }
                } else if (section.equals("PLATFORM")) {
                    String payload = data.asString();
                    // Absolute URLs are sent as they are. Other values are treated as relative and
                    // prefixed with the base URL.
                    if (payload.startsWith("http")) {
                        payload = data.asString();
                    } else {
                        payload = ServerConfig.BASE_URL + data.asString();
                    }
                    sendPage(payload);
                } else if (section.equals("LOADPAGE")) {
                    needsLayout = false;
                    transitioning = false;
                    onCommand(data.asString());
                    // LOADPAGE navigates elsewhere, so the alert is not kept when the page is
                    // displayed.
                    keepAlert = false;
                } else if (section.equals("SUB")) {
                    String subToken = data.asString();
                    if (subToken.equals("T")) {
                        MenuPage.finish();
                    }
                } else if (section.equals("SUBURL")) {
                    data.asString();
                } else if (section.equals("RENEW")) {
                    MenuPage.setTrackTitle(data.asString());
                } else if (section.equals("RLEFT")) {
                    // A non-numeric RLEFT value throws, the outer catch logs it, and the remaining
                    // sections are not parsed.
                    MenuPage.setCurrentIndex(Integer.parseInt(data.asString()));
                }
            }

        } catch (Exception e) {
            ErrorLog.logError("FrameworkCanvas.loadPage", e);
        } finally {
            // Runs even after an exception, so a page is always displayed and busy handling
            // finishes.
            displayNewPage(haveContent, true, keepAlert);
        }
    }

    /** Fills the background with a solid black rectangle before rendering. */
    public final void fillBackground(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
    }

    public final void paintPage(Graphics g) {
        Graphics gg = buffer.getGraphics();
        boolean dirty = true;
        // Layer priority is audio, then list, then overlay, then the base page. Only one is
        // painted per frame.
        if (alertActive && alertGroup != null) {
            // The first layered frame captures the current page into cachedImage. Later frames
            // restore the background from it before the layer paints on top.
            if (cachedImage == null) {
                cachedImage = Image.createImage(width, height);
                Graphics sg = cachedImage.getGraphics();
                sg.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                gg.drawImage(cachedImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            alertGroup.paint(gg, true);
        } else if (forceRepaint && spareGroup != null) {
            if (cachedImage == null) {
                cachedImage = Image.createImage(width, height);
                Graphics sg = cachedImage.getGraphics();
                sg.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                gg.drawImage(cachedImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            spareGroup.paint(gg, true);
        } else if (loadingActive && loadingGroup != null) {
            if (cachedImage == null) {
                cachedImage = Image.createImage(width, height);
                Graphics sg = cachedImage.getGraphics();
                sg.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                gg.drawImage(cachedImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            // Only the overlay honours fullRepaint. The audio and list layers always repaint fully.
            loadingGroup.paint(gg, fullRepaint);
        } else if (connection != null) {
            try {
                // If painting throws, dirty stays true and the buffer is still copied to the
                // screen.
                dirty = connection.paint(gg, fullRepaint);
            } catch (Throwable t) {
                ErrorLog.logError("FrameworkCanvas.paintPage", t);
            }
        }
        if (dirty) {
            g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Dispatches menu and soft-key commands.
     * Maps command labels to navigation actions: back, overlay toggle, exit,
     * about, and soft key help.
     */
    public final void commandAction(Command c, Displayable d) {
        // Commands are ignored until a page parser exists.
        if (connection == null)
            return;
        try {
            switch (c.getCommandType()) {
                case Command.SCREEN:
                    if (c.getLabel().equals("Back")) {
                        FrameworkCanvas.goBack();
                        return;
                    } else if (c.getLabel().equals("Options")) {
                        if (loadingActive) {
                            stopLoading();
                        } else {
                            startLoading();
                        }
                        return;
                    } else if (c.getLabel().equals("Exit") || c.getLabel().equals("Quit")) {
                        quitMidlet();
                        return;
                    } else if (c.getLabel().equals("About")) {
                        stopLoading();
                        String msg = AppConstants.ABOUT_TEXT;
                        // A missing version shows as "0.1", followed by "." and the build number.
                        msg = (AppInfo.instance.version != null) ? (msg + AppInfo.instance.version) : (msg + "0.1");
                        msg += ("." + AppInfo.instance.getBuildNumber());

                        String extra = getMidlet().getAppProperty("Custom-About");
                        if (extra != null)
                            msg += ("\n" + extra);

                        showAlert(AppConstants.APP_TITLE, msg, 0);
                        return;
                    } else if (c.getLabel().equals("Close") || c.getLabel().equals("Done") || c.getLabel().equals("OK")) {
                        resetModes();
                        return;
                    } else if (c.getLabel().equals("SoftKeyHelp")) {
                        HelpPage.requestMoveWindow();
                        navigator.loadPage("Help");
                    }
                    break;
                case Command.BACK:
                    // Back from Move Window always goes to My Ringtones instead of the navigation
                    // history.
                    if (navigator.currentPage.matchesName("Move Window")) {
                        navigator.loadPage("My Ringtones");
                        return;
                    }
                    FrameworkCanvas.goBack();
                    return;
                case Command.HELP:
                    navigator.loadPage("Help");
                    break;
                case Command.EXIT:
                    quitMidlet();
                    break;
            }
        } catch (Exception e) {
            ErrorLog.logError("FrameworkCanvas.commandAction", e);
        }
    }

    /**
     * Routes key events to the active layer, the soft keys or the current page.
     */
    public final void keyPressed(int k) {
        // While the list layer is active, only -6 and -11 are acted on, to restore size when not
        // busy. Every other key is swallowed.
        if (forceRepaint == true && null != spareGroup) {
            switch (k) {
                case -6:
                case -11:
                    if (transitioning) {
                        return;
                    }
                    needsLayout = false;
                    pendingUrl = lastUrl;
                    restoreSize();
                    return;
            }
            return;
        }
        // Keys are ignored while a page is loading or an error is pending.
        if (transitioning || needsLayout) {
            return;
        }
        if (alertActive && null != alertGroup) {
            switch (k) {
                case -6:
                case -11:
                    // When exit is blocked, soft keys on the audio layer are consumed without
                    // leaving alert mode.
                    if (keysLocked) {
                        break;
                    }
                    endAlertMode();
                    break;
                default:
                    alertGroup.setStyle(k);
                    break;
            }
            return;
        }
        if (loadingActive && null != loadingGroup) {
            // The overlay closes when it declines a key.
            if (false == loadingGroup.setStyle(k)) {
                loadingActive = false;
                stopLoading();
            }
            return;
        }
        switch (k) {
            case -6: {
                Component tb = (Component) Widget.getWidgetById("SLID");
                // The SLID component is assumed present, and soft-key presses reach it as FIRE.
                tb.setStyle(keyCodeOf(Canvas.FIRE));
                break;
            }
            case -7:
            case -11: {
                Component tb = (Component) Widget.getWidgetById("SRID");
                tb.setStyle(keyCodeOf(Canvas.FIRE));
                break;
            }
            case -8: {
                if (helpPage != null && (!"".equals(helpPage.getCenterLabel()))) {
                    helpPage.getCenterLabel();
                }
                break;
            }
            default:
                // Start key-repeat tracking on the move window page
                if (lastKeyTime <= 0 && navigator.currentPage.matchesName("Move Window")) {
                    keyCode = k;
                    lastKeyTime = System.currentTimeMillis();
                    heldTime = 0;
                }
                connection.setStyle(k);
                break;
        }
    }

}
