/*
 * Keeps the five most recent error messages, newest first, in a fixed array; logError joins a
 * message with the exception's text before adding it.
 */
package unnamed;

public final class ErrorLog {
	private static String[] messages;
	private static int messageCount;
	
	static {
		messages = new String[5];	
		messageCount = 0;
		System.currentTimeMillis();
	}

    public synchronized static void logError(String message, Throwable exception) {
        addMessage(new StringBuffer().append(message).append(" ").append(exception.toString()).toString());
    }

    // keeps the most recent messages, newest first
    public synchronized static void addMessage(String message) {
	    // Counts every message ever added, including those shifted out.
	    messageCount++;
	    for (int k = messages.length - 1; k > 0; k--)
            messages[k] = messages[k - 1];
	    messages[0] = message;
	}
}
