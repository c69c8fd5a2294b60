package com.belnovio.p2pplayer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tests' stand-in for the sites that the parsers ask: one server on port 80 that answers
 * every host name of the tests' hosts file (all mapped to 127.0.0.1). A route is "host/path";
 * the query is left to the handler. Routes live in the system properties, so every Robolectric
 * sandbox shares the one server.
 */
final class SiteServer {
    /**
     * Kept in the system properties because each Robolectric sandbox loads its own copy of this
     * class. The server thread then reads the same map that every sandbox fills.
     */
    @SuppressWarnings("unchecked")
    static final Map<String, HttpHandler> routes = (Map<String, HttpHandler>) System.getProperties()
            .computeIfAbsent("siteserver.routes", k -> new ConcurrentHashMap<String, HttpHandler>());
    /** Each request as "host/path?query", in the order they came. */
    @SuppressWarnings("unchecked")
    static final List<String> requests = (List<String>) System.getProperties()
            .computeIfAbsent("siteserver.requests", k -> new CopyOnWriteArrayList<String>());

    static synchronized void start() {
        // The marker is in the system properties, not in a field. Each sandbox's copy of this
        // class has its own static state and lock, and a second bind of port 80 would fail.
        if (System.getProperties().containsKey("siteserver.started")) {
            return;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            server.createContext("/", SiteServer::dispatch);
            // A cached pool gives each request its own thread, so a handler that never returns
            // does not hold up other requests.
            server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            server.start();
            System.getProperties().put("siteserver.started", server);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clears the routes and the request log, and starts the server once. */
    static void reset() {
        start();
        routes.clear();
        requests.clear();
    }

    static void page(String route, String body) {
        page(route, 200, body);
    }

    static void page(String route, int status, String body) {
        handle(route, ex -> answer(ex, status, body));
    }

    static void handle(String route, HttpHandler handler) {
        start();
        routes.put(route, handler);
    }

    static void answer(HttpExchange ex, int status, String body) throws java.io.IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        // For HttpServer, -1 means no body, and 0 would mean chunked with no set length.
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static void dispatch(HttpExchange ex) throws java.io.IOException {
        // Strips the port from Host, so "stream.test:80" gives "stream.test". A missing Host
        // header becomes "null".
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        // Logged before the route lookup, so requests that get a 404 are in the log too.
        requests.add(host + path + (query == null ? "" : "?" + query));
        HttpHandler handler = routes.get(host + path);
        if (handler == null) {
            answer(ex, 404, "");
        } else {
            handler.handle(ex);
        }
        // Not reached for a handler that never returns.
        ex.close();
    }
}
