/*
 * Holds one option time-and-sales row. The trade fields come from the record, and the underlying
 * price, implied volatility and delta are added by later calculation. A row can also turn itself
 * into a single-leg limit order.
 */
package com.fenvetro.tos.ui.user.acttrader.ots;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.enums.SpreadUtil;

import java.util.Collections;
import java.util.List;

public class OptionsTSHistoryData {

    private long time;
    private String symbol;
    /**
     * Stored as long, while the central sets it from the record size cast to int.
     */
    private long qty;
    private double price;
    /**
     * Exchange code as reported by the time-and-sale record.
     */
    private char exch;
    private double bid;
    private double ask;
    /**
     * Filled in by the calculator; it stays 0 until a calculation runs for this row.
     */
    private double impliedVolatility;
    private double delta;
    /**
     * Open price of the underlying's minute candle at or before the trade, or the underlying's
     * yesterday price when no candle is available.
     */
    private double underlyingPrice;
    private Instrument instrument;
    private boolean spread;
    /**
     * Empty for non-spread trades; for a spread it holds a localized label, or an empty string
     * when the exchange condition is not recognized.
     */
    private String spreadName;
    /**
     * Sequence number from the record; the comparator orders by time only and does not use it.
     */
    private int sequence;

    public Instrument getInstrument() {
        return instrument;
    }

    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public long getQty() {
        return qty;
    }

    public void setQty(long qty) {
        this.qty = qty;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public char getExch() {
        return exch;
    }

    public void setExch(char exch) {
        this.exch = exch;
    }

    public double getBid() {
        return bid;
    }

    public void setBid(double bid) {
        this.bid = bid;
    }

    public double getAsk() {
        return ask;
    }

    public void setAsk(double ask) {
        this.ask = ask;
    }

    public double getImpliedVolatility() {
        return impliedVolatility;
    }

    public void setImpliedVolatility(double impliedVolatility) {
        this.impliedVolatility = impliedVolatility;
    }

    public double getUnderlyingPrice() {
        return underlyingPrice;
    }

    public void setUnderlyingPrice(double underlyingPrice) {
        this.underlyingPrice = underlyingPrice;
    }

    public double getDelta() {
        return delta;
    }

    public void setDelta(double delta) {
        this.delta = delta;
    }

    public boolean isSpread() {
        return spread;
    }

    public void setSpread(boolean spread) {
        this.spread = spread;
    }

    public String getSpreadName() {
        return spreadName;
    }

    public void setSpreadName(String spreadName) {
        this.spreadName = spreadName;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Returns null when the instrument is not resolved or the quantity is zero. Otherwise it
     * builds one leg with this quantity and an undefined position effect, and a limit order priced
     * at the trade price.
     */
    public OrderData createOrder() {
        if (instrument == null || qty == 0) {
            return null;
        }
        List<OrderLeg> legs = Collections.singletonList(new OrderLeg(instrument, qty,
            PositionEffect.UNDEFINED, false, false));
        OrderData result = new OrderData(SpreadUtil.getSpread(legs), OrderType.LIMIT, legs);
        result.setPrice(price);
        return result;
    }
}
