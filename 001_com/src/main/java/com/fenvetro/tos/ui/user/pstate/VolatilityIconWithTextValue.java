/*
 * Pairs a volatility text value with an icon chosen by volatility mode, using one of three font
 * icons.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import java.util.EnumMap;
import java.util.Map;

import javax.swing.Icon;

public class VolatilityIconWithTextValue extends IconWithTextValue {

    private static final Map<VolatilityMode, Icon> VOLATILITY_MODE_LABEL_MAP = new EnumMap<>(VolatilityMode.class);
    private static final Map<VolatilityMode, Icon> VOLATILITY_MODE_ICON_MAP;

    static  {
        VOLATILITY_MODE_LABEL_MAP.put(VolatilityMode.IMPLIED, SeahorseIconsCache.getIcon(IconFontCharacter.IMPLIED_VOLATILITY));
        VOLATILITY_MODE_LABEL_MAP.put(VolatilityMode.INDEX, SeahorseIconsCache.getIcon(IconFontCharacter.INDEX_VOLATILITY));
        VOLATILITY_MODE_LABEL_MAP.put(VolatilityMode.HISTORICAL, SeahorseIconsCache.getIcon(IconFontCharacter.HISTORICAL_VOLATILITY));

        // Only modes with a non-null icon in the label map are copied here, and all three current
        // modes have one; a mode missing from the label map would map to a null icon.
        VOLATILITY_MODE_ICON_MAP = new EnumMap<>(VolatilityMode.class);
        for (VolatilityMode mode : VolatilityMode.values()) {
            Icon label = VOLATILITY_MODE_LABEL_MAP.get(mode);
            if (label != null) {
                VOLATILITY_MODE_ICON_MAP.put(mode, label);
            }
        }
    }

    public VolatilityIconWithTextValue(VolatilityMode mode, String text) {
        // A null mode falls back to IMPLIED, so it still gets the implied-volatility icon.
        super(VOLATILITY_MODE_ICON_MAP.get(mode == null ? VolatilityMode.IMPLIED : mode), text);
    }

}
