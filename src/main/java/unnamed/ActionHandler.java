package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Agent 1001: on FIRE runs its command with its arguments. LoadPage, LoadURL and VarstoreToPage
 * are run here; any other command goes to the canvas as a screen command with that label.
 */
public final class ActionHandler extends ListItem {

    /**
     * With no CMD set, FIRE falls through to a screen command with an empty label.
     */
    public String command = "";
    public Vector arguments = new Vector();

    public ActionHandler() {
        super("");
        this.typeId = 1001;
    }

    /** Sets the command and clears its arguments. */
    public final void setCommand(String command) {
        this.command = command;
        // A CMD starts a new command, so arguments of an earlier CMD never carry over; CMDD values
        // must follow their CMD.
        arguments.removeAllElements();
    }

    public final void setArgument(String argument) {
        arguments.addElement(argument);
    }

    public final void setAttribute(String name, String value) {
        if (name.equals("CMD")) {
            setCommand(value);
        } else if (name.equals("CMDD")) {
            setArgument(value);
        }
    }

    public final boolean handleKey(int key) {
        // Keys other than FIRE are left to the other agents and the component.
        if (BasicCanvas.instance.gameAction(key) != Canvas.FIRE) return false;
        if (command.equals("LoadPage")) {
            FrameworkCanvas.navigator.loadPage(argument(0));
        } else if (command.equals("LoadURL")) {
            BasicCanvas.sendMessage(argument(0));
        } else if (command.equals("VarstoreToPage")) {
            // record id, value, page: the same store write as DisclaimerScreen.buildContent
            RecordStore store = VarStore.openStore();
            // Takes three CMDD arguments in order; a first argument that is not a number throws
            // NumberFormatException.
            VarStore.getInstance(store).writeRecord(Integer.parseInt(argument(0)), argument(1).getBytes(), store);
            VarStore.closeStore(store);
            FrameworkCanvas.navigator.loadPage(argument(2));
        } else {
            BasicCanvas.instance.commandAction(new Command(command, Command.SCREEN, 1), null);
        }
        // Every FIRE is reported as handled, whatever the command.
        return true;
    }

    /**
     * Indexed in CMDD order; a missing argument throws ArrayIndexOutOfBoundsException.
     */
    private String argument(int i) {
        return (String) arguments.elementAt(i);
    }

    public final boolean handleKeyEvent(int key) {
        return false;
    }

    /** Draws nothing; the agent is never enabled for painting. */
    public final void paint(Graphics g, int x, int y, int w, int h, boolean selected) {
    }
}
