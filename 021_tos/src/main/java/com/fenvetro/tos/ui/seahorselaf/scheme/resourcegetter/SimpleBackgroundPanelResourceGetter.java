/*
 * Supplies panel color schemes for the dark and bright themes in which only the background is
 * overridden, using a color key and an optional alpha for each theme. Each call builds a new
 * anonymous subclass of the dark or bright panel scheme around the look and feel's current
 * palette, so all other colors come from that scheme. The background is looked up each time
 * getBackgroundColor is called, not when the scheme is built.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightPanelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkPanelColorScheme;

import java.awt.Color;

/**
 * A default implementation to get dark and bright theme resources for panels.
 */
public class SimpleBackgroundPanelResourceGetter implements ResourceGetter<ComponentColorScheme> {
    private final ColorKey darkBackgroundColorKey;
    /**
     * Null means no alpha, and the palette's plain color for the key is used; otherwise the
     * palette's alpha overload is called.
     */
    private final Float darkBackgroundAlpha;
    private final ColorKey brightBackgroundColorKey;
    private final Float brightBackgroundAlpha;

    public SimpleBackgroundPanelResourceGetter(SimpleColorGetter simpleColorGetter) {
        // Reuses the two keys of a plain color getter, with no alpha for either theme, by reading
        // its package-visible fields directly.
        this(simpleColorGetter.darkColorKey, simpleColorGetter.brightColorKey);
    }

    public SimpleBackgroundPanelResourceGetter(ColorKey darkBackgroundColorKey, ColorKey brightBackgroundColorKey) {
        this(darkBackgroundColorKey, null, brightBackgroundColorKey, null);
    }

    public SimpleBackgroundPanelResourceGetter(ColorKey darkBackgroundColorKey, Float darkBackgroundAlpha,
                                               ColorKey brightBackgroundColorKey, Float brightBackgroundAlpha)
    {
        this.darkBackgroundColorKey = darkBackgroundColorKey;
        this.darkBackgroundAlpha = darkBackgroundAlpha;
        this.brightBackgroundColorKey = brightBackgroundColorKey;
        this.brightBackgroundAlpha = brightBackgroundAlpha;
    }

    @Override
    public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
        return new DarkPanelColorScheme(laf.getColorPalette()) {
            @Override
            public Color getBackgroundColor() {
                // Reads the outer final fields, so every scheme made by this getter shares the
                // same key and alpha; colorPalette is the palette field of the panel scheme.
                return (darkBackgroundAlpha != null) ?
                        colorPalette.getColor(darkBackgroundColorKey, darkBackgroundAlpha) :
                        colorPalette.getColor(darkBackgroundColorKey);
            }
        };
    }

    @Override
    public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
        return new BrightPanelColorScheme(laf.getColorPalette()) {
            @Override
            public Color getBackgroundColor() {
                return (brightBackgroundAlpha != null) ?
                        colorPalette.getColor(brightBackgroundColorKey, brightBackgroundAlpha) :
                        colorPalette.getColor(brightBackgroundColorKey);
            }
        };
    }
}
