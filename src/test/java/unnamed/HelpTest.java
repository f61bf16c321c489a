package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Command;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Help in its states (soft key, Checkout's first cut, Move Window) and About. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HelpTest {

    static void help(String text, String right) {
        waitPage("Help");
        assertTrue(text("TEXTBOX"), text("TEXTBOX").startsWith(text));
        assertEquals(right, text("SRID"));
    }

    // Job 1: the About row shows ABOUT_TEXT with version (none here: "0.1") and build; so does the About command's alert.
    @Test
    public void aboutRowAndCommandShowVersionAndBuild() throws Exception {
        bootHome();
        // Version "0.1" followed by build "406".
        String about = AppConstants.ABOUT_TEXT + "0.1.406";
        choose("About");
        help(about, "Back");
        assertEquals(about, text("TEXTBOX"));
        softRight();
        waitHome();
        // The command is called directly with a null Displayable, as no screen is involved.
        BasicCanvas.instance.commandAction(new Command("About", Command.SCREEN, 1), null);
        assertTrue(BasicCanvas.alertActive);
        assertEquals(about, text("MSG"));
        // The left soft key dismisses the alert and returns to Home.
        softLeft();
        assertTrue(!BasicCanvas.alertActive && page().equals("Make-UR-Tones"));
    }

    // Job 1: Help's text and right soft key follow where it was opened: the soft key, Checkout's first cut, Move Window.
    @Test
    public void helpFollowsWhereItWasOpened() throws Exception {
        bootHome();
        softLeft();
        help("Once you have purchased", "Back");
        softRight();
        waitHome();
        checkout("Paper Hearts");
        // Two credits, so BUY leads to the first-cut Help rather than to billing.
        subscribe(2);
        pick("BUY");
        help("HOLD the UP/DOWN", "Continue");
        softRight();
        // Waits for the editor's Help soft key to be in place before pressing it.
        waitFor("Move Window's editor", () -> page().equals("Move Window") && text("SLID").equals("Help"));
        softLeft();
        help("HOLD the UP/DOWN", "Back");
    }
}
