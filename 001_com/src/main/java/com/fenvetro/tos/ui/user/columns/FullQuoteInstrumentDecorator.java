/*
 * Adapts an instrument column so it can be shown in a table of full-quote entities: each entity is
 * translated to the instrument of its full quote and the wrapped column does the rest. Two cases
 * bypass the wrapped column. The listed greek and volatility columns give no value for symbols
 * that carry an exchange, and the days-left column of a futures spread with two legs shows both
 * legs' days left.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumnDecorator;
import com.fenvetro.tos.util.CollectionUtils;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.tos.util.tda.InstrumentUtil;

import java.util.Set;

import org.jetbrains.annotations.NonNls;

public class FullQuoteInstrumentDecorator extends TosEntityColumnDecorator<FullQuoteEntity> {

    /**
     * Passed to the parent decorator together with the wrapped column.
     */
    @NonNls
    public static final String PREFIX = "I";

    /**
     * Matched against the wrapped column's name; these are the same strings as the
     * InstrumentColumnCode constants of the same names.
     */
    private static final Set<String> NO_VALUE_COLUMNS = CollectionUtils.asConstSet(new String[]{
        "IMPL_VOL",
        "DELTA",
        "GAMMA",
        "THETA",
        "RHO",
        "VEGA"
    });

    public FullQuoteInstrumentDecorator(TosEntityColumn<Instrument> column) {
        super(column, PREFIX);
    }

    @Override
    protected Object translateEntity(FullQuoteEntity entity, int offset) {
        // A null entity translates to a null instrument.
        if (entity == null) {
            return null;
        }

        FullQuote fullQuote = entity.getFullQuote();
        return fullQuote.getInstrument();
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, FullQuoteEntity quote, int offset) {
        if (quote == null)
            return FormattedValue.EMPTY;
        // getExchange returns '\0' when no exchange is found; any other character, together with a
        // listed column, makes the cell N/A.
        char exchange = SymbolUtil.getExchange(quote.getFullQuote().getSymbol());
        if (exchange != '\0' && NO_VALUE_COLUMNS.contains(parent.getName())) {
            return FormattedValue.NA_DOUBLE;
        }
        if (quote.getFullQuote().isFuturesSpread() && InstrumentColumn.DAYS_LEFT_COLUMN.getName().equals(parent.getName())) {
            FullQuote fq = quote.getFullQuote();
            // Exactly two legs, each with an instrument, are needed; otherwise the call falls
            // through to the wrapped column. With legs of 12 and 40 days left the cell reads
            // "12/40".
            if (fq.getFullQuotes().length == 2 && fq.getFullQuotes()[0].getInstrument() != null && fq.getFullQuotes()[1].getInstrument() != null) {
                return InstrumentUtil.getDaysLeftAsString(fq.getFullQuotes()[0].getInstrument(), TradingTime::getMillis) + "/" +
                    InstrumentUtil.getDaysLeftAsString(fq.getFullQuotes()[1].getInstrument(), TradingTime::getMillis);
            }
        }

        return super.getValueAt(cd, quote, offset);
    }

    @Override
    public void export(ContextDescriptor cd, FullQuoteEntity quote, int offset, Exporter exporter) {
        // Same rule as getValueAt, except that the exporter gets an empty cell instead of N/A.
        char exchange = SymbolUtil.getExchange(quote.getFullQuote().getSymbol());
        if (exchange != '\0' && NO_VALUE_COLUMNS.contains(parent.getName())) {
            exporter.addEmptyCell(CellStyle.NORMAL);
        } else {
            super.export(cd, quote, offset, exporter);
        }
    }
}
