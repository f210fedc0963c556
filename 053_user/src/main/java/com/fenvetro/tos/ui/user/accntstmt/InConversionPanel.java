/*
 * Shows in-conversion entities in a configurable table sorted by time in ascending order. The base
 * panel's summary and position hooks are left empty. Each call to accountHistoryChanged replaces
 * the whole content with entities built from the agent's order book, and the panel hides itself
 * when that yields none.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountHistoryAgent;
import com.fenvetro.tos.ui.user.tables.ConfigurableNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.switcher.ColumnListDesc;

import java.util.Collection;
import java.util.List;

import javax.swing.JLabel;

class InConversionPanel extends AbstractSecuritiesPanel<InConversionEntity> {

    InConversionPanel(ContextDescriptor cd, String name, ColumnListDesc<InConversionEntity> inConversionEntityColumnListDesc, String configName) {
        super(cd, name, inConversionEntityColumnListDesc, configName);
    }

    @Override
    protected TosNodeTable<InConversionEntity> createSecurityTable(TosNodeTableModel<InConversionEntity> model) {
        // The table is bound to the ORDER action group. The sort column is looked up by the "TIME"
        // key, and the cast assumes that entry is an EntityColumn.
        TosNodeTable<InConversionEntity> table = UIName.set(new ConfigurableNodeTable<>(cd, ActionGroup.ORDER, model), "InConversionPanel.1");
        table.getSortingModel().setSorting((EntityColumn<InConversionEntity>) columnListDesc.getColumnMap().get("TIME"), SortingMode.ASC);
        return table;
    }

    @Override
    protected JLabel createSummaryLabel() {
        // Returning null means this panel has no summary label.
        return null;
    }

    @Override
    protected void updateSummaryTable(TosNodeTable<InConversionEntity> inConversionEntityTosNodeTable, InConversionEntity summaryEntity, TosNodeTableModel<InConversionEntity> summaryTableModel, boolean allForce) {
        // nop
    }

    @Override
    protected InConversionEntity createSummaryEntity() {
        // There is no summary row, so updateSummaryTable has nothing to act on.
        return null;
    }

    @Override
    protected void updatePositions(List<Position> positions, Account account, Currency currency) {
        // nop
    }

    void accountHistoryChanged(AccountHistoryAgent agent) {
        // The list is rebuilt from the full order book on every change rather than updated
        // incrementally.
        Collection<InConversionEntity> entities = InConversionEntity.createFrom(agent.getOrderBook());
        fullEntityList.setEntities(entities);
        // An order book that yields no entities hides the whole panel until a later change brings
        // some back.
        setVisible(!entities.isEmpty());
    }
}
