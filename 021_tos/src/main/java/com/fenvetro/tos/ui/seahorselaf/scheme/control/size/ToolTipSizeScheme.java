/*
 * Combines a tooltip's insets scheme with its shadow-border size scheme.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

public interface ToolTipSizeScheme {

    InsetsSizeScheme getInsets();

    ShadowBorderSizeScheme getShadowBorderSizeScheme();
}
