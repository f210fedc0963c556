/*
 * Reads trade-history and candle records from a RecordProvider into a MarketDataHolder. The
 * inherited process walk dispatches each record to its visit method, and both kinds end in the
 * same readRecord call and shared record count.
 */
package com.fenvetro.tos.thinkscript.qd;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordProvider;
import com.fenvetro.tos.qdext.records.CandleRecord;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.tos.thinkscript.runtime.MarketDataHolder;
import com.fenvetro.toschart.util.QDTool;
import com.fenvetro.util.Utilities;
import com.fenvetro.util.qd.RecordProviderAdapter;

public class TradeHistoryRecordVisitor extends CorpActionsRecordVisitor {
    private static final Logging log = Logging.getLogging(TradeHistoryRecordVisitor.class);
    /**
     * Count at which one timing line is logged for the load.
     */
    private static final int REPORT_XXX_BARS = 100;

    private final MarketDataHolder holder;

    private TradeHistoryRecordVisitor(MarketDataHolder holder) {
        super(holder);
        this.holder = holder;
    }

    public static void readDataIntoDataHolder(RecordProvider provider, MarketDataHolder holder) {
        // The constructor is private, so this call is the only way to run a visitor, and each call
        // uses a new one.
        new TradeHistoryRecordVisitor(holder).process(RecordProviderAdapter.toRecordSource(provider));
    }

    public void visitTradeHistoryRecord(TradeHistoryRecord rec, RecordCursor cur) {
        visitDataRecord(rec, cur);
    }

    public void visitCandleRecord(CandleRecord rec, RecordCursor cur) {
        visitDataRecord(rec, cur);
    }

    private void visitDataRecord(DataRecordImpl rec, RecordCursor cur) {
        holder.readRecord(rec, cur);

        // recordsCount lives in the holder, so the count keeps going across separate calls for the
        // same holder.
        holder.recordsCount++;
        // The test is equality, so the message is written at most once per holder: when the 100th
        // record arrives, with the time since subscriptionTime.
        if (holder.recordsCount == REPORT_XXX_BARS && log.debugEnabled())
            log.trace(QDTool.getSymbol(cur) + ": " + rec.getName() + " " + REPORT_XXX_BARS + " bars loaded in " +
                Utilities.ms2string(System.currentTimeMillis() - holder.subscriptionTime));
    }
}
