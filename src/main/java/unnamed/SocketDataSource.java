package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Reads a resource over a stream connection (pool type 2); like FileDataSource, the connection is
 * opened, handed to the callback and closed within a single call.
 */
public final class SocketDataSource extends DataSource {

    public SocketDataSource() {
        type = 2;
    }

    public final void open(String url, ConnectionCallback callback) {
        StreamConnection conn = null;
        InputStream is = null;
        try {
            conn = (StreamConnection) Connector.open(url);
            // A false return skips reading, and the connection is still closed.
            if (callback.configureRequest(conn)) {
                is = conn.openInputStream();
                callback.handleData(conn, is);
            }
        } catch (IOException e) {
            ErrorLog.logError("SocketDataSource.open", e);
            callback.onError(e);
        } finally {
            // The stream is closed before its connection.
            closeInputStream(is);
            closeConnection(conn);
        }
    }
}
