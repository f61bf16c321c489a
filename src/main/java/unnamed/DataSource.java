package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;

/**
 * Base class for classes handling connections to external resources
 */
public abstract class DataSource {
    /**
     * The type of this data source, which selects its pool: 0 is HTTP, 1 is file and 2 is socket
     */
    public int type;

    /**
     * Fetches a resource
     * @param url the fully-qualified URL of the resource to access
     * @param callback handler for processing the result of the request
     */
    public abstract void open(final String url, final ConnectionCallback callback);
    
    /**
     * Closes a connection safely, without throwing exceptions
     * @param conn the connection to close
     */
    public static void closeConnection(final Connection conn) {
        // Null is accepted and ignored, so callers can pass connections or streams that were never
        // opened, as the finally block in HttpDataSource does.
        if (conn != null) {
            try {
                conn.close();
            } catch (Exception e) {
                // A failed close is logged and swallowed, so cleanup never hides an exception that
                // is already propagating.
                ErrorLog.logError("DataSource.close(Connection)", e);
            }
        }
    }

    /**
     * Closes an input stream safely, without throwing exceptions
     * @param stream the input stream to close
     */
    public static void closeInputStream(final InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                ErrorLog.logError("DataSource.close(InputStream)", e);
            }
        }
    }

    /**
     * Closes an output stream safely, without throwing exceptions
     * @param stream the output stream to close
     */
    public static void closeOutputStream(final OutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                ErrorLog.logError("DataSource.close(OutputStream)", e);
            }
        }
    }
}
