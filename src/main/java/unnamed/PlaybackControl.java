/*
 * Singleton playback controller for audio held in memory. startPlayback wraps the bytes in a
 * ByteArrayInputStream and posts it with the audio/mpeg type to MessageManager; state then moves
 * through STARTING, STARTED, CLOSING, PAUSED and STOPPED as the other methods are called. The
 * playing flag decides whether starts and restarts go ahead, autoAdvance decides whether
 * updatePosition writes the track duration, and seeking makes the next resumePlayback halt instead
 * of start. restartStream rewinds the same stream and skips resumeOffset bytes. Every public
 * method except reset and clearData is synchronized on the instance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public final class PlaybackControl {
    static final int IDLE = 0;
    static final int STARTING = 1;
    static final int STOPPED = 4;
    static final int STARTED = 2;
    static final int CLOSING = 3;
    static final int PAUSED = 5;
    private static PlaybackControl instance;
    private static String mimeType;
    private int state;
    private ByteArrayInputStream stream;
    /**
     * position and durationMs describe the current window; they default to 0 and 15000 and are
     * copied onto the current track in mode 1.
     */
    private long position;
    private long durationMs;
    /**
     * Count passed to stream.skip on restart; resumePlayback also subtracts it in its request 9.
     */
    private long resumeOffset;
    private boolean playing;
    private boolean autoAdvance;
    /**
     * Set by continuePlaying and cleared by restartStream.
     */
    private boolean seeking;
    /**
     * In mode 1 the current track's timing fields are updated; mode 0 skips request 9 in
     * resumePlayback.
     */
    private int mode;

    private PlaybackControl() {
        state = IDLE;
        stream = null;
        position = 0L;
        durationMs = 15000L;
        resumeOffset = 0L;
        playing = true;
        autoAdvance = true;
        seeking = false;
        mode = 1;
    }

    static {
        // The instance is created when the class loads, so getInstance never returns null.
        instance = new PlaybackControl();
        mimeType = "audio/mpeg";
    }

    public static synchronized PlaybackControl getInstance() {
        return instance;
    }

    /**
     * Restores only the window and the two flags; state, stream, resumeOffset, seeking and mode
     * are left as they are.
     */
    public final void reset() {
        position = 0L;
        durationMs = 15000L;
        playing = true;
        autoAdvance = true;
    }

    /**
     * The stream reference is dropped in finally, so it is nulled even when close fails and the
     * catch returns.
     */
    public final void clearData() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ex) {
                ErrorLog.logError("PlaybackControl.clearData", ex);
                return;
            } finally {
                stream = null;
            }
        }
    }

    /**
     * Does nothing while playing is false. In mode 1 the current window is copied onto the current
     * track as it starts.
     */
    public final synchronized void startPlayback(byte[] data, int newMode) {
        if (playing) {
            mode = newMode;
            stream = new ByteArrayInputStream(data);
            MessageManager.postRequest(new DataBlock(mimeType, stream));
            state = STARTING;
            if (newMode == 1) {
                MenuPage.getCurrentTrack().startTime = position;
                MenuPage.getCurrentTrack().length = durationMs;
            }
        }
    }

    /**
     * A STOPPED player restarts from resumeOffset, CLOSING and PAUSED only re-enable playing, and
     * STARTED, IDLE and STARTING keep their state.
     */
    public final synchronized void setMode(int newMode) {
        mode = newMode;
        autoAdvance = true;

        if (stream != null) {
            switch (state) {
                case STARTED:
                    break;

                case STOPPED:
                    playing = true;
                    restartStream();
                    break;

                case CLOSING:
                case PAUSED:
                    playing = true;
                    break;
            }
        }
    }

    /**
     * In mode 1 with autoAdvance and the player timer on, the track duration becomes newPosition
     * if that is at least durationMs, else durationMs - 4000 + newPosition. For example, 15000 and
     * 3000 give 14000, and newPosition 16000 gives 16000.
     */
    public final synchronized void updatePosition(long newPosition) {
        state = PAUSED;
        if (mode == 1) {
            if (autoAdvance && AudioThread.usePlayerTimer) {
                MenuPage.getCurrentTrack().durationMs = (newPosition >= durationMs) ? newPosition : (durationMs - 4000L + newPosition);
            }
            autoAdvance = true;
        }
    }

    /**
     * Both flags are cleared in every state, but only STARTED posts request 4 and moves to
     * CLOSING; other states return with state unchanged.
     */
    public final synchronized void pausePlayback() {
        playing = false;
        autoAdvance = false;

        switch (state) {
            case STARTED:
                MessageManager.postRequest(new DataBlock(4));
                break;

            default:
            case CLOSING:
            case PAUSED:
            case STOPPED:
                return;
        }
        state = CLOSING;
    }

    /**
     * While still playing in mode 1, a stop loops back by restarting from resumeOffset, leaving
     * state STARTING; alert 102 is posted either way.
     */
    public final synchronized void stopPlayback() {
        state = STOPPED;
        if (playing && mode == 1) {
            restartStream();
        }
        MessageManager.postAlert(new PlaybackAlert(102));
    }

    public final synchronized void resumePlayback() {
        // While seeking or not playing, resuming posts request 4 instead and moves to CLOSING.
        if (seeking || !playing) {
            MessageManager.postRequest(new DataBlock(4));
            state = CLOSING;
            return;
        }
        // Mode non-zero posts request 9 with position + durationMs - resumeOffset. For example,
        // 20000 + 15000 - 20000 gives 15000. resumeOffset then becomes position.
        state = STARTED;
        MessageManager.postAlert(new PlaybackAlert(101));

        if (mode != 0) {
            MessageManager.postRequest(new DataBlock(9, Long.MIN_VALUE, position + durationMs - resumeOffset));
        }
        resumeOffset = position;
    }

    /**
     * reset returns the stream to its mark, which is the array start unless mark was called, then
     * skips resumeOffset bytes before posting it again.
     */
    private void restartStream() {
        stream.reset();
        stream.skip(resumeOffset);
        MessageManager.postRequest(new DataBlock(mimeType, stream));
        state = STARTING;
        seeking = false;
    }

    /**
     * With useFullDuration, resumeOffset is position + durationMs - 4000; for example, 10000 and
     * 15000 give 21000. Otherwise it equals position. CLOSING and PAUSED wait for later calls, and
     * STOPPED restarts at once.
     */
    public final synchronized void continuePlaying(long position, long durationMs, boolean useFullDuration) {
        this.position = position;
        this.durationMs = durationMs;
        resumeOffset = (useFullDuration) ? (this.position + this.durationMs - 4000L) : this.position;
        MenuPage.getCurrentTrack().startTime = this.position;
        MenuPage.getCurrentTrack().length = this.durationMs;
        if (AudioThread.usePlayerTimer) {
            MenuPage.getCurrentTrack().durationMs = this.durationMs;
        }

        seeking = true;
        playing = true;

        switch (state) {
            case CLOSING:
            case PAUSED:
                return;

            case STOPPED:
                restartStream();
                break;

            // IDLE, STARTING and STARTED keep their state here.
            default:
                new StringBuffer().append("PlaybackControl.continuePlaying state = ").append(state).toString();
                break;
        }

    }

    /**
     * STARTED halts at once and moves to CLOSING, and PAUSED and STOPPED are left alone. Other
     * states only clear autoAdvance, and STARTING also clears playing so a stop does not restart
     * the stream.
     */
    public final synchronized void prepareStop() {
        switch (state) {
            case STARTED:
                autoAdvance = false;
                playing = false;
                MessageManager.postRequest(new DataBlock(4));
                state = CLOSING;
                break;

            case PAUSED:
            case STOPPED:
                break;

            default:
                autoAdvance = false;
                switch (state) {
                    case PAUSED:
                    case STOPPED:
                        break;

                    case STARTING:
                        playing = false;
                        break;
                }
                break;
        }
    }

    /**
     * Re-enables playing before posting request 4.
     */
    public final synchronized void finishStop() {
        playing = true;
        MessageManager.postRequest(new DataBlock(4));
    }

    /**
     * Only a start failure at position 0, matched by its exact message, stops playback and posts
     * alert 103; autoAdvance is cleared for every error.
     */
    public final synchronized void onPlayerError(String message) {
        if (position == 0L && message.equals("AUDIO ERROR (1): Player failed to start.")) {
            playing = false;
            MessageManager.postRequest(new DataBlock(4));
            state = STOPPED;
            MessageManager.postAlert(new PlaybackAlert(103));
        }
        autoAdvance = false;
    }
}
