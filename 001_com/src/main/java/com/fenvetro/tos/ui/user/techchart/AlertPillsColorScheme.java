/*
 * Supplies the component color schemes for alert pills in their normal and hovered states.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

public interface AlertPillsColorScheme {
    ComponentColorScheme getAlertPillColorScheme();

    ComponentColorScheme getAlertPillHoverColorScheme();
}
