/*
 * Configures a CustomLabel with bold font settings and a color scheme getter built from two
 * palette keys, set through init after either CustomLabel constructor has run.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.label;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;

/**
 * Overwritten label with {@code VALUE_COLOR_SCHEME_GETTER} and {@code CustomLabel}.
 *
 * @see FontSettings#BOLD_FONT_SETTINGS
 * @see CustomLabel
 */
public class ValueLabel extends CustomLabel {
    private static final FontSettings VALUE_FONT_SETTINGS = FontSettings.BOLD_FONT_SETTINGS;
    public static final SimpleForegroundLabelResourceGetter VALUE_COLOR_SCHEME_GETTER = new SimpleForegroundLabelResourceGetter(
            ColorKey.D_102, ColorKey.B_202
    );

    public ValueLabel() {
        init();
    }

    public ValueLabel(String text) {
        super(text);
        init();
    }

    /**
     * Font settings are set before the color scheme getter; both come from static fields, so every
     * ValueLabel shares the same two objects.
     */
    protected void init() {
        setFontSettings(VALUE_FONT_SETTINGS);
        setColorSchemeGetter(VALUE_COLOR_SCHEME_GETTER);
    }
}
