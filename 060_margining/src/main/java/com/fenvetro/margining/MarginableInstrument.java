package com.fenvetro.margining;

/**
 * An instrument as the margin rules see it. Quantities of instruments are coerced to shares of
 * the underlying (contracts times {@link #getContractSize()}), and a coerced strike is the strike
 * per one such share.
 */
public interface MarginableInstrument {
    String getSymbol();

    String getUnderlyingSymbol();

    /**
     * @return the instrument this one derives from; an underlying returns itself.
     */
    MarginableInstrument getUnderlyingInstrument();

    MarginableInstrumentType getMarginableInstrumentType();

    /**
     * @return strike of an option as quoted, 0 for other instruments.
     */
    double getStrike();

    /**
     * @return strike per share of the underlying, as the given calculator coerces it.
     */
    double getCoercedStrike(CoercedStrikeCalculator coercedStrikeCalculator);

    /**
     * @return shares of the underlying per contract.
     */
    double getContractSize();

    /**
     * @return money value of one point of price per contract.
     */
    double getMultiplier();

    /**
     * @return shares per contract (same as the contract size for most instruments).
     */
    double getSPC();

    /**
     * @return deliverable value (dollars per point) of one contract.
     */
    double getDV();

    /**
     * @return the extra deliverables of a non-standard option in the text form the volatility
     * data keys series by; null for none.
     */
    String getAdditionalUnderlyings();

    /**
     * @return expiration day (days since 1970-01-01) of an option, 0 if none.
     */
    int getExpirationDayId();

    /**
     * @param currentTime time in milliseconds to count from.
     * @return fractional days left until the expiration used by the pricing math.
     */
    double getDaysToExpirationMillis(long currentTime);
}
