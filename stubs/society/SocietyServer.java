/*
 * A stand-in for the society's server, which can't be had here: it serves the files of a folder
 * over HTTP on this machine's loopback address, with the JDK's own HTTP server.
 * Run: java stubs/society/SocietyServer.java stubs/sample 8080
 */
package society;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class SocietyServer {

    /**
     * Serves the files under folder on port (0 picks a free one); a missing file is 404.
     */
    public static HttpServer start(Path folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
            if (Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " at http://localhost:" + args[1] + "/");
    }
}
