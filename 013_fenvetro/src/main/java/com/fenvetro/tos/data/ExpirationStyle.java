/*
 * Converts expiration-style text codes to enum constants and back, and names each constant for
 * ThinkScript as the prefix, a dot and the constant name. decodeFromString is the core lookup; the
 * deprecated decoders build on it, one first mapping a database spelling and the other overriding
 * the result from contract fields. Null passes through encode and decodeFromString as null, while
 * notNull turns null into REGULAR.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;
import com.fenvetro.tos.chartdata.ThinkScriptEnumHelper;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public enum ExpirationStyle implements ThinkScriptEnum<Integer> {
    REGULAR("Regular"),
    WEEKLYS("Weeklys"),
    QUARTERLYS("Quarterlys"),
    EOM("EOM"),
    @Deprecated
    NON_STANDARD("Non-Standard"),
    @Deprecated
    ANY("Any"),
    @Deprecated
    MINI("Mini");

    private final String code;

    public static final String CONST_PREFIX = "ExpirationType";

    public static final String NON_STANDARD_DB_LINE = "Non Standard";


    ExpirationStyle(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Exact, case-sensitive match against each code in declaration order; for example "Weeklys"
     * gives WEEKLYS, while "weeklys" matches no code and fails the Wk test, so the result is null.
     */
    @Nullable
    public static ExpirationStyle decodeFromString(@Nullable String additionalUnderlying) {
        if (additionalUnderlying == null)
            return null;
        for (ExpirationStyle value : values()) {
            if (value.getCode().equals(additionalUnderlying))
                return value;
        }
        // "Wk" followed by exactly one character is treated as a weekly
        if (additionalUnderlying.startsWith("Wk") && additionalUnderlying.length() == 3)
            return WEEKLYS;
        return null;
    }

    /**
     * Encodes expiration style to its string code.
     */
    public static String encode(ExpirationStyle style) {
        if (style == null)
            return null;
        return style.getCode();
    }

    public static ExpirationStyle notNull(ExpirationStyle expirationStyle) {
        return expirationStyle == null ? REGULAR : expirationStyle;
    }

    @Override
    public Integer getId() {
        // The id is the declaration position, so REGULAR is 0 and MINI is 6; reordering or
        // inserting constants changes every later id.
        return ordinal();
    }

    @Override
    public String getConstantName() {
        // For WEEKLYS this yields ExpirationType.WEEKLYS.
        return CONST_PREFIX + "." + name();
    }

    @Override
    public List<String> getConstantNames() {
        return ThinkScriptEnumHelper.getConstantNames(this);
    }

    @Deprecated
    @Nullable
    public static ExpirationStyle getStyleFromOptionSeriesFields(
        @Nullable String additionalUnderlying, double dollarValue, double singleContractShares)
    {
        ExpirationStyle style = decodeFromString(additionalUnderlying);
        // A value other than 100 in either number field, or a non-null code that failed to decode,
        // forces NON_STANDARD unless decoding gave MINI; e.g. "Mini" with 10 and 10 stays MINI,
        // "Weeklys" with 100 and 100 stays WEEKLYS, and null with 100 and 100 stays null.
        if ((dollarValue != 100 || singleContractShares != 100 ||
            (additionalUnderlying != null && style == null)) && style != MINI)
        {
            style = NON_STANDARD;
        }
        return style;
    }

    @Deprecated
    public static ExpirationStyle decodeAdditionalUnderlying(@Nullable String additionalUnderlying) {
        // The database spelling has a space where the NON_STANDARD code has a hyphen, so it needs
        // this separate check.
        if (NON_STANDARD_DB_LINE.equals(additionalUnderlying))
            return NON_STANDARD;
        return decodeFromString(additionalUnderlying);
    }
}
