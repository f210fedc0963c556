/*
 * Sorts corporate action history records into a shared CorpActionsHolder as they are visited. Each
 * of the four visit methods builds the action of its kind from the record at the cursor. It passes
 * that action to add with the holder's added and removed lists for the kind, and add picks the
 * list from the same cursor's event flags. The visitor only appends to the holder's lists and
 * never clears them.
 */
package com.fenvetro.tos.thinkscript.qd;

import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.chartdata.ConferenceCallData;
import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.chartdata.DividendData;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.chartdata.SplitData;
import com.fenvetro.tos.qdext.records.ConferenceCallHistoryRecord;
import com.fenvetro.tos.qdext.records.DividendHistoryRecord;
import com.fenvetro.tos.qdext.records.EarningsHistoryRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.qdext.records.SplitHistoryRecord;
import com.fenvetro.tos.thinkscript.runtime.CorpActionsHolder;
import com.fenvetro.tos.thinkscript.runtime.CorporateActionAdapter;

import java.util.List;

/**
 * Reads the corporate action history records it visits into a holder: a record that carries
 * {@link EventFlag#REMOVE_EVENT} goes to the removed actions of its kind, any other to the added
 * ones.
 */
public class CorpActionsRecordVisitor extends RecordVisitor {
    /**
     * Shared with the caller, which reads the collected actions from it after the visits.
     */
    private final CorpActionsHolder holder;

    public CorpActionsRecordVisitor(CorpActionsHolder holder) {
        this.holder = holder;
    }

    @Override
    public void visitDividendHistoryRecord(DividendHistoryRecord rec, RecordCursor cur) {
        // The data is built from the cursor's current row, and add then reads that same cursor's
        // flags, so both steps see one record.
        add(cur, DividendData.createFrom(rec, cur), holder.getDividendRecords(), holder.getRemovedDividendRecords());
    }

    @Override
    public void visitSplitHistoryRecord(SplitHistoryRecord rec, RecordCursor cur) {
        add(cur, SplitData.createFrom(rec, cur), holder.getSplitRecords(), holder.getRemovedSplitRecords());
    }

    @Override
    public void visitEarningsHistoryRecord(EarningsHistoryRecord rec, RecordCursor cur) {
        add(cur, EarningsData.createFrom(rec, cur), holder.getEarningsRecords(), holder.getRemovedEarningsRecords());
    }

    @Override
    public void visitConferenceCallHistoryRecord(ConferenceCallHistoryRecord rec, RecordCursor cur) {
        add(cur, ConferenceCallData.createFrom(rec, cur), holder.getConfCallRecords(), holder.getRemovedConfCallRecords());
    }

    /**
     * Wraps the action so it can be ordered as a chart entity; flags other than the remove flag
     * leave the action in added, for example a record with no flags at all.
     */
    private static void add(RecordCursor cur, CorporateAction action, List<CorporateActionAdapter> added,
                            List<CorporateActionAdapter> removed)
    {
        (EventFlag.REMOVE_EVENT.in(cur.getEventFlags()) ? removed : added).add(new CorporateActionAdapter(action));
    }
}
