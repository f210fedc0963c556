// Stand-in for the chart engine (com.fenvetro.toschart): fonts derived from the Swing defaults.
package com.fenvetro.toschart.laf;

import java.awt.Font;

import javax.swing.UIDefaults;

/**
 * Derives each font from the label font of the given defaults, or from a plain dialog font when the
 * defaults hold none.
 */
public class DefaultFontResolver implements FontResolver {
    private static final String BASE_FONT_KEY = "Label.font";

    private final UIDefaults defaults;

    public DefaultFontResolver(UIDefaults defaults) {
        this.defaults = defaults;
    }

    @Override
    public Font resolve(FontStyle style, FontScale scale) {
        Font base = defaults == null ? null : defaults.getFont(BASE_FONT_KEY);
        if (base == null) {
            base = new Font(Font.DIALOG, Font.PLAIN, 12);
        }
        return base.deriveFont(style.getAwtStyle(), base.getSize2D() * scale.getFactor());
    }
}
