package com.fenvetro.tos.widgets;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Borders drawn on some sides of a component only.
 */
public class SideBorder {

    private SideBorder() {
    }

    /**
     * @param thickness the width of the line on each side (0 for none)
     * @return a border of lines of the colour on the sides with a thickness
     */
    public static Border create(Color color, Insets thickness) {
        return BorderFactory.createMatteBorder(thickness.top, thickness.left, thickness.bottom, thickness.right, color);
    }
}
