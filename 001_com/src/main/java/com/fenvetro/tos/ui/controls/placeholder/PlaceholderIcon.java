/*
 * Animated logo label for placeholders, drawn either from an icon-font character or from an Icon.
 * Every constructor funnels into the three-argument one and leaves the unused form null; that
 * constructor then applies the placeholder color getter and the logo font.
 */
package com.fenvetro.tos.ui.controls.placeholder;

import com.fenvetro.tos.ui.controls.common.AnimatedLabel;

import javax.swing.Icon;

/**
 * Icon that show animated text icon.
 * In default case it is TOS logo icon.
 */
public class PlaceholderIcon extends AnimatedLabel {

    public PlaceholderIcon() {
        this(PlaceholderHelper.DEFAULT_LOGO, PlaceholderHelper.DEFAULT_SEQUENCE);
    }

    public PlaceholderIcon(Icon defaultIcon, ContinuousCharSequence animationSequence) {
        this(null, defaultIcon, animationSequence);
    }

    public PlaceholderIcon(String defaultCharIcon, ContinuousCharSequence animationSequence) {
        this(defaultCharIcon, null, animationSequence);
    }

    public PlaceholderIcon(String defaultCharIcon, Icon defaultIcon, ContinuousCharSequence animationSequence) {
        super(defaultCharIcon, defaultIcon, animationSequence);

        setColorSchemeGetter(PlaceholderHelper.DEFAULT_COLOR_SCHEME_GETTER);
        setFontSettings(PlaceholderHelper.LOGO_FONT_SETTINGS);
    }

    public void setDefaultIcon() {
        // Switches back to the default logo character.
        setOnlyCharIcon(PlaceholderHelper.DEFAULT_LOGO);
    }
}
