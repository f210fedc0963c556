/*
 * Paints dividers with a split-pane divider painter built from the current look and feel. Until
 * lookAndFeelUpdated runs, painting does nothing and the size is zero.
 */
package com.fenvetro.tos.ui.user.util.flexgrid;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.divider.SeahorseSplitPaneDividerPainter;

import java.awt.Graphics;
import java.awt.Rectangle;

public class DividerPainterImpl implements DividerPainter {
    private int dividerSize;
    private SeahorseSplitPaneDividerPainter painter;

    public DividerPainterImpl() {
    }

    @Override
    public void paintDivider(Graphics g, boolean horisontal, boolean hover, Rectangle bounds) {
        if (painter != null) {
            // Differs from the dragging variant only in the last two arguments: here hover is
            // passed through and the last one is false.
            painter.paint(g, bounds.x, bounds.y, bounds.width, bounds.height,
                    horisontal, true, hover, false);
        }
    }

    @Override
    public void paintDraggingDivider(Graphics g, boolean horisontal, Rectangle bounds) {
        if (painter != null) {
            painter.paint(g, bounds.x, bounds.y, bounds.width, bounds.height,
                    horisontal, true, true, true);
        }
    }

    @Override
    public int getDividerSize() {
        return dividerSize;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        painter = new SeahorseSplitPaneDividerPainter(
                laf.getColorScheme().getSplitPaneColorScheme(),
                laf.getFontSizeResolver(),
                laf.getFontResolver());
        // The size is read again with each new painter, so getDividerSize follows the look and
        // feel's preferred value.
        dividerSize = painter.getPreferredDividerSize();
    }
}
