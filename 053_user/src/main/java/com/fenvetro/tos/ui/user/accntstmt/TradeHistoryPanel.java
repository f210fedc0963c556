/*
 * Builds a collapsible trade-history section for the current account and splits its executions
 * into two tables at the account's migration time, with a centred date label between them. Three
 * models share one filled-prices model: one keeps executions at or before the migration time, one
 * keeps those after it, and an unfiltered one serves export and the order and fill counts in the
 * title. Account history updates go through accountHistoryChanged to all three models, and then
 * the label and headers are shown or hidden. A change of the current account re-reads the
 * migration time and recomputes the column layouts.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.popup.DetailsPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.centrals.accounts.AbstractAccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountHistoryAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountHistoryListener;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;
import com.fenvetro.tos.ui.user.columns.ExecutionDataNode;
import com.fenvetro.tos.ui.user.columns.ExecutionEntityColumn;
import com.fenvetro.tos.ui.user.columns.order.OrderEntityColumnUtil;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.oeditor.HistoricAllocationOrdersProvider;
import com.fenvetro.tos.ui.user.oeditor.LiveAllocationOrdersProvider;
import com.fenvetro.tos.ui.user.oeditor.ViewAllocationGroupActionItem;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pstate.grouping.MoveSymbolActionItem;
import com.fenvetro.tos.ui.user.tables.ColumnListConfigurator;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tactivity.FilledPricesPanel;
import com.fenvetro.tos.ui.user.tactivity.FilledPricesTableModel;
import com.fenvetro.tos.ui.user.tactivity.TradeActivityPanel;
import com.fenvetro.tos.ui.user.traderlog.UserNotesCommon;
import com.fenvetro.tos.ui.user.util.ConfigurableDropDownPanel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.PositionsSubgroupUiUtils;
import com.fenvetro.tos.ui.user.util.switcher.ButtonViewSwitcher;
import com.fenvetro.tos.ui.user.util.switcher.ViewSwitcher;
import com.fenvetro.tos.util.TimeDef;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ChoiceFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * <p>Panel for showing tradeHistory data block.</p>
 */
@NonNls
class TradeHistoryPanel extends ConfigurableDropDownPanel
    implements PropertyListener, AccountHistoryListener, ConfigurableLayout
{
    private static final long serialVersionUID = 4352266562165529143L;

    /**
     * Pattern with three slots; updateTitle gives each slot its own ChoiceFormat, for the colon,
     * the order text and the fill text.
     */
    private static final String TRADE_HISTORY = LocalizerHook
        .getString_u("usermonitor.accntstmt.TradeHistoryPanel.TradeHistory", "Trade History{0}{1}{2}");
    private static final String TRADE_HISTORY_ONE_ORDER = LocalizerHook
        .getString_u("usermonitor.accntstmt.TradeHistoryPanel.TradeHistoryOneOrder", " 1 order,");
    /**
     * When a ChoiceFormat result contains a brace, MessageFormat formats it again with the same
     * arguments, so {1, number} becomes the distinct order count.
     */
    private static final String TRADE_HISTORY_MULTIPLE_ORDERS = LocalizerHook
        .getString_u("usermonitor.accntstmt.TradeHistoryPanel.MultipleOrders", " {1, number} orders,");
    private static final String TRADE_HISTORY_ONE_FILL = LocalizerHook
        .getString_u("usermonitor.accntstmt.TradeHistoryPanel.TradeHistoryOneFill", " 1 fill");
    private static final String TRADE_HISTORY_MULTIPLE_FILLS = LocalizerHook
        .getString_u("usermonitor.accntstmt.TradeHistoryPanel.MultipleFills", " {2, number} fills");

    private static final String NAME = TRADE_HISTORY;
    private static final String AVERAGE_FILL_PRICES_TITLE = LocalizerHook
        .getString_u("usermonitor.accntstmt.TradeHistoryPanel.AverageFillPricesTitle", "Average Fill Prices");

    /**
     * Used only for the migration label, as month/day/year.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    private final ContextDescriptor cd;
    /**
     * The two split models decide which table shows an execution; exportModel sees every execution
     * and is the source for export and for the title counts.
     */
    private final HistoryModel<ExecutionDataNode> preMigrationModel, postMigrationModel, exportModel;
    private final ViewSwitcher viewSwitcherPre, viewSwitcherPost;
    private final JLabel migrationLabel;
    private final DaysModel daysModel;
    /**
     * Not final because propertyFired replaces it. The filter lambdas read this field on each
     * call, so a new value changes the split without rebuilding the models. It is 0 when the
     * current account cannot be found.
     */
    private long migrationTime;
    private final AbstractAccountAgent accountAgent;
    private final JTableHeader preHeader;
    private final JTableHeader postHeader;

    TradeHistoryPanel(ContextDescriptor parentCD, DaysModel daysModel) {
        super(parentCD, NAME, "TRADE_HISTORY");

        cd = ConfigurationPoint.bind(parentCD, this);

        this.daysModel = daysModel;

        // The agent matches the account whose id equals the current account id in this panel's
        // context. It must exist before readMigrationTime, which looks the account up through it.
        accountAgent = new SingleAccountAgent(cd, account ->
            account.getAccountId() == CurrentAccountProperty.KEY.getAccountId(cd));
        migrationTime = readMigrationTime();

        cd.bind(ViewAllocationGroupActionItem.ALLOCATION_ORDERS_PROVIDER_FACTORY_KEY);
        // The factory checks DaysModel.isLive on every call, so allocation groups opened from this
        // panel get live or historic orders depending on the day range at that moment.
        ViewAllocationGroupActionItem.ALLOCATION_ORDERS_PROVIDER_FACTORY_KEY
            .setValue(cd, (context, allocationGroup, listener) -> {
                if (DaysModel.isLive(cd)) {
                    return new LiveAllocationOrdersProvider(context, allocationGroup, listener);
                } else {
                    return new HistoricAllocationOrdersProvider(context, allocationGroup, listener);
                }
            });
        registerActions(parentCD);

        // Registered on the parent context, so account switches reach propertyFired.
        parentCD.addListener((PropertyKey) CurrentAccountProperty.KEY, this);

        OrderOriginPathManager.saveOriginBranch(cd, "trade_history_section");

        final FilledPricesTableModel filledPricesTableModel = new FilledPricesTableModel();

        // The two filters split at one instant. For example, with migrationTime 1000 an execution
        // at 1000 goes to the pre table and one at 1001 goes to the post table; with 0, only
        // non-positive times fall into the pre table.
        preMigrationModel = new AccountTradeHistoryModel(cd, filledPricesTableModel, createPatch(),
            ed -> ed.getTime() <= migrationTime);
        postMigrationModel = new AccountTradeHistoryModel(cd, filledPricesTableModel, createPatch(),
            ed -> ed.getTime() > migrationTime);
        exportModel = new AccountTradeHistoryModel(cd, filledPricesTableModel, createPatch());

        // Each table gets the other model's view as well, so the column configurator can act on
        // both.
        @SuppressWarnings("unchecked")
        final TosNodeTable<ExecutionDataNode> preMigrationTable = setupModelAndTable(preMigrationModel,
            postMigrationModel);
        @SuppressWarnings("unchecked")
        final TosNodeTable<ExecutionDataNode> postMigrationTable = setupModelAndTable(postMigrationModel,
            preMigrationModel);

        final DefaultTitlePanel titlePanel = UIName.set(new DefaultTitlePanel(), "TradeHistoryPanel.4");
        titlePanel.addToTheRight(getPricesButton(filledPricesTableModel));

        final JButton switchButton = UIName.set(new FlatButton(), "TradeHistoryPanel.1");
        viewSwitcherPre = ButtonViewSwitcher.install(parentCD, preMigrationModel.getView(), switchButton, 0);
        // The same switch button is passed to both installs, so one control sits in the title for
        // both views.
        viewSwitcherPost = ButtonViewSwitcher.install(parentCD, postMigrationModel.getView(), switchButton, 0);
        titlePanel.addToTheRight(switchButton);

        JPanel content = UIName.set(new JPanel(new EnhancedGridBagLayout()), "TradeHistoryPanel.6");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        // Created after migrationTime and daysModel are set, because building the label already
        // computes its text and visibility.
        migrationLabel = getMigrationDateLabel();
        // The headers are kept so accountHistoryChanged can hide one when its table is empty.
        preHeader = preMigrationTable.getTableHeader();
        postHeader = postMigrationTable.getTableHeader();
        // The tables are not in scroll panes, so their headers are added as rows of their own.
        // Each component takes a full-width row, stretched horizontally, in this order: pre
        // header, pre table, label, post header, post table.
        content.add(preMigrationTable.getTableHeader(), gbc);
        content.add(preMigrationTable, gbc);
        content.add(migrationLabel, gbc);
        content.add(postMigrationTable.getTableHeader(), gbc);
        content.add(postMigrationTable, gbc);

        setTitle(titlePanel);
        setContent(content);
        // Sets the first counts on the button before any history arrives.
        updateTitle();
    }

    @NotNull
    private TosNodeTable<ExecutionDataNode> setupModelAndTable(HistoryModel<ExecutionDataNode> model,
        HistoryModel<ExecutionDataNode> otherModel)
    {
        ArrowColumn.setStandardArrowHeader(model);

        // Any change in this model's list re-runs updateTitle, which counts from exportModel.
        model.getEntityList().addEntityListListener((list, changedEntities) -> {
            updateTitle();
        });

        TosNodeTable<ExecutionDataNode> table =
            new UserNotesCommon.WithUserNotesTable(cd, ActionGroup.ORDER, model);

        OrderEntityColumnUtil.configureTable(table);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Sorts oldest first by EXEC_TIME, the column that createPatch puts in place of TIME.
        table.getSortingModel().setSorting(ExecutionEntityColumn.getColumns().get("EXEC_TIME"), SortingMode.ASC);
        ColumnListConfigurator.installConfigurator(table, model.getView(), otherModel.getView(), NAME);
        return table;
    }

    @NotNull
    private static JButton getPricesButton(final FilledPricesTableModel filledPricesTableModel) {
        JButton showPricesButton = UIName.set(new FlatButton(TradeActivityPanel.SHOW_AVERAGE_FILL_PRICES),
            "TradeHistoryPanel.3");
        // Each click builds a new FilledPricesPanel over the shared model. Closing the popup
        // destroys that panel, so panels do not pile up across clicks.
        showPricesButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent me) {
                final FilledPricesPanel panel = UIName.set(new FilledPricesPanel(filledPricesTableModel),
                    "TradeHistoryPanel.5");

                final DetailsPopupMenu popupMenu = UIName
                    .set(new DetailsPopupMenu(AVERAGE_FILL_PRICES_TITLE, panel), "TradeHistoryPanel.2");
                popupMenu.setCloseListener(panel::destroy);

                SeahorsePopupUtil.popup(popupMenu, me.getComponent());
            }
        });
        return showPricesButton;
    }

    @NotNull
    private JLabel getMigrationDateLabel() {
        JLabel label = UIName.set(new JLabel(), "TradeHistoryPanel.MigrationLabel");
        label.setBackground(Color.WHITE);
        label.setForeground(Color.BLACK);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setFont(new Font(label.getFont().getName(), label.getFont().getStyle(), 12));
        updateMigrationLabel(label);
        return label;
    }

    private long readMigrationTime() {
        Account account = accountAgent.getAccount(CurrentAccountProperty.KEY.getAccountId(cd));
        // Falls back to 0 when the account is not known yet.
        return account != null ? account.getAccountProperties().getMigrationTime() : 0;
    }

    private void updateMigrationLabel(JLabel label) {
        // The date is taken in the server time zone and recomputed when the current account
        // changes.
        LocalDate migrationDate = LocalDate.ofInstant(Instant.ofEpochMilli(migrationTime),
            TimeDef.SERVER.getTimeZone().toZoneId());
        String dateString = migrationDate.format(DATE_FORMATTER);
        // Shown only when isMigrated finds the migration inside the selected day range.
        label.setText("--- Account migrated from TDA to Schwab on " + dateString + " ---");
        label.setVisible(isMigrated());
    }

    private void registerActions(ContextDescriptor cd) {
        // The move-symbol action is registered only for the new positions view.
        if (PositionsSubgroupUiUtils.isNewView(cd)) {
            MoveSymbolActionItem.register(cd, this);
        }
    }

    private AccountStatementHelper.Patch createPatch() {
        // Applied to the layout of each model. For example, "SYMBOL,TIME,PRICE" becomes
        // "SYMBOL,EXEC_TIME,PRICE". A TIME without a leading comma, as the first column, stays as
        // it is.
        return columnInfo -> {
            @NonNls String columns = AccountStatementHelper.getActualColumns(cd, columnInfo);
            return columns.replace(",TIME", ",EXEC_TIME");
        };
    }

    @Override
    public void updateUI() {
        // Swing can call updateUI from the superclass constructor before these fields are set,
        // which is why both null checks are needed.
        super.updateUI();

        if (preMigrationModel != null) {
            ArrowColumn.setStandardArrowHeader(preMigrationModel);
        }
        if (postMigrationModel != null) {
            ArrowColumn.setStandardArrowHeader(postMigrationModel);
        }
    }

    void export(String symbol, Exporter exporter) {
        AccountExporter.exportTradeHistory(symbol, exportModel, exporter);
    }

    /**
     * Worked example: 3 executions from 2 orders give the arguments {5, 2, 3}. The limits map 0 to
     * "", 1 to the singular and 2 or more to the plural, so the result is "Trade History: 2
     * orders, 3 fills". With no executions all three slots are empty.
     */
    void updateTitle() {
        final double[] limits = { 0, 1, 2 };
        final String[] colonStrings = { "", ":", ":" };
        final String[] orderStrings = { "", TRADE_HISTORY_ONE_ORDER, TRADE_HISTORY_MULTIPLE_ORDERS };
        final String[] fillStrings = { "", TRADE_HISTORY_ONE_FILL, TRADE_HISTORY_MULTIPLE_FILLS };

        final ChoiceFormat choiceFormColon = new ChoiceFormat(limits, colonStrings);
        final ChoiceFormat choiceFormOrder = new ChoiceFormat(limits, orderStrings);
        final ChoiceFormat choiceFormFill = new ChoiceFormat(limits, fillStrings);

        final Format[] formats = { choiceFormColon, choiceFormOrder, choiceFormFill };

        MessageFormat messageForm = new MessageFormat(TRADE_HISTORY);
        messageForm.setFormats(formats);

        // A set of order ids counts each order once, however many fills it has.
        final Set<Long> ids = new HashSet<>();
        final EntityList<ExecutionDataNode> list = exportModel.getEntityList();
        for (int i = 0; i < list.size(); i++) {
            ExecutionData data = list.get(i);
            ids.add(data.getOrderId());
        }

        int ordersCount = ids.size();
        int executionsCount = exportModel.getEntityList().size();
        // The first slot only needs to be non-zero when there is any data, so the sum of both
        // counts is used to pick the colon.
        Object[] messageArguments = { ordersCount + executionsCount, ordersCount, executionsCount };

        setButtonText(messageForm.format(messageArguments));
    }

    public void configure(Preferences node) {
        loadConfiguration(node);

        // Both switchers read the same preferences child, so they restore the same state.
        viewSwitcherPre.configure(node.node("TRADE_HISTORY_MODEL"));
        viewSwitcherPost.configure(node.node("TRADE_HISTORY_MODEL"));
    }

    public void storeConfiguration(Preferences node) {
        // Only the pre-migration layout is saved; loadConfiguration applies it to both split
        // models.
        node.put("TRADE_HISTORY_COLUMN", preMigrationModel.getPrimaryColumnInfoLayout());
    }

    public void loadConfiguration(Preferences node) {
        // A missing key gives null, and checkTableColumnSet then uses the default columns.
        checkTableColumnSet(node.get("TRADE_HISTORY_COLUMN", null));
    }

    @NonNls
    public String getLayoutName() {
        return "TRADE_HISTORY";
    }

    public void accountHistoryChanged(AccountHistoryAgent agent) {
        // Every model is updated before visibility is read, so the label and headers reflect the
        // new lists.
        preMigrationModel.accountHistoryChanged(agent);
        postMigrationModel.accountHistoryChanged(agent);
        exportModel.accountHistoryChanged(agent);
        migrationLabel.setVisible(isMigrated());
        // A header is hidden while its table has no rows, so an empty side takes no header space.
        preHeader.setVisible(!preMigrationModel.getEntityList().isEmpty());
        postHeader.setVisible(!postMigrationModel.getEntityList().isEmpty());
    }

    private boolean isMigrated() {
        // Both bounds are strict, so a migration exactly at the start or end of the range does not
        // show the label.
        return daysModel.getSinceDate().getTime() < migrationTime && migrationTime < daysModel.getToDate().getTime();
    }

    private void checkTableColumnSet(String cfgColumns) {
        // Legacy entries are converted against the allowed custom columns before the
        // context-specific layout is resolved. Both split models get the same result.
        final String cfg = cfgColumns != null
            ? cfgColumns
            : AccountTradeHistoryModel.TRADE_HISTORY_DEFAULT_COLUMNS;
        final String allowedList = AccountTradeHistoryModel.TRADE_HISTORY_CUSTOM_COLUMNS;
        @NonNls
        final String columns = AccountStatementHelper.getActualColumns(cd,
            AccountStatementHelper.convertLegacySpcAndPrice(cfg, allowedList));
        preMigrationModel.setPrimaryColumnInfoLayout(columns);
        postMigrationModel.setPrimaryColumnInfoLayout(columns);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == CurrentAccountProperty.KEY) {
            // On an account change, each model's layout is recomputed for the new context. The
            // migration time, split and label are recomputed too.
            migrationTime = readMigrationTime();
            updateMigrationLabel(migrationLabel);
            preMigrationModel
                .setPrimaryColumnInfoLayout(AccountStatementHelper.getActualColumns(cd, preMigrationModel.getPrimaryColumnInfoLayout()));
            postMigrationModel
                .setPrimaryColumnInfoLayout(AccountStatementHelper.getActualColumns(cd, postMigrationModel.getPrimaryColumnInfoLayout()));
        }
    }
}
