package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The disclaimer's second row. */
public class DisclaimerTest {

    // Job: "OK, don't show again" goes home and stores the flag that skips the disclaimer on later starts.
    @Test
    public void dontShowAgainIsStored() throws Exception {
        boot();
        choose("don't show again");
        waitHome();
        RecordStore store = VarStore.openStore();
        assertEquals("1", new String(store.getRecord(5)));
        VarStore.closeStore(store);
    }
}
