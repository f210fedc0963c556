package com.fenvetro.qd.ng;

/**
 * Flags that a record carries besides its field values, each one bit of
 * {@link RecordCursor#getEventFlags()}.
 */
public enum EventFlag {
    /**
     * The record removes the event that has its symbol and time, instead of adding one.
     */
    REMOVE_EVENT(0x02),

    /**
     * The record removes its symbol from a subscription, instead of adding it.
     */
    REMOVE_SYMBOL(0x80);

    private final int flag;

    EventFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Returns whether this flag is set in the given flags.
     */
    public boolean in(int eventFlags) {
        return (eventFlags & flag) != 0;
    }
}
