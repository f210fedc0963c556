/*
 * Immutable serializable span of a chat with three kinds of bound at each end: a time in
 * milliseconds, an id and a chunk id. The shorter constructors set every id they don't take to 0.
 * toString shows each 0 id as "any" and a Long.MAX_VALUE time as "Infinity". UNDEFINED spans 0 to
 * 0, and LIFELONG spans 0 to Long.MAX_VALUE with all ids 0.
 */
package com.fenvetro.tos.chat;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Time interval in chat
 */
public class Interval implements Serializable {
    private static final long serialVersionUID = 111222333444L;
    public static final Interval UNDEFINED = new Interval(0, 0);
    /**
     * SimpleDateFormat is not thread-safe, so formatTime locks this shared instance, and any other
     * code that uses this public field should lock it too. It formats in the JVM's default time
     * zone.
     */
    public static final DateFormat TIME_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"); //for toString()
    public static final Interval LIFELONG = new Interval(0, Long.MAX_VALUE);

    private final long startTime;
    private final long endTime;
    private final int startId;
    private final int endId;
    private final int startChunkId;
    private final int endChunkId;

    public Interval(long startTime, long endTime) {
        // Sets both ids and both chunk ids to 0, which toString prints as "any".
        this(0, startTime, 0, endTime);
    }

    public Interval(int startId, long startTime, int endId, long endTime) {
        // The arguments run startId, startTime, endId, endTime, while the full constructor puts a
        // chunk id after each time, so values are easy to swap by mistake.
        this(startId, startTime, 0, endId, endTime, 0);
    }

    public Interval(int startId, long startTime, int startChunkId, int endId, long endTime, int endChunkId) {
        this.startId = startId;
        this.startTime = startTime;
        this.startChunkId = startChunkId;
        this.endId = endId;
        this.endTime = endTime;
        this.endChunkId = endChunkId;
    }

    /** Start border of interval by time (millisecond, since 1970 year) */
    public long getStartTime() {
        return startTime;
    }

    /** Finish border of interval by time (millisecond, since 1970 year) */
    public long getEndTime() {
        return endTime;
    }

    /** Start border of interval by id */
    public int getStartId() {
        return startId;
    }

    /** End border of interval by id */
    public int getEndId() {
        return endId;
    }

    public int getStartChunkId() {
        return startChunkId;
    }

    public int getEndChunkId() {
        return endChunkId;
    }

    @Override
    public String toString() {
        final String any = "any";
        final StringBuilder sb = new StringBuilder();
        sb.append('[');
        sb.append("StartTime='").append(formatTime(startTime)).append('\'');
        // A 0 id means no bound. For example, new Interval(5, t, 0, u) prints StartMessage=5 and
        // EndMessage=any.
        sb.append(", StartMessage=").append(startId != 0 ? startId : any);
        sb.append(", StartChunk=").append(startChunkId != 0 ? startChunkId : any);
        sb.append(", EndTime='").append(formatTime(endTime)).append('\'');
        sb.append(", EndMessage=").append(endId != 0 ? endId : any);
        sb.append(", EndChunk=").append(endChunkId != 0 ? endChunkId : any);
        sb.append(']');
        return sb.toString();
    }

    private static String formatTime(long time) {
        // The end of LIFELONG prints as "Infinity" instead of a far-future date.
        if (time == Long.MAX_VALUE) {
            return "Infinity";
        }
        synchronized (TIME_FORMAT) {
            return TIME_FORMAT.format(time);
        }
    }
}
