/*
 * Models order time-in-force choices. Each constant carries a localizable display name, a label
 * string resolved once when the nested Constants class initializes, and a non-GTC name that the
 * GTC variants take from their base session. Static sets group the constants into subsets, which a
 * static block fills after all constants exist. Static helpers turn enum names, labels or
 * arbitrary sets back into constants, and instance predicates classify a value as GTC,
 * extended-hours or overnight.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public enum OrderTTL {
    DAY(Constants.DAY_GUI_NAME, Constants.DAY_GUI_LABEL),
    /**
     * GTC's non-GTC name is DAY's display name; this works because DAY is declared, and so
     * constructed, earlier, and each GTC_ variant below likewise refers back to a constant above
     * it.
     */
    GTC(Constants.GTC_GUI_NAME, Constants.GTC_GUI_LABEL, DAY.getGuiName()),
    EXT(Constants.EXT_GUI_NAME, Constants.EXT_GUI_LABEL),
    GTC_EXT(Constants.GTC_EXT_GUI_NAME, Constants.GTC_EXT_GUI_LABEL, EXT.getGuiName()),
    EXTO(Constants.EXTO_GUI_NAME, Constants.EXTO_GUI_LABEL),
    GTC_EXTO(Constants.GTC_EXTO_GUI_NAME, Constants.GTC_EXTO_GUI_LABEL, EXTO.getGuiName()),
    ETH(Constants.ETH_GUI_NAME, Constants.ETH_GUI_LABEL),
    AM(Constants.AM_GUI_NAME, Constants.AM_GUI_LABEL),
    PM(Constants.PM_GUI_NAME, Constants.PM_GUI_LABEL);

    /**
     * VALUES holds all nine constants; the other sets are public mutable EnumSets whose contents
     * come only from the static block below.
     */
    public static final Set<OrderTTL> VALUES = EnumSet.allOf(OrderTTL.class);
    public static final Set<OrderTTL> TOS_VALUES = EnumSet.noneOf(OrderTTL.class);
    public static final Set<OrderTTL> TOS_NOT_STOCKS_VALUES = EnumSet.noneOf(OrderTTL.class);
    public static final Set<OrderTTL> TDA_ONLY_VALUES = EnumSet.noneOf(OrderTTL.class);

    static {
        TOS_VALUES.add(DAY);
        TOS_VALUES.add(GTC);
        TOS_VALUES.add(EXT);
        TOS_VALUES.add(GTC_EXT);
        TOS_VALUES.add(EXTO);
        TOS_VALUES.add(GTC_EXTO);
        TOS_NOT_STOCKS_VALUES.add(DAY);
        TOS_NOT_STOCKS_VALUES.add(GTC);
        TOS_NOT_STOCKS_VALUES.add(ETH);
        TDA_ONLY_VALUES.add(AM);
        TDA_ONLY_VALUES.add(PM);
    }

    /**
     * Kept in a nested class because enum constants are initialized before the enum's own static
     * fields, so constant arguments cannot use static fields declared in the enum itself; this
     * class is initialized on first access, which happens while DAY is being built.
     */
    private static class Constants {
        /**
         * Labels are plain Strings fetched once at initialization, unlike the LocalizableString
         * names below, which are resolved on each getLocalized call.
         */
        public static final String DAY_GUI_LABEL =
                LocalizerHook.getString_u("commonorder.enums.OrderTTL.Constants.DayGuiLabel", "DAY");

        public static final String GTC_GUI_LABEL =
                LocalizerHook.getString_u("commonorder.enums.OrderTTL.Constants.GtcGuiLabel", "GTC");

        public static final String EXT_GUI_LABEL =
                LocalizerHook.getString_u("commonorder.enums.OrderTTL.Constants.ExtGuiLabel", "EXT");

        public static final String GTC_EXT_GUI_LABEL =
                LocalizerHook.getString_u("commonorder.enums.OrderTTL.Constants.GtcExtGuiLabel", "GTC_EXT");

        public static final String EXTO_GUI_LABEL =
                LocalizerHook.getString_u("commonorder.enums.OrderTTL.Constants.ExtoGuiLabel", "EXTO");

        public static final String GTC_EXTO_GUI_LABEL =
                LocalizerHook.getString_u("commonorder.enums.OrderTTL.Constants.GtcExtoGuiLabel", "GTC_EXTO");

        public static final String ETH_GUI_LABEL =
                LocalizerHook.getString_u("commonorder.enums.OrderTTL.Constants.EthGuiLabel", "ETH");

        public static final String AM_GUI_LABEL =
                LocalizerHook.getString_u("commonorder.enums.OrderTTL.Constants.AmGuiLabel", "AM");

        public static final String PM_GUI_LABEL =
                LocalizerHook.getString_u("commonorder.enums.OrderTTL.Constants.PmGuiLabel", "PM");


        public static final LocalizableString DAY_GUI_NAME =
                new LocalizableString("commonorder.enums.OrderTTL.Constants.DayGuiName", "DAY");

        public static final LocalizableString GTC_GUI_NAME =
                new LocalizableString("commonorder.enums.OrderTTL.Constants.GtcGuiName", "GTC");

        public static final LocalizableString EXT_GUI_NAME =
                new LocalizableString("commonorder.enums.OrderTTL.Constants.ExtGuiName", "EXTENDED HOURS");

        public static final LocalizableString GTC_EXT_GUI_NAME =
                new LocalizableString("commonorder.enums.OrderTTL.Constants.GtcExtGuiName", "GTC+EXTENDED");

        public static final LocalizableString EXTO_GUI_NAME =
                new LocalizableString("commonorder.enums.OrderTTL.Constants.ExtoGuiName", "EXTENDED OVERNIGHT HOURS");

        public static final LocalizableString GTC_EXTO_GUI_NAME =
                new LocalizableString("commonorder.enums.OrderTTL.Constants.GtcExtoGuiName", "GTC+EXTENDED OVERNIGHT");

        public static final LocalizableString ETH_GUI_NAME =
                new LocalizableString("commonorder.enums.OrderTTL.Constants.EthGuiName", "ETH");

        public static final LocalizableString AM_GUI_NAME =
                new LocalizableString("commonorder.enums.OrderTTL.Constants.AmGuiName", "EXT AM");

        public static final LocalizableString PM_GUI_NAME =
                new LocalizableString("commonorder.enums.OrderTTL.Constants.PmGuiName", "EXT PM");
    }

    private final LocalizableString guiName;
    private final LocalizableString nonGtcGuiName;
    private final String guiLabel;

    OrderTTL(LocalizableString guiName, String guiLabel) {
        // Without a separate non-GTC name the display name serves as both, so getNonGtcGuiName
        // equals getGuiName for every non-GTC constant.
        this(guiName, guiLabel, guiName);
    }

    OrderTTL(LocalizableString guiName, String guiLabel, LocalizableString nonGtcGuiName) {
        this.guiName = guiName;
        this.guiLabel = guiLabel;
        this.nonGtcGuiName = nonGtcGuiName;
    }

    public LocalizableString getGuiName() {
        return guiName;
    }

    public String getGuiLabel() {
        return guiLabel;
    }

    /**
     * Resolves the display name on each call, whereas getGuiLabel returns the string fixed at
     * initialization.
     */
    public String getLocalizedGuiName() {
        return guiName.getLocalized();
    }

    /**
     * Returns the default text, e.g. "EXTENDED HOURS" for EXT.
     */
    public String getNonlocalizedGuiName() {
        return guiName.getDefault();
    }

    public LocalizableString getNonGtcGuiName() {
        return nonGtcGuiName;
    }

    /**
     * For GTC_EXT this yields the localized form of EXT's name, "EXTENDED HOURS" by default.
     */
    public String getLocalizedNonGtcGuiName() {
        return nonGtcGuiName.getLocalized();
    }

    /**
     * Matches the exact constant name; Enum.valueOf throws IllegalArgumentException for an unknown
     * name and NullPointerException for null.
     */
    public static OrderTTL find(String name) {
        return Enum.valueOf(OrderTTL.class, name);
    }

    /**
     * Any other name passes through unchanged, so unknown or null input throws as find does; both
     * "GTC_EXT" and "GTC EXT" give GTC_EXT.
     */
    public static OrderTTL findCompatible(String name) {
        // Also accepts the "GTC EXT" spelling for GTC_EXT
        name = "GTC EXT".equals(name) ? GTC_EXT.name() : name;
        return find(name);
    }

    public static final int CANCEL_TIME_EXPIRATION = 6;

    /**
     * Never throws on bad input: null or an unknown name such as "XYZ" returns defaultTTL, which
     * may itself be null.
     */
    public static OrderTTL find(String name, OrderTTL defaultTTL) {
        if (name == null) {
            return defaultTTL;
        }
        try {
            return Enum.valueOf(OrderTTL.class, name);
        } catch (IllegalArgumentException ignored) {
            return defaultTTL;
        }
    }

    public boolean isExtendedHours() {
        // True for the six EXT, EXTO, AM and PM forms; DAY, GTC and ETH return false.
        return this == EXT || this == GTC_EXT || this == AM || this == PM || this == EXTO || this == GTC_EXTO;
    }

    public boolean isGTC() {
        // True for GTC and its two extended variants, exactly the constants built with a separate
        // non-GTC name.
        return this == GTC || this == GTC_EXT || this == GTC_EXTO;
    }

    /**
     * Both overnight forms also count as extended hours.
     */
    public boolean isOvernightHours() {
        return this == EXTO || this == GTC_EXTO;
    }


    /**
     * Compares against the labels fixed at initialization in declaration order and returns the
     * first match, or null when none matches, including for null input.
     */
    public static OrderTTL fromGuiLabel(String guiLabel) {
        return Arrays.stream(OrderTTL.values())
                .filter(value -> value.getGuiLabel().equals(guiLabel))
                .findFirst()
                .orElse(null);
    }

    /**
     * Reorders the given set into declaration order, e.g. {PM, GTC, DAY} becomes [DAY, GTC, PM];
     * an empty set gives an empty list.
     */
    public static List<OrderTTL> getSortedTTLs(Set<OrderTTL> ttls) {
        return Arrays.stream(OrderTTL.values())
                .filter(ttls::contains)
                .collect(Collectors.toList());
    }
}
