package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Menu whose entries are added and changed through properties.
 * Moves are ignored.
 */
public final class SelectableMenuWidget extends MenuWidget
{
	/**
	 * Initialize the menu with navigation disabled.
	 */
	public SelectableMenuWidget()
	{
		// Navigation is blocked from construction, matching the no-op move handlers.
		navDisabled = true;
	}

	public final void setProperty(String keyString, String valString)
	{
		StringSlice slice;

		if (keyString.equals("MMWR"))
		{
			/* An item to add.
			 */
			slice = TagScanner.readTagContent(new StringSlice(valString));
			addEntry(true, TagScanner.readTagContent(slice).asString(), slice);
		}
		else if (keyString.equals("UMMWR"))
		{
			/* An item index to modify.
			 */
			slice = new StringSlice(valString);
			// The first tag is the entry index; setEntryData then gets the slice as left by
			// readTagContent.
			setEntryData(Integer.parseInt(TagScanner.readTagContent(slice).asString()), slice);
		}
		else
		{
			super.setProperty(keyString, valString);
		}
	}

	/**
	 * Moves are ignored.
	 */
	public final void notifyMove(String key, boolean highlightChanged)
	{
		/* We will disallow movement for this menu.
		 */
	}

	/**
	 * Paint the cached image, then the items, the selected
	 * entry and the overlay.
	 */
	public final void onPaint(Graphics g)
	{
		super.onPaint(g);

		/* Paint the cached image.
		 */
		try
		{
			if (null != cachedImage)
			{
				g.drawImage(cachedImage, x + offsetX, y + offsetY, Graphics.LEFT | Graphics.TOP);
			}
		}
		catch (Exception e01)
		{
			ErrorLog.logError("MenuMultiWidget.paintSelf", e01);
		}

		/* Now paint the items, the selected entry
		 * and the overlay.
		 */
		try
		{
			paintItems(g);
			// The selected entry is drawn only when there are items, since child may not be set
			// before then.
			if (itemCount > 0)
			{
				child.paint(g, true);
			}
			paintFrame(g);
		}
		catch (Exception e01)
		{
			ErrorLog.logError("MenuMultiWidget.paintSelf", e01);
		}
	}

	/**
	 * Highlight moves need no action here.
	 */
	public final void onItemChosen(int oldIndex)
	{
	}

	/**
	 * Nothing to refresh.
	 */
	public final void refreshPaint()
	{
	}

	/**
	 * Focus on an item at a given index.
	 */
	public final void focusItem(int itemIndex, boolean wasAdd)
	{
		try
		{
			if (null != child)
			{
				child.setSelected(false);
			}
			// An index with no entry throws here, and the error is logged instead of passed on.
			child = getEntryWidget(itemIndex);
			// The new entry is drawn as selected only when wasAdd is false.
			child.setSelected(!wasAdd);
		}
		catch (Exception e01)
		{
			ErrorLog.logError("MenuMultiWidget.setNewSelectEntry", e01);
		}
	}
}
