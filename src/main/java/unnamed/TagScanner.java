package unnamed;

public final class TagScanner {

	public static String readTagName(StringSlice data) {
		String result = null;
		int temp = 0;
		int nameEnd = 0;
	  
		// Look for the opening tag brace
		temp = data.indexOf('<');
		
		// Look for the closing tag brace
		nameEnd = data.indexOf('>', temp);
		if (temp >= 0 && nameEnd >= 0) {
			result = data.subSlice(temp + 1, nameEnd).asString();
			// The slice is advanced past the '>' so the next read starts at the tag body.
			data.assignFrom(data.tail(nameEnd + 1));
			return result;
		}
		return null;
	}
	
	public static StringSlice readTagBody(StringSlice data, String tagName) {
		int nameEnd = 0;
		int nameStart = 0;
		int tagDepth = 1;
		StringSlice result = null;
		  
		// While there are still open tags
		while (tagDepth > 0) {
			nameEnd = data.indexOf(("</" + tagName + ">"), nameEnd);
			if (nameStart >= 0) {
				nameStart = data.indexOf(("<" + tagName + ">"), nameStart);
			}
			// When no further opening tag precedes the next closing tag, that closing tag closes
			// one level; nameEnd is stepped past it so the next search finds a later one.
			if ((nameStart < 0) || (nameStart >= nameEnd)) {
				--tagDepth;
				++nameEnd;
			} else {
				// Track deeper into nested tags of the same name
				++tagDepth;
				++nameStart;
			}
		}
		  
		// The final loop pass added one to nameEnd, so undo it; a missing closing tag leaves -1,
		// which becomes 0 and then -1 here and returns null.
		if (--nameEnd < 0) {
			return null;
		}
		  
		// Capture the data for the property
		result = data.subSlice(0, nameEnd);
		  
		// Skip the closing tag: '</', the name and '>'
		data.assignFrom(data.tail(nameEnd + tagName.length() + 3));
		return result;
	}
	
	public static StringSlice readTagContent(StringSlice data) {
		// Reads the next tag name and then its body in one step.
		return readTagBody(data, readTagName(data));
	}

}
