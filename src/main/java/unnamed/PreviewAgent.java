package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;

/**
 * The Class PreviewAgent.
 */
public final class PreviewAgent extends TextAgent {

    /** The PlaybackControl mode to play in. */
    private int playbackMode = 2;

    /** The mode: 0 starts playback, 1 stops it. */
    private int mode = 0;

    /** The saved label. */
    private String savedLabel = "";

    /** Whether the track has been loaded. */
    public boolean loaded = false;


    /**
     * Instantiates a new preview agent.
     */
    public PreviewAgent() {
        // Type 305 matches Component.agentOf. It is enabled from the start, so Component paints
        // it.
        super("");
        this.typeId = 305;
        super.enabled = true;
        super.selected = true;
    }

    public final boolean handleKey(int key) {
        // Only FIRE is handled and the method always returns false, so the key is never reported
        // as consumed.
        switch (BasicCanvas.instance.gameAction(key)) {
            case Canvas.FIRE:
                switch (this.mode) {
                	case 0:
                		// Once loaded, FIRE resumes in the last playback mode instead of
                		// issuing a new request.
                		if(this.loaded) {
                			// The loading indicator stays until showStop or resetLabel hides it.
                			BasicCanvas.instance.showLoading();
                			// The load set playbackMode to 0, so resuming plays in mode 0.
                			PlaybackControl.getInstance().setMode(this.playbackMode);
                		} else {
                	        // start playback
                	        this.playbackMode = 0;
                	        TrackDataObj trackData = MenuPage.getCurrentTrack();
                	
                	        // With no current track, FIRE does nothing.
                	        if (trackData != null) {
                	        	BasicCanvas.instance.showLoading();
                	        	PlaybackControl.getInstance().clearData();
                	            PlaybackControl.getInstance().reset();
                	
                	            // request playback
                	            DataManager.requestLoad(trackData.previewUrl, new ConnectionCallback() {
                	            		/* (non-Javadoc)
	                	                 * @see unnamed.ConnectionCallback#openSource(java.lang.String, unnamed.DataSource)
	                	                 */
	                	                public final void openSource(String url, DataSource source) {
                	                        // Passes itself as the callback so configureRequest and
                	                        // handleData below handle the opened source.
                	                        source.open(url, this);
                	                    }
                	
                	                    /* (non-Javadoc)
                	                     * @see unnamed.ConnectionCallback#onError(java.lang.Exception)
                	                     */
                	                    public final void onError(Exception e) {
                	                        // show alert
                	                        MessageManager.postAlert(new TypedBase(2));
                	                    }

                	                    /* (non-Javadoc)
                	                     * @see unnamed.ConnectionCallback#configureRequest(javax.microedition.io.Connection)
                	                     */
                	                    public final boolean configureRequest(Connection connection) throws IOException {
                	
                	                        // add authorization token
                	                        HttpConnection c = (HttpConnection) connection;
                	                        // Both headers go on every playback request; the
                	                        // second carries the CarrierDeviceId read at start.
                	                        c.setRequestProperty("X_MSPOT_ID", VarStore.instance.name);
                	                        c.setRequestProperty("X_JAD_SUBNO_MSPOT", ServerConfig.carrierDeviceId);
                	                        return true;
                	                    }
                	
                	                    /* (non-Javadoc)
                	                     * @see unnamed.ConnectionCallback#handleData(javax.microedition.io.Connection, java.io.InputStream)
                	                     */
                	                    public final void handleData(Connection connection, InputStream inputStream) throws IOException {
                	
                	                        // get connection
                	                        HttpConnection httpConnection = (HttpConnection) connection;
                	
                                            // check content length
                	                        int length = (int) httpConnection.getLength();
                	                        // An unknown length of -1 cannot size the buffer,
                	                        // so nothing is played.
                	                        if (length < 0) {
                	                            // Returning here leaves loaded false, so the next
                	                            // FIRE sends a new request.
                	                            return;
                	                        }
                	
                	                        // allocate track data
                	                        CutEditorWidget.buffer = new byte[length];
                	
                	                        // read data
                	                        int bytesRead = 0;
                	                        int bytes;
                	                        // Reads until length bytes are in or the stream ends;
                	                        // a short stream leaves the tail of the buffer as
                	                        // zeros.
                	                        while ((bytesRead < length) && ((bytes = inputStream.read(CutEditorWidget.buffer, bytesRead, (length - bytesRead))) >= 0)) {
                	                            bytesRead += bytes;
                	                        }

                	                        // Marks it loaded only after the full read, so a FIRE
                	                        // during download still starts a new request.
                	                        setLoaded(PreviewAgent.this, true);
                	
                	                        // start playback
                	                        PlaybackControl.getInstance().startPlayback(CutEditorWidget.buffer, getPlaybackMode(PreviewAgent.this));
                	                        // Drops the shared static buffer after handing it to
                	                        // playback, so the track bytes are not held here.
                	                        CutEditorWidget.buffer = null;
                	                    }
                	                }, false);
                	            }
                	        	}
                		break;
                    // Mode 1 is set only by showStop, so FIRE now pauses instead of starting
                    // again.
                    case 1:
                    	BasicCanvas.instance.showLoading();
                    	PlaybackControl.getInstance().pausePlayback();
                        break;
                }
                break;
        }
        return false;
    }

    /**
     * Sets the title.
     * 
     * @param newText
     *            the text to display
     */
    public final void setTitle(String newText) {
        // Keeps the label so restoreLabel can bring it back after showStop replaces it.
        this.savedLabel = newText;
        this.setText(newText);
    }

    /**
     * Show a stop option.
     */
    public final void showStop() {
        // Sets text directly, leaving savedLabel untouched for restoreLabel.
        this.text = "Stop";
        // The next FIRE pauses; restoreLabel sets the mode back to 0.
        this.mode = 1;	
        // Ends the loading indicator shown when FIRE started playback.
        BasicCanvas.hideLoading();
    }

    /**
     * Hide the stop option.
     */
    public final void resetLabel() {
        // The mode returns to 0, so the next FIRE resumes or loads.
        restoreLabel();
        BasicCanvas.hideLoading();
    }

    /**
     * Restore the label to the saved value
     */
    public final void restoreLabel() {
        this.text = this.savedLabel;
        this.mode = 0;
    }

    /**
     * Key releases are never taken by this agent.
     */
    public final boolean handleKeyEvent(int key) {
        return false;
    }
    
    /**
     * Static so the anonymous callback can set it; returns the value just stored.
     */
    public static boolean setLoaded(PreviewAgent agent, boolean value) {
    	agent.loaded = value;
    	return agent.loaded;
    }
    
    /**
     * Read by the callback when playback starts.
     */
    public static int getPlaybackMode(PreviewAgent agent){
    	return agent.playbackMode;
    }
}
