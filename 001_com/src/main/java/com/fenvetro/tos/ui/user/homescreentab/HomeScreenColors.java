/*
 * Shared color scheme getters for home tab panels. Each is built from a pair of palette keys
 * passed to SimpleBackgroundPanelResourceGetter.
 */
package com.fenvetro.tos.ui.user.homescreentab;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;

public class HomeScreenColors {
    /**
     * Used by CentralPanel's right column.
     */
    public static final ResourceGetter<ComponentColorScheme> BACKGROUND_COLOR =
            new SimpleBackgroundPanelResourceGetter(
                    ColorKey.D_CONTENT_BACKGROUND, ColorKey.B_CONTENT_BACKGROUND);

    public static final ResourceGetter<ComponentColorScheme> WHITE_BACKGROUND =
            new SimpleBackgroundPanelResourceGetter(ColorKey.D_115, ColorKey.B_252);

    public static final ResourceGetter<ComponentColorScheme> RED_BACKGROUND =
            new SimpleBackgroundPanelResourceGetter(ColorKey.D_123, ColorKey.B_224);

    public static final ResourceGetter<ComponentColorScheme> YELLOW_BACKGROUND =
            new SimpleBackgroundPanelResourceGetter(ColorKey.D_145, ColorKey.B_215);

    /**
     * Holds only constants, so it cannot be instantiated.
     */
    private HomeScreenColors() {
    }
}
