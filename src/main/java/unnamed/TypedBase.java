/*
 * A ValueBox subclass whose constructor just forwards the type to ValueBox.
 */
package unnamed;

public class TypedBase extends ValueBox {
	public TypedBase(int type) {
		super(type);
	}
}
