/*
 * Lists the three window control kinds, each carrying an accessible name plus a default and a Mac
 * font icon; WindowControlButton reads getIconCharacter and MacWindowControlButton reads
 * getMacIconCharacter.
 */
package com.fenvetro.tos.ui.user.plaf.topbar;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

public enum WindowControlButtonEnum {
    /**
     * Each name is fetched once, when the enum class initializes, by a LocalizerHook call given a
     * key and English text; the result is stored and not looked up again for each button.
     */
    ICONIFY(LocalizerHook.getString_u("userbase.plaf.topbar.Iconify", "Iconify"),
            IconFontCharacter.MINIMIZE,
            IconFontCharacter.MAC_MINIMIZE),
    TOGGLE(LocalizerHook.getString_u("userbase.plaf.topbar.Maximize", "Maximize"),
            IconFontCharacter.MAXIMIZE,
            IconFontCharacter.PLUS),
    CLOSE(LocalizerHook.getString_u("userbase.plaf.topbar.Close","Close"),
            IconFontCharacter.BIG_CLOSE,
            IconFontCharacter.MAC_CLOSE);

    private final String accessibleName;
    private final IconFontCharacter iconCharacter;
    private final IconFontCharacter macIconCharacter;

    WindowControlButtonEnum(String accessibleName, IconFontCharacter iconCharacter, IconFontCharacter macIconCharacter) {
        this.accessibleName = accessibleName;
        this.iconCharacter = iconCharacter;
        this.macIconCharacter = macIconCharacter;
    }

    public String getAccessibleName() {
        return accessibleName;
    }

    public IconFontCharacter getIconCharacter() {
        return iconCharacter;
    }

    public IconFontCharacter getMacIconCharacter() {
        return macIconCharacter;
    }
}
