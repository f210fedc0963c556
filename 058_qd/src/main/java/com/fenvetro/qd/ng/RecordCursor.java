package com.fenvetro.qd.ng;

import com.fenvetro.qd.DataRecord;

import java.util.Arrays;
import java.util.Objects;

/**
 * One record of a {@link RecordBuffer}: its record, its symbol as a cipher and a text, and, in
 * {@link RecordMode#DATA data mode}, its int and object field values and event flags. A long value
 * takes two int fields, the high half at the given index and the low half at the next one.
 */
public final class RecordCursor {
    private final RecordMode mode;
    private final DataRecord record;
    private final int cipher;
    private final String symbol;
    private final int[] ints;
    private final Object[] objs;
    private long time;
    private int eventFlags;

    /**
     * Returns a holder of a cursor that a collector points at the records it reads out.
     */
    public static Owner allocateOwner() {
        return new Owner();
    }

    /**
     * Holds the cursor a collector last pointed it at.
     */
    public static final class Owner {
        private RecordCursor cursor;

        Owner() {
        }

        /**
         * The cursor, null until a collector has set one.
         */
        public RecordCursor cursor() {
            return cursor;
        }

        public void setCursor(RecordCursor cursor) {
            this.cursor = cursor;
        }
    }

    RecordCursor(RecordMode mode, DataRecord record, int cipher, String symbol) {
        this.mode = mode;
        this.record = record;
        this.cipher = cipher;
        this.symbol = cipher == 0 ? symbol : null;
        this.ints = mode.hasData() ? new int[record.getIntFieldCount()] : null;
        this.objs = mode.hasData() ? new Object[record.getObjFieldCount()] : null;
    }

    /**
     * Returns a copy of the other cursor in the given mode; field values are copied only when both
     * modes carry them.
     */
    RecordCursor(RecordMode mode, RecordCursor other) {
        this(mode, other.record, other.cipher, other.symbol);
        if (ints != null && other.ints != null) {
            System.arraycopy(other.ints, 0, ints, 0, ints.length);
            System.arraycopy(other.objs, 0, objs, 0, objs.length);
            eventFlags = other.eventFlags;
        }
        time = other.getTime();
    }

    public RecordMode getMode() {
        return mode;
    }

    public DataRecord getRecord() {
        return record;
    }

    /**
     * Returns the cipher of the symbol, or 0 when the symbol travels as text.
     */
    public int getCipher() {
        return cipher;
    }

    /**
     * Returns the symbol text, or null when the symbol travels as a cipher.
     */
    public String getSymbol() {
        return symbol;
    }

    /**
     * Returns the symbol as text, decoding the cipher with the codec of the record's scheme.
     */
    public String getDecodedSymbol() {
        return cipher == 0 ? symbol : record.getScheme().getCodec().decode(cipher);
    }

    public int getInt(int index) {
        return ints[index];
    }

    public void setInt(int index, int value) {
        ints[index] = value;
    }

    public long getLong(int index) {
        return ((long) ints[index] << 32) | (ints[index + 1] & 0xffffffffL);
    }

    public void setLong(int index, long value) {
        ints[index] = (int) (value >>> 32);
        ints[index + 1] = (int) value;
    }

    public Object getObj(int index) {
        return objs[index];
    }

    public void setObj(int index, Object value) {
        objs[index] = value;
    }

    /**
     * Returns the time of a record with time: in data mode the first two int fields, seconds and
     * sequence, joined into a long; in subscription mode the time the records are wanted from.
     */
    public long getTime() {
        if (ints != null && record.hasTime())
            return getLong(0);
        return time;
    }

    public void setTime(long time) {
        if (ints != null && record.hasTime())
            setLong(0, time);
        else
            this.time = time;
    }

    public int getEventFlags() {
        return eventFlags;
    }

    public void setEventFlags(int eventFlags) {
        this.eventFlags = eventFlags;
    }

    /**
     * Copies the field values of the other cursor of the same record into this one.
     *
     * @return whether any value changed
     */
    public boolean updateFrom(RecordCursor from) {
        if (from.record != record)
            throw new IllegalArgumentException("Different records: " + from.record + " and " + record);
        boolean changed = false;
        for (int i = 0; i < ints.length; i++) {
            if (ints[i] != from.ints[i]) {
                ints[i] = from.ints[i];
                changed = true;
            }
        }
        for (int i = 0; i < objs.length; i++) {
            if (!Objects.equals(objs[i], from.objs[i])) {
                objs[i] = from.objs[i];
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public String toString() {
        return record.getName() + ":" + (cipher != 0 ? record.getScheme() == null ? "#" + cipher :
            record.getScheme().getCodec().decode(cipher) : symbol) +
            (ints == null ? "" : Arrays.toString(ints) + Arrays.toString(objs));
    }
}
