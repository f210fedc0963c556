package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordProvider;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.qdext.records.TimeAndSaleRecord;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.qd.HistoryDataListener;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.ui.user.tsales.TimeSalesEntity;
import com.fenvetro.tos.util.TimeDef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * For QuoteData: the time and sales of the symbols that {@link TimeSalesAgent}s subscribe to, from
 * the start of the current trading day on.
 * <p>
 * Each symbol's trades come from the history of its time and sale record, kept by their time and
 * sequence: a record flagged {@link EventFlag#SNAPSHOT_BEGIN} starts the symbol's trades anew, one
 * flagged {@link EventFlag#REMOVE_EVENT} removes the trade of its time and sequence, and a new
 * trade (neither of the two lowest flag bits of its Flags set) is added. Agents of a symbol whose
 * trades changed are told so.
 */
public class TimeSalesCentral extends BaseCentral<TimeSalesAgent> implements HistoryDataListener {

    public static final PropertyKey<TimeSalesCentral> KEY = new PropertyKey<>(TimeSalesCentral.class, false);

    private static final TimeAndSaleRecord RECORD = TimeAndSaleRecord.getInstance();

    private final QDCentralAgent qdAgent;

    /**
     * Trades of each subscribed symbol, keyed by their QD time and sequence.
     */
    private final Map<String, TreeMap<Long, TimeSalesEntity>> data = new HashMap<>();

    public TimeSalesCentral(ContextDescriptor cd) {
        super(cd, KEY);
        qdAgent = new QDCentralAgent(cd);
        qdAgent.setHistoryListener(this);
    }

    /**
     * Returns the trades of the symbol known so far, oldest first; never null.
     */
    public List<TimeSalesEntity> getCurrentData(String symbol) {
        TreeMap<Long, TimeSalesEntity> trades = data.get(symbol);
        return trades == null ? Collections.emptyList() : new ArrayList<>(trades.values());
    }

    /**
     * Subscribes to the symbols of the agents and forgets the trades of the others.
     */
    @Override
    protected void resubscribeNow() {
        Set<String> symbols = new HashSet<>();
        for (TimeSalesAgent agent : agents) {
            String symbol = agent.getSubscription();
            if (symbol != null && !symbol.isEmpty())
                symbols.add(symbol);
        }
        data.keySet().retainAll(symbols);
        long dayStart = TimeDef.SERVER.today().day_start;
        RecordBuffer sb = RecordBuffer.getInstance(RecordMode.HISTORY_SUBSCRIPTION);
        for (String symbol : symbols)
            RECORD.subscribe(sb, symbol, dayStart);
        qdAgent.setHistorySubscription(sb);
        sb.release();
    }

    @Override
    public void historyDataAvailable(RecordProvider provider) {
        Set<String> updated = new HashSet<>();
        new RecordVisitor() {
            @Override
            public void visitTimeAndSaleRecord(TimeAndSaleRecord rec, RecordCursor cur) {
                String symbol = DataRecordImpl.getTickerSymbol(cur);
                int flags = cur.getEventFlags();
                TreeMap<Long, TimeSalesEntity> trades = data.get(symbol);
                // Records of a symbol no agent subscribes to any more are dropped.
                if (trades == null) {
                    if (!isSubscribed(symbol))
                        return;
                    data.put(symbol, trades = new TreeMap<>());
                }
                if (EventFlag.SNAPSHOT_BEGIN.in(flags))
                    trades.clear();
                long index = cur.getTime();
                if (EventFlag.REMOVE_EVENT.in(flags)) {
                    trades.remove(index);
                } else if ((rec.getFlags(cur) & 3) == 0) {
                    trades.put(index, new TimeSalesEntity(symbol, rec.getTime(cur), rec.getSequence(cur),
                        rec.getPrice(cur), (long) rec.getSize(cur), rec.getExchange(cur), rec.getBidPrice(cur),
                        rec.getAskPrice(cur)));
                }
                updated.add(symbol);
            }
        }.processData(provider);
        for (TimeSalesAgent agent : agents) {
            if (updated.contains(agent.getSubscription()))
                agent.fireTimeSalesUpdated();
        }
    }

    private boolean isSubscribed(String symbol) {
        for (TimeSalesAgent agent : agents) {
            if (symbol.equals(agent.getSubscription()))
                return true;
        }
        return false;
    }
}
