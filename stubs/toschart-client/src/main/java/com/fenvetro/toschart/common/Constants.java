// Stand-in for the chart engine (com.fenvetro.toschart): quote-data records the chart engine reads.
package com.fenvetro.toschart.common;

import com.fenvetro.tos.qdext.ThinkorswimDataRecord;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;

public class Constants {
    /**
     * The trade history record of one-minute candles.
     */
    public static final TradeHistoryRecord MIN1_RECORD =
        TradeHistoryRecord.getInstanceByAggregationPeriod(ThinkorswimDataRecord.PERIOD_MIN);

    private Constants() {
    }
}
