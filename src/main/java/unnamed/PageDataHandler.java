package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;

/**
 * An implementation of ConnectionCallback that reads an HTTP response and
 * posts the resulting ItemData object to the message manager
 */
public final class PageDataHandler extends ConnectionCallback {
    /**
     * Gets a resource from the network
     * 
     * @param resourceUrl
     *                fully-qualified url of the resource to fetch
     * @param source
     *                data source to use for the fetch
     */
    public final void openSource(final String resourceUrl, final DataSource source) {
        // The DataSource calls back into configureRequest, handleData or onError on this instance.
        source.open(resourceUrl, this);
    }

    /**
     * Handler for exceptions thrown during the fetch
     * 
     * @param err
     *                the exception
     */
    public final void onError(final Exception err) {
        // Posts a message of type 2 so the rest of the app learns the fetch failed. The exception
        // itself is not passed on.
        MessageManager.postAlert(new TypedBase(2));
    }

    /**
     * Configures the HTTP request headers
     * 
     * @param conn
     *                the http connection instance
     * @return always true
     */
    public final boolean configureRequest(final Connection conn) throws IOException {
        String netStats;

        // The cast assumes the DataSource handed over an HttpConnection; any other Connection type
        // throws ClassCastException here.
        HttpConnection httpConn = (HttpConnection) conn;

        httpConn.setRequestProperty("Accept", "application/x-pcs-mcd+xml,plain/text");

        // add the X_MSPOT_ID request header
        httpConn.setRequestProperty("X_MSPOT_ID", VarStore.instance.name);

        // add the X_JAD_SUBNO_MSPOT header with the carrier device id
        httpConn.setRequestProperty("X_JAD_SUBNO_MSPOT", ServerConfig.carrierDeviceId);

        // add the X_MSPOT_VER request header with the app version, if known
        if (AppInfo.instance.version != null) {
            httpConn.setRequestProperty("X_MSPOT_VER", AppInfo.instance.version);
        }

        // add the X_MSPOT_MODEL request header
        httpConn.setRequestProperty("X_MSPOT_MODEL", ServerConfig.buildNumberText);

        // add the X_MSPOT_MIDP_VER request header with the MIDP version
        httpConn.setRequestProperty("X_MSPOT_MIDP_VER", "2");

        // add the X_MSPOT_LANG header with the locale
        httpConn.setRequestProperty("X_MSPOT_LANG", ServerConfig.LOCALE);

        // add the X_MSPOT_USER_PHONE header
        httpConn.setRequestProperty("X_MSPOT_USER_PHONE", ServerConfig.userPhone);

        // add the X_MSISDN_VALID flag
        httpConn.setRequestProperty("X_MSISDN_VALID", String.valueOf(ServerConfig.msisdnValid));

        // Asks the server to close the connection after one response, matching the
        // one-connection-per-request pattern in HttpDataSource.
        httpConn.setRequestProperty("Connection", "close");

        // set the X_MSPOT_NETSTATS header with collected network info
        netStats = NetworkStats.getReport();
        // An empty report adds no X_MSPOT_NETSTATS header; the value itself is never null-checked,
        // so getReport must not return null.
        if (!netStats.equals("")) {
            httpConn.setRequestProperty("X_MSPOT_NETSTATS", netStats);
        }

        // Returning true tells the DataSource to go on to the write and read phases; the caller
        // skips both on false.
        return true;
    }

    /**
     * Processes the HTTP response
     * 
     * @param conn
     *                http connection instance
     * @param stream
     *                data stream retrieved from the connection
     */
    public final void handleData(final Connection conn, final InputStream stream) {
        try {
            HttpConnection httpConn = (HttpConnection) conn;

            // get content length
            long contentLen = httpConn.getLength();

            // save the content length in the network stats
            if (contentLen > 0) {
                NetworkStats.setContentLength(contentLen);
            }

            // parse the offset/part/total values from the
            // X_MSPOT_CONTENT_OFFSET header
            String headerValue = httpConn.getHeaderField("X_MSPOT_CONTENT_OFFSET");
            int firstDelim, secondDelim;
            int offset = 0;
            int part = 0;
            int total = 0;

            if (headerValue != null) {
                // string format is offset|part|total
                firstDelim = headerValue.indexOf('|');
                secondDelim = headerValue.indexOf('|', firstDelim + 1);
                // Expects exactly "offset|part|total", e.g. "1024|2|5" gives offset 1024, part 2,
                // total 5. A missing delimiter or non-numeric field throws, and the catch below
                // posts the failure.
                offset = Integer.parseInt(headerValue.substring(0, firstDelim));
                part = Integer.parseInt(headerValue.substring(firstDelim + 1,
                                secondDelim));
                total = Integer.parseInt(headerValue.substring(secondDelim + 1));
            }

            // now read the streamed data into a data buffer so it can be
            // processed by page decoder
            int offsetInBuffer = 0;
            // The buffer count is passed to the buffer pool, so acquisition may fail when the next
            // buffer is busy; the index is handed on inside ItemData and is not released here.
            int bufferId = DataBuffer.acquireBufferIndex(ServerConfig.BUFFER_COUNT);
            int bytesRead = 0;

            // if we know the content length, read the stream in big chunks
            if (contentLen > 0) {
                // A read of -1 ends the loop early, but it is still added to offsetInBuffer, so a
                // truncated stream ends one byte short and fails the completeness check below,
                // which posts the failure.
                while ((offsetInBuffer < contentLen) && (bytesRead != -1)) {

                    // read bytes from the stream
                    bytesRead = stream.read(DataBuffer.getBuffer(bufferId).data,
                                    offsetInBuffer, ((int) contentLen)
                                                    - offsetInBuffer);
                    offsetInBuffer += bytesRead;
                }
            } else { // keep reading until we've hit the end of the stream
                // With no known length, bytes are read one at a time until end of stream. Nothing
                // bounds offsetInBuffer against the buffer size; the final -1 is not counted.
                while (bytesRead != -1) {
                    bytesRead = stream.read(DataBuffer.getBuffer(bufferId).data,
                                    offsetInBuffer, 1);
                    if (bytesRead != -1) {
                        offsetInBuffer += bytesRead;
                    }
                }
            }

            // post the data if it completed, with the length read
            if ((offsetInBuffer == (int) contentLen) || (((int) contentLen <= 0)
                            && (offsetInBuffer > 0))) {

                // if we've made it this far, send the data along
                MessageManager.postAlert(new ContentAlert(new ItemData(bufferId,
                                offset, part, total, offsetInBuffer, httpConn.getURL())));
            } else {
                throw new IOException("PageDataHandler.handleData incomplete response: " + offsetInBuffer + " of " + contentLen);
            }
        } catch (Exception e) {
            // Parse and read failures are logged and posted as a failed fetch, as onError does.
            ErrorLog.logError("PageDataHandler.handleData(Connection, InputStream)", e);
            onError(e);
        }
    }
}
