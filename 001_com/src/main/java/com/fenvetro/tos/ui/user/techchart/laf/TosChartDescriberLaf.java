/*
 * Adapts a describer color scheme and an icon font to the DescriberLaf interface. Each color is
 * fetched from the scheme on every call rather than cached. The button icon is looked up in the
 * shared icon cache on each call, and the hint text is a fixed one-character string.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.DescriberColorScheme;
import com.fenvetro.toschart.describer.client.api.DescriberLaf;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;

public class TosChartDescriberLaf implements DescriberLaf {
    private final DescriberColorScheme describerColorScheme;
    private final Font seahorseIconFont;

    public TosChartDescriberLaf(DescriberColorScheme describerColorScheme, Font seahorseIconFont) {
        this.describerColorScheme = describerColorScheme;
        this.seahorseIconFont = seahorseIconFont;
    }

    @Override
    public Color getRegularTextColor() {
        return describerColorScheme.getRegularTextColor();
    }

    @Override
    public Color getTlcLinkColor() {
        return describerColorScheme.getTlcLinkColor();
    }

    @Override
    public Color getExtLinkColor() {
        return describerColorScheme.getExtLinkColor();
    }

    @Override
    public Color getExtLinkHoverColor() {
        return describerColorScheme.getExtLinkHoverColor();
    }

    @Override
    public Icon getDescriberButtonIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.CHART_DESCRIBER);
    }

    @Override
    public Font getIconFont() {
        // Returns the font passed to the constructor; it is not resolved again on each call.
        return seahorseIconFont;
    }

    @Override
    public String getHintIconText() {
        return "!";
    }
}
