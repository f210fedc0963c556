/*
 * Hands out the chart style-settings icons: one getter per chart drawing style, plus icons for the
 * style settings entry and the public style set. Each getter asks SeahorseIconsCache for a fixed
 * icon-font character on every call, and the class keeps no state, so an instance needs no setup
 * before use.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.toschart.laf.StyleSettingsLookAndFeel;

import javax.swing.Icon;

public class TosChartSettingsLookAndFeel implements StyleSettingsLookAndFeel {

    public Icon getBarIcon(){
        return SeahorseIconsCache.getIcon(IconFontCharacter.BAR);
    }

    public Icon getCandleIcon(){
        return SeahorseIconsCache.getIcon(IconFontCharacter.CANDLE);
    }

    public Icon getCandleTrendIcon(){
        return SeahorseIconsCache.getIcon(IconFontCharacter.CANDLE_TREND);
    }

    public Icon getLineIcon(){
        return SeahorseIconsCache.getIcon(IconFontCharacter.LINE);
    }

    @Override
    public Icon getAreaIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.AREA);
    }

    public Icon getHeikinAshiIcon(){
        return SeahorseIconsCache.getIcon(IconFontCharacter.HEIKIN_ASHI);
    }

    public Icon getEquiVolumeIcon(){
        return SeahorseIconsCache.getIcon(IconFontCharacter.EQUIVOLUME);
    }

    /**
     * The settings icon uses the STYLE character; no character named for settings is used.
     */
    public Icon getSettingsIcon(){
        return SeahorseIconsCache.getIcon(IconFontCharacter.STYLE);
    }

    @Override
    public Icon getPublicStyleSetIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.PUBLIC_STYLE_SET);
    }
}
