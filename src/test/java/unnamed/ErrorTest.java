package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

/** A page request the server cannot answer ends on the Error page, whose OK row goes home. */
public class ErrorTest {

    // Job 2: with the server gone, HttpDataSource retries 5 times, then the Error page shows its message; OK goes home.
    @Test
    public void unreachableServerShowsErrorPageThenOkGoesHome() throws Exception {
        bootHome();
        server.stop();
        choose("What's Hot");
        waitPage("Error");
        assertEquals("Network connection failed.  Please try again later.", text("CONFIRMATION_TEXT"));
        assertEquals(5, NetworkStats.getCounter());
        assertTrue(rows().toString(), rows().size() == 1 && row(0).startsWith("Hit \"OK\" to go home"));
        fire();
        waitHome();
    }
}
