/*
 * Builds the snap quote table from a RealTimeSnapQuoteEntityAgent whose symbols are set once here,
 * using the same SNAP_QUOTE_COLUMNS as the polling model. It reports that manual requests are
 * unavailable, so SnapQuotePanel adds no time label, update button or table listener and never
 * reaches the two methods that throw UnsupportedOperationException.
 */
package com.fenvetro.tos.ui.user.oeditor.snapquote;

import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;

import java.time.ZonedDateTime;
import java.util.Set;

public class RealTimeSnapQuotePanelModel implements SnapQuotePanelModel {

    private final TosNodeTableModel<FullQuoteEntity> tableModel;

    public RealTimeSnapQuotePanelModel(ContextDescriptor cd, Set<String> snapQuoteSymbols) {
        RealTimeSnapQuoteEntityAgent quoteEntityAgent = new RealTimeSnapQuoteEntityAgent(cd);
        quoteEntityAgent.setSymbols(snapQuoteSymbols);
        tableModel = new TosNodeTableModel<>(cd, quoteEntityAgent.getEntityList(),
                TosColumnListFactory.createColumnList(FullQuoteColumn.getColumns(), SNAP_QUOTE_COLUMNS));
    }

    @Override
    public NodeTableModel<FullQuoteEntity> getTableModel() {
        return tableModel;
    }

    @Override
    public boolean isRequestQuotesAvailable() {
        return false;
    }

    @Override
    public void requestQuotes() {
        // Callers must check isRequestQuotesAvailable first; here every call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public ZonedDateTime getLastRequestQuotesTime() {
        throw new UnsupportedOperationException();
    }

}
