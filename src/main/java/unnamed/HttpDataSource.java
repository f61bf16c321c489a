package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

/**
 * DataSource implementation for handling HTTP requests
 */
public final class HttpDataSource extends DataSource {
    /**
     * Creates a new HTTP connection instance
     */
    public HttpDataSource() {
        type = 0;
    }

    /**
     * {@inheritDoc}
     */
    public final void open(final String resourceUrl, final ConnectionCallback callback) {
        // A plain open always reads (mode 0) from offset 0.
        openWithRetry(resourceUrl, callback, 0, 0);
    }

    /**
     * Handler for HTTP request
     *
     * @param url the url for the request
     * @param callback callback handler for processing each phase of the request
     * @param pos offset into the resource where the write should start
     * @param mode 0 to read, 1 to write, 2 to write and read
     */
    private void openWithRetry(String url, final ConnectionCallback callback,
                    final long pos, final int mode) {
        // streams and connection
        HttpConnection httpConn = null;
        InputStream istream = null;
        OutputStream ostream = null;
        long connTime, t0, startTime;
        boolean completed = false;

        // save current time as the start time for gathering network stats
        startTime = System.currentTimeMillis();

        // send start time to the netstat singleton
        NetworkStats.setStartTime(startTime);

        // save exception for retry attempts
        IOException lastErr = null;
        int attempts = 0;

        // try to open the specified URL
        while (!completed) {
            try {
                // Open the connection and extract the data.
                // This is done in a try / catch / finally block so
                // if an error occurs the finally code will close the streams.
                if (++attempts > 5) {
                    callback.onError(new TextIoException("Max HTTP retry count exceeded",
                                    lastErr));
                    return;
                }

                t0 = System.currentTimeMillis();

                httpConn = (HttpConnection) Connector.open(url);
                connTime = System.currentTimeMillis() - t0;

                // reset the current time for the start of the request
                t0 = System.currentTimeMillis();

                boolean configured = callback.configureRequest(httpConn);

                if (configured && ((mode == 1) || (mode == 2))) {
                    // Only writes starting at offset 0 are supported. This
                    // IllegalArgumentException is not an IOException, so it escapes the loop
                    // without a retry and without onError, after the finally block closes
                    // everything.
                    if (pos != 0) {
                        throw new IllegalArgumentException(
                                        new StringBuffer().append(
                                                        "HttpDataSource.open(): invalid write offset: ")
                                                        .append(
                                                                        pos)
                                                        .toString());
                    }

                    ostream = ((OutputConnection) httpConn).openOutputStream();
                }

                int rc = httpConn.getResponseCode();
                String location;

                if (rc == HttpConnection.HTTP_OK) {
                    // data transfer started; reset all the stats
                    NetworkStats.reset();

                    // set the start time; the reset call wipes this out
                    NetworkStats.setStartTime(startTime);

                    // but we do know the initial connection time
                    NetworkStats.setConnectTime(connTime);
                } else if (((rc == HttpConnection.HTTP_MOVED_TEMP) ||
                                (rc == HttpConnection.HTTP_MOVED_PERM))
                                && ((location = httpConn.getHeaderField("Location")) != null)) {
                    // redirected? get new URL and try again
                    url = location;
                    // Closed here and again in finally; the close helper tolerates this, and
                    // httpConn is reassigned on the next pass.
                    closeConnection(httpConn);
                    continue;
                } else { // if we get here it's an error...
                    throw new IOException(new StringBuffer().append("HTTP ERROR ")
                                    .append(rc)
                                    .append(" ")
                                    .append(url)
                                    .toString());
                }

                // Now we're ready to handle reading data
                if (configured && ((mode == 0) || (mode == 2))) {
                    // Failures inside handleData are caught there, so they never trigger a retry
                    // here.
                    istream = ((InputConnection) httpConn).openInputStream();
                    callback.handleData(httpConn, istream);
                }

                // if we made it this far, the session is complete.
                completed = true;

                // save the end-time
                NetworkStats.setLastTime(System.currentTimeMillis());
            } catch (IOException e) {
                lastErr = e;
                completed = false;

                // busy-wait for 100ms and try to open again
                t0 = System.currentTimeMillis();

                // The busy-wait blocks the calling thread and keeps the CPU busy for the whole 100
                // ms between attempts.
                while (System.currentTimeMillis() - t0 < 100) {
                    // wait
                }

                // update the counter and the last-error time
                NetworkStats.incrementCounter(0);
                NetworkStats.setLastTime(System.currentTimeMillis());
            } finally { // this block handles cleanup
                // Runs on every exit, including redirects and the early return. The istream and
                // ostream variables are not reset, so on a later pass they still refer to streams
                // that were already closed.
                closeInputStream(istream);
                closeOutputStream(ostream);
                closeConnection(httpConn);
            }
        }
    }
}
