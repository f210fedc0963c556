package com.fenvetro.tos.data.borrow;

import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.util.IndexedSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Contains a list of borrows that were changed in some borrows list
 *
 * @see BorrowList
 */
public class BorrowListDelta implements Serializable {
    private static final long serialVersionUID = -2149875780443880133L;

    private final ClearingFirm firm;
    private final IndexedSet<String, BorrowInfo> borrows;
    private final boolean incremental;

    /**
     * Non-incremental with no entries, so applying it clears the firm's list, and isEmpty returns
     * false.
     */
    public static BorrowListDelta emptyList(ClearingFirm firm) {
        return new BorrowListDelta(firm, Collections.emptyList(), false);
    }

    /**
     * Build compact delta that can be non-incremental.
     *
     * @param firm Clearing firm
     * @param previous List of borrow infos
     * @param updated List of updated borrow infos
     *
     * @return Incremental delta if its count is less than count of updated list, otherwise non-incremental delta
     */
    public static BorrowListDelta buildCompactDelta(ClearingFirm firm, BorrowList previous, BorrowList updated) {
        BorrowListDelta delta = buildDelta(firm, previous, updated);
        // E.g. 100 updated symbols with 3 changed give a 3-entry incremental delta. If the delta
        // is not smaller, a full snapshot is sent instead. An empty updated list gives 0 < 0,
        // false, so an empty snapshot results, which clears the list.
        return delta.getBorrows().size() < updated.getBorrows().size()
                ? delta
                : new BorrowListDelta(firm, updated.getBorrows(), false);
    }

    /**
     * Build delta
     *
     * @param firm Clearing firm
     * @param previous List of borrow infos
     * @param updated List of updated borrow infos
     *
     * @return Incremental delta
     */
    public static BorrowListDelta buildDelta(ClearingFirm firm, BorrowList previous, BorrowList updated) {
        // index all previous borrows, originally they must be from same clearing firm
        IndexedSet<String, BorrowInfo> oldBorrows = IndexedSet.create(BorrowInfoSymbolIndexer.INSTANCE).withElements(previous.getBorrows());
        // go through updated borrows, all changed or new borrows are added to the result diff
        List<BorrowInfo> changes = new ArrayList<>();
        for (BorrowInfo newInfo : updated.getBorrows()) {
            // removeKey both fetches the old entry and takes it out, so afterwards oldBorrows
            // holds only symbols missing from updated.
            BorrowInfo old = oldBorrows.removeKey(newInfo.getSymbol());
            if (!newInfo.equivalent(old)) {
                changes.add(newInfo);
            }
        }
        // all symbols left in oldBorrows are not present in updated and should be removed
        changes.addAll(asRemovedBorrows(oldBorrows));
        // Removal markers have amount -1 and HTB off, so apply drops those symbols.
        return new BorrowListDelta(firm, changes, true);
    }

    // Returns collection of `BorrowInfo`s as removed.
    // Does not clones borrowrate data
    private static Set<BorrowInfo> asRemovedBorrows(IndexedSet<String, BorrowInfo> borrows) {
        if (borrows.isEmpty())
            return Collections.emptySet();
        return borrows.stream()
                .map(BorrowInfo::createRemovedBorrow)
                .collect(Collectors.toSet());
    }

    /**
     * Create new borrow list change document for selected ClearingFirm
     *
     * @param firm      ClearingFirm of new borrow list change object
     * @param borrows   list of Borrows
     */
    public BorrowListDelta(ClearingFirm firm, Collection<BorrowInfo> borrows) {
        this(firm, borrows, true);
    }

    /**
     * When incremental is false, borrows is a full snapshot that replaces the whole list on apply.
     */
    public BorrowListDelta(ClearingFirm firm, Collection<BorrowInfo> borrows, boolean incremental) {
        this.firm = firm;
        this.borrows = IndexedSet.create(BorrowInfoSymbolIndexer.INSTANCE).withElements(borrows);
        this.incremental = incremental;
    }

    public ClearingFirm getFirm() {
        return firm;
    }

    public Collection<BorrowInfo> getBorrows() {
        // Returns the internal set itself, not a copy.
        return borrows;
    }

    public boolean isIncremental() {
        return incremental;
    }

    public boolean isEmpty() {
        // A non-incremental delta is never empty, even with no entries, because applying it still
        // replaces the list.
        return isIncremental() && borrows.isEmpty();
    }

    public BorrowList apply(BorrowList oldList) {
        if (!incremental) {
            // full snapshot
            return new BorrowList(this.borrows);
        }
        IndexedSet<String, BorrowInfo> newBorrows = IndexedSet.create(BorrowInfoSymbolIndexer.INSTANCE)
                .withElements(oldList.getBorrows());
        for (BorrowInfo info : borrows) {
            // Removal markers drop the symbol's entry. Any other entry is put into the list for
            // its symbol.
            if (info.canBeRemoved()) {
                newBorrows.remove(info);
            } else {
                newBorrows.put(info);
            }
        }
        return new BorrowList(newBorrows);
    }

    @Override
    public String toString() {
        return "BorrowListDelta{" +
                "firm=" + firm +
                ", borrows size=" + borrows.size() +
                ", incremental=" + incremental +
                '}';
    }

}
