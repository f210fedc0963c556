/*
 * Defines the two ColorScheme constants, dark and bright. Each pairs a client scheme class with
 * its predefined palette and answers the one question the interface leaves open: whether the log
 * panel has a shadow.
 */
package com.fenvetro.suit.ui.scheme.color;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.PredefinedColorPalettes;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab.BrightSchwabColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab.DarkSchwabColorScheme;

/**
 * The launcher's two color schemes, on the client's dark and bright palettes.
 */
public final class ColorSchemes {

    /**
     * Created once when the class loads and shared by every caller; no other instances can be
     * made.
     */
    public static final ColorScheme DARK = new Dark();
    public static final ColorScheme BRIGHT = new Bright();

    private ColorSchemes() {
    }

    private static final class Dark extends DarkSchwabColorScheme implements ColorScheme {
        Dark() {
            super(PredefinedColorPalettes.DARK);
        }

        /**
         * A shadow does not show on the dark background.
         */
        @Override
        public boolean isLogPanelShadowEnabled() {
            return false;
        }
    }

    private static final class Bright extends BrightSchwabColorScheme implements ColorScheme {
        Bright() {
            super(PredefinedColorPalettes.BRIGHT);
        }

        @Override
        public boolean isLogPanelShadowEnabled() {
            // On the bright background a shadow is drawn to separate the log panel from the main
            // panel.
            return true;
        }
    }
}
