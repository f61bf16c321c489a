package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Home's promo and genres, Featured, searches, genre lists, the track info pane and My Ringtones; and the widget rules
 * a page's item data (its PGD section, read by parseItems) reaches: list steps and text scrolling.
 */
public class BrowseJobsTest {

    @Before
    public void home() throws Exception {
        // Every test starts on Home.
        bootHome();
    }

    @After
    public void backHome() {
        // At most five presses, so a page that never returns home cannot loop forever.
        for (int n = 0; n < 5 && !page().equals("Make-UR-Tones"); n++) softRight();
    }

    static void listOn(String page, int rows) {
        // Also waits for no pending request and no transition, so the counted rows are final.
        waitFor(page + " with " + rows + " rows", () -> page().equals(page) && rows().size() == rows && !BasicCanvas.requestPending && !BasicCanvas.transitioning);
    }

    static String resultsFor() {
        // Reads the text of the ResultsFor widget's 301 agent.
        return ((TextAgent) Component.agentOf((Component) Widget.getWidgetById("ResultsFor"), 301)).text;
    }

    // Job 1: launch data genres fill Browse.
    @Test
    public void launchDataGenresFillBrowse() {
        choose("Browse");
        listOn("Browse", 4);
        assertTrue(rows().toString(), row(0).startsWith("Rock") && row(1).startsWith("Pop") && row(2).startsWith("Jazz") && row(3).startsWith("Dance"));
    }

    // Job 2: Featured lists the catalogue's featured tracks, with the cover art sent in PID.
    @Test
    public void featuredListsFeaturedTracksWithCoverArt() {
        // The request count before the action, so requestsSince lists only this job's requests.
        int n = server.requests().size();
        choose("Summer Tones");
        listOn("Featured", 4);
        assertTrue(requestsSince(n), requestsSince(n).contains("/getPromoPage.php?s=0"));
        assertTrue(rows().toString(), row(0).startsWith("Night Drive Demo Band") && row(1).startsWith("Paper Hearts")
                && row(2).startsWith("Blue Hour") && row(3).startsWith("Floor Filler"));
        // The first featured row is focused on load, so its track is current.
        Image cover = MenuPage.getCurrentTrack().getCoverArt();
        // The identity check requires the very Image registered as ca_cover1, not an equal copy.
        assertTrue(cover == Widget.getImageById("ca_cover1") && cover.getWidth() == 60);
    }

    // Job 3: a typed term and "Search By Title" send performSearch.php with the title and list the hits.
    @Test
    public void searchByTitleListsMatchingTracks() throws Exception {
        int n = server.requests().size();
        choose("Search");
        waitFor("Search", () -> page().equals("Search"));
        type("night");
        down();
        choose("Search By Title");
        // Search results land on "Titles", without the trailing space the genre lists' page name
        // has.
        listOn("Titles", 3);
        assertTrue(requestsSince(n), requestsSince(n).contains("/performSearch.php?title=night&artist=&s=0"));
        assertEquals("3 results for \"night\"", resultsFor());
        assertTrue(rows().toString(), row(0).startsWith("Night Drive") && row(1).startsWith("Night Owl") && row(2).startsWith("Night Shift"));
    }

    // Job 4: "Search By Artist" lists artists; an artist row searches that artist's titles, not the typed term.
    @Test
    public void searchByArtistThenTheArtistsTitles() throws Exception {
        int n = server.requests().size();
        choose("Search");
        waitFor("Search", () -> page().equals("Search"));
        type("dia");
        down();
        choose("Search By Artist");
        listOn("Artists", 1);
        assertTrue(requestsSince(n), requestsSince(n).contains("/performArtistSearch.php?artist=dia&s=0"));
        assertEquals("1 artist for \"dia\"", resultsFor());
        choose("The Dials");
        listOn("Titles", 2);
        // The artist row sends the chosen name URL-encoded with an empty title, not the typed
        // "dia".
        assertTrue(requestsSince(n), requestsSince(n).contains("/performSearch.php?title=&artist=The%20Dials&s=0"));
        assertTrue(rows().toString(), row(0).startsWith("Call Me Back") && row(1).startsWith("Strobe"));
    }

    // Job 5: a genre, What's Hot and New Releases each load their own getSongList.php list, not the last one shown.
    @Test
    public void genreAndChartListsLoadTheirOwnTracks() {
        int n = server.requests().size();
        choose("Browse");
        choose("Jazz");
        // The genre and chart page name is "Titles " with a trailing space.
        listOn("Titles ", 3);
        assertTrue(rows().toString(), row(0).startsWith("Blue Hour") && row(2).startsWith("Night Owl"));
        // Two presses: Titles back to Browse, then Browse back to Home.
        softRight();
        softRight();
        waitHome();
        choose("What's Hot");
        listOn("Titles ", 4);
        assertTrue(rows().toString(), row(0).startsWith("Night Drive") && row(3).startsWith("Floor Filler"));
        softRight();
        waitHome();
        choose("New Releases");
        listOn("Titles ", 4);
        assertTrue(rows().toString(), row(0).startsWith("Thunder Line") && row(3).startsWith("Night Shift"));
        // The apostrophe and space are encoded, so "What's Hot" is sent as What%27s%20Hot.
        assertTrue(requestsSince(n), requestsSince(n).contains("genre=Jazz&s=0") && requestsSince(n).contains("genre=What%27s%20Hot&s=0")
                && requestsSince(n).contains("genre=New%20Releases&s=0"));
    }

    // Job 6: the info pane's track follows the focused row.
    @Test
    public void trackInfoFollowsTheFocusedRow() {
        choose("Summer Tones");
        listOn("Featured", 4);
        down();
        TrackDataObj t = MenuPage.getCurrentTrack();
        assertEquals("Paper Hearts|Lena Grey|Paper", t.title + "|" + t.artist + "|" + t.album);
        assertTrue(t.getCoverArt() == Widget.getImageById("ca_cover2"));
        up();
        assertEquals("Night Drive", MenuPage.getCurrentTrack().title);
    }

    // Job 7: My Ringtones is empty for a new device and lists a track once the server registered it for the device.
    @Test
    public void myRingtonesListsTheDevicesTracks() throws Exception {
        choose("My Ringtones");
        listOn("My Ringtones", 0);
        // The request below carries this device's ID in the same header the application sends.
        String id = VarStore.instance.name;
        server.grant(id, true, 1);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/app/broadcaster/web/addToMyRingers.php?disc=3001&cut=4&state=1").openConnection();
        c.setRequestProperty("X_MSPOT_ID", id);
        assertEquals(200, c.getResponseCode());
        // Leaving and reopening the page fetches the list again after the registration.
        softRight();
        waitHome();
        choose("My Ringtones");
        listOn("My Ringtones", 1);
        assertTrue(rows().toString(), row(0).startsWith("Smoke Rings Sam Porter Trio"));
    }

    /** Parses the item data as a page's PGD section does, not in the middle of a paint (which would lose its redraw). */
    static void items(String id, String data) {
        synchronized (BasicCanvas.class) {
            // The data is wrapped as one ITEM addressed to the given widget ID.
            BasicCanvas.pageParser.parseItems(new StringSlice("<ITEM><I>" + id + "</I><DATA>" + data + "</DATA></ITEM>"));
        }
    }

    // Rules: FSN moves the list's highlight its count of rows down, one row a step.
    @Test
    public void forwardStepsMoveTheHighlightByTheirCount() {
        choose("What's Hot");
        listOn("Titles ", 4);
        // Two steps from row 0 move the highlight to index 2, and the current track follows it.
        items("menulist", "<FSN>2</FSN>");
        assertEquals(2, list().selectedIndex);
        assertEquals("Call Me Back", MenuPage.getCurrentTrack().title);
    }

    // Rules: overflowing text with SCRON scrolls though its item is not focused; shorter text that fits ends the scroll and is drawn from its start.
    @Test
    public void alwaysScrollingTextScrollsAndStopsWhenItFits() {
        waitPage("Make-UR-Tones");
        TextAgent label = (TextAgent) Component.agentOf((Component) Widget.getWidgetById("SRID"), 301);
        // This text is longer than the soft key area, so SCRON makes it scroll while unfocused.
        items("SRID", "<TEXT><TX>Exit the store and the catalogue</TX><SCRON>T</SCRON></TEXT>");
        waitFor("the soft key's text to scroll", () -> label.scrollOffset > 0);
        items("SRID", "<TEXT><TX>Exit</TX></TEXT>");
        // The scroll state is only settled once the new text has been measured.
        waitFor("the short text measured", () -> label.measured);
        assertFalse(label.scroll);
        assertEquals(label.xOrigin, label.scrollXLeft);
        // Turns scrolling off again so the soft key does not keep scrolling in later tests.
        items("SRID", "<TEXT><SCROFF>T</SCROFF></TEXT>");
    }
}
