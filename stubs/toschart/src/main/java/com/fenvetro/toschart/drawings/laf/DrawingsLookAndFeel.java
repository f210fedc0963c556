// Stand-in for the chart engine (com.fenvetro.toschart): the look of the drawing tools.
package com.fenvetro.toschart.drawings.laf;

import com.fenvetro.toschart.core.Tool;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.Icon;

public interface DrawingsLookAndFeel {
    Icon getDrawingToolIcon(Tool tool);

    Icon getDrawingsIcon();

    /** The mouse cursor while a drawing is being drawn. */
    Cursor getDrawCursor();

    /** The color of a drawing being changed. */
    Color getModificationColor();
}
