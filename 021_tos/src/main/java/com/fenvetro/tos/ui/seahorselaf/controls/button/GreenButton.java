/*
 * Button whose colors come from the look and feel's green button scheme. Size and font come from
 * CustomButton unless a font is passed in.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.button;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

public class GreenButton extends CustomButton {

    /**
     * Public so other components can reuse the green scheme lookup. The dark and bright variants
     * resolve to the same scheme.
     */
    public static final ResourceGetter<ButtonColorScheme> GREEN_COLOR_SCHEME_GETTER = new ResourceGetter<ButtonColorScheme>() {
        @Override
        public ButtonColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return laf.getColorScheme().getGreenButtonColorScheme();
        }

        @Override
        public ButtonColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return laf.getColorScheme().getGreenButtonColorScheme();
        }
    };

    public GreenButton() {
        init();
    }

    public GreenButton(String text) {
        super(text);
        init();
    }

    public GreenButton(FontSettings fontSettings, String text) {
        super(text);
        init();
        // Applied after init, which sets only the color getter, so the given font settings are not
        // overwritten.
        setFontSettings(fontSettings);
    }

    /**
     * UI Construction
     */
    protected void init() {
        setColorSchemeGetter(GREEN_COLOR_SCHEME_GETTER);
    }
}
