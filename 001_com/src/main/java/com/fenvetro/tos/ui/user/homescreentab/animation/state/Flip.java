/*
 * Squeezes the old image horizontally to zero width about the centre, then widens the new image
 * back out. It runs for 400 instead of the default 250.
 */
package com.fenvetro.tos.ui.user.homescreentab.animation.state;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

public class Flip extends StateChangeAnimation {
    public Flip(BufferedImage from, BufferedImage to) {
        super(from, to);
    }

    @Override
    protected long getAnimationLength() {
        return 400L;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (time <= 0.5) {
            // For a 200-wide component at time 0.25, the old image is drawn 100 wide at x 50.
            int width = (int)(getWidth() * (1 - time * 2));
            g.drawImage(from, (getWidth() - width)/2, 0, width, getHeight(), this);
        } else {
            int width = (int)(getWidth() * (time * 2 - 1));
            g.drawImage(to, (getWidth() - width)/2, 0, width, getHeight(), this);
        }
    }
}
