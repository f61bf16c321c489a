package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.Phone.*;

import org.junit.Test;

/** Checkout's "Buy now" row (subscriber without credits) against the stand-in's billing answers. */
public class BuyTest {

    // Job 4: without credits redirectPurchase.php answers unpaid; with a granted credit the Purchase page confirms, and its OK opens the editor without registering the track again.
    @Test
    public void buyIsRefusedWithoutCreditsThenConfirmed() throws Exception {
        String web = "/app/broadcaster/web";
        bootHome();
        checkout("Night Drive");
        // A subscriber with zero credits.
        subscribe(0);
        int n = server.requests().size();
        pick("BUY");
        waitPage("Custom");
        // Both requests are expected in this order: the redirect, then the unpaid page.
        assertEquals(web + "/redirectPurchase.php?disc=1001&cut=1&s=0\n" + web + "/unpaid.php?s=0", requestsSince(n));
        fire();
        waitPage("Checkout");

        // With a credit granted, the same row now leads to the confirmation.
        server.grant(VarStore.instance.name, true, 1);
        int m = server.requests().size();
        pick("BUY");
        waitPage("Purchase");
        assertEquals("Ringtone purchase complete!", text("CONFIRMATION_TEXT"));
        assertEquals(web + "/redirectPurchase.php?disc=1001&cut=1&s=0\n" + web + "/confirmPurchase.php?disc=1001&cut=1&state=1&s=0", requestsSince(m));
        fire();
        // Waits for the audio request as well as the page, since the audio is requested after the
        // page shows.
        waitFor("the edit audio", () -> page().equals("Move Window") && requestsSince(m).contains("/media/e1001_1.mp3"));
        // The confirmation already registered the track, so OK must not send addToMyRingers.
        assertFalse(requestsSince(m), requestsSince(m).contains("addToMyRingers"));
    }
}
