/*
 * Feeds a chart's top panel with quote values for one symbol: it subscribes a FullQuoteAgent and
 * reads bid, ask, last and change figures from the FullQuote the agent returns. Quote updates for
 * the subscribed symbol run the optional callback. close detaches both the callback and the
 * listener until the next subscribe.
 */
package com.fenvetro.tos.ui.user.tvChart;

import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;
import com.fenvetro.toschart.tvchart.toppanel.TvChartExternalDataProvider;

import java.util.Map;

public class TosTvChartExternalDataProvider implements FullQuoteListener, TvChartExternalDataProvider {

    private Runnable dataUpdateCallback;
    private final FullQuoteAgent fullQuoteAgent;
    private String symbol;
    private FullQuote fullQuote;

    public TosTvChartExternalDataProvider(ContextDescriptor cd, Runnable dataUpdateCallback) {
        this.dataUpdateCallback = dataUpdateCallback;
        fullQuoteAgent = new FullQuoteAgent(cd);
        fullQuoteAgent.setListener(this);
        this.fullQuote = fullQuoteAgent.getFullQuote(symbol);
    }

    public void setOnDataCallBack(Runnable callBack) {
        this.dataUpdateCallback = callBack;

    }

    public void close() {
        this.dataUpdateCallback = null;
        this.fullQuoteAgent.setListener(null);
    }

    public void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
        // Runs the callback only when the update batch has the exact subscribed string as a key;
        // nothing runs before subscribe or after close.
        if (symbol != null && this.dataUpdateCallback != null && updates.keySet().contains(symbol)) {
            this.dataUpdateCallback.run();
        }
    }

    public void subscribe(String symbolStr) {
        this.symbol = symbolStr;
        // Re-attaches the listener because close clears it, then subscribes to every symbol parsed
        // from a possibly composite string, while updates and the cached quote stay keyed on the
        // whole string.
        this.fullQuoteAgent.setListener(this);
        this.fullQuoteAgent.setSubscription(CompositeSymbolUtils.parseCompositeToSymbols(symbolStr));
        this.fullQuote = fullQuoteAgent.getFullQuote(symbolStr);
    }

    /**
     * These getters read the quote cached by the last subscribe or by the constructor.
     */
    public double getLastBid() {
        return fullQuote.getBid();
    }

    public double getLastAsk() {
        return fullQuote.getAsk();
    }

    public double getNetChange() {
        return fullQuote.getNetChange();
    }

    public double getPercentChange() {
        return fullQuote.getPercentChange();
    }

    public double getLastPrice() {
        return fullQuote.getLast();
    }

    public DoubleFormat getNetChangeFormat() {
        return fullQuote.getFormat(DoubleFormatGroup.NET_CHANGE);
    }
}
