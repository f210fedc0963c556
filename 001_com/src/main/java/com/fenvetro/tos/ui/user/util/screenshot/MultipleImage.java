/*
 * Holds a main image plus size variants keyed by width and height, and makes any other size on
 * request by scaling the main image and caching the result.
 */
package com.fenvetro.tos.ui.user.util.screenshot;

import com.fenvetro.tos.util.ImageUtil;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public class MultipleImage {
    private final BufferedImage mainImage;
    /**
     * A variant whose size equals an earlier image's replaces that entry, including the main
     * image's.
     */
    private final Map<Dimension, BufferedImage> images = new HashMap<>();

    public MultipleImage(BufferedImage mainImage, BufferedImage... variants) {
        this.mainImage = mainImage;
        addImage(mainImage);
        Stream.of(variants).forEach(this::addImage);
    }

    private void addImage(BufferedImage image) {
        images.put(new Dimension(image.getWidth(), image.getHeight()), image);
    }

    public BufferedImage getMainImage() {
        return mainImage;
    }

    public BufferedImage getImage(int width, int height) {
        Dimension resolution = new Dimension(width, height);
        // Scaling runs only on a miss; for example, a first request for 100x50 scales and stores
        // it, and a repeat request returns that same instance.
        return images.computeIfAbsent(resolution,
                newResolution -> ImageUtil.scaleImage(mainImage, newResolution.width, newResolution.height, true));
    }
}
