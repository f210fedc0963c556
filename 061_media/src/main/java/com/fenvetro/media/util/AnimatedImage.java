/*
 * Gives frames by index from one array, and the frame count is that array's length.
 */
package com.fenvetro.media.util;

import java.awt.image.BufferedImage;

/**
 * The frames of an animation.
 */
public class AnimatedImage {
    private final BufferedImage[] images;

    public AnimatedImage(BufferedImage[] images) {
        // Keeps the caller's array itself, not a copy, so later changes to it show here.
        this.images = images;
    }

    public BufferedImage getImage(int index) {
        return images[index];
    }

    public int getImagesNumber() {
        return images.length;
    }
}
