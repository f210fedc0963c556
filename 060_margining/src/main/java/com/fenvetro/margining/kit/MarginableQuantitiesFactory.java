/*
 * Sums coerced quantities by component index in one array: initZero sizes and clears it,
 * addCoercedQuantity adds into it and grows it on demand, and reads past the end give 0.
 */
package com.fenvetro.margining.kit;

import com.fenvetro.margining.MarginableQuantitiesAccumulator;

import java.util.Arrays;

/**
 * Collects coerced quantities by component index.
 */
public class MarginableQuantitiesFactory implements MarginableQuantitiesAccumulator {
    private double[] quantities = new double[0];

    /**
     * Resets to the given number of components, all zero.
     */
    public void initZero(int componentCount) {
        // Keeps the existing array when its length already matches, and only zeroes it.
        if (quantities.length != componentCount)
            quantities = new double[componentCount];
        else
            Arrays.fill(quantities, 0);
    }

    @Override
    public void addCoercedQuantity(int componentIndex, double qty) {
        if (componentIndex < 0)
            return;
        // An index past the end grows the array with zeros, e.g. index 4 on length 2 gives length
        // 5.
        if (componentIndex >= quantities.length)
            quantities = Arrays.copyOf(quantities, componentIndex + 1);
        quantities[componentIndex] += qty;
    }

    public int getComponentCount() {
        return quantities.length;
    }

    public double getCoercedComponentQuantity(int componentIndex) {
        return componentIndex < quantities.length ? quantities[componentIndex] : 0;
    }
}
