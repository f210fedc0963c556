/*
 * Runs a JDK HttpServer on the loopback address with one handler at /oauth2/token. The handler
 * records the request body and Authorization header, then answers with the status and body the
 * test has set. Each test sets those fields, calls OAuthServiceGateV1 against this server, and
 * checks what was sent and how the answer was read.
 */
package com.fenvetro.tos.auth.oauth.client;

import com.fenvetro.security.auth.Route;
import com.fenvetro.tos.auth.oauth.model.OAuthClientInfo;
import com.fenvetro.tos.auth.oauth.model.OAuthTokenResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Polls a local OAuth server the way the two-factor login does and reads the tokens it answers.
 */
class OAuthServiceGateV1Test {
    private HttpServer server;
    private OAuthServiceGateV1 gate;
    /**
     * These fields are shared between the test thread and the server's handler thread, so they are
     * volatile; the test writes status and answer, and the handler writes received and
     * authorization.
     */
    private volatile int status;
    private volatile String answer;
    private volatile String received;
    private volatile String authorization;

    @BeforeEach
    void start() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/oauth2/token", exchange -> {
            received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // For an empty body the length is given as -1, which tells HttpServer that no body
            // follows; a length of 0 would mean a chunked body.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String baseUrl = "http://localhost:" + server.getAddress().getPort() + "/oauth2/";
        // The handler only serves /oauth2/token, so the gate's token requests must resolve against
        // this base.
        gate = new OAuthServiceGateV1(new OAuthConnectionDelegate(new OAuthConnectionImpl("trader")), baseUrl);
    }

    @AfterEach
    void stop() {
        // Each test creates its own server in start, so this one is stopped without delay.
        server.stop(0);
    }

    @Test
    void pollAnswerGivesTokensWithTheirExpiries() throws Exception {
        status = 200;
        answer = "{\"access_token\":\"acc-1\",\"expires_in\":1800,\"token_type\":\"Bearer\","
            + "\"refresh_token\":\"ref-1\",\"refresh_token_expires_in\":7776000}";

        OAuthTokenResponse response = gate.pollCheck("tos client", "ref-0", "poll-0");

        // The body is form-encoded in this order, and the space in the client id is written as a
        // plus sign.
        assertEquals("client_id=tos+client&grant_type=poll_token&refresh_token=ref-0&poll_token=poll-0", received);
        assertFalse(response.hasError());
        assertEquals("acc-1", response.getAccessToken());
        assertEquals(1800, response.getExpiration());
        assertEquals("ref-1", response.getRefreshToken());
        assertEquals(7776000, response.getRefreshExpiration());
        assertEquals(TokenType.TOKEN_TYPE_BEARER, response.getTokenType());
        // A complete token answer names no further step.
        assertNull(response.getNextStep());
    }

    @Test
    void refusedOrIncompleteAnswerLeavesNoTokens() throws Exception {
        status = 400;
        answer = "{\"error\":\"invalid_grant\"}";
        // A 400 answer comes back as a response carrying its code and the invalid_grant error, not
        // as an exception.
        OAuthTokenResponse refused = gate.pollCheck("tos", "ref-0", "poll-0");
        assertEquals(400, refused.getResponseCode());
        assertTrue(refused.isInvalidGrant());

        status = 200;
        answer = "{\"access_token\":\"acc-1\",\"expires_in\":1800,\"refresh_token\":\"ref-1\"}";
        // A 200 answer without refresh_token_expires_in is turned into this error, and none of its
        // tokens or expiries are kept.
        OAuthTokenResponse noRefreshExpiry = gate.pollCheck("tos", "ref-0", "poll-0");
        assertEquals("No expiration found for refresh token", noRefreshExpiry.getError());
        assertNull(noRefreshExpiry.getAccessToken());
        assertNull(noRefreshExpiry.getRefreshToken());
        assertEquals(0, noRefreshExpiry.getExpiration());
    }

    @Test
    void refreshSendsClientCredentialsInStandardBase64() throws Exception {
        status = 200;
        answer = "{\"access_token\":\"acc-1\",\"expires_in\":1800}";

        // Id and secret are joined as "tos:s>?"; the bytes of ":s>" map to "OnM+" in the standard
        // Base64 alphabet, where the URL-safe one would put "-" for the "+".
        gate.refreshToken(new OAuthClientInfo("tos", "s>?"), "ref-0", new Route(), "trader", false, true);

        assertEquals("Basic dG9zOnM+Pw==", authorization);
    }

    @Test
    void errorStatusWithoutBodyIsReturnedWithItsCode() throws Exception {
        status = 401;
        answer = "";

        // A 401 answer with no body still returns a response with that code and no access token.
        OAuthTokenResponse refused = gate.pollCheck("tos", "ref-0", "poll-0");

        assertEquals(401, refused.getResponseCode());
        assertNull(refused.getAccessToken());
    }
}
