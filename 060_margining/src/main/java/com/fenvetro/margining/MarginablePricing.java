package com.fenvetro.margining;

/**
 * Prices of the components of a composite, by component index.
 */
public interface MarginablePricing {
    int getComponentCount();

    double getUnderlyingPrice();

    double getComponentPrice(int componentIndex);
}
