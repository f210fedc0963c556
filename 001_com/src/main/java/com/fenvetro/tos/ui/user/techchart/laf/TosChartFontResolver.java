/*
 * Translates the chart's font style and scale enums into the look and feel's own font style and
 * size, then asks the wrapped resolver for the matching Font. Two static EnumMaps, filled once at
 * class load, hold the one-to-one mappings, and resolve looks up both to build a FontSettings.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.toschart.laf.FontResolver;
import com.fenvetro.toschart.laf.FontScale;
import com.fenvetro.toschart.laf.FontStyle;

import java.awt.Font;
import java.util.EnumMap;

public class TosChartFontResolver implements FontResolver {

    /**
     * The fully qualified name is needed because both FontStyle types share a simple name; the
     * imported one belongs to the chart.
     */
    private static final EnumMap<FontStyle, com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle> STYLES_MAPPING =
        new EnumMap<>(FontStyle.class);
    private static final EnumMap<FontScale, FontSize> SCALES_MAPPING =
        new EnumMap<>(FontScale.class);

    static {
        STYLES_MAPPING.put(FontStyle.PLAIN, com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle.PLAIN);
        STYLES_MAPPING.put(FontStyle.BOLD, com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle.BOLD);
        STYLES_MAPPING.put(FontStyle.ITALIC, com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle.ITALIC);
        STYLES_MAPPING.put(FontStyle.BOLD_ITALIC, com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle.BOLD_ITALIC);

        SCALES_MAPPING.put(FontScale.REGULAR, FontSize.REGULAR);
        SCALES_MAPPING.put(FontScale.SMALL, FontSize.SMALL);
        SCALES_MAPPING.put(FontScale.BIG, FontSize.BIG);
    }

    private com.fenvetro.tos.ui.seahorselaf.scheme.font.FontResolver resolver;

    public TosChartFontResolver(com.fenvetro.tos.ui.seahorselaf.scheme.font.FontResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public Font resolve(final FontStyle style, final FontScale scale) {
        // For example, BOLD with SMALL becomes a FontSettings of FontSize.SMALL and the look and
        // feel's BOLD. A null style or scale makes EnumMap.get return null, which is passed into
        // FontSettings as it is.
        return resolver.resolveFont(new FontSettings(SCALES_MAPPING.get(scale), STYLES_MAPPING.get(style)));
    }
}
