/*
 * Holds one quote snapshot for a symbol: fifteen numeric fields in a double array where NaN means
 * unset, plus an exchange char and trade and bid times in seconds. updateAllValues merges another
 * packet over this one, taking only its set values and nonzero times. The implied volatility and
 * delta getters first overwrite those fields for symbols that are not options. isBadTrade and
 * isBadQuote check the fields against a TradingHoursTracker for the trading-day start and the
 * current time, and both skip every check when negative quotes are allowed for the symbol.
 */
package com.fenvetro.tos.utilities;

import com.fenvetro.tos.util.CommonDateFormatters;
import com.fenvetro.tos.util.InstrumentFormatters;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.Arrays;

public final class QuotationPacket {
    /**
     * isBadQuote treats a zero bid on an option as bad while the bid time is less than this many
     * seconds old. With current time 1000 and bid time 950, the quote is bad; with bid time 930,
     * it is not.
     */
    private static final int ZERO_BID_PERMANENT_TIME_SECS = 60;
    /**
     * Slots in values; the indexes run 0 to 14, so the array size of 15 must stay one above the
     * highest index.
     */
    private static final int ASK_PRICE = 0;
    private static final int BID_PRICE = 1;
    private static final int LAST_PRICE = 2;
    private static final int VOLATILITY_INDEX = 3;
    private static final int FRONT_VOL = 4;
    private static final int BACK_VOL = 5;
    private static final int VOL_DIFF = 6;
    private static final int IMP_VOL = 7;
    private static final int DELTA = 8;
    private static final int ASK_SIZE = 9;
    private static final int BID_SIZE = 10;
    private static final int SIZZLE_INDEX = 11;
    private static final int CLOSE_PRICE = 12;
    private static final int ARB_FREE_PRICE = 13;
    private static final int VOLUME = 14;

    /**
     * Every slot starts as NaN through clear(), which marks it as not yet received.
     */
    private final double[] values = new double[15];
    private String symbol;
    private char exchange;
    private int trade_time_secs;
    private int bid_time_secs;
    /**
     * When true, futures symbols bypass the bad-trade and bad-quote checks entirely.
     */
    private boolean negativePricesEnabled;

    public QuotationPacket() {
        this(true);
    }

    public QuotationPacket(boolean negativePricesEnabled) {
        // clear() leaves negativePricesEnabled alone, so a packet reused through clear() keeps its
        // flag.
        clear();
        this.negativePricesEnabled = negativePricesEnabled;
    }

    public void clear() {
        symbol = null;
        exchange = 0;
        trade_time_secs = 0;
        bid_time_secs = 0;
        Arrays.fill(values, Double.NaN);
    }

    /**
     * Symbol and exchange are always overwritten, even with null or 0. Numbers are copied only
     * when not NaN, so a packet carrying bid 1.5 and ask NaN updates the bid and keeps this
     * packet's ask. negativePricesEnabled is not copied.
     */
    public void updateAllValues(QuotationPacket packet) {
        this.symbol = packet.symbol;
        this.exchange = packet.exchange;
        // A time of 0 means the incoming packet has no time, so the previous one is kept.
        if (packet.trade_time_secs != 0) {
            this.trade_time_secs = packet.trade_time_secs;
        }
        if (packet.bid_time_secs != 0){
            this.bid_time_secs = packet.bid_time_secs;
        }
        for (int i = 0; i < packet.values.length; i++) {
            if (!Double.isNaN(packet.values[i])) {
                this.values[i] = packet.values[i];
            }
        }
    }


    public String getSymbol() {
        return symbol;
    }

    public char getExchange() {
        return exchange;
    }

    public int getTradeTimeSecs() {
        return trade_time_secs;
    }

    public int getBidTimeSecs() {
        return bid_time_secs;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public double getAskPrice() {
        return values[ASK_PRICE];
    }

    public void setAskPrice(double price) {
        values[ASK_PRICE] = price;
    }

    public void setBidTimeSecs(int bid_time_secs) {
        this.bid_time_secs = bid_time_secs;
    }

    public double getBidPrice() {
        return values[BID_PRICE];
    }

    public void setBidPrice(double price) {
        values[BID_PRICE] = price;
    }

    public double getClosePrice() {
        return values[CLOSE_PRICE];
    }

    public void setClosePrice(double price) {
        values[CLOSE_PRICE] = price;
    }

    public double getLastPrice() {
        return values[LAST_PRICE];
    }

    public void setLastPrice(double price) {
        values[LAST_PRICE] = price;
    }

    public double getVolatilityIndex() {
        return values[VOLATILITY_INDEX];
    }

    public void setVolatilityIndex(double volatility_index) {
        values[VOLATILITY_INDEX] = volatility_index;
    }

    public double getFrontVolatility() {
        return values[FRONT_VOL];
    }

    public void setFrontVolatility(double front_volatility) {
        values[FRONT_VOL] = front_volatility;
    }

    public double getBackVolatility() {
        return values[BACK_VOL];
    }

    public void setBackVolatility(double back_volatility) {
        values[BACK_VOL] = back_volatility;
    }

    public double getVolatilityDifference() {
        return values[VOL_DIFF];
    }

    public void setVolatilityDifference(double volatility_difference) {
        values[VOL_DIFF] = volatility_difference;
    }
    public double getVolume() {
        return values[VOLUME];
    }
    public void setVolume(double volume) {
        values[VOLUME] = volume;
    }

    /**
     * For non-option symbols this read replaces the stored value with the volatility index, so a
     * value set through setImpliedVolatility does not survive a read.
     */
    public double getImpliedVolatility() {
        recalculateVolatilityAndGreeks();
        return values[IMP_VOL];
    }

    public void setImpliedVolatility(double implied_volatility) {
        values[IMP_VOL] = implied_volatility;
    }

    /**
     * For non-option symbols the stored delta is replaced with 1.0 on every read.
     */
    public double getDelta() {
        recalculateVolatilityAndGreeks();
        return values[DELTA];
    }

    public void setDelta(double delta) {
        values[DELTA] = delta;
    }

    public double getAskSize() {
        return values[ASK_SIZE];
    }

    public void setAskSize(double size) {
        values[ASK_SIZE] = size;
    }

    public double getBidSize() {
        return values[BID_SIZE];
    }

    public void setBidSize(double size) {
        values[BID_SIZE] = size;
    }

    public double getSizzleIndex() {
        return values[SIZZLE_INDEX];
    }

    public void setSizzleIndex(double sizzle) {
        values[SIZZLE_INDEX] = sizzle;
    }

    public double getArbFreePrice() {
        return values[ARB_FREE_PRICE];
    }

    /**
     * Writes the same slot that getArbFreePrice reads.
     */
    public void setArbFreeMarkPrice(double arbFreeMarkPrice) {
        this.values[ARB_FREE_PRICE] = arbFreeMarkPrice;
    }

    /**
     * Appends text of the form "SYM (L=.. LT=.. B=.. BS=.. BT=.. A=.. AS=..)", with the symbol
     * combined with the exchange char by SymbolUtil.
     */
    public void appendQuotes(StringBuilder sb) {
        sb.append(SymbolUtil.setExchange(symbol, exchange)).append(" ");
        sb.append("(L=").append(InstrumentFormatters.formatVolume(getLastPrice()));
        sb.append(" LT=").append(CommonDateFormatters.formatDateTime(getTradeTime()));
        sb.append(" B=").append(InstrumentFormatters.formatPrice(getBidPrice()));
        sb.append(" BS=").append(InstrumentFormatters.formatVolume(getBidSize()));
        // Casting to long before multiplying keeps the conversion to milliseconds from overflowing
        // int; for example, 1,700,000,000 seconds times 1000 is far beyond the int range.
        sb.append(" BT=").append(CommonDateFormatters.formatDateTime(((long)getBidTimeSecs()) * 1000L));
        sb.append(" A=").append(InstrumentFormatters.formatPrice(getAskPrice()));
        sb.append(" AS=").append(InstrumentFormatters.formatVolume(getAskSize()));
        sb.append(")");
    }

    private long getTradeTime() {
        return ((long)getTradeTimeSecs()) * 1000L;
    }

    public void setTradeTimeSecs(int trade_time_secs) {
        this.trade_time_secs = trade_time_secs;
    }

    public void setExchange(char exchange) {
        this.exchange = exchange;
    }

    /**
     * Option symbols keep their stored implied volatility and delta; any other symbol gets the
     * volatility index and a delta of 1.0.
     */
    private void recalculateVolatilityAndGreeks(){
        if (!SymbolUtil.isOptionSymbol(getSymbol())) {
            setImpliedVolatility(getVolatilityIndex());
            setDelta(1.0);
        }
    }

    @Override
    public String toString() {
        return "QuotationPacket{" +
                "symbol='" + symbol + '\'' +
                ", exchange=" + exchange +
                ", trade_time_secs=" + trade_time_secs +
                ", bid_time_secs=" + bid_time_secs +
                ", values=" + Arrays.toString(values) +
                '}';
    }

    /**
     * Bad when last is NaN or not positive, or when ask, bid or close is negative; NaN compares
     * false, so unset ask, bid or close pass. For symbols that are neither futures nor forex, a
     * nonzero trade time before the trading-day start is also bad. Because && binds tighter than
     * ||, the tracker is consulted only in that last case, and TradingHoursTrackerImpl throws
     * IllegalStateException there when it has no regular schedule.
     */
    public boolean isBadTrade(TradingHoursTracker tradingHoursTracker) {
        if (isNegativeQuoteAllowed())
            return false;
        return Double.isNaN(getLastPrice()) || getLastPrice() <= 0 ||
                getAskPrice() < 0 || getBidPrice() < 0 || getClosePrice() < 0 ||
                !SymbolUtil.isFuturesSymbol(getSymbol()) && !SymbolUtil.isForexSymbol(getSymbol()) &&
                        getTradeTimeSecs() != 0 && getTradeTimeSecs() < tradingHoursTracker.getTradingDayStartSecs();
    }

    /**
     * Bid and ask prices and sizes must all be set, must not cross, and must not both be zero. A
     * zero price must pair with a zero size, and no price may be negative. Bid 0, size 0 with ask
     * 1.2, size 10 passes this part, as a one-sided quote.
     */
    public boolean isBadQuote(TradingHoursTracker tradingHoursTracker) {
        if (isNegativeQuoteAllowed())
            return false;
        boolean isBadBidAsk = Double.isNaN(getBidPrice()) || Double.isNaN(getAskPrice())
                || Double.isNaN(getBidSize()) || Double.isNaN(getAskSize())
                || getBidPrice() > getAskPrice()
                || getBidPrice() == 0 && getAskPrice() == 0
                || getBidSize() == 0 && getAskSize() == 0
                || (getBidPrice() == 0) != (getBidSize() == 0)
                || (getAskPrice() == 0) != (getAskSize() == 0)
                || getAskPrice() < 0 || getBidPrice() < 0 || getClosePrice() < 0 || getLastPrice() < 0;
        // A one-sided quote with a zero bid is always bad for non-options. For options it is bad
        // only while the bid time falls within the last ZERO_BID_PERMANENT_TIME_SECS, so a bid
        // time of 0 passes.
        boolean isBadTime = getBidPrice() == 0 && getAskPrice() > 0 &&
                (!SymbolUtil.isOptionSymbol(getSymbol()) ||
                        getBidTimeSecs() > tradingHoursTracker.getCurrentSecs() - ZERO_BID_PERMANENT_TIME_SECS);

        return isBadBidAsk || isBadTime || isEquityOptionAskTooLarge();
    }

    /**
     * Negative prices are allowed for "$" indicator symbols and for future spreads, and also for
     * futures when negativePricesEnabled is set.
     */
    private boolean isNegativeQuoteAllowed() {
        return isIndicatorSymbol() || SymbolUtil.isFutureSpreadSymbol(symbol) ||
                           negativePricesEnabled && SymbolUtil.isFuturesSymbol(symbol);
    }

    private boolean isIndicatorSymbol() {
        return symbol != null && symbol.startsWith("$");
    }

    /**
     * An equity option asking above 100000.0 marks the quote as bad.
     */
    private boolean isEquityOptionAskTooLarge() {
        return getAskPrice() > 100000.0 && SymbolUtil.isEquityOptionSymbol(getSymbol());
    }
}
