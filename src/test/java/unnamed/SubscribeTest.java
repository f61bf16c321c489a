/*
 * Drives checkout's Subscribe row twice against the content server: unpaid first, where billing
 * redirects to the unpaid Custom page and its OK returns to Checkout; then after a grant, where
 * the Subscription page confirms. Each request check covers only the requests made after a count
 * taken just before the pick.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.Test;

/** Checkout's "Subscribe" row against the stand-in's billing answers. */
public class SubscribeTest {

    // Job 3: unpaid, redirectSubscription.php answers LOADPAGE /unpaid.php (Custom page, OK goes back); granted, the Subscription page confirms.
    @Test
    public void subscribeIsRefusedUntilGrantedThenConfirmed() throws Exception {
        String web = "/app/broadcaster/web";
        bootHome();
        checkout("Night Drive");
        // n is the number of requests logged before the pick.
        int n = server.requests().size();
        pick("BUY");
        waitPage("Custom");
        assertEquals("/unpaid.php", ((CustomPage) FrameworkCanvas.navigator.currentPage).url);
        assertEquals("No payment was taken: this server grants no subscription and no ringtone credits.", text("UNPAID_MSG"));
        assertEquals(web + "/redirectSubscription.php?s=0\n" + web + "/unpaid.php?s=0", requestsSince(n));
        fire();
        waitPage("Checkout");
        assertEquals("Subscribe", text("BUY"));

        // With a subscription granted, redirectSubscription answers LOADPAGE Subscription instead
        // of the unpaid page. The credits stay at zero.
        server.grant(VarStore.instance.name, true, 0);
        int m = server.requests().size();
        pick("BUY");
        waitPage("Subscription");
        assertEquals("Congratulations, you are now subscribed!", text("CONFIRMATION_TEXT"));
        assertEquals(web + "/redirectSubscription.php?s=0\n" + web + "/confirmSubscription.php?s=0", requestsSince(m));
    }
}
