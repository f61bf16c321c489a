package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import com.lanbedex.gui.AppMidlet;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Exit on Home ends the MIDlet; its own JVM, as MicroEmulator then runs its launcher (without --quit, no System.exit). */
public class ExitTest {

    // Job 3: Home's right soft key is Exit; quitting saves the network stats (start time, failed tries) once a try failed.
    @Test
    public void exitOnHomeQuitsAndSavesNetworkStats() throws Exception {
        bootHome();
        server.stop();
        choose("What's Hot");
        waitPage("Error");
        fire();
        waitHome();
        assertEquals("Exit", text("SRID"));
        long start = NetworkStats.startTime;
        softRight();
        waitFor("the MIDlet to end", () -> AppMidlet.appMIDlet == null);
        RecordStore store = VarStore.openStore();
        assertEquals(start + "|5", new String(store.getRecord(3)) + "|" + new String(store.getRecord(4)));
        VarStore.closeStore(store);
    }
}
