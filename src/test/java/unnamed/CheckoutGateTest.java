package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.Test;

/** The Checkout gate: its status lines and buy row follow the server's billing state. */
public class CheckoutGateTest {

    static String gate() {
        return text("CREDIT1") + " | " + text("CREDIT2") + " | " + text("BUY");
    }

    // Job 1: unpaid by default; after a granted subscription 0 credits; after a granted credit is bought, credits left and the bought track (TYPE 1) skips the gate.
    @Test
    public void gateFollowsSubscriptionAndCredits() throws Exception {
        bootHome();
        checkout("Night Drive");
        // A non-subscriber has an empty CREDIT2 line.
        assertEquals("You are not a subscriber. |  | Subscribe", gate());
        subscribe(0);
        assertEquals("0 credits until 12/31/2008. | Buy a ringtone for $1.99. | Buy now", gate());
        // Two credits are granted, and buying one leaves the "1 ringtone credit" checked below.
        server.grant(VarStore.instance.name, true, 2);
        pick("BUY");
        waitPage("Purchase");
        softRight();
        waitHome();
        choose("What's Hot");
        // The bought track opens the editor directly, without passing Checkout.
        choose("Night Drive");
        waitPage("Move Window");
        softRight();
        waitHome();
        checkout("Paper Hearts");
        assertEquals("Your 1 ringtone credit | will expire on 12/31/2008. | Make this ringtone", gate());
    }
}
