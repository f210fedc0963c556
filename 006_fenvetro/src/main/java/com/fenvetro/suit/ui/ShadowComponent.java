package com.fenvetro.suit.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * A strip that fades from the shadow color to transparent; overlay it on the edge a shadow falls
 * on. A RIGHT shadow is cast towards the right: darkest at its left side.
 */
public class ShadowComponent extends JComponent {

    public enum Orientation {
        LEFT,
        RIGHT
    }

    private final Orientation orientation;
    private final int width;
    private final Color shadowColor;
    private final Color transparentColor;

    /**
     * @param opacity opacity of the darkest part, 0 to 1
     */
    public ShadowComponent(Orientation orientation, int width, Color color, float opacity) {
        this.orientation = orientation;
        this.width = width;
        this.shadowColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.round(opacity * 255));
        this.transparentColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), 0);
        setOpaque(false);
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(width, 0);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            float w = getWidth();
            GradientPaint paint = orientation == Orientation.RIGHT
                    ? new GradientPaint(0, 0, shadowColor, w, 0, transparentColor)
                    : new GradientPaint(0, 0, transparentColor, w, 0, shadowColor);
            g2.setPaint(paint);
            g2.fillRect(0, 0, getWidth(), getHeight());
        } finally {
            g2.dispose();
        }
    }
}
