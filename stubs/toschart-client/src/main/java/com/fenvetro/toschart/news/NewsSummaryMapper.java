// Stand-in for the chart engine (com.fenvetro.toschart): reads news summaries from the records of
// the news history.
package com.fenvetro.toschart.news;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.chartdata.NewsSummary;
import com.fenvetro.tos.qdext.records.NewsRecord;

import java.util.HashSet;

/**
 * A news record (the record the news history subscribes to) holds one story: its code, time,
 * source, title, symbols, keywords and links; a record without a title is empty. A record is
 * indexed by its time in seconds (high half) and its sequence, the summary's id (low half).
 */
public class NewsSummaryMapper {
    private final NewsRecord record = NewsRecord.getInstance();

    /**
     * The story of the record, with its sequence for id.
     */
    @SuppressWarnings("deprecation")
    public NewsSummary map(RecordCursor cursor) {
        return new NewsSummary(record.getSequence(cursor), String.valueOf(record.getCode(cursor)), record.getTime(cursor),
            record.getTitle(cursor), new HashSet<>(record.getSymbols(cursor)), new HashSet<>(record.getKeywords(cursor)),
            record.getSource(cursor), record.getLink(cursor), record.getThumbnail(cursor));
    }

    public boolean isRecordEmpty(RecordCursor cursor) {
        return record.getRawTitle(cursor) == null;
    }

    @SuppressWarnings("deprecation")
    public long getIndex(NewsSummary summary) {
        return index((int) (summary.getTime() / 1000L), summary.getId());
    }

    public long getIndexOfEmptyRecord(RecordCursor cursor) {
        return index(record.getRawTime(cursor), record.getSequence(cursor));
    }

    private static long index(int timeSeconds, int sequence) {
        return ((long) timeSeconds << 32) | (sequence & 0xFFFFFFFFL);
    }
}
