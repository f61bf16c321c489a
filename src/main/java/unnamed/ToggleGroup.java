package unnamed;

import java.util.Vector;

public final class ToggleGroup extends PageWidgetParser
{
	public static boolean enabled2 = false;
	public ToggleGroup(String s)
	{
		super(s);
	}
	
	public final void render(StringSlice src)
	{
        if (src.isEmpty())
            return;
        parseWidgets(src, this, anchorX, anchorY);
	}
    
    public final void activateSelected()
    {
        // When focus is pending, focus moves on instead of the first matrix being cleared.
        if (true == pendingFocus)
        {
            focusNext();
            return;
        }
        // Assumes at least one row exists; elementAt throws on an empty Vector.
        Vector v = (Vector)columns.elementAt(0);
        if (null != v)
        {
            MatrixWidget mw = (MatrixWidget)v.elementAt(0);
            if (null != mw)
            {
                mw.focusPrevious();
                mw.setSelected(false);
            }
        }
    }
 
}
