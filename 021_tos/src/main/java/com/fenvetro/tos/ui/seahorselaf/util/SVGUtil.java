/*
 * Loads SVG documents through the svgSalamander library, recolors their fills and turns them into
 * images scaled to fit a box. getDiagram parses a URL into a fresh universe and then runs
 * preprocess, which gives every element a flag saying whether it may be recolored. changeFillColor
 * later honors that flag, so shapes with an explicit fill color keep it while unfilled ones take
 * the new color. getImage renders a diagram through a uniform scale from Scale.create and can
 * apply an extra opacity. Byte-array sources are written to a temporary file and wrapped as an
 * icon.
 */
package com.fenvetro.tos.ui.seahorselaf.util;

import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseSVGIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SVGIconGetter;
import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGElement;
import com.kitfox.svg.SVGElementException;
import com.kitfox.svg.SVGException;
import com.kitfox.svg.SVGUniverse;
import com.kitfox.svg.xml.StyleAttribute;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SVGUtil {

    private static final String SVG_ATTRIBUTE_FILL = "fill";
    /**
     * Name of the marker attribute that preprocess writes and changeFillColor reads; its value is
     * the string true or false.
     */
    private static final String SVG_ATTRIBUTE_SHOULD_CHANGE_FILL = "tos_should_change_fill";
    private static final String NONE = "none";

    private static final float ICON_SIZE = 1.3f;

    private SVGUtil() {
    }

    /**
     * Each call builds its own SVGUniverse, so loaded documents are not shared between calls.
     */
    public static SVGDiagram getDiagram(URL url) {
        SVGUniverse universe = new SVGUniverse();
        URI uri = universe.loadSVG(url);
        SVGDiagram res = universe.getDiagram(uri);
        // Fails with a NullPointerException naming the URL when the universe yields no diagram for
        // the loaded URI.
        Objects.requireNonNull(res, "SVGDiagram for " + url);
        try {
            // Marking runs here, before any recoloring, so the flags reflect the fills as written
            // in the document and not colors set later; a marking failure is rethrown unchecked
            // with the URL in the message.
            preprocess(res.getRoot());
            return res;
        } catch (SVGElementException e) {
            throw new RuntimeException("Failed preprocess svg: " + url, e);
        }
    }

    @Nullable
    public static SeahorseSVGIcon getSvgIcon(File file) {
        // A null file, or a path that cannot be turned into a URL, yields null instead of an
        // exception.
        if (file == null) {
            return null;
        }
        URL url;
        try {
            url = file.toURI().toURL();
        } catch (MalformedURLException ignored) {
            return null;
        }

        // This method itself does not read the file, so a missing or unreadable file is not
        // detected at this point.
        return new SeahorseSVGIcon(new SVGIconGetter(url), ICON_SIZE, ICON_SIZE);
    }

    @Nullable
    public static SeahorseSVGIcon getSvgIcon(byte[] source) {
        // A null result from createTemporaryFile reaches the null check of getSvgIcon(File), so
        // any temp-file failure also yields null; a null array throws NullPointerException from
        // the ByteArrayInputStream constructor.
        return getSvgIcon(createTemporaryFile(source));
    }

    @Nullable
    private static File createTemporaryFile(byte[] source) {
        String tmpFileName = "svg-icon-tmp-";
        ByteArrayInputStream bis = new ByteArrayInputStream(source);

        File tmpFile;
        try {
            tmpFile = File.createTempFile(tmpFileName, ".tmp");
            // Deletion is registered before writing, so the file is removed at JVM exit even when
            // the write below fails and null is returned.
            tmpFile.deleteOnExit();
        } catch (IOException ignored) {
            // Couldn't create temp file
            return null;
        }

        // Write file
        try (OutputStream outputStream = new FileOutputStream(tmpFile)){
            // Copies in 1024-byte chunks; try-with-resources closes the stream before the file is
            // returned, so its whole content is on disk when the icon reads it.
            byte[] bytes = new byte[1024];
            int read;
            while ((read = bis.read(bytes)) != -1) {
                outputStream.write(bytes, 0, read);
            }
        } catch (IOException ignored) {
            return null;
        }
        return tmpFile;
    }

    private static void preprocess(SVGElement element) throws SVGElementException {
        // Add attributes for all elements
        StyleAttribute tosAttr = element.getPresAbsolute(SVG_ATTRIBUTE_SHOULD_CHANGE_FILL);
        // Elements that already carry the marker are left alone, so running preprocess twice over
        // one tree keeps the first result.
        if (tosAttr == null) {
            StyleAttribute fillAttr = element.getStyleAbsolute(SVG_ATTRIBUTE_FILL);
            // res ends true only if neither the style fill nor the presentation fill names a
            // color, each being absent or none. Example: fill="#FF0000" gives false, while a shape
            // with no fill, or with fill="none", gives true and will be recolored.
            boolean res = fillAttr == null || NONE.equals(fillAttr.getStringValue());
            fillAttr = element.getPresAbsolute(SVG_ATTRIBUTE_FILL);
            res &= fillAttr == null || NONE.equals(fillAttr.getStringValue());

            element.addAttribute(SVG_ATTRIBUTE_SHOULD_CHANGE_FILL, 1, String.valueOf(res));
        }

        // Go deeper
        for (int i = 0; i < element.getNumChildren(); i++) {
            // Children are visited after their parent, depth first, whatever the parent's flag.
            preprocess(element.getChild(i));
        }
    }

    /**
     * Replaces "fill" color in SVG-content with passed color
     * @param diagram SVG diagram
     * @param color Color
     * @throws SVGElementException if thrown while adding attributes
     */
    public static void changeFillColor(SVGDiagram diagram, Color color) throws SVGElementException {
        changeFillColor(diagram.getRoot(), getHTMLColor(color));
    }

    /**
     * Replaces "fill" color in SVG-content with passed color
     * @param element SVG-node (tag)
     * @param htmlColor Color as string, based on html-color-code. A color code should begin with '#': "#ABCDEF", "#2A2"
     * @throws SVGElementException if thrown while adding attributes
     */
    public static void changeFillColor(SVGElement element, String htmlColor) throws SVGElementException {
        // First seek attribute "... style='fill: ...' ..."
        StyleAttribute sa = element.getStyleAbsolute(SVG_ATTRIBUTE_FILL);
        // The style fill wins over the presentation fill when both exist, so only that one is
        // replaced.
        if (sa == null) {
            // If attribute "style" = null, seek "... fill=... ..."
            sa = element.getPresAbsolute(SVG_ATTRIBUTE_FILL);
        }
        // Change only elements not marked by preprocess or marked as changeable:
        // set the found attribute, or add a new one if none was found
        StyleAttribute tosAttr = element.getPresAbsolute(SVG_ATTRIBUTE_SHOULD_CHANGE_FILL);
        // An element with no marker, as in a diagram not loaded through getDiagram, is always
        // recolored; a marked element is recolored only when its marker reads true.
        if (tosAttr == null || Boolean.parseBoolean(tosAttr.getStringValue())) {
            if (sa == null) {
                // An element with no fill at all gets a new fill attribute, so unfilled shapes,
                // which would otherwise use the SVG default fill, take the color.
                element.addAttribute(SVG_ATTRIBUTE_FILL, 0, htmlColor);
            } else {
                sa.setStringValue(htmlColor);
            }
        }
        // Go deeper
        for (int i = 0; i < element.getNumChildren(); i++) {
            // Recursion continues into children even when this element was skipped, so a group
            // with a fixed fill can still contain recolored children.
            changeFillColor(element.getChild(i), htmlColor);
        }
    }

    /**
     * @param color Nullable color
     * @return color as string in html-format or #000000 if color is {@code null}
     */
    public static String getHTMLColor(Color color) {
        if (color == null) {
            return "#000000";
        }
        // Masks off the alpha byte and prints six uppercase hex digits; e.g. new Color(255, 128,
        // 0, 64) has RGB 0x40FF8000, masked to 0xFF8000, giving #FF8000.
        return String.format("#%06X", color.getRGB() & 0xFFFFFF);
    }

    public static BufferedImage getImage(SVGDiagram dg, int width, int height) {
        return getImage(dg, width, height, null);
    }

    /**
     * Gets an image of SVG-content, fit into specified rect
     * @param dg Diagram
     * @param width Icon width
     * @param height Icon Height
     * @param alpha Alpha channel from 0f to 1f, or {@code null} if alpha should be ignored
     * @return BufferedImage
     * @throws SVGFailException if exception throws from svg renderer
     */
    public static BufferedImage getImage(SVGDiagram dg, int width, int height, Float alpha) {
        // The image takes the size of the fitted diagram, not of the requested box, so it can be
        // smaller on one axis. Example: a 32x16 diagram asked for 24x24 gives ratio min(0.75, 1.5)
        // = 0.75 and a 24x12 image, with no centering.
        Scale scale = Scale.create(dg.getWidth(), dg.getHeight(), width, height);

        BufferedImage image = new BufferedImage(scale.width,  scale.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = (Graphics2D) image.getGraphics().create();

        // set scale transform
        AffineTransform scaleTransformation = new AffineTransform();
        // The transform replaces the default one, so diagram coordinates map straight onto image
        // pixels at the fitted ratio.
        scaleTransformation.setToScale(scale.ratio, scale.ratio);
        g2.setTransform(scaleTransformation);
        SeahorseUIHints.tuneGraphics(g2);

        // paint to g2 (scale transform included)
        try {
            dg.render(g2);
        } catch (SVGException e) {
            throw new SVGFailException(e);
        }
        g2.dispose();

        if (alpha != null) {
            // The rendered image is copied into a second image with a SRC_OVER composite, which
            // multiplies each pixel's existing alpha by the given value; an alpha outside 0..1
            // makes AlphaComposite.getInstance throw IllegalArgumentException.
            BufferedImage alphaImage = new BufferedImage(scale.width, scale.height, BufferedImage.TYPE_INT_ARGB);
            g2 = (Graphics2D) alphaImage.getGraphics().create();
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
            g2.drawImage(image, 0, 0, null);
            g2.dispose();
            image = alphaImage;
        }

        return image;
    }

    /**
     * Uniform fit of a source size into a box: the pixel size of the fitted result plus the ratio
     * that produces it.
     */
    public static class Scale {

        private final int width;
        private final int height;
        private final float ratio;

        private Scale(int width, int height, float ratio) {
            this.width = width;
            this.height = height;
            this.ratio = ratio;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public float getRatio() {
            return ratio;
        }

        @NotNull
        public static Scale create(float imageWidth, float imageHeight, int width, int height) {
            // Taking the smaller ratio keeps the aspect ratio and lets the limiting axis fill the
            // box exactly.
            float ratio = Math.min(width / imageWidth, height / imageHeight);
            int scaledWidth = Math.round(imageWidth * ratio);
            int scaledHeight = Math.round(imageHeight * ratio);
            // The clamps keep float rounding from making the result one pixel larger than the box.
            return new Scale(Math.min(width, scaledWidth), Math.min(height, scaledHeight), ratio);
        }

        @NotNull
        public static BufferedImage scaleImage(@NotNull BufferedImage image, @NotNull Dimension size) {
            return scaleImage(image, size.width, size.height);
        }

        @NotNull
        public static BufferedImage scaleImage(@NotNull BufferedImage image, int width, int height) {
            Scale scale = create(image.getWidth(), image.getHeight(), width, height);
            // Unlike getImage, the output always has the full requested size and the source's
            // image type, with the scaled picture centered inside it.
            BufferedImage scaledImage = new BufferedImage(width, height, image.getType());
            Graphics2D graphics = scaledImage.createGraphics();

            AffineTransform transform = new AffineTransform();
            // Translation is applied before scaling, so the offset is in output pixels, not source
            // pixels.
            transform.translate(getOffset(width, scale.width), getOffset(height, scale.height));
            transform.scale(scale.getRatio(), scale.getRatio());
            graphics.setTransform(transform);

            SeahorseUIHints.tuneGraphics(graphics);
            graphics.drawImage(image, 0, 0, null);
            graphics.dispose();
            return scaledImage;
        }

        private static int getOffset(int outerSize, int size) {
            int delta = outerSize - size;
            // Half the spare space, rounded down, becomes the leading margin; e.g. box 24 and
            // fitted 12 gives 6, box 25 and fitted 12 gives 6, and a difference of 1 or less gives
            // 0.
            return delta > 1 ? delta / 2 : 0;
        }
    }

}
