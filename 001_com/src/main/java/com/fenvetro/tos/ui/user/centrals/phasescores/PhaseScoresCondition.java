package com.fenvetro.tos.ui.user.centrals.phasescores;

import java.util.Objects;

/**
 * Class represents condition for {@link PhaseScoresDatapointRecord}. 
 * The condition is fulfilled (returns <code>true</code> result) when received value from datapoint conforms condition, otherwise, returns <code>false</code>.
 * <p>
 * There are 3 types of condition, see {@link PhaseScoresConditionType} for details: HIGHER_THAN, LOWER_THAN and FROM_TO,
 * according to the selected condition type the corresponding parameters of "from" and "to" should be set.  
 */
public class PhaseScoresCondition extends ProtectedEditableItem {
    /**
     * The type is never null. The bounds may be null and are read only as the type requires.
     */
    private final PhaseScoresConditionType type;
    private Double from;
    private Double to;

    /**
     * Creates condition of supplied type.
     */
    public PhaseScoresCondition(PhaseScoresConditionType type) {
        if (type == null) {
            throw new IllegalArgumentException("Condition type can not be null");
        }
        this.type = type;
    }

    public PhaseScoresConditionType getType() {
        return type;
    }

    public Double getFrom() {
        return from;
    }

    /**
     * Sets "from" parameter, used for: HIGHER_THAN and FROM_TO condition types.
     * 
     * @see PhaseScoresConditionType
     */
    public void setFrom(Double from) {
        checkEditable();
        this.from = from;
    }

    public Double getTo() {
        return to;
    }

    /**
     * Sets "to" parameter, used for: LOWER_THAN and FROM_TO condition types.
     * 
     * @see PhaseScoresConditionType
     */
    public void setTo(Double to) {
        checkEditable();
        this.to = to;
    }

    /**
     * Returns <code>true</code> result when received value from datapoint conforms condition, otherwise, returns <code>false</code>.
     */
    public boolean check(double value) {
        // The bounds are unboxed here, so a null bound used by the type throws
        // NullPointerException. HIGHER_THAN with from 10 rejects 10 and accepts 10.01. FROM_TO
        // from 1 to 5 includes both 1 and 5.
        switch (type) {
            case HIGHER_THAN:
                return value > from;
            case LOWER_THAN:
                return value < to;
            case FROM_TO:
                return value >= from && value <= to;
            default:
                throw new IllegalStateException("Unsupported type");
        }
    }

    /**
     * Checks whether two conditions have common range.
     */
    public boolean intersects(PhaseScoresCondition another) {
        // A null bound counts as an open end. Touching ranges do not intersect: 1..5 and 5..9 give
        // false.
        if (another.from != null && to != null && to <= another.from) {
            return false;
        }
        if (from != null && another.to != null && from >= another.to) {
            return false;
        }
        return true;
    }

    /**
     * Returns localized String description of this condition.
     */
    public String getDescription() {
        // Both bounds are passed, and each pattern picks its own by index, so the unused bound may
        // be null.
        return String.format(type.getDescription(), from, to);
    }

    /**
     * Deep-copies this object, note that copy is a new, not locked object.
     */
    @Override
    public PhaseScoresCondition deepCopy() {
        // The setters pass checkEditable because a fresh condition is not locked.
        PhaseScoresCondition copy = new PhaseScoresCondition(type);
        copy.setFrom(from);
        copy.setTo(to);
        return copy;
    }

    /**
     * Does the same as {@link #lockEditing()} - there are no nested items to lock.
     */
    @Override
    public void deepLockEditing() {
        lockEditing();
    }

    /**
     * Compares two Conditions by their values, not by references.
     */
    public boolean equalsByValue(PhaseScoresCondition that) {
        // Objects.equals lets null bounds compare equal.
        return type == that.type && Objects.equals(from, that.from) && Objects.equals(to, that.to);
    }
}
