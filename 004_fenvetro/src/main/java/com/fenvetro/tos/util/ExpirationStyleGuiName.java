/*
 * Links ExpirationStyle values to localizable display labels and maps a localized label back to
 * its style. The map is filled once in the static initializer and only read afterwards. of returns
 * the label, getLocalized resolves it with the no-argument lookup, and parseLocalized scans every
 * entry for an exact text match.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.localization.LocalizableString;

import java.util.EnumMap;
import java.util.Map;

public class ExpirationStyleGuiName {

    private static final LocalizableString REGULAR_GUI_NAME = new LocalizableString("commoninstrument.util." +
            "ExpirationStyleGuiName.RegularGuiName", "Regular");
    private static final LocalizableString WEEKLYS_GUI_NAME = new LocalizableString("commoninstrument.util." +
            "ExpirationStyleGuiName.WeeklysGuiName", "Weeklys");
    private static final LocalizableString QUARTERLYS_GUI_NAME = new LocalizableString("commoninstrument.util." +
            "ExpirationStyleGuiName.QuarterlysGuiName", "Quarterlys");
    private static final LocalizableString EOM_GUI_NAME = new LocalizableString("commoninstrument.util." +
            "ExpirationStyleGuiName.EomGuiName", "EOM");
    private static final LocalizableString NON_STANDARD_GUI_NAME = new LocalizableString("commoninstrument.util." +
            "ExpirationStyleGuiName.NonStandardGuiName", "Non-Standard");
    private static final LocalizableString ANY_GUI_NAME = new LocalizableString("commoninstrument.util." +
            "ExpirationStyleGuiName.AnyGuiName", "Any");
    private static final LocalizableString MINI_GUI_NAME = new LocalizableString("commoninstrument.util." +
            "ExpirationStyleGuiName.MiniGuiName", "Mini");

    /**
     * EnumMap iterates in ordinal order. If two labels localize to the same text, parseLocalized
     * returns the style with the lower ordinal.
     */
    private static final Map<ExpirationStyle, LocalizableString> VALUES =
            new EnumMap<>(ExpirationStyle.class);

    static {
        VALUES.put(ExpirationStyle.REGULAR, REGULAR_GUI_NAME);
        VALUES.put(ExpirationStyle.WEEKLYS, WEEKLYS_GUI_NAME);
        VALUES.put(ExpirationStyle.QUARTERLYS, QUARTERLYS_GUI_NAME);
        VALUES.put(ExpirationStyle.EOM, EOM_GUI_NAME);
        VALUES.put(ExpirationStyle.NON_STANDARD, NON_STANDARD_GUI_NAME);
        VALUES.put(ExpirationStyle.ANY, ANY_GUI_NAME);
        VALUES.put(ExpirationStyle.MINI, MINI_GUI_NAME);
    }

    /**
     * Returns null for null or for any style not put into the map; EnumMap.get accepts a null key.
     */
    public static LocalizableString of(ExpirationStyle expirationStyle) {
        return VALUES.get(expirationStyle);
    }

    /**
     * An unmapped style makes of return null, so this call throws NullPointerException.
     */
    public static String getLocalized(ExpirationStyle expirationStyle) {
        return of(expirationStyle).getLocalized();
    }

    /**
     * The match is exact and case-sensitive. Null input or unmatched text gives null, since
     * equals(null) is always false.
     */
    public static ExpirationStyle parseLocalized(String localizedGuiName) {
        return VALUES.entrySet()
                .stream()
                .filter(entry -> entry.getValue().getLocalized().equals(localizedGuiName))
                .map(Map.Entry::getKey)
                .findFirst()
                .orElse(null);
    }

    private ExpirationStyleGuiName() {
    }

}
