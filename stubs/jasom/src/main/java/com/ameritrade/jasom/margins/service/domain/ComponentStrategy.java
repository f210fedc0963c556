// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

import java.io.Serializable;

/**
 * One component's part in a strategy: the component, the quantity of it the strategy uses and the
 * equity that quantity has.
 */
public class ComponentStrategy implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Component item;
    private final double quantity;
    private final double equity;
    private final Security underlyingSecurity;

    public ComponentStrategy(Component item, double quantity, double equity, Security underlyingSecurity) {
        this.item = item;
        this.quantity = quantity;
        this.equity = equity;
        this.underlyingSecurity = underlyingSecurity;
    }

    public Component getItem() {
        return item;
    }

    /**
     * @return signed quantity of the component used.
     */
    public double getQuantity() {
        return quantity;
    }

    /**
     * @return market value of the quantity used, negative for shorts.
     */
    public double getEquity() {
        return equity;
    }

    public Security getUnderlyingSecurity() {
        return underlyingSecurity;
    }
}
