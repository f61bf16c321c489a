package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The ringtone cut editor (tag ER, id EDITRINGER) of the Move Window page. It loads the current
 * track's edit audio (EDIT), which PlaybackControl plays in a loop over the cut window. Held
 * LEFT/RIGHT move where the cut starts, held UP/DOWN where it stops, inside the song and its first
 * 7 minutes; the loop restarts over the new window when the key is let go. FIRE keeps the cut in
 * the current track and opens "Last Chance".
 */
public final class CutEditorWidget extends MatrixWidget {

    /** The track bytes of the running download, shared with PreviewAgent. */
    public static byte[] buffer;
    /** Cuts come from the first 7 minutes of a song (HelpPage). */
    private static final long MAX_END = 420000L;
    /** The loop previews the last 4 s of a changed window (PlaybackControl), so no window is shorter. */
    private static final long MIN_LENGTH = 4000L;

    /** True while the loop is not playing: until the audio first starts, and while editing. */
    public boolean active = true;
    /**
     * Window start in milliseconds, kept within 0 to end - length.
     */
    private long start = 0L;
    /**
     * Window length in milliseconds, at least MIN_LENGTH and at most end - start; 15 s at first.
     */
    private long length = 15000L;
    /** The song's end: its edit audio runs a byte a millisecond, so its length in bytes, at most MAX_END. */
    private long end = MAX_END;
    /** The game action of the arrow held, or 0. */
    private int held = 0;

    /**
     * Starts loading the current track's edit audio, which then plays from the start of the
     * default window (0 and 15 s, PlaybackControl's defaults).
     */
    public CutEditorWidget() {
        TrackDataObj track = MenuPage.getCurrentTrack();
        // With no current track nothing loads and active stays true, so arrows are refused.
        if (null != track) {
            PlaybackControl.getInstance().clearData();
            PlaybackControl.getInstance().reset();
            DataManager.requestLoad(track.editUrl, new ConnectionCallback() {
                public final void openSource(String url, DataSource source) {
                    source.open(url, this);
                }

                public final void onError(Exception e) {
                    // A failed load posts alert type 2 and leaves active true, so the editor takes
                    // no arrows.
                    MessageManager.postAlert(new TypedBase(2));
                }

                public final boolean configureRequest(Connection connection) throws IOException {
                    // The same headers as PreviewAgent's preview request.
                    ((HttpConnection) connection).setRequestProperty("X_MSPOT_ID", VarStore.instance.name);
                    ((HttpConnection) connection).setRequestProperty("X_JAD_SUBNO_MSPOT", ServerConfig.carrierDeviceId);
                    return true;
                }

                public final void handleData(Connection connection, InputStream inputStream) throws IOException {
                    int length = (int) ((HttpConnection) connection).getLength();
                    // As for the preview, an unknown length of -1 cannot size the buffer.
                    if (length < 0) {
                        return;
                    }
                    // Sized from the header length; a shorter stream leaves zeros at the tail.
                    buffer = new byte[length];
                    int bytesRead = 0;
                    int bytes;
                    // read may return fewer bytes than asked, so this repeats until the buffer is
                    // full or read returns -1.
                    while (bytesRead < buffer.length && (bytes = inputStream.read(buffer, bytesRead, buffer.length - bytesRead)) >= 0) {
                        bytesRead += bytes;
                    }
                    // A 180000-byte track caps the window at 180 s; anything over 420000 bytes is
                    // held to 7 minutes.
                    end = Math.min(MAX_END, buffer.length);
                    // Hands the bytes to playback in mode 1, then drops the shared static
                    // reference.
                    PlaybackControl.getInstance().startPlayback(buffer, 1);
                    buffer = null;
                }
            }, false);
        }
    }

    /**
     * The loop has started again (alert 101): editing is over and the Help soft key returns.
     */
    public final void reset() {
        active = false;
        BasicCanvas.instance.checkButtons();
        markDirty(true);
    }

    /**
     * An arrow moves the window by a step that doubles with each second the key is held, from
     * 250 ms to 4 s; its first press stops the loop. Arrows are refused until the audio plays.
     */
    public final boolean keyPressed(int key) {
        int action = BasicCanvas.instance.gameAction(key);
        // FIRE is accepted even before the audio plays, and saves the window as shown.
        if (action == Canvas.FIRE) {
            TrackDataObj track = MenuPage.getCurrentTrack();
            track.startTime = start;
            // Both length and durationMs take the window length.
            track.length = track.durationMs = length;
            FrameworkCanvas.navigator.loadPage("Last Chance");
            return true;
        }
        // Arrows only, and only once playing (active false) or while an arrow is already held.
        if ((action != Canvas.LEFT && action != Canvas.RIGHT && action != Canvas.UP && action != Canvas.DOWN) || (active && held == 0)) {
            return false;
        }
        // The first press of a hold stops the loop and sets active, so checkButtons can drop the
        // Help soft key.
        if (held == 0) {
            PlaybackControl.getInstance().prepareStop();
            active = true;
            BasicCanvas.instance.checkButtons();
        }
        // Remembered for the lit arrow image and for the release.
        held = action;
        // 250 ms shifted by whole seconds held, capped at 4: 0 s gives 250, 2 s gives 1000, 4 s or
        // more gives 4000.
        long step = 250L << (int) Math.min(4L, BasicCanvas.getHeldTime() / 1000L);
        if (action == Canvas.LEFT || action == Canvas.RIGHT) {
            // Keeps start within 0 to end - length, so the window never runs past the song's end.
            start = Math.max(0L, Math.min(end - length, start + (action == Canvas.RIGHT ? step : -step)));
        } else {
            // MIN_LENGTH wins where it exceeds end - start.
            length = Math.max(MIN_LENGTH, Math.min(end - start, length + (action == Canvas.UP ? step : -step)));
        }
        markDirty(true);
        return true;
    }

    /**
     * Only the real release, for which BasicCanvas has cleared the held time (the releases sent
     * with repeats come with it set), restarts the loop over the new window. After a change of
     * length the loop first plays the last 4 s of the window.
     */
    public final boolean keyReleased(int key) {
        // Releases during a hold are taken without restarting the loop; with no hold the key is
        // left to others.
        if (held == 0 || BasicCanvas.getHeldTime() > 0) {
            return held != 0;
        }
        // True for a length change, so the loop first plays the window's last 4 s.
        PlaybackControl.getInstance().continuePlaying(start, length, held == Canvas.UP || held == Canvas.DOWN);
        held = 0;
        markDirty(true);
        return true;
    }

    /**
     * Draws the window as a bar between the start and end markers on a 7 minute line, with the
     * start time between the LEFT/RIGHT arrows above it and the length between the DOWN/UP
     * arrows below it; the held arrow is drawn lit.
     */
    public final void onPaint(Graphics g) {
        super.onPaint(g);
        int left = x + offsetX + 8;
        int w = anchorX - 16;
        int mid = y + offsetY + anchorY / 2;
        // Scaled to MAX_END, not the song's end: on a 200 px line a start of 210000 ms sits 100 px
        // in. The product is a long, so it cannot overflow an int.
        int from = left + (int) (start * w / MAX_END);
        int to = left + (int) ((start + length) * w / MAX_END);
        g.setColor(0x808080);
        g.drawLine(left, mid, left + w, mid);
        g.setColor(0xFFFFFF);
        // The width is to - from + 1, so a window under one pixel still draws a column.
        g.fillRect(from, mid - 2, to - from + 1, 5);
        drawImage(g, "control_start", from, mid, Graphics.RIGHT | Graphics.VCENTER);
        drawImage(g, "control_duration", to, mid, Graphics.LEFT | Graphics.VCENTER);
        drawRow(g, "Start " + time(start), mid - 30, Canvas.LEFT, "left", Canvas.RIGHT, "right");
        drawRow(g, "Length " + time(length), mid + 30, Canvas.DOWN, "down", Canvas.UP, "up");
    }

    private void drawRow(Graphics g, String text, int rowY, int lessKey, String less, int moreKey, String more) {
        BasicCanvas.instance.getFont("normal").drawString(g, text, x + offsetX + anchorX / 2, rowY, Graphics.HCENTER | Graphics.VCENTER);
        // Image ids take "_fire" while that arrow is held and "_enabled" otherwise; missing images
        // are skipped.
        drawImage(g, less + (held == lessKey ? "_fire" : "_enabled"), x + offsetX + 8, rowY, Graphics.LEFT | Graphics.VCENTER);
        drawImage(g, more + (held == moreKey ? "_fire" : "_enabled"), x + offsetX + anchorX - 8, rowY, Graphics.RIGHT | Graphics.VCENTER);
    }

    private static void drawImage(Graphics g, String id, int imageX, int imageY, int anchor) {
        Image image = Widget.getImageById(id);
        if (null != image) {
            g.drawImage(image, imageX, imageY, anchor);
        }
    }

    /** Formats milliseconds as m:ss.t, e.g. 75300 as "1:15.3". */
    private static String time(long ms) {
        int tenths = (int) (ms / 100L);
        // ":0" pads seconds under 10: 65000 ms is 650 tenths, 50 into the minute, giving "1:05.0".
        return tenths / 600 + (tenths % 600 < 100 ? ":0" : ":") + tenths % 600 / 10 + "." + tenths % 10;
    }
}
