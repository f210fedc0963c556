/*
 * A centered label whose foreground colors come from one shared color scheme getter built from two
 * palette keys.
 */
package com.fenvetro.tos.ui.controls.label;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;

import javax.swing.SwingConstants;

public class FormPlaceholder extends CustomLabel {

    /**
     * The raw ResourceGetter cast lets the getter fit the generic field type; one instance serves
     * every placeholder.
     */
    private static final ResourceGetter<ComponentColorScheme> COLOR_SCHEME_GETTER = (ResourceGetter) new SimpleForegroundLabelResourceGetter(
            ColorKey.D_106,
            ColorKey.B_206);

    public FormPlaceholder(String text) {
        super(text);
        setColorSchemeGetter(COLOR_SCHEME_GETTER);
        setHorizontalAlignment(SwingConstants.CENTER);
    }
}
