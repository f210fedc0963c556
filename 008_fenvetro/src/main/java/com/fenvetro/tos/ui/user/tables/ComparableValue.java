/*
 * Wraps one sortable table value as a tagged double, timestamp or Comparable; the set methods pick
 * the tag and compareTo dispatches on it. Missing values, NaN doubles and zero timestamps become
 * NA and sort after everything else, and two values with different tags cannot be compared. Each
 * setter returns this so calls can be chained.
 */
package com.fenvetro.tos.ui.user.tables;

import com.fenvetro.enumerable.Enumerable;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import org.jetbrains.annotations.Nullable;

public class ComparableValue implements ContextDescriptorConsumer, Comparable<ComparableValue> {

    private static final int VALUE_NA = 0;
    private static final int VALUE_DOUBLE = 1;
    private static final int VALUE_COMPARABLE = 2;
    private static final int VALUE_LONG = 3;

    /**
     * Tag chosen by the last setter; compareTo reads only the field it names, so leftover values
     * in the other fields are ignored.
     */
    private int value_type = VALUE_NA;
    private double d_value;
    private long l_value;
    protected Comparable<?> c_value;
    private ContextDescriptor cd;

    public ContextDescriptor getContextDescriptor() {
        return cd;
    }

    @Override
    public void setContextDescriptor(@Nullable ContextDescriptor cd) {
        this.cd = cd;
    }

    public ComparableValue setNA() {
        value_type = VALUE_NA;
        return this;
    }

    public ComparableValue set(boolean value) {
        // Resolves to set(double), so true becomes 1.0 and false 0.0 with the double tag.
        return set(value ? 1 : 0);
    }

    public ComparableValue set(double value) {
        value_type = Double.isNaN(value) ? VALUE_NA : VALUE_DOUBLE;
        d_value = value;
        return this;
    }

    public ComparableValue setTime(long value) {
        value_type = value == 0 ? VALUE_NA : VALUE_LONG;
        l_value = value;
        return this;
    }

    public ComparableValue set(Enumerable<?> value) {
        value_type = value == null ? VALUE_NA : VALUE_COMPARABLE;
        c_value = value == null ? "" : value.name();
        return this;
    }

    public ComparableValue set(Enum<?> value) {
        value_type = value == null ? VALUE_NA : VALUE_COMPARABLE;
        // Stores the enum's name, not the enum, so enums sort alphabetically by name rather than
        // by ordinal.
        c_value = value == null ? "" : value.name();
        return this;
    }

    public ComparableValue set(Comparable<?> value) {
        value_type = value == null ? VALUE_NA : VALUE_COMPARABLE;
        c_value = value;
        return this;
    }

    /**
     * Enum is tested before Comparable because every enum is Comparable; this order makes enums
     * sort by name. Objects that are not Comparable fall back to their toString, which reaches
     * set(Comparable) as a String.
     */
    public ComparableValue setObject(Object value) {
        if (value == null) {
            setNA();
        } else if (value instanceof Enum<?>) {
            set((Enum<?>) value);
        } else if (value instanceof Enumerable<?>) {
            set((Enumerable<?>) value);
        } else if (value instanceof Comparable<?>) {
            set((Comparable<?>) value);
        } else {
            set(value.toString());
        }
        return this;
    }

    @Override
    public int compareTo(ComparableValue o) {
        if (value_type == VALUE_NA) {
            return o.value_type == VALUE_NA ? 0 : 1;
        } else if (o.value_type == VALUE_NA) {
            return -1;
        }
        // Example: a double value against a time value throws here instead of being ordered.
        if (o.value_type != value_type) {
            throw new ClassCastException("Different type fo comparating");
        }
        if (value_type == VALUE_DOUBLE) {
            // NaN never reaches this branch because set(double) tags it NA.
            return d_value == o.d_value ? 0 : d_value > o.d_value ? 1 : -1;
        }
        if (value_type == VALUE_LONG) {
            return l_value == o.l_value ? 0 : l_value > o.l_value ? 1 : -1;
        }
        if (value_type == VALUE_COMPARABLE) {
            return compareComparable(o);
        }

        throw new IllegalStateException("Unknown value type");
    }

    protected int compareComparable(ComparableValue o) {
        // special case: a Double always sorts after a String
        if (c_value instanceof Double && o.getCValue() instanceof String) {
            return 1;
        }
        if (c_value instanceof String && o.getCValue() instanceof Double) {
            return -1;
        }
        // Other pairs use the stored object's own compareTo, so both values must hold mutually
        // comparable classes.
        return ((Comparable<Object>) c_value).compareTo(o.c_value);
    }

    public Comparable<?> getCValue() {
        return c_value;
    }

    public double getDoubleValue() {
        return d_value;
    }

    public long getLongValue() {
        return l_value;
    }

    public boolean isNA() {
        return value_type == VALUE_NA;
    }

}
