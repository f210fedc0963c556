/*
 * Part of the trading server stand-in (stubs/server): the order fill and reject feed.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.qtp.AgentAdapter;
import com.fenvetro.qd.qtp.DistributorAdapter;
import com.fenvetro.qd.qtp.MessageConnector;
import com.fenvetro.qd.qtp.MessageConnectors;
import com.fenvetro.qd.stats.QDStats;
import com.fenvetro.tos.qdext.records.DataRecordHelper;
import com.fenvetro.tos.qdext.records.OrderFillRecord;
import com.fenvetro.tos.qdext.records.OrderRejectRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The multiplexor of the order fill and order reject feed: order-management systems send fills and
 * rejects as distributors to its distributor address, and whoever wants them subscribes as an agent
 * at its agent address, by account; they travel on the server's stream collector. The server itself
 * takes the fills and rejects of its accounts and logs them.
 */
public class OrderFeed {
    private static final Logging log = Logging.getLogging(OrderFeed.class);

    private final List<MessageConnector> connectors = new ArrayList<>();
    private final QDAgent agent;

    /**
     * @param agentAddress       where agents connect, such as {@code :7011}
     * @param distributorAddress where distributors connect, such as {@code :7015}
     */
    public OrderFeed(QDStream stream, Collection<String> accounts, String agentAddress, String distributorAddress) {
        stream.setEnableWildcards(true);
        agent = stream.agentBuilder().build();
        agent.setRecordListener(new RecordVisitor() {
            @Override
            public void visitOrderFillRecord(OrderFillRecord rec, RecordCursor cur) {
                log.info("Order fill of account " + DataRecordHelper.getRegionalSymbol(rec, cur) + ", order "
                    + rec.getOrderId(cur) + ": " + rec.getFilledQuantity(cur) + " filled, " + rec.getWorkingQuantity(cur)
                    + " working");
            }

            @Override
            public void visitOrderRejectRecord(OrderRejectRecord rec, RecordCursor cur) {
                log.info("Order reject of account " + DataRecordHelper.getRegionalSymbol(rec, cur) + ", order "
                    + rec.getOrderRejectId(cur));
            }
        });
        RecordBuffer subscription = RecordBuffer.getInstance(RecordMode.SUBSCRIPTION);
        for (String account : accounts) {
            OrderFillRecord.getInstance().subscribe(subscription, account);
            OrderRejectRecord.getInstance().subscribe(subscription, account);
        }
        agent.addSubscription(subscription);
        subscription.release();
        connectors.addAll(MessageConnectors.createMessageConnectors(new AgentAdapter.Factory(stream), agentAddress,
            QDStats.VOID));
        connectors.addAll(MessageConnectors.createMessageConnectors(new DistributorAdapter.Factory(stream),
            distributorAddress, QDStats.VOID));
        MessageConnectors.startMessageConnectors(connectors);
        log.info("Order feed: agents at " + agentAddress + ", distributors at " + distributorAddress);
    }

    public void close() {
        agent.close();
        MessageConnectors.stopMessageConnectors(connectors);
    }
}
