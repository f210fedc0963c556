package com.fenvetro.qd.ng;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataIterator;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.DataVisitor;
import com.fenvetro.qd.SubscriptionFilter;
import com.fenvetro.qd.SubscriptionVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds records in the order they are added and reads them back through cursors, from a position
 * that starts at the first record. It takes records as a {@link DataVisitor} and a
 * {@link SubscriptionVisitor} too.
 */
public class RecordBuffer extends RecordSource implements DataVisitor, SubscriptionVisitor {
    private final RecordMode mode;
    private final List<RecordCursor> records = new ArrayList<>();
    private int position;
    private RecordCursor visited;

    public RecordBuffer() {
        this(RecordMode.DATA);
    }

    public RecordBuffer(RecordMode mode) {
        this.mode = mode;
    }

    /**
     * Returns an empty buffer of data mode; {@link #release()} gives it back when done.
     */
    public static RecordBuffer getInstance() {
        return new RecordBuffer();
    }

    /**
     * Returns an empty buffer of the given mode; {@link #release()} gives it back when done.
     */
    public static RecordBuffer getInstance(RecordMode mode) {
        return new RecordBuffer(mode);
    }

    /**
     * Gives the buffer back; it is emptied and must not be used after this.
     */
    public void release() {
        clear();
    }

    @Override
    public RecordMode getMode() {
        return mode;
    }

    /**
     * Adds a record of the symbol at the end and returns its cursor, with all field values 0 and
     * null.
     */
    public RecordCursor add(DataRecord record, int cipher, String symbol) {
        RecordCursor cursor = new RecordCursor(mode, record, cipher, symbol);
        records.add(cursor);
        return cursor;
    }

    /**
     * Adds a copy of the record at the end and returns its cursor; the same as
     * {@link #append(RecordCursor)}.
     */
    public RecordCursor add(RecordCursor cursor) {
        return append(cursor);
    }

    /**
     * Adds a copy of the record at the end and returns its cursor.
     */
    public RecordCursor append(RecordCursor cursor) {
        RecordCursor copy = new RecordCursor(mode, cursor);
        records.add(copy);
        return copy;
    }

    /**
     * Adds copies of the records of the source, from its position on, and moves the source to its
     * end.
     */
    public void process(RecordSource source) {
        RecordCursor cursor;
        while ((cursor = source.next()) != null)
            append(cursor);
    }

    /**
     * Adds all the records that the iterator has left.
     */
    public void processData(DataIterator iterator) {
        processData(iterator, null);
    }

    /**
     * Adds the records that the iterator has left, those the filter accepts, or all of them when the
     * filter is null.
     */
    public void processData(DataIterator iterator, SubscriptionFilter filter) {
        DataRecord record;
        while ((record = iterator.nextRecord()) != null) {
            int cipher = iterator.getCipher();
            String symbol = iterator.getSymbol();
            boolean accepted = filter == null || filter.acceptRecord(record, cipher, symbol);
            RecordCursor cursor = accepted ? add(record, cipher, symbol) : null;
            for (int i = 0; i < record.getIntFieldCount(); i++) {
                int value = iterator.nextIntField();
                if (cursor != null)
                    cursor.setInt(i, value);
            }
            for (int i = 0; i < record.getObjFieldCount(); i++) {
                Object value = iterator.nextObjField();
                if (cursor != null)
                    cursor.setObj(i, value);
            }
        }
    }

    public boolean isEmpty() {
        return records.isEmpty();
    }

    public int size() {
        return records.size();
    }

    public void clear() {
        records.clear();
        position = 0;
    }

    /**
     * Moves the position back to the first record.
     */
    public void rewind() {
        position = 0;
    }

    @Override
    public RecordCursor current() {
        return position < records.size() ? records.get(position) : null;
    }

    @Override
    public RecordCursor next() {
        RecordCursor cursor = current();
        if (cursor != null)
            position++;
        return cursor;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public void setPosition(long position) {
        if (position < 0 || position > records.size())
            throw new IllegalArgumentException("Position " + position + " out of 0.." + records.size());
        this.position = (int) position;
    }

    @Override
    public RecordSource newSource() {
        RecordBuffer source = new RecordBuffer(mode);
        source.records.addAll(records.subList(position, records.size()));
        return source;
    }

    // ========== DataVisitor and SubscriptionVisitor ==========

    /**
     * A buffer takes any number of records.
     */
    @Override
    public boolean hasCapacity() {
        return true;
    }

    @Override
    public void visitRecord(DataRecord record, int cipher, String symbol) {
        visited = add(record, cipher, symbol);
    }

    @Override
    public void visitIntField(DataIntField field, int value) {
        visited.setInt(field.getIndex(), value);
    }

    @Override
    public void visitObjField(DataObjField field, Object value) {
        visited.setObj(field.getIndex(), value);
    }

    @Override
    public void visitRecord(DataRecord record, int cipher, String symbol, long time) {
        add(record, cipher, symbol).setTime(time);
    }

    @Override
    public String toString() {
        return "RecordBuffer" + records;
    }
}
