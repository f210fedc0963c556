/*
 * Lists every rating word a ratings row can show. Each constant pairs a localized label for
 * display with a fixed key used to look it up. fromKey maps a key back to its constant.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview.stock;

import com.fenvetro.tos.localizer.LocalizerHook;

import org.jetbrains.annotations.Nullable;

public enum RatingValue {
    OUTPERFORM(LocalizerHook.getString_u("userbase.fundamentals.section.overview.stock.RatingValue.Outperform", "OUTPERFORM"),
            "OUTPERFORM"),
    NEUTRAL(LocalizerHook.getString_u("userbase.fundamentals.section.overview.stock.RatingValue.Neutral", "NEUTRAL"),
            "NEUTRAL"),
    UNDERPERFORM(LocalizerHook.getString_u("userbase.fundamentals.section.overview.stock.RatingValue.Underperform", "UNDERPERFORM"),
            "UNDERPERFORM"),
    REDUCE(LocalizerHook.getString_u("userbase.fundamentals.section.overview.stock.RatingValue.Reduce", "REDUCE"),
            "REDUCE"),
    HOLD(LocalizerHook.getString_u("userbase.fundamentals.section.overview.stock.RatingValue.Hold", "HOLD"),
            "HOLD"),
    ACCUMULATE(LocalizerHook.getString_u("userbase.fundamentals.section.overview.stock.RatingValue.Accumulate", "ACCUMULATE"),
            "ACCUMULATE"),
    SELL(LocalizerHook.getString_u("userbase.fundamentals.section.overview.stock.RatingValue.Sell", "SELL"),
            "SELL"),
    BUY(LocalizerHook.getString_u("userbase.fundamentals.section.overview.stock.RatingValue.Buy", "BUY"),
            "BUY"),
    AVOID(LocalizerHook.getString_u("userbase.fundamentals.section.overview.stock.RatingValue.Avoid", "AVOID"),
            "AVOID"),
    NEUTRAL_FROM_AVOID(LocalizerHook.getString_u("userbase.fundamentals.section.overview.stock.RatingValue.NeutralFromAvoid", "NEUTRAL FROM AVOID"),
            "NEUTRAL FROM AVOID"),
    NEUTRAL_FROM_LONG(LocalizerHook.getString_u("userbase.fundamentals.section.overview.stock.RatingValue.NeutralFromLong", "NEUTRAL FROM LONG"),
            "NEUTRAL FROM LONG"),
    LONG(LocalizerHook.getString_u("userbase.fundamentals.section.overview.stock.RatingValue.Long", "LONG"),
            "LONG"),
    F(LocalizerHook.getString_u("userbase.fundamentals.section.overview.stock.RatingValue.F", "F"),
            "F"),
    D(LocalizerHook.getString_u("userbase.fundamentals.section.overview.stock.RatingValue.D", "D"),
            "D"),
    C(LocalizerHook.getString_u("userbase.fundamentals.section.overview.stock.RatingValue.C", "C"),
            "C"),
    B(LocalizerHook.getString_u("userbase.fundamentals.section.overview.stock.RatingValue.B", "B"),
            "B"),
    A(LocalizerHook.getString_u("userbase.fundamentals.section.overview.stock.RatingValue.A", "A"),
            "A");

    /**
     * The localized label falls back to the same text as the key, but it can differ once
     * translated. Lookups must therefore use the key.
     */
    private final String localizedName;
    /**
     * Keys use spaces where the constant names use underscores, e.g. "NEUTRAL FROM AVOID" for
     * NEUTRAL_FROM_AVOID, so valueOf cannot stand in for fromKey.
     */
    private final String key;

    RatingValue(String localizedName, String key) {
        this.localizedName = localizedName;
        this.key = key;
    }

    public String getLocalized() {
        return localizedName;
    }

    /**
     * Scans the constants in declaration order and returns the first whose key matches exactly,
     * case included. For example, "HOLD" gives HOLD, while "hold", an unknown key or a null key
     * gives null.
     */
    @Nullable
    public static RatingValue fromKey(String key) {
        for (RatingValue value : values()) {
            if (value.key.equals(key))
                return value;
        }
        return null;
    }
}
