package com.fenvetro.tos.ui.seahorselaf.commonui.spinner;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * Compound border whose outside border is painted last, over the inside one, so where the two
 * meet, for example at rounded corners, the outside line is the one seen.
 */
public class OverlappingCompoundBorder extends CompoundBorder {

    public OverlappingCompoundBorder(Border outsideBorder, Border insideBorder) {
        super(outsideBorder, insideBorder);
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        if (insideBorder != null) {
            Insets outside = outsideBorder != null ? outsideBorder.getBorderInsets(c) : new Insets(0, 0, 0, 0);
            insideBorder.paintBorder(c, g, x + outside.left, y + outside.top,
                width - outside.left - outside.right, height - outside.top - outside.bottom);
        }
        if (outsideBorder != null) {
            outsideBorder.paintBorder(c, g, x, y, width, height);
        }
    }
}
