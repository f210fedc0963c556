package com.fenvetro.tos.ui.user.frame.topbar.marketdata;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.Color;

/**
 * Colour scheme for MarketDataButton when its status is anything other than fully realtime. For
 * each look-and-feel theme it returns the stock flat button scheme with the foreground replaced by
 * a fixed palette colour. The hover foreground is made to return that same colour, so the text
 * does not change colour under the mouse.
 */
class DelayedButtonColorScheme implements ResourceGetter<ButtonColorScheme> {
    @Override
    public ButtonColorScheme getDarkResource(final SeahorseLookAndFeel laf) {
        return new DarkFlatButtonColorScheme(laf.getColorPalette(), laf.getColorScheme().getFocusColorScheme()) {
            // Hover delegates to getForegroundColor, so it follows the override below and not the
            // base scheme's colour.
            public Color getButtonForegroundHoverColor() {
                return getForegroundColor();
            }

            public Color getForegroundColor() {
                // colorPalette belongs to the base scheme, which was built from the
                // look-and-feel's palette passed to the constructor.
                return colorPalette.getColor(ColorKey.D_129);
            }
        };
    }

    @Override
    public ButtonColorScheme getBrightResource(final SeahorseLookAndFeel laf) {
        return new BrightFlatButtonColorScheme(laf.getColorPalette(), laf.getColorScheme().getFocusColorScheme()) {
            public Color getButtonForegroundHoverColor() {
                return getForegroundColor();
            }

            @Override
            public Color getForegroundColor() {
                // The bright theme uses its own palette key, so each theme gets a colour suited to
                // its background.
                return colorPalette.getColor(ColorKey.B_227);
            }
        };
    }
}
