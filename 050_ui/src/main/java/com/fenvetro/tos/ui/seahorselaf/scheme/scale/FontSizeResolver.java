package com.fenvetro.tos.ui.seahorselaf.scheme.scale;

import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;

/**
 * Adds a lookup of a named FontSize to the unit conversions.
 */
public interface FontSizeResolver extends FontSizeConverter {

    /**
     * Returns font size value for specified {@link FontSize}
     */
    float getFontSizeValue(FontSize fontSize);

}
