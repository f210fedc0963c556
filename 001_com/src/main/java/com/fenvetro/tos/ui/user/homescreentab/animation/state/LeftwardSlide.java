package com.fenvetro.tos.ui.user.homescreentab.animation.state;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * Slide left. Slides from one image to another so that "from" image will slide left and "to" image
 * will slide left from right.
 */
public class LeftwardSlide extends StateChangeAnimation {
    public LeftwardSlide(BufferedImage from, BufferedImage to) {
        super(from, to);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int width = getWidth();
        // The offset grows from 0 to the width. Width 300 at time 0.5 draws "from" at -150 and
        // "to" at 150.
        int dx = (int)(time * width);
        g.drawImage(from, -dx, 0, this);
        g.drawImage(to, width - dx, 0, this);
    }
}
