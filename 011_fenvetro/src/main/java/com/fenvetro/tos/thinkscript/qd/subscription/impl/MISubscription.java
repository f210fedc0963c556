/*
 * Holds one immutable request for candle history: a composite symbol, an aggregation period, begin
 * and end times in milliseconds, an optional subscriber and an underlying time-machine
 * subscription. Constructors take these values directly or read the symbol, period and begin date
 * from the subscriber, and build a new TimeMachineSubscription when none is given. The date range
 * and bar offset are read from the subscriber once, at construction. expands tells whether this
 * request already covers another, and equals and hashCode let instances serve as keys.
 */
package com.fenvetro.tos.thinkscript.qd.subscription.impl;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.functions.DateTimeHelper;
import com.fenvetro.tos.thinkscript.qd.subscription.MISubscriber;
import com.fenvetro.tos.thinkscript.qd.subscription.SubscriptionVisitor;
import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;

public class MISubscription implements TradeHistorySubscription {
    private static final Logging log = Logging.getLogging(MISubscription.class);

    public static final int ALL_AVAILABLE = 0;
    /**
     * Durations in milliseconds: MIN is 60,000, HOUR 3,600,000, DAY 86,400,000 and WEEK
     * 604,800,000, while MONTH is a fixed 30 days, 2,592,000,000.
     */
    public static final long MIN = 60000;
    public static final long HOUR = MIN * 60;
    public static final long DAY = HOUR * 24;
    public static final long WEEK = DAY * 7;
    public static final long MONTH = DAY * 30;

    private final CompositeCandleSymbol symbol;
    private final TimeMachineSubscription underlyingSubscription;
    private final ChartAggregationPeriod aggregation_period;
    private final long begin_date;
    private final long end_date;
    private final MISubscriber subscriber;
    /**
     * Set only from a non-null subscriber; without one it stays 0.
     */
    private int historicalBarsOffset;
    private final ChartRange dateRange;

    /**
     * Rejects a null underlying subscription or symbol with IllegalArgumentException and a null
     * aggregation period with NullPointerException. A null subscriber is allowed; it leaves the
     * range as ChartRange.NULL and the offset at 0.
     */
    public MISubscription(CompositeCandleSymbol symbol, ChartAggregationPeriod aggregation_period, long begin_date, long end_date, MISubscriber subscriber, TimeMachineSubscription underlyingSubscription) {
        if (underlyingSubscription == null)
            throw new IllegalArgumentException("Underlying subscription can't be null");

        this.underlyingSubscription = underlyingSubscription;
        this.symbol = symbol;
        if (this.symbol == null)
            throw new IllegalArgumentException("null symbol");
        if (aggregation_period == null)
            throw new NullPointerException("aggregation_period");
        this.aggregation_period = aggregation_period;
        this.begin_date = begin_date;
        this.end_date = end_date;
        this.subscriber = subscriber;
        if (subscriber != null) {
            dateRange = subscriber.getDateRange();
            historicalBarsOffset = subscriber.getHistoricalOffset();
        } else {
            dateRange = ChartRange.NULL;
        }
    }

    /**
     * Builds a new TimeMachineSubscription from the same symbol and period.
     */
    public MISubscription(CompositeCandleSymbol symbol, ChartAggregationPeriod aggregation_period, long begin_date, long end_date, MISubscriber subscriber) {
        this(symbol, aggregation_period, begin_date, end_date, subscriber, new TimeMachineSubscription(symbol, aggregation_period));
    }

    /**
     * Symbol, period and begin date come from the subscriber, so it cannot be null here.
     */
    public MISubscription(MISubscriber subscriber, long endDate, TimeMachineSubscription underlyingSubscription) {
        this(subscriber.getSymbol(), subscriber.getAggregationPeriod(), subscriber.getBeginDate(), endDate, subscriber, underlyingSubscription);
    }

    public MISubscription(MISubscriber subscriber, long endDate) {
        this(subscriber.getSymbol(), subscriber.getAggregationPeriod(), subscriber.getBeginDate(), endDate, subscriber,
            new TimeMachineSubscription(subscriber.getSymbol(), subscriber.getAggregationPeriod()));
    }

    /**
     * Uses the current clock time as the end date.
     */
    public MISubscription(MISubscriber subscriber) {
        this(subscriber, System.currentTimeMillis(),
            new TimeMachineSubscription(subscriber.getSymbol(), subscriber.getAggregationPeriod()));
    }

    /**
     * Works on any TradeHistorySubscription and returns its underlying subscription unchanged.
     */
    public static TimeMachineSubscription create(TradeHistorySubscription sub) {
        return sub.getUnderlyingSubscription();
    }

    @Override
    public String getExtendedSymbol() {
        return symbol.toString();
    }

    @Override
    public TimeMachineSubscription getUnderlyingSubscription() {
        return underlyingSubscription;
    }

    @Override
    public CompositeCandleSymbol getCompositeSymbol() {
        return symbol;
    }

    /**
     * @return symbol that subscription is for
     */
    @Override
    public String getBaseSymbol() {
        // A composite that isn't singular has no single base, so an empty string is returned;
        // otherwise the first component is the base.
        if (!symbol.isSingular()) //if symbol doesn't have base symbol
            return "";
        return symbol.getBaseComposite().getSymbol(0);
    }

    @Override
    public ChartAggregationPeriod getAggregationPeriod() {
        return aggregation_period;
    }

    @Override
    public long getBeginDate() {
        return begin_date;
    }

    @Override
    public int getHistoricalBarsOffset() {
        return historicalBarsOffset;
    }

    @Override
    public ChartRange getChartRange() {
        return dateRange;
    }

    @Override
    public long getEndDate() {
        return end_date;
    }

    @Override
    public MISubscriber getSubscriber() {
        return subscriber;
    }

    /**
     * True when this request covers that one: the same period instance, equal symbol and
     * subscriber, an interval that contains the other's, an offset at least as large, and a range
     * that starts no later. For example, begin 1000 and end 5000 expands begin 2000 and end 4000
     * when the rest matches. Both range begins are computed at the current time with this
     * request's symbol.
     */
    @Override
    public boolean expands(TradeHistorySubscription that) {
        return
            aggregation_period == that.getAggregationPeriod() &&
            (symbol == null ? that.getCompositeSymbol() == null : symbol.equals(that.getCompositeSymbol())) &&
                (subscriber == null ? that.getSubscriber() == null : subscriber.equals(that.getSubscriber())) &&
            this.begin_date <= that.getBeginDate() &&
            this.end_date >= that.getEndDate()
            && this.historicalBarsOffset >= that.getHistoricalBarsOffset()
            && this.dateRange.getBeginDate(System.currentTimeMillis(), symbol) <= that.getChartRange().getBeginDate(System.currentTimeMillis(), symbol)

            ;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MISubscription that = (MISubscription)o;

        // The period and the date range are compared by identity, not by equals.
        return aggregation_period == that.aggregation_period &&
            end_date == that.end_date && begin_date == that.begin_date &&
            (subscriber == null ? that.subscriber == null : subscriber.equals(that.subscriber)) &&
            (symbol == null ? that.symbol == null : symbol.equals(that.symbol))
            && this.historicalBarsOffset == that.historicalBarsOffset
            && this.dateRange == that.dateRange
            ;
    }

    @Override
    public int hashCode() {
        // dateRange is left out of the hash, which is allowed because equal instances still hash
        // alike; each long is folded by XOR of its high and low halves.
        int result = 17;
        result = 37*result + (symbol == null ? 0 : symbol.hashCode());
        result = 37*result + (aggregation_period == null ? 0 : aggregation_period.hashCode());
        result = 37*result + (int)(begin_date ^ (begin_date >>> 32));
        result = 37*result + (int)(end_date ^ (end_date >>> 32));
        result = 37*result + historicalBarsOffset;
        result = 37*result + (subscriber == null ? 0 : subscriber.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // A begin date of 0 prints as "from first bar" and an end date of Long.MAX_VALUE as "live
        // current time".
        return symbol +
            "{" + (begin_date != 0 ? DateTimeHelper.formatSimpleDateTime(begin_date) : "from first bar") +
            " to " + (end_date != Long.MAX_VALUE ? DateTimeHelper.formatSimpleDateTime(end_date) : "live current time") +
            " every " + aggregation_period + "} hashcode = " + hashCode() +
            " original begin date = " + DateTimeHelper.formatSimpleDateTime(end_date)
            ;
    }
    @Override
    public void accept(SubscriptionVisitor visitor) {
        // Double dispatch: the visitor's overload for MISubscription is chosen.
        visitor.visit(this);
    }
}
