/*
 * Stand-in for the download server (CDN) that serves the game's resource files, which can't be
 * had here: a small HTTP file server on localhost that serves one folder, and prints and keeps
 * the path of each request.
 */
package cdn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FileServer implements HttpHandler {

    public final HttpServer http;
    public final File root;
    /** Each request's path, oldest first. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private FileServer(int port, File root) throws IOException {
        this.root = root;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this);
        http.start();
    }

    /** Serves folder on 127.0.0.1:port (0 picks a free port). */
    public static FileServer start(int port, String folder) throws IOException {
        return new FileServer(port, new File(folder));
    }

    /** "http://127.0.0.1:port/" */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        System.out.println("cdn GET " + path);
        File file = new File(root, path);
        if (path.contains("..") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }
}
