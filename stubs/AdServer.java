// A plain stand-in for the maker's ad server (http://ads.example:8866/), which can't be had here.
// It serves assets/<name> from the folder it is given and takes the census reports that
// DataService sends, printing each one. JDK classes only:
//   java stubs/AdServer.java <folder>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AdServer {
    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : ".");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8866), 0);
        server.createContext("/assets/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath().substring("/assets/".length()));
            if (file.isFile()) {
                answer(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                answer(exchange, 404, new byte[0]);
            }
        });
        server.createContext("/census", exchange -> {
            String report = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("census: " + report);
            answer(exchange, 200, "{\"code\":0,\"message\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        System.out.println("ad server on http://127.0.0.1:8866/ serving " + folder.getAbsolutePath());
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
