/*
 * Resolves named font sizes by passing a scale scheme and a size scheme to FontSize.scale. It
 * converts between font-size units and pixels using the REGULAR size, which it resolves once and
 * caches.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.scale;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.FontScaleSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;

public class FontSizeResolverImpl implements FontSizeResolver {

    private final ScaleScheme scaleScheme;
    private final FontScaleSizeScheme sizeScheme;
    private final float regularFontSize;

    public FontSizeResolverImpl(ScaleScheme scaleScheme, FontScaleSizeScheme sizeScheme) {
        this.scaleScheme = scaleScheme;
        this.sizeScheme = sizeScheme;

        // Both scheme fields must already be assigned here, because getFontSizeValue reads them
        // through FontSize.scale.
        this.regularFontSize = getFontSizeValue(FontSize.REGULAR);
    }

    @Override
    public float getFontSizeValue(FontSize fontSize) {
        return fontSize.scale(scaleScheme, sizeScheme);
    }

    @Override
    public float convertFontSizeToFloatPixels(float fontSize) {
        return fontSize * regularFontSize;
    }

    /**
     * Conversion from pixels to font size
     */
    @Override
    public float convertPixelsToFontSize(int pixels) {
        return pixels / regularFontSize;
    }

}
