/*
 * Wraps another NetLiqCalculator and applies a function to each value it returns, keeping the
 * order and number of results, so values can be adjusted without changing the delegate.
 */
package com.fenvetro.tos.math.netliq;

import com.fenvetro.tos.data.IPosition;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class NetLiqResultDecorator implements NetLiqCalculator {
    private final NetLiqCalculator delegate;
    private final Function<Double, Double> transformationFunction;

    public NetLiqResultDecorator(NetLiqCalculator delegate, Function<Double, Double> transformationFunction) {
        this.delegate = delegate;
        this.transformationFunction = transformationFunction;
    }

    @Override
    public List<Double> calculateNetLiq(IPosition position, List<Double> pricePoints) {
        // Builds a new list on each call, with one transformed value for each delegate value.
        return delegate.calculateNetLiq(position, pricePoints).stream()
            .map(transformationFunction)
            .collect(Collectors.toList());
    }
}
