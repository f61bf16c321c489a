package unnamed;

/**
 * A mutable wrapper for an int.
 */

public class ValueBox {

  /**
   * The field is public and mutable, so a method can return a value through a ValueBox argument.
   */
  public int value;

  public ValueBox() { }

  public ValueBox(int value) { this.value = value; }

}
