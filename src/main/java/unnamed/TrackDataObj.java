/*
 * Holds one track's metadata in public fields and resolves its cover art. The first constructor
 * call that succeeds loads a default image into a static field shared by all instances.
 * setCoverArt looks the named image up in Widget's image registry, and getCoverArt retries that
 * lookup lazily, falling back to the default.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TrackDataObj {
    public static int KIND_DEFAULT = 0;
    public static int KIND_ALT = 1;

    public int kind = KIND_DEFAULT;

    public String title = "";
    public String artist = "";
    public String album = "";
    public String disc = "";
    public String cut = "";
    public String editUrl = "";
    public String previewUrl = "";
    public long startTime = 0L;
    public long length = 0L;
    public long durationMs = 0L;

    private String coverArtName = "";
    private Image coverArt = null;
    private static Image defaultCoverArt = null;

    public TrackDataObj() {
        // If the load fails, the field stays null and each later constructor tries again.
        if (defaultCoverArt == null) {
            try {
                Image image = Image.createImage("/default_coverart.png");
                if (image != null) {
                    defaultCoverArt = image;
                }
            } catch (Exception e) {
                ErrorLog.logError("TrackDataObj.constructor exception while creating default coverArt. ",
                        e);
            }
        }
    }

    public final void setCoverArt(String newCoverArtName) {
        // Setting the same name again skips the lookup; a null name throws NullPointerException
        // here.
        if (newCoverArtName.equals(coverArtName)) {
            return;
        }

        coverArtName = newCoverArtName;


        try {
            Image loadedCoverArt = Widget.getImageById(coverArtName);
            // When no image is found under the new name, the previous coverArt is kept, so
            // getCoverArt keeps returning the old image.
            if (loadedCoverArt != null) {
                coverArt = loadedCoverArt;
            }
        } catch (Exception e) {
            ErrorLog.logError("TrackDataObj.setCoverArt() Exception. ", e);
        }
    }

    public final Image getCoverArt() {
        // The lookup is retried only while no image is held; if the default also failed to load,
        // this returns null.
        if (coverArt == null) {
            coverArt = Widget.getImageById(coverArtName);
            if (coverArt == null) {
                return defaultCoverArt;
            }
        }

        return coverArt;
    }
}
