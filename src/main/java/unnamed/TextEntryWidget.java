package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Text entry for the TEW tag: draws its text in its box, and FIRE opens a TextBox whose OK stores
 * the typed text and returns to the canvas.
 */
public final class TextEntryWidget extends MatrixWidget implements CommandListener {

    public String text = "";
    public TextBox box;

    public final String getText() {
        return text;
    }

    public final boolean onFire(int key) {
        // Records this entry as the active one before the canvas is replaced.
        BasicCanvas.textEntry = this;
        // The TextBox holds at most 64 characters. A longer current text makes the constructor
        // throw IllegalArgumentException.
        box = new TextBox("", text, 64, TextField.ANY);
        box.addCommand(new Command("OK", Command.OK, 1));
        box.setCommandListener(this);
        Display.getDisplay(BasicCanvas.getMidlet()).setCurrent(box);
        return true;
    }

    public final void commandAction(Command c, Displayable d) {
        // OK is the only command added, so any command stores the text.
        text = box.getString();
        Display.getDisplay(BasicCanvas.getMidlet()).setCurrent(BasicCanvas.instance);
        markDirty(true);
    }

    public final void onPaint(Graphics g) {
        super.onPaint(g);
        // Truncating to anchorX - 4 with a left inset of 2 leaves 2 pixels on each side.
        BasicCanvas.fontNormal.drawString(g, BasicCanvas.fontNormal.truncateText(text, anchorX - 4), x + offsetX + 2,
                y + offsetY + anchorY / 2, Graphics.LEFT | Graphics.VCENTER);
    }
}
