package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import com.lanbedex.gui.AppMidlet;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * A page request the server cannot answer ends on the Error page, whose OK row goes home; Exit on Home then ends the
 * MIDlet, in its own JVM, as MicroEmulator then runs its launcher (without --quit, no System.exit).
 */
public class ErrorTest {

    // Job 1: with the server gone, HttpDataSource retries 5 times, then the Error page shows its message; OK goes home.
    // Job 2: Home's right soft key is Exit; quitting saves the network stats (start time, failed tries) once a try failed.
    @Test
    public void unreachableServerShowsErrorPageOkGoesHomeAndExitSavesNetworkStats() throws Exception {
        bootHome();
        // With the server stopped, every request fails.
        server.stop();
        choose("What's Hot");
        waitPage("Error");
        assertEquals("Network connection failed.  Please try again later.", text("CONFIRMATION_TEXT"));
        // The counter holds the five failed tries.
        assertEquals(5, NetworkStats.getCounter());
        assertTrue(rows().toString(), rows().size() == 1 && row(0).startsWith("Hit \"OK\" to go home"));
        fire();
        waitHome();

        assertEquals("Exit", text("SRID"));
        // The start time is read before Exit to compare it with record 3.
        long start = NetworkStats.startTime;
        softRight();
        // appMIDlet becomes null once the MIDlet has ended.
        waitFor("the MIDlet to end", () -> AppMidlet.appMIDlet == null);
        RecordStore store = VarStore.openStore();
        // Records 3 and 4 hold the start time and the failed-try count as text.
        assertEquals(start + "|5", new String(store.getRecord(3)) + "|" + new String(store.getRecord(4)));
        VarStore.closeStore(store);
    }
}
