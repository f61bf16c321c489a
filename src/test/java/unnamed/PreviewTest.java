package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static unnamed.Phone.*;

import java.lang.reflect.Proxy;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Test;

/** The Preview row: the track's audio is downloaded and played through the phone's player. */
public class PreviewTest {

    // Job 2: FIRE on Preview fetches PREV with the device id and plays it ("Stop" shown); FIRE again stops and closes the player.
    @Test
    public void previewPlaysTheTrackAndFireStopsIt() throws Exception {
        bootHome();
        checkout("Night Drive");
        // Counting first keeps only the preview's own request in requestsSince.
        int n = server.requests().size();
        pick("PREVIEW");
        waitFor("Stop", () -> previewLabel().equals("Stop"));
        assertEquals("/app/broadcaster/web/media/p1001_1.mp3", requestsSince(n));
        assertEquals(VarStore.instance.name, server.lastHeaders().get("X_MSPOT_ID"));
        Player p = AudioThread.getInstance().player;
        assertEquals(Player.STARTED, p.getState());
        // Media time is in microseconds, so 300000 is 0.3 s; passing it shows that audio is
        // advancing, not only started.
        waitFor("the media time to pass 0.3 s", () -> p.getMediaTime() > 300000);
        // A closed event left by another player (a failed start attempt) leaves the playing one alone.
        AudioThread.getInstance().playerUpdate((Player) Proxy.newProxyInstance(Player.class.getClassLoader(),
                new Class<?>[] {Player.class}, (o, m, a) -> null), PlayerListener.CLOSED, null);
        // The pause gives the listener time to act on the closed event before the player is
        // checked.
        Thread.sleep(300);
        assertEquals(p, AudioThread.getInstance().player);
        assertEquals("Stop", previewLabel());

        fire();
        waitFor("Preview", () -> previewLabel().equals("Preview"));
        assertEquals(Player.CLOSED, p.getState());
        assertNull(AudioThread.getInstance().player);
        // "playing" stays false when the user stops the audio.
        assertFalse("stopped by the user, not at the end", (Boolean) field(PlaybackControl.getInstance(), "playing"));
    }
}
