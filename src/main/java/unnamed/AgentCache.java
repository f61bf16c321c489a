package unnamed;

import java.util.Hashtable;

public final class AgentCache
  extends MatrixWidget
{
  public Hashtable sectionWidgetsById;
  public Hashtable sectionImagesById;
  
  public AgentCache()
  {
    // Kind 2 is set before the two lookup tables, which start empty.
    this.kind = 2;
    this.sectionWidgetsById = new Hashtable();
    this.sectionImagesById = new Hashtable();
  }
}
