package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MenuWidget extends MatrixWidget {

    /**
     * One menu entry. Its groups are parsed from the named template widget first and then from the
     * entry's own data, so later groups with the same name are appended after the template's.
     */
    private static final class EntryData {

        private EntryData(boolean enabled, String widgetName, StringSlice data) {
            this.widgetName = widgetName;
            this.enabled = enabled;
            // A missing or wrong-typed template is logged and skipped, and the entry's own data is
            // still parsed after that.
            try {
                TemplateWidget entryTemplate = (TemplateWidget) Widget.getWidgetById(widgetName);
                parse(entryTemplate.data.copy(), false);
                parse(entryTemplate.data.copy(), true);
            } catch (Exception ex) {
                ErrorLog.logError("MenuWidget.MenuEnryDataObj", ex);
            }
            parse(data.copy(), true);
            parse(data, false);
        }
        public String widgetName;
        public boolean enabled;
        public Vector groups = new Vector();
        /** The same groups renamed with "_F", for the focused twin widgets. */
        public Vector focusGroups = new Vector();

        /**
         * Each outer tag becomes a group named by the content of its first inner tag, with "_F"
         * appended and kept in focusGroups when focused is true. Parsing stops at the first
         * slice with no readable tag.
         */
        public void parse(StringSlice data, boolean focused) {
            String nameSuffix = focused ? "_F" : "";
            while (!data.isEmpty()) {
                StringSlice groupData;
                if (null == (groupData = TagScanner.readTagContent(data))) {
                    break;
                }
                addGroup(focused ? focusGroups : groups, TagScanner.readTagContent(groupData).asString() + nameSuffix, groupData);
            }
        }

        private void addGroup(Vector list, String widgetName, StringSlice data) {
            list.addElement(new GroupData(widgetName, data));
        }

        public TemplateWidget getWidget() {
            return (TemplateWidget) Widget.getWidgetById(widgetName);
        }

        /**
         * Pushes every stored property of groups, or of focusGroups when focused is true, onto the
         * widget whose id matches the group name, in insertion order. A group whose widget is not
         * found throws on the setProperty call.
         */
        public void applyGroups(boolean focused) {
            Vector list = focused ? focusGroups : groups;
            for (int i = 0; i < list.size(); i++) {
                GroupData group = (GroupData) list.elementAt(i);
                Widget widget = group.getWidget();
                Vector properties = group.properties;
                for (int j = 0; j < properties.size(); j++) {
                    PropertyData property = group.getProperty(j);
                    widget.setProperty(property.name, property.value);
                }
            }
        }
    }

    private static final class GroupData {

        public String groupName;
        public Vector properties = new Vector();

        GroupData(String groupName, StringSlice data) {
            this.groupName = groupName;
            parseProperties(data);
        }

        /**
         * Repeated property names keep their first position but take the last value, via
         * putProperty.
         */
        private void parseProperties(StringSlice data) {
            data = TagScanner.readTagContent(data);
            String name;
            while (null != (name = TagScanner.readTagName(data))) {
                StringSlice body = TagScanner.readTagBody(data, name);
                putProperty(name, body.asString());
            }
        }

        private void putProperty(String name, String value) {
            for (int i = 0; i < properties.size(); i++) {
                if (name.equals(((PropertyData) properties.elementAt(i)).name)) {
                    properties.setElementAt(new PropertyData(name, value), i);
                    return;
                }
            }
            properties.addElement(new PropertyData(name, value));
        }

        public MatrixWidget getWidget() {
            return (MatrixWidget) Widget.getWidgetById(groupName);
        }

        public PropertyData getProperty(int index) {
            return (PropertyData) properties.elementAt(index);
        }
    }

    private static final class PropertyData {

        private PropertyData(String n, String v) {
            name = n;
            value = v;
        }
        public String name;
        public String value;
    }
    public int itemCount = 0;
    public int selectedIndex = 0;
    public boolean firstShow = true;
    public LinkedNodeList entries = new LinkedNodeList();
    public TemplateWidget child;
    public boolean navDisabled = false;
    public Image cachedImage;
    public String linkedWidgetId = "";
    /** Pixels of the entry column scrolled out above the top of the box. */
    public int scrollTop = 0;

    @Override
    public void setProperty(String name, String value) {
        // "CMD" moves the highlight one step: "R" and "D" go forward, "L" and "U" go back. "FSN"
        // sends a "D" command value times, as that many DOWN presses would, while the highlight is
        // above the last entry.
        if (name.equals("LWID")) {
            linkedWidgetId = value;
        } else if (name.equals("CMD")) {
            if (value.equals("R") || value.equals("D")) {
                selectNext();
            } else if (value.equals("L") || value.equals("U")) {
                selectPrevious();
            }
        } else if (name.equals("FSN")) {
            int offset = Integer.parseInt(value);
            for (int i = 0; i < offset && selectedIndex < itemCount - 1; i++) {
                sendCommand("D");
            }
        } else if (name.equals("NONAV")) {
            if (value.equals("T")) {
                navDisabled = true;
            } else {
                navDisabled = false;
            }
        } else {
            super.setProperty(name, value);
        }
    }

    /**
     * Skips disabled entries; with none enabled after the highlight it stays and returns false.
     */
    public final boolean selectNext() {
        int i = selectedIndex;
        while ((i + 1 < itemCount) && !isEntryEnabled(i + 1)) {
            i++;
        }
        if ((i + 1 < itemCount) && isEntryEnabled(i + 1)) {
            selectedIndex = i + 1;
            focusItem(selectedIndex, false);
            return true;
        }
        return false;
    }

    public final boolean selectPrevious() {
        int i = selectedIndex;
        // The loop stops at index 1, so index 0 is tested only by the check that follows. At
        // selectedIndex 0 that check reads index -1.
        while (((i - 1) > 0) && !isEntryEnabled(i - 1)) {
            i--;
        }
        if (isEntryEnabled(i - 1)) {
            selectedIndex = i - 1;
            focusItem(selectedIndex, false);
            return true;
        }
        return false;
    }

    public final boolean isEntryEnabled(int i) {
        EntryData entry = (EntryData) entries.getAt(i);
        return entry.enabled;
    }

    public abstract void focusItem(int i, boolean wasAdd);

    /**
     * The focused child gets the key first. Only unhandled keys, with navigation enabled, move the
     * selection, and an edge move is reported through notifyMove with false.
     */
    @Override
    public final boolean keyPressed(int key) {
        boolean handled = false;
        int gameAction = BasicCanvas.instance.gameAction(key);
        try {
            if (itemCount > 0) {
                handled = child.keyPressed(key);
            }
            if (!(handled || navDisabled)) {
                switch (gameAction) {
                    case Canvas.DOWN:
                        if (selectedIndex < (itemCount - 1)) {
                            handled = true;
                            sendCommand("D");
                            break;
                        } else {
                            notifyMove("D", false);
                        }
                        break;
                    case Canvas.UP:
                        if (selectedIndex > 0) {
                            handled = true;
                            sendCommand("U");
                        } else {
                            notifyMove("U", false);
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            ErrorLog.logError("MenuWidget.keyPressed", ex);
            handled = false;
        }
        return handled;
    }

    @Override
    public final boolean keyReleased(int key) {
        boolean handled = false;
        try {
            if (itemCount > 0) {
                handled = child.keyReleased(key);
            }
        } catch (Exception ex) {
            ErrorLog.logError("MenuWidget.keyReleased", ex);
            handled = false;
        }
        return handled;
    }

    /**
     * Moves locally first, then mirrors the command to the linked widget, if any, so both stay in
     * step.
     */
    public final void sendCommand(String key) {
        moveSelection(key);
        Widget w;
        if (null != (w = getWidgetById(linkedWidgetId))) {
            w.setProperty("CMD", key);
        }
        markDirty(false);
    }

    /**
     * Keys other than "D" and "U" return early, with no notifyMove call.
     */
    public final void moveSelection(String key) {
        int oldIndex = selectedIndex;
        boolean handled = false;
        if (key.equals("D")) {
            handled = selectNext();
        } else if (key.equals("U")) {
            handled = selectPrevious();
        } else {
            return;
        }
        if (handled) {
            onItemChosen(oldIndex);
        }
        notifyMove(key, handled);
    }

    public abstract void notifyMove(String key, boolean highlightChanged);

    public abstract void onItemChosen(int oldIndex);

    public abstract void refreshPaint();

    @Override
    public final boolean setSelected(boolean selected) {
        if (child != null) {
            child.setSelected(selected);
        }
        // The full repaint is requested only when the pressed state actually changes.
        markDirty(pressed != selected);
        pressed = selected;
        return true;
    }

    @Override
    public final boolean paint(Graphics g, boolean force) {
        boolean painted = false;
        try {
            // force paints even when the widget is not marked for redraw, and it also triggers
            // refreshPaint.
            if (visible && (force || needsRedraw)) {
                if (force || forceRedraw) {
                    refreshPaint();
                }
                onPaint(g);
                painted = true;
            }
        } catch (Exception ex) {
            ErrorLog.logError("MenuWidget.paint", ex);
        }
        return painted;
    }

    public void onPaint(Graphics g) {
        Image backgroundImage;
        try {
            if (forceRedraw) {
                backgroundImage = BasicCanvas.instance.buffer;
                if (null != backgroundImage && (x + offsetX + anchorX >= 0) && (x + offsetX < backgroundImage.getWidth()) && (y + offsetY + anchorY >= 0) && (y + offsetY < backgroundImage.getHeight())) {
                    // Copies the part of the back buffer under this widget, clamped to the buffer
                    // edges. For example, at x+offsetX = 200 with width 60 on a 240-wide buffer,
                    // the copied width is 40, and at x+offsetX = -10 it is 50, copied from x 0.
                    int left = (x + offsetX < 0) ? 0 : x + offsetX;
                    int top = (y + offsetY < 0) ? 0 : y + offsetY;
                    cachedImage = Image.createImage(backgroundImage, left, top, Math.min(x + offsetX + anchorX, backgroundImage.getWidth()) - left, Math.min(y + offsetY + anchorY, backgroundImage.getHeight()) - top, 0);
                }
            }
        } catch (Exception ex) {
            ErrorLog.logError("MenuWidget.paintSelf", ex);
        }
    }

    public void addEntry(boolean shown, String widgetName, StringSlice data) {
        EntryData entry = new EntryData(shown, widgetName, data);
        entries.addLast(entry);
        // The first entry added as shown becomes the initial selection. itemCount is still the
        // index of the new entry at this point, because it is incremented afterwards.
        if (firstShow && shown) {
            selectedIndex = itemCount;
            focusItem(selectedIndex, true);
            firstShow = false;
            if (pressed) {
                child.setSelected(pressed);
            }
        }
        itemCount++;
    }

    public void setEntryData(int index, StringSlice data) {
        EntryData entry = (EntryData) entries.getAt(index);
        entry.parse(data.copy(), true);
        entry.parse(data, false);
    }

    /** Enables entry index when flags is "T" and disables it otherwise. */
    public void setEntry(int index, String flags) {
        ((EntryData) entries.getAt(index)).enabled = flags.equals("T");
        markDirty(false);
    }

    public final void resetEntry(int index) {
        EntryData entry = (EntryData) entries.getAt(index);
        entry.applyGroups(false);
    }

    /**
     * Applies the entry's "_F" groups and returns the focused twin of its template, the widget
     * whose id is the template's id plus "_F".
     */
    public final TemplateWidget getFocusedEntry(int index) {
        EntryData entry = (EntryData) entries.getAt(index);
        entry.applyGroups(true);
        return (TemplateWidget) Widget.getWidgetById(entry.widgetName + "_F");
    }

    /**
     * Applies the entry's groups to its template before returning it, because entries share
     * template widgets.
     */
    public final TemplateWidget getEntryWidget(int index) {
        resetEntry(index);
        return ((EntryData) entries.getAt(index)).getWidget();
    }

    public final int getEntryHeight(int index) {
        return ((EntryData) entries.getAt(index)).getWidget().anchorY;
    }

    public final int getHeight() {
        return child.anchorY;
    }

    /**
     * Paints every entry but the selected one, each through its shared template moved to the
     * entry's running y, scrollTop above the top of the box. The selected entry's groups are then
     * applied again and child is moved to that entry's y, for the caller to paint on top.
     */
    public final void paintItems(Graphics g) {
        int rowY = getAbsoluteY() - scrollTop;
        int childY = rowY;
        for (int i = 0; i < itemCount; i++) {
            if (i == selectedIndex) {
                childY = rowY;
            } else {
                TemplateWidget row = getEntryWidget(i);
                row.setOffset(getAbsoluteX(), rowY);
                row.paint(g, true);
            }
            rowY += getEntryHeight(i);
        }
        if (itemCount > 0) {
            resetEntry(selectedIndex);
            child.setOffset(getAbsoluteX(), childY);
        }
    }
}
