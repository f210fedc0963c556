// Stand-in for the chart engine (com.fenvetro.toschart): reads the bars of a symbol from the trade
// history that QD serves.
package com.fenvetro.toschart.central;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.data.ChartBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * Subscribes the trade history record of the aggregation period for the symbol, from the start of
 * the range, and hands every batch that arrives, merged with those before (removals taken out) and
 * oldest first, to the consumer. Closing it closes the agent.
 */
public final class QdBarsSubscription implements Closeable {
    private final QDAgent agent;
    private final Map<Long, ChartBar> bars;
    private final Consumer<List<ChartBar>> consumer;

    private QdBarsSubscription(QDAgent agent, Map<Long, ChartBar> bars, Consumer<List<ChartBar>> consumer) {
        this.agent = agent;
        this.bars = bars;
        this.consumer = consumer;
    }

    /**
     * Subscribes through the agent; returns null, leaving the agent untouched, when QD has no
     * trade history of the period.
     *
     * @param now      the time the range ends at
     * @param executor runs the reading of arriving records
     */
    public static QdBarsSubscription subscribe(QDAgent agent, String symbol, ChartAggregationPeriod period,
                                               ChartRange range, long now, Executor executor,
                                               Consumer<List<ChartBar>> consumer) {
        TradeHistoryRecord record = TradeHistoryRecord.getInstanceByAggregationPeriod(period.getPeriod().getPeriodIntervalMillis());
        if (record == null) {
            return null;
        }
        Map<Long, ChartBar> bars = new TreeMap<>();
        agent.setRecordListener(provider -> executor.execute(() -> {
            RecordBuffer buffer = new RecordBuffer();
            provider.retrieve(buffer);
            List<ChartBar> merged;
            synchronized (bars) {
                for (RecordCursor cursor = buffer.next(); cursor != null; cursor = buffer.next()) {
                    if (cursor.getRecord() == record && symbol.equals(cursor.getDecodedSymbol())) {
                        long time = record.getTime(cursor);
                        // A removal (as an empty snapshot is) takes the bar of its time away.
                        if (EventFlag.REMOVE_EVENT.in(cursor.getEventFlags())) {
                            bars.remove(time);
                            continue;
                        }
                        bars.put(time, new ChartBar(time, record.getOpen(cursor), record.getHigh(cursor),
                            record.getLow(cursor), record.getClose(cursor), record.getVolume(cursor)));
                    }
                }
                merged = new ArrayList<>(bars.values());
            }
            buffer.release();
            consumer.accept(merged);
        }));
        RecordBuffer subscription = new RecordBuffer(RecordMode.HISTORY_SUBSCRIPTION);
        record.subscribe(subscription, symbol, Math.max(range.getBeginDate(now), TimeDef.MIN_QD_TIME));
        agent.setSubscription(subscription);
        subscription.release();
        return new QdBarsSubscription(agent, bars, consumer);
    }

    /**
     * Merges bars that came another way (those the records had at a time stay) and hands all of
     * them, oldest first, to the consumer.
     */
    public void merge(List<ChartBar> more) {
        List<ChartBar> merged;
        synchronized (bars) {
            for (ChartBar bar : more)
                bars.putIfAbsent(bar.getTime(), bar);
            merged = new ArrayList<>(bars.values());
        }
        consumer.accept(merged);
    }

    @Override
    public void close() {
        agent.close();
    }
}
