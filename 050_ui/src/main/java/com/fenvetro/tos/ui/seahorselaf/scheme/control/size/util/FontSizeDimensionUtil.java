/*
 * Turns a FontSizeDimension, whose width and height are optional font-size values, into a pixel
 * Dimension, filling any unset side from a fallback Dimension.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.util;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeConverter;

import java.awt.Dimension;

public class FontSizeDimensionUtil {
    private FontSizeDimensionUtil() {}

    /**
     * True only when both sides are set, so toDimension would not read its default.
     */
    public static boolean isFullyDefined(FontSizeDimension fontSizeDimension) {
        return (fontSizeDimension.getWidth() != null &&
                fontSizeDimension.getHeight() != null);
    }

    public static Dimension toDimension(FontSizeDimension fontSizeDimension, FontSizeConverter converter, Dimension defaultDimension) {
        Float fw = fontSizeDimension.getWidth();
        Float fh = fontSizeDimension.getHeight();
        final int width, height;
        // Each side is resolved alone: width set and height null yields the converted width with
        // defaultDimension.height.
        if (fw != null) {
            width = converter.convertFontSizeToPixels(fw);
        } else {
            width = defaultDimension.width;
        }
        if (fh != null) {
            height = converter.convertFontSizeToPixels(fh);
        } else {
            height = defaultDimension.height;
        }
        return new Dimension(width, height);
    }
}
