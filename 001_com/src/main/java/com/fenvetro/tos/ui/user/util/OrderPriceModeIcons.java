/*
 * Maps each OrderPriceMode to an icon-font character and back again. getIcon turns a mode into an
 * icon from SeahorseIconsCache. findByIcon recovers the mode from a character icon.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.Icon;

public class OrderPriceModeIcons {
    private OrderPriceModeIcons() {}

    /**
     * An EnumMap filled once by the static block with four modes. A mode without an entry gets
     * null from get.
     */
    private static final Map<OrderPriceMode, IconFontCharacter> MAPPING =
            new EnumMap<>(OrderPriceMode.class);

    static {
        MAPPING.put(OrderPriceMode.LOCKED, IconFontCharacter.LOCK);
        MAPPING.put(OrderPriceMode.UNLOCKED, IconFontCharacter.UNLOCK);
        MAPPING.put(OrderPriceMode.LINKED, IconFontCharacter.LINK);
        MAPPING.put(OrderPriceMode.UNLINKED, IconFontCharacter.UNLINK);
    }

    public static Map<OrderPriceMode, IconFontCharacter> mapping() {
        // Callers get a read-only view, so the static block stays the only writer.
        return Collections.unmodifiableMap(MAPPING);
    }

    public static Icon getIcon(OrderPriceMode mode) {
        return SeahorseIconsCache.getIcon(MAPPING.get(mode));
    }

    public static OrderPriceMode findByIcon(Icon icon) {
        // Characters are compared by identity. An icon that is not a SeahorseCharacterIcon gives a
        // null character, which matches no entry, so the result is null.
        return MAPPING.entrySet().stream()
                .filter(entry -> entry.getValue() == getCharacter(icon))
                .findFirst()
                .map(Map.Entry::getKey)
                .orElse(null);
    }

    private static IconFontCharacter getCharacter(Icon icon) {
        if (icon instanceof SeahorseCharacterIcon)
            return ((SeahorseCharacterIcon) icon).getIconCharacter();
        return null;
    }
}
