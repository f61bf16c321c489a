package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * LayoutRows is a special type of matrix with a single column holding at most
 * two items. It allows the removal of the item at the active index while
 * preserving the other item in the column.
 */
public final class LayoutRows extends MatrixWidget {
	/** The position of the active item within the column */
	public int activeIndex;
	/** The number of items the column must hold before the active item can be removed */
	public int pageSize;
	
	/**
	 * Instantiates a new layout rows.
	 */
	public LayoutRows() {
		this.activeIndex = 0;
		this.pageSize = 1;
		if (ServerConfig.debugEnabled) { this.activeIndex = 1; }
		if (ServerConfig.debugEnabled) { this.pageSize = 2; }
	}
	
	/**
	 * Add a child to the matrix. For this specialized matrix, the child is added to
	 * the last column, provided that the column has fewer than two elements.
	 *
	 * @param child the child to add to the matrix
	 */
	public final void addChild(ToggleItem child) {
		if (0 == this.columnCount) {
			// Create a default column if one does not yet exist
			this.addColumn();
		}
		// A negative currentCol means no column was selected yet; pin it to the first column once
		// one exists.
		if (this.currentCol < 0) {
			this.currentCol = 0;
		}
		// Only the last column is filled and a third child is silently dropped, so the column
		// never holds more than two items.
		if (((Vector)(this.columns.elementAt(this.columnCount - 1))).size() < 2) {
			((Vector)(this.columns.elementAt(this.columnCount - 1))).addElement(child);
		}
	}	
	
	/**
	 * Adds a column to the matrix. For this specialized matrix, the column is added
	 * to the matrix only if no column exists.
	 */
	public final void addColumn() {
		if (this.columnCount < 1) {
			Vector column = new Vector();
			this.columns.addElement(column);
			++(this.columnCount);
			if (this.currentRow < 0) {
				this.currentRow = 0;
			}
		}
	}
	
	/**
	 * Moves the highlight from the current cell onto the active item.
	 */
	public final boolean moveSelection() {
		boolean isInNonResetMode = !ServerConfig.debugEnabled;
		if (this.currentCol >= 0 && this.currentRow >= 0) {
			ToggleItem current = this.getChild(this.currentRow, this.currentCol);
			if (null != current) {
				current.setSelected(false);
			}
			// Selection always jumps to row 0 of the column at activeIndex, after clearing the
			// previous one so that only one item stays selected.
			this.currentCol = this.activeIndex;
			this.currentRow = 0;
			current = this.getChild(this.currentRow, this.currentCol);
			if (null != current) {
				current.setSelected(true);
			}
		}
		// The result depends only on the debug flag, never on whether a child was found.
		return isInNonResetMode;
	}

	public final AgentCache removeRowItem() {
		AgentCache removedItem = null;
		// Removal only happens when the single column holds exactly pageSize items, so with the
		// defaults (pageSize 1, activeIndex 0) the lone item is taken; in debug mode (pageSize 2,
		// activeIndex 1) the second of two is taken and the first stays.
		if (1 == this.columnCount && this.pageSize == ((Vector)(this.columns.elementAt(0))).size()) {
			// Remove the item in column 0 at the active index and return it
			removedItem = (AgentCache)(((Vector)(this.columns.elementAt(0))).elementAt(this.activeIndex));
			((Vector)(this.columns.elementAt(0))).removeElementAt(this.activeIndex);				
		}
		return removedItem;
	}
	
	public final void onPaint(Graphics g) {
		this.paintFill(g);
		// Painting only draws the background; children are painted by their own paint calls.
		this.needsRedraw = false;
	}	
	
}
