package com.fenvetro.margining;

/**
 * Receives the quantities a margining atom holds, by component index.
 */
public interface MarginableQuantitiesAccumulator {
    void addCoercedQuantity(int componentIndex, double qty);
}
