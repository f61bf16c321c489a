package unnamed;

/**
 * Management class for data source pools.
 *
 */

public final class DataSourcePool {

  // Instance part -------------------------------------------------------------------------------------------------

  /** The singleton instance. **/
  private static DataSourcePool instance = new DataSourcePool();

  /** The data source pools, one for each type of data source. **/
  private java.util.Vector[] pools;

  // Constructors --------------------------------------------------------------------------------------------------

  /**
   * Constructs empty pools.
   */
  private DataSourcePool() {
    // One pool exists per type: 0 is HTTP, 1 is file and 2 is socket. Any other type index throws
    // ArrayIndexOutOfBoundsException.
    pools = new java.util.Vector[3];
    pools[0] = new java.util.Vector(0);
    pools[1] = new java.util.Vector(0);
    pools[2] = new java.util.Vector(0);
  }

  // Static functions ----------------------------------------------------------------------------------------------

  /**
   * Returns the singleton instance.
   */
  public static DataSourcePool getInstance() { return instance; }

  // Instance functions --------------------------------------------------------------------------------------------

  /**
   * Removes and returns the "first" datasource of the given type.
   * <p>
   * Blocks until it grabs one if none are available.
   */
  public final DataSource acquire(int type) {
    DataSource result = null;
    // The per-type Vector is the monitor, so waiting on one type does not block the other types.
    synchronized (pools[type]) {
      while ( pools[type].isEmpty() ) {
        // Waiting releases the monitor, and release's notify wakes one waiter, which then rechecks
        // emptiness in the loop; an interrupted wait hands on the source that the retry takes.
        try { pools[type].wait(); } catch (InterruptedException e) { return acquire(type); }
      }
      // The oldest released source is handed out first.
      result = (DataSource) pools[type].firstElement();
      pools[type].removeElement(result);
    }
    return result;
  }

  /**
   * Adds the given datasource back to the pool.
   */
  public final void release(DataSource ds) {
    if ( ds != null ) {
      // ds.type selects the pool, so it must be 0, 1 or 2.
      synchronized (pools[ds.type]) {
        pools[ds.type].addElement(ds);
        pools[ds.type].notify();
      }
    }
  }

  /**
   * Allocates and places the given number of datasources in the pool that match
   * the given DataSource type.
   */
  public final void setMaxConnections(int type, int num) {
    synchronized (pools[type]) {
      java.util.Vector pool = pools[type];
      // This only fills an empty pool. A pool whose sources are all out on loan is also empty, so
      // calling this then adds more.
      if ( pool.size() == 0 ) {
        switch (type) {
        // An unknown type adds nothing and does not throw.
        case 0: for (int i=0 ; i < num; i++) pool.addElement(new HttpDataSource()); break;
        case 1: for (int i=0 ; i < num; i++) pool.addElement(new FileDataSource()); break;
        case 2: for (int i=0 ; i < num; i++) pool.addElement(new SocketDataSource()); break;
        }
      } else {
        throw new IllegalStateException("DataSourceFactory.setMaxConnections should only be called once per protocol.");
      }
    }
  }

} // class DataSourcePool
