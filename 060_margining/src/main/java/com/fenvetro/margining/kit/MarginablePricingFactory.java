package com.fenvetro.margining.kit;

import com.fenvetro.margining.MarginablePricing;

import java.util.Arrays;

/**
 * Pricing held in an array that grows on demand. The underlying price is that of component 0.
 */
public class MarginablePricingFactory implements MarginablePricing {
    private double[] prices = new double[0];

    /**
     * Sets the number of components; new components are priced NaN, components past the new size
     * are dropped.
     */
    public void resize(int componentCount) {
        int old = prices.length;
        prices = Arrays.copyOf(prices, componentCount);
        if (componentCount > old)
            Arrays.fill(prices, old, componentCount, Double.NaN);
    }

    public void setComponentPrice(int componentIndex, double price) {
        prices[componentIndex] = price;
    }

    @Override
    public int getComponentCount() {
        return prices.length;
    }

    @Override
    public double getUnderlyingPrice() {
        return prices.length == 0 ? Double.NaN : prices[0];
    }

    @Override
    public double getComponentPrice(int componentIndex) {
        return prices[componentIndex];
    }
}
