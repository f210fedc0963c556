/*
 * Supplies the chart patterns feature's hint and patterns icons, each fetched from
 * SeahorseIconsCache by an icon-font character on every call rather than held in a field.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.toschart.patterns.laf.PatternsLookAndFeel;

import javax.swing.Icon;

public class TosChartPatternsLaf implements PatternsLookAndFeel {

    @Override
    public Icon getHintIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.HELP_TAG);
    }

    @Override
    public Icon getPatternsIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.PATTERNS);
    }
}
