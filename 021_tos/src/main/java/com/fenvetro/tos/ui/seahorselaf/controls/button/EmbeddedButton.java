/*
 * Compact, non-focusable button that uses the embedded size scheme and default font settings.
 * Every other constructor chains to the no-argument one, so that setup always runs first. The
 * chained constructors then add a fixed color scheme, text, or an icon built from an icon-font
 * character.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.button;

import com.fenvetro.tos.ui.seahorselaf.commonui.button.SeahorseButtonDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;

public class EmbeddedButton extends CustomButton {
    public EmbeddedButton() {
        setSizeSchemeGetter(SeahorseButtonDefaults.EMBEDDED_BUTTON_SIZE_SCHEME);
        setFontSettings(FontSettings.DEFAULT_FONT_SETTINGS);
        // Clicking this button does not move keyboard focus onto it.
        setFocusable(false);
    }

    public EmbeddedButton(ButtonColorScheme colorScheme) {
        this();
        setColorScheme(colorScheme);
    }

    public EmbeddedButton(ButtonColorScheme buttonColorScheme, String text) {
        this(buttonColorScheme);
        setText(text);
    }

    public EmbeddedButton(ButtonColorScheme buttonColorScheme, IconFontCharacter iconFontCharacter) {
        this(buttonColorScheme);
        // The cached icon is requested with false as its second argument, the same flag IconButton
        // passes as fixedMinimumSize.
        setIcon(SeahorseIconsCache.getIcon(iconFontCharacter, false));
    }

    public EmbeddedButton(IconFontCharacter iconFontCharacter) {
        this();
        setIcon(SeahorseIconsCache.getIcon(iconFontCharacter, false));
    }

    /**
     * Replaces any look-and-feel-derived color getter with one wrapping this exact scheme, so the
     * colors no longer follow the look and feel's own button scheme.
     */
    public void setColorScheme(ButtonColorScheme colorScheme) {
        setColorSchemeGetter(new FixedResourceGetter<>(colorScheme));
    }
}
