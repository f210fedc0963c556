package com.fenvetro.tos.data.chat;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.concurrent.TimeUnit;

/**
 * Filter to restrict amount, content size and time horizon of retrieved chat messages.
 *
 */
public class ChatFilter implements Serializable {
    private static final long serialVersionUID = 23908475897235L;

    public static final long TIME_HORIZON;
    public static final long TIME_START_OF_DAY;

    static {
        // Stays 0 only if parsing fails, and this fixed literal always parses.
        long time = 0;
		try {
			// Midnight of that date in the JVM default time zone, in epoch milliseconds.
			time = new SimpleDateFormat("yyyyMMdd").parse("20070320").getTime();
		} catch (ParseException e1) {
		}
        TIME_HORIZON = time;
        // Computed once at class initialization, so "today" stays fixed for the life of the loaded
        // class.
        LocalDate now =  LocalDate.now();
        LocalDateTime startOfDay = now.atStartOfDay();
        // Treats local midnight as UTC and yields epoch seconds, not milliseconds.
        long time1 = startOfDay.toEpochSecond(ZoneOffset.UTC);
        TIME_START_OF_DAY = time1;
    }

    /**
     * Represents filter which includes everything from history.
     */
    public static final ChatFilter HISTORY = new ChatFilter(0, Integer.MAX_VALUE, Integer.MAX_VALUE, 
            System.currentTimeMillis() - TIME_HORIZON,
            Long.MIN_VALUE);

    public static final ChatFilter TODAY = new ChatFilter(0, Integer.MAX_VALUE, Integer.MAX_VALUE,
        System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(TIME_START_OF_DAY),
        Long.MIN_VALUE);

    /**
     * 1000 closed chats, 100 messages, a content size of 20 * 1024 * 1024 = 20,971,520, a lower
     * bound 10 days = 864,000,000 ms back, and no upper bound.
     */
    public static final ChatFilter DEFAULT = new ChatFilter(1000, 100, 20 * 1024 * 1024, TimeUnit.DAYS.toMillis(10), Long.MIN_VALUE);

    private final int closedChatLimit;
    private final int messageLimit;
    private final int contentSizeLimit;
    private final long fromTimeOffset;
    private final long toTimeOffset;

    /**
     * Creates new instance of ChatFilter with the following parameters:
     *
     * @param closedChatLimit
     *            is the maximum number of the latest chat threads to include
     * @param messageLimit
     *            is the maximum number of the latest chat messages to include
     * @param contentSizeLimit
     *            is the maximum number of characters among all received message bodies the chat is allowed to keep
     * @param fromTimeOffset
     *            is the time offset in milliseconds to subtract from current time to get the lower bound of query time interval <br/>
     *            <code>Long.MAX_VALUE</code> means no lower bound
     * @param toTimeOffset
     *            is the time offset in milliseconds to subtract from current time to get the upper bound of query time interval <br/>
     *            <code>Long.MIN_VALUE</code> means no upper bound
     */
    public ChatFilter(int closedChatLimit, int messageLimit, int contentSizeLimit, long fromTimeOffset,
        long toTimeOffset) {
        this.closedChatLimit = closedChatLimit;
        this.messageLimit = messageLimit;
        this.contentSizeLimit = contentSizeLimit;
        this.fromTimeOffset = fromTimeOffset;
        this.toTimeOffset = toTimeOffset;
    }

    public int getClosedChatLimit() {
        return closedChatLimit;
    }

    public int getMessageCountLimit() {
        return messageLimit;
    }

    public int getContentSizeLimit() {
        return contentSizeLimit;
    }

    public long getFromTimeOffset() {
        return fromTimeOffset;
    }

    public long getToTimeOffset() {
        return toTimeOffset;
    }

    /**
     * Turns an offset into an absolute time. The sentinels are checked first and swapped:
     * MAX_VALUE (no lower bound) maps to Long.MIN_VALUE and MIN_VALUE (no upper bound) maps to
     * Long.MAX_VALUE, which also keeps baseTime - Long.MIN_VALUE from overflowing. Example:
     * baseTime 1,000,000,000 with offset 864,000,000 gives 136,000,000.
     */
    public static long calculateTime(long baseTime, long timeOffset) {
        return timeOffset == Long.MAX_VALUE ? Long.MIN_VALUE : timeOffset == Long.MIN_VALUE ? Long.MAX_VALUE : (baseTime - timeOffset);
    }

    @Override
    public String toString() {
        // Size is shown in whole MB by integer division: 20,971,520 gives 20, and
        // Integer.MAX_VALUE gives 2047.
        return String.format("ChatFilter(chats=%d,messages=%d,size=%dMB,time=[%s,%s])",
            closedChatLimit,
            messageLimit,
            contentSizeLimit / 1024 / 1024,
            timeOffsetToString(fromTimeOffset),
            timeOffsetToString(toTimeOffset));
    }

    private static String timeOffsetToString(long timeOffset) {
        if (timeOffset == Long.MAX_VALUE)
            return "MAX_VALUE";
        if (timeOffset == Long.MIN_VALUE)
            return "MIN_VALUE";
        // Truncates to whole hours, so 10 days prints "240 hrs" and any offset under an hour
        // prints "0 hrs".
        return Long.toString(timeOffset / 60 / 60 / 1000) + " hrs";
    }
}
