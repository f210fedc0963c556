/*
 * Answers each close-price lookup straight from the instrument's own yesterday price, with nothing
 * cached.
 */
package com.fenvetro.tos.tda.margin.mapping.price;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.math.ClosePriceProvider;

public class TosClosePriceProvider implements ClosePriceProvider {
    @Override
    public double getClosePrice(Instrument instrument) {
        return instrument.getYesterdayPrice();
    }
}
