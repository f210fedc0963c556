/*
 * Implements ClickableListColorScheme for the dark theme by looking up each list color in the
 * palette on demand. Some entries use the getColor overload that takes a float as well. The
 * separator and vertical dots pass D_102 with 0.2f and 0.1f. Mouse-over background and mouse-over
 * button both pass D_110 with 0.8f, so those two always match.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class DarkClickableListColorScheme implements ClickableListColorScheme {

    private final ColorPalette colorPalette;

    public DarkClickableListColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getListBackground() {
        return colorPalette.getColor(ColorKey.D_101);
    }

    @Override
    public Color getBlockCathegoryBackgroundInsertColor() {
        return colorPalette.getColor(ColorKey.D_161);
    }

    @Override
    public Color getBlockSeparatorColor() {
        return colorPalette.getColor(ColorKey.D_102, 0.2f);
    }

    @Override
    public Color getBlockEmptyItemColor() {
        return colorPalette.getColor(ColorKey.D_106);
    }

    @Override
    public Color getBlockLineToInsertColor() {
        return colorPalette.getColor(ColorKey.D_116);
    }

    @Override
    public Color getBlockItemVerticalDotsColor() {
        return colorPalette.getColor(ColorKey.D_102, 0.1f);
    }

    /**
     * Mouse-over font uses plain D_102, the same key the separator and dots pass with a float,
     * while the normal item font uses D_113.
     */
    @Override
    public Color getBlockItemFontMouseOverColor() {
        return colorPalette.getColor(ColorKey.D_102);
    }

    @Override
    public Color getBlockItemMouseOverBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_110, 0.8f);
    }

    @Override
    public Color getBlockItemButtonMouseOverColor() {
        return colorPalette.getColor(ColorKey.D_110, 0.8f);
    }

    @Override
    public Color getBlockItemFontColor() {
        return colorPalette.getColor(ColorKey.D_113);
    }
}
