/*
 * Label and icon colours for collapsed, expanded and rollover states. Only the label has a
 * disabled colour.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import java.awt.Color;

public interface ToggleArrowButtonColorScheme {
    Color getLabelCollapsedColor();
    Color getLabelExpandedColor();
    Color getLabelRolloverColor();
    Color getLabelDisabledColor();
    Color getIconCollapsedColor();
    Color getIconExpandedColor();
    Color getIconRolloverColor();
}
