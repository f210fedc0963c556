/*
 * Maps a position and a list of price points to a list of net liquidation values.
 */
package com.fenvetro.tos.math.netliq;

import com.fenvetro.tos.data.IPosition;

import java.util.List;

@FunctionalInterface
public interface NetLiqCalculator {
    List<Double> calculateNetLiq(IPosition position, List<Double> pricePoints);
}
