/*
 * Holds server, buffer and session settings as public static fields, and percent-encodes strings
 * for URLs. BASE_URL and the private SECURE_BASE_URL are built once, at class initialisation, by
 * joining a scheme, a host and a path, so later changes to HOST, BASE_PATH or the secure fields
 * don't change them.
 */
package unnamed;

public class ServerConfig {
    /* Page buffer pool: its buffer size in bytes and its buffer count */
    public static int       BUFFER_SIZE   = 1000 * 30;
    /**
     * The pool holds 2 buffers of 1000 * 30 = 30000 bytes each, 60000 bytes in all.
     */
    public static int       BUFFER_COUNT  = 2;

    /* Base url components */
    public static String    HOST      = "content.example";
    public static String    BASE_PATH = "/app4/web";

    /* Secure base url components */
    public static String    SECURE_HOST      = "content.example";
    public static String    SECURE_PATH      = "/app4/web";

    /* Page processing script */
    public static String    PAGE_SCRIPT = "/page2.php";

    /* The base URL. */
    public static String    BASE_URL          = (new StringBuffer("http://")).append(HOST).append(BASE_PATH).toString();

    /* Secure base url. */
    private static String    SECURE_BASE_URL   = (new StringBuffer("http://")).append(SECURE_HOST).append(
                                                       SECURE_PATH).toString();

    /* Session tracking parameters */
    public static String  PROFILE         = "CORE";

    public static boolean   debugEnabled    = false;
    public static boolean   fullScreen      = false;

    public static String  carrierDeviceId = "";
    public static int       RECOVERY_RETRIES = 4;
    // Records the RMS store is padded to (MARMidlet reads records 3 to 6).
    public static int       recordCount = 6;

    public static String    PLAY_PROMPT       = "Press play to view clip.";
    public static String    userPhone = "";

    // The build number VersionChecker reports.
    public static int       buildNumber     = 0;

    public static String buildNumberText = null;

    public static int msisdnValid = 2;

    public static String LOCALE = "en-US";

    /**
     * Returns null for null input; each listed character becomes % followed by two upper-case hex
     * digits, and every other character is copied. For example, "a b&c" becomes "a%20b%26c".
     */
    public static String urlEncode(String s) {
        if (s == null) {
          return null;
        }
        // The buffer starts at the input length and grows as each escape adds two characters.
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
          switch (s.charAt(i)) {
            case '\t':  sb.append("%09"); break;
            case '\n':  sb.append("%0A"); break;
            case '\r':  sb.append("%0D"); break;
            case ' ':  sb.append("%20"); break;
            case '#':  sb.append("%23"); break;
            case '$':  sb.append("%24"); break;
            // Because '%' is itself escaped, already encoded text is encoded again: "%20" becomes
            // "%2520".
            case '%':  sb.append("%25"); break;
            case '&':  sb.append("%26"); break;
            case '\'':  sb.append("%27"); break;
            // The hyphen is also escaped, so "a-b" becomes "a%2Db".
            case '-':  sb.append("%2D"); break;
            case '/':  sb.append("%2F"); break;
            case ':':  sb.append("%3A"); break;
            case ';':  sb.append("%3B"); break;
            case '<':  sb.append("%3C"); break;
            case '=':  sb.append("%3D"); break;
            case '>':  sb.append("%3E"); break;
            case '?':  sb.append("%3F"); break;
            case '@':  sb.append("%40"); break;
            case '[':  sb.append("%5B"); break;
            case ']':  sb.append("%5D"); break;
            case '^':  sb.append("%5E"); break;
            case '`':  sb.append("%60"); break;
            case '{':  sb.append("%7B"); break;
            case '|':  sb.append("%7C"); break;
            case '}':  sb.append("%7D"); break;
            case '~':  sb.append("%7E"); break;
            // Letters, digits, '.', '_', '+', '!', '*', ',', quotes, parentheses, backslash and
            // any character above ASCII pass through unchanged, with no conversion to UTF-8 bytes.
            default:
             sb.append(s.charAt(i));
          }
        }
        return sb.toString();
      }
}
