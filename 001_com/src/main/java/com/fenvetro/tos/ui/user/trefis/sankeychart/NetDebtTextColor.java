/*
 * Supplies the debt-value counterparts of the level color getters: level 0 has its own palette
 * pair, and levels 1 and 2 share a second pair.
 */
package com.fenvetro.tos.ui.user.trefis.sankeychart;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;

public class NetDebtTextColor {

    private NetDebtTextColor() {
    }

    private static final ResourceGetter<ComponentColorScheme> LEVEL0_COMPONENT_COLORS_GETTER = (ResourceGetter) new SimpleForegroundLabelResourceGetter(
        ColorKey.D_123, ColorKey.B_239);

    private static final ResourceGetter<ComponentColorScheme> LEVEL1_2_COMPONENT_COLORS_GETTER = (ResourceGetter) new SimpleForegroundLabelResourceGetter(
        ColorKey.D_149, ColorKey.B_229);

    /**
     * The shared getter appears twice so that this table has three entries, like NameTextColor's,
     * and clamping with NameTextColor.SIZE keeps indices valid here too.
     */
    private static final ResourceGetter<?>[] LEVEL_COMPONENT_COLORS_ARRAY = {
        LEVEL0_COMPONENT_COLORS_GETTER,
        LEVEL1_2_COMPONENT_COLORS_GETTER,
        LEVEL1_2_COMPONENT_COLORS_GETTER
    };

    /**
     * An unchecked cast back from the wildcard array; any level outside 0..2 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static ResourceGetter<ComponentColorScheme> getComponentColorGetter(int level) {
        return (ResourceGetter<ComponentColorScheme>) LEVEL_COMPONENT_COLORS_ARRAY[level];
    }
}
