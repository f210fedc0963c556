/*
 * Declares a chart data timeline for one aggregation period. Records are added in batches, and
 * fundamental series and holders for split, dividend, earnings and conference-call actions are
 * provided on request. Data listeners can be registered, and the interface exposes an error flag,
 * a correction switch, a version counter and disposal.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.data.MIRecord;

import java.util.List;

public interface AbstractData extends Timeline {
    /**
     * Formula text naming derived price series, such as the average of high and low.
     */
    public static final String H_L_2 = "(H+L)/2";
    public static final String H_L_C_3 = "(H+L+C)/3";
    public static final String O_H_L_C_4 = "(O+H+L+C)/4";

    void addRecords(List<MIRecord> miRecords);

    IFundamentalDataHolder provide(FundamentalType fundamental);

    ChartAggregationPeriod getAggregationPeriod();

    void addMiDataListener(TSDataListener miDataListener);

    boolean removeMiDataListener(TSDataListener miDataListener);

    void enableCorrection();

    void disableCorrection();

    ICorpActionHolder provideSplitActions();

    ICorpActionHolder provideDividendActions();

    ICorpActionHolder provideEarningsActions();

    ICorpActionHolder provideConferenceCallActions();

    void addCorpActions(
            final CorpActionsHolder corpActionsHolder);

    boolean isHasError();

    void setHasError(boolean hasError);

    void setFirstDataListener(TSDataListener dataListener);

    void dispose();

    void incVersion();

    boolean isQdSnapshotFullyLoaded(long snapshotTimestamp);
}
