package com.fenvetro.tos.qdext;

import com.fenvetro.qd.DataConsumer;
import com.fenvetro.qd.DataIterator;
import com.fenvetro.qd.DataProvider;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordConsumer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordListener;
import com.fenvetro.qd.ng.RecordProvider;
import com.fenvetro.qd.ng.RecordSource;

/**
 * Abstract implementation of {@link DataConsumer}, {@link RecordConsumer}, {@link RecordListener} that allows
 * pluggable implementations to handle <code>RecordSource</code> and <code>RecordProvider</code>
 * conveniently using their <code>RecordCursor</code>-s.
 */
public abstract class AbstractRecordConsumer implements DataConsumer, RecordConsumer, RecordListener {

    // ========== implementation of DataConsumer ==========
    @Override
    public final void processData(DataIterator it) {
        // A source is read in place through its own cursors, with no copy into a buffer.
        if (it instanceof RecordSource) {
            process((RecordSource) it);
            return;
        }
        // Any other iterator has its remaining records copied into a buffer from getInstance,
        // which release hands back once processing is done.
        RecordBuffer buf = RecordBuffer.getInstance();
        buf.processData(it, null); // get remaining records & cursors from dataIterator into buffer
        process(buf);
        buf.release();
    }

    // ========== implementation of RecordListener ==========
    @Override
    @Deprecated
    public final void processData(DataProvider provider) {
        // A RecordProvider takes the same route as the RecordListener callback; other providers
        // are drained into a buffer.
        if (provider instanceof RecordProvider) {
            recordsAvailable((RecordProvider) provider);
            return;
        }
        RecordBuffer buf = RecordBuffer.getInstance();
        provider.retrieveData(buf);
        process(buf);
        buf.release();
    }

    @Override
    public final void recordsAvailable(RecordProvider provider) {
        if (provider instanceof RecordSource) {
            process((RecordSource) provider);
            return;
        }
        // The buffer takes the provider's mode so that whatever extra per-record data that mode
        // carries survives retrieval.
        RecordBuffer buf = RecordBuffer.getInstance(provider.getMode());
        provider.retrieve(buf);
        process(buf);
        buf.release();
    }

    // ========== implementation of RecordConsumer ==========
    /**
     * Runs over all cursors on dataSource and processes them.
     *
     * @param src record source
     */
    public final void process(RecordSource src) {
        RecordCursor cur;
        // next() advances the source and returns null when it is exhausted.
        while ((cur = src.next()) != null) {
            process(cur);
        }
    }

    // ========== single cursor processing ==========
    public final void process(RecordCursor cur) {
        DataRecord rec = cur.getRecord();
        // Records of any other class are skipped silently.
        if (!(rec instanceof ThinkorswimDataRecord)) {
            return;
        }
        process((ThinkorswimDataRecord) rec, cur);
    }

    // ========== protected abstract methods to be implemented by descendants ==========
    /**
     * Processes further the particular record cursor to extract data.
     *
     * @param rec  the specific data record
     * @param cur  cursor pointing to the data record to process and retrieve data
     */
    protected abstract void process(final ThinkorswimDataRecord rec, final RecordCursor cur);
}
