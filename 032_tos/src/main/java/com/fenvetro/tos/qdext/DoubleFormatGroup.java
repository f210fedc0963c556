/*
 * Picks the display format for a kind of number from the instrument's tick increment. Each
 * constant holds five formats, one for decimal increments and one each for 1/32, 1/64, 1/128 and
 * 1/256. getFormat matches the increment against those four fractions before falling back to the
 * decimal format. The style argument changes the result only for 1/32 and 1/64 increments.
 */
package com.fenvetro.tos.qdext;

import com.fenvetro.tos.math.TosMath;

public enum DoubleFormatGroup {
    QUOTE(DoubleFormat.QUOTE, DoubleFormat.QUOTE_32ND, DoubleFormat.QUOTE_64ND, DoubleFormat.QUOTE_128ND, DoubleFormat.QUOTE_256ND),
    PRICE(DoubleFormat.PRICE, DoubleFormat.PRICE_32ND, DoubleFormat.PRICE_64ND, DoubleFormat.PRICE_128ND, DoubleFormat.PRICE_256ND),
    NET_CHANGE(DoubleFormat.NET_CHANGE, DoubleFormat.NET_CHANGE_32ND, DoubleFormat.NET_CHANGE_64ND, DoubleFormat.NET_CHANGE_128ND, DoubleFormat.NET_CHANGE_256ND),
    PRICE_ADJUSTMENT(DoubleFormat.PRICE_ADJUSTMENT, DoubleFormat.PRICE_ADJUSTMENT_32ND, DoubleFormat.PRICE_ADJUSTMENT_64ND, DoubleFormat.PRICE_ADJUSTMENT_128ND, DoubleFormat.PRICE_ADJUSTMENT_256ND),
    STRIKE(DoubleFormat.STRIKE, DoubleFormat.STRIKE_32ND, DoubleFormat.STRIKE_64ND, DoubleFormat.STRIKE_128ND, DoubleFormat.STRIKE_256ND),
    AXIS_LABEL(DoubleFormat.AXIS_LABEL, DoubleFormat.AXIS_LABEL_32ND, DoubleFormat.AXIS_LABEL_64ND, DoubleFormat.AXIS_LABEL_128ND, DoubleFormat.AXIS_LABEL_256ND),
    VOLATILITY(DoubleFormat.VOLATILITY),
    DOUBLE3(DoubleFormat.DOUBLE3),
    GREEKS(DoubleFormat.GREEKS),
    PERCENT_ADJUSTMENT(DoubleFormat.PERCENT_ADJUSTMENT),
    INTEGER_QUANTITY(DoubleFormat.INTEGER_QUANTITY),
    PERCENT(DoubleFormat.PERCENT),
    MONEY(DoubleFormat.MONEY);

    private final DoubleFormat x10Format;
    private final DoubleFormat x32Format;
    private final DoubleFormat x64Format;
    private final DoubleFormat x128Format;
    private final DoubleFormat x256Format;


    DoubleFormatGroup(DoubleFormat x10Format, DoubleFormat x32Format, DoubleFormat x64Format, DoubleFormat x128Format, DoubleFormat x256Format) {
        this.x10Format = x10Format;
        this.x32Format = x32Format;
        this.x64Format = x64Format;
        this.x128Format = x128Format;
        this.x256Format = x256Format;
    }

    /**
     * Groups without fractional variants store one format in all five slots, so getFormat returns
     * that format whatever the increment is.
     */
    DoubleFormatGroup(DoubleFormat format) {
        this.x10Format = format;
        this.x32Format = format;
        this.x64Format = format;
        this.x128Format = format;
        this.x256Format = format;
    }

    /**
     * The == checks are reliable because all four fractions are powers of two that a double holds
     * exactly. Example: PRICE with 0.015625 gives PRICE_128ND under DEFAULT and PRICE_64ND under
     * X64_SUPPORTED.
     */
    public DoubleFormat getFormat(double increment, DoubleFormatStyle style) {
        if (increment == 0.03125) { // x32
            return style == DoubleFormatStyle.X64_SUPPORTED ? x64Format : x32Format;
        }
        if (increment == 0.015625) { // x64
            return style == DoubleFormatStyle.X64_SUPPORTED ? x64Format : x128Format;
        }
        if (increment == 0.0078125) { // x128
            return x128Format;
        }
        if (increment == 0.00390625) { // x256
            return x256Format;
        }
        // Only QUOTE and NET_CHANGE build a format from the increment's precision; a zero
        // increment skips this and gets x10Format.
        if ((this == QUOTE || this == NET_CHANGE) && increment != 0.0) {
            return DoubleFormat.getQuoteFormat(TosMath.getPrecision(increment));
        }
        return x10Format;
    }

    public DoubleFormat getFormat(double increment) {
        return getFormat(increment, DoubleFormatStyle.DEFAULT);
    }

    /**
     * 0.0 matches none of the fractions and is excluded above, so this always returns x10Format.
     */
    public DoubleFormat getFormat() {
        return getFormat(0.0, DoubleFormatStyle.DEFAULT);
    }

}
