package com.fenvetro.media.util;

import com.fenvetro.logging.Logging;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Loads images from the resources of a class.
 */
public class ImageLoader {
    private static final Logging log = Logging.getLogging(ImageLoader.class);

    private ImageLoader() {
    }

    /**
     * Loads the image at the path, relative to the class's package; returns null, and logs, when
     * there is no such image or it can't be read.
     */
    public static BufferedImage loadImage(Class<?> owner, String path) {
        URL url = owner.getResource(path);
        if (url == null) {
            log.warn("No image " + path + " beside " + owner.getName());
            return null;
        }
        try {
            return ImageIO.read(url);
        } catch (IOException e) {
            log.warn("Can't read image " + url, e);
            return null;
        }
    }
}
