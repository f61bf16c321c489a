package unnamed;

import com.lanbedex.gui.AppMidlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The Class BasicCanvas.
 */
public abstract class BasicCanvas extends Canvas implements CommandListener {

    // canvas
    public static BasicCanvas instance;

    // timers
    public static TimerMgr timer;

    // page handler data
    public static PageWidgetParser pageParser;

    // overlay widgets
    public static ToggleGroup alertGroup;
    public static ToggleGroup optionsGroup;
    public static ToggleGroup loadingGroup;
    public static TextEntryWidget textEntry = null;
    
    // canvases
    public static Canvas alertCanvas;
    public static Canvas overlayCanvas;

    // cached image data
    public static Image cachedImage;
    public static int width;
    public static int height;

    // timer and screen intervals
    public static int tickInterval = 80;
    public static int timeout = 30000;
    public static int level = 1;

    public static int frameCount = 0;

    // key data
    public static int keyCode = 0;
    public static long lastKeyTime = 0L;
    public static long repeatDelay = 500L;
    public static long heldTime = 0L;

    // flags
    public static boolean painting = false;
    public static boolean repeating = false;
    public static boolean idle = true;
    public static boolean inGame = false;
    public static boolean alt = false;
    public static boolean alertActive;
    public static boolean optionsActive;
    public static boolean loadingShown;
    public static boolean requestPending = false;
    public static boolean keysLocked = false;
    public static boolean transitioning = false;
    public static boolean deferred = false;
    public static boolean clearScreen;
    public static boolean awaitingPage;
    public static boolean needsRepaint;
    public static boolean fullRepaint;
    public static boolean alertShown = false;
    public static boolean alertCanvasActive = false;
    public static boolean overlayActive = false;
    public static boolean stopped;
    public static boolean instanceLocked = false;

    // fonts
    public static CustomFont fontNormal;
    public static CustomFont fontBig;
    public static CustomFont fontWhiteOnBlack;
    public static CustomFont fontBlackOnWhite;

    // back buffer
    public Image buffer;

    // server / cache data
    public static String querySuffix = "";
    public static String pendingUrl = "";
    public static String lastUrl = "";
    public static int idleTimeout = 30000;
    public static int countdownCount = 0;

    // timed alert data
    public static boolean checkPending = false;
    public static boolean timedAlert = false;
    public static long maxTime = Long.MAX_VALUE;
    public static long alertEndTime = 0L;
    public static long timerLimit = 0L;

    /**
     * Instantiates a new basic canvas.
     * 
     * @param title
     *            the title;
     */
    public BasicCanvas(String title) {
    	
    	// Full-screen mode is set, when configured, before the canvas size is read below.
    	if (ServerConfig.fullScreen)
    		super.setFullScreenMode(true);
    	
    	// Publishes the instance before resetState and the size lookups, which read it through the
    	// static field.
    	BasicCanvas.instance = this;
        resetState();

        // reset tick interval
        BasicCanvas.tickInterval = AppConstants.TICK_MEDIUM;

        // check the http permission
        if (AppMidlet.appMIDlet != null)
            AppMidlet.appMIDlet.checkPermission("javax.microedition.io.Connector.http");

        // save canvas sizes
        BasicCanvas.width = instance.getWidth();
        // The back buffer below uses these sizes, so a later size change is not reflected in it.
        height = instance.getHeight();

        BasicCanvas.instance.repaint();
        BasicCanvas.needsRepaint = true;
        BasicCanvas.fullRepaint = true;

        // Level 0 lets only showAlert calls with level 0 or lower through.
        BasicCanvas.level = 0;
        // Set after resetState has cleared it, so the first paint fills the background until a
        // page is ready.
        BasicCanvas.awaitingPage = true;
        
        this.buffer = Image.createImage(width, height);
        
        MenuPage.addMainImages();
        
    }

    /**
     * Reset BasicCanvas state.
     */
    public static void resetState() {
    	stopped = false;
        BasicCanvas.tickInterval = 80;
        BasicCanvas.timeout = 30000;
        BasicCanvas.frameCount = 0;
        BasicCanvas.keyCode = 0;
        BasicCanvas.lastKeyTime = 0L;
        BasicCanvas.heldTime = 0L;
        painting = false;
        BasicCanvas.repeating = false;
        BasicCanvas.idle = true;
        BasicCanvas.inGame = false;
        BasicCanvas.alt = false;
        BasicCanvas.transitioning = false;
        requestPending = false;
        BasicCanvas.deferred = false;
        keysLocked = false;
        alertShown = false;
        alertCanvasActive = false;
        optionsActive = false;
        BasicCanvas.alertActive = false;
        BasicCanvas.loadingShown = false;
        needsRepaint = false;
        fullRepaint = false;
        awaitingPage = false;
        BasicCanvas.clearScreen = false;
        idleTimeout = 30000;
        countdownCount = 0;
    }

    public abstract CustomFont getFont(String name);

    public abstract int gameAction(int key);

    public abstract void onCommand(String command);

    // periodic update
    public abstract void update();

    public abstract void showLoading();

    public abstract void checkButtons();

    public abstract void keyPressed(int key);

    public abstract void fillBackground(Graphics g);

    public abstract void paintPage(Graphics g);

    /**
     * All timers created by midlet.
     */
    public static void tick() {
        
    	// Stopped is checked again after the alert timeout, because endAlertMode or update can run
    	// with the canvas stopping.
    	if (stopped) return;
    	
        // Dirty widgets turn into a repaint request even while idle.
        needsRepaint |= Widget.anyDirty;
        frameCount++;

        // Idle blocks the update, countdown and key repeat below; only the frame counter advances.
        if (idle) { return; }

        if (inGame && BasicAVWidget.instance != null
                && !BasicAVWidget.instance.timerRunning && checkPending) {
            System.currentTimeMillis();
        }

        // check for an alert timeout
        if (timedAlert && System.currentTimeMillis() > alertEndTime) {
        	BasicCanvas.endAlertMode();
            timedAlert = false;
            alertEndTime = 0L;
        }
        
        if (stopped) return;

        instance.update();

        repaintIfDirty();
        countdown();

        // check for a repeat
        if (lastKeyTime > 0) {
            long currentTime = System.currentTimeMillis();

            // check key code and arrow delay
            if (((heldTime + (currentTime - lastKeyTime)) > 300) && (repeatDelay < (currentTime - lastKeyTime))) {
                BasicCanvas.repeating = true;
                heldTime += currentTime - lastKeyTime;
                lastKeyTime = currentTime;
                instance.keyPressed(keyCode);

                // During an alert or the options overlay the repeat goes only to keyPressed, not to
                // the page parser.
                if ((alertActive) && (null != alertGroup))
                    return;

                if ((optionsActive) && (null != optionsGroup))
                    return;

                // attempt to send key code
                try {
                    pageParser.keyReleased(keyCode);
                } catch (Exception e) {
                    ErrorLog.logError("BasicCanvas.sendHeartBeat", e);
                }
            }
        }
    }
    
    /**
     * For starting and changing tick times.
     * 
     * @param time
     *            how long to wait before repainting
     */
    public static void setTickInterval(int time) {
    	// While loadingShown is set the interval is frozen; hideLoading clears it before calling
    	// here.
    	if(loadingShown) return;
        BasicCanvas.tickInterval = time;
        TimerMgr.setPeriod(time);
    }

    /**
     * Pause timers.
     */
    public static void pauseTimers() {
        TimerMgr.pause();
    }

    /**
     * Renew timers.
     */
    public static void resumeTimers() {
        TimerMgr.resume();
    }

    /**
     * Request a repaint.
     * 
     * @param fullRefresh
     *            the full refresh
     */
    public static void requestRepaint(boolean fullRefresh) {
        // Locks on the class like paint, so a request made mid-paint is not lost between paint and
        // finishPaint.
        synchronized (BasicCanvas.class) {
            needsRepaint = true;
            if (fullRefresh)
                fullRepaint = true;
        }
    }

    /**
     * Returns the width of the canvas.
     * 
     * @return width
     */
    public static int canvasWidth() {
        return BasicCanvas.width;
    }

    /**
     * Returns the height of the canvas.
     * 
     * @return height
     */
    public static int canvasHeight() {
        return BasicCanvas.height;
    }

    public static void repaintIfDirty() {

    	// skip while painting
    	if(painting) {
    		return;
    	}
    	
        // Skips repaint on key state 115 while video plays in game, unless a repaint was asked
        // for.
        if (AppInfo.keyState.current() == 115 && inGame && 
                BasicAVWidget.instance != null && BasicAVWidget.instance.hasVideo && 
                    !needsRepaint && !fullRepaint)
            return;

        // In game with an AV widget, the canvas repaints every tick even without a request.
        if ((inGame && BasicAVWidget.instance != null) || needsRepaint || loadingShown) {
        	if(alertCanvasActive)
        		alertCanvas.repaint();
        	else if(overlayActive)
        		overlayCanvas.repaint();
        	else
        		instance.repaint();
        }
    }

    public static void sendMessage(String url) {
        sendMessage(url, false);
    }
    
    public static void sendMessage(String url, boolean cleanUrl) {
    	
        // A request is dropped, not queued, while a page transition or another request is pending.
        if (transitioning || requestPending)
            return;
        
        if (optionsActive) {
            optionsActive = false;
            closeOptions();
        }
        // A clean url sets deferred instead of requestPending and does not show the loading layer.
        if (!cleanUrl) {
        	requestPending = true;
            instance.showLoading();
        }
        else {
        	deferred = true;
        }
        
        pendingUrl = url;
        url = buildUrl(pendingUrl, 0);

        // Relative urls get the server base; absolute http, ams: and midlet: urls pass through. An
        // empty result from buildUrl also gets the base.
        if (!url.startsWith("http") && !url.startsWith("ams:") && !url.startsWith("midlet:"))
            url = ServerConfig.BASE_URL + url;
        
        DataManager.requestLoad(url, new PageDataHandler(), false);
    }
    
    public static void sendPage(String url) {
        sendMessage(url, null);
    }

    public static void sendMessage(String url, String showConnDialog) {
        sendMessage(url, showConnDialog, null);
    }

    /**
     * clientUrl is ignored.
     */
    public static void sendMessage(String url, String showConnDialog, String clientUrl) {
        openUrl(url, showConnDialog);
    }

    public static void openUrl(String url, String showConnDialog) {

        // External schemes go to the platform only with no dialog argument; the MIDlet quits when
        // the platform asks to exit first.
        if ((url.startsWith("ams:") 
        	|| url.startsWith("midlet:") 
        	|| url.startsWith("http")) && showConnDialog == null) {

            boolean result = false;
            try {
                result = platformOpen(url);
            } catch (ConnectionNotFoundException e) {
                ErrorLog.logError("BasicCanvas.sendURLMessage", e);
                result = false;
            }
            if (result)
                quitMidlet();
        } else {
            if (transitioning || requestPending)
                return;

            // check for the options overlay
            if (optionsActive) {
                optionsActive = false;
                closeOptions();
            }

            // check for duplicate
            if (url.equals(lastUrl)) {
                timeout = 0;
                return;
            }

            requestPending = true;
            instance.showLoading();

            pendingUrl = url;
        }
    }

    /**
     * Build url.
     * 
     * @param url
     *            the url
     * @param ticker
     *            the ticker
     * 
     * @return the string
     */
    public static String buildUrl(String url, int ticker) {
        // Appends s=ticker plus querySuffix, e.g. "/a?x=1" with ticker 0 and an empty querySuffix
        // gives "/a?x=1&s=0"; a url with two '?' gives "".
        String result = "";
        String param = "s";
        if (!url.startsWith("file:///")) {

            // append the s parameter after any existing query
            int locationOfFirstSep;
            // A '?' at position 0 counts as no query, so "?x" becomes "?x?s=0".
            if ((locationOfFirstSep = url.indexOf("?")) > 0) {
                if (0 < url.indexOf("?", locationOfFirstSep + 1)) {
                    // found another
                    System.out.println("Too many ? chars in url: " + url);
                    return result;
                } else if (url.length() == locationOfFirstSep + 1) { // '?' at the end
                    result = url + param + "=" + ticker + querySuffix;
                } else { // query already present
                    result = url + "&" + param + "=" + ticker + querySuffix;
                }
            } else {
                // no query, start one
                result = url + "?" + param + "=" + ticker + querySuffix;
            }
        } else {
            result = url;
        }
        return result;
    }

    public static void countdown() {
        // Counts down only while no transition, request, options overlay, alert or deferral is active.
        if (!transitioning && !requestPending && !optionsActive && !alertActive &&  !deferred) {
            BasicCanvas.timeout -= BasicCanvas.tickInterval;
            // Fires only when countdownCount is positive; it then sets deferred, which halts
            // further countdown until cleared.
            if (BasicCanvas.timeout <= 0 && countdownCount > 0) {
                deferred = true;
                if (null != pageParser){
                	Widget.getWidgetById("TKID");
                }
                timeout = idleTimeout;
            }
            return;
        }
    }

    public static void resetModes() {
        closeOptions();
        hideLoading();
        endAlertMode();
    }

    /**
     * Opens the options overlay.
     */
    public static void openOptions() {

        // Opening pauses the timers, and closeOptions resumes them; they are not nested.
        optionsActive = true;
        pauseTimers();

        // check if the options overlay is declared
        if (null != optionsGroup)
        {
        	optionsGroup.activateSelected();
        }

        // check for buttons
        instance.checkButtons();
        requestRepaint(false);
    }
    
    public static void closeOptions() {
        optionsActive = false;
        resumeTimers();
        cachedImage = null;
        instance.checkButtons();
        requestRepaint(true);
    }

    // alert
    public static void startAlertMode() {
        // Alert mode and the options overlay exclude each other; the overlay is closed first.
        if (optionsActive)
            closeOptions();

        if (loadingShown)
            hideLoading();

        alertActive = true;
        pauseTimers();

        // check for buttons
        if (null != alertGroup)
        {
        	alertGroup.activateSelected();
        }

        requestRepaint(false);
    }

    public static void endAlertMode() {
        alertActive = false;
        resumeTimers();
        cachedImage = null;
        requestRepaint(true);
        timedAlert = false;
        alertEndTime = 0L;
    }
    
    public static void hideLoading() {
        int interval = 0;
        loadingShown = false;

        // check if on alt page
        if (alt || inGame) {
            // alt takes precedence over inGame; inGame without an AV widget keeps the current
            // interval.
            if (alt) {
                interval = AppConstants.TICK_SHORT;
                setTickInterval(interval);
            } else if (inGame && BasicAVWidget.instance != null) {

                // check for stream
                if (BasicAVWidget.instance.liveStream)
                    interval = AppConstants.TICK_MEDIUM;
                else
                    interval = AppConstants.TICK_LONG;

                setTickInterval(interval);
            }
        } else {
            interval = AppConstants.TICK_MEDIUM;
            setTickInterval(interval);
        }

        resumeTimers();
        instance.checkButtons();
        cachedImage = null;
        requestRepaint(true);
    }

    public void keyReleased(int key) {
    	
    	// While keys are locked, releases do nothing, so held-key state is not cleared either.
    	if(keysLocked) {
    		return;
    	}
		
        if (alertActive && null != alertGroup) {
        	alertGroup.keyReleased(key);
            return;
        } else if (optionsActive && null != optionsGroup) {
        	optionsGroup.keyReleased(key);
            return;
        } else {
            // Clearing key state here ends tick's repeat loop, which runs while lastKeyTime is
            // positive.
            try {
                if (repeating) {
                    repeating = false;
                    pageParser.setSelected(true);
                }
                keyCode = 0;
                lastKeyTime = 0;
                heldTime = 0;
                pageParser.keyReleased(key);
                return;
            } catch (Exception e) {
                ErrorLog.logError("BasicCanvas.keyReleased", e);
            }
        }
    }

    /**
     * Display new page.
     * 
     * @param reset
     *            update the current section first
     * @param flip
     *            allow the page to be painted
     * @param endLoading
     *            hide the loading layer and restore the tick interval
     */
    public synchronized final void displayNewPage(boolean reset, boolean flip, boolean endLoading) {

        try {
            if (reset && pageParser != null)
            	pageParser.updateSection();
        } catch (Exception e) {
            ErrorLog.logError("BasicCanvas.displayNewPage", e);
        }
        // The requestPending flag is cleared only when both endLoading and flip are set.
        if (endLoading) {
            hideLoading();

            if(flip)
            	requestPending = false;
        }
        
        if(flip)
        	awaitingPage = false;
        else
        	deferred = false;
        transitioning = false;
        // pageParser is dereferenced without the null check used for reset above.
        pageParser.setSelected(true);
        checkButtons();
    }
    
    public static void showDialog(String title, String message) {
        showAlert(title, message, 0);
    }

    public static void showAlert(String title, String message, int level) {
        // An alert shows only if its level does not exceed the canvas level.
        if (BasicCanvas.level >= level) {
            // Without an alert group a native alert is shown and stays until dismissed.
            if (null == alertGroup) {
                Alert alert = new Alert(title, message, null, AlertType.INFO);
                alert.setTimeout(Alert.FOREVER);
                Display.getDisplay(getMidlet()).setCurrent(alert);
                return;
            }
            Widget titleWg = Widget.getWidgetById("TITLE");
            if (null != titleWg) {
                titleWg.setProperty("TEXT", "<TX>" + title + "</TX>");
            }
            Widget msgWg = Widget.getWidgetById("MSG");
            if (null != msgWg) {
                msgWg.onEvent(message);
                msgWg.setProperty("CMD", "Done");
            }

            Widget.getWidgetById("ALRTBTN");
            
            startAlertMode();
        }
    }

    // paint canvas
    public synchronized void paint(Graphics g) {

    	// Paint holds both the instance and the class lock, so it cannot interleave with requestRepaint.
    	synchronized (BasicCanvas.class) {
        painting = true;
        
        if(stopped) {
        	painting = false;
        	return;
        }

        // paint widgets
        try {

            fullRepaint |= Widget.forceRedraw;

            // check if alert canvas is active
            if(alertCanvasActive) {
            	// While the alert canvas is active this canvas draws nothing and keeps its repaint
            	// flags set.
            	painting = false;
                return;
            }

	        // check for clear screen
            if (clearScreen) {
                g.setColor(0x000000);
                g.fillRect(0, 0, width, height);
                painting = false;
                clearScreen = false;
            }

	        // no page to paint yet
	    	if(awaitingPage) {
                fillBackground(g);
                painting = false;
                return;
            }
	    	
	    	// Set before paintPage so a failed page paint still leaves it set until reset after
	    	// finishPaint.
	    	awaitingPage = true;
        	paintPage(g);
            
        } catch (Exception e) {
            ErrorLog.logError("BasicCanvas.paint", e);
        }
		
        finishPaint();
        awaitingPage = false;
        painting = false;
    }
	}
    
    public static void finishPaint() {

        // check if the page asked for the options overlay
    	if (ToggleGroup.optionsRequested) {
            optionsActive = true;
            requestRepaint(true);
        }

        needsRepaint = false;
        fullRepaint = false;
        Widget.anyDirty = false;
        Widget.forceRedraw = false;
    }

    public static void showAlertCanvas() {
        clearScreen = true;
        alertShown = true;

        // start alert mode
        startAlertMode();
    }
    
    public static boolean isAlertShown() {
        return alertShown;
    }
    
    public static void quitMidlet() {
        AppMidlet.appMIDlet.quitApp();
    }

    public static MIDlet getMidlet() {
        return AppMidlet.appMIDlet;
    }

    public static boolean platformOpen(String url) throws ConnectionNotFoundException {
        // A true result means the platform wants the MIDlet to exit before handling the url.
        return AppMidlet.appMIDlet.platformRequest(url);
    }

    public void commandAction(Command c, Displayable d) {
    }

    public static void setRepeatDelay(long repeat) {
        repeatDelay = repeat;
    }

    public static long getHeldTime() {
        return heldTime;
    }

    /**
     * Redraws the whole screen and the soft keys after the current page changed.
     */
    public final void refreshScreen() {
        checkButtons();
        requestRepaint(true);
    }

    /**
     * Stops the media that is playing: the audio thread closes its player.
     */
    public final void stopMedia() {
        MessageManager.postRequest(new DataBlock(3));
    }
}
