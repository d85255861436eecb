package standin.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Stand-in for the servers the app talks to (cloud, sign-in, catalogue, chat), on this machine: one HTTP server on
 * 127.0.0.1 whose paths are the defaults of com.obnefen.cloud.CloudUtils. Each area's handler does the work from the
 * data under stubs/server/data. The start and the tests start it on a free port and point the app's server settings at
 * it (and the chat key setting at the chat stand-in's account), so that runs side by side each talk to their own; `java -cp ... standin.server.StandInServers [port]` runs it
 * alone, on 8080 unless told.
 */
public final class StandInServers {

    public static final int PORT = 8080;
    /** The app's server settings (CloudUtils) and the path of each below this server. */
    private static final String[][] SETTINGS = {{"go.cloud.server", ""}, {"go.caps.server", "caps/"},
            {"go.ggg.server", "ggg/"}, {"go.cloudgenisim.server", "genisim/"}, {"go.mobileservice.server", "mobile/"},
            {"go.signin.server", "signin/"}, {"go.chat.server", "chat/"}, {"go.gsc.server", "gsc/"}};
    private static HttpServer server;

    private StandInServers() {
    }

    /**
     * Starts the servers once per process on a free port and sets each server setting that is not set to its address
     * here, and the chat key to the chat stand-in's; the data folder is found from the working directory or its parent.
     */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        start(0);
        for (String[] setting : SETTINGS) {
            if (System.getProperty(setting[0]) == null) {
                System.setProperty(setting[0], address() + setting[1]);
            }
        }
        if (System.getProperty("go.chat.key") == null) {
            System.setProperty("go.chat.key", ChatHandler.accessKey(data()));
        }
    }

    private static void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        Handlers.register(server, data());
        server.start();
    }

    private static File data() {
        File data = new File("stubs/server/data");
        return data.isDirectory() ? data : new File("../stubs/server/data");
    }

    /** This server's address, ending in "/". */
    public static String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("stand-in servers on " + address());
    }
}
