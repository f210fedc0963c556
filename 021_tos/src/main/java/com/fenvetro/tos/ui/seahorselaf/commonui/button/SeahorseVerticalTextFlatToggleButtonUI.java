/*
 * Renders a flat toggle-style button whose label is drawn rotated by 270 degrees, reusing the
 * parent button UI for sizing and text painting. The parent's preferred size is transposed.
 * paintText rotates the graphics around the button's center, delegates, and then restores the
 * transform. getPaintTextPoint shifts the text origin sideways to match the rotated frame.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.button;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Button UI with vertical text for Seahorse Look and Feel.
 */
public class SeahorseVerticalTextFlatToggleButtonUI extends SeahorseButtonUI {

    /**
     * A constant for rotation of 270 degrees, i.e. 4.7123 radians
     */
    private static final double ROTATE_ANGLE_270 = 4.71238898038469d;

    public SeahorseVerticalTextFlatToggleButtonUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    @Override
    protected Dimension getBasePreferredSize(JComponent c) {
        Dimension base = super.getBasePreferredSize(c);
        // Width and height are swapped, since the text is drawn rotated.
        return new Dimension(base.height, base.width);
    }

    @Override
    protected void paintText(Graphics g, AbstractButton b, Rectangle textRect, String ignoredClippedText) {
        Graphics2D g2 = (Graphics2D) g;

        AffineTransform oldTransform = g2.getTransform();
        AffineTransform transform = new AffineTransform();

        // The pivot is the center of the button's bounds, computed with integer division; for a 40
        // by 100 button it is (20, 50).
        transform.setToRotation(ROTATE_ANGLE_270, b.getBounds().width / 2, b.getBounds().height / 2);
        g2.transform(transform);

        // The full button text is passed here, not the clipped string this method received.
        super.paintText(g2, b, textRect, b.getText());

        // Restoring the saved transform keeps later painting on the same Graphics from being drawn
        // rotated.
        g2.setTransform(oldTransform);
    }

    @Override
    protected Point getPaintTextPoint(Graphics g, AbstractButton b, Rectangle textRect) {
        Point superPoint = super.getPaintTextPoint(g, b, textRect);
        // Only x is adjusted, by half the width minus half the height; for width 40 and height 100
        // that is 20 - 50 = -30.
        return new Point(superPoint.x - b.getHeight() / 2 + b.getWidth() / 2, superPoint.y);
    }

}
