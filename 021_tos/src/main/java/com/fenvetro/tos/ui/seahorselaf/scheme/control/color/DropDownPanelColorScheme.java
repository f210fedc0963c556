package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import java.awt.Color;

/**
 * Header colors of a drop-down panel, collapsible and static, and the scheme of its toggle arrow
 * button.
 */
public interface DropDownPanelColorScheme {

    Color getHeaderBackgroundColor();

    Color getHeaderBorderColor();

    Color getStaticHeaderBackgroundColor();

    Color getStaticHeaderBorderColor();

    ToggleArrowButtonColorScheme getButtonColorScheme();
}
