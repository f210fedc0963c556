/*
 * Shows one grouping as a balance table with a one-row "Selected Totals" strip below it, with all
 * models and entities taken from the panel model passed in. Any change to the balance table's
 * selection rebuilds the selected-totals entity from the chosen entities and their positions,
 * attaches a forex position entity, and refreshes the totals table. A user-properties listener
 * pushes the mark-ITM value into every balance entity and refreshes the balance table. The strip
 * gives its label the symbol section width from the shared size model, and the totals table takes
 * the rest.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.ui.user.pstate.BalanceTable;
import com.fenvetro.tos.ui.user.pstate.ForexPositionEntity;
import com.fenvetro.tos.ui.user.pstate.PositionHeaderEntityImpl;
import com.fenvetro.tos.ui.user.pstate.PositionStatementTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.BetaWeightingModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

class GroupingPositionStatementPanel extends JPanel {

    private static final String SELECTED_TOTALS = LocalizerHook.getString_u(
        "usermonitor.pstate.grouping.GroupingPositionStatementPanel.SelectedTotals", "Selected Totals"
    );
    private final ContextDescriptor cd;

    final BetaWeightingModel betaModel;
    private final TosNodeTable<BalanceEntity> balanceTable;
    private final ArrayEntityList<BalanceEntity> balanceEntityList;

    private final TosNodeTableModel<SelectedTotalsBalanceEntity> selectedModel;
    private final SelectedTotalsBalanceEntity selectedEntity;

    private final PositionHeaderEntityImpl titleEntity;
    private final GroupingPositionStatementSizeModel sizeModel;

    GroupingPositionStatementPanel(GroupingPositionStatementPanelModel groupingPosStatementPanelModel) {
        super(new BorderLayout());

        cd = groupingPosStatementPanelModel.getCd();

        titleEntity = groupingPosStatementPanelModel.getTitleEntity();

        betaModel = groupingPosStatementPanelModel.getBetaModel();

        balanceEntityList = groupingPosStatementPanelModel.getBalanceEntityList();

        sizeModel = groupingPosStatementPanelModel.getSizeModel();

        // Balance table
        balanceTable = UIName.set(new BalanceTable(cd, groupingPosStatementPanelModel.getBalanceModel(), true),
            "GroupingPositionStatementPanel.1");
        balanceTable.getTableHeader().setReorderingAllowed(false);
        balanceTable.getTableHeader().setResizingAllowed(false);
        balanceTable.setAutoscrolls(false);
        balanceTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        balanceTable.setPreferredScrollableViewportSize(new Dimension());

        // Selected Totals table
        selectedEntity = groupingPosStatementPanelModel.getSelectedEntity();

        selectedModel = groupingPosStatementPanelModel.getSelectedModel();

        add(balanceTable, BorderLayout.CENTER);
        add(createSelectedTotalsPanel(), BorderLayout.SOUTH);

        // Each selection event rebuilds the whole selected set from scratch rather than applying
        // only the changed range.
        balanceTable.getSelectionModel().addListSelectionListener((ListSelectionEvent e) -> {
            NodeTableModel<BalanceEntity> tableModel = balanceTable.getModel();
            ListSelectionModel selectionModel = balanceTable.getSelectionModel();

            List<BalanceEntity> selected = new ArrayList<>();
            Collection<Position> selectedPos = new ArrayList<>();
            // Walks the entity list in list order and finds each entity's view row by identity
            // (==), so distinct entities that compare equal are never mixed up. This costs one row
            // search per entity.
            for (BalanceEntity entity : balanceEntityList) {
                int row = tableModel.findRow(ent -> ent == entity);
                if (selectionModel.isSelectedIndex(row)) {
                    selected.add(entity);
                    selectedPos.add(entity.getPosition());
                }
            }
            // With nothing selected an empty list is passed, so the totals reflect an empty
            // selection.
            selectedEntity.updateEntities(selected);

            // The forex entity is rebuilt from the title entity's account, the converter current
            // at that moment and the selected positions.
            ForexPositionEntity fxPos = ForexPositionEntity.getInstance(titleEntity.getAccount(),
                    CurrencyConverterProperty.getCurrencyConverter(cd), selectedPos, selectedEntity);
            selectedEntity.setForexPositionEntity(fxPos);
            // The totals table is told its data changed so its single row repaints with the new
            // sums.
            selectedModel.fireTableDataChanged();
        });

        cd.addAndFireListener(UserProperties.KEY, key -> {
            // The mark-ITM value is read fresh from cd on every user-properties notification and
            // applied to every entity before one repaint of the whole table.
            int markItmDays = UserProperties.get(cd, UserProperty.MARK_ITM_POSITION);
            for (BalanceEntity entity : balanceEntityList) {
                entity.setMarkITM(markItmDays);
            }
            balanceTable.getModel().fireTableDataChanged();
        });
    }

    private JPanel createSelectedTotalsPanel() {
        JTable table = UIName.set(new PositionStatementTable(cd, ActionGroup.POSITION, selectedModel, true), "GroupingPositionStatementPanel.4");
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setRowSelectionAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JLabel label = UIName.set(new JLabel(SELECTED_TOTALS, SwingConstants.RIGHT), "GroupingPositionStatementPanel.2");
        JPanel panel = UIName.set(new JPanel() {
            @Override
            public void doLayout() {
                // Example: a panel 800 wide with a symbol section width of 200 puts the label at 0
                // to 200 and gives the table x = 200 and width 600.
                int labelWidth = sizeModel.getSymbolSectionWidth();
                int tableWidth = getWidth() - labelWidth;
                label.setBounds(0,            0, labelWidth, getHeight());

                table.setBounds(getWidth() - tableWidth, 0, tableWidth,  getHeight());
            }

            @Override
            public Dimension getPreferredSize() {
                // A width of 0 is harmless because BorderLayout stretches the SOUTH component
                // across the panel, while the height fits exactly one table row.
                return new Dimension(0, table.getRowHeight());
            }
        }, "GroupingPositionStatementPanel.3");
        panel.add(label);
        panel.add(table);
        return panel;
    }

    /**
     * Clears the selection, then selects every row whose entity passes the selector and returns
     * whether any row matched. Each added interval fires a selection event, so the totals are
     * recomputed once per selected row.
     */
    public boolean selectEntities(Predicate<BalanceEntity> selector) {
        // The guard avoids asking to clear an interval ending at -1 when the table has no rows.
        if (balanceTable.getRowCount() > 0) {
            balanceTable.removeRowSelectionInterval(0, balanceTable.getRowCount() - 1);
        }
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

}
