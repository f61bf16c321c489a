package unnamed;

import java.io.IOException;

public final class TextIoException extends IOException {
    /**
     * The cause is accepted but not kept; only the message reaches IOException.
     */
    public TextIoException(String message, Exception cause) {
        super(message);
    }
}
