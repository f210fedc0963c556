/*
 * Exposes a spread type, an overall quantity and its typed legs.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.Spread;

import java.util.List;

public interface Composite<L extends CompositeLeg> {
    public Spread getSpread();
    public double getQuantity();
    public List<L> getLegs();
}
