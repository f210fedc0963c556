/*
 * Holds the per-leg quote state for one order: one QuotationPacket per leg for bid, ask, last and
 * arb-free values, a separate price array, and an ExecutionData built from the order. Every bid,
 * ask, last, size and price setter stamps quoteTime from the trading clock only when the new value
 * differs from the stored one, so quoteTime marks the last change, not the last call. Both arrays
 * are sized from the order's leg count, so every leg index must stay below it. initQuoteData names
 * a leg's symbol, has a QuoteMonitor fill the packet, then reports whether the result is usable.
 */
package com.fenvetro.tos.orders.autoexecutor.processing;

import com.fenvetro.logging.Logging;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.orders.autoexecutor.events.quotes.QuoteMonitor;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.tos.utilities.QuotationPacket;
import com.fenvetro.tos.utilities.TradingHoursTracker;

import java.util.Arrays;

public class QuoteData {
    private static final Logging log = Logging.getLogging(QuoteData.class);
    private ExecutionData executionData;

    /**
     * Only stored and returned here; callers set and read it.
     */
    private boolean stopTriggered;
    /**
     * Trading-clock millis of the most recent changed value; stays zero until the first change.
     */
    private long quoteTime;

    /**
     * Kept apart from the quote packets and filled with NaN by alloc, so a leg with no price set
     * reads NaN, not 0.
     */
    private final double[] price;
    private final QuotationPacket[] quotes;
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    static {
        log.configureDebugEnabled(false);
    }

    QuoteData(OrderData order, CoercedStrikeCalculator coercedStrikeCalculator) {
        quotes = new QuotationPacket[order.getLegsCount()];
        price = alloc(order.getLegsCount());

        this.coercedStrikeCalculator = coercedStrikeCalculator;
        for (int i = 0; i < order.getLegsCount(); i++) {
            quotes[i] = new QuotationPacket();
        }
        // executionData is still null here, so updateReport always builds one; the loop below
        // depends on that.
        updateReport(order);
        // Each leg price of the freshly built report starts as NaN.
        for (int i = 0; i < executionData.getLegsCount(); i++) {
            executionData.getLeg(i).setPrice(Double.NaN);
        }
    }

    public void setBidPrice(double value, int leg) {
        // The old value is read before it is overwritten; prices are compared with TosMath.equals,
        // while the size setters below use exact !=.
        if (!TosMath.equals(getBidPrice(leg), value)) {
            updateQuoteTime();
        }
        quotes[leg].setBidPrice(value);
    }

    public void setBidSize(double value, int leg) {
        if (quotes[leg].getBidSize() != value) {
            updateQuoteTime();
        }
        quotes[leg].setBidSize(value);
    }

    public void setAskPrice(double value, int leg) {
        if (!TosMath.equals(getAskPrice(leg), value)) {
            updateQuoteTime();
        }
        quotes[leg].setAskPrice(value);
    }

    public void setAskSize(double value, int leg) {
        if (quotes[leg].getAskSize() != value) {
            updateQuoteTime();
        }
        quotes[leg].setAskSize(value);
    }

    public void setLastPrice(double value, int leg) {
        if (!TosMath.equals(getLastPrice(leg), value)) {
            updateQuoteTime();
        }
        quotes[leg].setLastPrice(value);
    }

    public void setPrice(double value, int leg) {
        if (!TosMath.equals(getPrice(leg), value)) {
            updateQuoteTime();
        }
        price[leg] = value;
    }

    /**
     * Arb-free and symbol updates leave quoteTime untouched.
     */
    public void setArbFreePrice(double value, int leg) {
        quotes[leg].setArbFreeMarkPrice(value);
    }

    public double getBidPrice(int leg) {
        return quotes[leg].getBidPrice();
    }

    public double getAskPrice(int leg) {
        return quotes[leg].getAskPrice();
    }

    public double getLastPrice(int leg) {
        return quotes[leg].getLastPrice();
    }

    public double getPrice(int leg) {
        return price[leg];
    }

    public double getArbFreePrice(int leg) {
        return quotes[leg].getArbFreePrice();
    }

    public boolean isStopTriggered() {
        return stopTriggered;
    }

    public void setStopTriggered(boolean stopTriggered) {
        this.stopTriggered = stopTriggered;
    }

    public void setSymbol(String symbol, int leg) {
        quotes[leg].setSymbol(symbol);
    }

    public long getQuoteTime() {
        return quoteTime;
    }

    public ExecutionData getExecutionData() {
        return executionData;
    }

    public void updateReport(OrderData order) {
        // Rebuilds the report when none exists or its quantity differs from the order's working
        // quantity passed through TosMath.round3; the new report gets the unrounded working
        // quantity.
        if (executionData == null || !TosMath.equals(executionData.getQuantity(), TosMath.round3(order.getWorkingQuantity()))) {
            executionData = new ExecutionData(order, coercedStrikeCalculator, order.getWorkingQuantity());
        }
    }

    private void updateQuoteTime() {
        // Uses TradingTime rather than the system clock, so quote times follow the same clock as
        // the rest of the trading code.
        quoteTime = TradingTime.getMillis();
    }

    private static double[] alloc(int n) {
        double[] d = new double[n];
        Arrays.fill(d, Double.NaN);
        return d;
    }

    public boolean initQuoteData(String symbol, int leg, QuoteMonitor qm, TradingHoursTracker tradingHoursTracker) {
        // The symbol is stored before the monitor call, so the packet already carries it while the
        // monitor fills it.
        setSymbol(symbol, leg);
        qm.initQuoteData(symbol, leg, this);
        // Forex symbols, plain or NBBO, skip the trade check: a forex leg with a good quote and a
        // bad trade still returns true, while a stock leg in that state returns false.
        boolean isForexQuote = SymbolUtil.isForexSymbol(symbol) || SymbolUtil.isForexNbboSymbol(symbol);
        return !quotes[leg].isBadQuote(tradingHoursTracker) && (isForexQuote || !quotes[leg].isBadTrade(tradingHoursTracker));
    }
}
