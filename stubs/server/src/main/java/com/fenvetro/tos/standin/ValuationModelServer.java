/*
 * Part of the trading server stand-in (stubs/server): the company valuation model service the
 * client reads company profiles from.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.logging.Logging;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * A small HTTP server on this machine's loopback address that answers as the valuation model
 * service does, from the data file's research: {@code /valuation/tickers} lists the symbols that
 * have a model ({@code {"companies": [{"ticker": ..., "name": ...}]}}), and
 * {@code /valuation/model?ticker=SYMBOL} gives a symbol's model (the JSON the valuation library
 * builds it from); an unknown symbol is not found. It listens on the port of the
 * {@value #PORT_PROPERTY} setting, any free port when that is 0 or not set.
 */
public class ValuationModelServer {
    private static final Logging log = Logging.getLogging(ValuationModelServer.class);

    public static final String PORT_PROPERTY = "standin.valuation.port";
    private static final String TICKERS = "/valuation/tickers";
    private static final String MODEL = "/valuation/model";
    private static final String TICKER_PARAMETER = "ticker=";

    private final StandInData data;
    private final HttpServer http;

    public ValuationModelServer(StandInData data, int port) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(TICKERS, exchange -> respond(exchange, tickers()));
        http.createContext(MODEL, exchange -> respond(exchange, model(exchange)));
        http.start();
        log.info("Valuation models served on " + getTickersUrl());
    }

    /**
     * The address of the list of symbols.
     */
    public URL getTickersUrl() {
        try {
            return new URL("http", "localhost", http.getAddress().getPort(), TICKERS);
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The address of a symbol's model, but for the symbol, which the client adds at its end.
     */
    public String getModelUrlPattern() {
        return "http://localhost:" + http.getAddress().getPort() + MODEL + "?" + TICKER_PARAMETER;
    }

    public void close() {
        http.stop(0);
    }

    private String tickers() {
        JsonArray companies = new JsonArray();
        for (StandInData.Research research : data.research) {
            if (research.valuation == null)
                continue;
            JsonObject company = new JsonObject();
            company.addProperty("ticker", research.symbol);
            Object name = research.info.get("CompanyName");
            company.addProperty("name", name == null ? research.symbol : name.toString());
            companies.add(company);
        }
        JsonObject result = new JsonObject();
        result.add("companies", companies);
        return result.toString();
    }

    /**
     * The model of the symbol the query names, null for none.
     */
    private String model(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null || !query.startsWith(TICKER_PARAMETER))
            return null;
        String symbol = URLDecoder.decode(query.substring(TICKER_PARAMETER.length()), StandardCharsets.UTF_8);
        StandInData.Research research = data.findResearch(symbol);
        return research == null || research.valuation == null ? null : research.valuation.toString();
    }

    private static void respond(HttpExchange exchange, String body) throws IOException {
        try (exchange) {
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
