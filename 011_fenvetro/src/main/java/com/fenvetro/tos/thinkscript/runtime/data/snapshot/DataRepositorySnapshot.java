/*
 * A serializable capture of a data repository. It holds one record snapshot per subscription
 * together with the chart range, primary symbol, tick size and primary period, which can only be
 * read. The four corporate-action lists can be replaced after the snapshot is created.
 */
package com.fenvetro.tos.thinkscript.runtime.data.snapshot;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CorporateAction;

import java.io.Serializable;
import java.util.List;

public interface DataRepositorySnapshot extends Serializable {
    List<SerializableMiRecordSnapshot> getData();

    ChartRange getRange();

    String getPrimarySymbol();

    double getTickSize();

    ChartAggregationPeriod getPrimaryPeriod();

    List<CorporateAction> getDividendList();

    void setDividendList(List<CorporateAction> dividendList);

    List<CorporateAction> getEarningsList();

    void setEarningsList(List<CorporateAction> earningsList);

    List<CorporateAction> getSplitList();

    void setSplitList(List<CorporateAction> splitList);

    List<CorporateAction> getConferenceCallList();

    void setConferenceCallList(List<CorporateAction> conferenceCallList);
}
