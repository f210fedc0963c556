/*
 * Holds open positions and trading activities for the customer transaction details report. The
 * constructor sorts open positions by currency pair and trading activities by transaction time, in
 * place, on the lists passed in. Per-pair groupings, per-pair P/L and commission sums, and the
 * overall totals are computed lazily from those sorted lists on first call. They are cached in
 * transient fields, and the maps are TreeMaps keyed by Instrument, returned as unmodifiable views.
 */
package com.fenvetro.tos.forex.htmlreports.data;

import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.forex.htmlreports.ReportDef;
import com.fenvetro.tos.forex.htmlreports.params.ReportDateParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Data source for the customer transaction details report
 */
public class FxTransactionDetailsReportData extends ForexReportData {
    private static final long serialVersionUID = -7924887101527201030L;

    private final List<OpenPosition> fxOpenPositions;
    private final List<TradingActivity> tradingActivities;
    /**
     * Like the other lazy caches below, null until first use and null again after deserialization.
     */
    private transient Map<Instrument, List<TradingActivity>> groupedTradingActivities;

    private transient Map<Instrument, Double> netPl;
    private transient Map<Instrument, Double> netCommisions;
    private transient Double totalFpl;
    private transient Double totalNetPl;
    private transient Double totalNetCommission;

    private FxTransactionDetailsReportData(UserKey user,
                                          AccountIdentity ai,
                                          ReportDateParam reportStart,
                                          ReportDateParam reportEnd,
                                          List<OpenPosition> fxOpenPositions,
                                          List<TradingActivity> tradingActivities) {
        super(user, ai, ReportDef.Type.CUSTOMER_TRANSACTION_DETAILS, reportStart, reportEnd);
        this.fxOpenPositions = fxOpenPositions;
        this.tradingActivities = tradingActivities;
        // Sorts the caller's lists, not copies, so they must be modifiable. Collections.sort is
        // stable, so activities with equal times keep their given order, and the later groupings
        // inherit time order.
        Collections.sort(this.fxOpenPositions, OpenPosition.OPEN_POSITION_COMPARATOR);
        Collections.sort(this.tradingActivities, TradingActivity.TRADING_ACTIVITY_COMPARATOR);
    }

    public List<OpenPosition> getFxOpenPositions() {
        return fxOpenPositions;
    }

    /**
     * Builds the grouping in two passes. The first puts an empty list under each currency pair,
     * with a repeated pair just replacing a list that is still empty. The second appends every
     * activity to its pair's list. Because the activities are already in time order, each group is
     * too, and the TreeMap orders the pairs by Instrument's compareTo.
     */
    public Map<Instrument, List<TradingActivity>> getTradingActivities() {
        if (groupedTradingActivities == null) {
            groupedTradingActivities = new TreeMap<>();
            for (TradingActivity ta : tradingActivities) {
                groupedTradingActivities.put(ta.getCurrencyPair(), new ArrayList<TradingActivity>());
            }

            for (TradingActivity ta : tradingActivities) {
                groupedTradingActivities.get(ta.getCurrencyPair()).add(ta);
            }
        }
        return Collections.unmodifiableMap(groupedTradingActivities);
    }

    /**
     * Sums fpl over open positions only; trading activities add nothing to it.
     */
    public double getTotalFpl() {
        if (totalFpl == null) {
            totalFpl = 0.0;
            for (OpenPosition op : fxOpenPositions)
                totalFpl += op.getFpl();
        }
        return totalFpl;
    }

    /**
     * Sums pl over every trading activity regardless of pair, so it matches the sum of the values
     * in getNetPl.
     */
    public double getTotalNetPl() {
        if (totalNetPl == null) {
            totalNetPl = 0.0;
            for (TradingActivity ta : tradingActivities)
                totalNetPl += ta.getPl();
        }
        return totalNetPl;
    }

    public double getTotalNetCommission() {
        if (totalNetCommission == null) {
            totalNetCommission = 0.0;
            for (TradingActivity ta : tradingActivities)
                totalNetCommission += ta.getCommission();
        }
        return totalNetCommission;
    }

    /**
     * The first pass seeds each pair with 0.0 so the lookup in the second pass never returns null,
     * which would fail when unboxed. For one pair with activities of pl 5.0 and -2.0, the entry
     * becomes 3.0.
     */
    public Map<Instrument, Double> getNetPl() {
        if (netPl == null) {
            netPl = new TreeMap<>();
            for (TradingActivity ta : tradingActivities)
                netPl.put(ta.getCurrencyPair(), 0.0);

            for (TradingActivity ta : tradingActivities)
                netPl.put(ta.getCurrencyPair(), netPl.get(ta.getCurrencyPair()) + ta.getPl());
        }
        return Collections.unmodifiableMap(netPl);
    }

    /**
     * Built the same way as getNetPl, accumulating commission per pair instead of pl.
     */
    public Map<Instrument, Double> getNetCommisions() {
        if (netCommisions == null) {
            netCommisions = new TreeMap<>();
            for (TradingActivity ta : tradingActivities)
                netCommisions.put(ta.getCurrencyPair(), 0.0);

            for (TradingActivity ta : tradingActivities)
                netCommisions.put(ta.getCurrencyPair(), netCommisions.get(ta.getCurrencyPair()) + ta.getCommission());
        }
        return Collections.unmodifiableMap(netCommisions);
    }

    public static class OpenPosition implements Serializable {
        /**
         * Orders positions by currency pair only; because the sort is stable, positions on the
         * same pair keep the order they were given in.
         */
        private static final Comparator<OpenPosition> OPEN_POSITION_COMPARATOR = new Comparator<OpenPosition>() {
            @Override
            public int compare(OpenPosition o1, OpenPosition o2) {
                return o1.currencyPair.compareTo(o2.currencyPair);
            }
        };
        private static final long serialVersionUID = 2066099907782246065L;

        private final Instrument currencyPair;
        private final boolean buy;
        private final double amount;
        private final double exchangeRate;
        private final double currentMarketRate;
        private final double margin;
        private final double fpl;

        public OpenPosition(Instrument currencyPair, boolean buy, double amount, double exchangeRate,
                double currentMarketRate, double margin, double fpl) {
            this.currencyPair = currencyPair;
            this.buy = buy;
            this.amount = amount;
            this.exchangeRate = exchangeRate;
            this.currentMarketRate = currentMarketRate;
            this.margin = margin;
            this.fpl = fpl;
        }

        public Instrument getCurrencyPair() {
            return currencyPair;
        }

        public boolean isBuy() {
            return buy;
        }

        public double getAmount() {
            return amount;
        }

        public double getExchangeRate() {
            return exchangeRate;
        }

        /**
         * The negated product of amount and rate: an amount of 1000 at rate 1.25 gives -1250.
         */
        public double getCounterCurrencyAmount() {
            return -amount * exchangeRate;
        }

        public double getCurrentMarketRate() {
            return currentMarketRate;
        }

        public double getMargin() {
            return margin;
        }

        public double getFpl() {
            return fpl;
        }
    }

    public static class TradingActivity implements Serializable {
        /**
         * Orders activities by transaction time only; it is private but reachable from the
         * enclosing class, whose constructor uses it.
         */
        private static final Comparator<TradingActivity> TRADING_ACTIVITY_COMPARATOR = new Comparator<TradingActivity>() {
            @Override
            public int compare(TradingActivity o1, TradingActivity o2) {
                return Long.compare(o1.transactionTime, o2.transactionTime);
            }
        };
        private static final long serialVersionUID = 5726616992895385023L;
        private final long transactionTime;
        private final Instrument currencyPair;
        private final OrderType orderType;
        private final boolean buy;
        private final double amount;
        private final double exchangeRate;
        private final long orderId;
        private final double commission;
        private final double pl;

        public TradingActivity(long transactionTime, Instrument currencyPair, OrderType orderType, boolean buy, double amount, double exchangeRate, long orderId, double commission, double pl) {
            this.transactionTime = transactionTime;
            this.currencyPair = currencyPair;
            this.orderType = orderType;
            this.buy = buy;
            this.amount = amount;
            this.exchangeRate = exchangeRate;
            this.orderId = orderId;
            this.commission = commission;
            this.pl = pl;
        }

        public long getTransactionTime() {
            return transactionTime;
        }

        public Instrument getCurrencyPair() {
            return currencyPair;
        }

        public OrderType getOrderType() {
            return orderType;
        }

        /**
         * Falls back to the text N/A when no order type is set, so a missing type yields text
         * instead of a null dereference.
         */
        public String getOrderTypeAbbreviation() {
            return orderType != null ? orderType.getAbbreviation() : "N/A";
        }

        public boolean isBuy() {
            return buy;
        }

        public double getAmount() {
            return amount;
        }

        public double getExchangeRate() {
            return exchangeRate;
        }

        /**
         * Same formula as in OpenPosition: an amount of 1000 at rate 1.25 gives -1250.
         */
        public double getCounterCurrencyAmount() {
            return -amount * exchangeRate;
        }

        public long getOrderId() {
            return orderId;
        }

        public double getCommission() {
            return commission;
        }

        public double getPl() {
            return pl;
        }
    }
}
