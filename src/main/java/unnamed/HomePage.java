/*
 * Builds the home menu page and fills its promotion slot from launch data fetched from the server.
 * hasContent lays out the body, promo area, borders and a seven-entry menu whose first entry is a
 * disabled promotion placeholder. buildContent reuses promo art already held in the shared pageArt
 * when its image is set. Otherwise it requests /getLaunchData.php through DataManager with a
 * callback that sends identity headers, reads the response into a shared DataBuffer and parses its
 * tags into pageArt and page state. It then repaints, and refreshes the promo when this page is
 * still current. onUpdate puts the bundled background image back under the "background" id.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class HomePage extends MenuPage {
    public HomePage() {
        pageName = "Make-UR-Tones";
    }

    @Override
    public final boolean hasContent() {
        // rootView must exist before the calls below, because each of them adds to it.
        rootView = addBodyPage((LayoutRows) Widget.getWidgetById("SCID"));

        finishControl(rootView);

        addHomePromo(rootView);

        // The menu list starts at 95, two past the 93 passed here; the other pages follow the same
        // pattern, for example 84 and 86.
        addMenuBorders(rootView, 93);

        // labels, pages and rowEnabled are parallel arrays read entry by entry; both "What's Hot"
        // and "New Releases" open the "Titles " page, trailing space included, and "About" opens
        // "Help".
        String[] labels = {"Promotion Loading ...", "Search", "Browse", "What's Hot", "New Releases", "My Ringtones",
                "About"};
        // Entry zero is the promotion placeholder; it has an empty page name and is not enabled,
        // unlike the six real entries.
        String[] pages = {"", "Search", "Browse", "Titles ", "Titles ", "My Ringtones", "Help"};
        boolean[] rowEnabled = {false, true, true, true, true, true, true};
        buildMenuList(rootView, true, labels, pages, rowEnabled, 0, 95);

        BasicCanvas.pageParser.leaveSection(rootView);
        return false;
    }

    /**
     * Needs pageArt.image set, as checked by buildContent. Switches the promo image to draw mode
     * 3, registers the promo art under the "background" id, and rewrites menu entry zero with
     * pageArt.text inside TX and pageArt.label appended as-is after TEXT.
     */
    private static void populateMenu() {
        Component promoBar = (Component) Widget.getWidgetById("home_promo");
        ImageWidget promoImage = (ImageWidget) Component.agentOf(promoBar, 201);
        promoImage.setDrawMode(3);
        Widget.addImageById("background", (pageArt).image);

        ListMenu contentList = (ListMenu) Widget.getWidgetById("menulist");
        contentList.setEntry(0, "T");
        // For example, text "Hi" and label "<U>x</U>" give
        // "<ITEM><I>STD_ROW_AGENT</I><DATA><TEXT><TX>Hi</TX></TEXT><U>x</U></DATA></ITEM>".
        StringSlice payload = new StringSlice("<ITEM><I>STD_ROW_AGENT</I><DATA><TEXT><TX>" + (pageArt).text + "</TX></TEXT>" + (pageArt).label + "</DATA></ITEM>");
        contentList.setEntryData(0, payload);
    }

    @Override
    public final void buildContent() {
        ImageWidget promoImage;
        Component promoBar;

        // The current track is cleared every time the page is built, whether or not art is cached.
        setCurrentTrack(null);
        // Art left by an earlier load is reused, so no request is made.
        if ((pageArt).image != null) {
            populateMenu();
        } else {
            promoBar = (Component) Widget.getWidgetById("home_promo");
            promoImage = (ImageWidget) Component.agentOf(promoBar, 201);
            // Draw mode 1 is used while loading; populateMenu switches it to 3 once art is
            // present.
            promoImage.setDrawMode(1);

            // Callback passed to DataManager.requestLoad; its methods are invoked from there, not
            // from this page.
            final ConnectionCallback launchDataHandler = new ConnectionCallback() {
                public final void openSource(String url, DataSource source) {
                    // Opening is delegated to the source, which is given this callback to report
                    // back to.
                    source.open(url, this);
                }

                public final void onError(Exception ex) {
                    // Any load error only posts an alert built from type 2; the promo keeps its
                    // loading state.
                    MessageManager.postAlert(new TypedBase(2));
                }

                // Adds three identity headers to the request and returns true.
                public final boolean configureRequest(Connection conn) throws IOException {
                    HttpConnection httpConn;

                    httpConn = (HttpConnection) conn;
                    httpConn.setRequestProperty("X_MSPOT_ID", VarStore.instance.name);
                    httpConn.setRequestProperty("X_JAD_SUBNO_MSPOT", ServerConfig.carrierDeviceId);
                    httpConn.setRequestProperty("X_MSPOT_MODEL", ServerConfig.buildNumberText);
                    return true;
                }

                public final void handleData(Connection conn, InputStream is) throws IOException {
                    HttpConnection httpConn;
                    long contentLength;
                    StringSlice block;
                    String xContentOffset;
                    int headerLen;
                    int read;
                    int totalRead;
                    int bufIdx;
                    int imgStreamLen;
                    StringSlice tagVal;
                    String tagName;

                    int firstBar;
                    int secondBar;

                    httpConn = (HttpConnection) conn;
                    // The id the server returns is stored through setName; configureRequest sends
                    // VarStore.instance.name under the same header name.
                    VarStore.instance.setName(httpConn.getHeaderField("X_MSPOT_ID"));
                    // A reset header equal to 1 is persisted by opening the record store, setting
                    // the flag and closing the store; an absent header reads as 0.
                    if (httpConn.getHeaderFieldInt("X_MSPOT_LOGO_RESET", 0) == 1) {
                        RecordStore store = VarStore.openStore();
                        VarStore.getInstance(store).setReset(true, store);
                        VarStore.closeStore(store);
                    }

                    // getLength is -1 when the server does not state a length, which selects the
                    // byte-by-byte read below.
                    contentLength = httpConn.getLength();

                    headerLen = 0;
                    imgStreamLen = 0;
                    secondBar = 0;
                    firstBar = 0;
                    // Any exception in here, including bad numbers in headers or tags, is logged
                    // and ends parsing, but the promo refresh and repaint below still run.
                    try {
                        // three lengths separated by '|'; only the first two are used
                        if (null != (xContentOffset = httpConn.getHeaderField("X_MSPOT_CONTENT_OFFSET"))) {
                            // For example, "120|3000|45000" gives firstBar 3, secondBar 8,
                            // headerLen 120 and imgStreamLen 3000. Without the header both lengths
                            // stay 0.
                            firstBar = xContentOffset.indexOf('|');
                            secondBar = xContentOffset.indexOf('|', firstBar + 1);
                            headerLen = Integer.parseInt(xContentOffset.substring(0, firstBar));
                            imgStreamLen = Integer.parseInt(xContentOffset.substring(firstBar + 1, secondBar));
                            int musicLen = Integer.parseInt(xContentOffset.substring(secondBar + 1));
                        }

                        // The buffer index is passed to parseImageItems, so the image bytes are
                        // read from the same shared buffer.
                        bufIdx = DataBuffer.acquireBufferIndex(ServerConfig.BUFFER_COUNT);
                        byte[] data = DataBuffer.getBuffer(bufIdx).data;
                        totalRead = 0;
                        read = 0;
                        // Rejecting oversized bodies keeps every read inside the buffer.
                        if (contentLength > data.length) {
                            throw new IOException("Content length " + contentLength + " exceeds buffer size " + data.length);
                        }
                        int target = (int) contentLength;
                        // With a known length it reads in chunks until the target is reached or
                        // the stream ends. With an unknown or zero length it reads one byte at a
                        // time until the stream ends or the buffer is full.
                        if (contentLength > 0) {
                            while (totalRead < contentLength && read != -1) {
                                read = is.read(data, totalRead, target - totalRead);
                                totalRead += read;
                            }
                        } else {
                            while (read != -1 && totalRead < data.length) {
                                read = is.read(data, totalRead, 1);
                                if (read != -1) {
                                    totalRead += read;
                                }
                            }
                        }

                        // Parsing happens only after a complete read of a known length, or after
                        // any non-empty read of an unknown length. For example, a declared 5000
                        // bytes that stops at 4000 parses nothing.
                        if (totalRead == target || (target <= 0 && totalRead > 0)) {
                            // The offsets must fit inside what was read. For example, with
                            // totalRead 4000 and imgStreamLen 3000, a headerLen of 1200 exceeds
                            // the remaining 1000 and is rejected.
                            if (headerLen < 0 || imgStreamLen < 0 || imgStreamLen > totalRead || headerLen > totalRead - imgStreamLen) {
                                throw new IOException("Invalid content offsets: " + xContentOffset);
                            }
                            // Only the first headerLen + imgStreamLen bytes are decoded, with the
                            // platform default charset; bytes past them are not parsed here.
                            block = new StringSlice(new String(data, 0, headerLen + imgStreamLen));
                            tagName = TagScanner.readTagName(block);
                            // An outer P element is optional; when present, scanning continues
                            // inside its body.
                            if ((tagName).equals("P")) {
                                tagVal = TagScanner.readTagBody(block, tagName);
                                block.assignFrom(tagVal);
                            }

                            // Tags are read until readTagName returns null; names not matched
                            // below are read and ignored.
                            while (null != (tagName = TagScanner.readTagName(block))) {
                                tagVal = TagScanner.readTagBody(block, tagName);
                                if ((tagName).equals("PID")) {
                                    // Image items are parsed from the buffer up to headerLen +
                                    // imgStreamLen; once the image under the "promo" id is stored
                                    // in pageArt, later builds take the cached path.
                                    BasicCanvas.pageParser.parseImageItems(tagVal, headerLen + imgStreamLen, bufIdx);
                                    pageArt.image = Widget.getImageById("promo");

                                } else if ((tagName).equals("PROMD")) {
                                    pageArt.text = tagVal.asString();

                                } else if ((tagName).equals("PROMU")) {
                                    pageArt.label = tagVal.asString();

                                } else if ((tagName).equals("RLEFT")) {
                                    // A non-numeric RLEFT throws NumberFormatException, which the
                                    // outer catch logs, and the tags after it are skipped.
                                    setCurrentIndex(Integer.parseInt(tagVal.asString()));

                                } else if ((tagName).equals("RPRICE")) {
                                    setCurrentLabel(tagVal.asString());

                                } else if ((tagName).equals("GENRE")) {
                                    // Each GENRE tag is appended, so repeated tags give repeated
                                    // entries.
                                    genres.addElement(tagVal);

                                } else if ((tagName).equals("SUB")) {
                                    // finish() runs only for the exact value "T".
                                    if ((tagVal.asString()).equals("T")) {
                                        finish();
                                    }

                                } else if ((tagName).equals("SUBURL")) {
                                    String subUrl;

                                    subUrl = tagVal.asString();

                                } else if ((tagName).equals("RENEW")) {
                                    setTrackTitle(tagVal.asString());

                                } else if ((tagName).equals("PURURL")) {
                                    String purchaseUrl;

                                    purchaseUrl = tagVal.asString();

                                } else if ((tagName).equals("WAVE")) {
                                    setTrackArtist(tagVal.asString());
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ErrorLog.logError("HomePage.LaunchDataHandler.handleData", ex);
                    }

                    // The promo is refreshed only if the home page is still the current page and
                    // promo text arrived.
                    if ((FrameworkCanvas.navigator.currentPage).matchesName("Make-UR-Tones") && (null != (pageArt).text)) {
                        refreshPromo((HomePage) FrameworkCanvas.navigator.currentPage);
                    }
                    // A repaint is requested after every response, even a failed one.
                    BasicCanvas.requestRepaint(true);
                }
            };

            String fullUrl;

            fullUrl = ServerConfig.BASE_URL + BasicCanvas.buildUrl("/getLaunchData.php", 0);
            DataManager.requestLoad(fullUrl, launchDataHandler, false);
        }
    }

    @Override
    public final void onUpdate() {
        try {
            // Puts the bundled image back under the "background" id, replacing the promo art that
            // populateMenu registers there.
            Widget.addImageById("background", Image.createImage("/background.jpg"));
        } catch (Exception ex) {
            ErrorLog.logError("HomePage.hideNotify", ex);
        }
    }

    /**
     * The page argument is not used; the refresh works only on widgets found by id.
     */
    public static void refreshPromo(HomePage page) {
        populateMenu();
    }
}
