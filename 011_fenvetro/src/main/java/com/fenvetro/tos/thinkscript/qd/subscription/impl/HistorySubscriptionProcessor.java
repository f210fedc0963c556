/*
 * Turns a history subscription into a QD history request. subscribe passes the subscription's
 * begin date to the static subscribeForHistory. That method builds the symbol to request and fills
 * a record buffer in history-subscription mode, adding corporate actions for single-component
 * symbols, then hands the buffer to the given agent. Unsubscribing changes nothing.
 */
package com.fenvetro.tos.thinkscript.qd.subscription.impl;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.chartdata.ChartDataUtils;
import com.fenvetro.tos.qdext.records.CandleRecord;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.thinkscript.qd.subscription.SubscriptionProcessor;
import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.toschart.util.ChartingTimeSequenceUtils;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.market.MarketEventSymbols;

import java.util.Date;

/**
 * This subscription processor performs subscribing for historical data;
 * unsubscribing does nothing.
 */
public class HistorySubscriptionProcessor implements SubscriptionProcessor {
    private static final Logging log = Logging.getLogging(HistorySubscriptionProcessor.class);

    static {
        // Debug output is switched off when the class loads, so the log line in
        // subscribeForHistory is normally silent.
        log.configureDebugEnabled(false);
    }

    @Override
    public void subscribe(DataRecordImpl record, TradeHistorySubscription subscription, QDAgent historyAgent) {
        long subscriptionTime = subscription.getBeginDate();
        subscribeForHistory(record, subscription, historyAgent, subscriptionTime);
    }

    /**
     * Common part of subscription for history
     *
     * @param record - for which subscription is making
     * @param subscription - incoming subscription
     * @param historyAgent - agent that receives the subscription
     * @param time - time to subscribe from
     */
    public static void subscribeForHistory(DataRecordImpl record, TradeHistorySubscription subscription, QDAgent historyAgent, long time) {

        CandleSymbol fullSymbol = subscription.getCompositeSymbol().getFullSymbol();
        String baseSymbol = SymbolUtil.restoreNamespace(fullSymbol.getBaseSymbol());
        // The namespace-restored base replaces the base part of the full candle symbol string, and
        // the symbol's attributes are kept.
        String symbolToSubscribe = MarketEventSymbols.changeBaseSymbol(fullSymbol.toString(), baseSymbol);
        
        // Only candle records carry the aggregation period as a symbol attribute; other record
        // types subscribe with the plain symbol.
        if (record instanceof CandleRecord) {
            symbolToSubscribe = subscription.getAggregationPeriod().getPeriod().changeAttributeForSymbol(symbolToSubscribe);
        }
        RecordBuffer sb = RecordBuffer.getInstance(RecordMode.HISTORY_SUBSCRIPTION);

        // Times before TimeDef.MIN_QD_TIME, including zero or negative values, are raised to that
        // minimum.
        time = Math.max(time, TimeDef.MIN_QD_TIME);
        record.subscribe(sb, symbolToSubscribe, time);

        // Corporate actions are added only for a single-component composite with a non-empty base,
        // after the start time is converted from milliseconds to the time-sequence form.
        if (subscription.getCompositeSymbol().getComponentCount() == 1 && !baseSymbol.isEmpty()) {
            long subscriptionQDTime = ChartingTimeSequenceUtils.getTimeSequenceFromMillis(time);
            ChartDataUtils.subscribeCorporateActions(sb, baseSymbol, subscriptionQDTime);
        }

        log.debug("Subscribing for historical data for " + symbolToSubscribe + "/" + record + " since " + new Date(time));
        // The buffer is released only after the agent has taken the subscription, and it must not
        // be used afterwards.
        historyAgent.setSubscription(sb);
        sb.release();
    }

    @Override
    public void unsubscribe(TradeHistorySubscription subscription) {
        // do nothing
    }
}
