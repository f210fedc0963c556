/*
 * Maps each audio graph state to a dark palette key: active graph, disabled graph, urgent message
 * and message background. The palette is captured once in the constructor and queried on every
 * call with no caching, so each result is whatever the palette returns at that moment.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.AudioGraphColorScheme;

import java.awt.Color;

public class DarkAudioGraphColorScheme implements AudioGraphColorScheme {
    private final ColorPalette colorPalette;

    public DarkAudioGraphColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getActiveGraphColor() {
        return colorPalette.getColor(ColorKey.D_125);
    }

    @Override
    public Color getDisabledGraphColor() {
        return colorPalette.getColor(ColorKey.D_108);
    }

    @Override
    public Color getUrgentMessageColor() {
        return colorPalette.getColor(ColorKey.D_159);
    }

    @Override
    public Color getMessageBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_101);
    }
}
