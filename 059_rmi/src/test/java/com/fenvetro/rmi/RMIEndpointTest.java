/*
 * Checks calls between two RMI endpoints over a local TCP port. Setup exports two services on a
 * server endpoint, connects a client to it, and each test calls them through a built RMIRequest or
 * through an interface proxy. One test connects a separate client to a hand-written socket peer
 * that answers with a malformed frame. The Closes implementation holds every answer until
 * closesAnswer is counted down, so a test can see its promises still pending before releasing
 * them.
 */
package com.fenvetro.rmi;

import com.dxfeed.promise.Promise;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RMIEndpointTest {
    @RMIServiceInterface(name = "Quotes")
    public interface QuoteService {
        double last(String symbol) throws IOException;
    }

    @RMIServiceInterface(name = "Closes")
    public interface CloseService {
        Promise<Double> close(String symbol);
    }

    private final CountDownLatch closesAnswer = new CountDownLatch(1);
    private RMIEndpoint server;
    private RMIEndpoint client;

    @BeforeEach
    void start() throws IOException {
        int port;
        // Port 0 lets the system pick a free port; the socket is closed at once so the server
        // endpoint can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = RMIEndpoint.createEndpoint(RMIEndpoint.Side.SERVER);
        server.getServer().export(QuoteService.class, symbol -> {
            if (symbol.isEmpty())
                throw new IOException("no symbol");
            // Example: "IBM" has 3 characters, so 3 * 10.5 = 31.5; "GE" gives 21.0.
            return symbol.length() * 10.5;
        });
        server.getServer().export(CloseService.class, symbol -> {
            Promise<Double> promise = new Promise<>();
            new Thread(() -> {
                try {
                    // Each answer waits on its own thread for the shared latch, so the returned
                    // promise stays pending until the test counts the latch down.
                    closesAnswer.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // "IBM" completes with 3 * 2.5 = 7.5; an empty symbol completes the promise with
                // an exception instead of a value.
                if (symbol.isEmpty())
                    promise.completeExceptionally(new IllegalArgumentException("no symbol"));
                else
                    promise.complete(symbol.length() * 2.5);
            }).start();
            return promise;
        });
        server.connect(":" + port);
        client = RMIEndpoint.createEndpoint();
        client.getClient().setRequestRunningTimeout(10_000);
        client.connect("localhost:" + port);
        assertTrue(client.isConnected());
    }

    @AfterEach
    void stop() {
        client.close();
        server.close();
    }

    @Test
    void requestReachesServedOperationAndCompletesWithResult() throws Exception {
        // The operation is named by the service name from the interface's annotation plus the
        // method, so it reaches the lambda exported for QuoteService.
        RMIRequest<Double> request = client.createRequest("session-1",
            RMIOperation.valueOf("Quotes", QuoteService.class.getMethod("last", String.class)), "IBM");
        CountDownLatch heard = new CountDownLatch(1);
        request.setListener(r -> heard.countDown());
        request.send();

        assertEquals(31.5, request.getBlocking());
        assertEquals(RMIRequestState.SUCCEEDED, request.getState());
        // The listener is called after the request finishes, so the latch counts down even though
        // getBlocking already returned.
        assertTrue(heard.await(5, TimeUnit.SECONDS));
        // Same operation through the proxy: 2 characters * 10.5 = 21.0.
        assertEquals(21.0, client.getClient().getProxy(QuoteService.class).last("GE"));
    }

    @Test
    void failingOperationCompletesWithTheErrorTheCallerSees() throws Exception {
        RMIRequest<Double> request = client.createRequest(null,
            RMIOperation.valueOf("Quotes", QuoteService.class.getMethod("last", String.class)), "");
        request.send();

        RMIException e = assertThrows(RMIException.class, request::getBlocking);
        // The request reports the served method's exception as an application error with that
        // exception as its cause.
        assertEquals(RMIExceptionType.APPLICATION_ERROR, e.getType());
        assertEquals("no symbol", e.getCause().getMessage());
        // The proxy unwraps that error and throws the IOException that the interface method
        // declares.
        IOException thrown = assertThrows(IOException.class, () -> client.getClient().getProxy(QuoteService.class).last(""));
        assertEquals("no symbol", thrown.getMessage());
    }

    @Test
    void frameWithNegativeLengthClosesTheConnectionAndFailsItsRequests() throws Exception {
        try (ServerSocket peer = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket socket = peer.accept()) {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                    // Reads one request frame: a byte, a long id, then an int length and that many
                    // bytes.
                    in.readByte();
                    long id = in.readLong();
                    in.skipNBytes(in.readInt());
                    // Replies with the request's own id but a length of -1.
                    out.writeByte(2);
                    out.writeLong(id);
                    out.writeInt(-1);
                    out.flush();
                    // Blocks until the client closes its side, so the disconnection comes from the
                    // client rejecting the frame and not from the peer hanging up.
                    in.read();
                } catch (IOException ignored) {
                    // the test fails on the request's answer
                }
            }).start();
            RMIEndpoint other = RMIEndpoint.createEndpoint();
            other.getClient().setRequestRunningTimeout(10_000);
            other.connect("localhost:" + peer.getLocalPort());
            try {
                RMIRequest<Double> request = other.createRequest(null,
                    RMIOperation.valueOf("Quotes", QuoteService.class.getMethod("last", String.class)), "IBM");
                request.send();

                RMIException e = assertThrows(RMIException.class, request::getBlocking);
                // The negative length closes the connection, and the pending request fails as a
                // disconnection.
                assertEquals(RMIExceptionType.DISCONNECTION, e.getType());
            } finally {
                other.close();
            }
        }
    }

    @Test
    void promiseOfTheServedOperationAnswersThroughThePromiseOfTheCaller() throws InterruptedException {
        CloseService closes = client.getClient().getProxy(CloseService.class);

        Promise<Double> close = closes.close("IBM");
        Promise<Double> failed = closes.close("");
        // Both calls are still waiting on closesAnswer on the server, so neither promise can be
        // done yet.
        assertFalse(close.isDone() || failed.isDone());
        CountDownLatch done = new CountDownLatch(2);
        close.whenDone(p -> done.countDown());
        failed.whenDone(p -> done.countDown());
        closesAnswer.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(close.hasResult());
        // 3 characters * 2.5 = 7.5, carried from the served promise into the caller's promise.
        assertEquals(7.5, close.getResult());
        assertTrue(failed.hasException());
        // The served IllegalArgumentException's message reaches the caller's promise.
        assertEquals("no symbol", failed.getException().getMessage());
    }
}
