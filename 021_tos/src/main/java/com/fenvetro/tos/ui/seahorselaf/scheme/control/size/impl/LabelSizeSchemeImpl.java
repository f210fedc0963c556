/*
 * Provides constructors for BasicLabelSizeScheme that all end in the five-argument form. The
 * no-argument form passes null for every size. The four-argument form sets an unrounded
 * background. The copy form reads all five values from another LabelSizeScheme.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;

public class LabelSizeSchemeImpl extends BasicLabelSizeScheme {
    public LabelSizeSchemeImpl() {
        this(null, null, null, null);
    }

    public LabelSizeSchemeImpl(LabelSizeScheme labelSizeScheme) {
        // labelSizeScheme must be non-null, because its five getters are called directly.
        this(labelSizeScheme.getLabelLeftGap(), labelSizeScheme.getLabelRightGap(), labelSizeScheme.getLabelHeight(), labelSizeScheme.getIconTextGap(), labelSizeScheme.isBackgroundRounded());
    }

    public LabelSizeSchemeImpl(Float labelLeftGap, Float labelRightGap, Float labelHeight, Float iconTextGap) {
        this(labelLeftGap, labelRightGap, labelHeight, iconTextGap, false);
    }

    public LabelSizeSchemeImpl(Float labelLeftGap, Float labelRightGap, Float labelHeight, Float iconTextGap, boolean isBackgroundRounded) {
        super(labelLeftGap, labelRightGap, labelHeight, iconTextGap, isBackgroundRounded);
    }
}
