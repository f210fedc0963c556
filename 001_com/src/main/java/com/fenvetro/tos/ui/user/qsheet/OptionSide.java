/*
 * Lists the option sides a user can choose, each with a localized display name and a char code
 * taken from OptionType; BOTH uses the code of OptionType.UNDEFINED.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.localizer.LocalizerHook;

/**
 * Side option
 *
 * @see OptionType
 */
public enum OptionSide {
    BOTH(LocalizerHook.getString_u("userbase.qsheet.OptionSide.BOTH", "Both"), OptionType.UNDEFINED.charCode()),
    PUT(LocalizerHook.getString_u("userbase.qsheet.OptionSide.PUT", "Put"), OptionType.PUT.charCode()),
    CALL(LocalizerHook.getString_u("userbase.qsheet.OptionSide.CALL", "Call"), OptionType.CALL.charCode());

    char optionSideCode;
    String name;

    OptionSide(String name, char optionSideCode) {
        this.name = name;
        this.optionSideCode = optionSideCode;
    }

    public char getOptionSideCode() {
        return optionSideCode;
    }

    /**
     * The input is upper-cased and matched against constant names such as "call", not against
     * localized display names. An unknown name throws IllegalArgumentException, and null throws
     * NullPointerException.
     */
    public static OptionSide fromName(String name) {
        return valueOf(name.toUpperCase());
    }

    @Override
    public String toString() {
        // Returns the localized display name, which can differ from name().
        return name;
    }
}
