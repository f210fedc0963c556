/*
 * Part of the trading server stand-in (stubs/server): TradingService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.PublicOrderFilter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Answers what the client asks of orders when its tabs open: the public orders of the spread
 * books, of which the stand-in holds none.
 */
public class TradingAnswers {
    private final TradingServerStandIn server;

    public TradingAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public Collection<OrderData> lookupPublicOrders(PublicOrderFilter filter) {
        return new ArrayList<>();
    }
}
