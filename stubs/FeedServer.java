// Stand-in for the blog that serves the feeds and their images (http://blog.example/...), which
// can't be had here. A small file server on 127.0.0.1: GET /path answers with the file at that path
// under the folder, 404 when there is none. It also answers proxy-form requests (an absolute URL in
// the request line), so the app reaches it through -Dhttp.proxyHost/-Dhttp.proxyPort with its URLs
// unchanged. Run: java stubs/FeedServer.java <folder> <port>
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class FeedServer {
    public static void main(String[] args) throws Exception {
        Path root = Path.of(args[0]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            boolean found = file.startsWith(root) && Files.isRegularFile(file);
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (found ? " 200" : " 404"));
            byte[] body = found ? Files.readAllBytes(file) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Serving " + root + " on 127.0.0.1:" + args[1]);
    }
}
