/*
 * Holds shared color scheme getters for call, put and total labels, each built by
 * SimpleForegroundLabelResourceGetter from a pair of palette keys. The class is not instantiated,
 * and the constants are used directly.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;

public class OptionColors {

    private OptionColors() {
        // a utility class
    }
    /**
     * Each getter is one shared instance, and the raw cast lets it be stored under the
     * parameterized field type.
     */
    public static final ResourceGetter<ComponentColorScheme> CALL_FOREGROUND_GETTER =
        (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_148, ColorKey.B_234);

    public static final ResourceGetter<ComponentColorScheme> PUT_FOREGROUND_GETTER =
        (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_147, ColorKey.B_214);

    public static final ResourceGetter<ComponentColorScheme> TOTAL_FOREGROUND_GETTER =
        (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_TEXT_AND_VALUES, ColorKey.B_TEXT_AND_VALUES);
}
