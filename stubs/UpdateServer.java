/*
 * Stand-in for the MivoMex/ValvaLia update server, which can't be had here (not the real one).
 * It serves the files of one folder on 127.0.0.1, by their path (/mivomex, /MivoMex.zip) or by
 * the query ?file=NAME (/download.php?file=MivoMex.zip, /logdo.php?file=ValvaLia.txt).
 *
 * Run: java stubs/UpdateServer.java <folder> [port]   (port 0 or none: a free one)
 * It prints "serving <folder> on http://127.0.0.1:<port>/" once it listens.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class UpdateServer {

    public static void main(String[] args) throws IOException {
        Path folder = Paths.get(args[0]).toAbsolutePath().normalize();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String name = query != null && query.startsWith("file=") ? query.substring(5)
                    : exchange.getRequestURI().getPath().substring(1);
            Path file = folder.resolve(name).normalize();
            if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.out.println("serving " + folder + " on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
