/*
 * Gathers static helpers for QD messaging: readable dumps of subscriptions and raw byte packets,
 * subscription filters for records and watch list types, and wiring of agent and distributor
 * streams to a multiplexor over message connectors. All of them share one data scheme and symbol
 * codec. setupAgent and setupDistributor each build a stream, start connectors for the given
 * address and append them to the caller's list. They then build the agent or distributor on that
 * stream, and the distributor side also reports each new subscription through a semaphore.
 */
package com.fenvetro.tos.util;

import com.fenvetro.qd.DataIterator;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDContract;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.QDFactory;
import com.fenvetro.qd.QDFilter;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.SubscriptionBuffer;
import com.fenvetro.qd.SubscriptionFilter;
import com.fenvetro.qd.SubscriptionVisitor;
import com.fenvetro.qd.SymbolCodec;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordListener;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.qtp.AgentAdapter;
import com.fenvetro.qd.qtp.ByteArrayParser;
import com.fenvetro.qd.qtp.DistributorAdapter;
import com.fenvetro.qd.qtp.MessageConnector;
import com.fenvetro.qd.qtp.MessageConnectors;
import com.fenvetro.qd.qtp.MessageConsumerAdapter;
import com.fenvetro.qd.qtp.MessageType;
import com.fenvetro.qd.stats.QDStats;
import com.fenvetro.qd.util.SubscriptionProcessor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimCodecHolder;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.qdext.scanner.WatchList;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.Semaphore;

public class QDUtil {
    private static final DataScheme SCHEME = ThinkorswimDataScheme.getInstance();
    private static final SymbolCodec CODEC = ThinkorswimCodecHolder.CODEC;
    private static final QDFactory QD_FACTORY = QDFactory.getDefaultFactory();

    /**
     * One parser per thread, because a parser keeps buffered bytes between addBytes and
     * removeBytes and must not be shared across concurrent toString calls.
     */
    private static final ThreadLocal<ByteArrayParser> PARSER = new ThreadLocal<>() {
        @Override protected ByteArrayParser initialValue() {
            return new ByteArrayParser(SCHEME);
        }
    };

    private QDUtil() {} // do not create

    // ==================== printing ====================

    public static String toString(RecordBuffer sub) {
        // TreeSet sorts the record:symbol strings and drops duplicates, giving stable output
        // regardless of buffer order.
        SortedSet<String> symbols = new TreeSet<>();
        RecordCursor cur;
        // Iterating moves the buffer position, so it is saved here and restored after the loop,
        // leaving the buffer readable by the caller again.
        long position = sub.getPosition();
        while ((cur = sub.next()) != null) {
            symbols.add(cur.getRecord() + ":" + CODEC.decode(cur.getCipher(), cur.getSymbol()));
        }
        sub.setPosition(position);
        return symbols.toString();
    }

    public static String toString(SubscriptionBuffer sub) {
        SortedSet<String> symbols = new TreeSet<>();
        sub.examineSubscription(new SubscriptionVisitor() {
            // Reporting capacity on every check lets the whole subscription be visited in this
            // single examineSubscription call.
            @Override public boolean hasCapacity() {
                return true;
            }

            @Override public void visitRecord(DataRecord record, int cipher, String symbol, long time) {
                symbols.add(record + ":" + CODEC.decode(cipher, symbol));
            }
        });
        return symbols.toString();
    }

    public static String toString(BytePacket packet) {
        final StringBuilder sb = new StringBuilder("BytePacket:");
        final ByteArrayParser parser = PARSER.get();
        try {
            // The packet's slice is queued into this thread's parser and then parsed; each data
            // message appends its type, followed by one line per record with its decoded symbol.
            parser.addBytes(packet.getBuffer(), packet.getOffset(), packet.getLength());
            parser.parse(new MessageConsumerAdapter() {
                @Override protected void processData(DataIterator it, MessageType type) {
                    sb.append("\n\t").append(type);
                    DataRecord record;
                    while ((record = it.nextRecord()) != null) {
                        String symbol = CODEC.decode(it.getCipher(), it.getSymbol());
                        sb.append("\n\t\t").append(record).append(" @ ").append(symbol);
                    }
                }
            });
            // If the parser consumed fewer bytes than the packet holds, for example 40 of 50, the
            // dump is flagged as invalid format instead of throwing.
            if (parser.getProcessed() != packet.getLength())
                sb.append("\ninvalid format!");
        } finally {
            // Runs even when parsing throws, dropping the consumed bytes so the reused parser does
            // not start the next call with them.
            parser.removeBytes(parser.getProcessed());
        }
        return sb.toString();
    }

    // ==================== filters ====================

    /**
     * Returns a filter that selects a set of records.
     * @param record the first record in a set.
     * @param records the rest of the records in the set.
     */
    public static SubscriptionFilter createRecordFilter(DataRecord record, DataRecord... records) {
        return QDFilterBuilder.RECORD_FILTER.createFilter(record, records);
    }

    @Deprecated
    public static SubscriptionFilter createCompositeFilter(String spec) {
        return BaseQDUtil.createCompositeFilter(spec);
    }

    /**
     * @deprecated Use {@link #createRecordFilter} instead.
     */
    @Deprecated
    public static SubscriptionFilter createRecordTypeFilter(MarketFieldRecord record, MarketFieldRecord... records) {
        return BaseQDUtil.createRecordTypeFilter(record, records);
    }

    /**
     * Returns a filter that selects a set of {@link WatchList.Type watch list types}.
     * @param type the first watch list type in a set.
     * @param types the rest of the watch list types in the set.
     */
    public static SubscriptionFilter createWatchListTypeFilter(WatchList.Type type, WatchList.Type... types) {
        return QDFilterBuilder.WATCH_LIST_TYPE_FILTER.createFilter(type, types);
    }

    public static void iterateFields(DataRecord record, DataIterator db) {
        // Reads and discards every int field, then every object field, only to move the iterator
        // past this record's values without using them.
        for (int j = 0; j < record.getIntFieldCount(); j++)
            db.nextIntField();
        for (int j = 0; j < record.getObjFieldCount(); j++)
            db.nextObjField();
    }

    // ==================== connectors ====================

    public static QDAgent setupAgent(String agentUrl, List<MessageConnector> connectors, RecordListener recordListener) {
        final QDStream agentStream = (QDStream) QD_FACTORY.streamBuilder()
            .withScheme(SCHEME)
            .withStats(QDStats.VOID)
            .build();
        // Wildcards are enabled before any connector starts on the stream.
        agentStream.setEnableWildcards(true);
        connectAgentToMultiplexor(agentStream, agentUrl, connectors);
        // The agent is built only after the connectors are running, and the listener is attached
        // before the agent is returned.
        final QDAgent agent = agentStream.agentBuilder().build();
        agent.setRecordListener(recordListener);
        return agent;
    }

    public static void connectAgentToMultiplexor(
        QDStream agentStream, String agentUrl, List<MessageConnector> connectors)
    {
        DistributorAdapter.Factory distributorFactory = new DistributorAdapter.Factory(agentStream);
        // One address may yield several connectors; all are appended to the caller's list, which
        // must therefore be mutable, and then started.
        final List<MessageConnector> distributorConnectors = MessageConnectors.createMessageConnectors(
            MessageConnectors.configurableFactory(distributorFactory), agentUrl, QDStats.VOID);
        connectors.addAll(distributorConnectors);
        MessageConnectors.startMessageConnectors(distributorConnectors);
    }

    public static QDDistributor setupDistributor(
        String distributorUrl, List<MessageConnector> connectors, DataRecordImpl record, Semaphore subscriptionsReceived)
    {
        final QDStream distributorStream = (QDStream) QD_FACTORY.streamBuilder()
            .withScheme(SCHEME)
            .withStats(QDStats.VOID)
            .build();
        distributorStream.setEnableWildcards(true);
        connectDistributorToMultiplexor(distributorStream, distributorUrl, connectors);

        // Runnable::run executes callbacks on the notifying thread itself. Each added subscription
        // releases one permit, so a caller can acquire on the semaphore to wait for a given number
        // of subscriptions. Removals are ignored.
        final SubscriptionProcessor sp =
            new SubscriptionProcessor(Runnable::run, QDContract.STREAM) {
                @Override protected void processAddedSubscription(RecordSource sub) {
                    System.out.println("Subscription received");
                    subscriptionsReceived.release();
                }
                @Override protected void processRemovedSubscription(RecordSource sub) {}
            };
        // Only the single given record passes the filter, since createRecordFilter receives no
        // further records.
        final QDDistributor distributor = distributorStream.distributorBuilder()
            .withFilter(QDFilter.fromFilter(createRecordFilter(record), SCHEME))
            .build();
        // Attaches the processor to the finished distributor so that its added-subscription
        // callbacks begin.
        sp.startProcessing(distributor);
        return distributor;
    }

    private static void connectDistributorToMultiplexor(
        QDStream distributorStream, String distributorUrl, List<MessageConnector> connectors)
    {
        // Mirrors connectAgentToMultiplexor, using an agent adapter over the distributor stream;
        // the created connectors are likewise appended to the caller's list and started.
        AgentAdapter.Factory agentFactory = new AgentAdapter.Factory(distributorStream);
        final List<MessageConnector> agentConnectors = MessageConnectors.createMessageConnectors(
            MessageConnectors.configurableFactory(agentFactory), distributorUrl, QDStats.VOID);
        connectors.addAll(agentConnectors);
        MessageConnectors.startMessageConnectors(agentConnectors);
    }
}
