/*
 * Compares two rows by the values a column reports through getComparableAt, negating the result
 * for descending order. Two ComparableValue holders are reused across calls. Each compare resets
 * them to NA, attaches the descriptor given by setContextDescriptor, and detaches it again
 * afterward.
 */
package com.fenvetro.tos.ui.user.tables;

import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.Comparator;

import org.jetbrains.annotations.Nullable;

public class TosColumnComparator<T> implements ContextDescriptorConsumer, Comparator<T> {
    protected final TosEntityColumn<T> column;
    protected final boolean is_ascending;
    protected final ComparableValue v1 = createComparable();
    protected final ComparableValue v2 = createComparable();

    private ContextDescriptor cd;

    public TosColumnComparator(TosEntityColumn<T> column, boolean is_ascending) {
        this.column = column;
        this.is_ascending = is_ascending;
    }

    protected ComparableValue createComparable() {
        return new ComparableValue();
    }

    @Override
    public void setContextDescriptor(@Nullable ContextDescriptor cd) {
        this.cd = cd;
    }

    public int compare(T o1, T o2) {
        v1.setNA();
        v1.setContextDescriptor(cd);
        v2.setNA();
        v2.setContextDescriptor(cd);
        ComparableValue val1 = column.getComparableAt(o1, v1);
        ComparableValue val2 = column.getComparableAt(o2, v2);
        int res = val1.compareTo(val2);
        // clean-up context descriptor reference
        v1.setContextDescriptor(null);
        v2.setContextDescriptor(null);
        // A positive res for ascending order becomes negative for descending, and 0 stays 0.
        return is_ascending ? res : -res;
    }
}
