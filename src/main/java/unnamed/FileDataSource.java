package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Accesses files through the javax.microedition.io.file API.
 * Each operation opens, uses, and closes the file connection within
 * a single call.
 */
public final class FileDataSource extends DataSource {

    public FileDataSource() {
        // Sets the inherited pool type. openConnection's mode parameter is the separate read/write
        // mode.
        type = 1;
    }

    /**
     * Opens a file for reading and delivers the input stream to the callback.
     */
    public final void open(String url, ConnectionCallback callback) {
        // Public opens always use read mode at offset 0.
        openConnection(url, callback, 0, 0);
    }

    /** Opens or creates a file connection and delegates to the callback based on read/write mode. */
    private void openConnection(String url, ConnectionCallback callback, long offset, int mode) {
        FileConnection fc = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            fc = (FileConnection) Connector.open(url);
            // When the callback declines, no stream is opened, but the connection is still closed.
            boolean openRequested = callback.configureRequest(fc);
            if (openRequested) {
                switch (mode) {
                    case 0:
                        is = fc.openInputStream();
                        // The stream is closed as soon as handleData returns, so the callback must
                        // finish reading inside that call.
                        callback.handleData(fc, is);
                        break;

                    case 1:
                        os = fc.openOutputStream(offset);
                        break;

                    default:
                        // This exception is not caught by the IOException handler and reaches the
                        // caller, but the finally block still closes everything.
                        throw new IllegalStateException("FileDataSource.open Operation neither read nor write");
                }
            }
        } catch (IOException e) {
            ErrorLog.logError("FileDataSource.open", e);
            callback.onError(e);
        } finally {
            // Closing runs on every path. Unopened streams or connection are passed in as null.
            closeInputStream(is);
            closeOutputStream(os);
            closeConnection(fc);
        }
    }

}
