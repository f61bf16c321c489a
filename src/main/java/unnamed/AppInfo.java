package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The running MIDlet's version (its MIDlet-Version property) and build number (set by the version
 * check); keyState reports the key code held now.
 */
public class AppInfo {
    public static AppInfo instance;
    public static AppInfo keyState;
    public String version;
    public int buildNumber;

    public AppInfo(MIDlet midlet) {
        version = midlet.getAppProperty("MIDlet-Version");
        // The last instance built replaces both statics, so keyState is the same object as
        // instance.
        instance = keyState = this;
    }

    public final int getBuildNumber() {
        return buildNumber;
    }

    /**
     * Reads the canvas's shared key code, not a field of this object.
     */
    public final int current() {
        return BasicCanvas.keyCode;
    }
}
