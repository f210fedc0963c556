/*
 * Serves the Likefolio panel's colors and area opacity. Each getter forwards to the
 * LikefolioColorScheme passed at construction, so the values are read from that scheme at call
 * time. Only the customize icon comes from another source.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.LikefolioColorScheme;
import com.fenvetro.toschart.likefolio.laf.LikefolioLaf;

import java.awt.Color;

import javax.swing.Icon;

public class TosChartLikefolioLaf implements LikefolioLaf {
    private final LikefolioColorScheme scheme;

    public TosChartLikefolioLaf(LikefolioColorScheme scheme) {
        this.scheme = scheme;
    }

    @Override
    public Color getNeutralColor() {
        return scheme.getNeutralColor();
    }

    @Override
    public Color getPositiveColor() {
        return scheme.getPositiveColor();
    }

    @Override
    public Color getNegativeColor() {
        return scheme.getNegativeColor();
    }

    @Override
    public Color getSentimentColor() {
        return scheme.getSentimentColor();
    }

    @Override
    public Color getCountLabelColor() {
        return scheme.getCountLabelColor();
    }

    @Override
    public Color getTitleColor() {
        return scheme.getTitleColor();
    }

    @Override
    public float getAreaOpacity() {
        return scheme.getAreaOpacity();
    }

    /**
     * Takes the generic settings glyph from SeahorseIconsCache on each call, the same character
     * that TosChartLookAndFeel uses for getSettingsIcon and the My Tools customize icon.
     */
    @Override
    public Icon getCustomizeIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.SETTINGS);
    }
}
