/*
 * Stand-in for the app's material server (not served here): a plain HTTP server on 127.0.0.1 that
 * serves the files under its folder (files/: config.json, shop.json, adapps.json, thumbnails and
 * zip packs of placeholder PNGs) by path, and answers 404 for any other path.
 *
 * Start it with: java -cp target/classes materialserver.MaterialServer [port] [folder]
 */
package materialserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class MaterialServer {
    public static final int DEFAULT_PORT = 8765;
    public static final String DEFAULT_FOLDER = "stubs/materialserver/files";

    private final HttpServer server;

    private MaterialServer(HttpServer server) {
        this.server = server;
    }

    public static MaterialServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        File root = folder.getCanonicalFile();
        server.createContext("/", exchange -> serve(exchange, root));
        server.start();
        return new MaterialServer(server);
    }

    /** The port it listens on (a free one when started on port 0). */
    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void serve(HttpExchange exchange, File root) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        boolean inside = file.getPath().startsWith(root.getPath() + File.separator);
        if (!"GET".equals(exchange.getRequestMethod()) || !inside || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) {
            return "application/json";
        } else if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".zip")) {
            return "application/zip";
        }
        return "application/octet-stream";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File folder = new File(args.length > 1 ? args[1] : DEFAULT_FOLDER);
        start(port, folder);
        System.out.println("Material server on http://127.0.0.1:" + port + "/ serving " + folder);
    }
}
