package com.fenvetro.tos.ui.user.chat.icons;

import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

/**
 * Support glyph taken from the icon font.
 */
public class OpenSupportIcon extends SeahorseCharacterIcon {

    public OpenSupportIcon() {
        super(IconFontCharacter.SUPPORT);
    }

}
