package unnamed;

import static org.junit.Assert.fail;

import contentserver.ContentServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Test helper: boots MARMidlet once per test JVM in MicroEmulator's Headless mode against the
 * stand-in content server, presses keys on the canvas and reads what the user sees.
 */
public final class Phone {
    public static ContentServer server;
    /** URLs the MIDlet handed to the platform (platformRequest). */
    public static final List<String> handedOff = new Vector<>();

    public static void boot() throws Exception {
        // There is one server and one MIDlet per JVM, and later calls return at once, so tests
        // share the app's state and the server's request log.
        if (server != null) return;
        server = ContentServer.start(0);
        // The MIDlet's HTTP goes through this proxy, so its absolute URLs reach the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.port());
        // A platformRequest is seen only as the emulator's message text, and the URL taken is
        // whatever follows "URL:".
        Message.addListener((level, title, text, t) -> {
            if (text != null && text.contains("handle the following URL:"))
                handedOff.add(text.substring(text.indexOf("URL:") + 4).trim());
        });
        // With an in-memory record store, nothing the app stores outlives the JVM.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                "--device", "org/microemu/device/large/device.xml", "com.lanbedex.gui.MARMidlet"});
        // Headless.main returns before the app is ready, so this waits until a page and the parser
        // exist.
        waitFor("the first page", () -> FrameworkCanvas.navigator != null
                && FrameworkCanvas.navigator.currentPage != null && BasicCanvas.pageParser != null);
    }

    /** Boots and leaves the disclaimer with its first row, OK, ending on a loaded Home page. */
    public static void bootHome() throws Exception {
        boot();
        // The disclaimer shows only while it has not been kept, and FIRE takes its first row, OK.
        if (page().equals("WARNING")) fire();
        waitHome();
    }

    public static void waitHome() {
        waitFor("Home with launch data", () -> page().equals("Make-UR-Tones") && row(0).contains("Summer Tones"));
    }

    public static void waitFor(String what, BooleanSupplier ok) {
        // The budget is 20 s, polled every 50 ms, and the failure names the page and rows to show
        // where it stuck.
        long end = System.currentTimeMillis() + 20000;
        while (!ok.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + " on page " + page() + " rows " + rows());
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    public static String page() {
        return FrameworkCanvas.navigator == null || FrameworkCanvas.navigator.currentPage == null ? ""
                : FrameworkCanvas.navigator.currentPage.pageName;
    }

    /** Presses and releases a key, as the phone's key handler delivers it. */
    public static synchronized void press(int keyCode) {
        // Synchronized so that presses from several threads never interleave, and the 150 ms pause
        // lets the canvas act before the next key.
        BasicCanvas.instance.keyPressed(keyCode);
        BasicCanvas.instance.keyReleased(keyCode);
        try { Thread.sleep(150); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    public static void key(int gameAction) {
        // The canvas takes raw key codes, so the game action is mapped to the device's code first.
        press(BasicCanvas.instance.getKeyCode(gameAction));
    }

    public static void fire() { key(Canvas.FIRE); }
    public static void down() { key(Canvas.DOWN); }
    public static void up() { key(Canvas.UP); }
    /**
     * Soft keys have no game action, so they are sent as raw codes.
     */
    public static void softLeft() { press(-6); }
    public static void softRight() { press(-7); }

    public static ListMenu list() {
        return (ListMenu) Widget.getWidgetById("menulist");
    }

    /** Each row of the page's menu list, as the text of its properties. */
    public static List<String> rows() {
        List<String> out = new ArrayList<>();
        ListMenu menu = list();
        if (menu == null) return out;
        try {
            for (int i = 0; i < menu.itemCount; i++) {
                StringBuilder sb = new StringBuilder();
                // The row data sits in non-public fields, read by reflection; tags are then
                // stripped and whitespace collapsed so rows compare as plain text.
                for (Object group : (Vector<?>) field(menu.entries.getAt(i), "groups"))
                    for (Object p : (Vector<?>) field(group, "properties"))
                        sb.append(field(p, "value"));
                out.add(sb.toString().replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return out;
    }

    public static boolean listed(String text) {
        return rows().stream().anyMatch(r -> r.contains(text));
    }

    public static String row(int i) {
        List<String> r = rows();
        // A missing row reads as "", so contains checks fail instead of throwing.
        return i < r.size() ? r.get(i) : "";
    }

    /** Moves the focus down or up to the first row holding the text and presses FIRE on it, once the page takes keys (as waitPage). */
    public static void choose(String text) {
        waitFor("a row '" + text + "'", () -> listed(text) && !BasicCanvas.requestPending && !BasicCanvas.transitioning && !BasicCanvas.loadingShown);
        int at = 0;
        while (at < 40 && !row(at).contains(text)) at++;
        // Focus moves toward the target row, and both searches stop after 40 steps so a row that
        // is never found cannot loop forever.
        for (int n = 0; n < 40 && !row(list().selectedIndex).contains(text); n++) key(list().selectedIndex < at ? Canvas.DOWN : Canvas.UP);
        fire();
    }

    /** FIRE on the focused text entry, then types the text into the TextBox it opens and presses its OK. */
    public static void type(String text) throws Exception {
        fire();
        DisplayAccess da = MIDletBridge.getMIDletAccess().getDisplayAccess();
        waitFor("a TextBox", () -> da.getCurrent() instanceof TextBox);
        TextBox box = (TextBox) da.getCurrent();
        box.setString(text);
        // getCommands is reached by reflection, and the TextBox's first command is taken as its
        // OK.
        java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        da.commandAction((Command) ((Vector<?>) commands.invoke(box)).get(0), box);
        // Waiting for the canvas to be current again makes sure the next key goes to it and not to
        // the TextBox.
        waitFor("the canvas", () -> da.getCurrent() == BasicCanvas.instance);
    }

    /** Moves the focus down to the page's widget with the id (e.g. Checkout's BUY, PREVIEW) and presses FIRE on it. */
    public static void pick(String id) {
        // This presses DOWN at most nine times; if the widget never takes focus, FIRE still goes
        // to whatever is focused.
        for (int n = 0; n < 9 && !((MatrixWidget) Widget.getWidgetById(id)).isChecked(); n++) down();
        fire();
    }

    /** Holds a key (the canvas repeats it on Move Window) for the time, then lets it go. */
    public static void hold(int gameAction, long ms) throws InterruptedException {
        int k = BasicCanvas.instance.getKeyCode(gameAction);
        BasicCanvas.instance.keyPressed(k);
        Thread.sleep(ms);
        BasicCanvas.instance.keyReleased(k);
    }

    /** Waits for the page, loaded and taking keys: no request pending, no parsing, no loading layer (which swallows keys). */
    public static void waitPage(String name) {
        waitFor(name, () -> page().equals(name) && !BasicCanvas.requestPending && !BasicCanvas.transitioning && !BasicCanvas.loadingShown);
    }

    /** From Home through What's Hot to the track's Checkout page. */
    public static void checkout(String title) {
        choose("What's Hot");
        choose(title);
        waitPage("Checkout");
    }

    /** Grants the device a subscription with the credits, then Checkout's "Subscribe" and the confirmation's OK. */
    public static void subscribe(int credits) {
        // The device id is VarStore's name, the same value the app sends as X_MSPOT_ID.
        server.grant(VarStore.instance.name, true, credits);
        pick("BUY");
        waitPage("Subscription");
        fire();
        waitPage("Checkout");
    }

    /** The PREVIEW row's label (its PreviewAgent agent, 305): "Stop" while its audio plays. */
    public static String previewLabel() {
        return ((PreviewAgent) Component.agentOf((Component) Widget.getWidgetById("PREVIEW"), 305)).text;
    }

    /** On Move Window, waits until the cut editor's loop plays (again, after an arrow was let go). */
    public static void looping() {
        waitFor("the cut loop", () -> !((CutEditorWidget) Widget.getWidgetById("EDITRINGER")).active);
    }

    /** Requests the server received, paths and queries, from the given count on. */
    public static String requestsSince(int from) {
        List<String> all = server.requests();
        // A count past the end gives "" rather than throwing.
        return String.join("\n", all.subList(Math.min(from, all.size()), all.size()));
    }

    /** The text a widget shows: a text box's text, or the text of a component's text agent (e.g. SRID, the right soft key). */
    public static String text(String id) {
        Widget w = Widget.getWidgetById(id);
        return w instanceof TextBoxWidget ? ((TextBoxWidget) w).text : ((TextAgent) Component.agentOf((Component) w, 301)).text;
    }

    public static Object field(Object o, String name) throws Exception {
        // A Class argument reads a static field. The search climbs the superclasses so inherited
        // fields are found, and it rethrows once none is left.
        Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o instanceof Class ? null : o);
            } catch (NoSuchFieldException e) {
                if ((c = c.getSuperclass()) == null) throw e;
            }
        }
    }
}
