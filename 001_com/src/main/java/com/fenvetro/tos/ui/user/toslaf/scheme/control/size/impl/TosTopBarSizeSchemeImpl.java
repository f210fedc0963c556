/*
 * Immutable TosTopBarSizeScheme holding one final float height, set at construction and returned
 * without validation.
 */
package com.fenvetro.tos.ui.user.toslaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.user.toslaf.scheme.control.size.TosTopBarSizeScheme;

public class TosTopBarSizeSchemeImpl implements TosTopBarSizeScheme {

    private final float height;

    public TosTopBarSizeSchemeImpl(float height) {
        this.height = height;
    }

    @Override
    public float getHeight() {
        return height;
    }
}
