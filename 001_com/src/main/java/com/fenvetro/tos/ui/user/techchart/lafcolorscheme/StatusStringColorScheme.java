/*
 * Declares the status string colors: overall foreground, first part and price.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import java.awt.Color;

public interface StatusStringColorScheme {

    Color getStatusForeground();

    Color getStatusStrFstPartColor();

    Color getStatusStringPriceColor();
}
