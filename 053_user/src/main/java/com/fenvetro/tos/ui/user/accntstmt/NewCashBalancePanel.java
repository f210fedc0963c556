/*
 * A cash balance panel that shows statement nodes for one account over a date period, grouped by
 * date with sorting disabled. An inner period manager fills the panel's full entity list through a
 * listener, and it is enabled only while the context's visibility status is visible. Callers drive
 * the panel through AccountCashBalanceModel: setAccount toggles visibility and passes the account
 * on, setPeriod forwards the date range, and nonHardUpdate or a price change refreshes the cash
 * label. The panel also registers fee breakdown and balance explanation actions. Export converts
 * the nodes in the table's model back into statements.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.Statement;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.user.accntstmt.filter.cashbalance.BalanceFilterItem;
import com.fenvetro.tos.ui.user.accntstmt.filter.cashbalance.BalanceStatementDetails;
import com.fenvetro.tos.ui.user.accntstmt.viewbalances.CashPeriodManagerListener;
import com.fenvetro.tos.ui.user.accntstmt.viewbalances.StatementNode;
import com.fenvetro.tos.ui.user.actaccnt.AccountDisplayingRule;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.pstate.grouping.MoveSymbolActionItem;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.PositionsSubgroupUiUtils;
import com.fenvetro.tos.ui.user.util.VisibilityStatus;
import com.fenvetro.tos.ui.user.util.VisibilityTracker;
import com.fenvetro.tos.ui.user.util.switcher.ColumnListDesc;
import com.fenvetro.tos.util.InstrumentFormatters;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NewCashBalancePanel extends AbstractFilterableCashBalancePanel<StatementNode> implements AccountCashBalancePanel {
    /**
     * Column layout specification made of comma-separated entries, each starting with a column
     * name and a width; for example, TYPE is 45 wide and DESCRIPTION is 400.
     */
    @NonNls
    public static final String CASH_AND_SWEEP_COLUMNS = "EXEC_DATE:60::F,EXEC_TIME:60,TYPE:45,REFERENCE:70," +
            "DESCRIPTION:400,FEE:80,COMMISSION:80,AMOUNT:80,BALANCE:100";
    @NonNls
    public static final String TRADE_DATE_COLUMN = "TRADE_DATE:60::F,";
    @NonNls
    public static final String CONFIG_NAME = "CASH_BALANCE_COLUMN";
    @NonNls
    @SuppressWarnings("UnusedDeclaration")
    public static final String TDA_CONFIG_NAME = "TDA_CASH_BALANCE_COLUMN";

    /**
     * Placeholder text for the cash label while no account is set, produced by formatting NaN.
     */
    private static final String NO_MONEY = InstrumentFormatters.formatMoney(Double.NaN);

    private JLabel label;
    private Account account;

    private final NewCashPeriodManager periodManager;
    private final AccountCashBalanceModel accountCashBalanceModel = new Model();

    /**
     * Starts as a non-visible status, so the first comparison in updateVisibilityStatus always has
     * an old value to compare.
     */
    private VisibilityStatus visibilityStatus = VisibilityStatus.INVISIBLE_UNSUBSCRIBED;

    public NewCashBalancePanel(ContextDescriptor cd, String name, ColumnListDesc<StatementNode> desc, String configName, AccountStatementAgent statementAgent) {
        super(cd, name, desc, configName);
        // The period manager must exist before updateVisibilityStatus runs at the end of the
        // constructor, because that call enables or disables it.
        periodManager = new NewCashPeriodManager(cd, new PeriodManagerListener());

        registerActions(cd, statementAgent);

        VisibilityTracker.hook(cd, this);
        // Every change to the visibility key re-evaluates the status, not only the first one.
        cd.addListener(VisibilityStatus.KEY, key -> updateVisibilityStatus(false));
        updateVisibilityStatus(true);
    }

    private void updateVisibilityStatus(boolean isInitial) {
        VisibilityStatus oldStatus = visibilityStatus;
        visibilityStatus = VisibilityStatus.KEY.getValue(cd);
        // The manager is toggled only when the visible flag changes; moving between two visible
        // statuses leaves it alone. The initial call always applies, so the manager starts in the
        // correct state.
        if (isInitial || oldStatus.isVisible() != visibilityStatus.isVisible()) {
            periodManager.setEnabled(visibilityStatus.isVisible());
        }
    }

    @Override
    protected TosNodeTableModel<StatementNode> createModel() {
        TosNodeTableModel<StatementNode> model = super.createModel();
        // Always group by the first column (date)
        model.addGroupingForColumn((TosAbstractEntityColumn<StatementNode>) columnList.get(0));
        return model;
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        // The label is created after super.createComponents and shows the placeholder until an
        // account arrives.
        label = createMaskedLabel(cd);
        label.setText(NO_MONEY);
    }


    @Override
    protected Component[] getLeftTitlePanelComponents() {
        return new Component[] {label, filterSelector};
    }

    @Override
    protected void updateEntityListFilter() {
        // The filter is built from the filters that are not selected, and each node's statement is
        // wrapped in BalanceStatementDetails for the predicates to test. Each call replaces the
        // previous filter.
        filteredEntityList.setFilter(new CashBalanceTypeFilter<>(balanceFilterModel.getPredicatesOfNotSelectedFilters(), entity -> new BalanceStatementDetails(entity.getStatement())));
    }

    @Override
    protected BalanceFilterItem[] getFilterItems() {
        return BalanceFilterItem.CASH_ITEMS;
    }

    private void registerActions(ContextDescriptor cd, AccountStatementAgent statementAgent) {
        // The move symbol action is registered only in the new positions view; the other two
        // actions are always registered.
        if (PositionsSubgroupUiUtils.isNewView(cd)) {
            MoveSymbolActionItem.register(cd, this);
        }
        ActionRegistry.registerAction(cd, FeesBreakdownActionItem.FEES_BREAKDOWN, new FeesBreakdownActionItem(cd));
        ActionRegistry.registerAction(cd, CashBalanceExplainActionItem.EXPLAIN_BALANCE,
                new CashBalanceExplainActionItem(statementAgent, CashBalanceExplainActionItem.SUMMARY_ROWS));
    }

    @Override
    protected TosNodeTable<StatementNode> createSecurityTable(TosNodeTableModel<StatementNode> model) {
        // The table gets no action group and uses zebra row coloring.
        TosNodeTable<StatementNode> table = UIName.set(new TosNodeTable<>(cd, null, model), "NewCashBalancePanel.1");
        table.setColorSchemeGetter(SeahorseTableDefaults.ZEBRA_TABLE_SCHEME_GETTER);
        // Disable sorting for cash balance
        table.getModel().setSortingModel(null);
        return table;
    }

    @Override
    protected JLabel createSummaryLabel() {
        return null;
    }

    @Override
    protected void updateSummaryTable(TosNodeTable<StatementNode> tosNodeTable, StatementNode summaryEntity, TosNodeTableModel<StatementNode> summaryTableModel, boolean allForce) {

    }

    @Override
    protected StatementNode createSummaryEntity() {
        return null;
    }

    @Override
    protected void updatePositions(List<Position> positions, Account account, Currency currency) {

    }

    @NotNull
    @Override
    public AccountCashBalanceModel getAccountCashBalanceModel() {
        return accountCashBalanceModel;
    }

    @Override
    public void export(@NotNull Exporter exporter) {
        // Exports the nodes currently held by the table's model, in model order, converted back to
        // their statements.
        EntityList<StatementNode> entities = table.getModel().getEntityList();
        Collection<Statement> statements = new ArrayList<>(entities.size());
        for (StatementNode node : entities) {
            statements.add(node.getStatement());
        }
        AccountExporter.exportStatement(cd, statements, exporter);
    }

    private void updateCashLabel() {
        // With no account, the label falls back to the NaN placeholder.
        label.setText(account != null ? AccountDisplayingRule.CASH_AND_MONEY_MARKET_FUNDS.getFormattedValue(cd, account) : NO_MONEY);
    }

    private final class Model implements AccountCashBalanceModel {
        @Override
        public void setPeriod(@NotNull Date sinceDate, @NotNull Date toDate) {
            periodManager.setPeriod(sinceDate, toDate);
        }

        @Override
        public void setAccount(@Nullable Account account) {
            NewCashBalancePanel.this.account = account;
            // The panel is visible only for a non-null account with a positive id; an id of 0
            // hides it. The period manager still receives the account even when it is null.
            setVisible(account != null && account.getAccountId() > 0);
            periodManager.setCurrentAccountId(account);
        }

        @Override
        public void nonHardUpdate() {
            updateCashLabel();
        }
    }

    private final class PeriodManagerListener implements CashPeriodManagerListener {

        @Override
        public ArrayEntityList<StatementNode> getEntityList() {
            // Gives the period manager the panel's full entity list rather than the filtered one.
            return fullEntityList;
        }

        @NotNull
        @Override
        public DisplayMode getDisplayMode(@Nullable AccountKey accountKey) {
            // An explicitly passed key wins; otherwise the current account's key is used. With
            // neither, the mode is UNKNOWN.
            AccountKey key = accountKey != null ? accountKey : account != null ? account.getAccountKey() : null;
            if (key != null) {
                // The choice between CASH and CASH_AND_FUTURES depends on
                // AccountStatementCentral.isFuturesCashDisplayed for the chosen key.
                return AccountStatementCentral.isFuturesCashDisplayed(cd, key) ? DisplayMode.CASH : DisplayMode.CASH_AND_FUTURES;
            }
            return DisplayMode.UNKNOWN;
        }

        @Override
        public void dbPriceChanged() {
            // A database price change refreshes only the cash label, not the statement list.
            updateCashLabel();
        }
    }
}
