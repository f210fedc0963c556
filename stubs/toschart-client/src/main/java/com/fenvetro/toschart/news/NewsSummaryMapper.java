// Stand-in for the chart engine (com.fenvetro.toschart): reads news summaries from the records of
// the news history.
package com.fenvetro.toschart.news;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.chartdata.NewsSummary;
import com.fenvetro.tos.qdext.records.NewsHistoryRecord;
import com.fenvetro.util.ObjectStreamHelper;

import java.util.Collections;

/**
 * A record's Title holds the summary, marshalled; a record without one is empty. A record is
 * indexed by its time in seconds (high half) and its id (low half).
 */
public class NewsSummaryMapper {
    private final NewsHistoryRecord record = NewsHistoryRecord.getInstance();

    /**
     * The summary of the record; a title that is plain text makes a summary of its own with the
     * record's time and id.
     */
    public NewsSummary map(RecordCursor cursor) {
        Object value = ObjectStreamHelper.readObject(record.getRawTitle(cursor));
        if (value instanceof NewsSummary) {
            return (NewsSummary) value;
        }
        return new NewsSummary(record.getId(cursor), null, record.getTime(cursor), String.valueOf(value),
            Collections.emptySet(), Collections.emptySet(), null, null, null);
    }

    public boolean isRecordEmpty(RecordCursor cursor) {
        return record.getRawTitle(cursor) == null;
    }

    public long getIndex(NewsSummary summary) {
        return index((int) (summary.getTime() / 1000L), summary.getId());
    }

    public long getIndexOfEmptyRecord(RecordCursor cursor) {
        return index(record.getRawTime(cursor), record.getId(cursor));
    }

    private static long index(int timeSeconds, int id) {
        return ((long) timeSeconds << 32) | (id & 0xFFFFFFFFL);
    }
}
