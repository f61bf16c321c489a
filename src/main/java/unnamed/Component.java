package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Widget for the AG tag: a box that paints, selects and keys its ListItem agents, one per type id
 * (101 gradient, 201 image, 301 text, 303 track, 304 track meta, 305 preview, 401 frame,
 * 1001 action), kept in paint order by size bucket.
 */
public final class Component extends MatrixWidget {

    public Vector agents = new Vector();

    /** Returns the agent of the given type, creating it on first use; null for an unknown type. */
    public static ListItem agentOf(Component c, int typeId) {
        ListItem agent;
        int i;
        // At most one agent per type id: an existing one is always reused.
        for (i = 0; i < c.agents.size(); i++) {
            if ((agent = (ListItem) c.agents.elementAt(i)).typeId == typeId) return agent;
        }
        switch (typeId) {
            case 101: agent = new GradientBackground(c.title); break;
            case 201: agent = new ImageWidget(c.title); break;
            case 301: agent = new TextAgent(c.title); break;
            case 303: agent = new TrackAgent(); break;
            case 304: agent = new TrackMetaAgent(); break;
            case 305: agent = new PreviewAgent(); break;
            case 401: agent = new RectFrameWidget(c.title); break;
            case 1001: agent = new ActionHandler(); break;
            // Unknown ids create nothing, so callers get null.
            default: return null;
        }
        // TextAgent.stepScroll finds this component again through the title.
        agent.title = c.title;
        // Inserts after every agent of equal or smaller bucket: with buckets 1, 2, 2, 3 a new
        // bucket-2 agent goes to index 3. Smaller buckets paint first, and equal ones in creation
        // order.
        for (i = 0; i < c.agents.size() && ((ListItem) c.agents.elementAt(i)).getSizeBucket() <= agent.getSizeBucket(); i++);
        c.agents.insertElementAt(agent, i);
        return agent;
    }

    /** Decimal, or hexadecimal after "0x". */
    public static int parseColor(String value) {
        // The prefix may sit anywhere and what precedes it is ignored: "0xFF0000" gives 16711680,
        // "255" gives 255.
        int i = value.indexOf("0x");
        return i < 0 ? Integer.parseInt(value) : Integer.parseInt(value.substring(i + 2), 16);
    }

    /** A property group (TEXT, TRACK, FCMD) goes to its agent's parseAttributes. */
    public final void setProperty(String name, String value) {
        // Any name other than these three goes to MatrixWidget.
        int typeId = name.equals("TEXT") ? 301 : name.equals("TRACK") ? 303 : name.equals("FCMD") ? 1001 : 0;
        if (typeId == 0) {
            super.setProperty(name, value);
        } else {
            agentOf(this, typeId).parseAttributes(new StringSlice(value));
        }
    }

    public final void onPaint(Graphics g) {
        paintFill(g);
        for (int i = 0; i < agents.size(); i++) {
            ListItem agent = (ListItem) agents.elementAt(i);
            // Agents get the content origin and the box size, and draw highlighted while the
            // component is enabled or pressed.
            if (agent.enabled) agent.paint(g, x + offsetX, y + offsetY, anchorX, anchorY, enabled || pressed);
        }
        paintFrame(g);
        needsRedraw = false;
    }

    public final boolean setSelected(boolean on) {
        if (selected) {
            for (int i = 0; i < agents.size(); i++) ((ListItem) agents.elementAt(i)).setSelected(on);
        }
        return super.setSelected(on);
    }

    public final boolean keyPressed(int key) {
        boolean done = false;
        // Every agent sees the key even after one has taken it; |= does not short-circuit.
        for (int i = 0; i < agents.size(); i++) done |= ((ListItem) agents.elementAt(i)).handleKey(key);
        // The widget's own handling runs only when no agent took the key.
        return done || super.keyPressed(key);
    }

    public final boolean keyReleased(int key) {
        boolean done = false;
        for (int i = 0; i < agents.size(); i++) done |= ((ListItem) agents.elementAt(i)).handleKeyEvent(key);
        return done || super.keyReleased(key);
    }
}
