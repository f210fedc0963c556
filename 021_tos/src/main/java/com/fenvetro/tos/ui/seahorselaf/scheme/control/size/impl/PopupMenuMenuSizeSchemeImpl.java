/*
 * Gives popup menu sizes: a border thickness left unset, an arc multiplier, a vertical margin and
 * a shadow thickness, all constant.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PopupMenuSizeScheme;

/**
 * Sample {@link PopupMenuSizeScheme} implementation.
 */
public class PopupMenuMenuSizeSchemeImpl implements PopupMenuSizeScheme {

    /**
     * Returns null through the boxed Float type, so callers get no thickness value from this
     * scheme.
     */
    public Float getPopupBorderThickness() {
        return null;
    }

    /**
     * A multiplier of 1 leaves whatever base arc it is applied to unchanged.
     */
    @Override
    public float getPopupArcMultiplier() {
        return 1f;
    }

    @Override
    public float getPopupVerticalMargin() {
        return 0.3f;
    }

    @Override
    public float getShadowThickness() {
        return 0.4f;
    }

}
