/*
 * Supplies the close price of an instrument to pricing code.
 */
package com.fenvetro.tos.math;

import com.fenvetro.tos.data.Instrument;

public interface ClosePriceProvider {

    public double getClosePrice(Instrument instrument);
}
