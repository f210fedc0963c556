/*
 * A label that takes its colors from one shared scheme getter built from two palette keys, with no
 * other change to CustomLabel.
 */
package com.fenvetro.tos.ui.controls.label;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;

public class SecondaryText extends CustomLabel {

    /**
     * Static, so every SecondaryText shares it; the raw cast fits it to the generic field.
     */
    private static final ResourceGetter<ComponentColorScheme> COLOR_SCHEME_GETTER = (ResourceGetter) new SimpleForegroundLabelResourceGetter(
            ColorKey.D_126,
            ColorKey.B_203);

    public SecondaryText(String text) {
        super(text);
        setColorSchemeGetter(COLOR_SCHEME_GETTER);
    }
}
