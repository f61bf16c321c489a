/*
 * Timer task run on the AudioThread's java.util.Timer for a scheduled stop or a loop seek. A stop
 * task computes the position from the thread's accumulated time and last start, reschedules itself
 * for the remaining distance when early, and otherwise stops the player. A seek task schedules its
 * successor one loop period ahead, then moves the player back to the loop start.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.media.MediaException;

public final class PlaybackTimerTask extends TimerTask {
    static final int STOP_TIMER = 1;
    static final int SEEK_TIMER = 2;

    private int kind;

    private long startTime;
    private long loopPeriod;
    private final AudioThread owner;

    public PlaybackTimerTask(AudioThread owner, int kind) {
        this.owner = owner;
        // Long.MIN_VALUE marks a task without a loop; a seek task built this way closes the player
        // when it runs.
        this.startTime = Long.MIN_VALUE;
        this.loopPeriod = Long.MIN_VALUE;
        this.kind = kind;
    }

    public PlaybackTimerTask(AudioThread owner, int kind, long startTime, long loopPeriod) {
        this.owner = owner;
        this.kind = kind;
        this.startTime = startTime;
        this.loopPeriod = loopPeriod;
    }

    public final void run() {
        switch (kind) {
            case STOP_TIMER: {
                // A stop cleared in the meantime ends the task.
                if (AudioThread.getScheduledStop(owner) == Long.MIN_VALUE) {
                    return;
                }
                long elapsed = System.currentTimeMillis() - AudioThread.getLastStartedAt(owner);
                long position = elapsed + AudioThread.getAccumulatedTime(owner);
                // not there yet: check again when the stop time should be reached
                if (position < AudioThread.getScheduledStop(owner)) {
                    // Example: a stop at 30000 and a position of 28500 check again after 1500 ms.
                    AudioThread.getTimer(owner).schedule(new PlaybackTimerTask(owner, STOP_TIMER),
                            AudioThread.getScheduledStop(owner) - position);
                    return;
                }
                AudioThread.stopPlayback(owner);
                return;
            }
            case SEEK_TIMER:
                if (startTime != Long.MIN_VALUE) {
                    try {
                        AudioThread.getTimer(owner).schedule(new PlaybackTimerTask(owner, SEEK_TIMER, startTime, loopPeriod), loopPeriod);
                        // startTime is in milliseconds; setMediaTime takes microseconds.
                        owner.player.setMediaTime(startTime * 1000);
                        return;
                    } catch (MediaException e) {
                        ErrorLog.logError("AudioThread.PlaybackTimerTask.run", e);
                        return;
                    }
                }
                owner.player.close();
                break;
            default:
                break;
        }
    }
}
