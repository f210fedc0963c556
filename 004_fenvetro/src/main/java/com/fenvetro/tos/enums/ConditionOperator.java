package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.Enumerable;
import com.fenvetro.enumerable.EnumerableSet;
import com.fenvetro.enumerable.FinalEnumerableSet64;
import com.fenvetro.tos.api.UsedByNGA;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.math.TosMath;

import org.jetbrains.annotations.NonNls;

/**
 * Notification condition operator enumeration.
 */
@UsedByNGA
public final class ConditionOperator extends Enumerable<ConditionOperator> {
    /**
     * A fixed serialVersionUID keeps already serialized instances readable. Changing it breaks
     * their deserialization.
     */
    private static final long serialVersionUID = -4753896924234237832L;
    @NonNls
    private static final String UNKNOWN_OPERATOR = "Unknown operator: %s";   

    //basic conditions
    public static final ConditionOperator LESS_OR_EQUAL = new ConditionOperator(1, "<=",
            ConditionOperatorMessage.LESS_OR_EQUAL,
            ConditionOperatorText.LESS_OR_EQUAL, "less or equal to");

    public static final ConditionOperator GREATER_OR_EQUAL = new ConditionOperator(2, ">=",
            ConditionOperatorMessage.GREATER_OR_EQUAL,
            ConditionOperatorText.GREATER_OR_EQUAL, "greater or equal to");

    /**
     * TRAIL and the three crossing operators have a null non-localized text, so findByText can
     * never return them.
     */
    public static final ConditionOperator TRAIL = new ConditionOperator(3, "TRSTP",
            ConditionOperatorMessage.TRAIL, ConditionOperatorText.TRAIL, null);

    public static final ConditionOperator LESS = new ConditionOperator(4, "<",
            ConditionOperatorMessage.LESS, ConditionOperatorText.LESS, "less than");

    public static final ConditionOperator GREATER = new ConditionOperator(5, ">",
            ConditionOperatorMessage.GREATER, ConditionOperatorText.GREATER, "greater than");

    public static final ConditionOperator TRUE = new ConditionOperator(6, "true",
            ConditionOperatorMessage.TRUE, ConditionOperatorText.TRUE, "is true");

    public static final ConditionOperator FALSE = new ConditionOperator(7, "false",
            ConditionOperatorMessage.FALSE, ConditionOperatorText.FALSE, "is false");

    public static final ConditionOperator EQUAL = new ConditionOperator(8, "=",
            ConditionOperatorMessage.EQUAL, ConditionOperatorText.EQUAL, "equal to");

    //percental conditions
    public static final ConditionOperator LESS_OR_EQUAL_PERCENTAL = new ConditionOperator(9, "<=%",
            ConditionOperatorMessage.LESS_OR_EQUAL_PERCENTAL,
            ConditionOperatorText.LESS_OR_EQUAL_PERCENTAL,
            "less or equal to(as %)");

    public static final ConditionOperator GREATER_OR_EQUAL_PERCENTAL = new ConditionOperator(10, ">=%",
            ConditionOperatorMessage.GREATER_OR_EQUAL_PERCENTAL,
            ConditionOperatorText.GREATER_OR_EQUAL_PERCENTAL,
            "greater or equal to(as %)");

    public static final ConditionOperator LESS_PERCENTAL = new ConditionOperator(11, "<%",
            ConditionOperatorMessage.LESS_PERCENTAL,
            ConditionOperatorText.LESS_PERCENTAL,
            "less than(as %)");

    public static final ConditionOperator GREATER_PERCENTAL = new ConditionOperator(12, ">%",
            ConditionOperatorMessage.GREATER_PERCENTAL,
            ConditionOperatorText.GREATER_PERCENTAL,
            "greater than(as %)");

    public static final ConditionOperator EQUAL_PERCENTAL = new ConditionOperator(13, "=%",
            ConditionOperatorMessage.EQUAL_PERCENTAL,
            ConditionOperatorText.EQUAL_PERCENTAL,
            "equal to(as %)");

    //drawings conditions
    public static final ConditionOperator LESS_OR_GREATER = new ConditionOperator(17, "x< or >x",
            ConditionOperatorMessage.LESS_OR_GREATER,
            ConditionOperatorText.LESS_OR_GREATER,
            "less or greater");

    /**
     * Codes 14 to 16 are declared after LESS_OR_GREATER, which has code 17, so code order differs
     * from declaration order.
     */
    public static final ConditionOperator CROSSES_BELOW = new ConditionOperator(14, "X<",
            ConditionOperatorMessage.CROSSES_BELOW,
            ConditionOperatorText.CROSSES_BELOW, null);

    public static final ConditionOperator CROSSES_ABOVE = new ConditionOperator(15, "X>",
            ConditionOperatorMessage.CROSSES_ABOVE,
            ConditionOperatorText.CROSSES_ABOVE,
            null);

    public static final ConditionOperator CROSSES = new ConditionOperator(16, "X",
            ConditionOperatorMessage.CROSSES,
            ConditionOperatorText.CROSSES,
            null);


    /**
     * Together with TRUE and FALSE, these four are the only operators that opposite() accepts.
     */
    public static final EnumerableSet<ConditionOperator> COMPARISON = new FinalEnumerableSet64<ConditionOperator>(
            LESS_OR_EQUAL, GREATER_OR_EQUAL, LESS, GREATER);

    public static final EnumerableSet<ConditionOperator> VALUES_SINGLE = new FinalEnumerableSet64<ConditionOperator>(
            LESS_OR_EQUAL, GREATER_OR_EQUAL, LESS, GREATER, TRAIL);

    public static final EnumerableSet<ConditionOperator> BOOLEAN = new FinalEnumerableSet64<ConditionOperator>(TRUE, FALSE);

    /**
     * All constants are initialized above this line, so this set holds every operator. Adding a
     * new constant after it would leave the new one out.
     */
    public static final EnumerableSet<ConditionOperator> ALERT_EXT = new FinalEnumerableSet64<ConditionOperator>(
            values(ConditionOperator.class));

    /**
     * Unlike COMPARISON, this set includes EQUAL but not TRAIL.
     */
    public static final EnumerableSet<ConditionOperator> ROUTABLE_VALUES = new FinalEnumerableSet64<ConditionOperator>(
            EQUAL, LESS_OR_EQUAL, GREATER_OR_EQUAL, LESS, GREATER);

    public static final EnumerableSet<ConditionOperator> ROUTABLE_PERCENTAL_VALUES = new FinalEnumerableSet64<ConditionOperator>(
            EQUAL_PERCENTAL, LESS_OR_EQUAL_PERCENTAL, GREATER_OR_EQUAL_PERCENTAL, LESS_PERCENTAL, GREATER_PERCENTAL);

    // for drawings notification
    public static final EnumerableSet<ConditionOperator> DRAWING_VALUES = new FinalEnumerableSet64<ConditionOperator>(
            CROSSES_ABOVE, CROSSES_BELOW, CROSSES);

    private final transient LocalizableString message;
    private final String text;
    
    /**
     * Non-localized text, used to find an operator by text.
     */
    private final String nonLocalizedText;

    /**
     * Creates enumerable value instance with specified code and name.
     *
     * @param code the code.
     * @param name the name.
     */
    private ConditionOperator(int code, @NonNls String name, LocalizableString message, String text, @NonNls String nonLocalizedText) {
        // The name passed here is the symbol, such as "<=", and find(String) searches by it.
        // nonLocalizedText may be null.
        super(code, name);
        this.message = message;
        this.text = text;
        this.nonLocalizedText = nonLocalizedText;
    }

    public String getText() {
        return text;
    }

    public String getLocalizedMessage() {
        return message.getLocalized();
    }

    public LocalizableString getMessage() {
        return message;
    }

    public String getStringValue() {
        // Upper-cases the default text, e.g. "At or below" becomes "AT OR BELOW". Trailing spaces
        // in some defaults are kept.
        return message.getDefault().toUpperCase();
    }

    /**
     * Verifies that current value matches to condition
     *
     * @param actualValue double - value to check
     * @return true if value matches condition and false otherwise.
     * <p/>
     * See {@link TosMath#compare} for details of precision.
     */
    public boolean compareDouble(double actualValue, double conditionValue) {
        // conditionValue is ignored for booleans. TRUE matches any nonzero value and FALSE matches
        // zero, e.g. actual 0.0 with FALSE gives true ^ false = true.
        if (isBoolean()) {
            return (actualValue == 0.) ^ (this == TRUE);
        } else if (this == LESS_OR_EQUAL || this == LESS_OR_EQUAL_PERCENTAL) {
            // Percental variants compare exactly like the plain ones. No percentage is applied
            // here, so both values must already be in the same units.
            return TosMath.compare(actualValue, conditionValue) <= 0;
        } else if (this == GREATER_OR_EQUAL || this == GREATER_OR_EQUAL_PERCENTAL) {
            return TosMath.compare(actualValue, conditionValue) >= 0;
        } else if (this == LESS || this == LESS_PERCENTAL) {
            return TosMath.compare(actualValue, conditionValue) < 0;
        } else if (this == GREATER || this == GREATER_PERCENTAL) {
            return TosMath.compare(actualValue, conditionValue) > 0;
        } else if (this == EQUAL || this == EQUAL_PERCENTAL) {
            return TosMath.compare(actualValue, conditionValue) == 0;
        } else {
            // TRAIL, the crossing operators and LESS_OR_GREATER reach this branch. LESS_OR_GREATER
            // has to be split with conditionParts before comparing.
            throw new IllegalArgumentException(String.format(UNKNOWN_OPERATOR, this));
        }
    }

    /**
     * Splits a complex condition such as (x < a || x > b) into its parts.
     * <p>
     * The only condition <code>LESS_OR_GREATER</code> is split into
     * two conditions <code>{LESS, GREATER}</code>; any other operator
     * is returned as an array with just one element - the operator itself.
     *
     * @return a split values of a condition operator.
     */
    public ConditionOperator[] conditionParts() {
        if (this == LESS_OR_GREATER) {
            // A new array is built on each call, so a caller may change it without affecting
            // others.
            return new ConditionOperator[] { LESS, GREATER };
        } else {
            return new ConditionOperator[] { this };
        }
    }


    /**
     * Returns a multiplier which shows the way of comparison for a condition part.
     * For the first part of <code>LESS_OR_GREATER</code> -1 is returned,
     * otherwise +1.
     *
     * @param i index of a part of a complex condition operator
     * @return -1 or +1
     */
    public double conditionPartMultiplier(int i) {
        if (this == LESS_OR_GREATER) {
            // Index 0 is the LESS part and gives -1. Index 1 is the GREATER part and gives +1, in
            // the order conditionParts returns them.
            return i == 0 ? -1 : +1;
        } else {
            return 1;
        }
    }

    /**
     * Verifies that current value matches to condition.
     *
     * @param actualValue long
     * @return true if value matches condition and false otherwise.
     */
    public boolean compareLong(long actualValue, long conditionValue) {
        // Compares exactly, with no tolerance, unlike compareDouble, which goes through
        // TosMath.compare.
        if (isBoolean()) {
            return (actualValue == 0) ^ (this == TRUE);
        } else if (this == LESS_OR_EQUAL || this == LESS_OR_EQUAL_PERCENTAL) {
            return (actualValue <= conditionValue);
        } else if (this == GREATER_OR_EQUAL || this == GREATER_OR_EQUAL_PERCENTAL) {
            return (actualValue >= conditionValue);
        } else if (this == LESS || this == LESS_PERCENTAL) {
            return (actualValue < conditionValue);
        } else if (this == GREATER || this == GREATER_PERCENTAL) {
            return (actualValue > conditionValue);
        } else if (this == EQUAL || this == EQUAL_PERCENTAL) {
            return (actualValue == conditionValue);
        } else {
            throw new IllegalArgumentException(String.format(UNKNOWN_OPERATOR, this));
        }
    }

    public boolean isTrail() {
        return this == TRAIL;
    }

    /**
     * Checks if this condition operator deals with boolean values.
     */
    public boolean isBoolean() {
        return this == TRUE || this == FALSE;
    }

    /**
     * Checks if this condition operator is percental.
     */
    public boolean isPercental() {
        return this == EQUAL_PERCENTAL ||
                this == LESS_OR_EQUAL_PERCENTAL || this == GREATER_OR_EQUAL_PERCENTAL ||
                this == LESS_PERCENTAL || this == GREATER_PERCENTAL;
    }

    /**
     * Converts double value into <code>TRUE</code> or <code>FALSE</code> alternatives.
     * Non zero arguments would be converted to <code>TRUE</code>, zero values to <code>FALSE</code>.
     */
    public static ConditionOperator getBooleanValue(double value) {
        // NaN != 0 is true, so NaN maps to TRUE.
        return value != 0 ? TRUE : FALSE;
    }

    /**
     * @return enumerable by name
     * @throws com.fenvetro.enumerable.EnumerableNotFoundException
     *          if not found
     */
    public static ConditionOperator find(String name) {
        // Looks up by symbol, such as "<=", not by the phrase findByText uses.
        return (ConditionOperator) findByName(ConditionOperator.class, name);
    }

    /**
     * @return enumerable by name or def value
     */
    public static ConditionOperator find(String name, ConditionOperator def) {
        return (ConditionOperator) findByName(ConditionOperator.class, name, def);
    }

    /**
     * @return the opposite operator.
     * <dl>
     * <dd><code>TRUE <--> FALSE</code></dd>
     * <dd><code>LESS_OR_EQUAL  <--> GREATER</code></dd>
     * <dd><code>GREATER_OR_EQUAL <--> LESS</code></dd>
     * </dl>
     */
    public ConditionOperator opposite() {
        // Each result is the logical negation, e.g. not (x <= a) is x > a. EQUAL, TRAIL, the
        // percental, crossing and LESS_OR_GREATER operators throw.
        if (this == TRUE) {
            return FALSE;
        } else if (this == FALSE) {
            return TRUE;
        } else if (this == LESS_OR_EQUAL) {
            return GREATER;
        } else if (this == GREATER_OR_EQUAL) {
            return LESS;
        } else if (this == LESS) {
            return GREATER_OR_EQUAL;
        } else if (this == GREATER) {
            return LESS_OR_EQUAL;
        } else {
            throw new IllegalArgumentException(String.format(UNKNOWN_OPERATOR, this));
        }
    }

    /**
     * Do NOT use this method because for ordinal and code the value can be different!
     * Use find(String name) instead.
     *
     * @param ordinal the ordinal.
     * @return the enumerable value with the specified ordinal.
     */
    public static ConditionOperator findByOrdinal(int ordinal) {
        // An ordinal that is not found falls back to LESS_OR_EQUAL instead of failing.
        return Enumerable.values(ConditionOperator.class).findByOrdinal(ordinal, LESS_OR_EQUAL);
    }

    /**
     * Searches operator by its text.
     * 
     * @return <code>ConditionOperator</code> instance for specified text.
     */
    public static ConditionOperator findByText(String text) {
        for (ConditionOperator op : values(ConditionOperator.class)) {
            // The null check is needed because four operators have no non-localized text.
            if (op.getNonLocalizedText() != null && op.getNonLocalizedText().equals(text)) { 
                return op;
            }
        }
        // An unknown text throws, unlike findByLocalizedMessage, which returns null.
        throw new IllegalArgumentException(String.format(UNKNOWN_OPERATOR, text));
    }
    
    /**
     * Searches operator by its localized message.
     * 
     * @return {@code ConditionOperator} instance for specified text or null if not found.
     */
    public static ConditionOperator findByLocalizedMessage(String text) {
        // Compares against the text for the active locale, so the same input can match in one
        // locale and not in another. The first match wins.
        return values(ConditionOperator.class).stream().filter(ext -> ext.getLocalizedMessage().equals(text)).findFirst().orElse(null);
    }
    
    public String getNonLocalizedText() {
        return nonLocalizedText;
    }
}
