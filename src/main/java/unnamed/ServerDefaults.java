package unnamed;

public final class ServerDefaults extends AppConfig {

    /**
     * This overwrites the shared AppConfig fields, so anything that reads them before this runs
     * sees other values.
     */
    public static void apply() {
        AppConfig.TIMEOUT_MS = 120000;
        AppConfig.RETRY_COUNT = 2;
        AppConfig.HOST = "broadcast.server.example";
        AppConfig.BASE_PATH = "/app/broadcaster/web";
        AppConfig.PAGE_SCRIPT = "/mainpage.php";
        // BASE_URL is built from HOST and BASE_PATH as they are set above, so changing either
        // afterwards does not update it.
        AppConfig.BASE_URL = "http://" + HOST + BASE_PATH;
        AppConfig.PROFILE = "MAR";
        AppConfig.offlineMode = true;
        AppConfig.maxRetries = 6;
    }

}
