/*
 * Plays a fixed sequence of frames over the given length, choosing the frame from the progress
 * value; with no from or to images, the size checks are skipped.
 */
package com.fenvetro.tos.ui.user.homescreentab.animation.state;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

public class PreCapturedAnimation extends StateChangeAnimation {
    private final BufferedImage[] images;
    private final long length;

    public PreCapturedAnimation(BufferedImage[] images, long length) {
        super(null, null);
        this.images = images;
        this.length = length;
    }

    @Override
    protected long getAnimationLength() {
        return length;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // With 10 frames, time 0.35 selects frame 3; time 1.0 gives index 10, which is past the
        // end, so nothing is drawn.
        int index = (int)(Math.abs(time) * images.length);
        if (index < images.length) {
            g.drawImage(images[index], 0, 0, this);
        }
    }
}
