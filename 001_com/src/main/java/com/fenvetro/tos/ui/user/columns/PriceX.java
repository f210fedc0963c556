/*
 * Holds a formatted price together with a one-character exchange code and the format used. Numeric
 * conversions delegate to the formatted value. toString joins price and exchange with a space, and
 * a char zero exchange shows as a blank. getValue builds an instance from a quote, adjusting the
 * value for splits of the quote's instrument. exportTo writes two cells: the price, or empty text
 * when it is NaN, and then the exchange.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.util.text.Constants;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PriceX extends Number {

    private static final long serialVersionUID = -8341175487152580078L;

    /**
     * The not-available value has a NaN price, no exchange and the QUOTE format. It exports as an
     * empty price cell plus a blank exchange cell.
     */
    public static final PriceX NA_PRICEX = new PriceX(Double.NaN, '\0', DoubleFormat.QUOTE);

    @NonNls
    public static final String BLANK_EXCHANGE_STRING = " ";

    private final FormattedValue value;
    private final char exchange;
    private final DoubleFormat format;

    public PriceX(FormattedValue value, char exchange, DoubleFormat format) {
        this.value = value;
        this.exchange = exchange;
        this.format = format;
    }

    /**
     * Used only to build the not-available constant from a raw double.
     */
    private PriceX(double price, char exchange, DoubleFormat format) {
        this(FormattedValue.getDouble(price, format), exchange, format);
    }

    public Object getValue () {
        return value;
    }

    public String getPriceString () {
        return value.toString();
    }

    @NotNull
    public String getExchangeString () {
        // Char zero means no exchange and gives a single space. Any other char, such as 'Q', gives
        // "Q".
        return exchange == 0 ? BLANK_EXCHANGE_STRING : String.valueOf(exchange);
    }

    @Override
    public int intValue() {
        return value.intValue();
    }

    @Override
    public long longValue() {
        return value.longValue();
    }

    @Override
    public float floatValue() {
        return value.floatValue();
    }

    @Override
    public double doubleValue() {
        return value.doubleValue();
    }

    @Override
    public String toString() {
        // With no exchange, the result ends in two spaces: the separator and then the blank
        // exchange.
        return getPriceString() + " " + getExchangeString();
    }

    public void exportTo(CellStyle style, Exporter exporter) {
        double price = doubleValue();
        // A NaN price is written as empty text rather than as a number cell.
        if (Double.isNaN(price)) {
            exporter.addTextCell(style, Constants.EMPTY);
        } else {
            exporter.addNumberCell(style, price, format);
        }
        // The exchange cell is always written, so each price takes two export cells.
        String es = getExchangeString();
        exporter.addTextCell(style, es);
    }

    public static PriceX getValue(ContextDescriptor cd, double price, char exchange, FullQuote fq, boolean isBidAsk) {
        // The quote picks the format according to whether the price is a bid/ask price.
        DoubleFormat format = fq.getQuoteFormat(isBidAsk);
        FormattedValue fv = FormattedValue.getDouble(price, format);
        // The plain value is replaced by one adjusted for splits of the quote's instrument. A null
        // quote throws before this point.
        fv = SplitFormattedValue.getSplitValue(cd, fv, fq.getInstrument());
        return new PriceX(fv, exchange, format);
    }
}
