package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Arrays;
import java.util.Stack;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Back through the page history, and the history's rules in PageStructure. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BackTest {

    // Job 3: the right soft key "Back" returns through the history; a page gone back to is shown as kept, not fetched again.
    @Test
    public void backReturnsThroughTheHistory() throws Exception {
        bootHome();
        checkout("Paper Hearts");
        // The request count is taken before going back, so any fetch made by Back shows up.
        int n = server.requests().size();
        assertEquals("Back", text("SRID"));
        softRight();
        waitPage("Titles ");
        assertTrue(rows().toString(), row(1).startsWith("Paper Hearts"));
        // An empty result means no request was sent, so the kept page was reused.
        assertEquals("", requestsSince(n));
        softRight();
        waitHome();
    }

    // Rules: goBack on Home is not handled; removeFromHistory keeps Home and the page; clearHistory unwinds to Home; popped pages are reset.
    @Test
    public void historyRules() throws Exception {
        bootHome();
        PageStructure nav = FrameworkCanvas.navigator;
        // With only Home in the history there is nothing to go back to.
        assertFalse(nav.goBack());
        checkout("Paper Hearts");
        // The private history field is read directly. The stack lists pages bottom to top, Home
        // first.
        Stack<?> h = (Stack<?>) field(nav, "history");
        MenuPage home = MenuPage.findPage("Make-UR-Tones"), titles = MenuPage.findPage("Titles "), checkout = MenuPage.findPage("Checkout");
        assertEquals(Arrays.asList(home, titles, checkout), h);
        // Removing Titles pops the pages above it but keeps Titles itself.
        nav.removeFromHistory(titles);
        assertEquals(Arrays.asList(home, titles), h);
        // Only the popped Checkout page loses its view.
        assertTrue(checkout.rootView == null && titles.rootView != null);
        nav.clearHistory();
        assertEquals(Arrays.asList(home), h);
        // Pages unwound by clearHistory lose their views, while Home keeps its own.
        assertNull(titles.rootView);
        assertNotNull(home.rootView);
    }
}
