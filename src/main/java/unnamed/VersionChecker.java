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
        		this.buildNumber = 0;
                this.buildNumber = 406;

        // A version of zero ends the VM instead of returning.
        if (this.buildNumber == 0) {
            System.exit(1);
        }
        
        return this.buildNumber;
    }
}
