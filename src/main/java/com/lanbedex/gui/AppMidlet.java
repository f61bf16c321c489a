package com.lanbedex.gui;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Base MIDlet that publishes the running instance through a static field so code without a MIDlet
 * reference can reach it.
 */
public abstract class AppMidlet extends MIDlet {
    
	public Display display;

    // flags
    public static boolean firstStart = true;
    public boolean paused;
    
    // the application midlet
    public static AppMidlet appMIDlet = null;

    //
    // constructor
    //
    public AppMidlet() {

        // save application midlet
        AppMidlet.appMIDlet = this;

    	// initialize paused flag
    	this.paused = false;
    }

    //
    // lifecycle methods
    //
    public abstract void startApp();
    
    public void pauseApp() {
        this.paused = true;
    }

    /**
     * Statistics are saved only when the network counter is positive, so an unused session writes
     * nothing.
     */
    public void destroyApp(boolean unconditional) {
        
        // store stats
        if (unnamed.NetworkStats.getCounter() > 0L)
        	unnamed.NetworkStats.save();
    }

    // quit method - clean up and fire destroyApp
    public void quitApp() {
        // destroyApp runs before notifyDestroyed so stats are stored while the MIDlet is still
        // live; the static is cleared last.
        AppMidlet.appMIDlet.destroyApp(true);
        AppMidlet.appMIDlet.notifyDestroyed();
        AppMidlet.appMIDlet = null;
    }

    public boolean vibrate(int duration) {
        // Looks up the Display for this MIDlet instead of using the display field, so it works
        // before startApp has set it.
        return Display.getDisplay(this).vibrate(duration);
    }
}
