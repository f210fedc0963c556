/*
 * Shows one account's futures cash balance statements in a filterable table grouped by trade date,
 * with a masked label showing the total balance. A FuturesPeriodManager, built with the inner
 * listener, fills the inherited full entity list and calls back when the list changes and when a
 * request completes, and each callback recomputes the label. Callers drive the panel through the
 * AccountCashBalanceModel returned by getAccountCashBalanceModel: setAccount stores the account,
 * shows or hides the panel and forwards the account, and setPeriod forwards the date range. The
 * period manager is enabled only while the context's visibility status reports visible.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.Statement;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.user.accntstmt.filter.cashbalance.BalanceFilterItem;
import com.fenvetro.tos.ui.user.accntstmt.filter.cashbalance.BalanceStatementDetails;
import com.fenvetro.tos.ui.user.accntstmt.viewbalances.CashPeriodManagerListener;
import com.fenvetro.tos.ui.user.accntstmt.viewbalances.StatementEntityColumn;
import com.fenvetro.tos.ui.user.accntstmt.viewbalances.StatementNode;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.pstate.grouping.MoveSymbolActionItem;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.EntityExporter;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;
import com.fenvetro.tos.ui.user.util.PositionsSubgroupUiUtils;
import com.fenvetro.tos.ui.user.util.VisibilityStatus;
import com.fenvetro.tos.ui.user.util.VisibilityTracker;
import com.fenvetro.tos.ui.user.util.switcher.ColumnListDesc;
import com.fenvetro.tos.util.InstrumentFormatters;

import java.awt.Component;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Panel showing the futures cash balance statements of the current account.
 */
public class FuturesCashBalancePanel extends AbstractFilterableCashBalancePanel<StatementNode> implements AccountCashBalancePanel {
  /**
   * Shown in the status label while any row left after filtering is a complementary statement;
   * getTotalBalance skips such statements.
   */
  private static final String TRADE_DATE_NOTICE = LocalizerHook.getString_u("usermonitor.accntstmt.FuturesCashBalancePanel.TradeDateNotice",
      "Transaction's trade date is outside your search parameters, not included in Balance Total.");
  /**
   * The same string is passed as both the configurable and the default list to
   * ColumnListDesc.Default, so a reset restores exactly these columns and widths.
   */
  @NonNls
  private static final String FUTURES_CASH_COLUMNS = "TRADE_DATE:60::F,EXEC_DATE:60,EXEC_TIME:60,TYPE:45,REFERENCE:70,DESCRIPTION:400,FEE:80,COMMISSION:80,AMOUNT:80,BALANCE:100";

  /**
   * Passed to the superclass as the columns the user cannot remove.
   */
  @NonNls
  private static final String NON_REMOVABLE_COLUMNS = "BALANCE";
  /**
   * Placeholder text shown when there is no account or no non-complementary statement to total.
   */
  private static final String NO_MONEY = InstrumentFormatters.formatMoney(Double.NaN);
  private static final String FUTURES_CASH_BALANCE = LocalizerHook.getString_u("usermonitor.accntstmt.FuturesCashBalancePanel.FuturesCashBalance",
      "Futures Cash Balance");

  private static final String FUTURES_STATEMENTS = LocalizerHook.getString_u("usermonitor.accntstmt.FuturesCashBalancePanel.FuturesStatements",
      "Futures Statements");

  /**
   * Created in createComponents and written only by the listener's updateCashLabel.
   */
  private JLabel label;

  /**
   * Null until Model.setAccount runs; while null the label shows NO_MONEY.
   */
  private Account account;
  private final FuturesPeriodManager periodManager;

  private final AccountCashBalanceModel accountCashBalanceModel;
  /**
   * Last status read from the context; it is compared against the next reading to detect a change
   * in visibility.
   */
  private VisibilityStatus visibilityStatus = VisibilityStatus.INVISIBLE_UNSUBSCRIBED;

  public FuturesCashBalancePanel(ContextDescriptor cd, AccountStatementAgent statementAgent) {
    super(cd, FUTURES_CASH_BALANCE, new ColumnListDesc.Default(StatementEntityColumn.getColumns(), FUTURES_CASH_COLUMNS, FUTURES_CASH_COLUMNS),
        "FUTURES_CASH_BALANCE_COLUMN", NON_REMOVABLE_COLUMNS, null);
    // The model and the period manager must exist before updateVisibilityStatus(true) below, which
    // calls periodManager.setEnabled.
    accountCashBalanceModel = new Model();
    periodManager = new FuturesPeriodManager(cd, new PeriodManagerListener());
    registerActions(cd, statementAgent);

    VisibilityTracker.hook(cd, this);
    // Later status changes pass false, so the period manager is toggled only when visibility
    // actually flips.
    cd.addListener(VisibilityStatus.KEY, key -> updateVisibilityStatus(false));
    updateVisibilityStatus(true);
    // After each change, scans the filtered rows; the first complementary statement sets the
    // notice and returns early, otherwise the notice is cleared, so the notice follows only the
    // rows the filters leave visible.
    filteredEntityList.addEntityListListener((list, changedEntities) -> {
      for (int i = 0; i < list.size(); i++) {
        StatementNode statementNode = list.get(i);
        if (statementNode.getStatement().isComplementary()) {
          getStatusLabel().setText(TRADE_DATE_NOTICE);
          return;
        }
      }
      getStatusLabel().setText("");
    });
  }

  /**
   * On the initial call the enabled state is always pushed; afterwards only when isVisible differs
   * between the old and new status, so a move between two visible statuses leaves the period
   * manager untouched.
   */
  private void updateVisibilityStatus(boolean isInitial) {
    VisibilityStatus oldStatus = visibilityStatus;
    visibilityStatus = VisibilityStatus.KEY.getValue(cd);
    if (isInitial || oldStatus.isVisible() != visibilityStatus.isVisible()) {
      periodManager.setEnabled(visibilityStatus.isVisible());
    }
  }

  @Override
  protected TosNodeTableModel<StatementNode> createModel() {
    TosNodeTableModel<StatementNode> model = super.createModel();
    // Rows are grouped under their trade date.
    model.addGroupingForColumn(StatementEntityColumn.TRADE_DATE_COLUMN);
    return model;
  }

  @Override
  protected BalanceFilterItem[] getFilterItems() {
    return BalanceFilterItem.FUTURES_ITEMS;
  }

  @Override
  protected void updateEntityListFilter() {
    // Replaces the filter with one built from the predicates of the filter items that are not
    // selected; each row is adapted to a BalanceStatementDetails of its statement so those
    // predicates can test it.
    filteredEntityList.setFilter(new CashBalanceTypeFilter<>(
        balanceFilterModel.getPredicatesOfNotSelectedFilters(),
        entity -> new BalanceStatementDetails(entity.getStatement()))
    );
  }

  @Override
  protected void createComponents() {
    super.createComponents();
    // Keeps NO_MONEY until the period manager first reports data.
    label = AbstractSecuritiesPanel.createMaskedLabel(cd);
    label.setText(NO_MONEY);
  }

  @Override
  protected Component[] getLeftTitlePanelComponents() {
    return new Component[]{label, filterSelector} ;
  }

  // -------------------------------------------------------------------------------------------------------------------------------
  //                            Individual panel initialization
  // -------------------------------------------------------------------------------------------------------------------------------

  private void registerActions(ContextDescriptor cd, AccountStatementAgent statementAgent) {
    // The move-symbol action is registered only for the new positions view.
    if (PositionsSubgroupUiUtils.isNewView(cd))
      MoveSymbolActionItem.register(cd, this);

    ActionRegistry.registerAction(cd, FeesBreakdownActionItem.FEES_BREAKDOWN, new FeesBreakdownActionItem(cd));
    ActionRegistry.registerAction(cd, CashBalanceExplainActionItem.EXPLAIN_BALANCE, new CashBalanceExplainActionItem(statementAgent));
}

  @Override
  protected TosNodeTable<StatementNode> createSecurityTable(TosNodeTableModel<StatementNode> model) {
    TosNodeTable<StatementNode> table = new TosNodeTable<>(cd, null, model);
    UIName.set(table, "FuturesCashBalancePanel.1");
    table.setColorSchemeGetter(SeahorseTableDefaults.ZEBRA_TABLE_SCHEME_GETTER);
    // Column reordering is disabled and the sorting model removed, so rows stay in entity-list
    // order.
    table.getTableHeader().setReorderingAllowed(false);
    table.getModel().setSortingModel(null);
    return table;
  }

  @Override
  protected JLabel createSummaryLabel() {
    // No summary row: this returns null, createSummaryEntity returns null and updateSummaryTable
    // does nothing.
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

  @Override
  @NotNull
  public AccountCashBalanceModel getAccountCashBalanceModel() {
    return accountCashBalanceModel;
  }

  @Override
  public void export(@NotNull Exporter exporter) {
    // Exports the displayed table under the localized "Futures Statements" title.
    EntityExporter.exportTable(FUTURES_STATEMENTS, table, exporter);
  }

  /**
   * Gives the period manager the inherited unfiltered list to fill, and recomputes the balance
   * label on both list updates and completed requests.
   */
  private final class PeriodManagerListener implements CashPeriodManagerListener {
    public ArrayEntityList<StatementNode> getEntityList() {
      return fullEntityList;
    }

    public void entityListUpdated() {
      updateCashLabel();
    }

    public void requestCompleted() {
      updateCashLabel();
    }

    private void updateCashLabel() {
      label.setText(
          account != null ? getTotalBalance(account) : NO_MONEY
      );
    }

    // balance of the last statement that is not complementary
    private String getTotalBalance(Account account) {
      // Walks back from the last row and returns the first non-complementary balance, converted to
      // the account currency. For rows [A, B, C] with C complementary, B's balance is shown; an
      // empty list, or one where every row is complementary, gives NO_MONEY. The full list is
      // used, so filters never change the total.
      for (int i = fullEntityList.size() - 1; i >= 0; i--) {
        Statement statement = fullEntityList.get(i).getStatement();
        if (!statement.isComplementary()) {
          return ExtCommonFormatters.convertAndFormatMoney(statement.getBalance(), cd, account.getCurrency());
        }
      }
      return NO_MONEY;
    }
  }


  /**
   * Forwards calls from the outer account statement view to the period manager and the panel.
   */
  private final class Model implements AccountCashBalanceModel {

    @Override
    public void setPeriod(@NotNull Date sinceDate, @NotNull Date toDate) {
      periodManager.setPeriod(sinceDate, toDate);
    }

    @Override
    public void setAccount(@Nullable Account account) {
      FuturesCashBalancePanel.this.account = account;
      // Hidden when the account fails isAvailableForAccount, yet the account, null included, is
      // still passed to the period manager.
      setVisible(isAvailableForAccount(account));
      periodManager.setCurrentAccountId(account);
    }

    @Override
    public void nonHardUpdate() {
    }

    /**
     * True only for a non-null account with a positive id whose key has futures cash display
     * enabled.
     */
    private boolean isAvailableForAccount(Account account) {
      return
          account != null && account.getAccountId() > 0
              &&
              AccountStatementCentral.isFuturesCashDisplayed(cd, account.getAccountKey())
      ;

    }
  }
}
