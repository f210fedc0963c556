/*
 * Sums the percents of successive values into one value built by the factory and collects their
 * ghost values, then hands both to the destination model on flush; flush without a prior add does
 * nothing.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.piechart;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Function;

/**
 * Mutable object that accumulates a value and its ghost values until it is explicitly flushed to the destination.
 */
public class PieChartValueAggregate<T> {
    private final AbstractEntityPieChartModel<T> destination;
    private final T entity;
    private final Function<Double, PieChartValue> valueFactory;

    private PieChartValue value;
    private final Collection<PieChartGhostValue> ghostValues = new ArrayList<>();

    public PieChartValueAggregate(AbstractEntityPieChartModel<T> destination, T entity, Function<Double, PieChartValue> valueFactory) {
        this.destination = destination;
        this.entity = entity;
        this.valueFactory = valueFactory;
    }

    public void add(double plusPercent, Collection<PieChartGhostValue> plusGhostValues) {
        // Offsets are shifted by the sum so far: adding 10, then 5 with a ghost at 2, gives a
        // value of 15 and a ghost at 12.
        double percent = value != null ? value.getPercent() : 0.0;
        value = valueFactory.apply(percent + plusPercent);

        for (PieChartGhostValue ghostValue : plusGhostValues) {
            ghostValues.add(new PieChartGhostValue(ghostValue.getColorId(), percent + ghostValue.getPercentOffset()));
        }
    }

    public void flush() {
        if (value != null) {
            destination.addValue(entity, value);
            ghostValues.forEach(ghostValue -> destination.addGhostValue(value, ghostValue));
            ghostValues.clear();
            // Resetting makes the next add start again from zero.
            value = null;
        }
    }
}
