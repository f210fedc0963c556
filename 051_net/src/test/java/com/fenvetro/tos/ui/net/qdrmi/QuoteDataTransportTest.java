/*
 * Starts a server RMIEndpoint on a free local port, with an AgentAdapter over serverTicker and
 * serverHistory, and a client endpoint whose DistributionAdapterFactory feeds the client's ticker,
 * stream and history. Each test subscribes through a client agent and waits until the subscription
 * shows in the server collector. It then publishes records straight into that server collector and
 * reads what reaches the client from a queue filled by the agent's record listener. Collectors are
 * instance fields and connect runs before each test, so every test gets fresh collectors and
 * endpoints.
 */
package com.fenvetro.tos.ui.net.qdrmi;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDCollector;
import com.fenvetro.qd.QDFactory;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.qtp.AgentAdapter;
import com.fenvetro.rmi.RMIEndpoint;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.qdext.records.QuoteRecord;
import com.fenvetro.tos.qdext.records.TimeAndSaleRecord;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Ticker and history subscriptions and data between a server endpoint whose connections join its
 * collectors as agents and the client's endpoint whose connections join the client's collectors
 * as distributors.
 */
class QuoteDataTransportTest {
    private static final QuoteRecord QUOTE = QuoteRecord.getInstance();
    private static final TimeAndSaleRecord TNS = TimeAndSaleRecord.getInstance();
    /**
     * These are three timestamps one minute apart, in milliseconds: T1 = 1,700,000,000,000, T2 =
     * T1 + 60,000, and T3 = T2 + 60,000.
     */
    private static final long T1 = 1_700_000_000_000L;
    private static final long T2 = T1 + 60_000;
    private static final long T3 = T2 + 60_000;

    /**
     * Server-side collectors: the tests write into them with distributors, and the server
     * endpoint's adapter serves them to the client.
     */
    private final QDTicker serverTicker = QDFactory.getDefaultFactory().tickerBuilder()
        .withScheme(ThinkorswimDataScheme.getInstance()).build();
    private final QDHistory serverHistory = QDFactory.getDefaultFactory().historyBuilder()
        .withScheme(ThinkorswimDataScheme.getInstance()).build();
    /**
     * Client-side collectors: the tests subscribe through agents built on these.
     */
    private final QDTicker ticker = QDFactory.getDefaultFactory().tickerBuilder()
        .withScheme(ThinkorswimDataScheme.getInstance()).build();
    private final QDStream stream = QDFactory.getDefaultFactory().createStream(ThinkorswimDataScheme.getInstance());
    private final QDHistory history = QDFactory.getDefaultFactory().historyBuilder()
        .withScheme(ThinkorswimDataScheme.getInstance()).build();
    private RMIEndpoint server;
    private RMIEndpoint client;

    @BeforeEach
    void connect() throws IOException {
        int port;
        // Binding port 0 lets the operating system pick a free port; the socket is closed at once
        // so the server endpoint can take that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = RMIEndpoint.createEndpoint(RMIEndpoint.Side.SERVER);
        // The server adapter gets its own new stream, separate from the client's stream field.
        server.setAttachedMessageAdapterFactory(new AgentAdapter.Factory(serverTicker,
            QDFactory.getDefaultFactory().createStream(ThinkorswimDataScheme.getInstance()), serverHistory, null));
        // The server address names only the port, while the client below adds localhost to the
        // same port.
        server.connect(":" + port);
        DistributionAdapterFactory factory = new DistributionAdapterFactory(ticker, stream, history, null);
        client = RMIEndpoint.createEndpoint();
        client.setAttachedMessageAdapterFactory(factory);
        client.connect("localhost:" + port);
        // Setup fails here if the client did not connect, before any test runs.
        assertTrue(client.isConnected());
        // The test calls onAuthentication itself on the adapter the factory holds for this
        // connection, before any subscription is made.
        factory.getCurrentAdapter().onAuthentication();
    }

    @AfterEach
    void close() {
        // The client is closed first, then the server.
        client.close();
        server.close();
    }

    @Test
    void tickerSubscriptionBringsServerQuotesUntilRemoved() throws Exception {
        QDAgent agent = ticker.agentBuilder().build();
        // The listener is in place before the subscription is added, so the first quote cannot
        // arrive unseen.
        BlockingQueue<RecordCursor> received = listen(agent);
        RecordBuffer sub = RecordBuffer.getInstance(RecordMode.SUBSCRIPTION);
        QUOTE.subscribe(sub, "IBM");
        agent.addSubscription(sub);
        // The subscription travels to the server on its own schedule, so the test waits until
        // serverTicker reports it before publishing.
        waitFor(() -> subscribedFrom(serverTicker) != null);

        publishQuote(101.25);
        RecordCursor quote = received.poll(5, TimeUnit.SECONDS);
        assertNotNull(quote);
        assertEquals("IBM", DataRecordImpl.getTickerSymbol(quote));
        // The bid set on the server, 101.25, arrives unchanged at the client.
        assertEquals(101.25, QUOTE.getBidPrice(quote));

        // The buffer is rewound so that removeSubscription reads the IBM entry from its start.
        sub.rewind();
        agent.removeSubscription(sub);
        waitFor(() -> subscribedFrom(serverTicker) == null);
        publishQuote(102.5);
        // No quote within 300 ms of the removal is taken to mean delivery has stopped.
        assertNull(received.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    void historyComesFromTheSubscribedTimeAndAnEarlierSubscriptionReachesTheServer() throws Exception {
        QDAgent agent = history.agentBuilder().build();
        BlockingQueue<RecordCursor> received = listen(agent);
        subscribeTimeAndSales(agent, T2);
        // T2 is converted with msToQDtime before the comparison because the server collector
        // reports the subscribed time in that form.
        waitFor(() -> Long.valueOf(DataRecordImpl.msToQDtime(T2)).equals(subscribedFrom(serverHistory)));

        RecordBuffer data = RecordBuffer.getInstance();
        // Three records, at T1, T2 and T3, are published together; since the client asked from T2,
        // only T2 and T3 should come back.
        for (long time : new long[] {T1, T2, T3})
            TNS.setTime(TNS.add(data, "IBM"), time);
        serverHistory.distributorBuilder().build().process(data);
        // timesUntil stops once T3 arrives, so the list equals [T2, T3] only if T1 was held back.
        assertEquals(List.of(T2, T3), timesUntil(received, T3));

        // The client history so far holds only T2 and T3, so T1 can reach this second agent only
        // if its earlier subscription goes on to the server.
        QDAgent earlier = history.agentBuilder().build();
        BlockingQueue<RecordCursor> earlierReceived = listen(earlier);
        subscribeTimeAndSales(earlier, T1);
        // The check uses contains rather than equals because T2 or T3 may be queued ahead of T1
        // for this agent.
        assertTrue(timesUntil(earlierReceived, T1).contains(T1));
    }

    private static BlockingQueue<RecordCursor> listen(QDAgent agent) {
        BlockingQueue<RecordCursor> received = new LinkedBlockingQueue<>();
        // On each notification the listener drains the provider into a fresh buffer and queues
        // every cursor that does not carry REMOVE_EVENT.
        agent.setRecordListener(provider -> {
            RecordBuffer buffer = RecordBuffer.getInstance();
            provider.retrieve(buffer);
            for (RecordCursor cursor; (cursor = buffer.next()) != null; )
                if (!EventFlag.REMOVE_EVENT.in(cursor.getEventFlags()))
                    received.add(cursor);
        });
        return received;
    }

    private static void subscribeTimeAndSales(QDAgent agent, long from) {
        // HISTORY_SUBSCRIPTION mode carries a start time with the symbol; here that start time is
        // the from argument.
        RecordBuffer sub = RecordBuffer.getInstance(RecordMode.HISTORY_SUBSCRIPTION);
        TNS.subscribe(sub, "IBM", from);
        agent.addSubscription(sub);
    }

    private void publishQuote(double bid) {
        RecordBuffer data = RecordBuffer.getInstance();
        QUOTE.setBidPrice(QUOTE.add(data, "IBM"), bid);
        // A new distributor is built for each publish; the record reaches the client only through
        // the server's subscription.
        serverTicker.distributorBuilder().build().process(data);
    }

    /**
     * The time the collector's agents want the IBM records from, or null when none subscribes.
     */
    private static Long subscribedFrom(QDCollector collector) {
        RecordBuffer sub = RecordBuffer.getInstance(RecordMode.HISTORY_SUBSCRIPTION);
        collector.examineSubscription(sub);
        // Only the first subscribed record is read, which is enough because each collector here is
        // checked while it holds a single IBM subscription.
        RecordCursor cursor = sub.next();
        return cursor == null ? null : cursor.getTime();
    }

    /**
     * The times of the records received until one of the given time, or for 5 seconds.
     */
    private static List<Long> timesUntil(BlockingQueue<RecordCursor> received, long last) throws InterruptedException {
        List<Long> times = new ArrayList<>();
        // Keeps polling until last is among the times; a 5-second gap with nothing received ends
        // the loop early with whatever has arrived.
        while (!times.contains(last)) {
            RecordCursor cursor = received.poll(5, TimeUnit.SECONDS);
            if (cursor == null)
                break;
            times.add(TNS.getTime(cursor));
        }
        return times;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition every 10 ms and fails with "timed out" once 5000 ms have passed
        // without it holding.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            Thread.sleep(10);
        }
    }
}
