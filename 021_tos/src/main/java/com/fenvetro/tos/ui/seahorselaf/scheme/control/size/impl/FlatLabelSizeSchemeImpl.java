/*
 * Constant label sizing: 0.5f left and right gaps, a null height, a null icon-text gap and no
 * rounded background. The class has no fields, so every call returns the same values.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;

public class FlatLabelSizeSchemeImpl implements LabelSizeScheme {
    @Override
    public Float getLabelLeftGap() {
        return 0.5f;
    }

    @Override
    public Float getLabelRightGap() {
        return 0.5f;
    }

    @Override
    public Float getLabelHeight() {
        return null;
    }

    @Override
    public Float getIconTextGap() {
        return null;
    }

    @Override
    public boolean isBackgroundRounded() {
        return false;
    }
}
