package standin.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

/** Registers each area's handler at the path CloudUtils gives it. */
final class Handlers {

    private Handlers() {
    }

    static void register(HttpServer server, File data) {
        server.createContext("/caps/", new CatalogueHandler(new File(data, "caps")));
        server.createContext("/chat/", new ChatHandler(new File(data, "chat")));
        server.createContext("/", new CloudHandler(new File(data, "cloud")));
    }
}
