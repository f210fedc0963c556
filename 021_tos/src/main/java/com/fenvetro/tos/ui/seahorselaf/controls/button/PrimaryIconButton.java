/*
 * Button that shows a newly built character icon. It is styled with the primary icon-button color
 * and size schemes and default font settings. Unlike IconButton, it builds icons directly rather
 * than through SeahorseIconsCache, and always passes false as the icon's second argument.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.button;

import com.fenvetro.tos.ui.seahorselaf.commonui.button.SeahorseButtonDefaults;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.IconCharacterComponent;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

public class PrimaryIconButton extends CustomButton implements IconCharacterComponent {
    public PrimaryIconButton(IconFontCharacter iconFontCharacter) {
        super(new SeahorseCharacterIcon(iconFontCharacter, false));
        setColorSchemeGetter(SeahorseButtonDefaults.PRIMARY_ICON_BUTTON_COLOR_SCHEME_GETTER);
        setSizeSchemeGetter(SeahorseButtonDefaults.PRIMARY_ICON_BUTTON_SIZE_SCHEME_GETTER);
        setFontSettings(FontSettings.DEFAULT_FONT_SETTINGS);
    }

    public PrimaryIconButton(IconFontCharacter iconFontCharacter, String text) {
        this(iconFontCharacter);
        setText(text);
    }

    /**
     * A new icon object is created on every call; nothing is reused from a cache.
     */
    public void setIconCharacter(IconFontCharacter iconFontCharacter) {
        setIcon(new SeahorseCharacterIcon(iconFontCharacter, false));
    }
}
