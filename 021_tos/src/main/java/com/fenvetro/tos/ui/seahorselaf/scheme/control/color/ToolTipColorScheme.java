/*
 * Tool-tip colours: base component colours plus a shadow border sub-scheme.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

public interface ToolTipColorScheme extends ComponentColorScheme {

    ShadowBorderColorScheme getShadowBorderColorScheme();
}
