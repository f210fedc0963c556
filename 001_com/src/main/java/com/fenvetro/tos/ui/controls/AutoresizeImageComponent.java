package com.fenvetro.tos.ui.controls;

import com.fenvetro.tos.util.ImageUtil;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A JComponent wrapper for Image.
 * <br><br>
 * Unlike JLabel that interprets Icon as a fixed-size picture and paints it always at the top of its bounds,
 * AutoresizeImageComponent resizes image to fit its bounds with optional scaling and ratio preservation.
 */
public class AutoresizeImageComponent extends JComponent {

    private BufferedImage image;

    public enum ResizeMode {
        /**
         * The picture is resized to fit component size (preserving ratio) both with increasing and decreasing.
         */
        BOTH,

        /**
         * The picture will never be enlarged, but it may be reduced to fit component size.
         */
        ONLY_REDUCE
    }

    private ResizeMode resizeMode = ResizeMode.BOTH;

    private BufferedImage resizedImage;
    private int cachew;
    private int cacheh;

    public AutoresizeImageComponent(BufferedImage image) {
        setOpaque(false);
        this.image = image;
    }

    public AutoresizeImageComponent() {
        this(null);
    }

    /**
     * Sets the resize mode
     * @throws IllegalArgumentException if {@code resizeMode} is {@code null}
     */
    public void setResizeMode(ResizeMode resizeMode) {
        if (resizeMode == null) {
            throw new IllegalArgumentException("resizeMode cannot be null");
        }
        this.resizeMode = resizeMode;
    }

    public void setImage(Icon icon) {
        setImage(ImageUtil.iconToImage(icon));
    }

    public void setImage(BufferedImage image) {
        this.image = image;
        clearCache();

        invalidate();
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        // The natural image size is reported, whatever the resize mode.
        if (image != null) {
            return new Dimension(image.getWidth(), image.getHeight());
        } else {
            return super.getPreferredSize();
        }
    }

    private void clearCache() {
        resizedImage = null;
        cachew = -1;
        cacheh = -1;
    }

    @Override
    public void paintComponent(Graphics g) {
        if (image == null) {
            return;
        }

        int w = getWidth();
        int h = getHeight();

        int iw;
        int ih;

        if (resizedImage != null && cachew == w && cacheh == h) {
            // resizing is not needed

            iw = resizedImage.getWidth();
            ih = resizedImage.getHeight();
        } else {
            // resize image to fit component bounds with preserving ratio

            iw = image.getWidth();
            ih = image.getHeight();

            // The smaller factor makes both sides fit. A 400x100 image in a 200x100 component
            // gives min(0.5, 1.0) = 0.5, so it is drawn at 200x50.
            double ratio = Math.min((double) w / (double) iw, (double) h / (double) ih);

            // Capping at 1 keeps an image smaller than the component at its natural size. It is
            // still centred.
            if (resizeMode == ResizeMode.ONLY_REDUCE && ratio > 1) {
                ratio = 1;
            }

            iw = (int) Math.round(iw * ratio);
            ih = (int) Math.round(ih * ratio);

            // Rescales only when the target size differs from the last scaled copy. setImage
            // clears that copy, so a new source image is never drawn from an old one.
            if (resizedImage == null || resizedImage.getWidth() != iw || resizedImage.getHeight() != ih) {
                resizedImage = ImageUtil.scaleImage(image, iw, ih);
            }
        }

        // put image in the center of component

        g.drawImage(resizedImage, (w - iw) / 2, (h - ih) / 2, iw, ih, null);
    }
}
