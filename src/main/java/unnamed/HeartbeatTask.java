package unnamed;

import java.util.TimerTask;

/**
 * Timer task that runs the timer manager's heartbeat.
 */
public final class HeartbeatTask extends TimerTask
{
	/**
	 * Runs on the Timer's single thread; a slow heartbeat delays later runs.
	 */
	public final void run()
	{
		// Every scheduled run does only the heartbeat.
		TimerMgr.heartBeat();
	}
}
