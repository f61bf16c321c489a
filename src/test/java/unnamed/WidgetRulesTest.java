package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.Phone.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Widget rules a page's item data (its PGD section, read by parseItems) reaches: list steps and text scrolling. */
public class WidgetRulesTest {

    @Before
    public void home() throws Exception {
        bootHome();
    }

    @After
    public void backHome() {
        for (int n = 0; n < 5 && !page().equals("Make-UR-Tones"); n++) softRight();
    }

    /** Parses the item data as a page's PGD section does, not in the middle of a paint (which would lose its redraw). */
    static void items(String id, String data) {
        synchronized (BasicCanvas.class) {
            BasicCanvas.connection.parseItems(new StringSlice("<ITEM><I>" + id + "</I><DATA>" + data + "</DATA></ITEM>"));
        }
    }

    // Rules: FSN moves the list's highlight its count of rows down, one row a step.
    @Test
    public void forwardStepsMoveTheHighlightByTheirCount() {
        choose("What's Hot");
        BrowseJobsTest.listOn("Titles ", 4);
        items("menulist", "<FSN>2</FSN>");
        assertEquals(2, list().selectedIndex);
        assertEquals("Call Me Back", MenuPage.getCurrentTrack().title);
    }

    // Rules: overflowing text with SCRON scrolls though its item is not focused; shorter text that fits ends the scroll and is drawn from its start.
    @Test
    public void alwaysScrollingTextScrollsAndStopsWhenItFits() {
        waitPage("Make-UR-Tones");
        TextAgent label = (TextAgent) Component.agentOf((Component) Widget.getWidgetById("SRID"), 301);
        items("SRID", "<TEXT><TX>Exit the store and the catalogue</TX><SCRON>T</SCRON></TEXT>");
        waitFor("the soft key's text to scroll", () -> label.scrollOffset > 0);
        items("SRID", "<TEXT><TX>Exit</TX></TEXT>");
        waitFor("the short text measured", () -> label.textDirty);
        assertFalse(label.scroll);
        assertEquals(label.xOrigin, label.scrollXLeft);
        items("SRID", "<TEXT><SCROFF>T</SCROFF></TEXT>");
    }
}
