/*
 * Builds six label color schemes in the constructor from one palette, all with a transparent
 * background and differing only in foreground key, and returns them from plain getters.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.BasicComponentColorScheme;

class BrightSchwabLabelColorScheme {

    private final ComponentColorScheme labelColorScheme;
    private final ComponentColorScheme labelSecondaryColorScheme;
    private final ComponentColorScheme labelDisabledColorScheme;
    private final ComponentColorScheme labelErrorColorScheme;
    private final ComponentColorScheme labelLinkColorScheme;
    private final ComponentColorScheme labelIconWarnColorScheme;

    public BrightSchwabLabelColorScheme(ColorPalette palette) {
        // One builder seeds every label scheme with a transparent background, and each chain below
        // sets only the foreground before building. If the builder changes itself in place, a
        // setting added to one chain would carry into every chain after it, so order matters.
        BasicComponentColorScheme.Builder labelBuilder = ComponentColorScheme.builder()
                .backgroundTransparent();
        this.labelColorScheme = labelBuilder
                .foreground(ColorKey.B_202)
                .build(palette);
        // Secondary and disabled labels use the same key, B_206, so they look alike even though
        // each comes from its own build call.
        this.labelSecondaryColorScheme = labelBuilder
                .foreground(ColorKey.B_206)
                .build(palette);
        this.labelDisabledColorScheme = labelBuilder
                .foreground(ColorKey.B_206)
                .build(palette);
        // Error uses B_223, the same key as the combo-box error border.
        this.labelErrorColorScheme = labelBuilder
                .foreground(ColorKey.B_223)
                .build(palette);
        this.labelLinkColorScheme = labelBuilder
                .foreground(ColorKey.B_209)
                .build(palette);
        this.labelIconWarnColorScheme = labelBuilder
                .foreground(ColorKey.B_226)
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
