package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import java.awt.Color;

/**
 * The one color a blinker flashes in.
 */
public interface BlinkerColorScheme {

    Color getBlinkerColor();
}
