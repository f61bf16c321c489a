package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

/** The Options overlay (PDS, OGD) that the stand-in's Custom page declares. */
public class OptionsTest {

    // Job 1: the Custom page's Options box opens the overlay over the page (painted, taking the keys); its Options row closes it, its home row goes home.
    @Test
    public void optionsOpensTheOverlayWhoseRowsCloseItOrGoHome() throws Exception {
        bootHome();
        checkout("Night Drive");
        pick("BUY");
        waitPage("Custom");
        // A key reaches the focused box, which splits its text into lines at its first paint.
        waitFor("the page painted", () -> ((TextBoxWidget) Widget.getWidgetById("UNPAID_OK")).lineStarts != null);
        pick("UNPAID_OPT");
        assertTrue("open", BasicCanvas.optionsActive);
        // Opening focuses Home, so Close being focused after one DOWN shows that the overlay, not
        // the page, took the key.
        down();
        MatrixWidget close = (MatrixWidget) Widget.getWidgetById("OPT_CLOSE");
        assertTrue("the overlay takes the keys", close.isChecked());
        // 0x000000 is Close's focused background, so black at its spot means the overlay was drawn
        // over the page.
        waitFor("the focused row painted over the page", () -> pixel(close) == 0x000000);
        fire();
        assertFalse("closed", BasicCanvas.optionsActive);
        waitFor("the page painted again", () -> pixel(close) != 0x000000);

        // Focus is back on the page's Options box, so FIRE opens the overlay again.
        fire();
        assertTrue("open again", BasicCanvas.optionsActive);
        fire(); // opening focuses the first row, Home
        waitHome();
        assertFalse(BasicCanvas.optionsActive);
    }

    /** The canvas buffer's colour at the widget's right edge, mid-height. */
    private static int pixel(Widget w) {
        // The sample sits 3 px inside the right edge so it stays within the widget, and the mask
        // drops the alpha byte.
        int[] rgb = new int[1];
        BasicCanvas.instance.buffer.getRGB(rgb, 0, 1, w.x + w.offsetX + w.anchorX - 3, w.y + w.offsetY + w.anchorY / 2, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
