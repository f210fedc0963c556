/*
 * Holds constant font, color and size getters for labels. They are built once, when the class
 * loads, by passing SchwabColorScheme and SchwabControlsSizeScheme accessors through SchwabUIUtil.
 * SchwabLabelUI chooses among the color getters by component state: disabled, error or normal.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab.SchwabColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.schwab.SchwabControlsSizeScheme;

/**
 * Default font, color and size settings for Schwab labels.
 */
public class SchwabLabelDefaults {
    private SchwabLabelDefaults() {
        // Utility class
    }

    public static final FontSettings FONT_SETTINGS = FontSettings.SCHWAB_FONT_SETTINGS;

    /**
     * Each getter wraps an accessor on SchwabColorScheme rather than a fixed color. The scheme
     * object a label gets therefore depends on the look and feel the getter is resolved against.
     */
    public static final ResourceGetter<ComponentColorScheme> COLOR_SCHEME_GETTER =
        SchwabUIUtil.createColorGetter(SchwabColorScheme::getLabelColorScheme);

    public static final ResourceGetter<ComponentColorScheme> SECONDARY_COLOR_SCHEME_GETTER =
        SchwabUIUtil.createColorGetter(SchwabColorScheme::getLabelSecondaryColorScheme);

    /**
     * SchwabLabelUI returns this for any disabled label that has no explicit getter of its own,
     * before it checks for an error state.
     */
    public static final ResourceGetter<ComponentColorScheme> DISABLED_COLOR_SCHEME_GETTER =
        SchwabUIUtil.createColorGetter(SchwabColorScheme::getLabelDisabledColorScheme);

    /**
     * Chosen only when the label is enabled, implements ErrorProne and reports isErrorState() as
     * true.
     */
    public static final ResourceGetter<ComponentColorScheme> ERROR_COLOR_SCHEME_GETTER =
        SchwabUIUtil.createColorGetter(SchwabColorScheme::getLabelErrorColorScheme);

    public static final ResourceGetter<ComponentColorScheme> LINK_COLOR_SCHEME_GETTER =
        SchwabUIUtil.createColorGetter(SchwabColorScheme::getLabelLinkColorScheme);

    /**
     * The single size getter; labels have no state-based size variants here.
     */
    public static final ResourceGetter<LabelSizeScheme> SIZE_SCHEME_GETTER =
        SchwabUIUtil.createSizeGetter(SchwabControlsSizeScheme::getLabelSizeScheme);
}
