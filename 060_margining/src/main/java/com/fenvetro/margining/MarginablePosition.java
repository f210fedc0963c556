package com.fenvetro.margining;

/**
 * A composite with a quantity for every component.
 */
public interface MarginablePosition extends MarginableComposite {
    /**
     * @return signed quantity of the component coerced to shares of the underlying (contracts
     * times shares per contract); negative for short.
     */
    double getCoercedComponentQuantity(int componentIndex);
}
