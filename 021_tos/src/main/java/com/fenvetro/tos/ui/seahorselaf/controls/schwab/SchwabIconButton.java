package com.fenvetro.tos.ui.seahorselaf.controls.schwab;

import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabButtonDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import org.jetbrains.annotations.NotNull;

/**
 * Schwab button with icon font character
 */
public class SchwabIconButton extends IconButton {

    /**
     * Creates the button with specified icon font character
     * @param iconFontCharacter {@link IconFontCharacter} that should be displayed inside a button
     */
    public SchwabIconButton(@NotNull IconFontCharacter iconFontCharacter) {
        // The icon character uses its own font settings, separate from the text font set in init.
        setIconCharacter(iconFontCharacter, SchwabButtonDefaults.ICON_CHAR_FONT_SETTINGS);
    }

    @Override
    protected void init() {
        setColorSchemeGetter(SchwabButtonDefaults.ICON_BUTTON_COLOR_SCHEME_GETTER);
        setSizeSchemeGetter(SchwabButtonDefaults.ICON_BUTTON_SIZE_SCHEME_GETTER);
        setFontSettings(SchwabButtonDefaults.FONT_SETTINGS);
    }
}
