/*
 * Defines the three option kinds and converts them to and from their external forms: a one-letter
 * char code, a FIX put-or-call string, a CallPut value and a localizable display name. Static
 * lookups scan a cached array of the constants. They return a caller-given default when nothing
 * matches, except the one-argument char-code lookup, which throws. UNDEFINED has no FIX code or
 * CallPut and a zero settlement multiplier, and the moneyness checks never report it as in or at
 * the money.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;
import com.fenvetro.tos.chartdata.CallPut;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.math.TosMath;

import java.util.Arrays;

public enum OptionType {

    UNDEFINED(Constants.UNDEFINED_GUI_NAME, 0, 'U', null, null),

    CALL(Constants.CALL_GUI_NAME, 1, 'C', "1",  CallPut.CALL),

    PUT (Constants.PUT_GUI_NAME, -1, 'P', "0", CallPut.PUT)
    ;

    // region Fields

    private final transient LocalizableString guiName;

    /**
     * Closing option position changes a money on one settlement unit; next is sign of this multiplication
     */
    private final transient int settlementMultiplier;

    private final transient char charCode;

    private final CallPut callPut;

    /** String with option char code */
    private final transient String charCodeString;

    /** FIX Put Or Call */
    private final transient String fixPutOrCall;

    /**
     * Cached once because values() returns a new array on every call; the lookups below only read
     * it.
     */
    private static final OptionType[] VALUES_ARRAY = values();

    // endregion

    // region Constructor

    OptionType(LocalizableString guiName, int settlementMultiplier, char charCode, String fixPutOrCall, CallPut callPut) {
        this.guiName = guiName;
        this.settlementMultiplier = settlementMultiplier;
        this.charCode = charCode;
        this.callPut = callPut;
        this.fixPutOrCall = fixPutOrCall;
        // Built once so that charCodeString() returns the same one-character string each time; for
        // example, 'C' gives "C".
        this.charCodeString = String.valueOf(charCode);
    }

    // endregion

    // region Getters

    public LocalizableString getGuiName() {
        return guiName;
    }

    public String getLocalizedGuiName() {
        return guiName.getLocalized();
    }

    public int settlementMultiplier() {
        return settlementMultiplier;
    }

    public CallPut getCallPut() {
        return callPut;
    }

    public char charCode() {
        return charCode;
    }

    public String charCodeString() {
        return this.charCodeString;
    }

    public String fixPutOrCall() {
        return fixPutOrCall;
    }

    // endregion

    // region Methods

    public OptionType getOpposite() {
        if (this == CALL) {
            return PUT;
        } else if (this == PUT) {
            return CALL;
        } else {
            return this;
        }
    }
    
    // returns null if there is no such enum value
    public static OptionType fromLocalizedGuiName(String guiName) {
        return Arrays.stream(OptionType.values())
                .filter(v -> v.getLocalizedGuiName().equals(guiName))
                .findFirst()
                .orElse(null);
    }

    /**
     * Throws EnumerableNotFoundException when nothing matches. For "X" the message reads "class
     * com.fenvetro.tos.enums.OptionType(X)", because Class.toString adds the "class " prefix.
     */
    public static OptionType findByCharCode(String charCode) {
        OptionType optionType = OptionType.findByCharCode(charCode, null);

        if (optionType == null) {
            throw new EnumerableNotFoundException(OptionType.class + "(" + charCode + ")");
        }
        return optionType;
    }

    public static OptionType findByCharCode(String charCode, OptionType defType) {
        // Null, empty or multi-letter input returns the default without scanning. Matching is
        // case-sensitive, so "c" does not find CALL.
        if (charCode == null || charCode.length() != 1) return defType;
        final char c = charCode.charAt(0);
        for (int i = VALUES_ARRAY.length; --i >= 0; )
            if (VALUES_ARRAY[i].charCode == c) return VALUES_ARRAY[i];
        return defType;
    }

    /**
     * The argument is the receiver of equals, so UNDEFINED's null code never matches: "1" gives
     * CALL, "0" gives PUT, and anything else gives the default.
     */
    public static OptionType findByFixPutOrCall(String fixPutOrCall, OptionType defType) {
        if (fixPutOrCall == null) return defType;
        for (int i = VALUES_ARRAY.length; --i >= 0; )
            if (fixPutOrCall.equals(VALUES_ARRAY[i].fixPutOrCall)) return VALUES_ARRAY[i];
        return defType;
    }

    public boolean isInTheMoney(double strike, double stockPrice) {
        // The comparison is strict: a PUT with strike 50 and price 45 is in the money, but when
        // strike equals price neither side is.
        boolean isInBox = (this == PUT && strike > stockPrice) ||
                (this == CALL && strike < stockPrice);
        return isInBox;
    }

    public boolean isInTheMoney(double strike, double stockPrice, double minimum) {
        // The intrinsic difference must compare greater than minimum; for a CALL with strike 100,
        // price 101 and minimum 0.5, the check compares 1 against 0.5.
        boolean isInBox = (this == PUT && TosMath.compare(strike - stockPrice, minimum) > 0) ||
                (this == CALL && TosMath.compare(stockPrice - strike, minimum) > 0);
        return isInBox;
    }

    public boolean isAtTheMoney(double strike, double stockPrice) {
        return this != UNDEFINED && strike == stockPrice;
    }

    // endregion
    
    private static class Constants {
        /**
         * These names sit in a nested class because the enum constants are created before any
         * later static field of the enum is assigned. This class is initialized on first access,
         * so its values are ready when the constants are built.
         */
        public static final LocalizableString UNDEFINED_GUI_NAME = new LocalizableString("commoninstrument.enums.OptionType.Constants.UndefinedGuiName", "UNDEFINED");
        public static final LocalizableString CALL_GUI_NAME = new LocalizableString("commoninstrument.enums.OptionType.Constants.CallGuiName", "CALL");
        public static final LocalizableString PUT_GUI_NAME = new LocalizableString("commoninstrument.enums.OptionType.Constants.PutGuiName", "PUT");
    }
}
