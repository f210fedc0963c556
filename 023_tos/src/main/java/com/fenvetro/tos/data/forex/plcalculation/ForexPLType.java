package com.fenvetro.tos.data.forex.plcalculation;

/**
 * Type of the forex profit/loss value.
 * <p>
 * Tells whether the P/L of this type is represented in converted form.
 */
public enum ForexPLType {

    /**
     * Ordinals index ForexPLResult, so reordering constants changes its layout and toString order.
     */
    UNREALIZED(false),
    IN_CONVERSION(true),
    CONVERTED(true),
    OTHER(false),
    ROLL_UNCONVERTED(false),
    ROLL_CONVERTED(true);

    /**
     * True for types whose value is already in the account's base currency.
     */
    private final boolean converted;

    /**
     * ForexPLType instance constructor.
     *
     * @param converted Should be true if value isn't unrealized.
     */
    ForexPLType(boolean converted) {
        this.converted = converted;
    }

    /**
     * Returns true when value of the calculated (closed) PL type is represented in
     * base currency of the account instead position currency.
     * And this value can't be changed by some rate.
     * For unrealized PL conversion (currency pair rate) is used to present the current value of account.
     */
    public boolean isConverted() {
        return converted;
    }
}
