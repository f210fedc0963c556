package com.fenvetro.tos.ui.user.homescreentab.animation.state;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * Slide right. Slides from one image to another so that "from" image will slide right and "to" image
 * will slide right from left.
 */
public class RightwardSlide extends StateChangeAnimation {
    public RightwardSlide(BufferedImage from, BufferedImage to) {
        super(from, to);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int width = getWidth();
        // The mirror of LeftwardSlide. Width 300 at time 0.5 draws "from" at 150 and "to" at -150.
        int dx = (int)(time * width);
        g.drawImage(from, dx, 0, this);
        g.drawImage(to, dx - width, 0, this);
    }
}
