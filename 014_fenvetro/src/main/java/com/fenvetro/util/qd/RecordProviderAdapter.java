package com.fenvetro.util.qd;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.DataVisitor;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordListener;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordProvider;
import com.fenvetro.qd.ng.RecordSource;

/**
 * Turns record providers into record sources and back.
 */
public class RecordProviderAdapter {
    private RecordProviderAdapter() {
    }

    /**
     * Retrieves everything the provider has into a buffer of its mode, and returns the buffer.
     */
    public static RecordSource toRecordSource(RecordProvider provider) {
        RecordBuffer buffer = new RecordBuffer(provider.getMode());
        provider.retrieve(buffer);
        return buffer;
    }

    /**
     * Returns a provider that hands out the records of the source, from its current position on;
     * it never calls a listener, since the source gets no more records.
     */
    public static RecordProvider from(RecordSource source) {
        return new RecordProvider() {
            @Override
            public RecordMode getMode() {
                return source.getMode();
            }

            @Override
            public boolean retrieve(RecordBuffer sink) {
                RecordCursor cursor;
                while ((cursor = source.next()) != null)
                    sink.append(cursor);
                return false;
            }

            @Override
            public void setRecordListener(RecordListener listener) {
            }

            @Override
            public boolean retrieveData(DataVisitor visitor) {
                RecordCursor cursor;
                while (visitor.hasCapacity() && (cursor = source.next()) != null) {
                    DataRecord record = cursor.getRecord();
                    visitor.visitRecord(record, cursor.getCipher(), cursor.getSymbol());
                    if (cursor.getMode().hasData()) {
                        for (int i = 0; i < record.getIntFieldCount(); i++)
                            visitor.visitIntField(record.getIntField(i), cursor.getInt(i));
                        for (int i = 0; i < record.getObjFieldCount(); i++)
                            visitor.visitObjField(record.getObjField(i), cursor.getObj(i));
                    }
                }
                return source.current() != null;
            }
        };
    }
}
