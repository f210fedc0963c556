/*
 * Collects a symbol's corporate actions in eight lists, an added and a removed one for each of the
 * four kinds. Actions come in through add, which reaches only the added lists, through callers
 * appending to the lists the getters return, or by merging another holder with addAll. isEmpty and
 * clear cover all eight lists. The list type comes from createArray, which a subclass may
 * override; sortMiRecords is a separate helper for subclasses.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.chartdata.ConferenceCallData;
import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.chartdata.CorporateActionVisitor;
import com.fenvetro.tos.chartdata.DividendData;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.chartdata.SplitData;
import com.fenvetro.tos.thinkscript.data.MIRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The corporate actions that arrived for a symbol, by kind (conference calls, dividends,
 * earnings, splits): the ones added and the ones removed. Subclasses choose the lists they are
 * kept in.
 */
public class CorpActionsHolder {
    /**
     * These initializers call the overridable createArray before any subclass constructor body or
     * subclass field initializer has run, so an override must not depend on its own instance
     * fields.
     */
    private final List<CorporateActionAdapter> confCallRecords = createArray();
    private final List<CorporateActionAdapter> removedConfCallRecords = createArray();
    private final List<CorporateActionAdapter> dividendRecords = createArray();
    private final List<CorporateActionAdapter> removedDividendRecords = createArray();
    private final List<CorporateActionAdapter> earningsRecords = createArray();
    private final List<CorporateActionAdapter> removedEarningsRecords = createArray();
    private final List<CorporateActionAdapter> splitRecords = createArray();
    private final List<CorporateActionAdapter> removedSplitRecords = createArray();

    /**
     * Makes one of the lists; called while the holder is constructed.
     */
    protected List<CorporateActionAdapter> createArray() {
        // Called once per field, eight times in all; each call must give a distinct list, or added
        // and removed actions of different kinds would end up mixed in one list.
        return new ArrayList<>();
    }

    /**
     * Sorts bar records by time, keeping the order of records of one time.
     */
    protected static void sortMiRecords(List<MIRecord> records) {
        // List.sort is a stable sort, which is what keeps records of equal time in their original
        // order.
        records.sort(MIRecord.MI_RECORD_BY_TIME_COMPARATOR);
    }

    /**
     * The getters return the live lists, not copies, so appending to one changes this holder.
     */
    public List<CorporateActionAdapter> getConfCallRecords() {
        return confCallRecords;
    }

    public List<CorporateActionAdapter> getRemovedConfCallRecords() {
        return removedConfCallRecords;
    }

    public List<CorporateActionAdapter> getDividendRecords() {
        return dividendRecords;
    }

    public List<CorporateActionAdapter> getRemovedDividendRecords() {
        return removedDividendRecords;
    }

    public List<CorporateActionAdapter> getEarningsRecords() {
        return earningsRecords;
    }

    public List<CorporateActionAdapter> getRemovedEarningsRecords() {
        return removedEarningsRecords;
    }

    public List<CorporateActionAdapter> getSplitRecords() {
        return splitRecords;
    }

    public List<CorporateActionAdapter> getRemovedSplitRecords() {
        return removedSplitRecords;
    }

    /**
     * Adds the action to the added actions of its kind.
     */
    public void add(CorporateAction action) {
        // accept chooses the visit overload for the action's concrete kind; removed actions cannot
        // be placed by this method and go through the removed getters instead.
        action.accept(new CorporateActionVisitor() {
            @Override
            public void visit(DividendData action) {
                dividendRecords.add(new CorporateActionAdapter(action));
            }

            @Override
            public void visit(SplitData action) {
                splitRecords.add(new CorporateActionAdapter(action));
            }

            @Override
            public void visit(EarningsData action) {
                earningsRecords.add(new CorporateActionAdapter(action));
            }

            @Override
            public void visit(ConferenceCallData action) {
                confCallRecords.add(new CorporateActionAdapter(action));
            }
        });
    }

    /**
     * Adds every action of the other holder, added and removed ones alike, to this one.
     */
    public void addAll(CorpActionsHolder other) {
        // Appends without removing duplicates and leaves other unchanged; for example 2 dividends
        // here and 3 in other leave 5 here.
        confCallRecords.addAll(other.confCallRecords);
        removedConfCallRecords.addAll(other.removedConfCallRecords);
        dividendRecords.addAll(other.dividendRecords);
        removedDividendRecords.addAll(other.removedDividendRecords);
        earningsRecords.addAll(other.earningsRecords);
        removedEarningsRecords.addAll(other.removedEarningsRecords);
        splitRecords.addAll(other.splitRecords);
        removedSplitRecords.addAll(other.removedSplitRecords);
    }

    /**
     * Whether no action, added or removed, is held.
     */
    public boolean isEmpty() {
        // A holder that has only removed actions is not empty.
        return confCallRecords.isEmpty() && removedConfCallRecords.isEmpty() &&
            dividendRecords.isEmpty() && removedDividendRecords.isEmpty() &&
            earningsRecords.isEmpty() && removedEarningsRecords.isEmpty() &&
            splitRecords.isEmpty() && removedSplitRecords.isEmpty();
    }

    public void clear() {
        // Empties the lists in place rather than replacing them, so lists already handed out by
        // the getters stay the ones in use.
        confCallRecords.clear();
        removedConfCallRecords.clear();
        dividendRecords.clear();
        removedDividendRecords.clear();
        earningsRecords.clear();
        removedEarningsRecords.clear();
        splitRecords.clear();
        removedSplitRecords.clear();
    }
}
