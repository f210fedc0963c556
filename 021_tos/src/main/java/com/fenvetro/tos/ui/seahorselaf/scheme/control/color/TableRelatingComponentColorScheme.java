/*
 * Adds hover and disabled colours to the base component colours, for components used with tables.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import java.awt.Color;

public interface TableRelatingComponentColorScheme extends ComponentColorScheme {
    Color getHoverColor();
    Color getDisabledColor();
}
