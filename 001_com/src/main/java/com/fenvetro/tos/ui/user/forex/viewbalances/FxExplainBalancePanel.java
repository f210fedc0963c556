/*
 * Builds a panel holding a single-selection table of forex statement balances, one row per
 * balance, whose columns are picked from the FxStatementBalanceEntityColumn map by a code list.
 */
package com.fenvetro.tos.ui.user.forex.viewbalances;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.forex.statement.FxStatementBalance;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tables.TableWithNoActions;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.NonNls;

public class FxExplainBalancePanel extends JPanel {
    /**
     * Read once at class load from the system property debug.fxcashbalance.show.rates; when true,
     * the two rate columns are appended to the default list.
     */
    public static final boolean SHOW_RATES = Boolean.getBoolean("debug.fxcashbalance.show.rates");
    /**
     * Each entry begins with a FxStatementBalanceEntityColumn.Code name; with rates shown, the
     * list ends ",IN_CONVERSION_BASE:100,CASH_RATE:70:,UPL_RATE:70:".
     */
    @NonNls
    private static final String DEFAULT_COLUMNS = "CURRENCY:60,CASH:90,CASH_BASE:90,UPL:90,UPL_BASE:105,IN_CONVERSION:90,IN_CONVERSION_BASE:100" +
            (SHOW_RATES ? ",CASH_RATE:70:,UPL_RATE:70:" : "");

    public FxExplainBalancePanel(ContextDescriptor cd, List<FxStatementBalance> fxBalances) {
        final TosColumnList columnList = TosColumnListFactory.createColumnList(
                FxStatementBalanceEntityColumn.getColumns(), DEFAULT_COLUMNS);
        TosNodeTableModel<FxStatementBalance> tableModel =
                new TosNodeTableModel<>(cd, new ArrayEntityList(), columnList);
        TosNodeTable<FxStatementBalance> table = UIName.set(
                new TableWithNoActions<FxStatementBalance>(cd, null, tableModel),
                "FxExplainBalancePanel.1");
        // Sorting is cleared and column reordering is turned off, so the columns stay in the order
        // DEFAULT_COLUMNS gives them.
        table.getModel().setSortingModel(null);
        table.getTableHeader().setReorderingAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Fill table
        ((ArrayEntityList)table.getModel().getEntityList()).setEntities(fxBalances);

        setLayout(new BorderLayout());
        // The header is added on its own at the top because the table is not placed in a
        // JScrollPane, which is what normally shows a Swing table's header.
        add(table.getTableHeader(), BorderLayout.NORTH);
        add(table, BorderLayout.CENTER);
    }
}
