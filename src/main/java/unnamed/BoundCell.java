package unnamed;

/**
 * Contains a reference to the IntHolder it was created for.
 */
public final class BoundCell extends TypedBase{
	/** The holder this cell belongs to */
	public IntHolder target;

	/**
	 * Instantiates a new cell.
	 *
	 * @param container the holder this cell belongs to
	 */
	public BoundCell(IntHolder container) {
		// Type 1 is passed to the base.
		super(1);
		this.target = null;
		this.target = container;
	}
}
