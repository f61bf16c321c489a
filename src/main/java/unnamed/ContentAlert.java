package unnamed;

/**
 * Contains a reference to the content element it was created for.
 */
public final class ContentAlert extends TypedBase{
	/** The content element this alert carries */
	public IntHolder element;

	/**
	 * Instantiates a new alert.
	 *
	 * @param element the content element this alert carries
	 */
	public ContentAlert(IntHolder element) {
		// Type 1 is passed to the base.
		super(1);
		// Keeps the reference itself, so later changes to the holder show through the alert.
		this.element = element;
	}
}
