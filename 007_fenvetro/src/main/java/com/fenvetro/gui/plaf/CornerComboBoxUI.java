/*
 * Gives combo boxes an arrow button with no border, no fill and no focus, which paints only a
 * small right triangle in its bottom right corner.
 */
package com.fenvetro.gui.plaf;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * A combo box whose arrow button is a small triangle in its bottom right corner.
 */
public class CornerComboBoxUI extends BasicComboBoxUI {
    @Override
    protected JButton createArrowButton() {
        JButton button = new JButton() {
            @Override
            protected void paintComponent(Graphics g) {
                int w = getWidth();
                int h = getHeight();
                // Each leg is half the shorter side, set 2 px in from the right and bottom. A 20
                // by 16 button gives size 8 and corners (18,6), (18,14) and (10,14).
                int size = Math.min(w, h) / 2;
                g.setColor(isEnabled() ? getForeground() : Color.GRAY);
                g.fillPolygon(new Polygon(new int[] {w - 2, w - 2, w - 2 - size}, new int[] {h - 2 - size, h - 2, h - 2}, 3));
            }
        };
        button.setName("ComboBox.arrowButton");
        button.setBorder(null);
        button.setContentAreaFilled(false);
        button.setFocusable(false);
        return button;
    }
}
