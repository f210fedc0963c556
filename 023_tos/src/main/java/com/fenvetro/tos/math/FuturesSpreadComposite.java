/*
 * Presents one leg of a futures spread order as an order with a single component. The leg is found
 * once by symbol, and every component index is redirected to it.
 */
package com.fenvetro.tos.math;

import com.fenvetro.margining.MarginableInstrument;
import com.fenvetro.tos.data.OrderData;

/**
 * <p>
 * Order view exposing a single leg of a futures spread, selected by symbol.
 */
public class FuturesSpreadComposite extends OrderData {

    private static final long serialVersionUID = -1110160144136589907L;

    private final int legIndex;


    public FuturesSpreadComposite(OrderData order, String symbol) {
        super(order);
        this.legIndex = getLegIndex(order, symbol);
    }

    /**
     * The symbol must be non-null, since equals is called on it. If no leg's instrument symbol
     * matches, the first leg (index 0) is used.
     */
    private static int getLegIndex(OrderData order, String symbol) {
        for (int i = 0; i < order.getLegsCount(); i++) {
            if (symbol.equals(order.getLeg(i).getInstrument().getSymbol()))
                return i;
        }
        return 0;
    }

    @Override
    public int getComponentCount() {
        return 1;
    }

    /**
     * component_index is ignored and the stored leg index is used instead.
     */
    @Override
    public MarginableInstrument getMarginableInstrument(int component_index) {
        return super.getMarginableInstrument(legIndex);
    }

    @Override
    public double getCoercedComponentQuantity(int component_index) {
        return super.getCoercedComponentQuantity(legIndex);
    }
}
