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
     * The record is the first of a snapshot of a series: the records that follow replace the
     * series' records before it.
     */
    SNAPSHOT_BEGIN(0x04),

    /**
     * The record is the last of a snapshot of a series.
     */
    SNAPSHOT_END(0x08),

    /**
     * The record is the last of a snapshot that was cut short; it ends the snapshot like
     * {@link #SNAPSHOT_END}.
     */
    SNAPSHOT_SNIP(0x10),

    /**
     * The record removes its symbol from a subscription, instead of adding it.
     */
    REMOVE_SYMBOL(0x80);

    private final int flag;

    EventFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Returns the bit of this flag.
     */
    public int flag() {
        return flag;
    }

    /**
     * Returns the given flags with this flag set.
     */
    public int set(int eventFlags) {
        return eventFlags | flag;
    }

    /**
     * Returns the names of the flags set, joined by commas, such as "SNAPSHOT_BEGIN,REMOVE_EVENT";
     * bits of no flag are added in hexadecimal.
     */
    public static String formatEventFlags(int eventFlags) {
        StringBuilder sb = new StringBuilder();
        int rest = eventFlags;
        for (EventFlag f : values()) {
            if (f.in(eventFlags)) {
                if (sb.length() > 0)
                    sb.append(',');
                sb.append(f.name());
                rest &= ~f.flag;
            }
        }
        if (rest != 0) {
            if (sb.length() > 0)
                sb.append(',');
            sb.append("0x").append(Integer.toHexString(rest));
        }
        return sb.toString();
    }

    /**
     * Returns whether this flag is set in the given flags.
     */
    public boolean in(int eventFlags) {
        return (eventFlags & flag) != 0;
    }
}
