/*
 * Shows an account's order history as two stacked tables split at the account's migration time,
 * plus a third, unfiltered model that feeds exports. The constructor reads the migration time from
 * the current account before it builds the models, whose predicates compare each order's time with
 * that field. Every history change goes to all three models, and then the migration label and the
 * table headers are re-evaluated. Any change to either visible list recounts working, filled and
 * canceled orders for the tab title. Column layouts load from preferences, are patched for notes
 * and details, and are applied to both visible models.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.bracket.OrderBracketTable;
import com.fenvetro.tos.ui.user.centrals.accounts.AbstractAccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountHistoryAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountHistoryListener;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;
import com.fenvetro.tos.ui.user.columns.OrderEntityColumn;
import com.fenvetro.tos.ui.user.columns.OrderHistoryNode;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.ieditor.InstructionsMouseListener;
import com.fenvetro.tos.ui.user.oeditor.HistoricAllocationOrdersProvider;
import com.fenvetro.tos.ui.user.oeditor.LiveAllocationOrdersProvider;
import com.fenvetro.tos.ui.user.oeditor.ViewAllocationGroupActionItem;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pstate.grouping.MoveSymbolActionItem;
import com.fenvetro.tos.ui.user.tables.ColumnListConfigurator;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.traderlog.UserNotesCommon;
import com.fenvetro.tos.ui.user.util.ConfigurableDropDownPanel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.PositionsSubgroupUiUtils;
import com.fenvetro.tos.ui.user.util.switcher.ButtonViewSwitcher;
import com.fenvetro.tos.ui.user.util.switcher.ViewSwitcher;
import com.fenvetro.tos.util.TimeDef;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
class OrderHistoryPanel extends ConfigurableDropDownPanel implements PropertyListener, AccountHistoryListener, ConfigurableLayout {

    private static final long serialVersionUID = 3619379906503154563L;

    private static final String NAME = LocalizerHook.getString_u("usermonitor.accntstmt.OrderHistoryPanel.Name", "Order History");
    /**
     * The arguments are, in order, the panel name and the working, filled and canceled counts
     * computed in updateTitle.
     */
    private static final String NAME_FORMAT = LocalizerHook.getString_u("usermonitor.accntstmt.OrderHistoryPanel.NameFormat",
                                                          "%1$s: %2$d working, %3$d filled, %4$d canceled");

    private final ContextDescriptor cd;
    private final OrderHistoryModel modelPreMigration;
    private final OrderHistoryModel modelPostMigration;
    private final OrderHistoryModel exportModel;
    private final transient ViewSwitcher viewSwitcherPre;
    private final transient ViewSwitcher viewSwitcherPost;
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private final DaysModel daysModel;
    /**
     * Epoch milliseconds taken from the current account's properties. If that account isn't found,
     * it stays 0, and then every order with a non-negative time lands in the post-migration model.
     */
    private long migrationTime;
    private final JLabel migrationLabel;
    private final OrderBracketTable<OrderHistoryNode> tablePreMigration;
    private final OrderBracketTable<OrderHistoryNode> tablePostMigration;

    OrderHistoryPanel(ContextDescriptor parentCD, DaysModel daysModel) {
        super(parentCD, NAME, "ORDER_HISTORY");
        this.daysModel = daysModel;
        cd = ConfigurationPoint.bind(parentCD, this);
        //set migration time.
        AbstractAccountAgent accountAgent = new SingleAccountAgent(cd, account -> account
            .getAccountId() == CurrentAccountProperty.KEY.getAccountId(cd));
        // A missing account leaves migrationTime at its default of 0.
        if (accountAgent.getAccount(CurrentAccountProperty.KEY.getAccountId(cd)) != null) {
            migrationTime = accountAgent.getAccount(CurrentAccountProperty.KEY.getAccountId(cd)).getAccountProperties()
                .getMigrationTime();
        }
        cd.bind(ViewAllocationGroupActionItem.ALLOCATION_ORDERS_PROVIDER_FACTORY_KEY);
        // The factory checks DaysModel.isLive on this panel's cd each time it is called, so the
        // choice between the live and historic provider follows the current day range rather than
        // the state at construction.
        ViewAllocationGroupActionItem.ALLOCATION_ORDERS_PROVIDER_FACTORY_KEY.setValue(cd, (cd, allocationGroup, listener) ->
            DaysModel.isLive(this.cd) ? new LiveAllocationOrdersProvider(cd, allocationGroup, listener) :
                new HistoricAllocationOrdersProvider(cd, allocationGroup, listener));
        registerActions();

        // When the account changes, propertyFired re-resolves the column layouts of both visible
        // models for the new account.
        cd.addListener(CurrentAccountProperty.KEY, this);
        //initialize the models split by the migration time
        modelPreMigration = new OrderHistoryModel(cd, createPatch(), data -> data.getTime() < migrationTime);
        // The lower model uses a strict "<" and this one uses ">=", so an order placed exactly at
        // migrationTime goes here, and no order falls into both models or into neither.
        modelPostMigration = new OrderHistoryModel(cd, createPatch(), data -> data.getTime() >= migrationTime);

        // No predicate is given, so exports cover the whole history regardless of the split.
        exportModel = new OrderHistoryModel(cd, createPatch());

        OrderOriginPathManager.saveOriginBranch(cd, new String[]{"order_history_section"});

        // All three models drop the notes column, so the tables and the exports stay consistent.
        if (!UserNotesCommon.isNotesOnTradeAllowed(cd)) {
            UserNotesCommon.removeNotesColumn((TosColumnList) modelPreMigration.getColumnList());
            UserNotesCommon.removeNotesColumn((TosColumnList) modelPostMigration.getColumnList());
            UserNotesCommon.removeNotesColumn((TosColumnList) exportModel.getColumnList());
        }
        // Each table is wired with the other model's view passed to its column configurator. The
        // ids 1 and 2 give the two tables distinct component names.
        tablePreMigration = setupModelAndTable(modelPreMigration, modelPostMigration, 1);
        tablePostMigration = setupModelAndTable(modelPostMigration, modelPreMigration, 2);
        JButton switchButton = UIName.set(new FlatButton(), "OrderHistoryPanel.1");
        // Both switchers are installed on the same button, and configure feeds them the same
        // preferences node.
        viewSwitcherPre = ButtonViewSwitcher.install(cd, modelPreMigration.getView(), switchButton, 0);
        viewSwitcherPost = ButtonViewSwitcher.install(cd, modelPostMigration.getView(), switchButton, 0);

        migrationLabel = getMigrationDateLabel();
        JPanel content = UIName.set(new JPanel(), "OrderHistoryPanel.4");
        content.setLayout(new BorderLayout());
        JPanel subContent1 = UIName.set(new JPanel(), "OrderHistoryPanel.subContent1");
        tablePreMigration.setupOrderBracketPanel(subContent1);
        // At first, a header is shown only if the selected range reaches that side of the
        // migration time. accountHistoryChanged later bases visibility on whether the list is
        // empty.
        tablePreMigration.setHeaderVisible(isPreMigration());
        // The label sits at the bottom of the upper table's panel, which places it between the two
        // tables.
        subContent1.add(migrationLabel, BorderLayout.PAGE_END);
        content.add(subContent1, BorderLayout.CENTER);
        JPanel subContent2 = UIName.set(new JPanel(), "OrderHistoryPanel.subContent2");
        tablePostMigration.setupOrderBracketPanel(subContent2);
        tablePostMigration.setHeaderVisible(isPostMigration());
        content.add(subContent2, BorderLayout.PAGE_END);
        setTitle(UIName.set(new DefaultTitlePanel(null, new Component[]{switchButton}), "OrderHistoryPanel.2"));
        setContent(content);
        updateTitle();
    }

    private OrderBracketTable<OrderHistoryNode> setupModelAndTable(OrderHistoryModel model,
                                                                   OrderHistoryModel otherModel, int id) {
        // A change in either list recounts both lists, because updateTitle sums over the two
        // models.
        model.getEntityList().addEntityListListener((list, changedEntities) -> updateTitle());
        ArrowColumn.setStandardArrowHeader(model);
        OrderBracketTable<OrderHistoryNode> table = UIName.set(new OrderBracketTable<>(cd, ActionGroup.ORDER, model),
            "OrderHistoryTable." + id);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Rows start sorted by placement time, oldest first.
        table.getSortingModel().setSorting(OrderEntityColumn.getColumns().get("TIME_PLACED"), SortingMode.ASC);
        // Instructions are visible on hover
        table.addEntityMouseListener(new InstructionsMouseListener(cd));
        ColumnListConfigurator.installConfigurator(table, model.getView(), otherModel.getView(), NAME);
        return table;
    }

    @NotNull
    private JLabel getMigrationDateLabel() {
        JLabel label = UIName.set(new JLabel(), "OrderHistoryPanel.MigrationLabel");
        label.setBackground(Color.WHITE);
        label.setForeground(Color.BLACK);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setFont(new Font(label.getFont().getName(), label.getFont().getStyle(), 12));
        // Converts the epoch milliseconds to a calendar date in the server's time zone. With
        // migrationTime 0, isPreMigration is false for any since-date after the epoch, so the
        // label stays hidden.
        LocalDate migrationDate = LocalDate.ofInstant(Instant.ofEpochMilli(migrationTime),
            TimeDef.SERVER.getTimeZone().toZoneId());
        String dateString = migrationDate.format(DATE_FORMATTER);
        label.setText("--- Account migrated from TDA to Schwab on " + dateString + " ---");
        label.setVisible(isMigrated());
        return label;
    }

    private boolean isMigrated() {
        // True only when the selected range spans the migration moment, which is the only case
        // where both tables can hold rows.
        return isPreMigration() && isPostMigration();
    }

    private boolean isPreMigration() {
        // True when the range starts at or before the migration moment.
        return daysModel.getSinceDate().getTime() <= migrationTime;
    }

    private boolean isPostMigration() {
        // One day is added past the to-date. For example, if the to-date's timestamp is the start
        // of a day, a migration up to 24 hours later still counts as inside the range.
        return migrationTime <= daysModel.getToDate().getTime() + TimeUnit.DAYS.toMillis(1);
    }

    private void registerActions() {
        // The symbol-move action is registered only when the positions subgroup new view is
        // enabled.
        if (PositionsSubgroupUiUtils.isNewView(cd)) {
            MoveSymbolActionItem.register(cd, this);
        }
    }

    private AccountStatementHelper.Patch createPatch() {
        return new AccountStatementHelper.Patch() {
            @Override
            public String patch(String columnInfo) {
                String columns = AccountStatementHelper.getActualColumns(cd, columnInfo);
                // Renames the TIME column to TIME_PLACED, which is the column the tables sort on.
                // For example, "TIME,SIDE" becomes "TIME_PLACED,SIDE". Only an occurrence followed
                // by a comma is matched.
                return columns.replace("TIME,", "TIME_PLACED,");
            }
        };
    }

    /**
     * if look and feel is changed we need to re-initialize header's because we have icons in header for some columns
     */
    @Override
    public void updateUI() {
        super.updateUI();
        // updateUI can run during superclass construction, before these final fields are assigned,
        // hence the null checks.
        if (modelPreMigration != null) {
            ArrowColumn.setStandardArrowHeader(modelPreMigration);
        }
        if (modelPostMigration != null) {
            ArrowColumn.setStandardArrowHeader(modelPostMigration);
        }
    }

    void export(String symbol, Exporter exporter) {
        // Uses the unfiltered exportModel, so both sides of the migration split are exported
        // together.
        AccountExporter.exportOrderHistory(symbol, exportModel, exporter);

    }

    void updateTitle() {
        String name = NAME;
        List<OrderHistoryModel> models = new ArrayList<>();
        models.add(modelPreMigration);
        models.add(modelPostMigration);
        //show stat in tab title
        int working = 0;
        int filled = 0;
        int cancelled = 0;
        for (OrderHistoryModel m : models) {
            EntityList<OrderHistoryNode> list = m.getEntityList();
            for (int i = 0; i < list.size(); i++) {
                OrderData order = list.get(i);
                // The three counters are independent. A partly filled order that was then canceled
                // counts as both filled and canceled.
                if (!order.isCancel() && !order.isFinal()) {
                    working++;
                }
                if (order.getFilledQuantity() != 0)
                    filled++;
                if (order.getStatus() == OrderStatus.CANCELED || order.getStatus() == OrderStatus.REJECTED ||
                    order.getStatus() == OrderStatus.EXPIRED) {
                    cancelled++;
                }
            }
        }
        // When all three counts are zero, the title stays the plain name.
        if (working > 0 || filled > 0 || cancelled > 0) {
            name = String.format(NAME_FORMAT, NAME, working, filled, cancelled);
        }
        setButtonText(name);
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
        // Both switchers read the same sub-node, so the two tables restore the same view state.
        viewSwitcherPre.configure(node.node("ORDER_HISTORY_MODEL"));
        viewSwitcherPost.configure(node.node("ORDER_HISTORY_MODEL"));
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // Only the upper model's layout is stored, because loading applies one layout to both
        // models. The notes flag is saved as true so that the next load doesn't insert NOTES
        // again.
        node.put("ORDER_HISTORY_COLUMN", modelPreMigration.getPrimaryColumnInfoLayout());
        node.put(AccountStatementHelper.ORDER_HISTORY_COLUMN_NOTES_PATCHED, true);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // Falls back to the default column list when nothing is stored.
        String cfg = node.get("ORDER_HISTORY_COLUMN", AccountStatementHelper.ORDER_HISTORY_DEFAULT_COLUMNS);
        checkTableColumnSet(cfg, node.get(AccountStatementHelper.ORDER_HISTORY_COLUMN_NOTES_PATCHED));
    }

    private void checkTableColumnSet(String cfg, boolean columnNotesPatched) {
        String columns = AccountStatementHelper.convertLegacySpcAndPrice(cfg,
            AccountStatementHelper.ORDER_HISTORY_CUSTOM_COLUMNS);

        if (!columnNotesPatched) {
            if (!columns.contains("NOTES")) {
                // Example: "<arrow>:20,SYMBOL" gives the first column "<arrow>:20" and the name
                // "<arrow>", so the result is "<arrow>:20,NOTES,SYMBOL". A list without a comma
                // gets no NOTES.
                int firstColumnEnd = columns.indexOf(',');
                if (firstColumnEnd != -1) {
                    String firstColumn = columns.substring(0, firstColumnEnd);
                    int nameEnd = firstColumn.indexOf(':');
                    String name = nameEnd == -1 ? firstColumn : firstColumn.substring(0, nameEnd);
                    if (name.equalsIgnoreCase("<arrow>")) { // NON-NLS
                        // If first column is arrow then insert NOTES right after it.
                        columns = firstColumn + ",NOTES" + columns.substring(firstColumnEnd);
                    } else {
                        // If first column is not an arrow, then put NOTES as a first column.
                        columns = "NOTES," + columns;
                    }
                }
            }
        }
        if (!UserNotesCommon.isNotesOnTradeAllowed(cd)) {
            // Strips NOTES in both forms in which it can appear: with its stored width and as a
            // bare name.
            columns = columns.replace("NOTES:22:,", "");
            columns = columns.replace("NOTES,", "");
        }
        // contains is a substring test, so any column text that includes DETAILS prevents it from
        // being appended.
        if (!columns.contains("DETAILS")) {
            columns += ",DETAILS";
        }
        // Both visible models receive the same resolved layout.
        modelPreMigration.setPrimaryColumnInfoLayout(AccountStatementHelper.getActualColumns(cd, columns));
        modelPostMigration.setPrimaryColumnInfoLayout(AccountStatementHelper.getActualColumns(cd, columns));
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == CurrentAccountProperty.KEY) {
            // Each model's current layout is resolved again against the newly selected account.
            modelPreMigration.setPrimaryColumnInfoLayout(
                AccountStatementHelper.getActualColumns(cd, modelPreMigration.getPrimaryColumnInfoLayout()));
            modelPostMigration.setPrimaryColumnInfoLayout(
                AccountStatementHelper.getActualColumns(cd, modelPostMigration.getPrimaryColumnInfoLayout()));
        }
    }

    @NonNls
    @Override
    public String getLayoutName() {
        return "ORDER_HISTORY";
    }

    @Override
    public void accountHistoryChanged(AccountHistoryAgent agent) {
        // All three models are rebuilt from the same agent before the label and headers are
        // updated, since those updates read the new lists.
        modelPreMigration.accountHistoryChanged(agent);
        modelPostMigration.accountHistoryChanged(agent);
        exportModel.accountHistoryChanged(agent);
        migrationLabel.setVisible(isMigrated());
        // From here on, a header shows when its list has rows, regardless of the date range.
        tablePreMigration.setHeaderVisible(!modelPreMigration.getEntityList().isEmpty());
        tablePostMigration.setHeaderVisible(!modelPostMigration.getEntityList().isEmpty());
    }

}
