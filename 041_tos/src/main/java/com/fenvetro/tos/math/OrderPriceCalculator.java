/*
 * Turns live quotes into an order's total cost and then into a rounded per-unit price.
 * calculatePrice divides the result of calculateCost by order quantity times DV and rounds it with
 * PriceSteps. For a futures spread whose spread legs string is non-null, the cost comes from one
 * quote for a synthetic future built from that string. Otherwise the cost is the sum over the legs
 * of component price times leg quantity times instrument DV. Both paths get quotes from the
 * QuoteProvider and leave the choice of bid, ask or mark to ComponentPriceCalculator.
 */
package com.fenvetro.tos.math;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.util.PriceSteps;

/**
 * Component price calculator from information in orders
 */
public class OrderPriceCalculator {
    private final QuoteProvider quotes;

    public OrderPriceCalculator(QuoteProvider quotes) {
        this.quotes = quotes;
    }

    public double calculatePrice(OrderData order, OrderPriceCalculationMode mode) {
        // A zero order quantity or DV makes this division give infinity or NaN before rounding.
        double price = calculateCost(order, mode) / (order.getQuantity() * order.getDV());
        return PriceSteps.roundPrice(order, price);
    }

    public double calculateNonFuturesSpreadCost(OrderData order, OrderPriceCalculationMode mode) {
        double cost = 0;
        for (int i = 0; i < order.getLegsCount(); i++) {
            OrderLeg leg = order.getLeg(i);
            // The full legs count is passed so that a mode with a NaN value picks the mark for
            // multi-leg orders and bid or ask for a single leg.
            double componentPrice = calculateComponentPrice(leg, order.getLegsCount(), mode);
            // The sign follows the leg quantity: a leg of -2 at 1.50 with DV 100 adds -300, so
            // sold legs lower the cost.
            cost += componentPrice * leg.getQuantity() * leg.getInstrument().getDV();
        }
        return cost;
    }

    public double calculateCost(OrderData order, OrderPriceCalculationMode mode) {
        // first check if spread is futures
        if (order.getSpread().isFutures()) {
            String spreadLegsString = getSpreadLegsString(order);
            if (spreadLegsString != null) {
                double componentPrice = calculateSpreadPrice(order, spreadLegsString, mode);
                // The spread quote is a per-unit price, so it is scaled by order quantity and DV
                // to match the units of the leg sum.
                return componentPrice * order.getQuantity() * order.getDV();
            }
        }
        // otherwise value = sum(leg.price * leg.quantity * leg.DV)
        return calculateNonFuturesSpreadCost(order, mode);
    }

    private static String getSpreadLegsString(OrderData order) {
        String spreadLegsString = order.getSpreadDataString();
        // The text keeps everything from the first '/' onward and gets an '=' prefix, so "AB/CD"
        // becomes "=/CD"; a string without '/' is returned unchanged.
        if (spreadLegsString != null && spreadLegsString.contains("/"))
            spreadLegsString = "=" + spreadLegsString.substring(spreadLegsString.indexOf('/'));
        return spreadLegsString;
    }

    public double calculateComponentPrice(OrderLeg orderLeg, int legsCount, OrderPriceCalculationMode mode) {
        InstrumentQuote iq = quotes.getQuote(orderLeg.getInstrument());
        return ComponentPriceCalculator.calculateComponentPrice(
                orderLeg.getInstrument(), iq, orderLeg.getQuantity(), legsCount, mode);
    }

    public double calculateSpreadPrice(OrderData orderData, String spreadLegsString, OrderPriceCalculationMode mode) {
        // The quote is looked up for this synthetic instrument, not for the individual legs.
        Instrument instrument = Instrument.createFakeFutureInstrument(0, spreadLegsString);
        // fetch iq for the instrument
        InstrumentQuote iq = quotes.getQuote(instrument);
        return ComponentPriceCalculator.calculateComponentPrice(
                instrument, iq, orderData.getQuantity(), orderData.getLegsCount(), mode);
    }
}
