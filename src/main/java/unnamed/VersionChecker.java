package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The Class VersionChecker.
 */
final public class VersionChecker extends AppInfo {

    /**
     * Instantiates a new version checker.
     * 
     * @param midlet
     *            the midlet
     */
    public VersionChecker(MIDlet midlet) {
        super(midlet);
    }

    /**
     * Verify.
     * 
     * @return the int
     */
    public final int verify() {
        		// The value is overwritten at once, so the exit below is never reached.
        		this.version = 0;
                this.version = 406;

        // A version of zero ends the VM instead of returning.
        if (this.version == 0) {
            System.exit(1);
        }
        
        return this.version;
    }
}
