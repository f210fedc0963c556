/*
 * Converts images between AWT/Swing objects and encoded bytes, and computes target sizes for
 * scaling. Encoding goes through ImageIO with a Format's name, loadImage redraws decoded images as
 * ARGB, and icons are turned into BufferedImages before scaling. The size helpers chain:
 * scaledSizeToFit hands sources that reach a bound to scaledSizeToFill, both finish with
 * normalize, and scaleImageWithBorders centres that even size inside a black-filled target. All
 * members are static and keep no state besides the logger.
 */
package com.fenvetro.tos.util;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.math.TosMath;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ImageUtil {

    /**
     * Each constant carries the format name handed to ImageIO, "jpg" or "png", which toString also
     * returns.
     */
    public enum Format { JPEG("jpg"), PNG("png"); private final String name;

        Format(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Format used by the one-argument toBytes.
     */
    public static final Format DEFAULT_FORMAT = Format.PNG;
    private static final Logging log = Logging.getLogging(ImageUtil.class);


    private ImageUtil() {
    }

    public static byte[] toBytes(RenderedImage image) throws IOException {
        return toBytes(image, DEFAULT_FORMAT);
    }

    /**
     * Encodes into memory with ImageIO; a null image gives null, and when ImageIO has no writer
     * for the format nothing is written, so the result is an empty array.
     */
    public static byte[] toBytes(RenderedImage image, Format format) throws IOException {
        if (image == null) {
            return null;
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, format.name, baos);
                baos.flush();
                return baos.toByteArray();
            } finally {
                try {
                    baos.close();
                } catch (IOException e) {
                    log.error("Failed to close ByteArrayOutputStream.", e);
                }
            }
        }
    }

    /**
     * ImageIO.read returns null rather than throwing when no installed reader recognises the
     * bytes.
     */
    public static BufferedImage restore(byte... imageInBytes) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(imageInBytes);
        try {
            return ImageIO.read(bais);
        } finally {
            try {
                bais.close();
            } catch (IOException e) {
                log.error("Failed to close ByteArrayOutputStream.", e);
            }
        }
    }

    /**
     * Stretches to exactly the requested size, ignoring the source aspect ratio.
     */
    public static BufferedImage scaleImage(BufferedImage image, int scaledWidth, int scaledHeight) {
        return scaleImage(image, scaledWidth, scaledHeight, false);
    }

    /**
     * Performs high-quality image scaling.
     *
     * @param image - image to be scaled
     * @param scaledWidth - width of resulting image
     * @param scaledHeight - height of resulting image
     * @param keepProportions - preserve original proportions of the image (resulting image size may be lower than requested size)
     * @return image with given size
     */
    public static BufferedImage scaleImage(BufferedImage image, int scaledWidth, int scaledHeight, boolean keepProportions) {
        // Sizes are checked before the null check, so a non-positive size throws even when the
        // image is null.
        validateImageSize(scaledWidth, scaledHeight);

        if (image == null) {
            return null;
        }

        if (keepProportions) {

            // Example: a 400x200 image asked for 100x100 gives factor min(0.25, 0.5) = 0.25 and a
            // 100x50 result, so neither side exceeds the requested box.
            int initWidth = image.getWidth();
            int initHeight = image.getHeight();

            // calculates the appropriate image scale
            float factor = Math.min((float) scaledWidth / initWidth, (float) scaledHeight / initHeight);

            // calculates the resulting image width and height and creates the target image
            scaledWidth = Math.round(initWidth * factor);
            scaledHeight = Math.round(initHeight * factor);
        }

        // The result keeps the pixel type of the source image; a custom type becomes ARGB.
        BufferedImage scaledImage = new BufferedImage(scaledWidth, scaledHeight,
                image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType());

        Graphics2D graphics = scaledImage.createGraphics();
        // getScaledInstance with SCALE_SMOOTH does the resampling; the graphics is disposed right
        // after drawing to release its resources.
        graphics.drawImage(image.getScaledInstance(scaledWidth, scaledHeight, Image.SCALE_SMOOTH), 0, 0, null);
        graphics.dispose();

        return scaledImage;
    }

    /**
     * Letterboxes source into the given target, which is drawn on in place and returned; a target
     * without positive width and height makes this throw IllegalArgumentException.
     */
    public static BufferedImage scaleImageWithBorders(@NotNull BufferedImage source, @NotNull BufferedImage target) {
        validateImageSize(target.getWidth(), target.getHeight());
        Graphics2D g = target.createGraphics();
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        // Filling the whole target black first leaves the margins around the scaled source black
        // instead of keeping earlier target pixels.
        g.fill(new Rectangle(0, 0, target.getWidth(), target.getHeight()));
        // The size fits the source into the target proportionally, touching at least one side.
        Dimension size = scaledSizeToFill(target.getWidth(), target.getHeight(), source.getWidth(), source.getHeight());
        // Centred on both axes: the size is even-normalized, so it can be a pixel short of the
        // target either way.
        int wOffset = (target.getWidth() - size.width) / 2;
        int hOffset = (target.getHeight() - size.height) / 2;
        g.drawImage(source, wOffset, hOffset, size.width, size.height, null);
        g.dispose();

        return target;
    }

    /**
     * Throws IllegalArgumentException unless both sizes are strictly positive; zero counts as
     * invalid.
     */
    private static void validateImageSize(int scaledWidth, int scaledHeight) {
        if (!(scaledWidth > 0 && scaledHeight > 0)) {
            throw new IllegalArgumentException("Cannot scale the image. New width and height must be positive, but "
                + "scaledWidth = " + scaledWidth + ", scaledHeight = " + scaledHeight);
        }
    }

    /**
     * Scales the source size preserving its proportions so that it touches the given rectangle
     * with at least one side and does not exceed its bounds.
     */
    public static Dimension scaledSizeToFill(int maxWidth, int maxHeight, int sourceWidth, int sourceHeight) {
        // k1 makes the source width equal maxWidth and k2 makes the source height equal maxHeight.
        double k1 = (double)maxWidth / (double)sourceWidth;
        double  k2 = (double)maxHeight / (double)sourceHeight;

        int width, height;

        // If scaling by the width factor would push the height past maxHeight, the height factor
        // governs. Example: max 100x100, source 200x400 gives k1 0.5 and a height of 200, so width
        // = 200 * 0.25 = 50 and height = 100.
        if (TosMath.compare(maxHeight, (double)sourceHeight * k1) < 0) {
            // intValue truncates the fraction rather than rounding.
            width = ((Double)((double)sourceWidth * k2)).intValue();
            // to avoid cases when sizes are slightly fluctuate
            if (width > maxWidth) {
                width = maxWidth;
            }
            height = maxHeight;
        } else {
            // Otherwise the width factor governs. Example: max 100x50, source 400x100 gives k1
            // 0.25, height 25 and width 100, which normalize turns into 100x24.
            height = ((Double)((double)sourceHeight * k1)).intValue();
            if (height > maxHeight) {
                height = maxHeight;
            }
            width = maxWidth;
        }

        return normalize(new Dimension(width, height));
    }

    /**
     * Fits the source image to the given sizes.
     * <p>
     * If the source is less than required size its size is kept, otherwise its size will be reduced
     * proportionally.
     */
    public static Dimension scaledSizeToFit(int maxWidth, int maxHeight, int sourceWidth, int sourceHeight) {
        // Only a source strictly smaller on both axes keeps its size: 30x20 within 100x100 stays
        // 30x20, while 100x20 with a max width of 100 goes through scaledSizeToFill.
        if (sourceWidth < maxWidth && sourceHeight < maxHeight) {
            return normalize(new Dimension(sourceWidth, sourceHeight));
        } else {
            return scaledSizeToFill(maxWidth, maxHeight, sourceWidth, sourceHeight);
        }
    }

    /**
     * Reduces odd width and height to the nearest even values; zero sizes become 2x2.
     */
    public static Dimension normalize(Dimension dimension) {
        // Example: 7x5 becomes 6x4, while 1x9 becomes 0x8 and therefore 2x2.
        int width = dimension.width, height = dimension.height;
        if (width % 2 != 0) width--;
        if (height % 2 != 0) height--;

        // check if width and height are not zero
        if (width == 0 || height == 0) {
            return new Dimension(2, 2);
        }
        if (width != dimension.width || width != dimension.height) {
            return new Dimension(width, height);
        }
        return dimension;
    }

    /**
     * Returns the ImageIcon's own BufferedImage when it holds one, without copying; any other icon
     * is painted at its own size into a new ARGB image, and null comes back for a null icon or a
     * non-positive width or height.
     */
    public static BufferedImage iconToImage(Icon icon) {
        if (icon == null) {
            return null;
        }
        if (icon instanceof ImageIcon) {
            Image image = ((ImageIcon) icon).getImage();
            if (image instanceof BufferedImage) {
                return (BufferedImage)image;
            }
        }

        int width = icon.getIconWidth();
        int height = icon.getIconHeight();

        if (width > 0 && height > 0) {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics graphics = image.getGraphics();
            // The icon is painted with no component, at the image's top-left corner.
            icon.paintIcon(null, graphics, 0, 0);
            graphics.dispose();

            return image;
        }
        return null;
    }

    /**
     * Looks the icon up by key through UIManager; a key with no icon gives null.
     */
    public static BufferedImage iconToImage(String iconKey) {
        return iconToImage(UIManager.getIcon(iconKey));
    }

    /**
     * Copies any Image into a new ARGB image of the same size; the size comes from getWidth(null)
     * and getHeight(null), so it must already be known.
     */
    public static BufferedImage createBufferedImage(Image image) {
        BufferedImage buffered = new BufferedImage(image.getWidth(null), image.getHeight(null),
            BufferedImage.TYPE_INT_ARGB
        );
        buffered.getGraphics().drawImage(image, 0, 0, null);
        return buffered;
    }

    public static byte[] convertImageToByteArray(Image image, String formatName) {
        // BufferedImages are encoded directly; other images are first copied into ARGB.
        BufferedImage buffered = image instanceof BufferedImage ? (BufferedImage) image : createBufferedImage(image);
        return convertBufferedImageToByteArray(buffered, formatName);
    }

    /**
     * Unlike toBytes, an IOException is logged and reported as null rather than thrown; formatName
     * is an ImageIO format name.
     */
    public static byte[] convertBufferedImageToByteArray(BufferedImage image, String formatName) {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            ImageIO.write(image, formatName, byteStream);
            return byteStream.toByteArray();
        } catch (IOException e) {
            log.error("Error converting image: " + image, e);
            return null;
        }
    }

    /**
     * Loads images/<imageName>.png as a resource relative to resourceClass; a missing resource
     * raises a RuntimeException passed through that class's Logging, and the stream is closed
     * after decoding.
     */
    public static BufferedImage loadImage(String imageName, Class resourceClass) {
        Logging resourceLog = Logging.getLogging(resourceClass);
        String imageFileName = getImageFileName(imageName);

        InputStream is = resourceClass.getResourceAsStream(imageFileName);

        if (is == null) {
            throw resourceLog.log(new RuntimeException("File '" + resourceClass.getPackage().getName() + imageFileName + "' can not found."));
        }

        try {
            return loadImage(is, resourceLog);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                log.error("Unable to close input stream", e);
            }
        }

    }

    public static String getImageFileName(String imageName) {
        return "images/" + imageName + ".png";
    }

    @Nullable
    public static BufferedImage loadImage(InputStream inputStream) throws IOException {
        // The decoded image is redrawn into a new TYPE_INT_ARGB image so callers get one pixel
        // layout whatever the file held; null when ImageIO recognises no format. The stream is not
        // closed here.
        BufferedImage image = ImageIO.read(inputStream);
        if (image == null) {
            return null;
        }
        BufferedImage to = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        to.getGraphics().drawImage(image, 0, 0, null);
        return to;
    }

    /**
     * Wraps the IOException in a RuntimeException that goes through the given Logging before being
     * thrown.
     */
    public static BufferedImage loadImage(InputStream inputStream, Logging log) {
        try {
            return loadImage(inputStream);
        } catch (IOException e) {
            throw log.log(new RuntimeException("Unable to load image.", e));
        }
    }

    /**
     * Null for a null icon; otherwise the icon's own reported width and height.
     */
    public static Dimension getIconDimension(Icon icon) {
        if (icon == null) {
            return null;
        }
        return new Dimension(icon.getIconWidth(), icon.getIconHeight());
    }

    /**
     * Scales to exactly maxIconWidth by maxIconHeight without keeping proportions.
     */
    public static ImageIcon scaleIcon(Icon icon, int maxIconWidth, int maxIconHeight) {
        BufferedImage sourceImage = iconToImage(icon);
        BufferedImage scaledImage = scaleImage(sourceImage, maxIconWidth, maxIconHeight);
        return new ImageIcon(scaledImage);
    }

}
