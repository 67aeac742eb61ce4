/*
 * Stand-in for the AppsFlyer log service: a loopback HTTP server that answers every request 200 with
 * an empty body and keeps each request's path and query.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLogServer {
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private HttpServer server;

    /** host and port come from the APPS_FLYER_LOG_SERVICE_URL setting. */
    public void start(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestURI().toString());
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Path and query of each request, in arrival order. */
    public List<String> getRequests() {
        return requests;
    }
}
