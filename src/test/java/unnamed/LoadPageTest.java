package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

/** Server answers that name the next page with LOADPAGE: a page of the app, or a /url shown by the Custom page. */
public class LoadPageTest {

    // Job 5: unpaid, LOADPAGE /unpaid.php shows the server's PBS markup on the Custom page (its OK goes back); subscribed, LOADPAGE Subscription.
    @Test
    public void loadPageShowsCustomUrlOrNamedPage() throws Exception {
        bootHome();
        checkout("Paper Hearts");
        int n = server.requests().size();
        pick("BUY");
        waitPage("Custom");
        assertTrue(requestsSince(n), requestsSince(n).endsWith("/redirectSubscription.php?s=0\n/app/broadcaster/web/unpaid.php?s=0"));
        assertTrue(text("UNPAID_MSG").startsWith("No payment was taken"));
        assertEquals("Hit \"OK\" to go back", text("UNPAID_OK"));
        fire();
        waitPage("Checkout");
        server.grant(VarStore.instance.name, true, 1);
        pick("BUY");
        waitPage("Subscription");
        assertTrue(requestsSince(n), requestsSince(n).endsWith("/redirectSubscription.php?s=0\n/app/broadcaster/web/confirmSubscription.php?s=0"));
        assertEquals("Congratulations, you are now subscribed!", text("CONFIRMATION_TEXT"));
    }
}
