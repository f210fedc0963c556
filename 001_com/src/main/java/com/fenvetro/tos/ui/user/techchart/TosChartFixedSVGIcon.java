package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.ScalableBufferedImage;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.kitfox.svg.SVGDiagram;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon drawn from an SVG diagram of the look and feel at a size fixed in pixels, which does
 * not follow the font size. Until the first look-and-feel update it paints nothing, but already
 * reports its size.
 */
public class TosChartFixedSVGIcon implements LAFAware, Icon {
    private final ResourceGetter<SVGDiagram> svgGetter;
    private final int width;
    private final int height;
    private ScalableBufferedImage cachedImage;

    public TosChartFixedSVGIcon(ResourceGetter<SVGDiagram> svgGetter, int width, int height) {
        this.svgGetter = svgGetter;
        this.width = width;
        this.height = height;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        cachedImage = new ScalableBufferedImage(LAFUtil.resolve(laf, svgGetter), new Dimension(width, height),
            ScalableBufferedImage.DEFAULT_UPSCALE_RATIO, null);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (cachedImage != null) {
            cachedImage.drawImage(g, x, y);
        }
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }
}
