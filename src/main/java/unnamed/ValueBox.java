package unnamed;

/**
 * The base of the alerts and requests that MessageManager queues: it carries their type.
 */

public class ValueBox {

  /**
   * The message type, which the reader of the queue switches on.
   */
  public int type;

  public ValueBox() { }

  public ValueBox(int type) { this.type = type; }

}
