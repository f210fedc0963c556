/*
 * Holds one clearing firm's borrow records in a set indexed by symbol and builds new lists instead
 * of changing an existing one. computeUpdatedBorrowList lays a change list over this one: each
 * symbol in the changes adds or replaces its record, and symbols missing from the changes keep
 * their current record, so this merge never drops a record.
 */
package com.fenvetro.tos.data.borrow;

import com.fenvetro.logging.Logging;
import com.fenvetro.util.IndexedSet;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Container for abstract borrow list. Permits to merge two borrow lists into one
 */
public class BorrowList implements Serializable {
    private static final long serialVersionUID = -7745821547156951679L;
    private static Logging log = Logging.getLogging(BorrowList.class);

    private final IndexedSet<String, BorrowInfo> borrows;

    /**
     * Shared empty list, which BorrowConfiguration hands out for firms that have no list.
     */
    public static final BorrowList EMPTY = new BorrowList(Collections.emptySet());

    public BorrowList(Collection<BorrowInfo> borrows) {
        this.borrows = IndexedSet.create(BorrowInfoSymbolIndexer.INSTANCE).withElements(borrows);
    }

    /**
     * A read-only view, so callers cannot change the indexed set through it.
     */
    public Collection<BorrowInfo> getBorrows() {
        return Collections.unmodifiableCollection(borrows);
    }

    public BorrowInfo getBorrow(String symbol) {
        return borrows.getByKey(symbol);
    }

    public BorrowList computeUpdatedBorrowList(BorrowList changes) {
        // With no changes a new list over the same records is returned, so the result is never
        // this same object.
        if (changes.isEmpty()) {
            return new BorrowList(this.borrows);
        }
        log.info("Applying changes : " + changes.toElaborateString());
        // Example: this list holds A and B, the changes hold B' and C, and the result holds A, B'
        // and C.
        Map<String, BorrowInfo> borrowsMap = this.borrows.stream().collect(Collectors.toMap(
                BorrowInfo::getSymbol,
                Function.identity()
        ));
        // new borrow info from changes has priority
        changes.borrows.stream().forEach(info -> borrowsMap.put(info.getSymbol(), info));

        return new BorrowList(borrowsMap.values());
    }

    public boolean isEmpty() {
        return borrows.isEmpty();
    }

    @Override
    public String toString() {
        return "BorrowList[" + borrows.size() + "]";
    }

    public String toElaborateString() {
        return "BorrowList[" + borrows.stream()
                .map(BorrowInfo::toString)
                .collect(Collectors.joining(","))
                + "]";
    }
}
