/*
 * Immutable OrderPillSizeScheme that returns the three floats given to its constructor unchanged.
 * No scaling or validation is applied, so negative or NaN values pass through as supplied.
 */
package com.fenvetro.tos.ui.user.toslaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.user.toslaf.scheme.control.size.OrderPillSizeScheme;

public class OrderPillSizeSchemeImpl implements OrderPillSizeScheme {

    private final float verticalGapFs;
    private final float horizontalGapFs;
    private final float borderRadiusFs;

    /**
     * Arguments are taken in order: vertical gap, horizontal gap, border radius. All three are
     * float, so swapping two still compiles.
     */
    public OrderPillSizeSchemeImpl(
        float verticalGapFs,
        float horizontalGapFs,
        float borderRadiusFs
    ) {
        this.verticalGapFs = verticalGapFs;
        this.horizontalGapFs = horizontalGapFs;
        this.borderRadiusFs = borderRadiusFs;
    }

    @Override
    public float getVerticalGapFs() {
        return verticalGapFs;
    }

    @Override
    public float getHorizontalGapFs() {
        return horizontalGapFs;
    }

    @Override
    public float getBorderRadiusFs() {
        return borderRadiusFs;
    }
}
