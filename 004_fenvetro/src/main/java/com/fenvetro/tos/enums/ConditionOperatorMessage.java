/*
 * Holds the localizable message for each condition operator, pairing a resource key under
 * commoninstrument.enums.ConditionOperatorMessage with an English phrase. ConditionOperator passes
 * one of these to each of its constants, returns it from getMessage, resolves it through
 * getLocalizedMessage, and upper-cases its default in getStringValue.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.tos.localization.LocalizableString;

public class ConditionOperatorMessage {
    /**
     * Each constant is used by the ConditionOperator constant of the same name, and
     * findByLocalizedMessage returns the first operator whose resolved text matches, so messages
     * that resolve to the same text would make it ambiguous.
     */
    public static final LocalizableString LESS_OR_EQUAL = new LocalizableString("commoninstrument.enums.ConditionOperatorMessage.LessOrEqual", "At or below");
    public static final LocalizableString GREATER_OR_EQUAL = new LocalizableString("commoninstrument.enums.ConditionOperatorMessage.GreaterOrEqual", "At or above");
    public static final LocalizableString TRAIL = new LocalizableString("commoninstrument.enums.ConditionOperatorMessage.Trail", "Trail stop");
    public static final LocalizableString LESS = new LocalizableString("commoninstrument.enums.ConditionOperatorMessage.Less", "Below");
    public static final LocalizableString GREATER = new LocalizableString("commoninstrument.enums.ConditionOperatorMessage.Greater", "Above");
    public static final LocalizableString TRUE = new LocalizableString("commoninstrument.enums.ConditionOperatorMessage.True", "True");
    public static final LocalizableString FALSE = new LocalizableString("commoninstrument.enums.ConditionOperatorMessage.False", "False");
    public static final LocalizableString EQUAL = new LocalizableString("commoninstrument.enums.ConditionOperatorMessage.Equal", "Equal");
    /**
     * This phrase and the one for LESS_PERCENTAL end with a space, and getStringValue keeps that
     * space in its upper-cased result.
     */
    public static final LocalizableString LESS_OR_EQUAL_PERCENTAL = new LocalizableString("commoninstrument.enums.ConditionOperatorMessage.LessOrEqualPercental", "At or below as % ");
    public static final LocalizableString GREATER_OR_EQUAL_PERCENTAL = new LocalizableString("commoninstrument.enums.ConditionOperatorMessage.GreaterOrEqualPercental", "At or above as %");
    public static final LocalizableString LESS_PERCENTAL = new LocalizableString("commoninstrument.enums.ConditionOperatorMessage.LessPercental", "Below as % ");
    public static final LocalizableString GREATER_PERCENTAL = new LocalizableString("commoninstrument.enums.ConditionOperatorMessage.GreaterPercental", "Above as %");
    public static final LocalizableString EQUAL_PERCENTAL = new LocalizableString("commoninstrument.enums.ConditionOperatorMessage.EqualPercental", "Equal as %");
    /**
     * The three crossing messages belong to the operators in ConditionOperator.DRAWING_VALUES.
     */
    public static final LocalizableString CROSSES_BELOW = new LocalizableString("commoninstrument.enums.ConditionOperatorMessage.CrossesBelow", "Crosses below");
    public static final LocalizableString CROSSES_ABOVE = new LocalizableString("commoninstrument.enums.ConditionOperatorMessage.CrossesAbove", "Crosses above");
    public static final LocalizableString CROSSES = new LocalizableString("commoninstrument.enums.ConditionOperatorMessage.Crosses", "Crosses");
    /**
     * Used by LESS_OR_GREATER, which conditionParts splits into LESS and GREATER.
     */
    public static final LocalizableString LESS_OR_GREATER = new LocalizableString("commoninstrument.enums.ConditionOperatorMessage.LessOrGreater", "Below or above");

    /**
     * Private, so the class serves only as a holder of constants.
     */
    private ConditionOperatorMessage() {
    }
}
