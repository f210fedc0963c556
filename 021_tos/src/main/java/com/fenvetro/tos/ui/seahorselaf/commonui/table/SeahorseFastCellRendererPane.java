package com.fenvetro.tos.ui.seahorselaf.commonui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;

/**
 * Renderer pane that paints each renderer directly. A renderer keeps its size between paints, so
 * it is laid out again only when it is stamped at a new size or its content changed since.
 */
public class SeahorseFastCellRendererPane extends CellRendererPane {

    @Override
    public void paintComponent(Graphics g, Component c, Container p, int x, int y, int w, int h, boolean shouldValidate) {
        if (c == null) {
            if (p != null) {
                Color oldColor = g.getColor();
                g.setColor(p.getBackground());
                g.fillRect(x, y, w, h);
                g.setColor(oldColor);
            }
            return;
        }

        if (c.getParent() != this) {
            add(c);
        }

        c.setBounds(x, y, w, h);
        // A new size or new content (a label's text set by the renderer) leaves it invalid.
        if (shouldValidate && !c.isValid()) {
            c.validate();
        }

        // Painting into a buffer of its own would only slow the renderer down.
        boolean wasDoubleBuffered = false;
        if (c instanceof JComponent && ((JComponent) c).isDoubleBuffered()) {
            wasDoubleBuffered = true;
            ((JComponent) c).setDoubleBuffered(false);
        }

        Graphics cg = g.create(x, y, w, h);
        try {
            c.paint(cg);
        } finally {
            cg.dispose();
        }

        if (wasDoubleBuffered) {
            ((JComponent) c).setDoubleBuffered(true);
        }

        // Moved out of sight but left at its size, so the next cell of that size needs no layout.
        c.setLocation(-w, -h);
    }
}
