package com.fenvetro.tos.gui.util;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.jetbrains.annotations.NonNls;

/**
 * Loads images from resource files.
 */
public class IconFactory {

    private IconFactory() {
    }

    /**
     * Reads the image of a resource file.
     *
     * @param baseClass the class the file's location is relative to
     * @param file the file name
     * @throws IllegalArgumentException if the resource is missing or holds no readable image
     */
    public static Image makeImage(Class<?> baseClass, @NonNls String file) {
        try (InputStream in = baseClass.getResourceAsStream(file)) {
            Image image = in == null ? null : ImageIO.read(in);
            if (image == null)
                throw new IllegalArgumentException("No image in resource " + baseClass.getName() + "/" + file);
            return image;
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read resource " + baseClass.getName() + "/" + file, e);
        }
    }
}
