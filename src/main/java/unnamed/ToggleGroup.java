/*
 * Page widget container: render parses widgets from a non-empty source slice, and activateSelected
 * either moves focus on while a focus change is pending or steps back and deselects the
 * MatrixWidget at position 0 of the first entry of columns.
 */
package unnamed;

import java.util.Vector;

public final class ToggleGroup extends PageWidgetParser
{
	public static boolean optionsRequested = false;
	public ToggleGroup(String url)
	{
		super(url);
	}
	
	public final void render(StringSlice src)
	{
        if (src.isEmpty())
            return;
        parseWidgets(src, this, anchorX, anchorY);
	}
    
    public final void activateSelected()
    {
        if (true == pendingFocus)
        {
            focusNext();
            return;
        }
        Vector row = (Vector)columns.elementAt(0);
        if (null != row)
        {
            MatrixWidget matrix = (MatrixWidget)row.elementAt(0);
            if (null != matrix)
            {
                matrix.focusPrevious();
                matrix.setSelected(false);
            }
        }
    }
 
}
