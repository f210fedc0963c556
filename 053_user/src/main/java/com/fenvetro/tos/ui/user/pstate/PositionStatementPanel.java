/*
 * Builds the expanded content of a position drop-down. It has a scrollable balance table with one
 * row per balance entity, and under it a "selected totals" row labelled to line up with the symbol
 * column. The tables show models owned by PositionStatementPanelModel; this panel adds selection
 * handling and property reactions on top of them. Each selection change in the balance table loads
 * the selected rows' balances into the shared totals entity and refreshes its model. User property
 * changes resize the visible row count and reapply the ITM marking day count to every balance
 * entity. Two static helpers build the column lists used for export.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.columns.BalanceEntityColumn;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.widgets.RubberScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.NonNls;

public class PositionStatementPanel extends JPanel implements PropertyListener, ListSelectionListener {

    private static final String SELECTED_TOTALS =
            LocalizerHook.getString_u("usermonitor.pstate.PositionStatementPanel.SelectedTotals",
                    "SELECTED TOTALS"); // NOI18N
    @NonNls
    private static final String EXPORT_SYMBOL = "EXPORT_SYMBOL";
    @NonNls
    private static final String BALANCE_COLUMNS =
            "SYMBOL,OPRA,DAYS_LEFT,QTY,DELTA,SPC,EXP,STRIKE,OPTION_TYPE,MARK_PRICE,MARK_CHANGE";

    private final ContextDescriptor cd;
    private final TosNodeTable<BalanceEntity> balanceTable;
    private final ArrayEntityList<BalanceEntity> balanceEntityList;
    private final TosNodeTableModel<BalanceEntity> selectedModel;
    private final BalanceEntity selectedEntity;
    private final RubberScrollPane sp;
    /**
     * Holds the last LINES_IN_POSITION value given to the scroll pane, so propertyFired resizes it
     * only when the value changes.
     */
    private int visibleRowsCount;

    public PositionStatementPanel(PositionStatementPanelModel positionStatementPanelModel) {
        super(new BorderLayout());
        balanceEntityList = positionStatementPanelModel.getBalanceEntityList();
        // A new descriptor is built from the model's descriptor. The action relocation and the
        // property listener below are both registered on it.
        cd = new ContextDescriptor(positionStatementPanelModel.getCd());
        ActionRegistry.relocateAction(cd, PositionActionItem.LEVEL_II, ActionGroup.POSITION, 601);
        final PositionStatementSizeModel sizeModel = positionStatementPanelModel.getSizeModel();

        // Create balance table
        balanceTable = UIName.set(new BalanceTable(cd, positionStatementPanelModel.getBalanceModel(), false), "PositionStatementPanel.2");
        balanceTable.getTableHeader().setReorderingAllowed(false);
        balanceTable.getTableHeader().setResizingAllowed(false);
        balanceTable.setAutoscrolls(false);
        balanceTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // The table asks for no viewport space itself. The scroll pane below is what gets the row
        // limit.
        balanceTable.setPreferredScrollableViewportSize(new Dimension(0, 0));

        // Create "Selected totals" table
        selectedEntity = positionStatementPanelModel.getSelectedEntity();
        selectedModel = positionStatementPanelModel.getSelectedModel();

        TosNodeTable<BalanceEntity> selectedTable = UIName.set(new PositionStatementTable(cd, ActionGroup.POSITION, positionStatementPanelModel.getSelectedModel(), false), "PositionStatementPanel.5");
        selectedTable.getTableHeader().setReorderingAllowed(false);
        selectedTable.getTableHeader().setResizingAllowed(false);
        selectedTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        selectedTable.setRowSelectionAllowed(false);
        selectedTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Create scroll panel
        visibleRowsCount = UserProperties.get(cd, UserProperty.LINES_IN_POSITION);
        // The row limit comes from LINES_IN_POSITION. propertyFired later changes the same limit
        // through setMaxRows.
        sp = UIName.set(new RubberScrollPane(balanceTable, 0, visibleRowsCount), "PositionStatementPanel.3");
        sp.setBorder(BorderFactory.createEmptyBorder());

        add(sp, BorderLayout.WEST);

        // Create "Selected totals" panel
        JLabel label = UIName.set(new JLabel(SELECTED_TOTALS) {
            @Override
            public Dimension getPreferredSize() {
                // Width follows the size model's symbol column and height matches one totals row,
                // so the label sits under the symbol column of the balance table.
                return new Dimension(sizeModel.getSymbolColumnWidth(), selectedTable.getRowHeight());
            }
        }, "PositionStatementPanel.4");

        JPanel totalsPanel = UIName.set(new JPanel(new OneLineFlowLayout(OneLineFlowLayout.Align.LEFT, true, true, 0, 0)), "PositionStatementPanel.1");
        totalsPanel.add(label);
        totalsPanel.add(selectedTable);
        add(totalsPanel, BorderLayout.SOUTH);

        // The listeners are added after every field is assigned, because valueChanged and
        // propertyFired use selectedEntity, sp, balanceEntityList and balanceTable.
        balanceTable.getSelectionModel().addListSelectionListener(this);
        cd.addAndFireListener(UserProperties.KEY, this);
    }

    /**
     * Clears the selection, then adds each matching row as its own interval. It returns true if at
     * least one row matched, and false for an empty table. Each selection change can trigger
     * valueChanged, which recomputes the totals.
     */
    public boolean selectEntities(Predicate<BalanceEntity> selector) {
        balanceTable.getSelectionModel().clearSelection();
        boolean selected = false;
        for (int i = 0; i < balanceTable.getRowCount(); i++) {
            BalanceEntity entity = balanceTable.getEntity(i);
            if (selector.test(entity)) {
                selected = true;
                balanceTable.addRowSelectionInterval(i, i);
            }
        }
        return selected;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        ListSelectionModel selection_model = balanceTable.getSelectionModel();
        List<Balance> balances = new ArrayList<>();
        List<double[]> betaPrices = new ArrayList<>();
        BalanceEntity balanceEntity;
        // Selection indices are read as list indices. This holds because the balance model is
        // built with no sorting model, so view order equals list order.
        for (int i = 0; i < balanceEntityList.size(); i++) {
            if (selection_model.isSelectedIndex(i)) {
                balanceEntity = balanceEntityList.get(i);
                // Only the first balance is taken, because PositionStatementPanelModel gives each
                // row entity exactly one balance.
                balances.add(balanceEntity.getBalances().get(0));
                betaPrices.add(balanceEntity.getBetaPrices());
            }
        }

        // Every slot gets the first selected row's beta price, since setPosition gives all rows of
        // one position the same underlying price. For example, 3 selected rows give a length-3
        // array with that price repeated. No selection gives an empty array and an empty totals
        // row.
        double[] bps = new double[balances.size()];
        for (int i = 0; i < balances.size(); i++)
            bps[i] = betaPrices.get(0)[0];

        // No position is passed, unlike the full totals set by
        // PositionStatementPanelModel.setPosition.
        selectedEntity.updateBalances(balances, bps, null);
        selectedModel.fireTableDataChanged();
    }

    // ========== PropertyListener implementation ==========

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == UserProperties.KEY) {
            int rowsCount = UserProperties.get(cd, UserProperty.LINES_IN_POSITION);
            if (rowsCount != visibleRowsCount)
                sp.setMaxRows(visibleRowsCount = rowsCount);
            int markItmDays = UserProperties.get(cd, UserProperty.MARK_ITM_POSITION);
            for (BalanceEntity balanceEntity : balanceEntityList)
                balanceEntity.setMarkITM(markItmDays);
            balanceTable.getModel().fireTableDataChanged();
        }
    }

    public static ColumnList getExportedPositionColumnList(ContextDescriptor cd) {
        // Uses the header entity columns, with the part the size model builds for the
        // EXPORT_SYMBOL name.
        return TosColumnListFactory.createColumnList(PositionHeaderEntityColumn.getColumns(),
                PositionStatementSizeModel.getPositionColumnsPart(cd, EXPORT_SYMBOL));
    }

    public static ColumnList getExportedBalanceColumnList(ContextDescriptor cd) {
        // The balance export columns depend on the P/L layout currently chosen for this
        // descriptor.
        PLLayout cpll = PLLayout.getCurrent(cd);
        String bc = BALANCE_COLUMNS + cpll.getFirstColumn();
        return TosColumnListFactory.createColumnList(BalanceEntityColumn.getColumns(), bc);
    }

}
