/*
 * Top, left, bottom and right insets as floats.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

public interface InsetsSizeScheme {
    float getTopInset();
    float getLeftInset();
    float getBottomInset();
    float getRightInset();
}
