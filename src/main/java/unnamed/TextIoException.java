package unnamed;

import java.io.IOException;

public final class TextIoException extends IOException {
    /**
     * The parent exception is accepted but not kept; only the message reaches IOException.
     */
    public TextIoException(String what, Exception parent) {
        super(what);
    }
}
