/*
 * Resolves the bright Schwab panel colours from a palette once, in the constructor. It produces
 * four component schemes (plain, error, footer and extra) and one bare border colour. All four
 * schemes share the B_202 foreground and differ in background. Only the error panel also carries a
 * border scheme.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

class BrightSchwabPanelColorScheme {
    private final ComponentColorScheme panel;
    private final ComponentColorScheme errorPanel;
    private final ComponentColorScheme panelFooter;
    private final ComponentColorScheme panelExtra;
    private final Color panelBorder;

    public BrightSchwabPanelColorScheme(ColorPalette palette) {
        this.panel = ComponentColorScheme.builder()
            .background(B_201)
            .foreground(B_202)
            .build(palette);

        // The error panel pairs a B_223 border with a B_223 background at factor 0.15f. Border and
        // fill therefore come from one key at different strengths.
        BorderColorScheme errorBorder = BorderColorScheme.builder().border(B_223).build(palette);
        this.errorPanel = ComponentColorScheme.builder()
            .background(B_223, 0.15f)
            .foreground(B_202)
            .build(palette, errorBorder);

        // The footer and extra panels use identical keys but are separate instances, so either can
        // be restyled without touching the other.
        this.panelFooter = ComponentColorScheme.builder()
            .background(B_252)
            .foreground(B_202)
            .build(palette);

        this.panelExtra = ComponentColorScheme.builder()
            .background(B_252)
            .foreground(B_202)
            .build(palette);

        // Unlike the other fields, this is a plain Color looked up directly from the palette
        // rather than a scheme.
        this.panelBorder = palette.getColor(B_231);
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
