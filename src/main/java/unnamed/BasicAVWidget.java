package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Media widget. The keys it parses set only playback flags; the layout values are parsed and then
 * discarded.
 */
public final class BasicAVWidget extends MatrixWidget {
    public static BasicAVWidget instance = null;

    public boolean hasVideo = false;
    public boolean hasMedia = false;

    public boolean dirty = false;
    public boolean liveStream = false;
    public boolean initialized = false;
    public static boolean ready;

    public boolean needsRefresh = false;

    // timer values
    public boolean timerRunning = false;
    private boolean positionSet = true;
    public long startTime = 0;
    public long elapsedTime = 0;

    public BasicAVWidget() {
        super();

        // The first instance always registers itself. A later one replaces it only while
        // BasicCanvas.instanceLocked is false.
        if ((instance == null) || (!BasicCanvas.instanceLocked)) {
            instance = this;
        }
    }

    /**
     * Parses a single key/value pair
     * @param key the key name
     * @param value the associated data value
     */
    public final void setProperty(final String key, final String value) {
        try {
            if (key.equals("AVPOZ")) {
                if (value.equals("F")) {
                    positionSet = false;
                }
            } else if (key.equals("AVBGX")) {
                // The parsed value is discarded, so the only effect is a NumberFormatException for
                // non-numeric input, which the catch below logs.
                Integer.valueOf(value).intValue();

            } else if (key.equals("AVBGY")) {
                Integer.valueOf(value).intValue();

            } else if (key.equals("AVBGW")) {
                Integer.valueOf(value).intValue();

            } else if (key.equals("AVSCRX")) {
                Integer.valueOf(value).intValue();

            } else if (key.equals("AVSCRY")) {
                Integer.valueOf(value).intValue();

            } else if (key.equals("AVSCRW")) {
                Integer.valueOf(value).intValue();

            } else if (key.equals("AVSCRH")) {
                Integer.valueOf(value).intValue();

            } else if (key.equals("AVBTNX")) {
                Integer.valueOf(value).intValue();

            } else if (key.equals("AVBTNY")) {
                Integer.valueOf(value).intValue();

            } else if (key.equals("AVPBX")) {
                Integer.valueOf(value).intValue();

            } else if (key.equals("AVPBY")) {
                Integer.valueOf(value).intValue();

            } else if (key.equals("AVPBW")) {
                Integer.valueOf(value).intValue();

            } else if (key.equals("AVMURL")) {

            } else if (key.equals("AVVID")) {
                hasVideo = true;
                liveStream = false;

            } else if (key.equals("AVLIVE") || key.equals("AVDESC")) {

            } else if (key.equals("AVDO")) {
                Long.parseLong(value);

            } else {
                // Only an unrecognised key marks the widget dirty, which makes the next paint
                // check for a pending media stop.
                dirty = true;

                return;
            }
        } catch (Exception e) {
            ErrorLog.logError("BasicAVWidget.parseDataPair", e);
        }

    }

    /**
     * Does nothing
     */
    public final void addChild(final ToggleItem child) {
    }

    /**
     * Handles a key press; FIRE toggles the playback timer when media is
     * ready, otherwise it is handled as a fire action
     */
    public final boolean keyPressed(final int keyCode) {
        int action = BasicCanvas.instance.gameAction(keyCode);
        boolean retval;

        if ((action == Canvas.FIRE) && (hasMedia) && (positionSet) && (ready)) {
            toggleTimer();
            markDirty(false);
            retval = true;
        } else if (action == Canvas.FIRE) {
            if (hasMedia) {
            }

            retval = true;
            onFire(keyCode);
            markDirty(true);
        } else {
            retval = super.keyPressed(keyCode);
        }

        return retval;
    }

    /**
     * Handles the fire key press
     * @param keyCode keycode of the fired key
     * @return always true
     */
    public final boolean onFire(final int keyCode) {
        // first let the superclass process onFire
        super.onFire(keyCode);
        markDirty(false);

        return true;
    }

    /**
     * Handles the fire key release and stops the media if a refresh is
     * pending
     * @param keyCode keycode of the fired key
     * @return always true
     */
    public final boolean onFireReleased(final int keyCode) {
        // let the superclass process the release
        super.onFireReleased(keyCode);
        markDirty(false);

        if (needsRefresh && hasMedia) {
            // A refresh requested during playback is applied on key release, and only while media
            // is present.
            BasicCanvas.instance.stopMedia();
            needsRefresh = false;
        }

        return true;
    }

    private void preloadImages() {
        try {
            // preload the images
            Widget.getImageById(AppConstants.PLAYLIST_UP_CODE);
            Widget.getImageById(AppConstants.PLAYLIST_DOWN_CODE);
            Widget.getImageById(AppConstants.STANDINGS_UP_CODE);
            Widget.getImageById(AppConstants.STANDINGS_DOWN_CODE);
            Widget.getImageById(AppConstants.BACKGROUND_CODE);

            Widget.getImageById(AppConstants.PLAYBACK_CODE);
            Widget.getImageById(AppConstants.PLAYBACK_FL_CODE);

            Widget.getImageById("AVST");
            Widget.getImageById("AVPL");
            Widget.getImageById("AVPA");
        } catch (Exception e) {
            // ignored
        }

        // Set even if preloading threw, so a failed preload is not retried on every paint.
        initialized = true;
    }

    /**
     * Paints the AVWidget area
     * @param gc the graphics context
     */
    public final void onPaint(final Graphics gc) {
        // load the images on first paint
        if (!initialized) {
            preloadImages();
        }

        if (dirty) {
            dirty = false;

            if (needsRefresh && hasMedia) {
                BasicCanvas.instance.stopMedia();
                needsRefresh = false;
            }
        }

        // Cleared unconditionally. This widget draws nothing itself and only performs the deferred
        // media stop.
        needsRedraw = false;
    }

    /**
     * Puts the timer into running or paused mode
     */
    private void toggleTimer() {
        if (timerRunning) {
            // Pausing adds the running span to the total, e.g. start 1000, pause at 4000 adds
            // 3000. Resuming only resets startTime, so elapsedTime accumulates across pauses.
            elapsedTime += (System.currentTimeMillis() - startTime);
        } else {
            startTime = System.currentTimeMillis();
        }

        timerRunning = !timerRunning;
        BasicCanvas.needsRepaint = true;
    }
}
