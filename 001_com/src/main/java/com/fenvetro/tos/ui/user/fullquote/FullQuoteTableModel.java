/*
 * Shows full-quote entities in a table, caps how many it shows, and keeps empty entities at the
 * bottom of any sort. The two row limits are set through setters that mark the model dirty.
 * rebuildEntities then copies the first min(size, maxRowsLimit, desiredRowsLimit) entities from
 * the entity list and sorts the copy with EmptyLargestComparator wrapping the caller's comparator.
 * buildRowCountAndEntityLenArray sizes a per-entity length array filled with 1, so each entity
 * takes exactly one row.
 */
package com.fenvetro.tos.ui.user.fullquote;

import com.fenvetro.nodetable.EditingStrategy;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.SettlementType;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FullQuoteTableModel extends TosNodeTableModel<FullQuoteEntity> {

    /**
     * Hard cap on shown rows; Integer.MAX_VALUE means no cap. Unlike desiredRowsLimit it also
     * bounds getPreferredRowsCount.
     */
    protected int maxRowsLimit = Integer.MAX_VALUE;
    /**
     * Second cap applied only during a rebuild, where the smaller of the two limits wins.
     */
    protected int desiredRowsLimit = Integer.MAX_VALUE;

    public FullQuoteTableModel(ContextDescriptor cd, EntityList<FullQuoteEntity> entityList, TosColumnList columns, EditingStrategy editingStrategy) {
        super(cd, entityList, columns);
        setEditingStrategy(editingStrategy);
        ArrowColumn.setStandardArrowHeader(this);
    }


    /**
     * An equal value returns before the negative check, so resetting the same limit never triggers
     * a rebuild. A negative value throws before any state changes.
     */
    public void setMaxRowsLimit(int maxRowsLimit) {
        if (this.maxRowsLimit == maxRowsLimit)
            return;

        if (maxRowsLimit < 0)
            throw new IllegalArgumentException("Negative max row limit: " + maxRowsLimit);

        markDirty();
        this.maxRowsLimit = maxRowsLimit;
    }

    public void setDesiredRowsLimit(int desiredRowsLimit) {
        if (this.desiredRowsLimit == desiredRowsLimit)
            return;

        if (desiredRowsLimit < 0)
            throw new IllegalArgumentException("Negative desired row limit: " + desiredRowsLimit);

        markDirty();
        this.desiredRowsLimit = desiredRowsLimit;
    }

    /**
     * Caps the count by maxRowsLimit only: with 500 entities, maxRowsLimit 100 and
     * desiredRowsLimit 50 it returns 100, though a rebuild keeps just 50.
     */
    public int getPreferredRowsCount() {
        int totalRowsCount = entityList == null ? 0 : entityList.size();
        return Math.min(totalRowsCount, maxRowsLimit);
    }

    /**
     * Returns false when the row's quote has no instrument.
     */
    public boolean isAmSettled(int row) {
        Instrument instrument = getEntity(row).getFullQuote().getInstrument();
        return instrument != null && instrument.getSettlementType() == SettlementType.AM;
    }

    @Override
    protected List<FullQuoteEntity> rebuildEntities(Comparator<? super FullQuoteEntity> comparator) {
        beforeRebuild(comparator);

        EntityList<FullQuoteEntity> quotes = getEntityList();
        int n = quotes == null ? 0 : quotes.size();
        // The prefix is cut before sorting, so the limits drop the tail of the entity list, not
        // the rows that sort last; for example size 10, max 8, desired 5 gives n = 5.
        n = quotes == null ? 0 : Math.min(n, Math.min(maxRowsLimit, desiredRowsLimit));

        List<FullQuoteEntity> entities = quotes == null ? new ArrayList<>() : new ArrayList<>(quotes.subList(0, n));
        // Sorting a new list leaves the entity list's own order untouched.
        Collections.sort(entities, new EmptyLargestComparator(comparator));

        afterRebuild(comparator);

        return entities;
    }

    @Override
    protected void buildRowCountAndEntityLenArray(List<FullQuoteEntity> entities) {
        final int entityCount = entities.size();

        // Skips rework whenever an array exists and rowCount already equals the count, whatever
        // the array's length.
        if (entityLen != null && rowCount == entityCount)
            return; // skip out if already built

        // reuse array if it has enough size and does not waste more than half of it
        int enlargedCount = (int) (entityCount * 1.5); // pre-enlarge array size so that less frequent re-allocations
        int limitCount = (int) (entityCount * 2.0); // do not re-use and waste too much space
        // For 10 entities a new array of 15 slots is made unless the current one holds 10 to 20;
        // an array of 15 is kept when the count drops to 8 (limit 16) but replaced when it drops
        // to 7 (limit 14).
        if (entityLen == null || entityLen.length < entityCount || entityLen.length > limitCount) {
            entityLen = new int[enlargedCount];
            // Each slot is 1, including spare ones, so a reused array needs no refill when the
            // count grows within its length.
            Arrays.fill(entityLen, 1);
        }
        rowCount = entityCount;
    }

    /**
     * Wrapper comparator which places all empty entities to the bottom.
     * @see FullQuoteEntity#isEmpty()
     */
    private static class EmptyLargestComparator implements Comparator<FullQuoteEntity> {
        private final Comparator<? super FullQuoteEntity> comparator;

        EmptyLargestComparator(Comparator<? super FullQuoteEntity> comparator) {
            this.comparator = comparator;
        }

        @Override
        public int compare(FullQuoteEntity o1, FullQuoteEntity o2) {
            int e1 = o1.isEmpty() ? 1 : 0;
            int e2 = o2.isEmpty() ? 1 : 0;
            // An empty entity sorts after any non-empty one. Two empties give 1 - 1 = 0. Only when
            // neither is empty does the wrapped comparator decide, and a null comparator returns
            // 0, which leaves order as is because Collections.sort is stable.
            return e1 + e2 > 0 ? e1 - e2 : comparator != null ? comparator.compare(o1, o2) : 0;
        }
    }
}
