package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static unnamed.Phone.*;

import com.lanbedex.gui.AppMidlet;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The device id from the launch data, kept and sent back; the server's remote reset wipes the store at the next start. */
public class DeviceIdTest {

    // Job 6: X_MSPOT_ID is stored (record 2) and sent back; remoteReset flags the store (record 1) in the next launch data (fetched, as in a new VM, with no promo cached); the next startApp wipes it.
    @Test
    public void deviceIdIsKeptAndRemoteResetWipesTheStore() throws Exception {
        bootHome();
        String id = server.devices().get(0);
        RecordStore store = VarStore.openStore();
        // Record 2 holds the device ID as bytes.
        assertEquals(id, new String(store.getRecord(2)));
        VarStore.closeStore(store);
        choose("What's Hot");
        waitPage("Titles ");
        assertEquals(id, server.lastHeaders().get("X_MSPOT_ID"));
        server.remoteReset(id);
        // Clearing the cached promo art makes the next start fetch launch data, as a new VM would.
        MenuPage.pageArt.image = null;
        int n = server.requests().size();
        softRight();
        waitFor("launch data", () -> requestsSince(n).contains("/getLaunchData.php"));
        waitHome();
        assertEquals(id, server.lastHeaders().get("X_MSPOT_ID"));
        store = VarStore.openStore();
        // Record 1 holding 1 marks the pending reset.
        assertArrayEquals(new byte[] {1}, store.getRecord(1));
        VarStore.closeStore(store);
        try {
            // startApp throws here because the data source pools are filled once per VM. The wipe
            // checked below still happens first.
            AppMidlet.appMIDlet.startApp();
        } catch (IllegalStateException dataSourcePoolsAreFilledOncePerVm) {
        }
        store = VarStore.openStore();
        // The store keeps its six records, with record 1 back to 0 and record 2 emptied.
        assertEquals(6, store.getNumRecords());
        assertArrayEquals(new byte[] {0}, store.getRecord(1));
        assertNull(store.getRecord(2));
        VarStore.closeStore(store);
    }
}
