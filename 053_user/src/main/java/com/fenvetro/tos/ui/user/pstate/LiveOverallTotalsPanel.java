/*
 * Shows one totals or subtotals row for the position statement: a right-aligned label beside a
 * one-row table whose columns come from the shared size model. The row is a single
 * PositionHeaderEntityImpl built at construction for the context's current account.
 * updatePositions recomputes that entity through PositionStatementPanelUtil and refreshes the
 * table. updateTable and user-property changes only redraw the existing data.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.BetaWeightingModel;
import com.fenvetro.tos.ui.user.util.EntityExporter;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

class LiveOverallTotalsPanel extends JPanel implements PropertyListener {
    private final ContextDescriptor cd;

    /**
     * Model over a list holding exactly one entity, so every refresh shows that same row.
     */
    private final TosNodeTableModel<PositionHeaderEntityImpl> tableModel;
    private final PositionHeaderEntityImpl entity;
    private final JLabel totalLabel;

    LiveOverallTotalsPanel(final ContextDescriptor cd, BetaWeightingModel betaModel,
                           final PositionStatementSizeModel sizeModel, boolean totals) {
        super(new EnhancedGridBagLayout());
        this.cd = cd;
        // Takes the current account and converter at construction; later accounts arrive through
        // updatePositions.
        entity = new PositionHeaderEntityImpl(AccountAgent.getCurrentAccount(cd),
                CurrencyConverterProperty.getCurrencyConverter(cd), betaModel);
        // The totals flag picks which header type the row represents.
        entity.setType(totals ? PositionHeaderEntity.Type.TYPE_TOTALS : PositionHeaderEntity.Type.TYPE_SUBTOTALS);
        tableModel = new TosNodeTableModel<PositionHeaderEntityImpl>(cd, 
        		new ArrayEntityList<PositionHeaderEntityImpl>(Collections.singleton(entity)),
                sizeModel.getPositionColumnList());
        tableModel.setSortingModel(null);
        final TosNodeTable<PositionHeaderEntityImpl> table = UIName.set(new PositionStatementTable(cd,
                ActionGroup.POSITION, tableModel, false), "LiveOverallTotalsPanel.1");
        // This disables the row selection
        table.getTableHeader().setReorderingAllowed(false);
        // Columns cannot be moved or resized, so the table keeps the order of the size model's
        // column list.
        table.getTableHeader().setResizingAllowed(false);
        table.setRowSelectionAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        totalLabel = UIName.set(new JLabel(entity.getLabel(), SwingConstants.RIGHT) {
            @Override
            public Dimension getPreferredSize() {
                // Recomputed on each layout pass, so the label follows the symbol column width and
                // the table row height and lines up with the row.
                return new Dimension(sizeModel.getSymbolColumnWidth(), table.getRowHeight());
            }
        }, "LiveOverallTotalsPanel.2");

        GridBagConstraints gbc = new GridBagConstraints();
        // The label keeps its preferred width while the table, with horizontal fill and weightx 1,
        // takes the rest of the row.
        add(totalLabel, gbc);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        add(table, gbc);

        // Registered last, once tableModel is assigned, because propertyFired uses it.
        cd.addAndFireListener(UserProperties.KEY, this);
    }

    /**
     * Redraws the current row without recomputing the entity.
     */
    public void updateTable() {
        tableModel.fireTableDataChanged();
    }

    public void updatePositions(Collection<Position> positions, Account account) {
        // The label text is read again from the entity on every position update.
        totalLabel.setText(entity.getLabel());
        // Recomputes the entity's values from the positions and account before the table is told
        // to redraw.
        PositionStatementPanelUtil.updatePositions(cd, entity, positions, account);
        tableModel.fireTableDataChanged();
    }

    public List<PositionHeaderEntityImpl> getExportedEntities() {
        // Exports the rows of the table model, which here is the single totals entity.
        return EntityExporter.getEntities(tableModel, null);
    }    

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // A user property change only triggers a redraw of the existing row.
        if (key == UserProperties.KEY) {
            tableModel.fireTableDataChanged();
        }
    }

}
