package unnamed;

import javax.microedition.media.Player;

public final class PlayerResource extends DataBlock {
    /**
     * The MIDP media player instance represented by this resource
     */
    public Player player;

    /**
     * The content type
     */
    public String contentType2;

    /**
     * Source object of the player
     */
    public Object source;

    public PlayerResource(final Player sound, final String type, final Object src) {
        // Type 100 identifies a player-backed resource. The inherited contentType stays null, and
        // the type string is kept in contentType2.
        super(100);

        player = sound;
        contentType2 = type;
        source = src;
    }
}
