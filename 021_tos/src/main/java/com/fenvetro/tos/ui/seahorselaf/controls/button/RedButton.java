/*
 * Final button class colored with the look and feel's red button scheme. It mirrors GreenButton,
 * but its init is private, so the color setup cannot be overridden.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.button;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

public final class RedButton extends CustomButton {
    /**
     * Public for reuse. The dark and bright lookups return the same red scheme, so the color does
     * not depend on which variant is resolved.
     */
    public static final ResourceGetter<ButtonColorScheme> RED_COLOR_SCHEME_GETTER = new ResourceGetter<ButtonColorScheme>() {
        @Override
        public ButtonColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return laf.getColorScheme().getRedButtonColorScheme();
        }

        @Override
        public ButtonColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return laf.getColorScheme().getRedButtonColorScheme();
        }
    };

    public RedButton() {
        init();
    }

    public RedButton(String text) {
        super(text);
        init();
    }

    public RedButton(FontSettings fontSettings, String text) {
        super(text);
        init();
        // Applied after init, which sets only the color getter, so the passed font settings remain
        // in effect.
        setFontSettings(fontSettings);
    }

    /**
     * UI Construction
     */
    private void init() {
        setColorSchemeGetter(RED_COLOR_SCHEME_GETTER);
    }
}
