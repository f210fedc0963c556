package com.fenvetro.tos.standin;

import com.fenvetro.tos.data.orderfill.OrderFill;
import com.fenvetro.tos.data.orderfill.sample.OrderFillBulkSender;
import com.fenvetro.tos.data.orderfill.sample.OrderFillDistributor;
import com.fenvetro.tos.data.orderreject.sample.OrderRejectDistributor;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.HashSet;
import java.util.Set;

import static com.fenvetro.tos.standin.OrderProgramsTest.freePort;
import static com.fenvetro.tos.standin.OrderProgramsTest.printedBy;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The order fill and reject programs through the order feed of a stand-in started here, one test
 * per program. The stand-in keeps no accounts, so it subscribes to no fills of its own and each
 * sender waits for its receiver's subscription.
 */
class OrderFeedTest {
    private static TradingServerStandIn server;
    private static String agents;
    private static String distributors;

    @BeforeAll
    static void start() throws Exception {
        int agentPort = freePort();
        int distributorPort = freePort();
        StandInData data = StandInData.load();
        data.accounts.clear();
        server = new TradingServerStandIn(data);
        server.start(":" + freePort());
        server.startOrderFeed(":" + agentPort, ":" + distributorPort);
        agents = "localhost:" + agentPort;
        distributors = "localhost:" + distributorPort;
        System.setProperty("orderfeed.agent_url", agents);
        System.setProperty("orderfeed.distributor_url", distributors);
    }

    @AfterAll
    static void close() {
        server.close();
    }

    /** The bulk sender's numbered fills, spread over the accounts, reach an agent of the feed. */
    @Test
    void bulkSenderFillsReachTheFeed() throws Exception {
        try (OrderFillDistributor receiver = new OrderFillDistributor(null, agents)) {
            // Accounts of no one else's: the sender waits for the receiver's subscription.
            receiver.subscribe("B2");
            OrderFillBulkSender.main(new String[] {"-a", "B1", "-a", "B2", "-u", distributors, "-s", "4", "-i", "11"});
            Set<Long> received = new HashSet<>();
            for (OrderFill fill; received.size() < 2 && (fill = receiver.getNextFill()) != null; )
                received.add(fill.getOrderId());
            assertEquals(Set.of(11L, 13L), received);
        }
    }

    /** The sample's fill travels from its distributor to its agent. */
    @Test
    void orderFillSampleReceivesItsFill() throws Exception {
        String printed = printedBy(() -> OrderFillDistributor.main(new String[0]), null);
        assertTrue(printed.contains("Order fill sent has been received"), printed);
    }

    /** The sample's reject travels from its distributor to its agent. */
    @Test
    void orderRejectSampleReceivesItsReject() throws Exception {
        String printed = printedBy(() -> OrderRejectDistributor.main(new String[0]), null);
        assertTrue(printed.contains("Order reject sent has been received"), printed);
    }
}
