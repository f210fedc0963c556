/*
 * Label whose preferred size is capped by its maximum size; the constructor supplies a layout size
 * scheme built from maxWidth, and that scheme ignores the look and feel it is given.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.Dimension;

public class LimitedWidthLabel extends CustomLabel {

    public LimitedWidthLabel(String label, float maxWidth) {
        super(label);
        setLayoutSizeSchemeGetter(new SingleResourceGetter<>(
            laf -> new LayoutSizeSchemeImpl(null, null, new FontSizeDimension(maxWidth, null))));
    }

    /**
     * Keeps the natural size only when its width is below the maximum width; otherwise it returns
     * the whole maximum dimension, so a label that is too wide also takes the maximum's height.
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension superPref = super.getPreferredSize();
        Dimension max = getMaximumSize();
        return superPref.width < max.width ? superPref : max;
    }
}
