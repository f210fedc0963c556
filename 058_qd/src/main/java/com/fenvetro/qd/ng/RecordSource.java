package com.fenvetro.qd.ng;

import com.fenvetro.qd.DataIterator;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.SubscriptionIterator;

/**
 * A sequence of records read one at a time through cursors, with a position that can be saved and
 * restored.
 */
public abstract class RecordSource implements SubscriptionIterator, DataIterator {
    /**
     * A source without records.
     */
    public static final RecordSource VOID = new RecordSource() {
        @Override
        public RecordMode getMode() {
            return RecordMode.SUBSCRIPTION;
        }

        @Override
        public RecordCursor current() {
            return null;
        }

        @Override
        public RecordCursor next() {
            return null;
        }

        @Override
        public long getPosition() {
            return 0;
        }

        @Override
        public void setPosition(long position) {
            if (position != 0)
                throw new IllegalArgumentException("Position " + position + " out of 0..0");
        }

        @Override
        public RecordSource newSource() {
            return this;
        }
    };

    /**
     * The record read last as a {@link DataIterator}, and the index of its next field: int fields
     * first, then object fields.
     */
    private RecordCursor iterated;
    private int iteratedField;

    public abstract RecordMode getMode();

    /**
     * Returns the record at the current position without moving on, or null at the end.
     */
    public abstract RecordCursor current();

    /**
     * Returns the record at the current position and moves past it, or null at the end.
     */
    public abstract RecordCursor next();

    public abstract long getPosition();

    public abstract void setPosition(long position);

    /**
     * Returns a source of the records from the current position to the end, with a position of its
     * own, so that reading it leaves this source where it is.
     */
    public abstract RecordSource newSource();

    // ========== DataIterator ==========

    /**
     * Moves past the record at the position and returns it, or null at the end; its fields are then
     * read with {@link #nextIntField()} and {@link #nextObjField()}.
     */
    @Override
    public DataRecord nextRecord() {
        iterated = next();
        iteratedField = 0;
        return iterated == null ? null : iterated.getRecord();
    }

    @Override
    public int getCipher() {
        return iterated.getCipher();
    }

    @Override
    public String getSymbol() {
        return iterated.getSymbol();
    }

    @Override
    public int nextIntField() {
        return iterated.getMode().hasData() ? iterated.getInt(iteratedField++) : 0;
    }

    @Override
    public Object nextObjField() {
        int index = iteratedField++ - iterated.getRecord().getIntFieldCount();
        return iterated.getMode().hasData() ? iterated.getObj(index) : null;
    }
}
