// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

import com.ameritrade.jasom.margins.service.exceptions.MarginsError;

import java.util.Calendar;

/**
 * A request to the margin calculation, made at a date with a way of pricing.
 */
public abstract class MarginRequest {
    /**
     * Which prices the calculation uses: the securities' quotes (real time) or their closing
     * prices.
     */
    public enum Pricing {
        RealTime, Closing
    }

    private final Pricing pricing;
    private MarginsError.ErrorLevel errorLevel = MarginsError.ErrorLevel.Conditional;
    private Calendar requestDate = Calendar.getInstance();

    protected MarginRequest(Pricing pricing) {
        this.pricing = pricing;
    }

    public Pricing getPricing() { return pricing; }
    public MarginsError.ErrorLevel getErrorLevel() { return errorLevel; }
    public void setErrorLevel(MarginsError.ErrorLevel errorLevel) { this.errorLevel = errorLevel; }
    public Calendar getRequestDate() { return requestDate; }
    public void setRequestDate(Calendar requestDate) { this.requestDate = requestDate; }

    protected long getTime() {
        return requestDate == null ? System.currentTimeMillis() : requestDate.getTimeInMillis();
    }

    /**
     * Replaces the quotes of the account's securities by their closing prices for closing
     * pricing.
     */
    protected void preparePrices(Account account) {
        if (pricing != Pricing.Closing)
            return;
        for (Component c : account.getComponents()) {
            Security s = c.getSecurity();
            MarketQuote quote = s.getQuote() == null ? new MarketQuote() : s.getQuote().clone();
            quote.setLast(s.getClosingPrice());
            s.setQuote(quote);
        }
    }
}
