/*
 * Border that paints a solid line of a given thickness along the top or bottom edge, using a
 * colour looked up from UIManager by key on each paint. The thickness is reserved in the insets on
 * that side only.
 */
package com.fenvetro.tos.widgets;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.Border;

import org.jetbrains.annotations.NonNls;

@Deprecated
public class UnderlineBorder implements Border {

    public static final int TOP = 0;
    public static final int BOTTOM = 1;

    private final String colorKey;
    private final int side;
    private final int thickness;
    private final Insets insets;

    public UnderlineBorder(String colorKey) {
        this(colorKey, BOTTOM);
    }

    public UnderlineBorder(@NonNls String colorKey, int side) {
        this(colorKey, side, 1);
    }

    public UnderlineBorder(String colorKey, int side, int thickness) {
        this.colorKey = colorKey;
        // Any value other than TOP is treated as the bottom, both for the insets and for painting.
        this.side = side;
        this.thickness = thickness;

        // Computed once in the constructor, and the same instance is returned for every component.
        this.insets = side == TOP ? new Insets(thickness, 0, 0, 0) : new Insets(0, 0, thickness, 0);
    }

    @Override
    public boolean isBorderOpaque() {
        return true;
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return insets;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        g.setColor(UIManager.getColor(colorKey));
        // For the bottom edge the first row is height - thickness. Example: y 0, height 20 and
        // thickness 2 draw rows 18 and 19.
        y = side == TOP ? y : y + height - thickness ;
        // One horizontal line is drawn per pixel row of thickness.
        for (int i = 0; i < thickness; i++) {
            g.drawLine(x, y + i, x + width - 1, y + i);
        }
    }
}
