/*
 * Paints the label through a translucent SRC_OVER composite at a fixed opacity, so its text blends
 * with whatever lies behind it.
 */
package com.fenvetro.suit.ui.controls;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

/**
 * A label painted with the given opacity.
 */
public class AlphaLabel extends JLabel {
    private final float alpha;

    /**
     * @param alpha opacity from 0 (invisible) to 1 (opaque)
     */
    public AlphaLabel(String text, float alpha) {
        super(text);
        this.alpha = alpha;
        setOpaque(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Paints on a copy of the graphics, so the composite never reaches other components; the
        // copy is disposed even if painting throws.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
            super.paintComponent(g2);
        } finally {
            g2.dispose();
        }
    }
}
