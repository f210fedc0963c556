/*
 * Maps each price-link offset mode to a font-glyph icon, with one enum constant per mode. The
 * static block indexes the constants by mode into an EnumMap, and the static getIcon looks a mode
 * up there and asks the shared icon cache for that constant's glyph.
 */
package com.fenvetro.tos.ui.user.columns.order;

import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.columns.util.IconGetter;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.Icon;

/**
 * Contains {@link #getIcon() icon} for {@link PriceLink.OffsetMode}.
 */
public enum OffsetModeIcon implements IconGetter {
    PERCENT(PriceLink.OffsetMode.PERCENT, IconFontCharacter.PERCENT),
    ABSOLUTE(PriceLink.OffsetMode.ABSOLUTE, IconFontCharacter.STEP),
    TICK(PriceLink.OffsetMode.TICK, IconFontCharacter.PIP);

    public static final Map<PriceLink.OffsetMode, OffsetModeIcon> MAP;

    static {
        // Enum static blocks run after every constant is constructed, so values() already returns
        // all three here.
        Map<PriceLink.OffsetMode, OffsetModeIcon> map = new EnumMap<>(PriceLink.OffsetMode.class);
        for (OffsetModeIcon icon : values()) {
            map.put(icon.offsetMode, icon);
        }
        // Wrapped so the public MAP can't be changed by its users.
        MAP = Collections.unmodifiableMap(map);
    }

    private final PriceLink.OffsetMode offsetMode;
    private final IconFontCharacter character;

    OffsetModeIcon(PriceLink.OffsetMode offsetMode, IconFontCharacter character) {
        this.offsetMode = offsetMode;
        this.character = character;
    }

    @Override
    public Icon getIcon() {
        return SeahorseIconsCache.getIcon(character);
    }

    public static Icon getIcon(PriceLink.OffsetMode offsetMode) {
        OffsetModeIcon offsetModeIcon = MAP.get(offsetMode);
        // A mode with no constant here, including null, yields no icon instead of an exception.
        if (offsetModeIcon == null) {
            return null;
        }
        return offsetModeIcon.getIcon();
    }

}
