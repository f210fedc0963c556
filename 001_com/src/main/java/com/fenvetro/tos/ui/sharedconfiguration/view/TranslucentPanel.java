package com.fenvetro.tos.ui.sharedconfiguration.view;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A panel painted, children included, with an opacity from 0 (invisible) to 1 (fully painted).
 */
public class TranslucentPanel extends JPanel {

    private float opacity = 1;

    public TranslucentPanel(LayoutManager layout) {
        super(layout);
        // Whatever lies behind must show through while the panel is partly transparent.
        setOpaque(false);
    }

    public float getOpacity() {
        return opacity;
    }

    /**
     * Sets the opacity, clamped to the range 0..1, and repaints.
     */
    public void setOpacity(float opacity) {
        this.opacity = Math.max(0, Math.min(1, opacity));
        repaint();
    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setComposite(AlphaComposite.SrcOver.derive(opacity));
            super.paint(g2);
        } finally {
            g2.dispose();
        }
    }
}
