/*
 * Shows forex cash statements in a table built by the filterable cash balance base class, with
 * ForexCashBalanceModel filling the shared full entity list. Filter changes go two ways: type
 * filters narrow the filtered list, and the rollover and conversion selections go to the model,
 * which rebuilds the statements. The model reports back through the Listener callbacks, which
 * toggle the panel's visibility and set or clear the status label. The base class's summary hooks
 * are left empty.
 */
package com.fenvetro.tos.ui.user.accntstmt.forex;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.user.accntstmt.AbstractFilterableCashBalancePanel;
import com.fenvetro.tos.ui.user.accntstmt.AccountCashBalanceModel;
import com.fenvetro.tos.ui.user.accntstmt.AccountCashBalancePanel;
import com.fenvetro.tos.ui.user.accntstmt.CashBalanceTypeFilter;
import com.fenvetro.tos.ui.user.accntstmt.filter.cashbalance.BalanceFilterItem;
import com.fenvetro.tos.ui.user.accntstmt.filter.cashbalance.BalanceFilterModel;
import com.fenvetro.tos.ui.user.accntstmt.filter.cashbalance.BalanceStatementDetails;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.forex.viewbalances.FxExplainBalanceActionItem;
import com.fenvetro.tos.ui.user.forex.viewbalances.FxExplainDoiBalanceActionItem;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.EntityExporter;
import com.fenvetro.tos.ui.user.util.switcher.ColumnListDesc;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Panel showing the forex cash statements of the current account. {@link ForexCashBalanceModel}
 * loads the rows; the panel is shown only while the account has a forex account.
 */
public class ForexCashBalancePanel extends AbstractFilterableCashBalancePanel<ForexStatementEntity>
        implements AccountCashBalancePanel, ForexCashBalanceModel.Listener {

    /**
     * Text whose label width the spacer column of {@link ForexStatementEntityColumn} takes: the
     * width of a large money amount.
     */
    @NonNls
    public static final String EMPTY_LABEL_PREFFERED_SIZE_TEXT = "$000,000,000.00";

    /**
     * The same layout string is passed as both layout arguments of ColumnListDesc.Default in the
     * constructor.
     */
    @NonNls
    private static final String FOREX_CASH_COLUMNS = "DATE:60::F,TIME:60,TICKET_ID:70,TYPE:70,DESCRIPTION:300," +
            "CURRENCY:60,AMOUNT:80,RATE:70,AMOUNT_BASE:80,COMMISSION:80,SUMMARY_CASH:90,SUMMARY_UPL:90,SUMMARY_BALANCE:90";
    /**
     * Handed to the base constructor as the column the user cannot remove.
     */
    @NonNls
    private static final String NON_REMOVABLE_COLUMNS = "SUMMARY_BALANCE";

    /**
     * Localized texts with English fallbacks: the panel title passed to the base, the export
     * title, and the two status notices.
     */
    private static final String FOREX_CASH_BALANCE = LocalizerHook.getString_u(
            "usermonitor.accntstmt.ForexCashBalancePanel.ForexCashBalance", "Forex Cash Balance");
    private static final String FOREX_STATEMENTS = LocalizerHook.getString_u(
            "usermonitor.accntstmt.ForexCashBalancePanel.ForexStatements", "Forex Statements");
    private static final String INVALID_PERIOD_NOTICE = LocalizerHook.getString_u(
            "usermonitor.accntstmt.ForexCashBalancePanel.InvalidPeriodNotice",
            "Forex statements are available from June 1, 2008.");
    private static final String REQUEST_FAILED_NOTICE = LocalizerHook.getString_u(
            "usermonitor.accntstmt.ForexCashBalancePanel.RequestFailedNotice",
            "Forex statements could not be loaded.");

    /**
     * Null while the base constructor builds the components; the filter is handed to it once it
     * exists.
     */
    private final ForexCashBalanceModel cashBalanceModel;

    public ForexCashBalancePanel(ContextDescriptor cd) {
        super(cd, FOREX_CASH_BALANCE, new ColumnListDesc.Default<>(ForexStatementEntityColumn.getColumns(),
                FOREX_CASH_COLUMNS, FOREX_CASH_COLUMNS), "FOREX_CASH_BALANCE_COLUMN", NON_REMOVABLE_COLUMNS, null);
        // Created only after the base constructor returns, since it needs fullEntityList from the
        // base and this panel as its listener.
        cashBalanceModel = new ForexCashBalanceModel(this.cd, fullEntityList, this);
        // Pushes the rollover and conversion selections to the new model, because any filter
        // update during base construction skipped the model.
        updateModelFilter();
        // The explain actions are registered on this panel's context; the table below hands them
        // the selected rows' statements.
        ActionRegistry.registerAction(this.cd, FxExplainBalanceActionItem.EXPLAIN_BALANCE,
                new FxExplainBalanceActionItem());
        ActionRegistry.registerAction(this.cd, FxExplainDoiBalanceActionItem.EXPLAIN_BALANCE_DOI,
                new FxExplainDoiBalanceActionItem());
        // Shown once the model reports a forex account.
        setVisible(false);
    }

    @Override
    protected BalanceFilterItem[] getFilterItems() {
        return BalanceFilterItem.FOREX_ITEMS;
    }

    @Override
    protected void updateEntityListFilter() {
        // Rows are hidden by the predicates of the filter items that are not selected, each row
        // tested through a BalanceStatementDetails built from its statement.
        filteredEntityList.setFilter(new CashBalanceTypeFilter<>(
                balanceFilterModel.getPredicatesOfNotSelectedFilters(),
                entity -> new BalanceStatementDetails(entity.getStatement())));
        // Skipped while the base constructor is still running and the model field is unassigned.
        if (cashBalanceModel != null) {
            updateModelFilter();
        }
    }

    /**
     * Rollover and conversion orders are not rows of their own: the model builds the statements
     * with or without them.
     */
    private void updateModelFilter() {
        // Argument order matters: the rollover selection first, the conversion selection second.
        cashBalanceModel.updateFilter(balanceFilterModel.isSelected(BalanceFilterItem.FX_ROLLOVER_ORDERS),
                balanceFilterModel.isSelected(BalanceFilterItem.FX_CONVERSION_ORDERS));
    }

    @Override
    protected BalanceFilterModel loadFilterConfiguration(Preferences node) {
        // The base reads the common filter settings first; the model then adds its own settings
        // from the same node into the same filter model.
        BalanceFilterModel model = super.loadFilterConfiguration(node);
        ForexCashBalanceModel.loadFilterConfiguration(model, node);
        return model;
    }

    @Override
    protected TosNodeTable<ForexStatementEntity> createSecurityTable(TosNodeTableModel<ForexStatementEntity> model) {
        // An anonymous subclass only to change the data the table's actions receive.
        TosNodeTable<ForexStatementEntity> table = new TosNodeTable<ForexStatementEntity>(cd, null, model) {
            @Override
            protected Object getActionContextData(List<ForexStatementEntity> selected) {
                // The explain actions read the statements themselves.
                List<Object> statements = new ArrayList<>(selected.size());
                // Keeps the selection order, one statement per selected row.
                for (ForexStatementEntity entity : selected) {
                    statements.add(entity.getStatement());
                }
                return statements;
            }
        };
        UIName.set(table, "ForexCashBalancePanel.1");
        // Alternating row colours from the shared table defaults.
        table.setColorSchemeGetter(SeahorseTableDefaults.ZEBRA_TABLE_SCHEME_GETTER);
        // Rows keep the order the model builds them in; the columns compare only dates.
        table.getModel().setSortingModel(null);
        return table;
    }

    /**
     * This panel has no summary row, so the summary hooks return null or do nothing.
     */
    @Override
    protected JLabel createSummaryLabel() {
        return null;
    }

    @Override
    protected void updateSummaryTable(TosNodeTable<ForexStatementEntity> table, ForexStatementEntity summaryEntity,
            TosNodeTableModel<ForexStatementEntity> summaryModel, boolean forceRefresh) {
    }

    @Override
    protected ForexStatementEntity createSummaryEntity() {
        return null;
    }

    /**
     * Positions are not used here; the rows come only from the model.
     */
    @Override
    protected void updatePositions(List<Position> positions, Account account, Currency currency) {
    }

    @NotNull
    @Override
    public AccountCashBalanceModel getAccountCashBalanceModel() {
        // Not null once the constructor has run.
        return cashBalanceModel;
    }

    @Override
    public void export(@NotNull Exporter exporter) {
        // Exports the table under the statements title.
        EntityExporter.exportTable(FOREX_STATEMENTS, table, exporter);
    }

    @Override
    public void availabilityChanged(boolean available) {
        // Called by the model; this is what undoes the setVisible(false) in the constructor.
        setVisible(available);
    }

    @Override
    public void periodChanged(boolean invalid) {
        // An empty text clears a notice left from an earlier period.
        getStatusLabel().setText(invalid ? INVALID_PERIOD_NOTICE : "");
    }

    @Override
    public void requestFailed(@NotNull Throwable error) {
        // Only the fixed notice is shown, not the error itself; it stays until a period change
        // overwrites it.
        getStatusLabel().setText(REQUEST_FAILED_NOTICE);
    }
}
