/*
 * Moves the old image down by time times height while the new image follows directly above it.
 */
package com.fenvetro.tos.ui.user.homescreentab.animation.state;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

public class DownwardSlide extends StateChangeAnimation {
    public DownwardSlide(BufferedImage from, BufferedImage to) {
        super(from, to);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int height = getHeight();
        g.drawImage(from, 0, (int) (time * height), this);
        g.drawImage(to, 0, (int) (time * height - height), this);
    }
}
