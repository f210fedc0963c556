/*
 * Shows a collapsible panel that lists the current account's covered-call rolling strategies in a
 * table, or a centered label when there are none. The constructor builds the table and scroll pane
 * first, then the title bar, whose view switcher and print/export button read that table.
 * Current-account changes, hard account resets and order updates for the current account all lead
 * to updateEntities, which rebuilds the list and resizes or hides the table. An anonymous
 * Exportable supplies the print/export title, file name and table contents from the same list and
 * table.
 */
package com.fenvetro.tos.ui.user.ccroller;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderChangeListener;
import com.fenvetro.tos.ui.user.obook.OrderBookPanel;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.plaf.MenuButton;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.ConfigurableDropDownPanel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.EntityExporter;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.PrintExport;
import com.fenvetro.tos.ui.user.util.switcher.ButtonViewSwitcher;
import com.fenvetro.tos.ui.user.util.switcher.ColumnListSwitcher;
import com.fenvetro.tos.ui.user.util.switcher.SwitchableView;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.tos.widgets.RubberScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collection;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NonNls;

public class RollingStrategiesPanel extends ConfigurableDropDownPanel implements PropertyListener, AccountListener, OrderChangeListener {
    private static final String TITLE = LocalizerHook.getString_u("userbase.ccroller.RollingStrategiesPanel.Title",
            "Rolling Strategies");
    public static final String NO_STRATEGIES = LocalizerHook.getString_u("userbase.ccroller.RollingStrategiesPanel.NoStrategies",
            "On this account there are no Rolling Strategies.");
    private static final String EXPORT_STRATEGIES_ACCOUNT_TIME = LocalizerHook.getString_u("userbase.ccroller.RollingStrategiesPanel.ExportStrategiesAccountTime",
            "Rolling Strategies for %1$s on %2$s");
    private static final String EXPORT_STRATEGIES_TIME = LocalizerHook.getString_u("userbase.ccroller.RollingStrategiesPanel.ExportStrategiesTime",
            "Rolling Strategies on %2$s");
    private static final String EXPORT_TABLE_CAPTION = LocalizerHook.getString_u("userbase.ccroller.RollingStrategiesPanel.ExportTableCaption",
            "Rolling Strategies");
    @NonNls
    private static final String EXPORT_FILE_SUFFIX = "Rolling Strategies";

    /**
     * Used as a row limit, not a column count: the scroll pane starts at ten rows tall and
     * updateEntities never lets it grow past ten rows.
     */
    private static final int COLUMNS_COUNT = 10;

    /**
     * Column layout handed to TosColumnListFactory together with the CCRollingStrategyColumn
     * definitions by the single-list createTable overload.
     */
    @NonNls
    public static final String COLUMNS = "Seahorse POSITION:20,EXPIRATION_DATE:7,STRIKE_PRICE:8,BEGIN:7,ORDER_PRICE:7,ACTIVE_TIME:8,MOVE_TO_MKT_TIME:10,STATUS:7,CANCEL:1,<arrow>::F";

    private final ContextDescriptor cd;
    private ArrayEntityList<CCRollingStrategy> strategiesList;
    private TosNodeTable<CCRollingStrategy> table;
    private RubberScrollPane scrollPane;

    private final JLabel noStrategiesLabel = UIName.set(
        new JLabel(NO_STRATEGIES),
        "RollingStrategiesPanel.7");

    public static TosNodeTable<CCRollingStrategy> createTable(ContextDescriptor cd, EntityList<CCRollingStrategy> strategiesList) {
        TosColumnList columnList = TosColumnListFactory.createColumnList(CCRollingStrategyColumn.getColumns(), COLUMNS);
        return createTable(cd, strategiesList, columnList);
    }

    /**
     * Static so other callers can build the same strategy table with their own list and column
     * layout.
     */
    public static TosNodeTable<CCRollingStrategy> createTable(ContextDescriptor cd, EntityList<CCRollingStrategy> strategiesList, TosColumnList columnList) {
        TosNodeTableModel<CCRollingStrategy> model = new TosNodeTableModel<>(cd, strategiesList, columnList);
        TosNodeTable<CCRollingStrategy> table = UIName.set(
            new TosNodeTable<>(cd, ActionGroup.STRATEGY, model),
            "RollingStrategiesPanel.1");
        // Rows start sorted descending on the POSITION column, and header dragging is off so
        // columns keep the order given in the column list.
        table.getSortingModel().setSorting((EntityColumn) CCRollingStrategyColumn.getColumns().get("POSITION"), SortingMode.DESC);
        table.getTableHeader().setReorderingAllowed(false);
        table.setRowSelectionAllowed(false); // should not allow user to change selection
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);  // ditto
        return table;
    }

    /**
     * Field initializers such as exportable and noStrategiesLabel run right after the super call,
     * so they already exist when createLayout and createTitle use them.
     */
    public RollingStrategiesPanel(ContextDescriptor cd) {
        super(
            cd,
            TITLE,
            UIName.set(new DefaultTitlePanel(), "RollingStrategiesPanel.5"),
            UIName.set(new JPanel(new BorderLayout()),"RollingStrategiesPanel.3"),
            "ROLLING_STRATEGIES");
        this.cd = cd;
        setExpandedByDefault(true);
        setExpanded(true);
        // createLayout must run before createTitle, because createTitle reads table's model and
        // would fail on a null table.
        createLayout();
        createTitle();

        // addListener does not fire at once; the first fill already happened in createLayout's
        // call to updateEntities.
        cd.addListener(CurrentAccountProperty.KEY, this);
        // The predicate limits account events to accounts whose key the current account key refers
        // to, and accountChanged then acts only on hard resets.
        new SingleAccountAgent(cd, (account) ->
            CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey())).setListener(this);
        new OrderAgent(cd).setUpdateListener(this);
    }

    private void createTitle() {
        DefaultTitlePanel titlePanel = (DefaultTitlePanel)getTitle();
        ColumnList columnList = table.getModel().getColumnList();
        // Lets the title button switch the table between the strategy columns and the order book's
        // column list.
        SwitchableView view = new ColumnListSwitcher(table.getModel(), columnList, OrderBookPanel.getOrderColumnList(cd));
        JButton switchButton = UIName.set(new FlatButton(), "RollingStrategiesPanel.2");
        ButtonViewSwitcher.install(cd, view, switchButton, 0);
        titlePanel.addToTheRight(switchButton);
        titlePanel.addToTheRight(createPrintExportMenuButton());
    }

    private Component createPrintExportMenuButton() {
        MenuButton printExportMenuButton = UIName.set(
            new MenuButton(),
            "RollingStrategiesPanel.6");
        // The print/export menu gets its title, file name and data from the exportable field
        // below.
        return printExportMenuButton.addAllGroups(new PrintExport(cd, this, exportable).getAllMenuItemGroups());
    }

    private void createLayout() {
        strategiesList = new ArrayEntityList<>();
        table = createTable(cd, strategiesList);

        // The initial maximum height of ten rows is replaced by updateEntities whenever strategies
        // exist.
        scrollPane = UIName.set(
            new RubberScrollPane(table, false, 0,
                COLUMNS_COUNT * LAFUtil.getRowHeight()),
            "RollingStrategiesPanel.4");
        scrollPane.getVerticalScrollBar().setUnitIncrement(10);
        // The table header is set as the scroll pane's column header view so it stays in place
        // while rows scroll.
        scrollPane.setColumnHeaderView(table.getTableHeader());

        noStrategiesLabel.setHorizontalAlignment(SwingConstants.CENTER);

        // Label and scroll pane share the content panel; updateEntities makes exactly one of them
        // visible.
        getContent().add(noStrategiesLabel, BorderLayout.NORTH);
        getContent().add(scrollPane, BorderLayout.CENTER);
        updateEntities();
    }

    @Override
    public void propertyFired(PropertyKey<?> sender) {
        if (sender == CurrentAccountProperty.KEY)
            updateEntities();
    }

    @Override
    public void accountChanged(boolean hard_reset, Account account, Set<String> affected_symbols) {
        if (hard_reset)
            updateEntities();
    }

    @Override
    public void ordersChanged(Collection<Integer> accountIds) {
        // Orders are reported by account ID, so the current account key is reduced to its ID
        // before the membership check.
        if (accountIds.contains(CurrentAccountProperty.KEY.getAccountKey(cd).getAccountId()))
            updateEntities();
    }

    /**
     * Builds a fresh list on each call and swaps it in with setEntities, so removed strategies
     * disappear from the table. With no current account it returns early and the table keeps
     * whatever it showed last.
     */
    private void updateEntities() {
        Account account = AccountAgent.getCurrentAccount(cd);
        if (account == null) {
            return;
        }
        EntityList<CCRollingStrategy> ccrStrategies = new ArrayEntityList<>();
        Collection<OrderStrategy> orderStrategies = account.getOrderBook().getOrderStrategies();
        for (OrderStrategy strategy : orderStrategies) {
            // The order book holds every kind of OrderStrategy; only CCRollingStrategy instances
            // are kept.
            if (strategy instanceof CCRollingStrategy)
                ccrStrategies.add((CCRollingStrategy)strategy);
        }
        strategiesList.setEntities(ccrStrategies);
        boolean haveStrategies = !ccrStrategies.isEmpty();
        if (haveStrategies) {
            // Height follows the row count up to COLUMNS_COUNT rows: 3 strategies give 3 row
            // heights and 15 strategies give 10, with scrolling for the rest. With no strategies
            // the height is left as is because the pane is hidden anyway.
            scrollPane.setMaxHeight((ccrStrategies.size() < COLUMNS_COUNT ? ccrStrategies.size() : COLUMNS_COUNT) * LAFUtil.getRowHeight());
        }
        scrollPane.setVisible(haveStrategies);
        noStrategiesLabel.setVisible(!haveStrategies);
    }

    private final Exportable exportable = new Exportable() {
        @Override
        public String getTitle() {
            // The title is stamped with trading time, while getFileTimestamp uses the system
            // clock.
            String tradingTime = CommonFormatters.formatDateTime(TradingTime.getMillis());
            String name;
            String format;
            AccountSummary as = AccountSummaryMapProperty.KEY.getCurrentAccountSummary(cd);
            // With an account summary, the title names the account, using the secure name in
            // privacy mode. Without one, the format uses only %2$s, so the empty name is ignored
            // and the result reads "Rolling Strategies on" followed by the time.
            if (as != null) {
                boolean privacy = PrivacyModeProperty.KEY.isPrivacy(cd);
                name = privacy ? as.getSecureGUIName() : as.getGUIName();
                format = EXPORT_STRATEGIES_ACCOUNT_TIME;
            } else {
                name = "";
                format = EXPORT_STRATEGIES_TIME;
            }
            return String.format(format, name, tradingTime);
        }

        @Override
        public String getFileNameSuffix() {
            return EXPORT_FILE_SUFFIX;
        }

        @Override
        public long getFileTimestamp() {
            return System.currentTimeMillis();
        }

        @Override
        public void exportTo(Exporter exporter) {
            // Nothing is written while the current account key is undefined, even if the table
            // still holds rows.
            if (!CurrentAccountProperty.KEY.getAccountKey(cd).isDefined())
                return;
            EntityExporter.exportTable(EXPORT_TABLE_CAPTION, table, exporter);
        }

        @Override
        public boolean canExport() {
            // The export action is offered only while the displayed list has at least one
            // strategy.
            return !strategiesList.isEmpty();
        }
    };
}
