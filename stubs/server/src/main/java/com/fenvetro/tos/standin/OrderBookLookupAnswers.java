/*
 * Part of the trading server stand-in (stubs/server): OrderBookLookupService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.api.AccountNotFoundException;
import com.fenvetro.tos.data.AccountVersion;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.cfg.TimingConfiguration;
import com.fenvetro.tos.util.tda.InstrumentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers the orders and fills of an account over past days (day ids, both included).
 */
public class OrderBookLookupAnswers {
    private final TradingServerStandIn server;

    public OrderBookLookupAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public OrderBook getOrderBookHistoric(AccountVersion accountIdentity, int from, int to) throws AccountNotFoundException {
        AccountBook book = server.getAccounts().find(accountIdentity.getAccountKey(), server.getSessions().current().user);
        List<OrderBookEntity> entities = new ArrayList<>();
        for (OrderData order : book.getOrders())
            if (within(order.getTime(), from, to))
                entities.add(order);
        for (ExecutionData execution : book.getExecutions())
            if (within(execution.getTime(), from, to))
                entities.add(execution);
        return OrderBook.createOrderBook(entities, TimingConfiguration.DEFAULT_GLOBAL_CONFIGURATION);
    }

    private static boolean within(long time, int from, int to) {
        int day = InstrumentUtil.convertTimeToDayId(time);
        return day >= from && day <= to;
    }
}
