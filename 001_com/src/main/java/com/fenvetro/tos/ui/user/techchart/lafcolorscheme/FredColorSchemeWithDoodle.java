/*
 * Loads a doodle image from a class-path resource once, at construction, and returns that same
 * image from a final getter.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public abstract class FredColorSchemeWithDoodle implements FredColorScheme {

    private BufferedImage doodle;

    protected FredColorSchemeWithDoodle(String doodlePath) {
        // A failed read is rethrown unchecked, so construction fails; a missing resource gives a
        // null stream, which ImageIO.read rejects with IllegalArgumentException.
        try (InputStream doodleStream = getClass().getResourceAsStream(doodlePath)) {
            this.doodle = ImageIO.read(doodleStream);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public final BufferedImage getDoodle() {
        return doodle;
    }
}
