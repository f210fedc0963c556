/*
 * Package-private dark implementation of LikefolioColorScheme; only classes in this package can
 * construct it. Neutral, positive, negative and sentiment colors each have their own key, while
 * count labels and the title share D_126.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

class DarkLikefolioColorScheme implements LikefolioColorScheme {

    private final ColorPalette colorPalette;

    DarkLikefolioColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getNeutralColor() {
        return colorPalette.getColor(ColorKey.D_111);
    }

    @Override
    public Color getPositiveColor() {
        return colorPalette.getColor(ColorKey.D_119);
    }

    @Override
    public Color getNegativeColor() {
        return colorPalette.getColor(ColorKey.D_137);
    }

    @Override
    public Color getSentimentColor() {
        return colorPalette.getColor(ColorKey.D_145);
    }

    @Override
    public Color getCountLabelColor() {
        return colorPalette.getColor(ColorKey.D_126);
    }

    @Override
    public Color getTitleColor() {
        return colorPalette.getColor(ColorKey.D_126);
    }

    @Override
    public float getAreaOpacity() {
        // Fixed constant rather than a palette lookup, so it stays 0.4 whatever palette is
        // supplied.
        return 0.4F;
    }

}
