package com.fenvetro.qd.qtp;

import com.fenvetro.qd.ng.RecordMode;

/**
 * The kinds of messages that connections carry: for each kind of collector (ticker, stream,
 * history) its records, and the records and symbols its subscription adds or removes; history
 * subscription carries the time its records are wanted from. Each travels under its id.
 */
public enum MessageType {
    /**
     * Records of no collector in particular; adapters that do not take it ignore it.
     */
    RAW_DATA(4, RecordMode.DATA),
    STREAM_DATA(1, RecordMode.DATA),
    STREAM_ADD_SUBSCRIPTION(2, RecordMode.SUBSCRIPTION),
    STREAM_REMOVE_SUBSCRIPTION(3, RecordMode.SUBSCRIPTION),
    TICKER_DATA(5, RecordMode.DATA),
    TICKER_ADD_SUBSCRIPTION(6, RecordMode.SUBSCRIPTION),
    TICKER_REMOVE_SUBSCRIPTION(7, RecordMode.SUBSCRIPTION),
    HISTORY_DATA(8, RecordMode.DATA),
    HISTORY_ADD_SUBSCRIPTION(9, RecordMode.HISTORY_SUBSCRIPTION),
    HISTORY_REMOVE_SUBSCRIPTION(10, RecordMode.HISTORY_SUBSCRIPTION);

    private final int id;
    private final RecordMode recordMode;

    MessageType(int id, RecordMode recordMode) {
        this.id = id;
        this.recordMode = recordMode;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the mode of the records the message carries.
     */
    public RecordMode getRecordMode() {
        return recordMode;
    }

    /**
     * Returns the type with the id, or null when there is none.
     */
    public static MessageType findById(int id) {
        for (MessageType type : values())
            if (type.id == id)
                return type;
        return null;
    }
}
