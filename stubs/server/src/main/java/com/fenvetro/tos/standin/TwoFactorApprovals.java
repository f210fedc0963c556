/*
 * Part of the trading server stand-in (stubs/server): the second factor of logins.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.auth.twofactor.PollingException;
import com.fenvetro.tos.enums.UserSegment;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The approvals that logins of users marked {@code twoFactor} wait for. Such a login gets a poll
 * token; the client polls the token endpoint this class serves over HTTP on this machine's loopback
 * address, which answers "pending" until the data file's {@code twoFactorApprovalSeconds} have
 * passed, then approves with an access token, which the client's second login call presents; a
 * request the user cancelled stays pending.
 */
public class TwoFactorApprovals {
    private static final Logging log = Logging.getLogging(TwoFactorApprovals.class);
    static final String CLIENT_ID = "standin";

    private final TradingServerStandIn server;
    /** The requests waiting or approved, by poll token. */
    private final Map<String, Request> requests = new ConcurrentHashMap<>();
    private HttpServer http;
    private String baseUrl;

    TwoFactorApprovals(TradingServerStandIn server) {
        this.server = server;
    }

    void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/oauth2/token", this::token);
        http.start();
        baseUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/oauth2/";
        log.info("Second factor approvals at " + baseUrl);
    }

    void stop() {
        if (http != null)
            http.stop(0);
    }

    /**
     * A new request for the user's approval, as the exception that tells the client to poll for it.
     */
    PollingException request(StandInData.User user) {
        Request request = new Request(user);
        requests.put(request.pollToken, request);
        log.info("Login of " + user.login + " waits for its second factor");
        StandInData.Server s = server.getData().server;
        return new PollingException(CLIENT_ID, request.refreshToken, s.refreshTokenSeconds, request.pollToken,
            s.twoFactorTimeoutSeconds * 1000L, 1000, baseUrl, UserSegment.UNDEFINED.getIntId(), "");
    }

    /**
     * The user whose approved request issued the access token, which is good for one login only.
     */
    StandInData.User approved(String login, String accessToken) {
        for (Request request : requests.values())
            if (accessToken != null && accessToken.equals(request.accessToken) && request.user.login.equalsIgnoreCase(login)) {
                requests.remove(request.pollToken);
                return request.user;
            }
        return null;
    }

    /**
     * The user gave up waiting: the user's requests are neither approved nor declined, they stay
     * pending (the client ends its own wait).
     */
    void cancel(String login) {
        for (Request request : requests.values())
            if (request.user.login.equalsIgnoreCase(login))
                request.canceled = true;
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Request request = requests.get(String.valueOf(form.get("poll_token")));
        String json;
        if (!"poll_token".equals(form.get("grant_type")))
            json = "{\"error\": \"unsupported_grant_type\"}";
        else if (request == null || !request.refreshToken.equals(form.get("refresh_token")))
            json = "{\"poll_error\": \"token expired\"}";
        else if (request.canceled
            || System.currentTimeMillis() < request.time + server.getData().server.twoFactorApprovalSeconds * 1000L)
            json = "{\"next_step\": \"approval\"}";
        else {
            if (request.accessToken == null) {
                request.accessToken = UUID.randomUUID().toString();
                log.info("Second factor of " + request.user.login + " approved");
            }
            json = "{\"access_token\": \"" + request.accessToken + "\", \"expires_in\": "
                + server.getData().server.accessTokenSeconds + "}";
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static class Request {
        final StandInData.User user;
        final String pollToken = UUID.randomUUID().toString();
        final String refreshToken = UUID.randomUUID().toString();
        final long time = System.currentTimeMillis();
        volatile String accessToken;
        volatile boolean canceled;

        Request(StandInData.User user) {
            this.user = user;
        }
    }
}
