/*
 * Splits a formatted price string into a leading part and the digits beyond a given precision, so
 * the two parts can be handled separately. Each getSplit method formats the value first and then
 * passes it to getSplitValue. getSplitValue splits only when the minimum price increment precision
 * for the instrument in this context is lower than the instrument's own precision. Values with a
 * NaN key are returned unsplit, or as NA_PRICE.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteFormatProvider;
import com.fenvetro.tos.ui.user.util.PriceIncrementsUtil;
import com.dxfeed.glossary.PriceIncrements;

public class SplitFormattedValue extends FormattedValue {
    private static final long serialVersionUID = 5353131669754162203L;

    private final DoubleFormat doubleFormat;
    private final String[] values;

    /**
     * Keeps the source's key, text and format. values holds the head and the tail, and their
     * concatenation equals the text.
     */
    private SplitFormattedValue(FormattedValue fv, String... values) {
        super(fv.doubleValue(), fv.toString());
        doubleFormat = fv.getDoubleFomat();
        this.values = values;
    }

    @Override
    public DoubleFormat getDoubleFomat() {
        return doubleFormat;
    }

    public String[] getValues() {
        return values;
    }

    /**
     * With precision 2 and "1.2345", i=1 and offset = 6-1-1-2 = 2, so splitIndex is 4, giving
     * "1.23" and "45". With precision 0 and "12.5", the split falls on the dot, giving "12" and
     * ".5". If there is no dot, or no more fractional digits than the precision, the input is
     * returned unchanged.
     */
    public static FormattedValue splitByPrecision(FormattedValue fv, int precision) {
        if (Double.isNaN(fv.doubleValue()))
            return fv;
        String sv = fv.toString();
        int splitIndex;
        int i = sv.lastIndexOf('.');
        if (i < 0)
            splitIndex = -1;
        else if (precision == 0)
            splitIndex = i;
        else {
            int offset = sv.length() - i - 1 - precision;
            splitIndex = offset > 0 ? sv.length() - offset : -1;
        }
        if (splitIndex >= 0)
            return new SplitFormattedValue(fv, sv.substring(0, splitIndex), sv.substring(splitIndex));
        else
            return fv;
    }

    public static FormattedValue getSplitValue(ContextDescriptor cd, FormattedValue fv, Instrument inst) {
        if (cd != null && inst != null) {
            PriceIncrements pi = PriceIncrementsUtil.getMinimumPriceIncrements(cd, inst);
            // The split happens only when the minimum increment needs fewer decimals. For example,
            // a minimum of 2 against an instrument precision of 4 splits after the 2nd decimal.
            if (pi.getPricePrecision() < inst.getPriceIncrements().getPricePrecision())
                fv = splitByPrecision(fv, pi.getPricePrecision());
        }
        return fv;
    }

    public static FormattedValue getSplitQuote(ContextDescriptor cd, double value, FullQuote fq, boolean isBidAskLast) {
        // A NaN value returns NA_PRICE before any format lookup.
        if (Double.isNaN(value)) return NA_PRICE;
        FormattedValue fv = getDouble(value, fq.getQuoteFormat(isBidAskLast));
        return getSplitValue(cd, fv, fq.getInstrument());
    }

    public static FormattedValue getSplitMark(ContextDescriptor cd, double value, FullQuote fq) {
        return getSplitMark(cd, fq.getMarkFormat(Utils.getOms(cd)), value, fq.getInstrument());
    }

    public static FormattedValue getSplitMark(ContextDescriptor cd, double value, Instrument instrument) {
        return getSplitMark(cd, FullQuoteFormatProvider.getMarkFormat(Utils.getOms(cd), instrument, value), value, instrument);
    }

    private static FormattedValue getSplitMark(ContextDescriptor cd, DoubleFormat format, double value, Instrument instrument) {
        if (Double.isNaN(value)) return NA_PRICE;
        // The value is rounded with TosMath.round to the format's minimum precision before it is
        // formatted.
        double roundedValue = TosMath.round(value, format.getMinPrecision());
        FormattedValue fv = getDouble(roundedValue, format);
        return getSplitValue(cd, fv, instrument);
    }

    public static FormattedValue getSplitNetChange(ContextDescriptor cd, double value, FullQuote fq) {
        if (Double.isNaN(value)) return NA_PRICE;
        DoubleFormat format = fq.getFormat(DoubleFormatGroup.NET_CHANGE);
        FormattedValue fv = getDouble(value, format);
        return getSplitValue(cd, fv, fq.getInstrument());
    }

    /**
     * There is no explicit NaN check here. A NaN still yields NaN-keyed text from getQuote, which
     * splitByPrecision returns unchanged.
     */
    public static FormattedValue getSplitQuote(ContextDescriptor cd, double value, Instrument inst) {
        FormattedValue fv = getQuote(value, inst);
        return getSplitValue(cd, fv, inst);
    }

    public static FormattedValue getSplitPrice(ContextDescriptor cd, double value, Instrument inst) {
        FormattedValue fv = getPrice(value, inst);
        return getSplitValue(cd, fv, inst);
    }

    public static FormattedValue getSplitNetChange(ContextDescriptor cd, double value, Instrument inst) {
        FormattedValue fv = getNetChange(value, inst);
        return getSplitValue(cd, fv, inst);
    }
}
