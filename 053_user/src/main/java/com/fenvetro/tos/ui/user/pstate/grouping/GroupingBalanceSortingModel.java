/*
 * Supplies the row comparator for the balance table's current sort column and direction. On first
 * use, each column gets a cached pair of comparators built from the column's own ascending and
 * descending comparators. Each is wrapped so that rows the column calls equal are then ordered by
 * symbol in the same direction. A context descriptor given to a wrapper is passed on to its
 * delegate.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.nodetable.DefaultSortingModel;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.ui.user.tables.ContextDescriptorConsumer;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@NonNls
class GroupingBalanceSortingModel extends DefaultSortingModel<BalanceEntity> {
    /**
     * Filled lazily with one entry per column ever sorted; a column's comparators are read only
     * once, when its entry is created.
     */
    private final Map<EntityColumn<? super BalanceEntity>, Comparators> comparators = new HashMap<>();

    @Nullable
    public Comparator<? super BalanceEntity> getComparator() {
        EntityColumn<? super BalanceEntity> column = sortingColumn;
        // No column, or sorting set to OFF, gives null; any other mode except ASC counts as
        // descending.
        if (column == null || sorting == SortingMode.OFF)
            return null;
        boolean isAscending = sorting == SortingMode.ASC;
        return comparators.computeIfAbsent(column, Comparators::new)
                .getComparator(isAscending);
    }

    // Passes the ContextDescriptor to the delegate and breaks ties by symbol
    private static class BalanceComparator implements ContextDescriptorConsumer, Comparator<BalanceEntity> {
        private final Comparator<? super BalanceEntity> delegate;
        private final boolean isAscending;

        BalanceComparator(@NotNull Comparator<? super BalanceEntity> delegate, boolean isAscending) {
            this.delegate = delegate;
            this.isAscending = isAscending;
        }

        @Override
        public void setContextDescriptor(@Nullable ContextDescriptor cd) {
            // Delegates that do not consume a descriptor simply do not receive it.
            if (delegate instanceof ContextDescriptorConsumer) {
                ((ContextDescriptorConsumer) delegate).setContextDescriptor(cd);
            }
        }

        @Override
        public int compare(BalanceEntity lhs, BalanceEntity rhs) {
            int result = delegate.compare(lhs, rhs);
            // Rows that tie on the column fall back to symbols; equal values with symbols "MSFT"
            // and "AAPL" put "AAPL" first ascending and "MSFT" first descending.
            return result == 0 ? compareSymbols(lhs.getSymbol(), rhs.getSymbol()) : result;
        }

        // Orders symbols in the sorting direction
        private int compareSymbols(@Nullable String lhs, @Nullable String rhs) {
            if (lhs == null || rhs == null) {
                // null symbol is treated as less than a non-null one
                return lhs == rhs ? 0 : (isAscending ? lhs : rhs) == null ? -1 : 1;
            }
            return isAscending ? lhs.compareTo(rhs) : rhs.compareTo(lhs);
        }
    }

    // Cache of BalanceComparators corresponding to columns sorting
    private static class Comparators {
        private final BalanceComparator ascendingComparator;
        private final BalanceComparator descendingComparator;

        Comparators(@NotNull EntityColumn<? super BalanceEntity> sortingColumn) {
            Comparator<? super BalanceEntity> ascendingComparator = sortingColumn.getComparator(true);
            Comparator<? super BalanceEntity> descendingComparator = sortingColumn.getComparator(false);
            // A column that has no comparator for a direction leaves it null, and getComparator
            // then returns null for that direction.
            this.ascendingComparator = ascendingComparator == null ? null :
                    new BalanceComparator(ascendingComparator, true);
            this.descendingComparator = descendingComparator == null ? null :
                    new BalanceComparator(descendingComparator, false);
        }

        @Nullable
        Comparator<? super BalanceEntity> getComparator(boolean isAscending) {
            return isAscending ? ascendingComparator : descendingComparator;
        }
    }
}
