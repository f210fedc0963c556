/*
 * Adapts InstrumentPricing to the margining GeneralPricing interface, so that OrderProfile can
 * price the components of an order confirmation.
 */
package com.fenvetro.tos.util.orderconfirmation.factory;

import com.fenvetro.margining.GeneralPricing;
import com.fenvetro.margining.MarginableInstrument;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.math.InstrumentPricing;

/**
 * GeneralPricing implementation for Order Confirmation components
 */
class OrderConfirmationGeneralPricing implements GeneralPricing {
    private final InstrumentPricing pricing;

    public OrderConfirmationGeneralPricing(InstrumentPricing pricing) {
        this.pricing = pricing;
    }

    public double getPrice(MarginableInstrument component) {
        // The cast throws ClassCastException for any component that is not an Instrument.
        return pricing.getPrice((Instrument) component);
    }
}
