package com.fenvetro.qd.ng;

/**
 * What a {@link RecordBuffer} keeps of each record: its field values (data), or only its record and
 * symbol (subscription).
 */
public final class RecordMode {
    /**
     * Records with their int and object field values and event flags.
     */
    public static final RecordMode DATA = new RecordMode(true, "DATA");

    /**
     * Records with their symbol only, and a time for records that form series by time.
     */
    public static final RecordMode SUBSCRIPTION = new RecordMode(false, "SUBSCRIPTION");

    /**
     * Records with their symbol and the time from which their history is wanted.
     */
    public static final RecordMode HISTORY_SUBSCRIPTION = new RecordMode(false, "HISTORY_SUBSCRIPTION");

    private final boolean data;
    private final String name;

    private RecordMode(boolean data, String name) {
        this.data = data;
        this.name = name;
    }

    /**
     * Returns whether records of this mode carry field values.
     */
    public boolean hasData() {
        return data;
    }

    @Override
    public String toString() {
        return name;
    }
}
