package standin.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Stand-in for the servers the app talks to (cloud, sign-in, catalogue, chat), on this machine: one HTTP server on
 * 127.0.0.1 whose paths are the defaults of com.obnefen.cloud.CloudUtils. Each area's handler does the work from the
 * data under stubs/server/data. The start and the tests start it; `java -cp ... standin.server.StandInServers [port]`
 * runs it alone.
 */
public final class StandInServers {

    /** 8080, or the system property go.standin.port (then point the go.*.server settings at it). */
    public static final int PORT = Integer.getInteger("go.standin.port", 8080);
    private static HttpServer server;

    private StandInServers() {
    }

    /** Starts the servers once per process; the data folder is found from the working directory or its parent. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        File data = new File("stubs/server/data");
        if (!data.isDirectory()) {
            data = new File("../stubs/server/data");
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        Handlers.register(server, data);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stand-in servers on http://127.0.0.1:" + PORT + "/");
    }
}
