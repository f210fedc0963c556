/*
 * Builds six dark-theme label colour schemes once in the constructor and returns them through
 * plain getters. Each has a transparent background and its own foreground key.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.BasicComponentColorScheme;

class DarkSchwabLabelColorScheme {

    private final ComponentColorScheme labelColorScheme;
    private final ComponentColorScheme labelSecondaryColorScheme;
    private final ComponentColorScheme labelDisabledColorScheme;
    private final ComponentColorScheme labelErrorColorScheme;
    private final ComponentColorScheme labelLinkColorScheme;
    private final ComponentColorScheme labelIconWarnColorScheme;

    public DarkSchwabLabelColorScheme(ColorPalette palette) {
        // All six chains start from this one builder object. The transparent background is set
        // only here and carries over to each build because the builder is reused. Anything else
        // added to one chain may carry into the chains after it, so set every differing property
        // in each chain.
        BasicComponentColorScheme.Builder labelBuilder = ComponentColorScheme.builder()
                .backgroundTransparent();
        this.labelColorScheme = labelBuilder
                .foreground(ColorKey.D_102)
                .build(palette);
        this.labelSecondaryColorScheme = labelBuilder
                .foreground(ColorKey.D_126)
                .build(palette);
        this.labelDisabledColorScheme = labelBuilder
                .foreground(ColorKey.D_116)
                .build(palette);
        // D_157 is also the key for the combo box error border, so error text and the error
        // outline share one colour.
        this.labelErrorColorScheme = labelBuilder
                .foreground(ColorKey.D_157)
                .build(palette);
        this.labelLinkColorScheme = labelBuilder
                .foreground(ColorKey.D_148)
                .build(palette);
        this.labelIconWarnColorScheme = labelBuilder
                .foreground(ColorKey.D_154)
                .build(palette);
    }

    public ComponentColorScheme getLabel() {
        return labelColorScheme;
    }

    public ComponentColorScheme getLabelSecondary() {
        return labelSecondaryColorScheme;
    }

    public ComponentColorScheme getLabelDisabled() {
        return labelDisabledColorScheme;
    }

    public ComponentColorScheme getLabelError() {
        return labelErrorColorScheme;
    }

    public ComponentColorScheme getLabelLink() {
        return labelLinkColorScheme;
    }

    public ComponentColorScheme getLabelIconWarn() {
        return labelIconWarnColorScheme;
    }
}
