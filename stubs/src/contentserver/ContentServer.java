package contentserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the Make-UR-Tones content server http://broadcast.server.example/app/broadcaster/web
 * (launch data, track lists, searches, My Ringtones, cut download, billing, preview/edit audio, cover art).
 * The MIDlet reaches it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, so requests arrive in
 * absolute-URI form; origin form works too. Every answer is computed from catalogue.txt in the directory
 * named by the system property contentserver.catalogue (default stubs/catalogue). Billing answers unpaid
 * (no subscription, no credits) unless a test calls {@link #grant}.
 */
public final class ContentServer implements HttpHandler {
    static final String HOST = "http://broadcast.server.example", BASE = "/app/broadcaster/web";
    static final String UNPAID = "<LOADPAGE>/unpaid.php</LOADPAGE>";
    static final int TTL = 0, ART = 1, ALB = 2, GENRE = 3, DISC = 4, CUT = 5, COVER = 6, MP3 = 7, LISTS = 8;
    static final Pattern MEDIA = Pattern.compile("/(?:media/[pe]|dl/)(\\d+)_(\\d+)(?:_(\\d+)_(\\d+))?\\.mp3");

    /** Billing state and ringtones of one X_MSPOT_ID; tones maps disc_cut to "start|length" of its cut, or "". */
    static final class Device {
        boolean sub, reset;
        int credits;
        final Map<String, String> tones = new LinkedHashMap<>();
    }

    private final HttpServer server;
    private final Map<String, String> settings = new HashMap<>();
    private final List<String[]> tracks = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private Map<String, String> lastHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private int nextId = 100001;

    private ContentServer(int port, File dir) throws IOException {
        for (String line : Files.readAllLines(new File(dir, "catalogue.txt").toPath(), StandardCharsets.ISO_8859_1)) {
            String[] t = line.split("\\|", -1);
            boolean ok = line.indexOf('<') < 0 && line.indexOf('>') < 0;
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            } else if (ok && t.length == 1 && line.indexOf('=') > 0) {
                settings.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
            } else if (ok && t.length == 9 && (t[DISC] + "_" + t[CUT]).matches("\\d+_\\d+")) {
                tracks.add(t);
                files.put(t[COVER], null);
                files.put(t[MP3], null);
            } else {
                throw new IOException("Bad catalogue line: " + line);
            }
        }
        files.put(settings.get("promo.image"), null);
        for (String name : new ArrayList<>(files.keySet())) {
            files.put(name, Files.readAllBytes(new File(dir, name).toPath()));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts a server on the loopback port (0 = ephemeral). */
    public static ContentServer start(int port) throws IOException {
        return new ContentServer(port, new File(System.getProperty("contentserver.catalogue", "stubs/catalogue")));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs until killed; port from a[0] (default 8080), printed once listening. */
    public static void main(String[] a) throws IOException {
        System.out.println(start(a.length > 0 ? Integer.parseInt(a[0]) : 8080).port());
    }

    /** Path and raw query of every request so far, in arrival order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Headers of the last request (first value each; keys case-insensitive). */
    public synchronized Map<String, String> lastHeaders() {
        Map<String, String> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        m.putAll(lastHeaders);
        return m;
    }

    /** X_MSPOT_ID values known so far: issued (or kept) by launch data, or named by grant/remoteReset. */
    public synchronized List<String> devices() {
        return new ArrayList<>(devices.keySet());
    }

    /** Test-only billing grant: sets the device's subscription and its ringtone credits. */
    public synchronized void grant(String deviceId, boolean subscribed, int credits) {
        Device d = device(deviceId);
        d.sub = subscribed;
        d.credits = credits;
    }

    /** Test-only remote reset: the device's next launch data carries X_MSPOT_LOGO_RESET: 1 (the app wipes its store at the next start). */
    public synchronized void remoteReset(String deviceId) {
        device(deviceId).reset = true;
    }

    private Device device(String id) {
        Device d = devices.get(id);
        if (d == null) {
            devices.put(id, d = new Device());
        }
        return d;
    }

    public void handle(HttpExchange x) throws IOException {
        URI u = x.getRequestURI();
        String path = u.getRawPath(), q = u.getRawQuery();
        Map<String, String> h = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> e : x.getRequestHeaders().entrySet()) {
            h.put(e.getKey(), e.getValue().get(0));
        }
        byte[] body;
        int code = 200;
        synchronized (this) {
            requests.add(path + (q == null ? "" : "?" + q));
            lastHeaders = h;
            try {
                body = answer(path, params(q), h.getOrDefault("X_MSPOT_ID", ""), x.getResponseHeaders());
            } catch (RuntimeException e) {
                body = ("Bad request: " + e).getBytes(StandardCharsets.ISO_8859_1);
                code = 400;
            }
        }
        if (body == null) {
            body = ("Not found: " + path).getBytes(StandardCharsets.ISO_8859_1);
            code = 404;
        }
        x.sendResponseHeaders(code, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    /** Query values, %XX-decoded as ISO-8859-1; '+' stays '+' (the app's urlEncode passes it through). */
    static Map<String, String> params(String q) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String kv : q == null ? new String[0] : q.split("&")) {
            int i = kv.indexOf('=');
            m.put(kv.substring(0, i < 0 ? kv.length() : i), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1).replace("+", "%2B"), "ISO-8859-1"));
        }
        return m;
    }

    private byte[] answer(String path, Map<String, String> p, String id, Headers rh) throws IOException {
        if (path == null || !path.startsWith(BASE + "/")) {
            return null;
        }
        String r = path.substring(BASE.length());
        String[] t = track(p.get("disc"), p.get("cut"));
        String k = t == null ? null : t[DISC] + "_" + t[CUT];
        final Device d = devices.containsKey(id) ? devices.get(id) : new Device();
        Matcher m = MEDIA.matcher(r);
        if (m.matches()) {
            if ((t = track(m.group(1), m.group(2))) == null) {
                return null;
            }
            rh.set("Content-Type", "audio/mpeg");
            byte[] a = files.get(t[MP3]);
            if (m.group(3) == null) {
                return a;
            }
            // A cut (dl/disc_cut_start_length): its ms of the song, which the catalogue's audio holds at a byte a ms.
            int from = (int) Math.min(Long.parseLong(m.group(3)), a.length);
            return Arrays.copyOfRange(a, from, (int) Math.min(from + Long.parseLong(m.group(4)), a.length));
        }
        switch (r) {
        case "/getLaunchData.php":
            return launch(id, rh);
        case "/getPromoPage.php":
            return list(rh, d, null, s -> s[LISTS].contains("F"));
        case "/getSongList.php": {
            final String g = p.getOrDefault("genre", "");
            final String list = g.equalsIgnoreCase("What's Hot") ? "H" : g.equalsIgnoreCase("New Releases") ? "N" : null;
            return list(rh, d, null, s -> list != null ? s[LISTS].contains(list) : s[GENRE].equalsIgnoreCase(g));
        }
        case "/performSearch.php": {
            final String ti = p.getOrDefault("title", ""), ar = p.getOrDefault("artist", "");
            return list(rh, d, ti.isEmpty() ? ar : ti, s -> has(s[TTL], ti) && has(s[ART], ar));
        }
        case "/performArtistSearch.php": {
            String a = p.getOrDefault("artist", "");
            Set<String> names = new LinkedHashSet<>();
            for (String[] s : tracks) {
                if (has(s[ART], a)) {
                    names.add(s[ART]);
                }
            }
            StringBuilder rows = new StringBuilder();
            for (String n : names) {
                rows.append(row("STD_ROW_AGENT", "<TEXT><TX>" + n + "</TX></TEXT><FCMD><CMD>LoadPage</CMD><CMDD>Titles</CMDD></FCMD>"));
            }
            return doc(rh, pgd(count(names.size(), " artist", a), rows), null);
        }
        case "/getMyRingers.php":
            return list(rh, d, null, s -> d.tones.containsKey(s[DISC] + "_" + s[CUT]));
        case "/redirectSubscription.php":
            return doc(rh, d.sub ? "<LOADPAGE>Subscription</LOADPAGE>" : state(d) + UNPAID, null);
        case "/confirmSubscription.php":
            return doc(rh, state(d) + (d.sub ? "" : UNPAID), null);
        case "/redirectPurchase.php":
            return t == null ? null : doc(rh, d.credits > 0 ? "<LOADPAGE>Purchase</LOADPAGE>" : state(d) + UNPAID, null);
        case "/confirmPurchase.php":
        case "/addToMyRingers.php":
            if (t != null && !d.tones.containsKey(k) && d.credits > 0) {
                d.credits--;
                d.tones.put(k, "");
            }
            return t == null ? null : doc(rh, state(d) + (d.tones.containsKey(k) ? "" : UNPAID), null);
        case "/setRingerEdit.php":
            if (t == null || !d.tones.containsKey(k)) {
                return t == null ? null : doc(rh, state(d) + UNPAID, null);
            }
            long start = Long.parseLong(p.get("start")), len = Long.parseLong(p.get("length"));
            d.tones.put(k, start + "|" + len);
            return doc(rh, "<PLATFORM>" + HOST + BASE + "/dl/" + k + "_" + start + "_" + len + ".mp3</PLATFORM>", null);
        case "/unpaid.php":
            // Custom page: a body section holding a message, an OK box whose command goes back and an Options box; and
            // the Options overlay (PDS, OGD): a row that goes home and one whose command, Options, closes it.
            return doc(rh, "<PBS><BD><I>BDID</I><L>0,0</L><S>100,100</S><TB><I>UNPAID_MSG</I><F>F</F><L>5,5</L><S>90,60</S></TB>"
                    + "<R><TB><I>UNPAID_OK</I><L>0,70</L><S>100,x18</S></TB></R><R><TB><I>UNPAID_OPT</I><L>0,80</L><S>100,x18</S></TB></R></BD></PBS>"
                    + "<PDS><GP><I>OPTID</I><L>20,40</L><S>60,x36</S><AG><I>OPT_HOME</I><L>0,0</L><S>100,x18</S><BC>0xFFFFFF</BC>"
                    + "<BCS>0x000000</BCS></AG><R><AG><I>OPT_CLOSE</I><L>0,x18</L><S>100,x18</S><BC>0xFFFFFF</BC><BCS>0x000000</BCS></AG></R></GP></PDS><PGD>"
                    + item("UNPAID_MSG", "<TX>No payment was taken: this server grants no subscription and no ringtone credits.</TX><FONT>normal</FONT>")
                    + item("UNPAID_OK", "<TX>Hit \"OK\" to go back</TX><FONT>bigWhiteOnBlack</FONT><FFONT>big</FFONT><CMD>Back</CMD>")
                    + item("UNPAID_OPT", "<TX>Options</TX><FONT>bigWhiteOnBlack</FONT><FFONT>big</FFONT><CMD>Options</CMD>")
                    + "</PGD><OGD>" + item("OPT_HOME", "<TEXT><TX>Home</TX><FONT>bigBlackOnWhite</FONT><FFONT>bigWhiteOnBlack</FFONT><PAD>5</PAD></TEXT>"
                    + "<FCMD><CMD>LoadPage</CMD><CMDD>Make-UR-Tones</CMDD></FCMD>") + item("OPT_CLOSE", "<TEXT><TX>Close</TX><FONT>bigBlackOnWhite</FONT>"
                    + "<FFONT>bigWhiteOnBlack</FFONT><PAD>5</PAD></TEXT><FCMD><CMD>Options</CMD></FCMD>") + "</OGD>" + state(d), null);
        default:
            return null;
        }
    }

    /** Launch data: keeps or issues the device id, sends the reset flag once, promo, billing state and genres. */
    private byte[] launch(String id, Headers rh) throws IOException {
        if (id.isEmpty()) {
            do {
                id = String.valueOf(nextId++);
            } while (devices.containsKey(id));
        }
        Device d = device(id);
        rh.set("X_MSPOT_ID", id);
        rh.set("X_MSPOT_LOGO_RESET", d.reset ? "1" : "0");
        d.reset = false;
        StringBuilder s = new StringBuilder("<PROMD>" + settings.get("promo.text") + "</PROMD><PROMU><FCMD><CMD>LoadPage</CMD><CMDD>"
                + settings.get("promo.page") + "</CMDD></FCMD></PROMU>" + state(d) + "<RPRICE>" + settings.get("price") + "</RPRICE>");
        Set<String> genres = new LinkedHashSet<>();
        for (String[] t : tracks) {
            genres.add(t[GENRE]);
        }
        for (String g : genres) {
            s.append("<GENRE>").append(g).append("</GENRE>");
        }
        return doc(rh, s.toString(), Collections.singletonMap("promo", files.get(settings.get("promo.image"))));
    }

    /**
     * A track list: ResultsFor line (when term is given), one menulist row per matching track, cover art in PID.
     * Each row carries its command (the app keeps the last row's on a row without one): Checkout, which the app turns
     * into Move Window for an owned track (TYPE 1); for a cut already made, START/LEN and Last Chance.
     */
    private byte[] list(Headers rh, Device d, String term, Predicate<String[]> f) throws IOException {
        StringBuilder rows = new StringBuilder();
        Map<String, byte[]> img = new LinkedHashMap<>();
        int n = 0;
        for (String[] t : tracks) {
            if (!f.test(t)) {
                continue;
            }
            String k = t[DISC] + "_" + t[CUT], cut = d.tones.get(k), ca = "ca_" + t[COVER].replaceFirst("\\.[^.]*$", "");
            img.put(ca, files.get(t[COVER]));
            n++;
            rows.append(row("STD_ROW_TRACK", "<TRACK><TTL>" + t[TTL] + "</TTL><ART>" + t[ART] + "</ART><ALB>" + t[ALB] + "</ALB><CAID>" + ca
                    + "</CAID><DISC>" + t[DISC] + "</DISC><CUT>" + t[CUT] + "</CUT><PREV>" + HOST + BASE + "/media/p" + k + ".mp3</PREV><EDIT>"
                    + HOST + BASE + "/media/e" + k + ".mp3</EDIT><TYPE>" + (cut == null ? 0 : 1) + "</TYPE>"
                    + (cut == null || cut.isEmpty() ? "</TRACK><FCMD><CMD>LoadPage</CMD><CMDD>Checkout" : "<START>" + cut.replace("|", "</START><LEN>")
                    + "</LEN></TRACK><FCMD><CMD>LoadPage</CMD><CMDD>Last Chance") + "</CMDD></FCMD>"));
        }
        return doc(rh, pgd(term == null ? null : count(n, " result", term), rows), img);
    }

    private String[] track(String disc, String cut) {
        for (String[] t : tracks) {
            if (t[DISC].equals(disc) && t[CUT].equals(cut)) {
                return t;
            }
        }
        return null;
    }

    static boolean has(String value, String term) {
        return value.toLowerCase().contains(term.toLowerCase());
    }

    static String count(int n, String noun, String term) {
        return n + noun + (n == 1 ? "" : "s") + " for \"" + term.replaceAll("[<>]", "") + "\"";
    }

    private String state(Device d) {
        return "<SUB>" + (d.sub ? "T" : "F") + "</SUB><RLEFT>" + d.credits + "</RLEFT><RENEW>" + settings.get("renew") + "</RENEW>";
    }

    static String item(String id, String data) {
        return "<ITEM><I>" + id + "</I><DATA>" + data + "</DATA></ITEM>";
    }

    /** One row for the menulist (MLW) widget: template STD_ROW holding the given agent's item. */
    static String row(String agent, String data) {
        return "<MLWR><R><T>STD_ROW</T>" + item(agent, data) + "</R></MLWR>";
    }

    static String pgd(String results, CharSequence rows) {
        return "<PGD>" + (results == null ? "" : item("ResultsFor", "<TEXT><TX>" + results + "</TX></TEXT>"))
                + (rows.length() == 0 ? "" : item("menulist", rows.toString())) + "</PGD>";
    }

    /** Page document: P-wrapped text (PID first), images after it, X_MSPOT_CONTENT_OFFSET "textLen|0|imageLen". */
    private byte[] doc(Headers rh, String text, Map<String, byte[]> img) throws IOException {
        StringBuilder pid = new StringBuilder();
        ByteArrayOutputStream bin = new ByteArrayOutputStream();
        for (Map.Entry<String, byte[]> e : (img == null ? Collections.<String, byte[]>emptyMap() : img).entrySet()) {
            pid.append("<ITEM><I>").append(e.getKey()).append("</I><IOFF>").append(bin.size()).append("</IOFF><ILEN>")
                    .append(e.getValue().length).append("</ILEN></ITEM>");
            bin.write(e.getValue());
        }
        byte[] head = ("<P>" + (pid.length() == 0 ? "" : "<PID>" + pid + "</PID>") + text + "</P>").getBytes(StandardCharsets.ISO_8859_1);
        rh.set("Content-Type", "application/x-pcs-mcd+xml");
        rh.set("X_MSPOT_CONTENT_OFFSET", head.length + "|0|" + bin.size());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head);
        bin.writeTo(out);
        return out.toByteArray();
    }
}
