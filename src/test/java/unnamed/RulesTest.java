package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Rules the pages rest on: request urls, url encoding, the tag grammar and the network stats report. */
public class RulesTest {

    // Rules: buildUrl appends s=ticker to a query, starts one, fills a trailing '?', refuses two '?' and leaves file:/// alone.
    @Test
    public void buildUrl() {
        // The ticker goes last, after the query's own pairs.
        assertEquals("/a.php?x=1&s=3", BasicCanvas.buildUrl("/a.php?x=1", 3));
        assertEquals("/a.php?s=0", BasicCanvas.buildUrl("/a.php", 0));
        assertEquals("/a.php?s=0", BasicCanvas.buildUrl("/a.php?", 0));
        // A url with two '?' comes back as "", not as a changed url.
        assertEquals("", BasicCanvas.buildUrl("/a.php?x=1?y=2", 0));
        assertEquals("file:///a.txt", BasicCanvas.buildUrl("file:///a.txt", 0));
    }

    // Rules: urlEncode escapes its table (space, quote, '-', '&', '=', '?', '/'), keeps '+', letters and non-ASCII, and passes null.
    @Test
    public void urlEncode() {
        // "'" becomes %27 and ' ' becomes %20, while '+' passes through; the server's params
        // decodes '+' as itself to match.
        assertEquals("What%27s%20Hot%2Da%26b%3Dc%3F%2F+\u00e9", ServerConfig.urlEncode("What's Hot-a&b=c?/+\u00e9"));
        assertNull(ServerConfig.urlEncode(null));
    }

    // Rules: tags are read in order, a body holds nested tags of its own name, an empty body is "", an unclosed tag gives null.
    @Test
    public void tagGrammar() {
        StringSlice s = new StringSlice("<P><ITEM><I>a</I><DATA><ITEM>x</ITEM></DATA></ITEM><TX></TX><RLEFT>2</RLEFT></P>");
        assertEquals("P", TagScanner.readTagName(s));
        // assignFrom narrows s to P's body, so later reads walk P's children in order.
        s.assignFrom(TagScanner.readTagBody(s, "P"));
        assertEquals("ITEM", TagScanner.readTagName(s));
        // ITEM's body ends at its own closing tag, not at the ITEM nested inside DATA.
        StringSlice item = TagScanner.readTagBody(s, "ITEM");
        assertEquals("<I>a</I><DATA><ITEM>x</ITEM></DATA>", item.asString());
        // readTagContent moves the slice past the tag it reads, so DATA is the next name.
        assertEquals("a", TagScanner.readTagContent(item).asString());
        assertEquals("DATA", TagScanner.readTagName(item));
        assertEquals("TX", TagScanner.readTagName(s));
        assertTrue(TagScanner.readTagBody(s, "TX").isEmpty());
        assertEquals("2", TagScanner.readTagContent(s).asString());
        // Past the last tag, readTagName gives null.
        assertNull(TagScanner.readTagName(s));
        StringSlice open = new StringSlice("<A><B>b");
        TagScanner.readTagName(open);
        assertNull(TagScanner.readTagBody(open, "A"));
    }

    // Rules: a slice's start, tail and search stay inside it, a start past its end gives "", an empty slice equals "".
    @Test
    public void sliceBounds() {
        // tail(10) leaves "<AB>", 4 chars. subSlice(6, -1) starts past that, and subSlice(0, 3) is
        // "<AB", which holds no "B>".
        StringSlice s = new StringSlice("0123456789<AB>").tail(10);
        assertEquals("", s.subSlice(6, -1).asString());
        assertEquals("", s.tail(6).asString());
        assertEquals(-1, s.subSlice(0, 3).indexOf("B>", 0));
        assertTrue(new StringSlice("").equals(""));
    }

    // Rules: a right clip of 0 is no right clip, and a font whose metrics file is missing loads without character data.
    @Test
    public void fontClipsAndMetrics() {
        final StringBuffer drawn = new StringBuffer();
        Graphics g = new Graphics() {
            // setFont and setColor do nothing here, so only drawChar calls are recorded.
            public void setFont(Font font) {}
            public void setColor(int rgb) {}
            public void drawChar(char ch, int x, int y, int anchor) { drawn.append(ch); }
        };
        // The last argument, the right clip, is 0, and the "H" must still draw.
        new SystemFont().drawStringAligned(g, "H", 10, 0, Graphics.TOP | Graphics.LEFT, 5, 0);
        assertEquals("H", drawn.toString());
        assertNull(new CustomFont(new Image(), "nosuch").charData);
    }

    // Rules: the stats report is empty until both times are set, shows 0 as "nan", and ends with the nonzero counters.
    @Test
    public void networkStatsReport() {
        // The stats are static and shared with the booted app, so they are reset first.
        NetworkStats.reset();
        NetworkStats.setStartTime(1000);
        assertEquals("", NetworkStats.getReport());
        NetworkStats.setLastTime(2000);
        NetworkStats.setConnectTime(7);
        NetworkStats.incrementCounter(0);
        String r = NetworkStats.getReport();
        // getReport stamps the current time, so "now" is read back from the report itself.
        long now = Long.parseLong(r.substring(0, r.indexOf('|')));
        assertEquals(now + "|" + (now - 1000) + "|" + (now - 2000) + "|7|nan|nan|0|1", r);
    }
}
