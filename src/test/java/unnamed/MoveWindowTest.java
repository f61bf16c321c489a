package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The cut editor of the Move Window page. */
public class MoveWindowTest {

    // Job 5: "Make this ringtone" (first time through the cut help) registers the track; held arrows move the cut's start and length (at least 4 s, inside the song); OK keeps the cut.
    @Test
    public void heldKeysMoveTheCutAndOkKeepsIt() throws Exception {
        bootHome();
        checkout("Night Drive");
        subscribe(2);
        // Counting requests before BUY lets requestsSince show only what the help and cut pages
        // sent.
        int n = server.requests().size();
        pick("BUY");
        waitPage("Help");
        softRight();
        waitPage("Move Window");
        looping();
        String sent = requestsSince(n);
        assertTrue(sent, sent.contains("/addToMyRingers.php?disc=1001&cut=1&state=1&s=0") && sent.contains("/media/e1001_1.mp3"));
        TrackDataObj track = MenuPage.getCurrentTrack();

        // One LEFT press moves the start back 250 ms, so the held RIGHT must have moved it past
        // 250 for that step to be seen.
        hold(Canvas.RIGHT, 1000);
        looping();
        long start = track.startTime;
        assertTrue("start " + start, start > 250 && track.length == 15000);
        key(Canvas.LEFT);
        looping();
        assertEquals(start - 250, track.startTime);
        hold(Canvas.UP, 5000);
        looping();
        assertEquals("the window ends with the song (its edit audio, a byte a ms)", new File("stubs/catalogue/tone1.mp3").length(), track.startTime + track.length);
        hold(Canvas.DOWN, 5000);
        looping();
        assertEquals("no cut is shorter than the 4 s the loop previews", 4000, track.length);
        // After DOWN stops at the 4000 ms minimum, one UP step adds 250 ms, which gives the 4250
        // checked after OK.
        key(Canvas.UP);
        looping();

        fire();
        waitPage("Last Chance");
        assertEquals(start - 250, track.startTime);
        // UP and DOWN change only the length, so the start is still where the single LEFT left it.
        assertEquals(4250, track.length);
        assertEquals(4250, track.durationMs);
    }
}
