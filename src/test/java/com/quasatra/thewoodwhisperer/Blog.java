/*
 * Each Blog runs its own server on a free local port and points the JVM proxy at it, so code
 * fetching any http URL reaches it with the URL unchanged and only the path decides the answer.
 * Text put in pages for a path wins over the file on disk.
 */
package com.quasatra.thewoodwhisperer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: a local server standing in for http://blog.example/, reached through the JVM's proxy
 * setting. It serves stubs/site, or the body put in pages for a path, and logs each path asked for.
 */
class Blog {
    final Map<String, String> pages = new HashMap<String, String>();
    /**
     * Written on the server's handler thread and read on the test thread, hence a copy-on-write
     * list.
     */
    final List<String> requests = new CopyOnWriteArrayList<String>();
    private final HttpServer server;

    Blog() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below for the proxy setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            // The path is resolved against the working directory, so the tests must run from the
            // project root.
            Path file = Path.of("stubs/site" + path);
            byte[] body = pages.containsKey(path) ? pages.get(path).getBytes("UTF-8")
                    : Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    void stop() {
        server.stop(0);
    }

    /**
     * Returns the on-disk page, which tests edit with replace and put back into pages.
     */
    static String site(String path) throws IOException {
        return Files.readString(Path.of("stubs/site" + path));
    }

    /** Opens a new cache for the running application, as tww.onCreate does. */
    static void openCache() {
        tww.context = RuntimeEnvironment.getApplication();
        tww.settings = new Settings();
        tww.feedDB = new DB(tww.context);
        tww.feeds = tww.feedDB.getFeeds();
        tww.refresh = false;
    }
}
