/*
 * Paints a decorative glare strip, `IMAGE_HEIGHT` pixels tall, across the full width of a gadget
 * edge. The strip is drawn once into a cached ARGB image whenever the width changes, then copied
 * on each paint. `BOTTOM` orientation draws the image mirrored vertically. The component ignores
 * mouse hits, so it can sit over other controls.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.tos.ui.user.plaf.util.UIMetrics;
import com.fenvetro.tos.ui.user.util.RadialGradientPaint;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.UIManager;

public class GadgetGlareComponent extends JComponent {

    /**
     * Strip height, converted from 1.25 font-size units.
     */
    public static final int IMAGE_HEIGHT = UIMetrics.convertFSToPixels(1.25f);

    private final Orientation orientation;

    /**
     * Width the cached image was built for; it is also the preferred width.
     */
    private int width;

    private BufferedImage image;

    public GadgetGlareComponent(Orientation orientation) {
        this.orientation = orientation;
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        // Only a width change rebuilds the image. The image height is fixed, so height changes
        // alone reuse the cache.
        if(image == null || this.width != width) {
            this.width = width;
            rebuildImage();
        }
    }

    @Override
    public boolean contains(int x, int y) {
        // Reporting no point as inside lets mouse events reach the components beneath the strip.
        return false;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (image == null) {
            return;
        }
        Graphics2D g2D = (Graphics2D) g.create();
        int y = 0;
        if (orientation == Orientation.BOTTOM) {
            // The flip maps y to -y. Drawing at -`IMAGE_HEIGHT` places the image back in the
            // visible band, with its bright top line at the bottom edge.
            g2D.scale(1, -1);
            y -= IMAGE_HEIGHT;
        }
        g2D.drawImage(image, 0, y, null);
        g2D.dispose();
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(width, IMAGE_HEIGHT);
    }

    private void rebuildImage() {
        // Widths below 2 leave no image, and `paintComponent` then draws nothing.
        if (width < 2) {
            image = null;
            return;
        }

        image = new BufferedImage(width, IMAGE_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2D = (Graphics2D) image.getGraphics();
        Color glareColor = UIManager.getColor("Gadget.glareColor");

        // top line
        g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));
        g2D.setColor(glareColor);
        g2D.drawLine(0, 0, width, 0);

        // background
        g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.15f));
        g2D.fillRect(0, 0, width, IMAGE_HEIGHT);

        // vertical transparency
        GradientPaint linearGradient = new GradientPaint(
            0, 0, new Color(1f, 1f, 1f, 1f),
            0, IMAGE_HEIGHT, new Color(1f, 1f, 1f, .0f));
        g2D.setPaint(linearGradient);
        // `DST_IN` multiplies the alpha already painted by the gradient's alpha. This fades the
        // line and the fill from full strength at the top to transparent at the bottom.
        g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_IN, 1f));
        g2D.fillRect(0, 0, width, IMAGE_HEIGHT);

        // lateral gradient
        RadialGradientPaint radialGradientPaint = new RadialGradientPaint(
            width / 2, 0, width / 2, IMAGE_HEIGHT, glareColor);
        // A radial highlight centred at the top middle, with a radius of half the width, is laid
        // over the strip at 40% opacity.
        g2D.setPaint(radialGradientPaint);
        g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
        g2D.fillRect(0, 0, width, IMAGE_HEIGHT);
    }

    public enum Orientation {
        TOP, BOTTOM
    }
}
