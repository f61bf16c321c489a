package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Wire rules: X_MSPOT_CONTENT_OFFSET sizes the page text and the launch data; page requests carry X_MSPOT_NETSTATS. */
public class WireTest {

    static void receive(String pendingUrl, byte[] body, int offset, int part, int index) throws Exception {
        // Setting the pending url makes the app take this answer as the one it is waiting for.
        BasicCanvas.pendingUrl = pendingUrl;
        // The body goes into buffer 1, the same buffer the ItemData below names.
        System.arraycopy(body, 0, DataBuffer.getBuffer(1).data, 0, body.length);
        MessageManager.postAlert(new ContentAlert(new ItemData(1, offset, part, 0, body.length, ServerConfig.BASE_URL + "/rules.php?s=0")));
        // Each body carries its own RLEFT, and the wait ends when that value becomes the current
        // index.
        waitFor("RLEFT " + index, () -> MenuPage.getCurrentIndex() == index);
    }

    // Rules: a page's text is offset + part bytes of the body and its images follow; with both 0 the whole body is text.
    // The answer is taken for a pending path, or for a pending absolute url.
    @Test
    public void contentOffsetSizesThePageText() throws Exception {
        bootHome();
        byte[] png = Files.readAllBytes(Paths.get("stubs/catalogue/cover1.png"));
        byte[] text = ("<P><PID><ITEM><I>rules_img</I><IOFF>0</IOFF><ILEN>" + png.length + "</ILEN></ITEM></PID><RLEFT>7</RLEFT></P>").getBytes();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(text);
        body.write(png);
        // An offset of text.length - 4 plus a part of 4 equals text.length, so the text ends
        // exactly where the PNG begins.
        receive("/rules.php", body.toByteArray(), text.length - 4, 4, 7);
        assertTrue(((AgentCache) Widget.getWidgetById("BDID")).sectionImagesById.get("rules_img") instanceof Image);
        // With offset and part both 0 the whole body is text, and here the pending url is
        // absolute.
        receive(ServerConfig.BASE_URL + "/rules.php", "<P><RLEFT>9</RLEFT></P>".getBytes(), 0, 0, 9);
    }

    // Rules: a body shorter than its length, or a bad X_MSPOT_CONTENT_OFFSET, ends the outstanding request on the Error page.
    @Test
    public void incompleteOrMalformedAnswerShowsTheErrorPage() throws Exception {
        bootHome();
        // With a null offset header, 50 of 100 bytes arrive and the body is short; with "12", all
        // 100 bytes arrive but the header is bad.
        for (String offsets : new String[] {null, "12"}) {
            HttpConnection c = (HttpConnection) Proxy.newProxyInstance(HttpConnection.class.getClassLoader(), new Class<?>[] {HttpConnection.class},
                    (o, m, a) -> m.getName().equals("getLength") ? (Object) 100L : m.getName().equals("getHeaderField") ? offsets : null);
            // A request must be outstanding for the failure to end it on the Error page.
            BasicCanvas.requestPending = true;
            new PageDataHandler().handleData(c, new ByteArrayInputStream(new byte[offsets == null ? 50 : 100]));
            waitPage("Error");
            fire();
            waitHome();
        }
        // The content length these fake answers leave is cleared, so a later stats report does not
        // carry it.
        NetworkStats.setContentLength(0);
    }

    // Rules: the launch data's text is its first offsets' bytes, and the promo image is read from the bytes after it.
    @Test
    public void launchDataOffsetsSplitTextAndPromoImage() throws Exception {
        bootHome();
        assertEquals("Summer Tones: 4 new hits", MenuPage.pageArt.text);
        // The promo image is 240 by 320, so its area is 76800.
        assertEquals(240 * 320, MenuPage.pageArt.image.getWidth() * MenuPage.pageArt.image.getHeight());
        assertEquals(4, MenuPage.genres.size());
    }

    // Rules: page requests carry X_MSPOT_NETSTATS, NetworkStats.getReport() of the request before (its body length as contentLength).
    @Test
    public void pageRequestsCarryTheNetworkStatsReport() throws Exception {
        bootHome();
        choose("What's Hot");
        waitPage("Titles ");
        // The first page request after boot has nan in both the fifth and sixth fields.
        assertTrue(server.lastHeaders().get("X_MSPOT_NETSTATS").matches("\\d+\\|\\d+\\|\\d+\\|(\\d+|nan)\\|nan\\|nan"));
        // The same list is fetched outside the app only to learn its body length.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/app/broadcaster/web/getSongList.php?genre=What%27s%20Hot&s=0").openConnection();
        int length = c.getContentLength();
        softRight();
        waitHome();
        choose("New Releases");
        waitPage("Titles ");
        // The report now ends with the What's Hot body's length, the request before this one.
        assertTrue(server.lastHeaders().get("X_MSPOT_NETSTATS").matches("\\d+\\|\\d+\\|\\d+\\|(\\d+|nan)\\|nan\\|" + length));
    }
}
