// Stand-in for the chart engine (com.fenvetro.toschart): fractional pips in a smaller size of the
// look and feel's label font.
package com.fenvetro.toschart.widgets;

import com.fenvetro.toschart.laf.FractionalPipsLookAndFeel;

import java.awt.Font;

import javax.swing.UIDefaults;

/**
 * The fractional pip is written at three quarters of the label font's size (12 pixels when no
 * label font is set).
 */
public class DefaultFractionalPipsLookAndFeel implements FractionalPipsLookAndFeel {
    private static final int DEFAULT_FONT_SIZE = 12;

    private final UIDefaults defaults;

    public DefaultFractionalPipsLookAndFeel(UIDefaults defaults) {
        this.defaults = defaults;
    }

    @Override
    public int getFractionalPipFontSize() {
        Font font = defaults == null ? null : defaults.getFont("Label.font");
        int size = font == null ? DEFAULT_FONT_SIZE : font.getSize();
        return Math.max(1, size * 3 / 4);
    }
}
