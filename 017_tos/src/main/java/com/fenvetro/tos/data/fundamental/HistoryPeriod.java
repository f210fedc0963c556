/*
 * Names positions in a field's history: CURRENT at depth 0, HISTORY_1 to HISTORY_5 at depths 1 to
 * 5, and OVER_PREVIOUS and HISTORY_TREND with no depth. A depth map supports lookup by depth and
 * stepping one period further back.
 */
package com.fenvetro.tos.data.fundamental;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum HistoryPeriod {

    CURRENT(0),

    OVER_PREVIOUS(),

    HISTORY_1(1),

    HISTORY_2(2),
    HISTORY_3(3),
    HISTORY_4(4),
    HISTORY_5(5),

    HISTORY_TREND();

    private int depthInHistory = -1;

    HistoryPeriod() {
    }

    HistoryPeriod(int depth) {
        this.depthInHistory = depth;
    }

    public int getDepthInHistory() {
        return depthInHistory;
    }

    private static final Map<Integer, HistoryPeriod> DEPTH_TO_PERIOD_MAP = Arrays.stream(HistoryPeriod.values())
            .filter(period -> period.getDepthInHistory() != -1)
            .collect(Collectors.toMap(HistoryPeriod::getDepthInHistory, Function.identity()));

    public static HistoryPeriod getHistoricalPeriodFromString(String value) {
        return (value == null || value.isEmpty() ? null : valueOf(value));
    }

    public static HistoryPeriod getHistoricalPeriodFromDepth(int depth) {
        return DEPTH_TO_PERIOD_MAP.get(depth);
    }


    /**
     * CURRENT gives HISTORY_1 and HISTORY_4 gives HISTORY_5. HISTORY_5 gives null because depth 6
     * is not mapped, and constants without a depth also give null.
     */
    public HistoryPeriod getPreviousPeriod() {
        return getDepthInHistory() == -1 ? null :
                getHistoricalPeriodFromDepth(getDepthInHistory() + 1);
    }

    /**
     * Unlike isHistorical in FundamentalsValueType, this treats CURRENT's depth of 0 as not
     * historical.
     */
    public boolean isHistorical() {
        return depthInHistory > 0;
    }
}
