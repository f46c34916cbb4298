// Stand-in for Discord's webhook endpoint, not the real thing: it prints each JSON body posted to it.
package standin;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

/** Listens on the loopback address; each POST is printed as "[webhook] BODY" and answered 204. */
public final class WebhookReceiver {
    public static final int DEFAULT_PORT = 8765;

    private WebhookReceiver() {
    }

    /** Starts a receiver on the port (0 picks a free one); its port is in getAddress(). */
    public static HttpServer start(int port, PrintStream out) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            out.println("[webhook] " + body);
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        http.start();
        return http;
    }

    /** java -cp stubs/target/standin-server-1.0.0-server.jar standin.WebhookReceiver [PORT] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        HttpServer http = start(port, System.out);
        System.out.println("Webhook stand-in listening on http://127.0.0.1:" + http.getAddress().getPort() + "/");
    }
}
