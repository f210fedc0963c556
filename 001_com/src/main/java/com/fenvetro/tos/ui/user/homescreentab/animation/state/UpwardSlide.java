/*
 * Moves the old image up by time times height while the new image rises in from below.
 */
package com.fenvetro.tos.ui.user.homescreentab.animation.state;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

public class UpwardSlide extends StateChangeAnimation {
    public UpwardSlide(BufferedImage from, BufferedImage to) {
        super(from, to);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int height = getHeight();
        g.drawImage(from, 0, (int) (- time * height), this);
        g.drawImage(to, 0, (int) (height - time * height), this);
    }
}
