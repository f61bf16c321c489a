package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Arrays;

import org.junit.Test;

/** The Last Chance page after a cut: preview and the final download. */
public class LastChanceTest {

    // Job 6: Preview Ringtone replays the cut with no request; "Get UR Tone" sends setRingerEdit.php with the cut and hands the PLATFORM URL to the phone.
    @Test
    public void getUrToneSendsTheCutAndHandsOffTheDownload() throws Exception {
        bootHome();
        checkout("Paper Hearts");
        subscribe(1);
        pick("BUY");
        waitPage("Help");
        softRight();
        waitPage("Move Window");
        looping();
        fire();
        waitPage("Last Chance");
        assertTrue(text("DOWNLOAD_TEXTBOX"), text("DOWNLOAD_TEXTBOX").startsWith("Congratulations, you have made a ringtone for \"Paper Hearts\" by Lena Grey."));

        // The count is taken after reaching Last Chance, so preview requests would show up here.
        int n = server.requests().size();
        pick("PREVIEW");
        waitFor("Stop", () -> previewLabel().equals("Stop"));
        fire();
        waitFor("Preview Ringtone", () -> previewLabel().equals("Preview Ringtone"));
        pick("BUY");
        waitFor("the hand-off", () -> !handedOff.isEmpty());
        // Only setRingerEdit appears, so the preview replay sent nothing.
        assertEquals("/app/broadcaster/web/setRingerEdit.php?artist=Lena%20Grey&title=Paper%20Hearts&start=0&length=15000&disc=2001&cut=1&s=0", requestsSince(n));
        // The handed-off URL carries disc, cut, start and length: 2001_1_0_15000.
        assertEquals(Arrays.asList("http://broadcast.server.example/app/broadcaster/web/dl/2001_1_0_15000.mp3"), handedOff);
    }
}
