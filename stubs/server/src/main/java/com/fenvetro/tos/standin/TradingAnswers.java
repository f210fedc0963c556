/*
 * Part of the trading server stand-in (stubs/server): TradingService.
 */
package com.fenvetro.tos.standin;

import com.dxfeed.event.market.Quote;
import com.dxfeed.event.market.Trade;
import com.fenvetro.tos.data.InstrumentPricesSnapshot;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.PublicOrderFilter;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Answers the trading calls: snap quotes of the market's instruments, and the public orders of the
 * spread books.
 */
public class TradingAnswers {
    private final TradingServerStandIn server;

    public TradingAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    /**
     * The quote and last trade of each known symbol now; unknown symbols are left out.
     */
    public Map<String, InstrumentPricesSnapshot> retrievePricesForSymbols(Set<String> symbols) {
        Map<String, InstrumentPricesSnapshot> result = new LinkedHashMap<>();
        for (String symbol : symbols) {
            Market.Quote q = server.getMarket().getQuote(symbol);
            if (q == null)
                continue;
            Quote quote = new Quote(symbol);
            quote.setBidPrice(q.bid);
            quote.setBidSizeAsDouble(q.bidSize);
            quote.setBidExchangeCode(q.exchange);
            quote.setBidTime(q.quoteTime);
            quote.setAskPrice(q.ask);
            quote.setAskSizeAsDouble(q.askSize);
            quote.setAskExchangeCode(q.exchange);
            quote.setAskTime(q.quoteTime);
            Trade trade = new Trade(symbol);
            trade.setPrice(q.last);
            trade.setSizeAsDouble(q.lastSize);
            trade.setExchangeCode(q.exchange);
            trade.setTime(q.lastTime);
            trade.setDayVolumeAsDouble(q.volume);
            result.put(symbol, new InstrumentPricesSnapshot(quote, trade));
        }
        return result;
    }

    public Collection<OrderData> lookupPublicOrders(PublicOrderFilter filter) {
        return server.getPublicOrders().lookup(filter);
    }
}
