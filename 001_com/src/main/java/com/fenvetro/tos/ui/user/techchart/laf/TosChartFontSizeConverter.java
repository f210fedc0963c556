/*
 * Adapts the look and feel's font size resolver to the chart's FontSizeConverter interface,
 * passing each float font size straight through and returning the pixel count the resolver
 * computes.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.toschart.laf.FontSizeConverter;

public class TosChartFontSizeConverter implements FontSizeConverter {
    private final FontSizeResolver fontSizeResolver;

    public TosChartFontSizeConverter(FontSizeResolver fontSizeResolver) {
        this.fontSizeResolver = fontSizeResolver;
    }

    @Override
    public int convertFontSizeToPixels(float fontSizeValue) {
        return fontSizeResolver.convertFontSizeToPixels(fontSizeValue);
    }
}
