package com.fenvetro.tos.data.forex.statement;

import com.fenvetro.util.Timing;

public class FxStatementsUtil {

    // 14 hours after the day start
    private static final long ROLLOVER_TIME = 14 * 60 * 60 * 1000L;

    private FxStatementsUtil() {
    }

    /**
     * Day start plus 14 hours, shifted by this zone's offset minus CST's at that instant; a
     * one-hour larger offset moves it one hour later.
     */
    public static long getRolloverTimeByDayId(Timing timing, int dayId) {
        long time = timing.getById(dayId).day_start + ROLLOVER_TIME;
        // shift by the difference between the given timing's zone and CST
        long localOffset = timing.getTimeZone().getOffset(time);
        long cstOffset = Timing.CST.getTimeZone().getOffset(time);
        return time + localOffset - cstOffset;
    }

}
