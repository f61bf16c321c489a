/*
 * A grid of ToggleItem children that keeps one cell focused and routes key events to it. Each
 * element of columns is one row, which is a Vector of cells: addColumn appends a row, and addChild
 * adds to the newest row. currentRow and currentCol index the focused cell and stay -1 until the
 * first addColumn and addChild. keyPressed offers a key to the focused child first, then moves
 * focus on arrow actions through ToggleItem.selectExclusive. paint draws every child, keeping a
 * checked one for last.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MatrixWidget extends ToggleItem {

    /**
     * Counts addColumn calls, so it matches columns.size(). The DOWN bound in keyPressed uses it
     * as the row count.
     */
    public int columnCount;
    public Vector columns;
    /**
     * -1 until the first addChild, then an index within the focused row.
     */
    public int currentCol;
    /**
     * -1 until the first addColumn, then an index into columns.
     */
    public int currentRow;

    public MatrixWidget() {
        kind = 1;
        currentCol = -1;
        currentRow = -1;
        columnCount = 0;
        fillColor = -1;
        columns = new Vector();
    }

    /**
     * Creates the first row if none exists, then appends to the newest row. A child never goes
     * into an earlier row.
     */
    public void addChild(ToggleItem newChild) {
        if (0 == columnCount) {
            addColumn();
        }
        if (currentCol < 0) {
            currentCol = 0;
        }
        ((Vector) columns.elementAt(columnCount - 1)).addElement(newChild);
    }

    /**
     * Only the first call moves currentRow off -1. Later calls leave focus where it is.
     */
    public void addColumn() {
        Vector newColumn = new Vector();
        columns.addElement(newColumn);
        columnCount++;
        if (currentRow < 0) {
            currentRow = 0;
        }
    }

    @Override
    public final boolean canToggle() {
        return true;
    }

    /**
     * Returns null instead of throwing when row or col is past the end of the stored cells.
     */
    public final ToggleItem getChild(int row, int col) {
        ToggleItem child = null;
        if (null != columns && columns.size() > row) {
            Vector childRow = (Vector) columns.elementAt(row);
            if (null != childRow && childRow.size() > col) {
                child = (ToggleItem) childRow.elementAt(col);
            }
        }
        return child;
    }

    @Override
    public final void focusPrevious() {
        ToggleItem current;
        // Acts only while this grid is selected. It deselects the focused child and jumps focus to
        // cell 0,0, passing focusPrevious into that cell if it is selected. Otherwise it sets
        // pressed.
        if (super.selected) {
            if (currentCol >= 0 && currentRow >= 0) {
                if (null != (current = getChild(currentRow, currentCol))) {
                    current.setSelected(false);
                    currentCol = 0;
                    currentRow = 0;
                    if (null == (current = getChild(currentRow, currentCol)) || !current.selected) {
                        pressed = true;
                    } else {
                        current.focusPrevious();
                    }
                } else {
                    pressed = true;
                }
            } else {
                super.pressed = true;
            }
            markDirty(false);
        }
    }

    @Override
    public final void focusNext() {
        ToggleItem current;
        if (super.selected) {
            if (currentCol >= 0 && currentRow >= 0) {
                if (null != (current = getChild(currentRow, currentCol))) {
                    current.setSelected(false);
                    if (null != columns) {
                        currentCol = 0;
                        currentRow = columns.size() - 1;
                        Vector nextRow = (Vector) columns.elementAt(currentRow);
                        if (null != nextRow && nextRow.size() > 0) {
                            ((ToggleItem) nextRow.elementAt(currentCol)).focusNext();
                        }
                    }
                }
            } else {
                super.pressed = true;
            }
            markDirty(false);
        }
    }

    @Override
    public boolean setSelected(boolean selected) {
        // Does nothing and returns false unless this grid is already selected. With a focused
        // cell, the call goes to that child and the result is false. With no focus, the grid
        // records the state in pressed and returns true.
        if (super.selected) {
            boolean handled = false;
            if (currentCol >= 0 && currentRow >= 0) {
                ToggleItem child;
                if (null != (child = getChild(currentRow, currentCol))) {
                    child.setSelected(selected);
                }
            } else {
                // Only a real state change sets enabled on every widget in children, the list
                // other than columns, to match.
                if (selected != pressed) {
                    for (int i = 0; i < children.size(); i++) {
                        Widget widget = (Widget) children.elementAt(i);
                        if (null != widget) {
                            widget.enabled = selected;
                        }
                    }
                    // Requests a full redraw only on deselect when selectedFillColor is set and
                    // fillColor is negative, the value the constructor gives it.
                    if (selectedFillColor >= 0 && fillColor < 0 && !selected) {
                        markDirty(true);
                    }
                }
                pressed = selected;
                handled = true;
            }
            markDirty(false);
            return handled;
        }
        return false;
    }

    /**
     * paint calls this on each child to decide which one to draw last.
     */
    public final boolean isChecked() {
        return pressed;
    }

    @Override
    public final void setOffset(int h, int v) {
        super.setOffset(h, v);
        if (null != columns) {
            for (int i = 0; i < columns.size(); i++) {
                Vector childRow = (Vector) columns.elementAt(i);
                for (int j = 0; j < childRow.size(); j++) {
                    ToggleItem current = (ToggleItem) childRow.elementAt(j);
                    if (null != current) {
                        current.setOffset(x + offsetX, y + offsetY);
                    }
                }
            }
        }
    }

    public boolean keyPressed(int key) {
        int gameAction = BasicCanvas.instance.gameAction(key);
        // With no focused cell, only FIRE is handled, through onFire.
        if (currentRow < 0 || currentCol < 0) {
            if (gameAction == Canvas.FIRE) {
                return (onFire(key));
            }
            return false;
        }
        boolean handled;
        // The focused child gets the key first. The grid moves focus only when the child returns
        // false.
        Vector row = (Vector) columns.elementAt(this.currentRow);
        ToggleItem current = (ToggleItem) row.elementAt(currentCol);
        if (!(handled = current.keyPressed(key))) {
            switch (gameAction) {
                case Canvas.UP:
                    // Moves up one row and passes the new and old cells to selectExclusive. If
                    // that declines, or either cell is missing, the row and column are restored.
                    if (currentRow > 0) {
                        int oldCol = currentCol;
                        currentRow--;
                        // The column is clamped to the target row's length. For example, column 3
                        // moving into a row of 2 lands on column 1. An empty target row keeps the
                        // column unchanged, and the move is undone as for DOWN.
                        int nextColSize = ((Vector) columns.elementAt(currentRow)).size();
                        if (currentCol >= nextColSize && nextColSize > 0) {
                            currentCol = (nextColSize - 1);
                        }
                        ToggleItem newItem = getChild(currentRow, currentCol);
                        ToggleItem oldItem = getChild(currentRow + 1, oldCol);
                        if (null != newItem && null != oldItem) {
                            handled = ToggleItem.selectExclusive(newItem, oldItem);
                        }
                        if (false == handled) {
                            currentRow++;
                            currentCol = oldCol;
                        }
                    }
                    break;
                case Canvas.DOWN:
                    // Stops at the last row, columnCount - 1, with the same clamping and undo as
                    // UP. With 3 rows, DOWN on row 2 is left unhandled and returns false.
                    if (currentRow >= 0 && currentRow < (columnCount - 1)) {
                        int oldCol = currentCol;
                        currentRow++;
                        int nextColSize = ((Vector) columns.elementAt(currentRow)).size();
                        if (currentCol >= nextColSize && nextColSize > 0) {
                            currentCol = (nextColSize - 1);
                        }
                        ToggleItem newItem = getChild(currentRow, currentCol);
                        ToggleItem oldItem = getChild(currentRow - 1, oldCol);
                        if (null != newItem && null != oldItem) {
                            handled = ToggleItem.selectExclusive(newItem, oldItem);
                        }
                        if (false == handled) {
                            currentRow--;
                            currentCol = oldCol;
                        }
                    }
                    break;
                case Canvas.RIGHT : {
                    // RIGHT stops at the last cell of the current row, and LEFT stops at 0.
                    // Neither wraps to another row, and a declined move is undone.
                    int lastCol = ((Vector) columns.elementAt(this.currentRow)).size() - 1;
                    if (currentCol >= 0 && currentCol < lastCol) {
                        currentCol++;
                        ToggleItem newItem = getChild(currentRow, currentCol);
                        ToggleItem oldItem = getChild(currentRow, currentCol - 1);
                        if (null != newItem && null != oldItem) {
                            handled = ToggleItem.selectExclusive(newItem, oldItem);
                        }
                        if (false == handled) {
                            currentCol--;
                        }
                    }
                    break;
                }
                case Canvas.LEFT:
                    if (currentCol > 0) {
                        currentCol--;
                        ToggleItem newItem = getChild(currentRow, currentCol);
                        ToggleItem oldItem = getChild(currentRow, currentCol + 1);
                        if (null != newItem && null != oldItem) {
                            handled = ToggleItem.selectExclusive(newItem, oldItem);
                        }
                        if (false == handled) {
                            currentCol++;
                        }
                    }
                    break;
                case Canvas.FIRE:
                    // onFire returns true unless a subclass overrides it.
                    handled = onFire(key);
                    break;
            }
        }
        return handled;
    }

    public boolean keyReleased(int key) {
        int gameAction = BasicCanvas.instance.gameAction(key);
        // Mirrors keyPressed: the focused child gets the key first, then FIRE goes to
        // onFireReleased. Other releases are not handled here.
        if (currentRow < 0 || currentCol < 0) {
            if (gameAction == Canvas.FIRE) {
                return onFireReleased(key);
            }
            return false;
        }
        Vector row = (Vector) columns.elementAt(this.currentRow);
        ToggleItem current = (ToggleItem) row.elementAt(currentCol);
        boolean handled;
        if (!(handled = current.keyReleased(key))) {
            switch (gameAction) {
                case Canvas.FIRE:
                    handled = onFireReleased(key);
                    break;
            }
        }
        return handled;
    }

    @Override
    public boolean paint(Graphics g, boolean parentDirty) {
        ToggleItem checkedItem = null;
        // When visible, forceChildren takes the result of super.paint in place of parentDirty.
        // When hidden, parentDirty is passed on, and the children are still painted.
        boolean forceChildren = parentDirty;
        boolean painted = false;
        if (true == visible) {
            painted = forceChildren = super.paint(g, parentDirty);
        }
        if (null != columns) {
            for (int i = 0; i < columns.size(); i++) {
                Vector childRow = (Vector) columns.elementAt(i);
                for (int j = 0; j < childRow.size(); j++) {
                    // A checked child is skipped here and painted after all the others so it draws
                    // on top. If several are checked, only the last one found in row order is
                    // painted then.
                    if (((ToggleItem) childRow.elementAt(j)).isChecked()) {
                        checkedItem = (ToggleItem) childRow.elementAt(j);
                    } else {
                        painted |= ((Widget) childRow.elementAt(j)).paint(g, forceChildren);
                    }
                }
            }
        }
        if (null != checkedItem) {
            painted |= checkedItem.paint(g, forceChildren);
        }
        return painted;
    }

    /**
     * Draws only fill and frame, since paint draws the children, then clears needsRedraw.
     */
    public void onPaint(Graphics g) {
        paintFill(g);
        paintFrame(g);
        needsRedraw = false;
    }

    /**
     * Both FIRE hooks claim the key by default. Subclasses can override them.
     */
    public boolean onFire(int key) {
        return true;
    }

    public boolean onFireReleased(int key) {
        return true;
    }

    /**
     * Returns this grid when nothing is focused. With isRecurse false, it returns the focused
     * child. With true, it treats that child as a MatrixWidget and asks it in turn, descending
     * through nested grids.
     */
    public final ToggleItem getSelected(boolean isRecurse) {
        ToggleItem out = this;
        if (currentRow >= 0 && currentCol >= 0) {
            Vector row = null;
            if (null != columns && null != (row = (Vector) columns.elementAt(this.currentRow))) {
                if (false == isRecurse) {
                    out = (ToggleItem) row.elementAt(currentCol);
                } else {
                    MatrixWidget matrix;
                    // A null cell ends the descent with this grid as the result.
                    if (null == (matrix = (MatrixWidget) row.elementAt(currentCol))) {
                        return out;
                    }
                    out = matrix.getSelected(true);
                }
            }
        }
        return out;
    }
}
