/*
 * Holds shared settings as public static fields that are not final, so any code can reassign them
 * at run time: three tick intervals of 125, 150 and 250, seven short code strings for playback,
 * background, playlist and standings, and the about and title texts.
 */
package unnamed;

/**
 * Shared constants for tick intervals, codes and the about text.
 */
public class AppConstants {
    public static int       TICK_SHORT          = 125;
    public static int       TICK_MEDIUM         = 150;
    public static int       TICK_LONG           = 250;

    public static String    PLAYBACK_CODE       = "AVPB";
    public static String    PLAYBACK_FL_CODE      = "AVPBFL";
    public static String    BACKGROUND_CODE     = "AVBG";
    public static String    PLAYLIST_DOWN_CODE  = "AVPLD";
    public static String    PLAYLIST_UP_CODE    = "AVPLU";
    public static String    STANDINGS_DOWN_CODE = "AVSTD";
    public static String    STANDINGS_UP_CODE   = "AVSTU";

    public static String    ABOUT_TEXT          = "Acme Sports App\nCopyright 2007\n\nPowered by Example Media\n"
                                                        + "Version ";
    public static String    APP_TITLE           = "Acme Sports App";
}
