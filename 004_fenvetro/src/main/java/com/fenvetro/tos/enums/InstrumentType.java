/*
 * Defines the platform's instrument types, each with a distinct one-letter code, an optional FIX
 * security type and a localized display name. Lookups run by name, by letter code or by FIX type.
 * A set of predicates groups types by what they support, and several of them build on isEquity,
 * which checks the EQUITY_VALUES set of STOCK, ETF, WARRANT and RIGHT.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * Thinkorswim instrument types.
 */
public enum InstrumentType {
    /**
     * CASH instrument type
     */
    CASH('C', null, InstrumentTypeGuiName.CASH),
    /**
     * MANUAL instrument type
     */
    MANUAL('M', null, InstrumentTypeGuiName.MANUAL),
    /**
     * BOND instrument type
     */
    BOND('B', null, InstrumentTypeGuiName.BOND),
    /**
     * FUND instrument type
     */
    FUND('X', null, InstrumentTypeGuiName.FUND),
    /**
     * INDEX instrument type
     */
    INDEX('I', "CS", InstrumentTypeGuiName.INDEX),
    /**
     * STOCK instrument type
     */
    STOCK('S', "CS", InstrumentTypeGuiName.STOCK),
    /**
     * ETF instrument type
     */
    ETF('E', "CS", InstrumentTypeGuiName.ETF),
    /**
     * WARRANT instrument type
     */
    WARRANT('W', "CS", InstrumentTypeGuiName.WARRANT),
    /**
     * RIGHT instrument type
     */
    RIGHT('G', "CS", InstrumentTypeGuiName.RIGHT),
    /**
     * FOREX instrument type
     */
    FOREX('R', null, InstrumentTypeGuiName.FOREX),
    /**
     * PRODUCT instrument type
     */
    PRODUCT('P', null, InstrumentTypeGuiName.PRODUCT),
    /**
     * FUTURE instrument type
     */
    FUTURE('F', "FUT", InstrumentTypeGuiName.FUTURE),
    /**
     * OPTION instrument type
     */
    OPTION('O', "OPT", InstrumentTypeGuiName.OPTION),
    /**
     * FOREX_CASH instrument type
     */
    FOREX_CASH('H', null, InstrumentTypeGuiName.FOREX_CASH),

    ;
    public static final Set<InstrumentType> VALUES = EnumSet.allOf(InstrumentType.class);

    /**
     * Caches values(), which returns a fresh array on each call, so the lookups below scan one
     * shared array instead of cloning it every time.
     */
    private static final InstrumentType[] VALUES_ARRAY = values();

    public static final Set<InstrumentType> EQUITY_VALUES = EnumSet.of(STOCK, ETF, WARRANT, RIGHT);

    private final transient char char_code;
    private final transient String char_code_string;
    private final transient String fix_security_type;
    private final String guiName;

    InstrumentType(char char_code, String fix_security_type, String guiName) {
        this.char_code = char_code;
        this.char_code_string = String.valueOf(char_code);
        this.fix_security_type = fix_security_type;
        this.guiName = guiName;
    }

    public char charCode() {
        return char_code;
    }

    public String charCodeString() {
        return char_code_string;
    }

    public String fixSecurityType() {
        return fix_security_type;
    }

    /**
     * Only OPTION and equity instrument types can be used as allocation trade.
     * @return true if OPTION or equity instrument type, false otherwise
     */
    public boolean canAllocateTrade() {
        // True for STOCK, ETF, WARRANT, RIGHT and OPTION.
        return isEquity() || this == OPTION;
    }

    /**
     * Returns gui string name for the instrument type
     * @return the gui string name
     */
    public String getGuiName() {
        return guiName;
    }

    public static InstrumentType find(String name) {
        // Throws IllegalArgumentException for an unknown name and NullPointerException for null.
        // The overload below returns a default instead.
        return Enum.valueOf(InstrumentType.class, name);
    }

    public static InstrumentType find(String name, InstrumentType def_type) {
        if (name == null) {
            return def_type;
        }
        try {
            return Enum.valueOf(InstrumentType.class, name);
        } catch (IllegalArgumentException e) {
            return def_type;
        }
    }

    public static InstrumentType findByCharCode(String char_code) {
        // Delegates with a null default, so an unknown code and a malformed one, including null or
        // a multi-character string, both become EnumerableNotFoundException.
        InstrumentType result = findByCharCode(char_code, null);
        if (result == null)
            throw new EnumerableNotFoundException(InstrumentType.class + "(" + char_code + ")");
        return result;
    }

    public static InstrumentType findByCharCode(String char_code, InstrumentType def_type) {
        // Only single-character strings can match: "S" finds STOCK, while "ST" or "" returns
        // def_type.
        if (char_code == null || char_code.length() != 1) {
            return def_type;
        }
        final char c = char_code.charAt(0);
        // Scans from the last constant down. The letter codes are all distinct, so the direction
        // does not change the result.
        for (int i = VALUES_ARRAY.length; --i >= 0;) {
            if (VALUES_ARRAY[i].char_code == c) {
                return VALUES_ARRAY[i];
            }
        }
        return def_type;
    }

    public static InstrumentType findByFixSecurityType(String fix_security_type, InstrumentType def_type) {
        if (fix_security_type == null) {
            return null;
        }
        // Scans from the last constant down. Five types share "CS", so "CS" returns RIGHT, the
        // last of them. "FUT" and "OPT" each map to a single type. Types with a null FIX type
        // never match, because equals(null) is false.
        for (int i = VALUES_ARRAY.length; --i >= 0;) {
            if (fix_security_type.equals(VALUES_ARRAY[i].fix_security_type)) {
                return VALUES_ARRAY[i];
            }
        }
        return def_type;
    }

    public boolean isEquity() {
        return EQUITY_VALUES.contains(this);
    }

    public boolean allowFractionalQuantity() {
        // Returns true for every type.
        return true;
    }

    public boolean canBeOrderCondition() {
        return this == INDEX || isEquity() || this == FOREX || this == FUTURE || this == OPTION;
    }

    public boolean isValidOptionUnderlyingType() {
        return this == FUTURE || isEquity() || this == INDEX;
    }

    public boolean isRoot() {
        // False only for FUTURE and OPTION. Every other type, CASH and FOREX included, counts as
        // root.
        return this != FUTURE && this != OPTION;
    }
    
    public boolean areOptionSpreadsSupported() {
        return this == FUTURE || isEquity() || this == INDEX || this == PRODUCT;
    }

    public boolean isOptionExerciseSupported() {
        return  isEquity() || this == INDEX || this == FUTURE;
    }

    public boolean isRBMUnderlying() {
        return isEquity() || this == INDEX;
    }

    public boolean isMutualFund() {
        return this == FUND;
    }

    public boolean in(InstrumentType... types) {
        // Matches by enum identity against the given list. Called with no arguments, it returns
        // false.
        return Arrays.asList(types).contains(this);
    }
}
