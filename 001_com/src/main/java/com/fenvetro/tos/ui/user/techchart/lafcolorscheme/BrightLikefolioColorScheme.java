/*
 * Maps each sentiment-chart role to a fixed palette key and looks the color up on every getter
 * call. The area opacity is a constant that does not come from the palette.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

class BrightLikefolioColorScheme implements LikefolioColorScheme {

    /**
     * Set once at construction and never replaced; each getter does a fresh lookup in it rather
     * than caching a Color.
     */
    private final ColorPalette colorPalette;

    BrightLikefolioColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getNeutralColor() {
        return colorPalette.getColor(ColorKey.B_210);
    }

    @Override
    public Color getPositiveColor() {
        return colorPalette.getColor(ColorKey.B_250);
    }

    @Override
    public Color getNegativeColor() {
        return colorPalette.getColor(ColorKey.B_222);
    }

    @Override
    public Color getSentimentColor() {
        return colorPalette.getColor(ColorKey.B_226);
    }

    @Override
    public Color getCountLabelColor() {
        return colorPalette.getColor(ColorKey.B_203);
    }

    @Override
    public Color getTitleColor() {
        return colorPalette.getColor(ColorKey.B_206);
    }

    /**
     * Fixed at 0.4f for the bright scheme, so changing it touches no palette key.
     */
    @Override
    public float getAreaOpacity() {
        return 0.4f;
    }

}
