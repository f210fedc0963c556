// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

import java.io.Serializable;
import java.util.Objects;

/**
 * A security the margin rules value. Securities are equal when their cusips are.
 */
public abstract class Security implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Cusips of money market funds start with this prefix.
     */
    public static final String MONEY_MARKET_CUSIP_PREFIX = "9ZZZ";

    private String symbol;
    private String cusip;
    private String type;
    private double closingPrice;
    private Boolean marginable;
    private MarketQuote quote;
    private long expirationDateMillis;
    private double negativeEpr = Double.NaN;
    private double positiveEpr = Double.NaN;

    public String getSymbol() { return symbol; }
    public void setSymbol(String symbol) { this.symbol = symbol; }
    public String getCusip() { return cusip; }
    public void setCusip(String cusip) { this.cusip = cusip; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public double getClosingPrice() { return closingPrice; }
    public void setClosingPrice(double closingPrice) { this.closingPrice = closingPrice; }
    public MarketQuote getQuote() { return quote; }
    public void setQuote(MarketQuote quote) { this.quote = quote; }
    public long getExpirationDateMillis() { return expirationDateMillis; }
    public void setExpirationDateMillis(long expirationDateMillis) { this.expirationDateMillis = expirationDateMillis; }
    public double getNegativeEpr() { return negativeEpr; }
    public void setNegativeEpr(double negativeEpr) { this.negativeEpr = negativeEpr; }
    public double getPositiveEpr() { return positiveEpr; }
    public void setPositiveEpr(double positiveEpr) { this.positiveEpr = positiveEpr; }

    /**
     * @return whether the security has loan value; unknown (null) counts as marginable.
     */
    public Boolean isMarginable() {
        return marginable == null ? Boolean.TRUE : marginable;
    }

    public void setMarginable(boolean marginable) {
        this.marginable = marginable;
    }

    /**
     * @return the security options on this one are priced against: itself.
     */
    public Security getMainUnderlyingSecurity() {
        return this;
    }

    public boolean isOption() {
        return false;
    }

    public boolean isMoneyMarketFund() {
        return cusip != null && cusip.startsWith(MONEY_MARKET_CUSIP_PREFIX);
    }

    /**
     * @return money per point of price per unit of quantity.
     */
    public double getSecurityMultiplier() {
        return 1;
    }

    /**
     * @return the last price of the quote, or the closing price without a usable quote.
     */
    public double getPrice() {
        double last = quote == null ? Double.NaN : quote.getLast();
        return Double.isNaN(last) ? closingPrice : last;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Security))
            return false;
        Security other = (Security) o;
        return cusip != null ? cusip.equals(other.cusip) : other.cusip == null && Objects.equals(symbol, other.symbol);
    }

    @Override
    public int hashCode() {
        return cusip != null ? cusip.hashCode() : Objects.hashCode(symbol);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + symbol + "]";
    }
}
