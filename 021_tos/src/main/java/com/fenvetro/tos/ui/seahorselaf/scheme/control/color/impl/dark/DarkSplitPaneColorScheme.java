/*
 * Colors the split pane divider and its dots, with separate keys for the regular, disabled, hover
 * and moving states. The palette is read on each call.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SplitPaneColorScheme;

import java.awt.Color;

public class DarkSplitPaneColorScheme implements SplitPaneColorScheme {

    protected final ColorPalette colorPalette;

    public DarkSplitPaneColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getDividerBackgroundColor() {
        // The background behind the divider, separate from the divider's state colors below.
        return colorPalette.getColor(ColorKey.D_101);
    }

    @Override
    public Color getDividerRegularColor() {
        return colorPalette.getColor(ColorKey.D_105);
    }

    @Override
    public Color getDividerDisabledColor() {
        // The disabled divider uses D_161. Note that D_105 is the regular divider color but the
        // disabled color for the dots.
        return colorPalette.getColor(ColorKey.D_161);
    }

    @Override
    public Color getDividerHoverColor() {
        return colorPalette.getColor(ColorKey.D_151);
    }

    @Override
    public Color getDividerMovingColor() {
        // Dragging uses D_133, which differs from the hover color D_151, so a moving divider can
        // be told apart from a hovered one.
        return colorPalette.getColor(ColorKey.D_133);
    }

    @Override
    public Color getDotsRegularColor() {
        return colorPalette.getColor(ColorKey.D_116);
    }

    @Override
    public Color getDotsDisabledColor() {
        return colorPalette.getColor(ColorKey.D_105);
    }

    @Override
    public Color getDotsHoverColor() {
        // Hover and moving dots both use D_102, so the dots do not change when dragging starts,
        // even though the divider does.
        return colorPalette.getColor(ColorKey.D_102);
    }

    @Override
    public Color getDotsMovingColor() {
        return colorPalette.getColor(ColorKey.D_102);
    }

}
