/*
 * Decodes slide image bytes into an icon and rescales it on every look-and-feel update. The side
 * length is a fixed font-relative size, limited by the source image height. Each rescale starts
 * from the decoded original, so repeated theme changes do not lose quality.
 */
package com.fenvetro.tos.ui.user.homescreentab.feature;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.util.ImageUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.swing.ImageIcon;

class FeaturedImageIcon extends ImageIcon implements LAFAware {

    private static final long serialVersionUID = -4944477150320712914L;
    private static final Logging LOG = Logging.getLogging(FeaturedImageIcon.class);

    /**
     * Kept unscaled so each look-and-feel change scales from the source rather than from an
     * earlier scaled copy.
     */
    private final BufferedImage originalImage;

    FeaturedImageIcon(byte[] image) {
        this(ImageUtil.loadImage(new ByteArrayInputStream(image), LOG));
    }

    private FeaturedImageIcon(BufferedImage image) {
        originalImage = image;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        int sizePx = LAFUtil.convertFontSizeToPixels(laf, 13.5f);
        // The same value is passed for width and height; example: a 13.5 size giving 18 px on a 64
        // px tall image scales to 18 by 18, while a 12 px tall image stays at 12.
        int scaleSizePx = Math.min(sizePx, originalImage.getHeight());
        setImage(ImageUtil.scaleImage(originalImage, scaleSizePx, scaleSizePx));
    }

}
