/*
 * Runs one MIDP media Player on a dedicated thread and serializes work on it. Clients and the
 * player's own listener callback post requests to MessageManager, and run() takes them one at a
 * time through processMessages. processMessages dispatches to start, stop, resume, seek, mute,
 * close and timer scheduling, and reports failures to the PlaybackControl listener. Position is
 * kept as accumulatedTime plus a start reference, read from the player's media time or from the
 * system clock depending on usePlayerTimer. PlaybackTimerTask instances on a shared
 * java.util.Timer carry out scheduled stops and loop seeks through the static accessors.
 */
package unnamed;

import java.io.InputStream;
import java.util.Timer;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class AudioThread extends Thread implements PlayerListener {

    /**
     * Created during class initialization; the constructor does not start the thread, so run()
     * executes only after start() is called on this instance.
     */
    private static final AudioThread instance = new AudioThread();

    /**
     * The current player, or null; startPlayer refuses to create another while one is set, and
     * closePlayer and the closed event clear it.
     */
    public Player player;
    public PlaybackControl listener;
    /**
     * Replaced with a new Timer after each cancel, because a cancelled java.util.Timer rejects
     * further tasks.
     */
    private Timer timer;

    /**
     * Playback position in milliseconds at which a stop is due, or Long.MIN_VALUE for none.
     */
    private long scheduledStop;
    /**
     * Start reference of the current play run, -1 while no run is active: a media time in
     * milliseconds with usePlayerTimer, otherwise a wall-clock time.
     */
    private long playStartMillis;
    /**
     * Position in milliseconds reached at the last stop, end of media or seek; the timer thread
     * also reads it through getAccumulatedTime.
     */
    private volatile long accumulatedTime;
    /**
     * Wall-clock time of the last start or seek, -1 for none; the published position and the stop
     * task count elapsed playback from it.
     */
    private long lastStartedAt;
    public boolean running;
    /**
     * Media time in milliseconds (microseconds divided by 1000); -1 when there is no player.
     */
    public volatile long mediaTimeMillis;
    private static final long publishMediaTimePeriod;
    /**
     * Wall-clock time of the previous updateMediaTime sample, Long.MIN_VALUE before the first;
     * used to detect late sampling.
     */
    private long lastSampleTime;
    /**
     * State as last set by a processed event rather than queried from the player; in wall-clock
     * mode only STARTED adds elapsed time to the published position.
     */
    private volatile int playerState;
    /**
     * When it equals CLOSED, a closed event also cancels pending stop and loop tasks.
     */
    private static final String closedPolicy;
    public static final boolean usePlayerTimer;

    private AudioThread() {
        super("Audio Thread");
        lastSampleTime = Long.MIN_VALUE;
        playStartMillis = -1;
        scheduledStop = Long.MIN_VALUE;
        accumulatedTime = 0;
        lastStartedAt = -1;
        running = true;
        listener = null;
        playerState = Player.CLOSED;
        timer = new Timer();
    }

    public static AudioThread getInstance() {
        return instance;
    }

    static {
        // The instance above is built before this block runs, which works because the constructor
        // reads none of these three values.
        closedPolicy = AppDescriptor.getStringProperty("Mspot-CallbacksOnClose", "STOPPED_CLOSED");

        usePlayerTimer = AppDescriptor.getBooleanProperty("Mspot-UsePlayerTimer", true);

        // A value of zero or less disables periodic media time publishing
        publishMediaTimePeriod = AppDescriptor.getIntProperty("Mspot-PublishMediaTimePeriod", -1);
    }

    // Player events are handed over to the audio thread through the message queue
    public final void playerUpdate(Player audioPlayer, String playerEventType, Object arg) {
        // Keeping the source player in the event lets processMessages discard events from a player
        // that has since been replaced.
        MessageManager.postRequest(new PlayerEvent(audioPlayer, playerEventType, arg));
    }

    // Event names are the interned PlayerListener constants, so they are compared by identity.
    // Buffering, device, duration, record and size events are ignored.
    private synchronized void onPlayerEvent(String playerEventType, Object arg) {
        // A closed player ends the run: the listener is told, timing returns to its initial
        // sentinels and the reference is dropped so a new player can be started.
        if (playerEventType == "closed") {
            if ("CLOSED".equals(closedPolicy)) {
                cancelTimer();
            }
            if (listener != null) {
                listener.stopPlayback();
            }
            resetTiming();
            player = null;
            playerState = Player.CLOSED;
        } else if (playerEventType == "endOfMedia") {
            cancelTimer();
            // For endOfMedia and stopped, the event data is the media time in microseconds.
            // Example in wall-clock mode: accumulatedTime 5000 and a run started at 100000 and
            // ending at 103000 give 8000.
            long eventTime = ((Long) arg).longValue();
            // Only an active play run is added, so a repeated stop does not count the same time
            // twice.
            if (playStartMillis >= 0L) {
                accumulatedTime = usePlayerTimer ? eventTime / 1000L
                        : accumulatedTime + (System.currentTimeMillis() - playStartMillis);
                playStartMillis = -1L;
            }
            if (listener != null) {
                listener.finishStop();
            }
            playerState = Player.PREFETCHED;
        } else if (playerEventType == "error") {
            String message = (String) arg;
            if (listener != null) {
                listener.onPlayerError(message);
            }
        } else if (playerEventType == "started") {
            long eventTime = ((Long) arg).longValue();
            // With the player timer the start reference is the media time in milliseconds, the
            // same units the stopped event later produces.
            playStartMillis = usePlayerTimer ? eventTime / 1000L : System.currentTimeMillis();
            lastStartedAt = System.currentTimeMillis();
            // Rearms the stop timer for the distance from accumulatedTime to scheduledStop.
            scheduleStop();
            if (listener != null) {
                listener.resumePlayback();
            }
            playerState = Player.STARTED;
        } else if (playerEventType == "stopped") {
            cancelTimer();
            long eventTime = ((Long) arg).longValue();
            if (playStartMillis >= 0L) {
                accumulatedTime = usePlayerTimer ? eventTime / 1000L
                        : accumulatedTime + (System.currentTimeMillis() - playStartMillis);
                playStartMillis = -1L;
            }
            if (listener != null) {
                listener.updatePosition(accumulatedTime);
            }
            playerState = Player.PREFETCHED;
        }
    }

    private synchronized void processMessages() {
        DataBlock request = MessageManager.nextRequest();
        if (request == null) {
            return;
        }
        // Type 100 marks player events posted by playerUpdate; the rest are client requests. An
        // event of a player already replaced (a failed start attempt) leaves the current one alone.
        if (request.type == 100) {
            PlayerEvent event = (PlayerEvent) request;
            if (player == null || event.player == player) {
                onPlayerEvent(event.eventType, event.eventData);
            }
            return;
        }
        switch (request.type) {
            case 1:
                if (!playUrl(request.name) && listener != null) {
                    listener.onPlayerError("AUDIO ERROR (1): Player failed to start.");
                }
                return;
            case 2:
                // Here rangeStart is a start position in milliseconds; startPlayer converts it to
                // microseconds for the seek.
                if (!playStream(request.contentType, request.stream, request.rangeStart) && listener != null) {
                    listener.onPlayerError("AUDIO ERROR (1): Player failed to start.");
                }
                return;
            case 3:
                stopPlayer();
                return;
            case 4:
                // Close request. For a player still open, player.close() is expected to deliver a
                // closed event through playerUpdate, which then clears the reference.
                if (player != null) {
                    if (player.getState() == Player.CLOSED) {
                        // the closed event drops the player reference
                        onPlayerEvent("closed", null);
                        return;
                    }
                    // A started or prefetched player is deallocated, and the loop waits until it
                    // reports REALIZED before closing it.
                    if (player.getState() == Player.STARTED || player.getState() == Player.PREFETCHED) {
                        player.deallocate();
                        while (player.getState() != Player.REALIZED) {
                        }
                    }
                    player.close();
                }
                return;
            case 5:
                // rangeStart goes to seekTo unscaled, so this request carries microseconds, as
                // does the resume request.
                seekTo(request.rangeStart);
                return;
            case 7:
                if (!resumePlayer(request.rangeStart) && listener != null) {
                    listener.onPlayerError("AUDIO ERROR (2): Player failed to resume.");
                }
                return;
            case 8:
                // Only stores the stop position; it takes effect at the next started event or
                // forward seek, both of which call scheduleStop.
                scheduledStop = request.rangeStart;
                return;
            case 9: {
                // schedule the next loop jump, taking the already played part of the period into account
                long loopPeriod = request.rangeEnd;
                // Example: period 20000, start reference 1000 and now 6000 give a delay of 15000;
                // once more than a period has passed, the delay falls back to the full period.
                long now = usePlayerTimer ? player.getMediaTime() / 1000L : System.currentTimeMillis();
                long delay;
                if ((delay = loopPeriod - (now - playStartMillis)) < 0L) {
                    delay = request.rangeEnd;
                }
                timer.schedule(new PlaybackTimerTask(this, PlaybackTimerTask.SEEK_TIMER, request.rangeStart, request.rangeEnd), delay);
                return;
            }
            case 10:
                // Jumps to rangeSize milliseconds and loops back to rangeStart every rangeEnd
                // milliseconds. Example: rangeStart 10000, rangeEnd 5000 and rangeSize 12000
                // schedule the first jump back after 3000 ms, when position 15000 is reached.
                cancelTimer();
                timer.schedule(new PlaybackTimerTask(this, PlaybackTimerTask.SEEK_TIMER, request.rangeStart, request.rangeEnd),
                        request.rangeStart + request.rangeEnd - request.rangeSize);
                try {
                    player.setMediaTime(request.rangeSize * 1000L);
                } catch (MediaException e) {
                    ErrorLog.logError("AudioThread.handleMessage", e);
                }
                if (!setMuted(false) && listener != null) {
                    listener.onPlayerError("AUDIO ERROR (1): Player failed to start.");
                }
                return;
            case 11:
                if (!setMuted(request.complete) && listener != null) {
                    listener.onPlayerError("AUDIO ERROR (1): Player failed to start.");
                }
                return;
            default:
                return;
        }
    }

    private synchronized boolean playUrl(String url) {
        return startPlayer(url, null, null, Long.MIN_VALUE);
    }

    private synchronized boolean playStream(String contentType, InputStream stream, long mediaTime) {
        return startPlayer(null, contentType, stream, mediaTime);
    }

    /**
     * Makes up to five attempts, each creating, realizing, prefetching and starting a player.
     * state holds the last state reached, so the catch can tell which step failed; it is not reset
     * between attempts.
     */
    private synchronized boolean startPlayer(String url, String contentType, InputStream stream, long mediaTime) {
        int attempts = 5;
        if (player != null) {
            return false;
        }
        int state = -1;
        while (attempts-- > 0) {
            try {
                if (url != null) {
                    player = Manager.createPlayer(url);
                } else {
                    player = Manager.createPlayer(stream, contentType);
                }
                state = player.getState();
                player.addPlayerListener(this);
                player.realize();
                state = player.getState();
                player.prefetch();
                state = player.getState();
                player.start();
                // mediaTime is in milliseconds; Long.MIN_VALUE means no seek.
                if (mediaTime != Long.MIN_VALUE) {
                    seekTo(mediaTime * 1000L);
                }
                return true;
            } catch (Exception e) {
                ErrorLog.logError("AudioThread.playAudio(), state: " + state, e);
                // Closing clears player, which the next attempt needs to pass the null check
                // above.
                closePlayer();
                // With a listener, a realize (UNREALIZED) or prefetch (REALIZED) failure ends the
                // attempts at once; other failures, such as one in start(), are retried.
                switch (state) {
                    case Player.UNREALIZED:
                        if (listener != null) {
                            listener.onPlayerError("AUDIO ERROR (3): Player failed to realize.");
                            return false;
                        }
                        break;
                    case Player.REALIZED:
                        if (listener != null) {
                            listener.onPlayerError("AUDIO ERROR (4): Player failed to prefetch.");
                            return false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        closePlayer();
        return false;
    }

    /**
     * Restarts an existing player that is past UNREALIZED, then optionally seeks to mediaTime in
     * microseconds; a failure closes the player.
     */
    private synchronized boolean resumePlayer(long mediaTime) {
        if (player != null && player.getState() != Player.CLOSED && player.getState() != Player.UNREALIZED) {
            try {
                player.start();
                if (mediaTime != Long.MIN_VALUE) {
                    seekTo(mediaTime);
                }
                return true;
            } catch (Exception e) {
                ErrorLog.logError("AudioThread.continueAudio()", e);
                closePlayer();
                return false;
            }
        }
        return false;
    }

    private synchronized boolean stopPlayer() {
        if (player != null && player.getState() != Player.CLOSED) {
            try {
                // The resulting stopped event updates accumulatedTime and notifies the listener.
                player.stop();
                return true;
            } catch (MediaException e) {
                ErrorLog.logError("AudioThread.stopAudio()", e);
                return false;
            }
        }
        return false;
    }

    private synchronized void closePlayer() {
        if (player != null) {
            player.close();
            while (player.getState() != Player.CLOSED) {
            }
            player = null;
        }
    }

    private synchronized void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = new Timer();
        }
    }

    private synchronized void resetTiming() {
        playStartMillis = -1;
        accumulatedTime = 0;
        scheduledStop = Long.MIN_VALUE;
        lastStartedAt = -1;
    }

    private synchronized void scheduleStop() {
        if (scheduledStop != Long.MIN_VALUE) {
            // Replacing the timer also drops any pending loop seek task.
            timer.cancel();
            timer = new Timer();
            // Remaining play time in milliseconds, e.g. a stop at 30000 with 12000 played fires
            // after 18000; a stop already reached fires at once.
            long delay = scheduledStop - accumulatedTime;
            timer.schedule(new PlaybackTimerTask(this, PlaybackTimerTask.STOP_TIMER), delay < 0L ? 0L : delay);
        }
    }

    private synchronized boolean setMuted(boolean muted) {
        if (player != null) {

            // Returns false when there is no player or it offers no VolumeControl; callers report
            // that as an error.
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setMute(muted);
                return true;
            }
        }
        return false;
    }

    /**
     * Takes microseconds and returns the position reached in milliseconds, or -1 when no realized
     * player exists or setMediaTime fails; a successful seek starts a new play run at that
     * position.
     */
    private synchronized long seekTo(long newTimeMicros) {
        if (player == null || player.getState() == Player.UNREALIZED
                || player.getState() == Player.CLOSED) {
            return -1;
        } else {
            try {
                // Only a forward seek past the last published position rearms the stop timer.
                // Example: published 10000 and a target of 25000000 microseconds give 25000 >
                // 10000.
                boolean timerMoved = newTimeMicros / 1000 > mediaTimeMillis;
                long newTimeMillis = player.setMediaTime(newTimeMicros) / 1000;
                lastStartedAt = System.currentTimeMillis();
                accumulatedTime = newTimeMillis;
                playStartMillis = usePlayerTimer ? newTimeMillis : System.currentTimeMillis();
                if (timerMoved)
                    scheduleStop();
                return newTimeMillis;
            } catch (Exception e) {
                ErrorLog.logError("AudioThread.setMediaTime(" + newTimeMicros + ")", e);
                return -1L;
            }
        }
    }

    /**
     * In wall-clock mode the position is accumulatedTime plus the time since lastStartedAt while
     * started, or accumulatedTime alone otherwise.
     */
    private synchronized void updateMediaTime(boolean compensateDrift) {

        if (player == null){
            mediaTimeMillis = -1;
            lastSampleTime = Long.MIN_VALUE;
            return;
        }
        if (usePlayerTimer) {
            if (player.getState() == Player.CLOSED) {
                mediaTimeMillis = -1;
                return;
            }
            mediaTimeMillis = player.getMediaTime() / 1000;
            return;
        }
        if (playerState == Player.STARTED) {
            // shift the reference times when sampling came much later than planned
            if (compensateDrift && lastSampleTime > Long.MIN_VALUE && System.currentTimeMillis() - lastSampleTime
                    > publishMediaTimePeriod * 2) {
                // Example with a period of 1000: a last sample at 50000 and now 53500 exceed twice
                // the period, so a drift of 2500 moves both references forward and that gap is not
                // counted as playback.
                long drift = System.currentTimeMillis() - lastSampleTime - publishMediaTimePeriod;
                lastStartedAt += drift;
                playStartMillis += drift;
            }
            mediaTimeMillis = accumulatedTime + (System.currentTimeMillis() - lastStartedAt);
        } else {
            mediaTimeMillis = accumulatedTime;
        }
        lastSampleTime = System.currentTimeMillis();
    }

    /**
     * With a positive period each pass samples the position, handles one request and waits on
     * MessageManager with the period; otherwise it handles one request and blocks for the next.
     * Exceptions are logged and the loop continues.
     */
    public final void run() {
        while (running) {
            try {
                if (publishMediaTimePeriod > 0) {
                    updateMediaTime(true);
                    processMessages();
                    MessageManager.awaitRequests(publishMediaTimePeriod);
                } else {
                    processMessages();
                    MessageManager.awaitRequest();
                }
            } catch (Exception e) {
                ErrorLog.logError("AudioThread.run()", e);
            }
        }
    }

    /**
     * stopPlayback goes through the synchronized stopPlayer and so shares the instance lock with
     * the audio thread; the getters read the fields directly from the timer thread.
     */
    public static long getScheduledStop(AudioThread thread) {
        return thread.scheduledStop;
    }

    public static long getLastStartedAt(AudioThread thread) {
        return thread.lastStartedAt;
    }

    public static long getAccumulatedTime(AudioThread thread) {
        return thread.accumulatedTime;
    }

    public static Timer getTimer(AudioThread thread) {
        return thread.timer;
    }

    public static boolean stopPlayback(AudioThread thread) {
        return thread.stopPlayer();
    }
}
