/*
 * Label sizes: side gaps, height and icon-to-text gap as boxed values, plus whether the background
 * is drawn rounded.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.BasicLabelSizeScheme;

public interface LabelSizeScheme {
    Float getLabelLeftGap();
    Float getLabelRightGap();
    Float getLabelHeight();
    Float getIconTextGap();

    boolean isBackgroundRounded();

    static BasicLabelSizeScheme.Builder builder() {
        return new BasicLabelSizeScheme.Builder();
    }
}
