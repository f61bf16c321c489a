package unnamed;

/**
 * A minimal singly linked list with an empty head node.
 */
public final class LinkedNodeList
{
	/**
	 * The head node holds no value; real items start at head.next, which makes index 0 the first
	 * item.
	 */
	private Node head;
	public int size = 0;

	private static class Node
	{
		public Object value = null;
		public Node next = null;

		public Node(Object obj)
		{
			value = obj;
		}
	}

	public LinkedNodeList()
	{
		head = new Node(null);
	}

	public final void addLast(Object obj)
	{
		Node current = head;
		Node last;

		/* Advance to the insertion point. */
		while ((last = current).next != null)
		{
			current = last.next;
		}

		/* Assemble the new node.
		 */
		Node newNode = new Node(obj);

		/* Stitch the new node in.
		 */
		last.next = newNode;

		/* Increment the size.
		 */
		size++;
	}

	public final void insertAt(Object obj, int location)
	{
		// location == size is allowed and appends; any other out-of-range index throws
		// IllegalArgumentException.
		if (location >= 0 && location <= size)
		{
			Node current = head;

			/* Advance to the insertion point. */
			for (int i = 0; i < location; i++)
			{
				current = current.next;
			}

			/* Assemble the new node.
			 */
			Node newNode = new Node(obj);

			/* Stitch the new node in.
			 */
			newNode.next = current.next;
			current.next = newNode;

			/* Increment the size.
			 */
			size++;
		}
		else
		{
			throw new IllegalArgumentException();
		}
	}

	public final Object getAt(int location)
	{
		// Indexes run from 0 to size - 1; anything else throws IllegalArgumentException.
		if (location >= 0 && location < size)
		{
			Node current = head.next;
			for (int i = 0; i < location; i++)
			{
				current = current.next;
			}

			return current.value;
		}
		else
		{
			throw new IllegalArgumentException();
		}
	}
}
