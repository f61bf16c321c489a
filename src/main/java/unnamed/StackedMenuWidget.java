package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Vertically stacked rows drawn over background images. In dynamic mode
 * only the last visibleRows rows are shown, each with its own top, middle
 * or bottom image; otherwise a single background image is used.
 */
public final class StackedMenuWidget extends MatrixWidget
{
	/**
	 * Also used as a counter in positionRow: row n is placed at y = n * height, so the third row
	 * (n = 2) with height 18 sits at y = 36.
	 */
	public int rowCount;	 // the number of rows (and y-position of next row)
	public int hltColor;	 // highlight color for the selected row
	/**
	 * Advanced by every onCommand call; a seventh command overruns the six-slot array and throws.
	 */
	private int imageIndex = 0;   // next rowImages index (0 - 5)
	private String[] rowImages = new String[6];

	private boolean dynamicList = false; // if true, rows are drawn from per-row images
	private int visibleRows = 0;	// number of rows that are "on screen"

	/* Accepts decimal or 0x-prefixed hex; negative values become 0. */
	private static int hexInt(String valString)
	{
		int value, hexStart;

		// The hex digits are whatever follows the first "0x", wherever it appears, so "abc0xFF"
		// parses as 255.
		if ((hexStart = valString.indexOf("0x")) >= 0)
		{
			value = Integer.parseInt(valString.substring(hexStart + 2), 16);
		}
		else
		{
			value = Integer.parseInt(valString);
		}

		// Only the sign is clamped; text that is not a number still throws NumberFormatException.
		if (value < 0)
		{
			value = 0;
		}

		return value;
	}

	/**
	 * Select the current widget and set the current row
	 * to the first selectable row in the matrix.
	 */
	public final boolean setSelected(boolean state)
	{
		super.setSelected(state);

		if (state == true)
		{
			// Starts at the top row and steps down at most once: if row 0 is not selectable, row 1
			// is chosen without checking it.
			currentRow = 0;
			MatrixWidget currentWidget = (MatrixWidget)getChild(currentRow, currentCol);
			if (null != currentWidget)
			{
				if (false == currentWidget.selected)
				{
					currentRow++;
				}
			}
		}

		return true;
	}

	/**
	 * Add the widget as a new row.
	 */
	public final void addChild(ToggleItem wid)
	{
		positionRow(wid);
	}

	/**
	 * Position this widget right below the prior one, and down
	 * one row. Assume left margin for items in row.
	 *
	 * !FIXME! Margin shouldn't be hard-coded.
	 */
	private void positionRow(ToggleItem wid)
	{
		int rowLeft = 3;

		// The new column must exist before super.addChild so the child lands in its own row.
		addColumn();
		super.addChild(wid);

		if (ServerConfig.PROFILE.equals("PV")
		|| ServerConfig.PROFILE.equals("MCA"))
		{
			rowLeft = 0;
		}

		// rowCount is read before it is incremented, so the first row goes at y = 0.
		wid.setPosition(rowLeft, rowCount * anchorY);
		rowCount++;
	}

	/**
	 * Store the next row image name. The first three are the selected
	 * top, middle and bottom images, the next three the unselected ones.
	 */
	public final void onCommand(String imageName)
	{
		rowImages[imageIndex++] = imageName;
	}

	/**
	 * Handle properties: Dynamic-->DYN, number of options visible-->NUMOP,
	 * fill color-->PDBC, highlight color-->PDHBC.
	 */
	public final void setProperty(String keyString, String valString)
	{
		if (keyString.equals("DYN"))
		{
			dynamicList = ("T".equals(valString));
		}
		else if (keyString.equals("NUMOP"))
		{
			// Must be at most rowCount before painting; otherwise rowCount - visibleRows goes
			// negative and columns.elementAt throws.
			visibleRows = Integer.parseInt(valString);
		}
		else if (keyString.equals("PDBC"))
		{
			fillColor = hexInt(valString);
		}
		else if (keyString.equals("PDHBC"))
		{
			hltColor = hexInt(valString);
		}
	}

	/**
	 * Handle a key: up and down move the selection between rows,
	 * fire is passed to the widget of the selected row.
	 */
	public final boolean keyPressed(int key)
	{
		boolean handled = false;
		MatrixWidget currentWidget;
		int rowSize;

		switch(BasicCanvas.instance.gameAction(key))
		{
		case Canvas.UP:

			// At the top row UP does nothing, yet it still reports the key as handled.
			if (currentRow > 0)
			{
				if (null != (currentWidget = (MatrixWidget)getChild(currentRow, currentCol)))
				{
					currentWidget.setSelected(false);
				}

				currentRow--;

				// Clamps the column to the new row's width, e.g. column 2 in a one-item row
				// becomes column 0.
				if (currentCol >= (rowSize = ((Vector)columns.elementAt(currentRow)).size()))
				{
					currentCol = rowSize - 1;
				}

				currentWidget = (MatrixWidget)getChild(currentRow, currentCol);
				if (null != currentWidget)
				{
					// An unselectable target row undoes the move, so the selection stays put
					// instead of landing on it.
					if (false == currentWidget.selected)
					{
						currentRow++;
						currentWidget = (MatrixWidget)getChild(currentRow, currentCol);
					}
				}

				if (null != currentWidget && currentWidget.selected)
				{
					currentWidget.setSelected(true);
				}

				markDirty(false);
			}
			handled = true;
			break;

		case Canvas.DOWN:
			// columnCount is the number of rows here, since each row was added as its own column.
			if (currentRow >= 0 && currentRow < (columnCount - 1))
			{
				if (null != (currentWidget = (MatrixWidget)getChild(currentRow, currentCol)))
				{
					currentWidget.setSelected(false);
				}

				currentRow++;

				if (currentCol >= (rowSize = ((Vector)columns.elementAt(currentRow)).size()))
				{
					currentCol = rowSize - 1;
				}

				currentWidget = (MatrixWidget)getChild(currentRow, currentCol);
				if (null != currentWidget)
				{
					if (false == currentWidget.selected)
					{
						currentRow--;
						currentWidget = (MatrixWidget)getChild(currentRow, currentCol);
					}
				}

				if (null != currentWidget && currentWidget.selected)
				{
					currentWidget.setSelected(true);
				}

				markDirty(false);
				// Unlike UP, DOWN at the last row reports the key as unhandled so it can be used
				// elsewhere.
				handled = true;
			}
			break;
		case Canvas.FIRE:
			if (null != (currentWidget = (MatrixWidget)getChild(currentRow, currentCol)))
			{
				handled = currentWidget.keyPressed(key);
			}
			break;
		default:
			handled = super.keyPressed(key);
		}
		return (handled);
	}

	/**
	 * Only the fire key is checked, by the widget of the selected row.
	 */
	public final boolean keyReleased(int key)
	{
		boolean handled = false;
		MatrixWidget currentWidget;

		switch(BasicCanvas.instance.gameAction(key))
		{
		case Canvas.FIRE:
			if (null != (currentWidget = (MatrixWidget)getChild(currentRow, currentCol)))
			{
				handled = currentWidget.keyReleased(key);
			}
			break;
		default:
			break;
		}
		return (handled);
	}

	/**
	 * Return the image associated with the row at the specified
	 * index. Selected rows use images 0 - 2, unselected rows
	 * images 3 - 5 (top, middle, bottom).
	 */
	private Image getRowImage(int rowIx, boolean selected)
	{
		// The first visible row gets the top image and the last row the bottom one; with
		// visibleRows = 1 both match and the top image wins.
		if (rowIx == rowCount - visibleRows)
		{
			return Widget.getImageById(rowImages[(selected? 0 : 3)]);
		}
		else if (rowIx == rowCount - 1)
		{
			return Widget.getImageById(rowImages[(selected? 2 : 5)]);
		}
		else
		{
			return Widget.getImageById(rowImages[(selected? 1 : 4)]);
		}
	}

	/**
	 * Paint the row images, then put the childWidgets on top.
	 */
	public final boolean paint(Graphics g, boolean dirtyFlag)
	{
		int paintRow, additionalPad;
		Image currentImage;
		MatrixWidget currentWidget;

		getChild(currentRow, currentCol);
		// Skips unselectable rows and, in dynamic mode, rows above the visible window, leaving
		// currentRow on the first row that may be highlighted.
		while (null != (currentWidget = (MatrixWidget)getChild(currentRow, currentCol)))
		{
			if (false == currentWidget.selected
			|| (true == dynamicList && currentRow < (rowCount - visibleRows)))
			{
				currentRow++;
			}
			else
			{
				currentWidget.setSelected(true);
				break;
			}
		}

		// Half a row, used to square off two corners of the rounded highlight on the top row.
		additionalPad = anchorY / 2;

		if (dynamicList)
		{
			// Draws the unselected image for each visible row; the selected row is drawn over it
			// afterwards.
			for (paintRow = (rowCount - visibleRows); paintRow < rowCount; paintRow++)
			{
				if (null != (currentImage = getRowImage(paintRow, false)))
				{
					g.drawImage(currentImage, x + offsetX, y + offsetY + (paintRow * anchorY), Graphics.LEFT | Graphics.TOP);
				}
				else
				{
					g.setColor(fillColor);
					g.fillRect(x + offsetX, y + offsetY + (paintRow * anchorY), anchorX, anchorY);
				}
			}
		}
		else
		{
			if (null != (currentImage = Widget.getImageById(rowImages[0])))
			{
				g.drawImage(currentImage, x + offsetX, y + offsetY, Graphics.LEFT | Graphics.TOP);
			}
			else
			{
				g.setColor(fillColor);
				g.fillRect(x + offsetX, y + offsetY, anchorX, anchorY);
			}
		}

		if (dynamicList)
		{
			if (null != (currentImage = getRowImage(currentRow, true)))
			{
				g.drawImage(currentImage, x + offsetX, y + offsetY + (currentRow * anchorY), Graphics.LEFT | Graphics.TOP);
			}
		}
		else
		{
			g.setColor(hltColor);
			// A rounded highlight applies only to the top row; the two extra rectangles fill its
			// lower-left and right rounded corners.
			if (cornerRadius > 0 && currentRow == 0)
			{
				g.fillRoundRect(x + offsetX, y + offsetY, anchorX, anchorY, cornerRadius, cornerRadius);
				g.fillRect(x + offsetX, y + offsetY + additionalPad, anchorY, anchorY - additionalPad);
				g.fillRect(x + offsetX + anchorX - additionalPad, y + offsetY, additionalPad, anchorY);
			}
			else
			{
				g.fillRect(x + offsetX, y + offsetY + (currentRow * anchorY), anchorX, anchorY);
			}
		}

		/* A static list paints the widgets of all rows.
		 */
		if (false == dynamicList)
		{
			// Overwrites the NUMOP setting, so later paints see every row as visible.
			visibleRows = rowCount;
		}

		for (paintRow = (rowCount - visibleRows); paintRow < rowCount; paintRow++)
		{
			Vector row = ((Vector)columns.elementAt(paintRow));

			for (int paintCol = 0; paintCol < (row.size()); paintCol++)
			{
				((Widget)(row.elementAt(paintCol))).paint(g, true);
			}
		}

		needsRedraw = false;
		return (dirtyFlag);
	}

	public StackedMenuWidget()
	{
	}
}
