/*
 * Text label for placeholders, created with the default placeholder color getter and the big font.
 * Its text is centered both within the label and relative to any icon.
 */
package com.fenvetro.tos.ui.controls.placeholder;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;

import javax.swing.SwingConstants;

/**
 * Centered text label for placeholders.
 */
public class PlaceholderLabel extends CustomLabel {

    public PlaceholderLabel() {
        // Starts with no text; DefaultPlaceholderComponent sets it later.
        this(null);
    }

    public PlaceholderLabel(String text) {
        super(text);

        setColorSchemeGetter(PlaceholderHelper.DEFAULT_COLOR_SCHEME_GETTER);
        setFontSettings(FontSettings.BIG_FONT_SETTINGS);
        setHorizontalTextPosition(SwingConstants.CENTER);
        setHorizontalAlignment(SwingConstants.CENTER);
    }
}
