package com.fenvetro.tos.ui.user.frame.topbar.marketdata;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.Color;

/**
 * Colour scheme for MarketDataButton when all non-ICE level-1 sources are permitted. The dark
 * theme replaces the foreground with a fixed palette colour. The bright theme keeps the base
 * scheme's foreground. In both themes the hover foreground returns the normal foreground, so
 * hovering does not change the text colour.
 */
class RealtimeButtonColorScheme implements ResourceGetter<ButtonColorScheme> {
    @Override
    public ButtonColorScheme getDarkResource(final SeahorseLookAndFeel laf) {
        return new DarkFlatButtonColorScheme(laf.getColorPalette(), laf.getColorScheme().getFocusColorScheme()) {
            public Color getButtonForegroundHoverColor() {
                return getForegroundColor();
            }

            public Color getForegroundColor() {
                // A different palette key from the one in the delayed scheme, so the realtime and
                // delayed states look different in the dark theme.
                return colorPalette.getColor(ColorKey.D_125);
            }
        };
    }

    @Override
    public ButtonColorScheme getBrightResource(final SeahorseLookAndFeel laf) {
        return new BrightFlatButtonColorScheme(laf.getColorPalette(), laf.getColorScheme().getFocusColorScheme()) {
            // Only the hover colour is overridden here, so it returns whatever foreground the base
            // bright scheme provides.
            public Color getButtonForegroundHoverColor() {
                return getForegroundColor();
            }
        };
    }
}
