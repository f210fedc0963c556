package com.fenvetro.media.screenshow.codec;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Encodes the frames of a screen show: a frame is drawn into {@link #getGraphics(Dimension)},
 * scaled by the zoom, and {@link #encodeFrame()} turns what was drawn into PNG bytes.
 */
public class ScreenShowEncoder {
    private double zoom = 1;
    private BufferedImage image;

    /**
     * Drops the frame drawn last.
     */
    public synchronized void reset() {
        image = null;
    }

    public synchronized double getZoom() {
        return zoom;
    }

    /**
     * Sets the scale that frames are drawn at, such as 0.5 for half the captured size.
     */
    public synchronized void setZoom(double zoom) {
        this.zoom = zoom;
    }

    /**
     * Starts a new frame of the given captured size and returns the graphics to draw it with; what
     * is drawn is scaled by the zoom.
     */
    public synchronized Graphics getGraphics(Dimension captureSize) {
        int width = Math.max(1, (int) Math.round(captureSize.width * zoom));
        int height = Math.max(1, (int) Math.round(captureSize.height * zoom));
        if (image == null || image.getWidth() != width || image.getHeight() != height)
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.scale(zoom, zoom);
        return g;
    }

    /**
     * Returns the frame drawn last as PNG bytes, or an empty array when none was drawn since the
     * last reset.
     */
    public synchronized byte[] encodeFrame() {
        if (image == null)
            return new byte[0];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
