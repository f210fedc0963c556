/*
 * Immutable pairing of a phase-score value with a Type tag naming its kind. The one-argument
 * constructor infers the tag from the value's class and rejects any class it does not know. The
 * two-argument constructor accepts any non-null pair as given. Equality and hashing use both the
 * tag and the value, so the same object under different tags is unequal.
 */
package com.fenvetro.tos.ui.user.centrals.phasescores.data;

import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.util.text.Numeric;

import java.time.Instant;
import java.util.Objects;

import org.jetbrains.annotations.NonNls;

public class PhaseScoresDataValue {

    public enum Type {
        DOUBLE, INTEGER, INSTANT, STRING, FORMATTED_VALUE;

        /**
         * Returns null for any class not listed, including Long, Float and null itself;
         * calculateType turns that null into an exception.
         */
        public static Type fromValue(Object value) {
            if (value instanceof FormattedValue) {
                return FORMATTED_VALUE;
            } else if (value instanceof Double) {
                return DOUBLE;
            } else if (value instanceof Integer) {
                return INTEGER;
            } else if (value instanceof Instant) {
                return INSTANT;
            } else if (value instanceof String) {
                return STRING;
            }
            return null;
        }
    }

    /**
     * Placeholder for a missing value: the Numeric.N_A text tagged STRING.
     */
    public static final PhaseScoresDataValue EMPTY = new PhaseScoresDataValue(Numeric.N_A, Type.STRING);

    @NonNls
    private static final String NULL_VALUE_ERROR = "value cannot be null";
    @NonNls
    private static final String NULL_TYPE_ERROR = "type cannot be null";
    @NonNls
    private static final String UNEXPECTED_TYPE_ERROR = "Unexpected type: %s; value=%s";

    private final Type type;
    private final Object value;

    /**
     * Example: new PhaseScoresDataValue(5L) throws IllegalArgumentException with the message
     * "Unexpected type: java.lang.Long; value=5". A null value throws NullPointerException inside
     * calculateType, before the null checks run.
     */
    public PhaseScoresDataValue(Object value) {
        this(value, calculateType(value));
    }

    /**
     * The tag is not checked against the value's class, so callers must keep the two consistent.
     */
    public PhaseScoresDataValue(Object value, Type type) {
        Objects.requireNonNull(value, NULL_VALUE_ERROR);
        Objects.requireNonNull(type, NULL_TYPE_ERROR);
        this.value = value;
        this.type = type;
    }

    private static Type calculateType(Object value) {
        Type type = Type.fromValue(value);
        if (type != null) {
            return type;
        }
        String msg = String.format(UNEXPECTED_TYPE_ERROR, value.getClass().getName(), value);
        throw new IllegalArgumentException(msg);
    }

    public Object getValue() {
        return value;
    }

    public Type getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PhaseScoresDataValue that = (PhaseScoresDataValue) o;
        return type == that.type && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, value);
    }
}
