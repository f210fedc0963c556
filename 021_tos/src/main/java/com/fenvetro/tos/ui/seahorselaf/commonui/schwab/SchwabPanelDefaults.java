/*
 * Holds constant color and size getters for panels. There are color schemes for normal, error,
 * footer and extra panels, a plain border Color, and size schemes for error and extra panels. Each
 * one wraps an accessor on SchwabColorScheme or SchwabControlsSizeScheme through SchwabUIUtil. The
 * private constructor keeps the class from being instantiated.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab.SchwabColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PanelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.schwab.SchwabControlsSizeScheme;

import java.awt.Color;

public class SchwabPanelDefaults {
    public static final ResourceGetter<ComponentColorScheme> COLOR_GETTER =
        SchwabUIUtil.createColorGetter(SchwabColorScheme::getPanelColorScheme);

    public static final ResourceGetter<ComponentColorScheme> ERROR_COLOR_GETTER =
        SchwabUIUtil.createColorGetter(SchwabColorScheme::getErrorPanelColorScheme);

    public static final ResourceGetter<ComponentColorScheme> FOOTER_COLOR_GETTER =
        SchwabUIUtil.createColorGetter(SchwabColorScheme::getPanelFooterColorScheme);

    public static final ResourceGetter<ComponentColorScheme> EXTRA_COLOR_GETTER =
        SchwabUIUtil.createColorGetter(SchwabColorScheme::getPanelExtraColorScheme);

    /**
     * Resolves to a single Color rather than a scheme, yet it goes through the same
     * createColorGetter helper, so that helper works for any accessor result type.
     */
    public static final ResourceGetter<Color> BORDER_COLOR_GETTER =
        SchwabUIUtil.createColorGetter(SchwabColorScheme::getPanelBorderColor);

    public static final ResourceGetter<PanelSizeScheme> ERROR_SIZE_GETTER =
        SchwabUIUtil.createSizeGetter(SchwabControlsSizeScheme::getErrorPanelSizeScheme);

    public static final ResourceGetter<PanelSizeScheme> EXTRA_SIZE_GETTER =
        SchwabUIUtil.createSizeGetter(SchwabControlsSizeScheme::getExtraPanelSizeScheme);

    private SchwabPanelDefaults() {
        // Utility class
    }
}
