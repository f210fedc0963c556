package com.fenvetro.tos.ui.seahorselaf.commonui.common;

import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

/**
 * Component whose icon character can be
 * modified after initialization
 */
public interface IconCharacterComponent {

    /**
     * Can be called after construction to change the drawn icon.
     */
    void setIconCharacter(IconFontCharacter character);

}
