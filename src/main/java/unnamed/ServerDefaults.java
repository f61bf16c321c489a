package unnamed;

public final class ServerDefaults extends ServerConfig {

    /**
     * This overwrites the shared ServerConfig fields, so anything that reads them before this runs
     * sees other values.
     */
    public static void apply() {
        ServerConfig.BUFFER_SIZE = 120000;
        ServerConfig.BUFFER_COUNT = 2;
        ServerConfig.HOST = "broadcast.server.example";
        ServerConfig.BASE_PATH = "/app/broadcaster/web";
        ServerConfig.PAGE_SCRIPT = "/mainpage.php";
        // BASE_URL is built from HOST and BASE_PATH as they are set above, so changing either
        // afterwards does not update it.
        ServerConfig.BASE_URL = "http://" + HOST + BASE_PATH;
        ServerConfig.PROFILE = "MAR";
        ServerConfig.fullScreen = true;
        ServerConfig.recordCount = 6;
    }

}
