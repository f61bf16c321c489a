package unnamed;

import java.io.InputStream;

/**
 * A request on MessageManager's request queue, handled by AudioThread: its type and, by type, a
 * content type and stream, a URL name, or range values.
 */
public class DataBlock extends ValueBox {
    /**
     * Content type of the data object
     */
    public String contentType;

    /**
     * Input stream for reading the data
     */
    public InputStream stream;

    /**
     * Name of the data object
     */
    public String name;

    /**
     * Start position of the requested range
     */
    public long rangeStart = Long.MIN_VALUE;

    /**
     * End position of the requested range
     */
    public long rangeEnd = Long.MIN_VALUE;

    /**
     * Size of the resource
     */
    public long rangeSize = Long.MIN_VALUE;

    /**
     * Whether the resource is complete
     */
    public boolean complete = false;

    /**
     * The range fields start at Long.MIN_VALUE to mean "not set", since 0 is a valid position.
     */
    public DataBlock(final int type) {
        super(type);
    }

    public DataBlock(final String contentType, final InputStream src) {
        // A stream-backed block is always created with type 2, whatever the content type string
        // says.
        super(2);

        this.contentType = contentType;
        stream = src;
    }

    public DataBlock(final int type, final long startPos, final long endPos) {
        super(type);

        // rangeSize stays at Long.MIN_VALUE, the "unset" marker shared by all three range fields.
        rangeStart = startPos;
        rangeEnd = endPos;
    }
}
