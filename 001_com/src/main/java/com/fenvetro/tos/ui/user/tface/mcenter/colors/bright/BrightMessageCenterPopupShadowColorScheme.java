/*
 * Holds the color and starting opacity of the shadow border around a bright message-center popup,
 * both taken from the given palette.
 */
package com.fenvetro.tos.ui.user.tface.mcenter.colors.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ShadowBorderColorScheme;

import java.awt.Color;

public class BrightMessageCenterPopupShadowColorScheme implements ShadowBorderColorScheme {
    
    protected final ColorPalette colorPalette;

    public BrightMessageCenterPopupShadowColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }
    
    /**
     * A fixed starting opacity of 0.25, independent of the palette.
     */
    public float getInitialOpacity() {
        return .25f;
    }
    
    /**
     * Uses the same palette key as the regular bright icon color, so the shadow tracks that color
     * whenever the palette changes.
     */
    public Color getShadowColor() {
        return colorPalette.getColor(ColorKey.B_202);
    }
}
