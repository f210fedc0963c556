/*
 * Gives a CustomLabel a fixed color scheme getter built from two palette keys; both constructors
 * delegate to CustomLabel and then call init to apply it.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.label;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;

/**
 * Overwritten label with {@code KEY_COLOR_SCHEME_GETTER} and {@code CustomLabel}.
 *
 * @see CustomLabel
 */
public class KeyLabel extends CustomLabel {
    /**
     * Static and public, so every KeyLabel shares this one getter and other components can reuse
     * it; the two ColorKey values go straight to SimpleForegroundLabelResourceGetter.
     */
    public static final ResourceGetter<ComponentColorScheme> KEY_COLOR_SCHEME_GETTER = new SimpleForegroundLabelResourceGetter(
            ColorKey.D_126, ColorKey.B_203
    );

    public KeyLabel() {
        init();
    }

    public KeyLabel(String text) {
        super(text);
        init();
    }

    protected void init() {
        setColorSchemeGetter(KEY_COLOR_SCHEME_GETTER);
    }
}
