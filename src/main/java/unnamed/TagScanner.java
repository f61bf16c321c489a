package unnamed;

public final class TagScanner {

	public static String readTagName(StringSlice data) {
		String result = null;
		int openPos = 0;
		int nameEnd = 0;
	  
		// Look for the opening tag brace
		openPos = data.indexOf('<');
		
		// Look for the closing tag brace
		nameEnd = data.indexOf('>', openPos);
		if (openPos >= 0 && nameEnd >= 0) {
			result = data.subSlice(openPos + 1, nameEnd).asString();
			// The slice is advanced past the '>' so the next read starts at the tag body.
			data.assignFrom(data.tail(nameEnd + 1));
			return result;
		}
		return null;
	}
	
	public static StringSlice readTagBody(StringSlice data, String tagName) {
		int closePos = 0;
		int openPos = 0;
		int tagDepth = 1;
		StringSlice result = null;
		  
		// While there are still open tags
		while (tagDepth > 0) {
			closePos = data.indexOf(("</" + tagName + ">"), closePos);
			if (openPos >= 0) {
				openPos = data.indexOf(("<" + tagName + ">"), openPos);
			}
			// When no further opening tag precedes the next closing tag, that closing tag closes
			// one level; closePos is stepped past it so the next search finds a later one.
			if ((openPos < 0) || (openPos >= closePos)) {
				--tagDepth;
				++closePos;
			} else {
				// Track deeper into nested tags of the same name
				++tagDepth;
				++openPos;
			}
		}
		  
		// The final loop pass added one to closePos, so undo it; a missing closing tag leaves -1,
		// which becomes 0 and then -1 here and returns null.
		if (--closePos < 0) {
			return null;
		}
		  
		// Capture the data for the property
		result = data.subSlice(0, closePos);
		  
		// Skip the closing tag: '</', the name and '>'
		data.assignFrom(data.tail(closePos + tagName.length() + 3));
		return result;
	}
	
	public static StringSlice readTagContent(StringSlice data) {
		// Reads the next tag name and then its body in one step.
		return readTagBody(data, readTagName(data));
	}

}
