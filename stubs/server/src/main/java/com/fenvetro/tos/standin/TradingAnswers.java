/*
 * Part of the trading server stand-in (stubs/server): TradingService.
 */
package com.fenvetro.tos.standin;

import com.dxfeed.event.market.Quote;
import com.dxfeed.event.market.Trade;
import com.fenvetro.tos.api.AccountNotFoundException;
import com.fenvetro.tos.api.OrderRejectedException;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.InstrumentPricesSnapshot;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.data.PlaceOrdersRequest;
import com.fenvetro.tos.data.PublicOrderFilter;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers the trading calls: snap quotes of the market's instruments, the orders, strategies and
 * allocations of the user's accounts, and the public orders of the spread books.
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

    /**
     * Allocates filled trades among the caller's accounts in the quantities given.
     */
    public void allocateTrades(Collection<ExecutionData> trades, Map<AccountKey, Number> allocations)
        throws OrderRejectedException, AccountNotFoundException
    {
        server.getAccounts().allocateTrades(trades, allocations, server.getSessions().current().user);
    }

    /**
     * Places covered-call rolling strategies in the caller's accounts, or replaces them.
     */
    public List<OrderStrategy> placeStrategies(Collection<OrderStrategy> strategies)
        throws OrderRejectedException, AccountNotFoundException
    {
        return server.getAccounts().placeStrategies(strategies, server.getSessions().current().user);
    }

    /**
     * Cancels working strategies of the caller's accounts.
     */
    public List<OrderStrategy> cancelStrategies(Collection<OrderStrategy> strategies)
        throws OrderRejectedException, AccountNotFoundException
    {
        return server.getAccounts().cancelStrategies(strategies, server.getSessions().current().user);
    }

    /**
     * Places the orders in the caller's accounts; they come back with their ids and status (and the
     * note the user wrote with them, when the request carries one).
     */
    public List<OrderData> placeOrders(PlaceOrdersRequest request) throws OrderRejectedException, AccountNotFoundException {
        StandInData.User user = server.getSessions().current().user;
        String note = request.getUserNoteText();
        boolean withNote = request.isCreateUserNote() && note != null && !note.trim().isEmpty();
        return server.getAccounts().placeOrders(request.getOrders(), user,
            withNote ? order -> server.getNotes().createOrderNote(user, order, note) : null);
    }

    public Collection<OrderData> lookupPublicOrders(PublicOrderFilter filter) {
        return server.getPublicOrders().lookup(filter);
    }
}
