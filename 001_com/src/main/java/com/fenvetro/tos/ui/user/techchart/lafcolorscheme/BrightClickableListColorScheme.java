/*
 * Supplies clickable list colors by looking up a palette key on each call. Several getters share a
 * key. ColorKey.B_201 serves both the list background and the hovered item font. ColorKey.B_211
 * with the same 0.8f factor serves both the hovered item background and the hovered button.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class BrightClickableListColorScheme implements ClickableListColorScheme {


    private final ColorPalette colorPalette;

    public BrightClickableListColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getListBackground() {
        return colorPalette.getColor(ColorKey.B_201);
    }

    @Override
    public Color getBlockCathegoryBackgroundInsertColor() {
        return colorPalette.getColor(ColorKey.B_236);
    }

    /**
     * The two-argument getColor form passes a factor along with the key, 0.2f here. The vertical
     * dots use ColorKey.B_201 with 0.65f, while the list background uses the plain one-argument
     * ColorKey.B_201 lookup.
     */
    @Override
    public Color getBlockSeparatorColor() {
        return colorPalette.getColor(ColorKey.B_202, 0.2f);
    }

    @Override
    public Color getBlockEmptyItemColor() {
        return colorPalette.getColor(ColorKey.B_206);
    }

    @Override
    public Color getBlockLineToInsertColor() {
        return colorPalette.getColor(ColorKey.B_204);
    }

    @Override
    public Color getBlockItemVerticalDotsColor() {
        return colorPalette.getColor(ColorKey.B_201, 0.65f);
    }

    @Override
    public Color getBlockItemFontMouseOverColor() {
        return colorPalette.getColor(ColorKey.B_201);
    }

    @Override
    public Color getBlockItemMouseOverBackgroundColor() {
        return colorPalette.getColor(ColorKey.B_211, 0.8f);
    }

    @Override
    public Color getBlockItemButtonMouseOverColor() {
        return colorPalette.getColor(ColorKey.B_211, 0.8f);
    }

    @Override
    public Color getBlockItemFontColor() {
        return colorPalette.getColor(ColorKey.B_203);
    }
}
