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

    public FrameworkCanvas(String title) {
        super(title);
        // The canvas registers the shared inherited instance as its command listener, so
        // commandAction receives every menu and soft-key command.
        setCommandListener(instance);

        // Data buffers are allocated before any page can load, because processMessages reads
        // received pages out of DataBuffer.
        DataBuffer.createBuffers(ServerConfig.BUFFER_COUNT, ServerConfig.BUFFER_SIZE);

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

        // Fonts are loaded before the home page is shown, since page building can call getFont.
        fontNormal = CustomFont.loadFont("normal");
        fontBig = CustomFont.loadFont("big");
        fontWhiteOnBlack = CustomFont.loadFont("bigWhiteOnBlack");
        fontBlackOnWhite = CustomFont.loadFont("bigBlackOnWhite");

        idle = false;
        timer = new TimerMgr();

        // The navigator is created last, after buffers, audio, fonts and timer exist, because
        // showStartPage may use any of them.
        navigator = new PageStructure();
        navigator.showStartPage();
    }

    /** Maps a font name to its loaded font. */
    public final CustomFont getFont(String name) {
        // An unknown font name returns null, so callers must check the result. A null name
        // throws.
        if (name.equals("normal")) return fontNormal;
        if (name.equals("big")) return fontBig;
        if (name.equals("bigWhiteOnBlack")) return fontWhiteOnBlack;
        if (name.equals("bigBlackOnWhite")) return fontBlackOnWhite;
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
        ValueBox message;
        // Drains the whole queue on each call and stops only when nextAlert returns null.
        while ((message = MessageManager.nextAlert()) != null) {
            switch (message.type) {
                case 1: {
                    IntHolder element = ((ContentAlert) message).element;
                    // Only type 9 elements carry page data. Other types are dropped.
                    if (element.type == 9) {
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
                        String pendingPath = (delimPos > 0) ? pendingUrl.substring(0, delimPos) : pendingUrl;
                        // The page data url must contain "?", because the substring call throws when
                        // indexOf returns -1.
                        String requestPath = pageData.url.substring(0, pageData.url.indexOf("?"));

                        // The pending path may stand anywhere in requestPath, at its start too (an
                        // absolute url); an empty one (a cancelled first request) matches nothing.
                        // The request path also matches when it contains the page script name.
                        boolean pathMatch = pendingPath.length() > 0 && requestPath.indexOf(pendingPath) >= 0 ||
                                requestPath.indexOf(ServerConfig.PAGE_SCRIPT) > 0;

                        // A response for a different request is discarded and the current page is
                        // marked invalid.
                        if (!pathMatch) {
                            pageValid = false;
                        } else {
                            try {
                                // The buffer id selects the buffer and is passed to loadPage
                                // as parseImageItems' buffer id.
                                DataBuffer buf = DataBuffer.getBuffer(pageData.bufferId);
                                StringSlice data = new StringSlice(new String(buf.data, 0, dataSize));
                                loadPage(data, dataSize, pageData.bufferId);
                            } catch (Exception e) {
                                ErrorLog.logError("FrameworkCanvas.processUIMsg exception from loadPage", e);
                            }
                        }
                    } else {
                        String err = "FrameworkCanvas.processUIMsg queue received an unhandled ContentElement of type = "
                                + element.type;
                    }
                    break;
                }
                case 2:
                    // Acts only while a page request is pending. Both flags are cleared before the Error page
                    // loads, so repeated type 2 messages do nothing.
                    if (requestPending == true) {
                        deferred = false;
                        requestPending = false;
                        resetModes();
                        ErrorScreen.setErrorCode(1);
                        navigator.loadPage("Error");
                    }
                    break;
                case 101: {
                    String pageName = navigator.currentPage.pageName;
                    if ("Move Window".equals(pageName)) {
                        CutEditorWidget editor = (CutEditorWidget) Widget.getWidgetById("EDITRINGER");
                        if (editor != null) editor.reset();
                    } else if ("Checkout".equals(pageName) || "Last Chance".equals(pageName)) {
                        Component preview = (Component) Widget.getWidgetById("PREVIEW");
                        if (preview != null) {
                            // Child id 305 of PREVIEW is assumed to exist and to be a PreviewAgent.
                            PreviewAgent previewLabel = (PreviewAgent) Component.agentOf(preview, 305);
                            previewLabel.showStop();
                        }
                    }
                    break;
                }
                case 102: {
                    if ("Checkout".equals(navigator.currentPage.pageName) ||
                            "Last Chance".equals(navigator.currentPage.pageName)) {

                        Component preview = (Component) Widget.getWidgetById("PREVIEW");
                        if (preview != null) {
                            PreviewAgent previewLabel = (PreviewAgent) Component.agentOf(preview, 305);
                            previewLabel.resetLabel();
                        }
                    }
                    break;
                }
                case 103: {
                    // Type 103 always shows the Error page with code 2, unlike type 2, which needs
                    // requestPending.
                    resetModes();
                    ErrorScreen.setErrorCode(2);
                    navigator.loadPage("Error");
                    break;
                }
                default: {
                    String err = "FrameworkCanvas.processUIMsg queue received an unhandled message of type = "
                            + message.type;
                    break;
                }
            }
        }
    }

    public final void showLoading() {
        // The tick interval is set short, timers are paused, the loading animation restarts and
        // the loading layer becomes active.
        setTickInterval(AppConstants.TICK_SHORT);
        pauseTimers();
        AnimatedImageWidget animation = (AnimatedImageWidget) Widget.getWidgetById("loading");
        if (animation != null) animation.resetAnimation();
        loadingShown = true;
        checkButtons();
        requestRepaint(true);
    }

    /** Updates soft button labels based on visibility state. */
    public final void checkButtons() {
        // The left and right soft-key updates sit in separate try blocks, so a failure on one side
        // still lets the other side update.
        try {
            // Nothing happens until a page widget parser exists and a page is current.
            if (null != pageParser) {
                if (null != navigator.currentPage) {

                    Component softKey = (Component) Widget.getWidgetById("SLID");
                    if (softKey != null) {
                        String focusFont, label, command;
                        focusFont = "";
                        label = "";
                        command = "";

                        if (navigator.currentPage.matchesName("Help")) {
                            MenuPage.setTextStyle(softKey, HelpPage.emptyLabel(), "big", focusFont);
                            MenuPage.setAction(softKey, HelpPage.emptySubtitle(), null);
                            // Every branch ends by showing the component with this page's labels.
                            softKey.setVisible(true);
                        } else if (!navigator.currentPage.enabled) {
                            MenuPage.setTextStyle(softKey, label, "big", focusFont);
                            MenuPage.setAction(softKey, command, null);
                            softKey.setVisible(true);
                        } else if (navigator.currentPage.matchesName("Move Window")) {
                            CutEditorWidget editor = (CutEditorWidget) Widget.getWidgetById("EDITRINGER");
                            // While the EDITRINGER widget is active, the Move Window page shows
                            // empty soft keys.
                            if (editor != null && editor.active == true) {
                                MenuPage.setTextStyle(softKey, label, "big", focusFont);
                                MenuPage.setAction(softKey, command, null);
                                softKey.setVisible(true);
                            } else {
                                label = "Help";
                                command = "SoftKeyHelp";
                                MenuPage.setTextStyle(softKey, label, "big", focusFont);
                                MenuPage.setAction(softKey, command, null);
                                softKey.setVisible(true);
                            }
                        } else {
                            label = "Help";
                            command = "SoftKeyHelp";
                            MenuPage.setTextStyle(softKey, label, "big", focusFont);
                            MenuPage.setAction(softKey, command, null);
                            softKey.setVisible(true);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLog.logError("FrameworkCanvas.checkButtons() issue setting leftSoftKey. ", ex);
        }
        try {
            if (null != pageParser) {
                if (null != navigator.currentPage) {
                    Component softKey = (Component) Widget.getWidgetById("SRID");
                    if (softKey != null) {
                        String focusFont, label, command, argument;
                        focusFont = "";
                        label = "Back";
                        command = "";
                        argument = null;

                        if (navigator.currentPage.matchesName("Make-UR-Tones")) {
                            label = "Exit";
                            command = "Exit";
                            MenuPage.setTextStyle(softKey, label, "big", focusFont);
                            MenuPage.setAction(softKey, command, argument);
                            softKey.setVisible(true);
                        } else if (navigator.currentPage.matchesName("Help")) {
                            // This cast relies on the page named "Help" being a HelpPage.
                            label = ((HelpPage) navigator.currentPage).getLeftLabel();
                            command = ((HelpPage) navigator.currentPage).getRightLabel();
                            argument = ((HelpPage) navigator.currentPage).getCenterLabel();
                            MenuPage.setTextStyle(softKey, label, "big", focusFont);
                            MenuPage.setAction(softKey, command, argument);
                            softKey.setVisible(true);

                        } else if (navigator.currentPage.matchesName("WARNING")) {
                            label = "";
                            command = "";
                            MenuPage.setTextStyle(softKey, label, "big", focusFont);
                            MenuPage.setAction(softKey, command, argument);
                            softKey.setVisible(true);

                        } else {
                            label = "Back";
                            command = "Back";
                            MenuPage.setTextStyle(softKey, label, "big", focusFont);
                            MenuPage.setAction(softKey, command, argument);
                            softKey.setVisible(true);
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
    private void loadPage(StringSlice document, int size, int bufferId) {
        // Parsing works on a copy, so the caller's slice is left unchanged.
        StringSlice script = document.copy();
        boolean haveContent = false, endLoading = true;
        try {
            transitioning = true;
            requestPending = false;
            String section;
            lastUrl = pendingUrl;

            // An optional outer "P" tag is unwrapped so its body is scanned as the section list.
            section = TagScanner.readTagName(script);
            if (section.equals("P")) {
                script.assignFrom(TagScanner.readTagBody(script, section));
            }
            // Sections are read in document order until no tag remains.
            while ((section = TagScanner.readTagName(script)) != null) {
                StringSlice data = TagScanner.readTagBody(script, section);

                if (section.equals("PHS")) {
                    // PHS replaces the page parser. PBS, PGD and PID sections that come before it
                    // are skipped while pageParser is null.
                    pageParser = new PageWidgetParser(lastUrl);
                    pageParser.setAnchor(width, height);
                    pageParser.parseTopLevel(data);

                } else if (section.equals("PBS")) {
                    if (pageParser != null) {
                        // Timers are cancelled before scoped widgets are parsed. Only a PBS
                        // section sets haveContent.
                        TimerMgr.cancelAll();
                        PageWidgetParser.takeSection();
                        pageParser.parseScopedWidgets(data);
                        haveContent = true;
                    }

                } else if (section.equals("PDS")) { // declare options overlay layer
                    // Each layer declaration (PDS, PAS, PLS) creates a fresh layer. Its data and
                    // image sections must come later to reach it.
                    optionsGroup = new ToggleGroup(lastUrl);
                    optionsGroup.setAnchor(width, height);
                    optionsGroup.render(data);

                } else if (section.equals("PAS")) { // declare alert layer
                    alertGroup = new ToggleGroup(lastUrl);
                    alertGroup.setAnchor(width, height);
                    alertGroup.render(data);

                } else if (section.equals("PLS")) { // declare loading layer
                    loadingGroup = new ToggleGroup(lastUrl);
                    loadingGroup.setAnchor(width, height);
                    loadingGroup.render(data);

                } else if (section.equals("PGD")) {
                    if (pageParser != null) {
                        pageParser.parseItems(data);
                    }
                } else if (section.equals("AGD")) {
                    if (alertGroup != null) {
                        alertGroup.parseItems(data);
                    }
                } else if (section.equals("LGD")) {
                    if (loadingGroup != null) {
                        loadingGroup.parseItems(data);
                    }
                } else if (section.equals("OGD")) {
                    if (optionsGroup != null) {
                        optionsGroup.parseItems(data);
                    }
                } else if (section.equals("PID")) {
                    if (pageParser != null) {
                        pageParser.parseImageItems(data, size, bufferId);
                    }
                } else if (section.equals("AID")) {
                    if (alertGroup != null) {
                        alertGroup.parseImageItems(data, size, bufferId);
                    }
                } else if (section.equals("LID")) {
                    if (loadingGroup != null) {
                        loadingGroup.parseImageItems(data, size, bufferId);
                    }
                } else if (section.equals("OID")) {
                    if (optionsGroup != null) {
                        optionsGroup.parseImageItems(data, size, bufferId);
                    }
                } else if (section.equals("PLATFORM")) {
                    String url = data.asString();
                    // Absolute URLs are sent as they are. Other values are treated as relative and
                    // prefixed with the base URL.
                    if (url.startsWith("http")) {
                        url = data.asString();
                    } else {
                        url = ServerConfig.BASE_URL + data.asString();
                    }
                    sendPage(url);
                } else if (section.equals("LOADPAGE")) {
                    requestPending = false;
                    transitioning = false;
                    onCommand(data.asString());
                    // LOADPAGE navigates elsewhere, so displaying this page does not end the
                    // loading layer.
                    endLoading = false;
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
            displayNewPage(haveContent, true, endLoading);
        }
    }

    /** Fills the background with a solid black rectangle before rendering. */
    public final void fillBackground(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
    }

    public final void paintPage(Graphics g) {
        Graphics bufferGraphics = buffer.getGraphics();
        boolean dirty = true;
        // Layer priority is alert, then loading, then options overlay, then the base page. Only
        // one is painted per frame.
        if (alertActive && alertGroup != null) {
            // The first layered frame captures the current page into cachedImage. Later frames
            // restore the background from it before the layer paints on top.
            if (cachedImage == null) {
                cachedImage = Image.createImage(width, height);
                Graphics cacheGraphics = cachedImage.getGraphics();
                cacheGraphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                bufferGraphics.drawImage(cachedImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            alertGroup.paint(bufferGraphics, true);
        } else if (loadingShown && loadingGroup != null) {
            if (cachedImage == null) {
                cachedImage = Image.createImage(width, height);
                Graphics cacheGraphics = cachedImage.getGraphics();
                cacheGraphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                bufferGraphics.drawImage(cachedImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            loadingGroup.paint(bufferGraphics, true);
        } else if (optionsActive && optionsGroup != null) {
            if (cachedImage == null) {
                cachedImage = Image.createImage(width, height);
                Graphics cacheGraphics = cachedImage.getGraphics();
                cacheGraphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                bufferGraphics.drawImage(cachedImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            // Only the options overlay honours fullRepaint. The alert and loading layers always repaint fully.
            optionsGroup.paint(bufferGraphics, fullRepaint);
        } else if (pageParser != null) {
            try {
                // If painting throws, dirty stays true and the buffer is still copied to the
                // screen.
                dirty = pageParser.paint(bufferGraphics, fullRepaint);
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
        if (pageParser == null)
            return;
        try {
            switch (c.getCommandType()) {
                case Command.SCREEN:
                    if (c.getLabel().equals("Back")) {
                        FrameworkCanvas.goBack();
                        return;
                    } else if (c.getLabel().equals("Options")) {
                        if (optionsActive) {
                            closeOptions();
                        } else {
                            openOptions();
                        }
                        return;
                    } else if (c.getLabel().equals("Exit") || c.getLabel().equals("Quit")) {
                        quitMidlet();
                        return;
                    } else if (c.getLabel().equals("About")) {
                        closeOptions();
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
        // While the loading layer is shown, only -6 and -11 are acted on, to hide it when not
        // busy. Every other key is swallowed.
        if (loadingShown == true && null != loadingGroup) {
            switch (k) {
                case -6:
                case -11:
                    if (transitioning) {
                        return;
                    }
                    requestPending = false;
                    pendingUrl = lastUrl;
                    hideLoading();
                    return;
            }
            return;
        }
        // Keys are ignored while a page is being loaded or a page request is pending.
        if (transitioning || requestPending) {
            return;
        }
        if (alertActive && null != alertGroup) {
            switch (k) {
                case -6:
                case -11:
                    // When exit is blocked, soft keys on the alert layer are consumed without
                    // leaving alert mode.
                    if (keysLocked) {
                        break;
                    }
                    endAlertMode();
                    break;
                default:
                    alertGroup.keyPressed(k);
                    break;
            }
            return;
        }
        if (optionsActive && null != optionsGroup) {
            // The overlay closes when it declines a key.
            if (false == optionsGroup.keyPressed(k)) {
                optionsActive = false;
                closeOptions();
            }
            return;
        }
        switch (k) {
            case -6: {
                Component softKey = (Component) Widget.getWidgetById("SLID");
                // The SLID component is assumed present, and soft-key presses reach it as FIRE.
                softKey.keyPressed(keyCodeOf(Canvas.FIRE));
                break;
            }
            case -7:
            case -11: {
                Component softKey = (Component) Widget.getWidgetById("SRID");
                softKey.keyPressed(keyCodeOf(Canvas.FIRE));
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
                pageParser.keyPressed(k);
                break;
        }
    }

}
