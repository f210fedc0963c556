/*
 * Supplies chart tick sizes and axis price formats for each symbol from realtime quotes fetched
 * through a FullQuoteAgent. getTickSize uses the quote's price increment and falls back to
 * SymbolUtil when that increment is NaN. getPriceFormat uses the quote's own axis-label format
 * when an instrument is present, and otherwise builds one from getTickSize.
 */
package com.torbevel.tos.ui.user.techchart;

import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.ticksize.TickSizeProvider;

public class TosTickSizeProvider implements TickSizeProvider{
    private final FullQuoteAgent fqa;

    public TosTickSizeProvider(ContextDescriptor cd) {
        fqa = new FullQuoteAgent(cd);
    }

    @Override
    public double getTickSize(String symbol) {
        FullQuote fq = fqa.getRealtimeFullQuote(symbol);
        double priceIncrement = fq.getPriceIncrement();
        return Double.isNaN(priceIncrement) ? SymbolUtil.getTickSize(symbol) : priceIncrement;
    }

    @Override
    public DoubleFormat getPriceFormat(String symbol) {
        FullQuote fq = fqa.getRealtimeFullQuote(symbol);
        // Without an instrument, the format is built from the tick size, which fetches the
        // realtime quote a second time.
        return fq.getInstrument() == null ? DoubleFormatGroup.AXIS_LABEL.getFormat(getTickSize(symbol)) : fq.getFormat(DoubleFormatGroup.AXIS_LABEL);
    }
}
