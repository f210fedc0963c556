package com.fenvetro.tos.standin;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.PublicOrderFilter;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.invoker.beans.TradingDescriptor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PublicOrdersTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());

    @AfterEach
    void close() {
        server.close();
    }

    /** Spread book: the public verticals of the symbol, newest first, as many as asked. */
    @Test
    void theBookListsTheSpreadsOfTheFilterNewestFirst() throws Exception {
        PublicOrderFilter filter = new PublicOrderFilter();
        filter.setUnderlyingSymbol("ABC");
        filter.addSpread(Spread.VERTICAL);
        filter.setResults(10);
        List<OrderData> orders = new ArrayList<>((Collection<OrderData>) StandInCalls.call(server,
            TradingDescriptor.LOOKUP_FILTERED_PUBLIC_ORDERS, filter));

        assertEquals(2, orders.size());
        assertEquals(10, orders.get(0).getQuantity(), 1e-9);
        assertEquals(5, orders.get(1).getQuantity(), 1e-9);
        filter.setResults(1);
        assertEquals(1, ((Collection<?>) StandInCalls.call(server, TradingDescriptor.LOOKUP_FILTERED_PUBLIC_ORDERS,
            filter)).size());
    }
}
