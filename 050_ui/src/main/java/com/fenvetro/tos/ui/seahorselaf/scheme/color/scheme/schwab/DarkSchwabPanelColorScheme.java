/*
 * Builds the dark panel color schemes and the panel border color from a palette in the constructor
 * and keeps them in final fields for the getters. The error panel is the only one built with a
 * border scheme; the footer and extra panels use identical keys but are separate objects.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

class DarkSchwabPanelColorScheme {

    private final ComponentColorScheme panel;
    private final ComponentColorScheme errorPanel;
    private final ComponentColorScheme panelFooter;
    private final ComponentColorScheme panelExtra;
    private final Color panelBorder;

    public DarkSchwabPanelColorScheme(ColorPalette palette) {
        panel = ComponentColorScheme.builder()
                .background(D_101)
                .foreground(D_102)
                .build(palette);
        BorderColorScheme errorBorder = BorderColorScheme.builder()
                .border(D_157)
                .build(palette);
        // The error background reuses the error border key D_157 with a 0.15f argument, and build
        // receives errorBorder, so this scheme carries the D_157 border.
        errorPanel = ComponentColorScheme.builder()
                .background(D_157, 0.15f)
                .foreground(D_102)
                .build(palette, errorBorder);
        panelFooter = ComponentColorScheme.builder()
                .background(D_114)
                .foreground(D_102)
                .build(palette);
        panelExtra = ComponentColorScheme.builder()
                .background(D_114)
                .foreground(D_102)
                .build(palette);
        // Resolved straight from the palette as a plain Color rather than wrapped in a scheme.
        panelBorder = palette.getColor(D_105);
    }

    public ComponentColorScheme getPanel() {
        return panel;
    }

    public ComponentColorScheme getErrorPanel() {
        return errorPanel;
    }

    public ComponentColorScheme getPanelFooter() {
        return panelFooter;
    }

    public ComponentColorScheme getPanelExtra() {
        return panelExtra;
    }

    public Color getPanelBorder() {
        return panelBorder;
    }

}
