/*
 * Three-valued position effect of an order, each value tied to a localizable display label.
 * Lookups go either by constant name or by the label as currently localized. invert swaps OPENING
 * and CLOSING and leaves UNDEFINED as it is.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.tos.localization.LocalizableString;

import org.jetbrains.annotations.NonNls;

/**
 * Position effect for order type
 */
public enum PositionEffect {
    @NonNls UNDEFINED(Constants.UNDEFINED_GUI_NAME),
    @NonNls OPENING(Constants.OPENING_GUI_NAME),
    @NonNls CLOSING(Constants.CLOSING_GUI_NAME);

    private final transient LocalizableString guiName;

    PositionEffect(LocalizableString guiName) {
        this.guiName = guiName;
    }

    public String getLocalizedGuiName() {
        return guiName.getLocalized();
    }

    public LocalizableString getGuiName() {
        return guiName;
    }

    /**
     * Exact, case-sensitive match on the constant name. A null or unknown name yields defValue, so
     * find("opening", UNDEFINED) returns UNDEFINED.
     */
    public static PositionEffect find(String name, PositionEffect defValue) {
        for (PositionEffect value: PositionEffect.values()) {
            if (value.name().equals(name)) {
                return value;
            }
        }
        return defValue;
    }

    public PositionEffect invert() {
        return this == OPENING ? CLOSING : (this == CLOSING ? OPENING : UNDEFINED);
    }

    /**
     * Matches against the label in the current locale, so the same text may resolve differently
     * after a language change. Null or unmatched text gives UNDEFINED, never null.
     */
    public static PositionEffect fromLocalizedGuiName(String localizedGuiName) {
        if(localizedGuiName == null) {
            return UNDEFINED;
        }

        for(PositionEffect effect : values()) {
            if(effect.getLocalizedGuiName().equals(localizedGuiName)) {
                return effect;
            }
        }
        return UNDEFINED;
    }

    /**
     * The labels sit in a nested holder because enum constant arguments cannot read static fields
     * of the enum itself. The holder is initialized on first access, before the constants that use
     * it are built.
     */
    private static class Constants {
        public static final LocalizableString UNDEFINED_GUI_NAME = new LocalizableString(
            "commonorder.enums.PositionEffect.UndefinedGuiName", "AUTO"
        );

        public static final LocalizableString OPENING_GUI_NAME = new LocalizableString(
            "commonorder.enums.PositionEffect.OpeningGuiName", "TO OPEN"
        );

        public static final LocalizableString CLOSING_GUI_NAME = new LocalizableString(
                "commonorder.enums.PositionEffect.ClosingGuiName", "TO CLOSE"
        );
    }
}
