package com.fenvetro.media.video;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

import javax.imageio.ImageIO;

/**
 * Holds the last picture of a video stream, decoded from a picture packet. Readers bracket their
 * reads with {@link #beginUpdate()} and {@link #endUpdate()}, so a picture is never read while a
 * new one replaces it.
 */
public class ImageDecoder {
    private final ReentrantLock lock = new ReentrantLock();
    private BufferedImage image;

    /**
     * Decodes a picture (in any format the JDK reads, such as PNG) and makes it the current one.
     */
    public void decode(byte[] data) throws IOException {
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(data));
        if (decoded == null) {
            throw new IOException("Unknown picture format");
        }
        lock.lock();
        try {
            image = decoded;
        } finally {
            lock.unlock();
        }
    }

    public void beginUpdate() {
        lock.lock();
    }

    public void endUpdate() {
        lock.unlock();
    }

    /**
     * The width of the current picture, 0 before the first.
     */
    public int getWidth() {
        return image == null ? 0 : image.getWidth();
    }

    /**
     * The height of the current picture, 0 before the first.
     */
    public int getHeight() {
        return image == null ? 0 : image.getHeight();
    }

    /**
     * Draws the current picture scaled and centred on the point.
     */
    public void draw(Graphics g, int centerX, int centerY, double scale) {
        if (image == null) {
            return;
        }
        int width = (int) (image.getWidth() * scale);
        int height = (int) (image.getHeight() * scale);
        g.drawImage(image, centerX - width / 2, centerY - height / 2, width, height, null);
    }
}
