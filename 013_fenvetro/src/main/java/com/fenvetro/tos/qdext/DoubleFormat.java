package com.fenvetro.tos.qdext;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats doubles for display. A format is either decimal, with a number of fraction digits,
 * optional thousands separators, an optional plus sign and, for percents, a scale of 100 and a
 * "%" sign; or binary-fractional, writing the whole part and the numerator of 32nds, 64ths,
 * 128ths or 256ths after an apostrophe ({@code 101'16} for 101.5 in 32nds). Digits follow US
 * conventions whatever the default locale is; halves round up. NaN and infinities are written as
 * {@link Double#toString(double)} writes them.
 */
public class DoubleFormat {
    private static final int MAX_CACHED_QUOTE_PRECISION = 10;
    private static final DoubleFormat[] QUOTE_FORMATS = new DoubleFormat[MAX_CACHED_QUOTE_PRECISION + 1];

    public static final DoubleFormat QUOTE = getQuoteFormat(2);
    public static final DoubleFormat QUOTE_32ND = fraction(32, false);
    public static final DoubleFormat QUOTE_64ND = fraction(64, false);
    public static final DoubleFormat QUOTE_128ND = fraction(128, false);
    public static final DoubleFormat QUOTE_256ND = fraction(256, false);

    public static final DoubleFormat PRICE = decimal(2, 4, false, false, false);
    public static final DoubleFormat PRICE_32ND = fraction(32, false);
    public static final DoubleFormat PRICE_64ND = fraction(64, false);
    public static final DoubleFormat PRICE_128ND = fraction(128, false);
    public static final DoubleFormat PRICE_256ND = fraction(256, false);

    public static final DoubleFormat NET_CHANGE = decimal(2, 2, false, true, false);
    public static final DoubleFormat NET_CHANGE_32ND = fraction(32, true);
    public static final DoubleFormat NET_CHANGE_64ND = fraction(64, true);
    public static final DoubleFormat NET_CHANGE_128ND = fraction(128, true);
    public static final DoubleFormat NET_CHANGE_256ND = fraction(256, true);

    public static final DoubleFormat PRICE_ADJUSTMENT = decimal(2, 2, false, true, false);
    public static final DoubleFormat PRICE_ADJUSTMENT_32ND = fraction(32, true);
    public static final DoubleFormat PRICE_ADJUSTMENT_64ND = fraction(64, true);
    public static final DoubleFormat PRICE_ADJUSTMENT_128ND = fraction(128, true);
    public static final DoubleFormat PRICE_ADJUSTMENT_256ND = fraction(256, true);

    /** Strikes keep only the digits they need: 150, 152.5, 0.125. */
    public static final DoubleFormat STRIKE = decimal(0, 4, false, false, false);
    public static final DoubleFormat STRIKE_32ND = fraction(32, false);
    public static final DoubleFormat STRIKE_64ND = fraction(64, false);
    public static final DoubleFormat STRIKE_128ND = fraction(128, false);
    public static final DoubleFormat STRIKE_256ND = fraction(256, false);

    public static final DoubleFormat AXIS_LABEL = decimal(2, 2, false, false, false);
    public static final DoubleFormat AXIS_LABEL_32ND = fraction(32, false);
    public static final DoubleFormat AXIS_LABEL_64ND = fraction(64, false);
    public static final DoubleFormat AXIS_LABEL_128ND = fraction(128, false);
    public static final DoubleFormat AXIS_LABEL_256ND = fraction(256, false);

    /** Fractions shown as percents: 0.1234 is 12.34%. */
    public static final DoubleFormat PERCENT = decimal(2, 2, false, false, true);
    public static final DoubleFormat VOLATILITY = decimal(2, 2, false, false, true);
    public static final DoubleFormat PERCENT_CHANGE = decimal(2, 2, false, true, true);
    public static final DoubleFormat PERCENT_ADJUSTMENT = decimal(2, 2, false, true, true);

    public static final DoubleFormat DOUBLE3 = decimal(0, 3, false, false, false);
    public static final DoubleFormat DOUBLE4 = decimal(0, 4, false, false, false);
    public static final DoubleFormat DOUBLE5 = decimal(0, 5, false, false, false);
    public static final DoubleFormat GREEKS = decimal(2, 4, false, false, false);
    public static final DoubleFormat MONEY = decimal(2, 2, true, false, false);
    public static final DoubleFormat MARKET_CAP = decimal(0, 2, true, false, false);
    public static final DoubleFormat INTEGER_SEPARATORS = decimal(0, 0, true, false, false);
    public static final DoubleFormat INTEGER_QUANTITY = decimal(0, 0, true, false, false);
    public static final DoubleFormat INTEGER_PLAIN = decimal(0, 0, false, false, false);

    /** Sizes and volumes, which may hold fractions of a share: 100, 0.25. */
    public static final DoubleFormat SIZE_FRACTIONAL = decimal(0, 4, false, false, false);
    /** Share counts, with thousands separators: 1,234,567. */
    public static final DoubleFormat INTEGER_SHARES = decimal(0, 0, true, false, false);
    /** Shares per contract: 100, 10.5. */
    public static final DoubleFormat SPC = decimal(0, 4, false, false, false);
    /** Dollar value of a point of price: 50, 12.5. */
    public static final DoubleFormat DV = decimal(0, 4, false, false, false);

    /**
     * Money as statements show it: thousands separators, two fraction digits, and negative amounts
     * in parentheses, (1,234.50) for -1234.5.
     */
    public static final DoubleFormat MONEY_SPECIAL = new DoubleFormat(2, 2, 0, true, false, false) {
        @Override
        public String format(double value) {
            String text = super.format(value);
            return text.startsWith("-") && !Double.isInfinite(value) ? "(" + text.substring(1) + ")" : text;
        }
    };

    /** Money with thousands separators and two or three fraction digits: 1,234.50, 0.065. */
    public static final DoubleFormat MONEY3 = decimal(2, 3, true, false, false);

    /** Money as {@link #MONEY_SPECIAL} writes it, with up to three fraction digits: (0.065). */
    public static final DoubleFormat MONEY_SPECIAL3 = new DoubleFormat(2, 3, 0, true, false, false) {
        @Override
        public String format(double value) {
            String text = super.format(value);
            return text.startsWith("-") && !Double.isInfinite(value) ? "(" + text.substring(1) + ")" : text;
        }
    };

    /** Quantities, which may hold fractions, with thousands separators: 1,234, 0.0125. */
    public static final DoubleFormat QUANTITY_WITH_SEPARATOR_MAX4DP = decimal(0, 4, true, false, false);

    /** Quantities, which may hold fractions, without separators, as exports write them: 1234, 0.0125. */
    public static final DoubleFormat QUANTITY_MAX4DP = decimal(0, 4, false, false, false);

    /** Sizes, which may hold fractions of a share, with thousands separators: 1,234, 0.25. */
    public static final DoubleFormat FRACTIONAL_SEPARATORS = decimal(0, 4, true, false, false);

    /** Percents as whole numbers: 15%. */
    public static final DoubleFormat PERCENT_INTEGER = decimal(0, 0, false, false, true);

    /** Amounts such as an expected move, as against percents: 1.25. */
    public static final DoubleFormat ABSOLUTE_QUANTITY = decimal(2, 2, false, false, false);

    /** Money with thousands separators and two to six fraction digits, as dividends are paid: 0.123456. */
    public static final DoubleFormat MONEY6 = decimal(2, 6, true, false, false);

    /** Offsets in percent of the price, the number itself with its sign: +5, -2.5. */
    public static final DoubleFormat OFFSET_PERCENT = decimal(0, 2, false, true, false);

    /** Offsets in dollars, down to the smallest tick: +1.00, -0.0001. */
    public static final DoubleFormat OFFSET_DOLLAR = decimal(2, 4, false, true, false);

    /** Offsets in standard deviations: +1, -0.5. */
    public static final DoubleFormat OFFSET_SIGMA = decimal(0, 2, false, true, false);

    /** Offsets in expected price ranges: +1.5, -2. */
    public static final DoubleFormat OFFSET_EPR = decimal(0, 2, false, true, false);

    private final int minFractionDigits;
    private final int maxFractionDigits;
    private final int denominator; // 0 for decimal formats
    private final boolean grouping;
    private final boolean plusSign;
    private final boolean percent;
    private final ThreadLocal<DecimalFormat> decimalFormat;

    private DoubleFormat(int minFractionDigits, int maxFractionDigits, int denominator, boolean grouping,
        boolean plusSign, boolean percent)
    {
        this.minFractionDigits = minFractionDigits;
        this.maxFractionDigits = maxFractionDigits;
        this.denominator = denominator;
        this.grouping = grouping;
        this.plusSign = plusSign;
        this.percent = percent;
        this.decimalFormat = ThreadLocal.withInitial(this::createDecimalFormat);
    }

    private static DoubleFormat decimal(int minFractionDigits, int maxFractionDigits, boolean grouping, boolean plusSign,
        boolean percent)
    {
        return new DoubleFormat(minFractionDigits, maxFractionDigits, 0, grouping, plusSign, percent);
    }

    private static DoubleFormat fraction(int denominator, boolean plusSign) {
        return new DoubleFormat(0, 0, denominator, false, plusSign, false);
    }

    /**
     * Returns the quote format with the given number of fraction digits, always written.
     */
    public static synchronized DoubleFormat getQuoteFormat(int precision) {
        precision = Math.max(0, precision);
        if (precision > MAX_CACHED_QUOTE_PRECISION)
            return decimal(precision, precision, false, false, false);
        if (QUOTE_FORMATS[precision] == null)
            QUOTE_FORMATS[precision] = decimal(precision, precision, false, false, false);
        return QUOTE_FORMATS[precision];
    }

    /**
     * Returns the greeks format with the given number of fraction digits, always written; it
     * writes as the quote format of that precision does.
     */
    public static DoubleFormat getGreeksFormat(int precision) {
        return getQuoteFormat(precision);
    }

    /**
     * Returns the scale the format shows values at: 100 for percents (0.25 is shown as 25%), 1
     * for the others. Typed text is read back by dividing by it.
     */
    public double getMultiplier() {
        return percent ? 100 : 1;
    }

    /**
     * Returns the number of fraction digits that every value the format writes is exact to: the
     * digits it always writes, or for binary-fractional formats the decimal digits of one part
     * (5 for 32nds, whose part is 0.03125).
     */
    public int getMinPrecision() {
        if (denominator != 0)
            return Integer.numberOfTrailingZeros(Integer.highestOneBit(denominator));
        return minFractionDigits + (percent ? 2 : 0);
    }

    /**
     * Returns whether the format writes whole numbers only.
     */
    public boolean isInteger() {
        return denominator == 0 && maxFractionDigits == 0 && !percent;
    }

    /**
     * Reads a number in the form this format writes: thousands separators and a plus sign may be
     * there, a percent is read back as its fraction, a negative amount may be in parentheses, and
     * binary-fractional formats read {@code 101'16} as 101 and 16 of their parts. NaN and infinities
     * are read as {@link Double#toString(double)} writes them.
     *
     * @throws NumberFormatException when the text is no such number
     */
    public double parse(String text) {
        String s = text.trim().replace(",", "");
        boolean negative = false;
        if (s.startsWith("(") && s.endsWith(")")) {
            negative = true;
            s = s.substring(1, s.length() - 1).trim();
        }
        if (s.startsWith("+"))
            s = s.substring(1);
        double value;
        int apostrophe = s.indexOf('\'');
        if (denominator != 0 && apostrophe >= 0) {
            String whole = s.substring(0, apostrophe);
            boolean minus = whole.startsWith("-");
            double parts = Long.parseLong(minus ? whole.substring(1) : whole) +
                (double) Long.parseLong(s.substring(apostrophe + 1)) / denominator;
            value = minus ? -parts : parts;
        } else if (s.endsWith("%")) {
            value = Double.parseDouble(s.substring(0, s.length() - 1)) / 100;
        } else {
            value = Double.parseDouble(s);
        }
        return negative ? -value : value;
    }

    public String format(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value))
            return Double.toString(value);
        return denominator != 0 ? formatFraction(value) : decimalFormat.get().format(value);
    }

    private String formatFraction(double value) {
        long units = Math.round(Math.abs(value) * denominator);
        long whole = units / denominator;
        long numerator = units % denominator;
        String digits = Long.toString(numerator);
        int width = Integer.toString(denominator - 1).length();
        StringBuilder sb = new StringBuilder();
        if (value < 0 && units != 0)
            sb.append('-');
        else if (plusSign && units != 0)
            sb.append('+');
        sb.append(whole).append('\'');
        for (int i = digits.length(); i < width; i++)
            sb.append('0');
        return sb.append(digits).toString();
    }

    private DecimalFormat createDecimalFormat() {
        DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        format.setMinimumFractionDigits(minFractionDigits);
        format.setMaximumFractionDigits(maxFractionDigits);
        format.setGroupingUsed(grouping);
        format.setGroupingSize(3);
        if (percent) {
            format.setMultiplier(100);
            format.setPositiveSuffix("%");
            format.setNegativeSuffix("%");
        }
        if (plusSign)
            format.setPositivePrefix("+");
        return format;
    }
}
