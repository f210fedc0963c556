/*
 * Part of the trading server stand-in (stubs/server): the public orders of its spread books.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.PublicOrderFilter;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The spread orders the stand-in's users show in the public spread books, from the data file: each
 * a working limit order of its spread whose legs are the data file's options, placed some minutes
 * before the server's start. A lookup gives the orders its filter accepts, newest first, at most
 * the count it asks for.
 */
public class PublicOrders {
    private final List<OrderData> orders = new ArrayList<>();

    public PublicOrders(StandInData data, Market market, long start) {
        long id = 1;
        for (StandInData.PublicOrder o : data.publicOrders) {
            List<OrderLeg> legs = new ArrayList<>();
            for (StandInData.PublicOrderLeg leg : o.legs) {
                Instrument instrument = market.getInstrument(leg.symbol);
                if (instrument == null)
                    throw new IllegalArgumentException("Public order of unknown " + leg.symbol);
                legs.add(new OrderLeg(instrument, leg.ratio * o.quantity));
            }
            OrderData order = new OrderData(Spread.valueOf(o.spread), OrderType.LIMIT, legs);
            order.setOrderId(id++);
            order.setPrice(o.price);
            order.setTime(start - o.minutesAgo * Market.MINUTE);
            order.setStatus(OrderStatus.WORKING);
            orders.add(order);
        }
        orders.sort((a, b) -> Long.compare(b.getTime(), a.getTime()));
    }

    /**
     * @throws com.fenvetro.tos.api.InvalidUsageException for a filter that is not valid
     */
    public Collection<OrderData> lookup(PublicOrderFilter filter) {
        filter.verify();
        List<OrderData> result = new ArrayList<>();
        for (OrderData order : orders)
            if (filter.accept(order) && result.size() < filter.getResults())
                result.add(new OrderData(order));
        return result;
    }
}
