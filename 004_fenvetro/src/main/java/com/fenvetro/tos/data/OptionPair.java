/*
 * Holds a call and a put that the constructor checks are non-null and of type CALL and PUT.
 * Series-level answers (underlying, expiration, SPC, DV, strike, settlement, additional
 * underlyings) are read from the call alone, so the put's values for these are never consulted.
 * The ExpirationDate is built lazily and kept in a transient field, so it is rebuilt after
 * deserialization.
 */
package com.fenvetro.tos.data;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.util.TradingTime;

import java.io.Serializable;

public class OptionPair implements Serializable {

    private static final long serialVersionUID = 1514941249135309288L;

    private final Instrument call;
    private final Instrument put;
    private transient ExpirationDate expirationDate;

    /**
     * A null leg throws NullPointerException and a wrong type throws IllegalArgumentException; it
     * does not check that the two legs share a strike or expiration.
     */
    public OptionPair(Instrument call, Instrument put) {
        if (call == null) {
            throw new NullPointerException("Call is null.");
        }
        if (put == null) {
            throw new NullPointerException("Put is null.");
        }
        if (call.getOptionType() != OptionType.CALL) {
            throw new IllegalArgumentException("Call option expected.");
        }
        if (put.getOptionType() != OptionType.PUT) {
            throw new IllegalArgumentException("Put option expected.");
        }
        this.call = call;
        this.put = put;
    }

    public Instrument getCallInstrument() {
        return call;
    }

    public Instrument getPutInstrument() {
        return put;
    }

    public String getUnderlyingSymbol() {
        return call.getUnderlyingSymbol();
    }

    public long getExpiration() {
        return call.getExpiration();
    }

    private SettlementType getSettlementType() {
        return call.getSettlementType();
    }

    private ExpirationStyle getExpirationStyle() {
        return call.getExpirationStyle();
    }

    public ExpirationDate getExpirationDate() {
        // Built on first use from the call's expiration, style, settlement and format details,
        // then reused.
        if (expirationDate == null) {
            expirationDate = new ExpirationDate(getExpiration(), null, getExpirationStyle(), getSettlementType(),
                    ExpirationDate.FormatDetails.create(getCallInstrument()));
        }
        return expirationDate;
    }

    public int getDaysToLastTradingDay() {
        // One less than getDaysToExpiration, both measured from TradingTime's current millis.
        return PricingParameters.daysToExpiration(getExpiration(), TradingTime.getMillis()) - 1;
    }

    public int getDaysToExpiration() {
        return PricingParameters.daysToExpiration(getExpiration(), TradingTime.getMillis());
    }

    public double getSPC() {
        return call.getSPC();
    }

    public double getDV() {
        return call.getDV();
    }

    public double getUnderlyingFactor() {
        return call.getUnderlyingFactor();
    }

    public String getAdditionalUnderlyings() {
        return call.getAdditionalUnderlyings();
    }

    public double getStrike() {
        return call.getStrike();
    }

    public double getCoercedStrike(CoercedStrikeCalculator coercedStrikeCalculator) {
        return call.getCoercedStrike(coercedStrikeCalculator);
    }

    @Override
    public String toString() {
        // Formats as the call symbol, a slash, then the put symbol.
        return call.getSymbol() + "/" + put.getSymbol();
    }
}
