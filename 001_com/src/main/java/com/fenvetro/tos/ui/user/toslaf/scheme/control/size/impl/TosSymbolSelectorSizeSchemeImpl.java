/*
 * Immutable TosSymbolSelectorSizeScheme backed by two final floats, each returned exactly as
 * passed in, with no range check.
 */
package com.fenvetro.tos.ui.user.toslaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.user.toslaf.scheme.control.size.TosSymbolSelectorSizeScheme;

public class TosSymbolSelectorSizeSchemeImpl implements TosSymbolSelectorSizeScheme {

    private final float barHeight;
    private final float selectorHeight;

    /**
     * Bar height comes first, then selector height. Both are float, so the compiler will not catch
     * a swap.
     */
    public TosSymbolSelectorSizeSchemeImpl(float barHeight, float selectorHeight) {
        this.barHeight = barHeight;
        this.selectorHeight = selectorHeight;
    }

    @Override
    public float getBarHeight() {
        return barHeight;
    }

    @Override
    public float getSelectorHeight() {
        return selectorHeight;
    }
}
