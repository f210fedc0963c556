/*
 * Icon-font button styled for the login window. init applies the login icon-button colors and
 * sizes and the default font settings, while the glyph comes from the constructor.
 */
package com.fenvetro.tos.ui.user.login.controls;

import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme;

import org.jetbrains.annotations.NotNull;

public class LoginIconButton extends IconButton {

    public LoginIconButton(@NotNull IconFontCharacter character) {
        super(character);
    }

    /**
     * Colors and sizes come from LoginColorScheme, and the font comes from the shared default
     * settings. The character given to the constructor is left unchanged.
     */
    protected void init() {
        setColorSchemeGetter(LoginColorScheme.ICON_BUTTON_COLOR_GETTER);
        setSizeSchemeGetter(LoginColorScheme.ICON_BUTTON_SIZE_GETTER);
        setFontSettings(FontSettings.DEFAULT_FONT_SETTINGS);
    }

}
