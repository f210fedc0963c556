/*
 * Each test opens a server and a client endpoint on a free local port, and turns requests made
 * through a test connection into CompletableFutures. The server answers the quote method with the
 * symbol plus " 31.5", and any other method or an empty symbol with an error result. The second
 * test bypasses the server and fails a request with only an error category set.
 */
package com.fenvetro.tos.ui.net;

import com.dxfeed.api.DXFeed;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.rmi.RMIClient;
import com.fenvetro.rmi.RMIEndpoint;
import com.fenvetro.tos.enums.ErrorCategory;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanInvoker;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.ui.net.qdrmi.Invoker;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Sends a Request through its context's connection, over a remote-call endpoint, to a local server
 * that serves the bean invoker, and reads the answer back from the request.
 */
class RequestRoundTripTest {
    /**
     * Only described here; the server answers its calls through the exported BeanInvoker lambda.
     */
    public interface QuoteBean {
        String quote(String symbol);
    }

    static class QuoteDescriptor extends BeanDescriptor {
        static final QuoteDescriptor INSTANCE = new QuoteDescriptor();
        /**
         * INSTANCE is declared first, so it exists when this initializer runs; in the other order
         * addMethod would be called on null.
         */
        static final BeanMethod QUOTE = INSTANCE.addMethod("quote", String.class);

        private QuoteDescriptor() {
            super(7, QuoteBean.class);
        }
    }

    private RMIEndpoint server;
    private RMIEndpoint client;

    @BeforeEach
    void start() throws IOException {
        // Binding port 0 and closing the socket yields a port that the system reports free, which
        // the server then takes.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = RMIEndpoint.createEndpoint(RMIEndpoint.Side.SERVER);
        // The handler reads only the first method key and the first parameter of the first call,
        // and returns one result.
        server.getServer().export(BeanInvoker.class, (keys, params) -> {
            String symbol = (String) params[0][0];
            // Another method or an empty symbol yields an ErrorResult whose message, "no symbol",
            // the first test reads back.
            if (keys[0] != QuoteDescriptor.QUOTE.getMethodKey() || symbol.isEmpty())
                return new Object[] {new BeanInvoker.ErrorResult(new IllegalArgumentException("no symbol"), ErrorCategory.APPLICATION)};
            return new Object[] {symbol + " 31.5"};
        });
        server.connect(":" + port);
        client = RMIEndpoint.createEndpoint();
        client.getClient().setRequestRunningTimeout(10_000);
        client.connect("localhost:" + port);
    }

    @AfterEach
    void stop() {
        // New endpoints are opened for each test, so both are closed after each one.
        client.close();
        server.close();
    }

    @Test
    void requestComesBackWithServerResultOrError() throws Exception {
        // Requests on this descriptor go through the connection's processRequest below.
        ContextDescriptor cd = new EndpointConnection(new Invoker(client)).getContextDescriptor();

        CompletableFuture<String> quote = new Request(this, cd, QuoteDescriptor.QUOTE, "IBM").toCompletableFuture();
        assertEquals("IBM 31.5", quote.get(10, TimeUnit.SECONDS));

        CompletableFuture<String> failed = new Request(this, cd, QuoteDescriptor.QUOTE, "").toCompletableFuture();
        // The empty symbol fails the future; the ExecutionException's cause carries the server's
        // message.
        ExecutionException e = assertThrows(ExecutionException.class, () -> failed.get(10, TimeUnit.SECONDS));
        assertEquals("no symbol", e.getCause().getMessage());
    }

    @Test
    void failureWithOnlyAnErrorCategoryFailsTheFuture() {
        // This subclass skips the invoker, setting only an error category, with no error object,
        // and completing the request at once.
        ContextDescriptor cd = new EndpointConnection(new Invoker(client)) {
            @Override
            public void processRequest(Request request) {
                request.setErrorCategory(ErrorCategory.PEER_GONE);
                request.getListener().requestCompleted(request);
            }
        }.getContextDescriptor();

        CompletableFuture<String> failed = new Request(this, cd, QuoteDescriptor.QUOTE, "IBM").toCompletableFuture();
        // The category alone is expected to fail the future instead of completing it with a null
        // result.
        assertThrows(ExecutionException.class, () -> failed.get(10, TimeUnit.SECONDS));
    }

    /**
     * Hands each request to the invoker and completes it with what comes back.
     */
    private static class EndpointConnection extends Connection {
        private final Invoker invoker;

        EndpointConnection(Invoker invoker) {
            this.invoker = invoker;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void processRequest(Request request) {
            // Either callback stores its outcome, result or error, on the request and then
            // notifies the request's listener.
            invoker.sendRequestAsync(request.getMethod(), request.getParams(), result -> {
                request.setResult(result);
                request.getListener().requestCompleted(request);
            }, error -> {
                request.setError(error);
                request.getListener().requestCompleted(request);
            });
        }

        /**
         * Returns the invoker that processRequest sends through.
         */
        @Override
        public Invoker getInvoker() {
            return invoker;
        }

        /**
         * The overrides from here down give a fixed name, an empty map, null or true, or do
         * nothing.
         */
        @Override
        protected String getServiceName() {
            return "test";
        }

        @Override
        public Map<String, String> getAdditionalAttributes() {
            return Collections.emptyMap();
        }

        @Override
        public String getAddress() {
            return null;
        }

        @Override
        public void authenticateQD() {
        }

        @Override
        public void reportStatusChange(ConnectionStatus status) {
        }

        @Override
        public void connect(boolean suppressAbort) {
        }

        @Override
        public void reconnect(Object credentials) {
        }

        @Override
        public void reconnect(QdRmiConnector newConnector) {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public QDTicker getQDTicker() {
            return null;
        }

        @Override
        public QDStream getQDStream() {
            return null;
        }

        @Override
        public QDHistory getQDHistory() {
            return null;
        }

        @Override
        public RMIClient getRMIClient() {
            return null;
        }

        @Override
        public DXFeed getDXFeed() {
            return null;
        }

        @Override
        public void addErrorListener(ErrorListener listener) {
        }

        @Override
        public void close() {
        }
    }
}
