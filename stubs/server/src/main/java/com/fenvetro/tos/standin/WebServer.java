/*
 * Part of the trading server stand-in (stubs/server): the addresses it serves over HTTP.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.logging.Logging;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The stand-in's web server on this machine: the pages, feeds and files that the client fetches over
 * HTTP from the addresses the services give it (video clips and their thumbnails, the TV channels'
 * feeds, the market data on demand). It listens on a free port of the data file's {@code webHost};
 * {@link #url} gives the address of a path on it.
 */
public class WebServer {
    private static final Logging log = Logging.getLogging(WebServer.class);

    private final String host;
    private final HttpServer http;

    /** What a path answers: a content type and the body, or null when there is nothing there. */
    public interface Page {
        Response get(Map<String, String> query) throws IOException;
    }

    public static final class Response {
        final String contentType;
        final byte[] body;

        public Response(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }

        public static Response text(String contentType, String text) {
            return new Response(contentType + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public WebServer(String host) {
        this.host = host;
        try {
            http = HttpServer.create(new InetSocketAddress(host, 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot serve HTTP on " + host, e);
        }
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StandInWeb");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Serves the page at the path and below it (the rest of the path comes in the query as "path"). */
    public void serve(String path, Page page) {
        http.createContext(path, exchange -> answer(exchange, path, page));
    }

    /** The address of the path on this server. */
    public String url(String path) {
        return "http://" + host + ":" + http.getAddress().getPort() + path;
    }

    /**
     * The address a link of the data file stands for: a path ("/...") is one of this server, anything
     * else an address already.
     */
    public String resolve(String link) {
        return link == null || !link.startsWith("/") ? link : url(link);
    }

    public void start() {
        http.start();
        log.info("Web server on " + url("/"));
    }

    public void stop() {
        http.stop(0);
    }

    private static void answer(HttpExchange exchange, String path, Page page) throws IOException {
        try (exchange) {
            URI uri = exchange.getRequestURI();
            Map<String, String> query = query(uri.getRawQuery());
            if ("POST".equals(exchange.getRequestMethod()))
                query.putAll(query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            query.put("path", uri.getPath().substring(path.length()).replaceFirst("^/", ""));
            Response response;
            try {
                response = page.get(query);
            } catch (RuntimeException e) {
                log.error("Cannot answer " + uri, e);
                exchange.sendResponseHeaders(500, -1);
                return;
            }
            if (response == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            exchange.sendResponseHeaders(200, response.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw == null || raw.isEmpty())
            return result;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }
}
