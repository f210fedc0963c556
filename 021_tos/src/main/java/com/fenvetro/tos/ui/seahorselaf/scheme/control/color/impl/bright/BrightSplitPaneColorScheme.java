/*
 * Colors the split pane divider and its grip dots, each for regular, disabled, hover and moving
 * states, plus the divider background. Every color is read from the palette on each call. The
 * divider uses a different key per state, while the dots share one key between hover and moving.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SplitPaneColorScheme;

import java.awt.Color;

public class BrightSplitPaneColorScheme implements SplitPaneColorScheme {

    protected final ColorPalette colorPalette;

    public BrightSplitPaneColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getDividerBackgroundColor() {
        return colorPalette.getColor(ColorKey.B_201);
    }

    @Override
    public Color getDividerRegularColor() {
        // The regular divider uses B_231 and disabled uses B_236, so only the key changes with
        // state.
        return colorPalette.getColor(ColorKey.B_231);
    }

    @Override
    public Color getDividerDisabledColor() {
        return colorPalette.getColor(ColorKey.B_236);
    }

    @Override
    public Color getDividerHoverColor() {
        return colorPalette.getColor(ColorKey.B_205);
    }

    @Override
    public Color getDividerMovingColor() {
        // The moving divider uses B_209, the key that BrightTableSelectionColorScheme uses for its
        // selection background.
        return colorPalette.getColor(ColorKey.B_209);
    }

    @Override
    public Color getDotsRegularColor() {
        return colorPalette.getColor(ColorKey.B_203);
    }

    @Override
    public Color getDotsDisabledColor() {
        return colorPalette.getColor(ColorKey.B_207);
    }

    @Override
    public Color getDotsHoverColor() {
        // Hover and moving dots both return B_202, so dots do not change between those two states.
        return colorPalette.getColor(ColorKey.B_202);
    }

    @Override
    public Color getDotsMovingColor() {
        return colorPalette.getColor(ColorKey.B_202);
    }
}
