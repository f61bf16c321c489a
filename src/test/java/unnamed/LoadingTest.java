package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

/** The loading layer while a page request is outstanding, and cancelling it with the left soft key. */
public class LoadingTest {

    // Job 4: while the server holds its answer the loading layer shows and keys are ignored; the soft key cancels, the late answer is dropped.
    @Test
    public void softKeyCancelsAnOutstandingRequest() throws Exception {
        bootHome();
        int n = server.requests().size();
        // Holding the server's lock keeps its answer back until this block ends.
        synchronized (server) {
            choose("What's Hot");
            assertTrue(BasicCanvas.loadingShown && BasicCanvas.loadingGroup != null);
            softRight();
            // Keys pressed during loading are ignored: the page stays Titles and loading remains
            // shown.
            down();
            assertTrue(BasicCanvas.loadingShown && BasicCanvas.requestPending && page().equals("Titles "));
            softLeft();
            assertTrue(!BasicCanvas.loadingShown && !BasicCanvas.requestPending);
        }
        waitFor("the held answer", () -> server.requests().size() > n);
        // Gives the late answer time to arrive and be dropped before the rows are checked.
        Thread.sleep(500);
        assertEquals("/app/broadcaster/web/getSongList.php?genre=What%27s%20Hot&s=0", requestsSince(n));
        // No rows: the late answer was dropped after the cancel.
        assertEquals(0, rows().size());
        softRight();
        waitHome();
    }

    // Rules: loads that throw on a worker (an unknown url scheme) leave the three workers free: the next page still loads.
    @Test
    public void failedLoadsLeaveTheWorkersFree() throws Exception {
        bootHome();
        // Three failing loads, one for each of the three workers.
        for (int i = 0; i < 3; i++) DataManager.requestLoad("bogus:" + i, new PageDataHandler(), false);
        choose("What's Hot");
        waitPage("Titles ");
        assertTrue(listed("Night Drive"));
    }
}
