/*
 * Label color scheme whose defaults come from the look and feel's color scheme through
 * LabelColorSchemeAdapter. It replaces the foreground with the palette color for one fixed key,
 * looked up on each call.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;

import java.awt.Color;

public class SimpleForegroundLabelColorScheme extends LabelColorSchemeAdapter {

    private final SeahorseLookAndFeel laf;
    private final ColorKey foregroundKey;

    public SimpleForegroundLabelColorScheme(SeahorseLookAndFeel laf, ColorKey foregroundKey) {
        super(laf.getColorScheme());
        this.laf = laf;
        this.foregroundKey = foregroundKey;
    }

    @Override
    public Color getForegroundColor() {
        return laf.getColorPalette().getColor(foregroundKey);
    }
}
