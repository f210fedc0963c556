/*
 * Link label whose resting colors come from LINK_COLOR_SCHEME_GETTER instead of the base link
 * colors, while hovering still shows the base hovered colors.
 */
package com.fenvetro.tos.ui.controls.link;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;

/**
 * Blue Link Label shows text as link and can handle mouse clicks and trigger action listeners
 */
public class BlueLinkLabel extends LinkLabel {
    public static final SimpleForegroundLabelResourceGetter LINK_COLOR_SCHEME_GETTER = new SimpleForegroundLabelResourceGetter(ColorKey.D_148, ColorKey.B_209);

    public BlueLinkLabel(String text) {
        super(text);
        // The base constructor applies no color getter itself, so the resting one is set here and
        // stays until the first hover or enabled change.
        setColorSchemeGetter(getDefaultColorScheme());
    }

    @Override
    protected ResourceGetter<? extends ComponentColorScheme> getDefaultColorScheme() {
        return LINK_COLOR_SCHEME_GETTER;
    }

}
