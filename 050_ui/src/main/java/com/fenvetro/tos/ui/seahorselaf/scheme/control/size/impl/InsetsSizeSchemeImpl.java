/*
 * Holds four fixed insets and returns them through the InsetsSizeScheme getters.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.InsetsSizeScheme;

public class InsetsSizeSchemeImpl implements InsetsSizeScheme {

    private final float top;
    private final float left;
    private final float bottom;
    private final float right;

    /**
     * Uses one value for all four sides, e.g. new InsetsSizeSchemeImpl(4f) gives 4f at top, left,
     * bottom and right.
     */
    public InsetsSizeSchemeImpl(float inset) {
        this(inset, inset, inset, inset);
    }

    /**
     * Argument order is top, left, bottom, right, not the clockwise top, right, bottom, left, so
     * check the order when passing distinct values.
     */
    public InsetsSizeSchemeImpl(float top, float left, float bottom, float right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    @Override
    public float getTopInset() {
        return top;
    }

    @Override
    public float getLeftInset() {
        return left;
    }

    @Override
    public float getBottomInset() {
        return bottom;
    }

    @Override
    public float getRightInset() {
        return right;
    }
}
