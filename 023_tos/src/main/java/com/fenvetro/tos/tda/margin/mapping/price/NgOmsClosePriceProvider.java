/*
 * Builds a table of yesterday's price per instrument from all balances of the given positions,
 * once, in the constructor. Close-price lookups are answered from that table.
 */
package com.fenvetro.tos.tda.margin.mapping.price;

import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.NgOmsBalance;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.math.ClosePriceProvider;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class NgOmsClosePriceProvider implements ClosePriceProvider {
    private final Map<Instrument, Double> prices = new HashMap<>();

    /**
     * When an instrument has several balances, an NgOmsBalance wins, and a later one overrides an
     * earlier one. For example, a plain balance at 10 followed by an NgOms balance at 11 leaves
     * 11.
     */
    public NgOmsClosePriceProvider(Collection<Position> positions) {
        for (Position position : positions) {
            for (Balance balance : position.getAllBalances()) {
                // NgOms balances always set the close price; other balances only if it is not set yet
                if (balance instanceof NgOmsBalance || !prices.containsKey(balance.getInstrument())) {
                    prices.put(balance.getInstrument(), balance.getYesterdayPrice());
                }
            }
        }
    }

    @Override
    public double getClosePrice(Instrument instrument) {
        // An instrument absent from every balance yields NaN rather than zero.
        return prices.getOrDefault(instrument, Double.NaN);
    }
}
