/*
 * Builds label color schemes from a single foreground color key per theme, creating a new
 * SimpleForegroundLabelColorScheme with the look and feel on each call.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.SimpleForegroundLabelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

public class SimpleForegroundLabelResourceGetter implements ResourceGetter<ComponentColorScheme> {
    private final ColorKey darkForegroundKey;
    private final ColorKey brightForegroundKey;

    /**
     * Lets a plain color getter's dark and bright keys double as label foregrounds, so one pair of
     * keys can serve both a color and a label scheme.
     */
    public SimpleForegroundLabelResourceGetter(SimpleColorGetter simpleColorGetter) {
        this(simpleColorGetter.darkColorKey, simpleColorGetter.brightColorKey);
    }

    public SimpleForegroundLabelResourceGetter(ColorKey darkForegroundKey, ColorKey brightForegroundKey) {
        this.darkForegroundKey = darkForegroundKey;
        this.brightForegroundKey = brightForegroundKey;
    }

    @Override
    public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
        return new SimpleForegroundLabelColorScheme(laf, darkForegroundKey);
    }

    @Override
    public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
        return new SimpleForegroundLabelColorScheme(laf, brightForegroundKey);
    }
}
