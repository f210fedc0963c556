/*
 * Holds a foreground and a background color key for each theme and turns the matching pair into a
 * new SimpleComponentColorScheme on every call, passing the look and feel along with the keys.
 * Nothing is cached here, so two calls give two scheme objects.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.SimpleComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

/**
 * A default implementation to get dark and bright theme resources for components.
 */
public class SimpleComponentResourceGetter implements ResourceGetter<ComponentColorScheme> {
    /**
     * Stored as given, with no null check; the constructor order is dark foreground, dark
     * background, bright foreground, bright background, and swapping two of them silently swaps
     * the colors.
     */
    private final ColorKey darkForegroundColorCode;
    private final ColorKey darkBackgroundColorCode;
    private final ColorKey brightForegroundColorCode;
    private final ColorKey brightBackgroundColorCode;

    public SimpleComponentResourceGetter(ColorKey darkForegroundColorCode, ColorKey darkBackgroundColorCode,
                                         ColorKey brightForegroundColorCode, ColorKey brightBackgroundColorCode) {
        this.darkForegroundColorCode = darkForegroundColorCode;
        this.darkBackgroundColorCode = darkBackgroundColorCode;
        this.brightForegroundColorCode = brightForegroundColorCode;
        this.brightBackgroundColorCode = brightBackgroundColorCode;
    }

    @Override
    public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
        return new SimpleComponentColorScheme(laf, darkForegroundColorCode, darkBackgroundColorCode);
    }

    @Override
    public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
        return new SimpleComponentColorScheme(laf, brightForegroundColorCode, brightBackgroundColorCode);
    }
}
