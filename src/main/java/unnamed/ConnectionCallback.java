package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;

public abstract class ConnectionCallback {

    /** Hands the url and its data source to the callback. */
    abstract public void openSource(String url, DataSource source);

    /** Lets the callback configure the connection; the default accepts it. */
    public boolean configureRequest(Connection conn) throws IOException {
        return true;
    }

    /** Lets the callback read the incoming data directly; does nothing by default. */
    public void handleData(Connection conn, InputStream ins) throws IOException {
    }

    /** Rethrows the error as a RuntimeException. */
    public void onError(Exception ex) {
        // Only the class name and toString() survive; the original stack trace is lost.
        throw new RuntimeException(ex.getClass().getName() + " : " + ex.toString());
    }
}
