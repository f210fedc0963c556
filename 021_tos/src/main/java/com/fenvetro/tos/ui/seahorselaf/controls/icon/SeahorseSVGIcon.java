/*
 * An icon that renders an SVG diagram to a bitmap sized from the look and feel. The diagram, its
 * size in font units and an optional fill color are all fetched through getters at each
 * lookAndFeelUpdated. That method recolors the diagram if a color getter is set, converts the size
 * to pixels and renders a ScalableBufferedImage. Painting and size queries only read that cached
 * image and the size taken from it, so before the first update nothing is drawn and the size is 0
 * by 0.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.icon;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.util.FontSizeDimensionUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SVGUtil;
import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGElementException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;

public class SeahorseSVGIcon implements LAFAware, Icon {

    private static final Dimension DEFAULT_DIMENSION = new Dimension(0, 0);

    private final ResourceGetter<SVGDiagram> svgGetter;
    private final ResourceGetter<FontSizeDimension> sizeGetter;
    /**
     * A render-size multiplier passed to ScalableBufferedImage; the default of one renders at the
     * target size.
     */
    private final int upscaleRatio;
    private final ResourceGetter<Color> colorGetter;
    /**
     * May be null, and is handed on to SVGUtil.getImage unchanged.
     */
    private final Float alpha;

    private int widthPx;
    private int heightPx;
    private ScalableBufferedImage cachedImage;

    /**
     * A fixed size in font-size units, with no color change and no alpha.
     */
    public SeahorseSVGIcon(ResourceGetter<SVGDiagram> svgGetter, float width, float height) {
        this(svgGetter, new FixedResourceGetter<>(new FontSizeDimension(width, height)));
    }

    public SeahorseSVGIcon(ResourceGetter<SVGDiagram> svgGetter, ResourceGetter<FontSizeDimension> sizeGetter) {
        this(svgGetter, sizeGetter, null, null);
    }

    public SeahorseSVGIcon(ResourceGetter<SVGDiagram> svgGetter,
                           ResourceGetter<FontSizeDimension> sizeGetter,
                           ResourceGetter<Color> colorGetter,
                           Float alpha) {
        this(svgGetter, sizeGetter, ScalableBufferedImage.DEFAULT_UPSCALE_RATIO, colorGetter, alpha);
    }

    public SeahorseSVGIcon(ResourceGetter<SVGDiagram> svgGetter,
                           ResourceGetter<FontSizeDimension> sizeGetter,
                           int upscaleRatio,
                           ResourceGetter<Color> colorGetter,
                           Float alpha) {
        this.svgGetter = svgGetter;
        this.sizeGetter = sizeGetter;
        this.upscaleRatio = upscaleRatio;
        this.colorGetter = colorGetter;
        this.alpha = alpha;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        SVGDiagram diagram = getSvgDiagram(laf);
        FontSizeDimension sizeScheme = LAFUtil.resolve(laf, sizeGetter);
        Dimension desiredDimension = FontSizeDimensionUtil.toDimension(sizeScheme, laf
                .getFontSizeResolver(), DEFAULT_DIMENSION);
        cachedImage = new ScalableBufferedImage(diagram, desiredDimension, upscaleRatio, alpha);
        // The image divides its rendered size by the ratio. For example, a 16 by 16 target at
        // ratio 2 is rendered at 32 by 32 and reported as 16 by 16.
        widthPx = cachedImage.getWidth();
        heightPx = cachedImage.getHeight();
    }

    private SVGDiagram getSvgDiagram(SeahorseLookAndFeel laf) {
        SVGDiagram diagram = LAFUtil.resolve(laf, svgGetter);
        // The fill color is applied to the resolved diagram before rendering, so the bitmap
        // carries that color.
        if (colorGetter != null) {
            try {
                SVGUtil.changeFillColor(diagram, LAFUtil
                        .resolve(laf, colorGetter));
            } catch (SVGElementException e) {
                // The checked exception is rethrown as an unchecked one so that it can leave
                // lookAndFeelUpdated.
                throw new RuntimeException("Problem while applying color", e);
            }
        }
        return diagram;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (cachedImage == null) {
            return;
        }
        cachedImage.drawImage(g, x, y);
    }

    @Override
    public int getIconWidth() {
        return widthPx;
    }

    @Override
    public int getIconHeight() {
        return heightPx;
    }

}
