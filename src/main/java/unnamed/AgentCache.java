package unnamed;

import java.util.Hashtable;

public final class AgentCache
  extends MatrixWidget
{
  public Hashtable agentsById;
  public Hashtable imagesByName;
  
  public AgentCache()
  {
    // Kind 2 is set before the two lookup tables, which start empty.
    this.kind = 2;
    this.agentsById = new Hashtable();
    this.imagesByName = new Hashtable();
  }
}
