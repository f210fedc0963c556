/*
 * Hands out character icons, sharing one instance per character for the default font settings and
 * building new ones otherwise. Default-settings icons live in two enum maps split by the
 * minimum-size flag, so one character can have both a fixed and a non-fixed shared icon. Callers
 * of the cached overloads receive the same object each time, so any state set on it is seen by
 * every holder.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.icon;

import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import java.util.EnumMap;
import java.util.Map;

public class SeahorseIconsCache {
    private static final Map<IconFontCharacter, SeahorseCharacterIcon> FIXED_SIZE_ICONS_MAP = new EnumMap<>(IconFontCharacter.class);
    private static final Map<IconFontCharacter, SeahorseCharacterIcon> NON_FIXED_SIZE_ICONS_MAP = new EnumMap<>(IconFontCharacter.class);

    private SeahorseIconsCache() {
    }

    /**
     * @return cached icon which uses the default icon font settings
     */
    public static SeahorseCharacterIcon getIcon(IconFontCharacter iconCharacter) {
        return getIcon(iconCharacter, true);
    }


    public static SeahorseCharacterIcon getIcon(IconFontCharacter iconCharacter, boolean fixedMinimumSize) {
        if (iconCharacter == null) {
            return null;
        }
        // The flag picks the map: for example, getIcon(c, false) never returns the icon stored by
        // getIcon(c).
        Map<IconFontCharacter, SeahorseCharacterIcon> map = fixedMinimumSize ? FIXED_SIZE_ICONS_MAP : NON_FIXED_SIZE_ICONS_MAP;
        return map.computeIfAbsent(iconCharacter, v -> new SeahorseCharacterIcon(iconCharacter, fixedMinimumSize));
    }

    /**
     * @return font icon which can have a different font than default
     */
    public static SeahorseCharacterIcon getIcon(IconFontCharacter iconCharacter, FontSettings fontSettings) {
        if (iconCharacter == null) {
            return null;
        }
        // Not cached: each call with explicit settings returns a new icon.
        return new SeahorseCharacterIcon(iconCharacter, fontSettings);
    }

    /**
     * @return font icon which can have a different font than default
     */
    public static SeahorseCharacterIcon getIcon(IconFontCharacter iconCharacter, FontSettings fontSettings, boolean fixedMinimumSize) {
        if (iconCharacter == null) {
            return null;
        }
        return new SeahorseCharacterIcon(iconCharacter, fontSettings, fixedMinimumSize);
    }
}
