/*
 * Static heartbeat that drives canvas ticks and countdowns. The constructor must run first: it
 * creates the countdown table and a Timer that runs HeartbeatTask every tickInterval. heartBeat
 * runs while locked on timer. While pendingTask is set and not paused, it alone is ticked and the
 * beat ends there. Otherwise a due pendingRequest of kind 0 is cleared and that beat ends; then
 * the canvas ticks and each registered Countdown is advanced, with expired ones removed and
 * notified.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;

public final class TimerMgr {
    /**
     * Amount subtracted from each countdown per beat; setPeriod changes it along with the Timer
     * rate.
     */
    public static int heartbeatPeriod = BasicCanvas.tickInterval;
    public static Hashtable timers;
    public static Timer timer;
    public static boolean paused;
    /**
     * Cleared by cancelAll, both unregister methods and setPeriod.
     */
    public static Countdown pendingTask;
    public static Countdown pendingRequest;

    public TimerMgr() {
        timers = new Hashtable();
        paused = false;
        pendingTask = null;
        timer = new Timer();
        timer.scheduleAtFixedRate(new HeartbeatTask(), BasicCanvas.tickInterval, BasicCanvas.tickInterval);
    }

    public static void heartBeat() {

        synchronized (timer) {
            if (null != pendingTask && false == paused) {
                if (pendingTask.tick(heartbeatPeriod)) {
                    try {
                        if (!BasicCanvas.stopped) {
                            BasicCanvas.tick();
                        }
                    } catch (Exception ex) {
                        ErrorLog.logError("TimerMgr.heartBeat", ex);
                    }
                    if (null != pendingTask) {
                        // Re-armed with 1500 after firing, unless the canvas tick cleared it.
                        pendingTask.remaining = 1500;
                    }
                }
                return;
            }
            // A due request of kind 0 is cleared and the beat ends without a canvas tick; other
            // kinds fall through.
            if (null != pendingRequest && !paused && pendingRequest.tick(heartbeatPeriod)) {
                switch (pendingRequest.kind) {
                    case 0:
                        try {
                            TimerMgr.clearPending();
                        } catch (Exception e) {
                            ErrorLog.logError("TimerMgr.heartBeat", e);
                            return;
                        }
                        return;

                    default:
                        break;
                }
            }

            try {
                if (!BasicCanvas.stopped) {
                    BasicCanvas.tick();
                }
            } catch (Exception e1) {
                ErrorLog.logError("TimerMgr.heartBeat", e1);
            }

            // Pausing freezes countdowns, but the canvas still ticks.
            if (!paused && timers != null && !timers.isEmpty()) {
                Countdown countdown;
                Enumeration keys = timers.keys();
                for (; keys.hasMoreElements(); ) {
                    // Each key has its own catch, so one failing countdown does not stop the rest.
                    try {
                        Object key = keys.nextElement();
                        if ((countdown = (Countdown) timers.get(key)) != null && countdown.tick(heartbeatPeriod)) {
                            timers.remove(key);
                            if (null != countdown) {
                                // Kind 1 destroys its target and kind 0 hides its owner; other
                                // kinds are removed without notice.
                                switch (countdown.kind) {
                                    case 1:
                                        countdown.target.onDestroy();
                                        break;
                                    case 0:
                                        countdown.owner.onHide();
                                        break;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ErrorLog.logError("TimerMgr.heartBeat", ex);
                    }
                }
            }
        }
    }

    /**
     * Replaces any pending request with a new non-repeating countdown.
     */
    public static void scheduleTask(Widget target, int start, int interval) {
        if (null != pendingRequest) {
            clearPending();
        }
        pendingRequest = new Countdown(target, start, interval, false);
    }

    private static void clearPending() {
        pendingRequest = null;
    }

    public static void pause() {
        paused = true;
    }

    public static void resume() {
        if (paused) {
            paused = false;
        }
    }

    /**
     * Keeps repeating countdowns and drops the rest; pendingTask is cleared only when the table
     * was non-empty.
     */
    public static void cancelAll() {
        if (timers != null && !timers.isEmpty()) {
            Enumeration keys = timers.keys();
            for (; keys.hasMoreElements(); ) {
                Object key = keys.nextElement();
                Countdown countdown = (Countdown) timers.get(key);
                if (!countdown.repeating) {
                    timers.remove(key);
                }
            }
            pendingTask = null;
        }
    }

    /**
     * Keyed by target, so registering the same target again replaces its countdown.
     */
    public static void register(Widget target, int start, int interval, boolean repeating) {
        timers.put(target, new Countdown(target, start, interval, repeating));
    }

    public static void register(ListItem target, int start, int interval, boolean repeating) {
        timers.put(target, new Countdown(target, start, interval, repeating));
    }

    /**
     * pendingTask is cleared even when the target was never registered.
     */
    public static void unregister(Widget target) {
        pendingTask = null;
        if (timers.containsKey(target)) {
            timers.remove(target);
        }
    }

    public static void unregister(ListItem item) {
        pendingTask = null;
        if (timers.containsKey(item)) {
            timers.remove(item);
        }
    }

    /**
     * The old Timer is cancelled and a new one is started; its first beat comes one new period
     * later, and pendingTask is dropped.
     */
    public static void setPeriod(int period) {
        pendingTask = null;
        timer.cancel();
        timer = new Timer();
        TimerMgr.heartbeatPeriod = period;
        timer.scheduleAtFixedRate(new HeartbeatTask(), TimerMgr.heartbeatPeriod, TimerMgr.heartbeatPeriod);
    }
}
