package com.fenvetro.qd.ng;

import com.fenvetro.qd.SubscriptionIterator;

/**
 * A sequence of records read one at a time through cursors, with a position that can be saved and
 * restored.
 */
public abstract class RecordSource implements SubscriptionIterator {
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
}
