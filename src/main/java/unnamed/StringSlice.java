package unnamed;

/**
 * A StringSlice is a fixed window on a bigger string, used like
 * a substring without copying the characters.
 */
public final class StringSlice
{
	public String text;
	public int start;
	public int end;

	public final boolean equals(Object item)
	{
		boolean equality = false;
		// Anything but a String gives false.
		String withMe = (item instanceof String)? (String)item: null;
		if (withMe != null && withMe.length() == (end - start))
		{
			// Compares the first character first to skip building a substring; an empty String
			// on an empty slice has none and is compared whole.
			if (withMe.length() == 0 || withMe.charAt(0) == text.charAt(start))
			{
				equality = this.asString().equals(item);
			}
		}
		return(equality);
	}

	public final StringSlice copy()
	{
		return (new StringSlice(text, start, end));
	}

	public final String asString()
	{
		return (new String(text.substring(start, end)));
	}

	public final boolean isEmpty()
	{
		return (end - start > 0)? false: true;
	}

	/* Find an offset into end-start of the INDEX for your substring. */
	public final int indexOf(String substr)
	{
		int myBestIndex = -1;

		if (substr.length() > 0)
		{
			for (int basePtr = start; basePtr < end; basePtr++)
			{
				/* Now at this location we should have a match.
				 */
				int matched = 0;
				for (int subptr = 0; subptr < substr.length(); subptr++)
				{
					// A match must fit before end, so one that would run past the slice is not
					// found.
					if (basePtr + substr.length() <= end && text.charAt(basePtr + subptr) == substr.charAt(subptr))
					{
						matched++;
					}
					else
					{
						break;
					}
				}
				if (matched == substr.length())
				{
					myBestIndex = basePtr;
					break;
				}
			}

			/* Given the BEST INDEX that you have, subtract the
			 * CURRENT start position to find the index within
			 * the SUBSTRING.
			 */
			if (myBestIndex >= 0)
			{
				// The result is relative to the slice, e.g. start 10 with a match at 14 gives 4.
				myBestIndex = myBestIndex - start;
			}
		}

		return (myBestIndex);
	}

	/* Find an offset into end-start of the INDEX for your char. */
	public final int indexOf( char ch, int fromIndex )
	{
		int myBestIndex = -1;

		// fromIndex counts from the slice start, not from the start of text.
		for (int basePtr = start + fromIndex; basePtr < end; basePtr++)
		{
			if (text.charAt(basePtr) == ch)
			{
				myBestIndex = basePtr;
				break;
			}
		}

		/* Given the BEST INDEX that you have, subtract the
		 * CURRENT start position to find the index within
		 * the SUBSTRING.
		 */
		if (myBestIndex >= 0 && myBestIndex < end)
		{
			myBestIndex = myBestIndex - start;
		}
		else
		{
			myBestIndex = -1;
		}

		return (myBestIndex);
	}

	/* Find an offset into end-start of the INDEX for your char. */
	public final int indexOf( char ch )
	{
		int myBestIndex = -1;

		for (int basePtr = start; basePtr < end; basePtr++)
		{
			if (text.charAt(basePtr) == ch)
			{
				myBestIndex = basePtr;
				break;
			}
		}

		/* Given the BEST INDEX that you have, subtract the
		 * CURRENT start position to find the index within
		 * the SUBSTRING.
		 */
		if (myBestIndex >= 0 && myBestIndex < end)
		{
			myBestIndex = myBestIndex - start;
		}
		else
		{
			myBestIndex = -1;
		}

		return (myBestIndex);
	}

	public final int indexOf(String str, int fromIndex)
	{
		int offset = -1;

		// if the start index is out of range, -1 is returned

		if (this.start + fromIndex < this.end)
		{
			offset = this.text.indexOf(str, this.start + fromIndex);

			/* Was that OFFSET INBOUNDS? */
			if (offset < 0 || offset + str.length() > this.end)
			{
				offset = -1;
			}
			else
			{
				offset -= this.start;
			}
		}

		return (offset);
	}

	/* Return a slice of this one from beginIndex up to endIndex,
	 * both counted from the start of this slice (as in
	 * String.substring), capped to the end of this
	 * slice. A negative endIndex means the whole length of this slice.
	 */
	public final StringSlice subSlice( int beginIndex, int endIndex )
	{
		if (beginIndex < 0)
		{
			// A negative start means the start of this slice.
			beginIndex = 0;
		}
		// A start past the end is set to end, which gives an empty slice.
		int myStart = ((start + beginIndex) > end)? end: (start + beginIndex);
		if (endIndex < 0)
		{
			endIndex = end - start;
		}
		// The end is start + endIndex, capped at end, e.g. subSlice(1, 3) of "<AB>" is "AB".
		int myEnd = (endIndex > (end - start))? end: (start + endIndex);

		// myStart is never allowed past myEnd, so the result is empty rather than inverted.
		if (myStart > myEnd)
		{
			myStart = myEnd;
		}

		return (new StringSlice( text, myStart, myEnd ));
	}

	/* Return the rest of this slice from beginIndex on.
	 */
	public final StringSlice tail( int beginIndex )
	{
		if (beginIndex < 0)
		{
			beginIndex = 0;
		}
		int myStart = ((start + beginIndex) > end)? end: (start + beginIndex);
		int myEnd = end;

		if (myStart > myEnd)
		{
			myStart = myEnd;
		}

		return (new StringSlice( text, myStart, myEnd ));
	}

	public final void assignFrom(StringSlice slice)
	{
		try
		{
			// Shares the other slice's text; a null slice throws, which is logged here.
			text = slice.text;
			start = slice.start;
			end = slice.end;
		}
		catch (Exception e01)
		{
			ErrorLog.logError("StringObj.Set", e01);
		}
	}

	/**
	 * We will just assign the text as-is to this
	 * tag. The constructor does no invalidation.
	 */
	public StringSlice(String thisText)
	{
		text = thisText;
		start = 0;
		// A null text throws NullPointerException here.
		end = text.length();
	}

	private StringSlice(String newText, int newStart, int newEnd)
	{
		text = newText;
		start = newStart;
		end = newEnd;
	}
}
