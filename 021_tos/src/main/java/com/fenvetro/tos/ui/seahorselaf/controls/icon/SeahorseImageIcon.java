/*
 * An image icon whose pixel size follows the look and feel's font size. The target size is stored
 * in font-size units. On each update it is converted to pixels, and the original image is rescaled
 * to match.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.icon;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.util.FontSizeDimensionUtil;

import java.awt.Dimension;
import java.awt.Image;

import javax.swing.ImageIcon;

public class SeahorseImageIcon extends ImageIcon implements LAFAware {
    private static final long serialVersionUID = -4944477150320712914L;
    private static final Dimension DEFAULT_DIMENSION = new Dimension(0, 0);

    private final Image originalImage;
    private final FontSizeDimension fsDimension;

    /**
     * These stay zero until the first lookAndFeelUpdated, so the icon reports a size of 0 by 0
     * before then.
     */
    private int widthPx;
    private int heightPx;

    public SeahorseImageIcon(Image originalImage, FontSizeDimension fsDimension) {
        this.originalImage = originalImage;
        this.fsDimension = fsDimension;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        Dimension pixelsDim = FontSizeDimensionUtil.toDimension(fsDimension, laf.getFontSizeResolver(), DEFAULT_DIMENSION);
        widthPx = pixelsDim.width;
        heightPx = pixelsDim.height;
        // Scales from the stored original every time, so repeated updates do not compound scaling
        // loss.
        setImage(originalImage.getScaledInstance(widthPx, heightPx, Image.SCALE_SMOOTH));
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
