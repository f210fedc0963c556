/*
 * Preferred, minimum and maximum sizes, each given as a font-size-based dimension.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;

public interface LayoutSizeScheme {
    FontSizeDimension getPreferredFontSizeDimension();
    FontSizeDimension getMinimumFontSizeDimension();
    FontSizeDimension getMaximumFontSizeDimension();
}
