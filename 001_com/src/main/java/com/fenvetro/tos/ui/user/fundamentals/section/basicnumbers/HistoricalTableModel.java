/*
 * Table model for the fundamentals history table: it takes its columns from HistoricalEntityColumn
 * for one period type and fills its rows from a HistoricalDataProvider for the given fields. It
 * listens to the provider, replaces its whole entity list on each update, and stops listening on
 * shutdown.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.basicnumbers;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.data.fundamental.FundamentalType;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.ui.user.centrals.fundamentals.DataProvider;
import com.fenvetro.tos.ui.user.centrals.fundamentals.FundamentalsHistoricalEntity;
import com.fenvetro.tos.ui.user.centrals.fundamentals.HistoricalDataProvider;

import java.util.List;

class HistoricalTableModel extends NodeTableModel<FundamentalsHistoricalEntity> implements DataProvider.Listener {
    private final List<FundamentalType> fields;
    private final HistoryPeriodType periodType;
    private final HistoricalDataProvider dataProvider;

    public HistoricalTableModel(List<FundamentalType> fields, HistoryPeriodType periodType, HistoricalDataProvider dataProvider) {
        super(null, HistoricalEntityColumn.createColumnList(periodType));
        this.fields = fields;
        this.periodType = periodType;
        this.dataProvider = dataProvider;
        // Registers before the initial load, once fields, periodType and dataProvider are set,
        // since updateData reads all three.
        this.dataProvider.addListener(this);

        // Fills the table once at construction, before any dataUpdated call arrives.
        updateData("");
    }

    @Override
    public void dataUpdated(String symbol) {
        updateData(symbol);
    }

    private void updateData(String symbol) {
        // Each load swaps in a new ArrayEntityList, with rows in the order the provider returns
        // them for the fields.
        setEntityList(new ArrayEntityList<>(dataProvider.getEntities(symbol, fields, periodType)));
    }

    @Override
    public void shutdown() {
        super.shutdown();
        // Unregistering stops later dataUpdated calls from refilling a model that has been shut
        // down.
        dataProvider.removeListener(this);
    }
}
