// Stand-in for the chart engine (com.fenvetro.toschart): the icons and cursor of zooming and
// panning.
package com.fenvetro.toschart.zooming.laf;

import java.awt.Cursor;

import javax.swing.Icon;

public interface ZoomingLookAndFeel {
    Icon getZoomInIcon();

    Icon getZoomOutIcon();

    Icon getPanIcon();

    Icon getPointerIcon();

    Cursor getPanningInProcessCursor();
}
