/*
 * Holds the quantity filter state for the time and sales table: optional min and max bounds (null
 * means unbounded), the quantity step, and a sorted set of predefined minimums.
 */
package com.fenvetro.tos.ui.user.tsales;

import com.fenvetro.tos.math.TosMath;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Manages filtering quantities settings for time sales table.
 */
class TimeSalesQuantityFilterManager {

    private final Set<Double> predefinedMinQuantities = new TreeSet<Double>();
    private Double minQuantity;
    private Double maxQuantity;
    private Double quantityStep = 0.0;

    public Double getMinQuantity() {
        return minQuantity;
    }

    public void setMinQuantity(Double minQuantity) {
        this.minQuantity = minQuantity;
    }

    public Double getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(Double maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public Collection<Double> getPredefinedMinQuantities() {
        return predefinedMinQuantities;
    }

    /**
     * Replaces the set's contents in place; getPredefinedMinQuantities returns this same live set,
     * so holders of it see later replacements.
     */
    public void setPredefinedMinQuantities(List<Double> quantities) {
        predefinedMinQuantities.clear();
        predefinedMinQuantities.addAll(quantities);
    }

    public Double getQuantityStep() {
        return quantityStep;
    }

    public void setQuantityStep(double quantityStep) {
        this.quantityStep = quantityStep;
    }

    /**
     * True only when there is no max and the min is unset, zero or one of the predefined values.
     * Example: min 100 with predefined {100, 500} gives true, while min 150 or any max gives
     * false.
     */
    public boolean isPredefinedFilter() {
        if (maxQuantity != null)
            return false;
        return minQuantity == null || TosMath.equals(minQuantity.doubleValue(), 0.0) ||
            predefinedMinQuantities.contains(minQuantity);
    }
}
