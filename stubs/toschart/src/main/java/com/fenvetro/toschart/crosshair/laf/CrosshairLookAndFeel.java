// Stand-in for the chart engine (com.fenvetro.toschart): the color and icons of the crosshair.
package com.fenvetro.toschart.crosshair.laf;

import java.awt.Color;

import javax.swing.Icon;

public interface CrosshairLookAndFeel {
    Color getCrossColor();

    Icon getCrossBothIcon();

    Icon getCrossVerticalIcon();

    Icon getCrossHorizontalIcon();

    Icon getCrossOffIcon();
}
