/*
 * Checks a first run: boot stops on the WARNING disclaimer with an OK row and a "don't show again"
 * row, with the record store already at six records. OK then loads Home from getLaunchData.php and
 * writes "0" to record 5.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** A first run: the data-charges disclaimer, then Home filled from the launch data. */
public class StartTest {

    @Test
    public void firstRunShowsDisclaimerThenHomeWithLaunchData() throws Exception {
        // Uses boot rather than bootHome, which would press OK on the disclaimer before the test
        // could read it.
        boot();
        assertEquals("WARNING", page());
        assertTrue(rows().toString(), row(0).startsWith("OK") && row(1).contains("don't show again"));
        RecordStore store = VarStore.openStore();
        assertEquals("padded to recordCount records", 6, store.getNumRecords());
        VarStore.closeStore(store);

        fire();
        waitHome();
        assertTrue(requestsSince(0), requestsSince(0).contains("/getLaunchData.php"));
        assertTrue(rows().toString(), listed("Browse") && listed("My Ringtones"));
        store = VarStore.openStore();
        assertEquals("OK keeps the disclaimer for the next start", "0", new String(store.getRecord(5)));
        VarStore.closeStore(store);
    }
}
