/*
 * Maps a nesting level of 0, 1 or 2 to a label color getter, each built from a foreground and a
 * background palette key. SIZE gives the number of levels, so callers can clamp before looking one
 * up.
 */
package com.fenvetro.tos.ui.user.trefis.sankeychart;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;

public class NameTextColor {

    private NameTextColor() {
    }

    /**
     * The raw cast adapts the label getter to ResourceGetter<ComponentColorScheme> without a type
     * check; this level-0 getter is public for direct use.
     */
    public static final ResourceGetter<ComponentColorScheme> LEVEL0_COMPONENT_COLORS_GETTER = (ResourceGetter) new SimpleForegroundLabelResourceGetter(
        ColorKey.D_102, ColorKey.B_202);

    private static final ResourceGetter<ComponentColorScheme> LEVEL1_COMPONENT_COLORS_GETTER = (ResourceGetter) new SimpleForegroundLabelResourceGetter(
        ColorKey.D_126, ColorKey.B_202);

    private static final ResourceGetter<ComponentColorScheme> LEVEL2_COMPONENT_COLORS_GETTER = (ResourceGetter) new SimpleForegroundLabelResourceGetter(
        ColorKey.D_106, ColorKey.B_233);

    private static final ResourceGetter<?>[] LEVEL_COMPONENT_COLORS_ARRAY = {
        LEVEL0_COMPONENT_COLORS_GETTER,
        LEVEL1_COMPONENT_COLORS_GETTER,
        LEVEL2_COMPONENT_COLORS_GETTER
    };

    /**
     * Equals 3.
     */
    public static final int SIZE = LEVEL_COMPONENT_COLORS_ARRAY.length;

    /**
     * There is no bounds check: a level outside 0..SIZE-1 throws ArrayIndexOutOfBoundsException.
     */
    public static ResourceGetter<ComponentColorScheme> getComponentColorGetter(int level) {
        return (ResourceGetter<ComponentColorScheme>) LEVEL_COMPONENT_COLORS_ARRAY[level];
    }
}
