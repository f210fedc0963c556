package com.fenvetro.margining.kit;

import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginableInstrument;
import com.fenvetro.margining.MarginableMapping;
import com.fenvetro.margining.MarginablePosition;

/**
 * A position built on a composite by adding other positions into it.
 */
public class MarginablePositionFactory implements MarginablePosition {
    private MarginableComposite composite;
    private double[] quantities = new double[0];

    /**
     * Takes the components of the composite, every quantity zero.
     */
    public void assignZero(MarginableComposite composite) {
        this.composite = composite;
        quantities = new double[composite.getComponentCount()];
    }

    /**
     * Adds a position whose components the given composite indexes, times the weight. Each
     * component goes to the index the mapping gives its instrument; components the mapping does
     * not hold are skipped.
     */
    public void addMapped(MarginableMapping mapping, MarginableComposite composite, MarginablePosition position, double weight) {
        for (int k = 0; k < position.getComponentCount(); k++) {
            double qty = position.getCoercedComponentQuantity(k);
            if (qty == 0)
                continue;
            int index = mapping.getComponentIndex(composite.getMarginableInstrument(k));
            if (index >= 0 && index < quantities.length)
                quantities[index] += qty * weight;
        }
    }

    /**
     * Adds a quantity to one component.
     */
    public void addCoercedQuantity(int componentIndex, double qty) {
        quantities[componentIndex] += qty;
    }

    @Override
    public double getCoercedComponentQuantity(int componentIndex) {
        return quantities[componentIndex];
    }

    @Override
    public int getComponentCount() {
        return quantities.length;
    }

    @Override
    public MarginableInstrument getMarginableInstrument(int componentIndex) {
        return composite.getMarginableInstrument(componentIndex);
    }

    @Override
    public String getUnderlyingSymbol() {
        return composite == null ? null : composite.getUnderlyingSymbol();
    }
}
