/*
 * Shows a single totals or subtotals row for a position statement. A right-aligned label sits on
 * the left, and a one-row node table on the right holds a header entity. The entity is created for
 * the current account and is refreshed through updateAccount and updatePositions. Column widths
 * come from the shared size model. The table spans the middle, common and menu sections for
 * subtotals, and only the common and menu sections for overall totals.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.pstate.PositionHeaderEntity;
import com.fenvetro.tos.ui.user.pstate.PositionHeaderEntityImpl;
import com.fenvetro.tos.ui.user.pstate.PositionStatementPanelUtil;
import com.fenvetro.tos.ui.user.pstate.PositionStatementTable;
import com.fenvetro.tos.ui.user.pstate.SubgroupPositionHeaderEntity;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.BetaWeightingModel;
import com.fenvetro.tos.widgets.RolloverLabel;

import java.awt.Dimension;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * Live Overall Totals panel.
 */
class GroupingLiveOverallTotalsPanel extends JPanel implements PropertyListener {

    private final ContextDescriptor cd;
    private final TosNodeTable<PositionHeaderEntityImpl> table;
    private final TosNodeTableModel<PositionHeaderEntityImpl> tableModel;
    private final PositionHeaderEntityImpl entity;
    private final JLabel totalLabel;

    private final GroupingPositionStatementSizeModel sizeModel;
    /**
     * True builds a subtotals row from the acceptor's column list; false builds an overall totals
     * row.
     */
    private final boolean subtotals;

    GroupingLiveOverallTotalsPanel(ContextDescriptor parent, BetaWeightingModel betaWeightingModel,
        GroupingPositionStatementSizeModel sizeModel, boolean subtotals)
    {
        this(parent, betaWeightingModel, sizeModel, subtotals, null, PositionsSubgroup.UNDEFINED);
    }

    GroupingLiveOverallTotalsPanel(ContextDescriptor parent, BetaWeightingModel betaWeightingModel,
        GroupingPositionStatementSizeModel sizeModel, boolean subtotals, PositionAcceptor acceptor,
        PositionsSubgroup subgroup)
    {
        this.cd = parent;
        this.sizeModel = sizeModel;
        // This must be set before createHeaderEntity runs, because that method reads subtotals to
        // choose the entity type.
        this.subtotals = subtotals;
        entity = createHeaderEntity(cd, betaWeightingModel, subgroup);
        TosColumnList columnList = subtotals ?
            sizeModel.getColumnList(acceptor, false) :
            sizeModel.getTotalsColumnList(acceptor != null && acceptor.isForex());
        tableModel = new TosNodeTableModel<>(cd, new ArrayEntityList<>(Collections.singleton(entity)), columnList);
        // The model has one row and sorting is disabled. Header reordering and resizing are
        // switched off, so the widths stay under the size model's control.
        tableModel.setSortingModel(null);
        table = UIName.set(new PositionStatementTable<>(cd, ActionGroup.POSITION, tableModel, true),
            "GroupingLiveOverallTotalsPanel.3");
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);
        table.setRowSelectionAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        totalLabel = UIName.set(new RolloverLabel(entity.getLabel(), SwingConstants.RIGHT),
            "GroupingLiveOverallTotalsPanel.1");

        add(table);
        add(totalLabel);
        // Firing on registration refreshes the table once at once, and again on every later change
        // to the user properties.
        cd.addAndFireListener(UserProperties.KEY, this);
    }

    @Override
    public void doLayout() {
        int widthAfterTheSymbol = sizeModel.getMiddleSectionWidth() + sizeModel.getCommonSectionWidth() +
            sizeModel.getMenuWidth();
        int labelWidth = getWidth() - widthAfterTheSymbol;
        int tableWidth = getWidth() - labelWidth - (subtotals ? 0 : sizeModel.getMiddleSectionWidth());
        totalLabel.setBounds(0, 0, labelWidth, getHeight());
        table.setBounds(getWidth() - tableWidth, 0, tableWidth, getHeight());
    }

    @Override
    public Dimension getPreferredSize() {
        // The preferred width is 0, so the width comes from the parent layout. The height is one
        // table row.
        return new Dimension(0, table.getRowHeight());
    }

    private PositionHeaderEntityImpl createHeaderEntity(ContextDescriptor cd,
        BetaWeightingModel betaWeightingModel, PositionsSubgroup subgroup)
    {
        Account currentAccount = AccountAgent.getCurrentAccount(cd);
        CurrencyConverter currencyConverter = CurrencyConverterProperty.getCurrencyConverter(cd);
        SubgroupPositionHeaderEntity entity = new SubgroupPositionHeaderEntity(currentAccount, currencyConverter,
            betaWeightingModel);
        entity.setSubgroup(subgroup);
        entity.setType(subtotals ? PositionHeaderEntity.Type.TYPE_SUBTOTALS : PositionHeaderEntity.Type.TYPE_TOTALS);
        return entity;
    }

    /**
     * Points the entity at the new account and tells the table to redraw the row.
     */
    public void updateAccount(Account account) {
        entity.setAccount(account);
        tableModel.fireTableDataChanged();
    }

    public void updatePositions(Collection<Position> positions, Account account) {
        // The label text is read again from the entity, because the entity supplies it.
        totalLabel.setText(entity.getLabel());
        PositionStatementPanelUtil.updatePositions(cd, entity, positions, account);
        tableModel.fireTableDataChanged();
    }

    public PositionHeaderEntity getExportedEntity() {
        // The only row of the model is the header entity.
        return tableModel.getEntity(0);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == UserProperties.KEY)
            tableModel.fireTableDataChanged();
    }
}
