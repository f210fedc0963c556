/*
 * A Number that pairs display text with a double sorting key. toString returns the text, while
 * compareTo and the numeric conversions use the key. Static factories build plain text values,
 * number values whose text comes from a DoubleFormat, and date values, and they also supply
 * prebuilt N/A constants with NaN keys. exportTo writes the value into an Exporter: NumberValue
 * and DateValue write typed number or date cells, and plain values write text. Expiration style,
 * settlement type and format details are carried along for the callers that supply them.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.enumerable.Enumerable;
import com.fenvetro.tos.data.ExpirationDate;
import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.SettlementType;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.DateStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.StyleFormatter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.ui.user.util.text.Constants;
import com.fenvetro.tos.ui.user.util.text.Numeric;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A text-on-number class that formats double according to given
 * {@link DoubleFormat} or any arbitrary string. {@link #toString()}
 * returns string representation while {@link #doubleValue()} returns
 * sorting key.
 */
public class FormattedValue extends Number implements Comparable<FormattedValue> {
    private static final long serialVersionUID = -2436410052300778442L;
    /**
     * Localized pattern with two positional arguments, bid size first and ask size second.
     */
    private static final String BID_X_ASK_TEXT = LocalizerHook.getString_u("clientbase.columns.FormattedValue.BidXAskText", "%1$s x %2$s");
    /**
     * Text-only constants have a NaN key, so they sort after every number and export as empty
     * text.
     */
    public static final FormattedValue EMPTY = new FormattedValue("");
    public static final FormattedValue NOT_TRADED_PRICE = new FormattedValue(LocalizerHook.getString_u("clientbase.columns.FormattedValue.NotTraded", "NOT TRADED"));
    /**
     * The N/A constants are built through the normal factories with NaN (or date 0), so they
     * format and export exactly like missing data.
     */
    public static final FormattedValue NA_PRICE = getPrice(Double.NaN, null);
    public static final FormattedValue NA_STRIKE = getStrike(Double.NaN, null);
    public static final FormattedValue NA_DOUBLE = getDouble(Double.NaN, DoubleFormat.DOUBLE4);
    /**
     * Date 0 means no date. The text is N/A and DateValue exports an empty cell.
     */
    public static final FormattedValue NA_DATE = getDate(0, DateStyle.DATE_SHORT);
    public static final FormattedValue NA_ENUMERABLE = getEnumerable((Enum<?>) null);
    /**
     * A bid size of -1 is the "no size" marker tested in getBidAskSize.
     */
    public static final FormattedValue NA_BID_ASK = getBidAskSize(-1, -1);
    public static final FormattedValue NA_DEFAULT = new FormattedValue(LocalizerHook.getString_u("clientbase.columns.FormattedValue.Default", "<default>"));

    public static FormattedValue getValue(String text) {
        return new FormattedValue(text);
    }

    public static FormattedValue getValue(int value, String text) {
        return new FormattedValue(value, text);
    }

    public static FormattedValue getValue(double value, String text) {
        return new FormattedValue(value, text);
    }

    public static FormattedValue getValue(long value, String text) {
        return new FormattedValue(value, text);
    }

    public static FormattedValue getValue(long value, String text, ExpirationStyle expirationStyle, SettlementType settlementType, @NotNull ExpirationDate.FormatDetails formatDetails) {
        return new FormattedValue(value, text, expirationStyle, settlementType, formatDetails);
    }

    public static FormattedValue getInt(int value, DoubleFormat format) {
        return new NumberValue(value, format);
    }

    public static FormattedValue getLong(long value, DoubleFormat format) {
        return new NumberValue(value, format);
    }

    public static FormattedValue getDouble(double value, DoubleFormat format) {
        return new NumberValue(value, format);
    }

    public static FormattedValue getVolatility(double value) {
        return new NumberValue(value, DoubleFormat.VOLATILITY);
    }

    public static FormattedValue getPercent(double value) {
        return new NumberValue(value, DoubleFormat.PERCENT);
    }

    public static FormattedValue getPercentChange(double value) {
        return new NumberValue(value, DoubleFormat.PERCENT_CHANGE);
    }

    /**
     * The key is the ordinal, so values sort in declaration order. A null enum gives N/A text with
     * a NaN key.
     */
    public static FormattedValue getEnumerable(Enum<?> enumerable) {
        double value = Double.NaN;
        String text = Numeric.N_A;
        if (enumerable != null) {
            value = enumerable.ordinal();
            text = enumerable.toString();
        }
        return new FormattedValue(value, text);
    }

    public static FormattedValue getEnumerable(Enumerable<?> enumerable) {
        double value = Double.NaN;
        String text = Numeric.N_A;
        if (enumerable != null) {
            value = enumerable.ordinal();
            text = enumerable.toString();
        }
        return new FormattedValue(value, text);
    }

    @Deprecated
    public static FormattedValue getDate(long date, DateStyle style) {
        return getDate(date, style, null, null, ExpirationDate.FormatDetails.DEFAULT);
    }

    @Deprecated
    public static FormattedValue getDate(long date, DateStyle style, @Nullable ExpirationStyle expirationStyle,
                                         @Nullable SettlementType settlementType, @NotNull ExpirationDate.FormatDetails formatDetails) {
        String text = Numeric.N_A;
        // A date of 0 is treated as absent and keeps the N/A text. The key stays 0, not NaN.
        if (date != 0) {
            text = StyleFormatter.formatDate(date, style);
        }
        return new DateValue(date, style, text, expirationStyle, settlementType, formatDetails);
    }

    public static FormattedValue getBidAskSize(double bidSize, double askSize) {
        double value = Double.NaN;
        String text = Numeric.N_A;
        // Only bidSize is tested for the -1 marker. For bid 100 and ask 200, the text holds both
        // formatted sizes joined by the pattern and the key is 300, so rows sort by total size.
        if (bidSize != -1) {
            text = String.format(BID_X_ASK_TEXT, DoubleFormat.FRACTIONAL_SEPARATORS.format(bidSize),
                    DoubleFormat.FRACTIONAL_SEPARATORS.format(askSize));
            value = bidSize + askSize;
        }
        return new FormattedValue(value, text);
    }

    public static FormattedValue getStrike(double value, Instrument instrument) {
        // The format is looked up per instrument for the STRIKE group. The NA constants pass a
        // null instrument.
        DoubleFormat format = Instrument.getFormat(DoubleFormatGroup.STRIKE, instrument);
        return new NumberValue(value, format);
    }

    public static FormattedValue getPrice(double value, Instrument instrument) {
        DoubleFormat format = Instrument.getFormat(DoubleFormatGroup.PRICE, instrument);
        return new NumberValue(value, format);
    }

    public static FormattedValue getQuote(double value, Instrument instrument) {
        DoubleFormat format = Instrument.getFormat(DoubleFormatGroup.QUOTE, instrument);
        return new NumberValue(value, format);
    }

    public static FormattedValue getNetChange(double value, Instrument instrument) {
        DoubleFormat format = Instrument.getFormat(DoubleFormatGroup.NET_CHANGE, instrument);
        return new NumberValue(value, format);
    }

    public static FormattedValue getGreeks(double value) {
        return new NumberValue(value, DoubleFormat.GREEKS);
    }

    private final double sortingValue;
    private final String stringValue;
    private final ExpirationStyle expirationStyle;
    private final SettlementType settlementType;
    private final ExpirationDate.FormatDetails formatDetails;

    /**
     * Values built without expiration data get null style and settlement and the DEFAULT format
     * details.
     */
    protected FormattedValue(double sortingValue, String stringValue) {
        this(sortingValue, stringValue, null, null, ExpirationDate.FormatDetails.DEFAULT);
    }

    protected FormattedValue(double sortingValue, String stringValue, ExpirationStyle expirationStyle, SettlementType settlementType, @NotNull ExpirationDate.FormatDetails formatDetails) {
        this.sortingValue = sortingValue;
        this.stringValue = stringValue;
        this.expirationStyle = expirationStyle;
        this.settlementType = settlementType;
        this.formatDetails = formatDetails;
    }

    private FormattedValue(String stringValue) {
        this(Double.NaN, stringValue);
    }

    public void exportTo(CellStyle cellStyle, Exporter exporter) {
        // A NaN key exports an empty cell, unless the style is TEXT_ONLY, in which case the stored
        // text (for example N/A) is written. The cell is written with the NORMAL style in both
        // branches.
        if (Double.isNaN(sortingValue) && cellStyle != CellStyle.TEXT_ONLY) {
            exporter.addTextCell(CellStyle.NORMAL, Constants.EMPTY);
        } else
            exporter.addTextCell(CellStyle.NORMAL, stringValue);
    }

    @Override
    public int compareTo(FormattedValue formattedValue) {
        // Identity shortcut. It also makes a NaN value equal to itself before the bit comparison.
        if (formattedValue == this)
            return 0;

        double thisDouble = sortingValue;
        double otherDouble = formattedValue.sortingValue;

        if (thisDouble < otherDouble)
            return -1;
        if (thisDouble > otherDouble)
            return 1;

        // Reached only when neither value is numerically smaller, meaning they are equal or at
        // least one is NaN. Comparing bits orders -0.0 before 0.0 and places NaN after every other
        // value, including +Infinity. Because doubleToLongBits collapses all NaNs to one pattern,
        // any two NaNs compare as 0.
        long thisBits = Double.doubleToLongBits(thisDouble);
        long otherBits = Double.doubleToLongBits(otherDouble);

        if (thisBits < otherBits)
            return -1;
        if (thisBits > otherBits)
            return 1;
        return 0;
    }

    @Override
    public String toString() {
        return getString();
    }

    public String getString() {
        return stringValue;
    }

    @Override
    public int intValue() {
        // The cast truncates toward zero, and a NaN key gives 0.
        return (int)sortingValue;
    }

    @Override
    public long longValue() {
        return (long)sortingValue;
    }

    @Override
    public float floatValue() {
        return (float)sortingValue;
    }

    @Override
    public double doubleValue() {
        return sortingValue;
    }

    /**
     * The base class returns null. NumberValue and SplitFormattedValue override this to expose
     * their format.
     */
    public DoubleFormat getDoubleFomat() {
        return null;
    }

    public DateStyle getDateStyle() {
        return null;
    }

    public ExpirationStyle getExpirationStyle() {
        return expirationStyle;
    }

    public SettlementType getSettlementType() {
        return settlementType;
    }

    @NotNull
    public ExpirationDate.FormatDetails getFormatDetails() {
        return formatDetails;
    }

    /**
     * A date value whose key is the date itself. longValue returns the stored long rather than a
     * cast of the double key.
     */
    private static class DateValue extends FormattedValue {
        private static final long serialVersionUID = -4436410052300778441L;

        private final long date;
        private final DateStyle style;

        DateValue(long date, DateStyle style, String string, ExpirationStyle expirationStyle, SettlementType settlementType,
                  @NotNull ExpirationDate.FormatDetails formatDetails) {
            super(date, string, expirationStyle, settlementType, formatDetails);
            this.date = date;
            this.style = style;
        }

        @Override
        public long longValue() {
            return date;
        }

        @Override
        public DateStyle getDateStyle() {
            return style;
        }

        @Override
        public void exportTo(CellStyle cellStyle, Exporter exporter) {
            // A date of 0 exports an empty cell. Other dates become typed date cells in the stored
            // style.
            if (doubleValue() == 0)
                exporter.addEmptyCell(cellStyle);
            else
                exporter.addDateCell(cellStyle, (long)doubleValue(), style);
        }
    }

    /**
     * The text is computed once, by applying the format to the value at construction.
     */
    private static class NumberValue extends FormattedValue {
        private static final long serialVersionUID = -4819021489250309448L;

        protected final DoubleFormat format;

        NumberValue(double value, DoubleFormat format) {
            super(value, format.format(value));
            this.format = format;
        }

        @Override
        public DoubleFormat getDoubleFomat() {
            return format;
        }

        @Override
        public void exportTo(CellStyle cellStyle, Exporter exporter) {
            // NaN exports as empty text. Other values become number cells that carry the format,
            // so the exported cell keeps its numeric type.
            if (Double.isNaN(doubleValue()))
                exporter.addTextCell(cellStyle, Constants.EMPTY);
            else
                exporter.addNumberCell(cellStyle, doubleValue(), format);
        }
    }
}
