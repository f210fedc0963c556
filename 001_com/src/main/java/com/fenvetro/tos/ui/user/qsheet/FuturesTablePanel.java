/*
 * Shows futures quotes in a table whose visible height follows its row count. An agent supplies
 * the entity list, and the table model sorts that list by expiration. The panel listens to the
 * same list, so each change re-caps the scroll pane height at five rows. Setting spread symbols on
 * the agent is what changes the list, and column widths can be copied in from another column list.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.EntityListListener;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.SimpleFullQuoteEntityAgent;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.fullquote.BaseQuoteTable;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.widgets.RubberScrollPane;

import java.awt.GridBagConstraints;
import java.util.List;

import javax.swing.JPanel;

/**
 * Table with futures.
 */
public class FuturesTablePanel extends JPanel implements EntityListListener<FullQuoteEntity> {
    private final TosNodeTable<FullQuoteEntity> table;
    private final SimpleFullQuoteEntityAgent agent;
    private final RubberScrollPane rsp;
    /**
     * Row count last used to size the scroll pane, capped at five; it starts at 0, so the first
     * non-empty list triggers a resize.
     */
    private int rowCount;

    public FuturesTablePanel(ContextDescriptor cd, String columns) {
        agent = new SimpleFullQuoteEntityAgent(cd, this);
        agent.setInstruments(new Instrument[] {null}, (char) 0);

        TosColumnList columnList = TosColumnListFactory.createColumnList(FullQuoteColumn.getColumns(), columns);
        TosNodeTableModel<FullQuoteEntity> tableModel = new TosNodeTableModel<FullQuoteEntity>(cd,
            agent.getEntityList(), columnList);
        tableModel.getSortingModel().setSorting((EntityColumn) FullQuoteColumn.getColumns().get("EXPIRATION"),
            SortingMode.ASC);
        table = UIName.set(new BaseQuoteTable(cd, ActionGroup.SYMBOL, tableModel), "FuturesTablePanel.2");
        table.setShowVerticalLines(false);
        rsp = UIName.set(new RubberScrollPane(table, false, 0, 0), "FuturesTablePanel.1");
        agent.getEntityList().addEntityListListener(this);

        // Called once by hand because the listener only reacts to later changes; without it the
        // scroll pane keeps its initial height until the list first changes.
        entityListChanged(agent.getEntityList(), null);

        setLayout(new EnhancedGridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        add(rsp, gbc);
    }

    @Override
    public void entityListChanged(EntityList<FullQuoteEntity> list, List<FullQuoteEntity> changedEntities) {
        int count = Math.min(list.size(), 5);
        if (rowCount != count) {
            // Rows plus the margins between them: 3 rows of 20 with margin 1 give 60 + 2 = 62.
            rsp.setMaxHeight(table.getRowHeight() * count + table.getRowMargin() * (count - 1));
            rowCount = count;
        }
    }

    public void changeColumnsSize(ColumnList clist) {
        int[] widths = new int[clist.size()];
        // Widths are matched by position, so the source list must hold its columns in the same
        // order as this table's list.
        for (int i = 0; i < clist.size(); i++)
            widths[i] = clist.getColumnWidth(i);

        table.getModel().getColumnList().setColumnWidths(widths);
    }

    public void setSpreads(List<String> curSpreads) {
        agent.setSymbols(curSpreads);
    }
}
