/*
 * Checks the exact text that OrderVerboseDescriptionFormatter builds for a stock buy limit and a
 * stock sell trailing stop. Any change of wording, number format or sentence order fails here. A
 * positive leg quantity reads as BUY and a negative one as SELL, with its sign kept.
 */
package com.fenvetro.tos.ui.user.ieditor.text;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class OrderVerboseDescriptionFormatterTest {

    /**
     * A single stock instrument, built once, serves both orders.
     */
    private static final Instrument XYZ = Instrument.createRootInstrument(InstrumentType.STOCK, 1, "XYZ", "XYZ Corp");

    /**
     * The order editor's description of a buy limit at a fixed price, and of a sell trailing stop
     * that trails the last price by 0.50 (a stock's standard stop is watched on the bid).
     */
    @Test
    void limitAndTrailingStopOrdersAreSpelledOut() {
        OrderData limit = new OrderData(Spread.STOCK, OrderType.LIMIT, List.of(new OrderLeg(XYZ, 100)));
        // The price 10.5 is written with two decimals, as 10.50.
        limit.setPrice(10.5);
        assertEquals("BUY 100 XYZ at 10.50 or better. The order is valid only for the current trading day.\n",
            describe(limit));

        OrderData trailStop = new OrderData(Spread.STOCK, OrderType.TRAILSTOP, List.of(new OrderLeg(XYZ, -100)));
        // The stop is linked to the last price with an offset of -0.5. The text calls the base the
        // deal price, writes the offset as minus 0.50 and names the bid as the side that is
        // watched.
        trailStop.setStopPriceLink(PriceLink.LAST);
        trailStop.setStopPriceOffset(-0.5);
        assertEquals("SELL -100 XYZ when the bid price is at or below the calculated Trail Stop price. "
                + "The trail stop price is calculated from deal price of the security when the order is submitted minus 0.50. "
                + "The trail stop price is continually updated if and when the bid price moves up, but does not change if "
                + "the bid price moves lower. That is, the trail stop price is automatically adjusted when the bid price "
                + "moves in a \"favorable\" direction. This order will show a WORKING status until it is filled or cancelled. "
                + "The order is valid only for the current trading day.\n",
            describe(trailStop));
    }

    /**
     * Formats the order with the boolean flag set and a fresh context, and returns the text of the
     * result.
     */
    private static String describe(OrderData order) {
        return OrderVerboseDescriptionFormatter.format(order, true, new ContextDescriptor()).getText();
    }
}
