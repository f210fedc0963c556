package com.fenvetro.tos.math;

import com.fenvetro.tos.data.Instrument;

public class ComponentPriceCalculator {

    private ComponentPriceCalculator() {}

    public static double calculateComponentPrice(Instrument instrument, InstrumentQuote iq, double quantity, int legsCount, OrderPriceCalculationMode mode) {
        double price;
        // Falls back to last only when both sides are exactly zero. If just one side is zero, the
        // blend below still uses that zero.
        if (iq.getAsk(instrument) == 0 && iq.getBid(instrument) == 0)
            price = iq.getLast(instrument); // no bid/ask, fall back to last
        else
        if (Double.isNaN(mode.getMode())) {
            if (legsCount > 1)
                price = iq.getMark(instrument); // mark for the middle of the market price for multi-leg orders
            else
                price = quantity > 0 ? iq.getAsk(instrument) : iq.getBid(instrument); // bid/ask for single leg orders
        } else {
            // bidMult is the weight on the bid. For example, with mode 0.25 a buy prices at
            // 0.25*bid + 0.75*ask, and a sell at 0.75*bid + 0.25*ask.
            double bidMult = quantity > 0 ? mode.getMode() : 1 - mode.getMode();
            // A crossed market (bid above ask) uses its own weight for both sides, when one is
            // set.
            if (!Double.isNaN(mode.getModeBidGrAsk()) && iq.getBid(instrument) > iq.getAsk(instrument))
                bidMult = mode.getModeBidGrAsk();
            if (bidMult == 0.5)
                price = iq.getMark(instrument); // mark for the middle of the market price
            else
                price = iq.getBid(instrument) * bidMult + iq.getAsk(instrument) * (1 - bidMult);
        }
        // A NaN from any branch falls back to last, then to mark. The result can still be NaN.
        if (Double.isNaN(price))
            price = iq.getLast(instrument);
        if (Double.isNaN(price))
            price = iq.getMark(instrument);
        return price;
    }
}
