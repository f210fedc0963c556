/*
 * Gives the base option pane sizes as constants: minimal size, gaps around the icon, title and
 * buttons, and four edge offsets. The modal and non-modal subclasses override some of these values
 * and inherit the rest.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.OptionPaneSizeScheme;

/**
 * Sample {@link OptionPaneSizeScheme} implementation.
 */
public class OptionPaneSizeSchemeImpl implements OptionPaneSizeScheme {

    /**
     * The modal subclass computes its own minimal width from this value, so changing it changes
     * that result too.
     */
    @Override
    public float getMinimalWidth() {
        return 29f;
    }

    /**
     * The non-modal subclass returns 8 here instead of 12.
     */
    @Override
    public float getMinimalHeight() {
        return 12f;
    }

    @Override
    public float getIconTextGap() {
        return 1.4f;
    }

    @Override
    public float getTitleBodyGap() {
        return 0.7f;
    }

    @Override
    public float getButtonsTextOffset() {
        return 2f;
    }

    @Override
    public float getButtonsGap() {
        return 1f;
    }

    /**
     * All four edge offsets are 1.4. The modal subclass subtracts the right one from the minimal
     * width.
     */
    @Override
    public float getTopOffset() {
        return 1.4f;
    }

    @Override
    public float getLeftOffset() {
        return 1.4f;
    }

    @Override
    public float getBottomOffset() {
        return 1.4f;
    }

    @Override
    public float getRightOffset() {
        return 1.4f;
    }
}
