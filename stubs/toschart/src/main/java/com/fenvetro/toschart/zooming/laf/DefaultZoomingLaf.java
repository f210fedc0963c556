// Stand-in for the chart engine (com.fenvetro.toschart): zooming without icons and with the move
// cursor while panning.
package com.fenvetro.toschart.zooming.laf;

import java.awt.Cursor;

import javax.swing.Icon;

public class DefaultZoomingLaf implements ZoomingLookAndFeel {
    @Override
    public Icon getZoomInIcon() {
        return null;
    }

    @Override
    public Icon getZoomOutIcon() {
        return null;
    }

    @Override
    public Icon getPanIcon() {
        return null;
    }

    @Override
    public Icon getPointerIcon() {
        return null;
    }

    @Override
    public Cursor getPanningInProcessCursor() {
        return Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
    }
}
