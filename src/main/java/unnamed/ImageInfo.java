/*
 * Carries one image together with its text and label; every field is public and starts null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageInfo {
    /* Properties */
    public Image             image            = null;
    public String            text             = null;
    public String            label            = null;

    public ImageInfo() {
    }
}
