package unnamed;

import javax.microedition.media.Player;

/**
 * A media player callback wrapped as data block type 100, carrying the player, event name and data
 * as received.
 */
public final class PlayerEvent extends DataBlock {
    /**
     * The MIDP media player that sent this event
     */
    public Player player;

    /**
     * The event type
     */
    public String eventType;

    /**
     * Data of the event
     */
    public Object eventData;

    public PlayerEvent(final Player player, final String eventType, final Object eventData) {
        // Type 100 identifies a player event. The inherited contentType stays null, and the event
        // type is kept in eventType.
        super(100);

        this.player = player;
        this.eventType = eventType;
        this.eventData = eventData;
    }
}
