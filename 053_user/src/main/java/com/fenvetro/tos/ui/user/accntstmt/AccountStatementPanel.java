/*
 * Builds an account statement view and keeps it in step with the current account and date period.
 * The view has a header with a date-filter drop-down, a symbol selector and a dump button, above a
 * scrolling list of sections: cash balances, order and trade history, one securities section per
 * instrument group, in-conversion entries, profit and loss, and summaries. An
 * AccountStatementAgent holds the current account and is given this panel as its listener, and the
 * panel passes the account, positions and period on to the sections. Date changes go both ways: a
 * filter chosen in the popup is applied to a DaysModel, and date changes coming back are copied
 * into the popup, with a flag that stops that copy while the popup's own change is running. The
 * agent is activated and deactivated as the panel enters and leaves a visible hierarchy, and the
 * menu's export walks the same sections in display order.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.logging.Logging;
import com.fenvetro.nodetable.EntityFilter;
import com.fenvetro.nodetable.SortingModelListener;
import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.common.LabeledComponent;
import com.fenvetro.tos.ui.controls.popup.FormPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.user.accntstmt.filter.ResetAllFiltersKey;
import com.fenvetro.tos.ui.user.accntstmt.filter.dates.AccountStatementDateFilter;
import com.fenvetro.tos.ui.user.accntstmt.filter.dates.AccountStatementDateFilterNode;
import com.fenvetro.tos.ui.user.accntstmt.filter.dates.AccountStatementDateFilterPopupPanel;
import com.fenvetro.tos.ui.user.accntstmt.filter.dates.AccountStatementDateFilterUtil;
import com.fenvetro.tos.ui.user.accntstmt.forex.ForexCashBalancePanel;
import com.fenvetro.tos.ui.user.accntstmt.forex.ForexSummaryPanel;
import com.fenvetro.tos.ui.user.accntstmt.viewbalances.StatementEntityColumn;
import com.fenvetro.tos.ui.user.accntstmt.viewbalances.StatementNode;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.adjust.DumpAccountButton;
import com.fenvetro.tos.ui.user.alert.dialog.portfolio.CreatePortfolioAlertMenuItem;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountHistoryAgent;
import com.fenvetro.tos.ui.user.columns.BalanceEntityColumn;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.oeditor.PortfolioAlertActionItem;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.DisplayCurrencyProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.plaf.LazyMenuButton;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.ui.user.pstate.PLPositionHeaderEntityColumn;
import com.fenvetro.tos.ui.user.pstate.PositionStatementPanelUtil;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.CDUtil;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.DetachActionListener;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.PrintExport;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.dnd.DnDUtil;
import com.fenvetro.tos.ui.user.util.dnd.SymbolDropTarget;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.util.sselector.SymbolValidator;
import com.fenvetro.tos.ui.user.util.switcher.ColumnListDesc;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.Interval;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.tos.widgets.PanelList;
import com.fenvetro.tos.widgets.ViewWithTrailingIconFactory;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.jetbrains.annotations.NonNls;

/**
 * Serves as the positions source for its securities sections through updatePositions(panel), and
 * as the listener registered with its own statement agent.
 */
public class AccountStatementPanel extends AccountStatementLayoutPanel implements AccountPositionsProvider,
        AccountStatementAgent.AccountStatementListener {

    protected final Logging log = Logging.getLogging(getClass());

    private static final String TEXT_RESET_ALL_FILTERS =
            LocalizerHook.getString_u("usermonitor.accntstmt.AccountStatementPanel.TextResetAllFilters",
                    "Reset all filters");
    private static final String TEXT_SHOW_BY_SYMBOL =
            LocalizerHook.getString_u("usermonitor.accntstmt.AccountStatementPanel.TextShowBySymbol",
                    "Show by symbol:");
    private static final String TEXT_STATEMENT_FOR_ACCOUNT =
            LocalizerHook.getString_u("usermonitor.accntstmt.AccountStatementPanel.TextStatementForAccount",
                    "Statement for account %s");

    private static final String EQUITIES = LocalizerHook.getString_u("usermonitor.accntstmt.AccountStatementPanel.Equities",
            "Equities");
    private static final String OPTIONS = LocalizerHook.getString_u("usermonitor.accntstmt.AccountStatementPanel.Options",
            "Options");
    private static final String FUTURES = LocalizerHook.getString_u("usermonitor.accntstmt.AccountStatementPanel.Futures",
            "Futures");
    private static final String FUTURES_OPTIONS =
            LocalizerHook.getString_u("usermonitor.accntstmt.AccountStatementPanel.FuturesOptions",
                    "Futures Options");
    private static final String FOREX = LocalizerHook.getString_u("usermonitor.accntstmt.AccountStatementPanel.Forex",
            "Forex");
    private static final String OTHERS = LocalizerHook.getString_u("usermonitor.accntstmt.AccountStatementPanel.Others",
            "Others");
    private static final String IN_CONVERSION =
            LocalizerHook.getString_u("usermonitor.accntstmt.AccountStatementPanel.InConversion",
                    "In Conversion");
    private static final String PROFITS_AND_LOSSES =
            LocalizerHook.getString_u("usermonitor.accntstmt.AccountStatementPanel.ProfitsAndLosses",
                    "Profits and Losses");

    private static final String CASH_SWEEP_VEHICLE =
            LocalizerHook.getString_u("usermonitor.accntstmt.AccountStatementPanel.CashSweepVehicle",
                    "Cash & Sweep Vehicle");

    /**
     * Column key passed to the equities and P/L sections in the same argument slot that
     * OptionsPanel names nonRemovableColumns.
     */
    @NonNls
    private static final String DESCRIPTION = "DESCRIPTION";

    /**
     * Preferences key under which storeConfiguration saves the applied date filter and
     * loadConfiguration reads it back; the node is built with AccountStatementDateFilter.DEFAULT.
     */
    public static final Node<AccountStatementDateFilter> CONFIG_KEY =
            new AccountStatementDateFilterNode("AccountStatementDateFilter",
                    AccountStatementDateFilter.DEFAULT);

    /**
     * Child of the parent context, made in the constructor and detached again by cleanup. Most
     * sections share it; the cash, futures cash, order history and P/L sections get their own
     * child contexts.
     */
    protected final ContextDescriptor cd;
    /**
     * Given to the order and trade history panels; the date popup writes into it through
     * applyFilterFromPopup.
     */
    private DaysModel daysModel;

    private StaticSection header;

    private OrderHistoryPanel orderHistoryPanel;
    private TradeHistoryPanel tradeHistoryPanel;
    private InConversionPanel inConversionPanel;
    private PLSecuritiesPanel plPanel;

    /**
     * Fixed order used both when pushing positions and when exporting; it includes the
     * in-conversion and P/L sections as well as the instrument groups.
     */
    private List<? extends AbstractSecuritiesPanel<?>> securitiesPanels;
    /**
     * Every cash section, each of which receives the account, the period from correctDateRange and
     * a nonHardUpdate call on each account update.
     */
    private List<? extends AccountCashBalancePanel> cashBalancePanels;
    private ForexSummaryPanel forexSummaryPanel;
    private TosSummaryPanel tosSummaryPanel;
    private AccountStatementAgent statementAgent;

    private SymbolSelector symbolSelector;

    private final JPanel panelList;
    private JMenuItem resetAllFiltersMenuItem;

    private FlatDropDownButton filterSelector;
    private AccountStatementDateFilterPopupPanel dateFilterPanel;
    /**
     * Last filter applied from the popup. storeConfiguration saves this value, and the drop-down
     * reloads it into the popup before each opening.
     */
    private AccountStatementDateFilter dateFilter;
    /**
     * True only while applyFilterFromPopup is writing into daysModel; correctDateRange checks it
     * so that a date change caused by the popup is not written back into the popup.
     */
    private boolean applyingDatesFromPopup;
    private DumpAccountButton dumpAccountButton;

    private static final String ACCOUNT_STATEMENT_SINCE_THROUGH =
            LocalizerHook.getString_u("usermonitor.accntstmt.ExportAgent.AccountStatementSinceThrough",
                    "Account Statement for %1$s since %2$s through %3$s");
    private static final String ACCOUNT_STATEMENT_UNAVAILABLE_WARN =
            LocalizerHook.getString_u("usermonitor.accntstmt.ExportAgent.AccountStatementUnavailableWarn",
                    "Can't export - account statement is unavailable");

    /**
     * panelList is created before init because init adds every section to it.
     */
    public AccountStatementPanel(ContextDescriptor parentCD) {
        super(new BorderLayout());
        this.cd = new ContextDescriptor(parentCD);
        SymbolProperty.bindKeyAndGroup(cd);
        SymbolDropTarget.install(cd, this);
        // Records the origin branch for orders placed from this panel; initDetachedComponent
        // copies the root path into detached copies.
        OrderOriginPathManager.saveOriginBranch(cd, new String[] {"account_statement"});
        panelList = UIName.set(new PanelList(), "AccountStatementPanel.8");
        init();
    }

    /**
     * The order of steps matters. The reset-key listener is registered first but is fired only
     * near the end, after the date popup it uses exists. The agent is created before the sections
     * that take it, and it receives this panel as listener only after every section is built.
     */
    private void init() {
        initResetKey();

        // Built before the history panels, which take it in their constructors.
        this.daysModel = new DaysModel(cd);

        // init header
        this.symbolSelector = new SymbolSelector(cd, SymbolValidator.INSTRUMENT);
        DefaultTitlePanel topPanel = UIName.set(new DefaultTitlePanel(), "AccountStatementPanel.17");
        addElementsToTopPanel(topPanel);
        this.header = UIName.set(new StaticSection(topPanel), "AccountStatementPanel.5");

        // Created here because the cash balance and futures cash sections need it in their
        // constructors.
        this.statementAgent = new AccountStatementAgent(cd);

        NewCashBalancePanel balancePanel;
        // init cash balance panel
        panelList.add(balancePanel = createCashBalancePanel(new ContextDescriptor(cd), statementAgent));

        // init futures cash panel
        FuturesCashBalancePanel futuresCashBalancePanel;
        panelList.add(futuresCashBalancePanel = UIName.set(
                new FuturesCashBalancePanel(new ContextDescriptor(cd), statementAgent),
                "AccountStatementPanel.9"));

        TotalCashPanel totalCashPanel = UIName.set(new TotalCashPanel(cd), "AccountStatementPanel.13");
        panelList.add(totalCashPanel);

        // init forex cash panel
        ForexCashBalancePanel fxCashBalancePanel;
        panelList.add(fxCashBalancePanel = UIName.set(new ForexCashBalancePanel(cd), "AccountStatementPanel.10"));

        // The cash balance, futures cash, forex cash and total cash sections, in that order; this
        // is the order used for updates and export.
        cashBalancePanels = Util.asListWithoutNulls(balancePanel, futuresCashBalancePanel, fxCashBalancePanel,
                totalCashPanel);

        // Init history tables
        ContextDescriptor orderHistoryContextDescriptor = new ContextDescriptor(cd);
        // A separate child context lets the favorite action be hidden in the order history table
        // only, leaving it in the other sections.
        ActionRegistry.hideAction(orderHistoryContextDescriptor, SymbolActionItem.FAVORITE);
        panelList.add(orderHistoryPanel = UIName.set(
                new OrderHistoryPanel(orderHistoryContextDescriptor, daysModel), "AccountStatementPanel.16"));
        panelList.add(tradeHistoryPanel = UIName.set(new TradeHistoryPanel(cd, daysModel), "AccountStatementPanel.1"));

        // Init securities panels
        DefaultSecuritiesPanel equitiesPanel;
        // Each securities section gets two column layouts; for equities the second adds daily,
        // open and percent P/L plus account code and name. The section accepts
        // InstrumentType.EQUITY_VALUES.
        panelList.add(equitiesPanel =
                UIName.set(new DefaultSecuritiesPanel(cd, EQUITIES,
                                AccountStatementHelper.createHistoricSwitchableDesc(cd, BalanceEntityColumn.getColumns(),
                                        "I.SYMBOL:79:,DESCRIPTION:311::F,QTY:88:,TRADE_PRICE:90:,MARK_PRICE:74:,MARK_VALUE:86:,<arrow>:9:F:F",
                                        "I.SYMBOL:79:,DESCRIPTION:311::F,QTY:88:,TRADE_PRICE:90:,MARK_PRICE:74:,MARK_VALUE:86:,PL_DAY,PL_OPEN,PL_PERCENT:65:,ACCOUNT_CODE:85,ACCOUNT_NAME:85,<arrow>:9:F:F"),
                                "EQUITIES_COLUMN", DESCRIPTION, InstrumentType.EQUITY_VALUES, "equity_section"),
                        "AccountStatementPanel.7"
                ));

        DefaultSecuritiesPanel optionsPanel;
        // Accepts options that are not futures options, so a futures option appears only in the
        // futures options section below, never in both.
        panelList.add(optionsPanel = new OptionsPanel(cd, OPTIONS,
                AccountStatementHelper.createHistoricSwitchableDesc(cd, BalanceEntityColumn.getColumns(),
                        "I.SYMBOL_SPC:73:,I.OPTION_CODE:86::F,I.EXPIRATION:71:,I.STRIKE:69:,"
                                + "I.TYPE:43:,QTY:79:,TRADE_PRICE:98:,MARK_PRICE:83:,MARK_VALUE:82:,<arrow>:9:F:F",
                        "I.SYMBOL_SPC:73:,I.OPTION_CODE:86::F,I.EXPIRATION:71:,I.STRIKE:69:,"
                                + "I.TYPE:43:,QTY:79:,TRADE_PRICE:98:,MARK_PRICE:83:,MARK_VALUE:82:,PL_DAY,PL_OPEN,"
                                + "PL_PERCENT:65:,ACCOUNT_CODE:85,ACCOUNT_NAME:85,<arrow>:9:F:F"),
                "OPTIONS_COLUMN", "I.OPTION_CODE", buildOptionsFilter(), "options_section"));

        DefaultSecuritiesPanel futuresPanel;
        // Accepts only InstrumentType.FUTURE; its second layout adds mark value, open and percent
        // P/L and the account columns.
        panelList.add(futuresPanel = UIName.set(
                new DefaultSecuritiesPanel(cd, FUTURES,
                        AccountStatementHelper.createHistoricSwitchableDesc(cd, BalanceEntityColumn.getColumns(),
                                "I.SYMBOL:72:,DESCRIPTION:212:,I.SPC:51:,I.EXPIRATION:71:,QTY:83:,TRADE_PRICE:81:,"
                                        + "MARK_PRICE:79:,PL_DAY:79:,<arrow>:9:F:F",
                                "I.SYMBOL:72:,DESCRIPTION:212:,I.SPC:51:,I.EXPIRATION:71:,QTY:83:,TRADE_PRICE:81:,"
                                        + "MARK_PRICE:79:,PL_DAY:79:,MARK_VALUE,PL_OPEN,PL_PERCENT:65:,ACCOUNT_CODE:85,"
                                        + "ACCOUNT_NAME:85,<arrow>:9:F:F"), "FUTURES_COLUMN",
                        Collections.singletonList(InstrumentType.FUTURE), "futures_section"),
                "AccountStatementPanel.24"));

        DefaultSecuritiesPanel futuresOptionsPanel;
        // Uses the same column layouts as the options section but a filter that accepts only
        // futures options.
        panelList.add(futuresOptionsPanel = new OptionsPanel(cd, FUTURES_OPTIONS,
                AccountStatementHelper.createHistoricSwitchableDesc(cd, BalanceEntityColumn.getColumns(),
                        "I.SYMBOL_SPC:73:,I.OPTION_CODE:86::F,I.EXPIRATION:71:,I.STRIKE:69:,"
                                + "I.TYPE:43:,QTY:79:,TRADE_PRICE:98:,MARK_PRICE:83:,MARK_VALUE:82:,<arrow>:9:F:F",
                        "I.SYMBOL_SPC:73:,I.OPTION_CODE:86::F,I.EXPIRATION:71:,I.STRIKE:69:,"
                                + "I.TYPE:43:,QTY:79:,TRADE_PRICE:98:,MARK_PRICE:83:,MARK_VALUE:82:,PL_DAY,PL_OPEN,"
                                + "PL_PERCENT:65:,ACCOUNT_CODE:85,ACCOUNT_NAME:85,<arrow>:9:F:F"),
                "FUTURES_OPTIONS_COLUMN", "I.OPTION_CODE", buildFuturesOptionsFilter(), "futures_options_section"));

        DefaultSecuritiesPanel forexPanel;
        // Accepts only InstrumentType.FOREX; its second layout adds margin, the various forex P/L
        // columns and cost basis.
        panelList.add(forexPanel = UIName.set(new DefaultSecuritiesPanel(cd, FOREX,
                        AccountStatementHelper.createHistoricSwitchableDesc(cd, BalanceEntityColumn.getColumns(),
                                "I.SYMBOL:79:,DESCRIPTION:311:,QTY:88:,TRADE_PRICE:90:,MARK_PRICE:74:,FX_FPL:,<arrow>:9:F:F",
                                "I.SYMBOL:79:,DESCRIPTION:311:,QTY:88:,TRADE_PRICE:90:,MARK_PRICE:74:,FX_FPL:,MARK_VALUE,"
                                        + "PL_OPEN,PL_PERCENT,FX_MARGIN,FX_PL_YEAR,FX_UPL,FX_IN_CONV_PL,FX_SETTLED_PL,"
                                        + "FX_ROLL_PL,FX_COST_BASIS_PRICE:65:,ACCOUNT_CODE:85,ACCOUNT_NAME:85,<arrow>:9:F:F"),
                        "FOREX_COLUMN", Collections.singletonList(InstrumentType.FOREX), "forex_section"),
                "AccountStatementPanel.12"));

        DefaultSecuritiesPanel othersPanel;
        // Accepts manual, fund and bond instruments, minus money market ones, which
        // buildEntityFilter removes.
        panelList.add(othersPanel =
                UIName.set(new DefaultSecuritiesPanel(cd, OTHERS,
                                AccountStatementHelper.createHistoricSwitchableDesc(cd, BalanceEntityColumn.getColumns(),
                                        "I.SYMBOL:80:,DESCRIPTION:321:,QTY:79:,TRADE_PRICE:96:,MARK_PRICE:68:,MARK_VALUE:84:,<arrow>:9:F:F",
                                        "I.SYMBOL:80:,DESCRIPTION:321:,QTY:79:,TRADE_PRICE:96:,MARK_PRICE:68:,MARK_VALUE:84:,"
                                                + "I.TYPE,PL_DAY,PL_OPEN,PL_PERCENT:65:,ACCOUNT_CODE:85,ACCOUNT_NAME:85,<arrow>:9:F:F"),
                                "OTHERS_COLUMN", buildEntityFilter(
                                Arrays.asList(InstrumentType.MANUAL, InstrumentType.FUND, InstrumentType.BOND))),
                        "AccountStatementPanel.11"
                ));

        // Uses a plain ColumnListDesc.Default rather than the helper used by the other sections;
        // the second column list adds ORDER_TYPE.
        panelList.add(inConversionPanel = UIName.set(new InConversionPanel(cd, IN_CONVERSION,
                new ColumnListDesc.Default<>(InConversionEntityColumn.getColumns(),
                        "TIME:100:,CURRENCY:50:,SIDE:55:,BASE_CURRENCY_AMOUNT:70:,CONVERSION_RATE:70:,COUNTER_CURRENCY_AMOUNT:80:,SETTLEMENT_DATE:65:,STATUS:60:,<arrow>:9:F:F",
                        "TIME:100:,CURRENCY:50:,SIDE:55:,BASE_CURRENCY_AMOUNT:70:,CONVERSION_RATE:70:,COUNTER_CURRENCY_AMOUNT:80:,SETTLEMENT_DATE:65:,STATUS:60:,ORDER_TYPE:90:,<arrow>:9:F:F"),
                "IN_CONVERSION_COLUMN"), "AccountStatementPanel.3"));

        // Own child context so regional quotes can be hidden in the P/L table only.
        ContextDescriptor pLContextDescriptor = new ContextDescriptor(cd);
        ActionRegistry.hideAction(pLContextDescriptor, PositionActionItem.POSITION_REGIONAL_QUOTES);
        // Receives this panel as its positions provider and a type filter built from an empty type
        // list, which still removes money market instruments.
        panelList.add(plPanel = UIName.set(new PLSecuritiesPanel(pLContextDescriptor,
                        PROFITS_AND_LOSSES,
                        AccountStatementHelper.createHistoricSwitchableDesc(cd, PLPositionHeaderEntityColumn.getColumns(),
                                "SYMBOL:67:,DESCRIPTION:232::F,PL_OPEN:66:,PL_PERCENT:65:,PL_DAY:67:,PL_YEAR:78:,PL_DIFF:80:,MARGIN:82:,MARK_VALUE:86:,<arrow>:9:F:F",
                                AccountStatementHelper.PL_CUSTOM_COLUMNS),
                        "PL_COLUMN", DESCRIPTION, this,
                        buildEntityFilter(Collections.emptyList())),
                "AccountStatementPanel.22"));

        // Unmodifiable and in display order; updatePositions and export both iterate over it.
        securitiesPanels = Collections.unmodifiableList(
                Arrays.asList(equitiesPanel, optionsPanel, futuresPanel, futuresOptionsPanel, forexPanel, othersPanel, inConversionPanel, plPanel));

        panelList.add(forexSummaryPanel = UIName.set(new ForexSummaryPanel(cd), "AccountStatementPanel.25"));
        panelList.add(tosSummaryPanel = UIName.set(new TosSummaryPanel(cd), "AccountStatementPanel.15"));

        // Vertical scrolling only; the sections must fit the width because horizontal scrolling is
        // disabled.
        JScrollPane sp = UIName.set(new JScrollPane(ViewWithTrailingIconFactory.wrap(cd, panelList),
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "AccountStatementPanel.19");
        sp.setBorder(BorderFactory.createEmptyBorder());

        add(header, BorderLayout.NORTH);
        add(sp, BorderLayout.CENTER);

        // Created once and reused in every menu the lazy provider builds.
        resetAllFiltersMenuItem = createResetAllFiltersItem();
        // Runs after every section is in place, so the tables it handles already exist.
        DnDUtil.clearTableDropTargets(this);
        // Set default settings to account statement(all filters is empty)
        ResetAllFiltersKey.KEY.resetAllFilters(cd);

        // Registered only now, so callbacks from the agent can reach every section.
        statementAgent.initialize(this);

        // Ties the agent's activity to the panel being in a visible hierarchy: added or shown
        // activates it, removed or hidden deactivates it.
        this.addAncestorListener(new AncestorListener() {

            @Override
            public void ancestorAdded(AncestorEvent event) {
                statementAgent.activate();
            }

            @Override
            public void ancestorRemoved(AncestorEvent event) {
                statementAgent.deactivate();
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
            }
        });
    }

    /**
     * Detaches this panel's context from its parent context.
     */
    @Override
    public void cleanup() {
        cd.detachFromParent();
    }

    /**
     * Binds the reset key into this panel's context. The listener resets the date popup and clears
     * the selected symbol; it uses dateFilterPanel, so the key must not fire before
     * addElementsToTopPanel has run. It changes the popup only, not dateFilter or daysModel.
     */
    private void initResetKey() {
        cd.bind(ResetAllFiltersKey.KEY);
        cd.addListener(ResetAllFiltersKey.KEY, key -> {
            dateFilterPanel.resetFilter();
            SymbolProperty.KEY.setValue(cd, null);
        });
    }

    /**
     * Fires the reset through the context key rather than resetting fields directly, so every
     * listener registered on the key in this context runs.
     */
    private JMenuItem createResetAllFiltersItem() {
        JMenuItem item = UIName.set(new JMenuItem(TEXT_RESET_ALL_FILTERS), "AccountStatementPanel.4");
        item.addActionListener(e -> {
            ResetAllFiltersKey.KEY.resetAllFilters(cd);
        });
        return item;
    }

    /**
     * Fills the header. The popup's action applies its filter and then repacks the popup menu. If
     * DaysModel rejects the dates, the popup's restrictions are refreshed instead, and the
     * exception does not propagate.
     */
    private void addElementsToTopPanel(DefaultTitlePanel topPanel) {
        dateFilterPanel = UIName.set(new AccountStatementDateFilterPopupPanel(cd,
                AccountStatementDateFilter.DEFAULT), "AccountStatementPanel.14");
        dateFilterPanel.addActionListener(e -> {
            try {
                applyFilterFromPopup();
                filterSelector.getPopupMenu().pack();
            } catch (DaysModel.DaysModelException ex) {
                dateFilterPanel.updateRestrictions();
            }
        });
        // Before the popup opens, its restrictions are refreshed and the last applied filter is
        // loaded into it, so edits that were never applied do not show up on the next opening.
        filterSelector = UIName.set(new FlatDropDownButton() {

            protected void beforeAction() {
                dateFilterPanel.updateRestrictions();
                dateFilterPanel.applyFilter(dateFilter);
            }
        }, "AccountStatementPanel.20");
        filterSelector.setPopupMenu(UIName.set(new FormPopupMenu(dateFilterPanel), "AccountStatementPanel.18"));
        topPanel.addToTheLeft(filterSelector);
        topPanel.addToTheLeft(UIName.set(new LabeledComponent(TEXT_SHOW_BY_SYMBOL, symbolSelector.getSelectorComponent()),
                "AccountStatementPanel.21"));
        dumpAccountButton = UIName.set(new DumpAccountButton(cd), "AccountStatementPanel.27");
        topPanel.addToTheRight(dumpAccountButton);
    }

    /**
     * Changes only what the popup shows; dateFilter and daysModel stay untouched until
     * applyFilterFromPopup runs.
     */
    private void applyFilterToPopup(AccountStatementDateFilter filter) {
        dateFilterPanel.applyFilter(filter);
    }

    /**
     * Takes the popup's filter as the new dateFilter, shows its text on the drop-down button and
     * writes it into daysModel. The field and button text are updated before the write, and a
     * DaysModelException from the write reaches the caller.
     */
    private void applyFilterFromPopup() throws DaysModel.DaysModelException {
        applyingDatesFromPopup = true;
        this.dateFilter = dateFilterPanel.getFilter();
        filterSelector.setText(AccountStatementDateFilterUtil.getStringRepresentation(dateFilter));
        try {
            // A live filter sets a rolling days-back window, for example getDays() of 5 becomes
            // setDaysBackInterval(5); otherwise the filter's fixed start and end dates are
            // written.
            if (dateFilter.isLive()) {
                daysModel.setDaysBackInterval(dateFilter.getDays());
            } else {
                Interval<Date> newPeriod = AccountStatementDateFilterUtil.getFilterDates(dateFilter);
                daysModel.setDates(newPeriod.getStart(), newPeriod.getEnd());
            }
        } finally {
            applyingDatesFromPopup = false;
        }
    }

    /**
     * Builds the cash and sweep section with the statement columns from getColumns and the config
     * name CASH_BALANCE_COLUMN; the agent is passed through to the section.
     */
    private static NewCashBalancePanel createCashBalancePanel(
            ContextDescriptor cd,
            AccountStatementAgent statementAgent) {
        ColumnListDesc.Default<StatementNode> columns = getColumns(
                "EXEC_DATE:60::F,EXEC_TIME:60,TYPE:45,REFERENCE:70,"
                        + "DESCRIPTION:400,FEE:80,COMMISSION:80,AMOUNT:80,BALANCE:100", cd);
        String configName = "CASH_BALANCE_COLUMN";
        return UIName.set(new NewCashBalancePanel(cd, CASH_SWEEP_VEHICLE, columns, configName,
                statementAgent), "AccountStatementPanel.6");
    }

    /**
     * Uses the same string for both column lists. When the context allows EXTO trading a trade
     * date column is put first, so "EXEC_DATE:60::F,..." becomes
     * "TRADE_DATE:60::F,EXEC_DATE:60::F,...".
     */
    private static ColumnListDesc.Default<StatementNode> getColumns(String columns, ContextDescriptor cd) {
        if (CDUtil.isEXTOTradingAllowed(cd)) {
            columns = "TRADE_DATE:60::F," + columns;
        }
        return new ColumnListDesc.Default<>(
                StatementEntityColumn.getColumns(),
                columns, columns);
    }

    /**
     * Accepts what the type filter for the given types accepts, minus any money market instrument.
     */
    private static EntityFilter<Instrument> buildEntityFilter(
            final List<InstrumentType> instrumentTypes) {
        return new AbstractSecuritiesPanel.TypeFilter(instrumentTypes) {
            @Override
            public boolean accept(Instrument instrument) {
                return super.accept(instrument) && !instrument.isMoneyMarket();
            }
        };
    }

    /**
     * Accepts any future option, with no money market check.
     */
    private static EntityFilter<Instrument> buildFuturesOptionsFilter() {
        return instrument -> instrument.isFutureOption();
    }

    /**
     * Options minus futures options; together with the filter above, each option goes to exactly
     * one of the two options sections.
     */
    private static EntityFilter<Instrument> buildOptionsFilter() {
        return instrument -> instrument.isOption() && !instrument.isFutureOption();
    }

    /**
     * Runs only when the detached content is another AccountStatementPanel. It copies the date
     * state (only if the source layout is configured), the order origin path, the selected symbol
     * and the layout configuration, then hard-resets the copy so its sections load with the copied
     * settings.
     */
    @Override
    public void initDetachedComponent(AccountStatementLayout sourceLayout,
                                      AccountStatementLayout detachedLayout) {
        if (!(detachedLayout.getContent() instanceof AccountStatementPanel))
            return;

        AccountStatementPanel detachedComponent = (AccountStatementPanel) detachedLayout.getContent();
        if (sourceLayout.isConfigured()) {
            detachedComponent.daysModel.acceptState(daysModel);
        }
        OrderOriginPathManager.copyRootPath(cd, detachedComponent.cd);
        SymbolProperty.KEY.setValue(detachedComponent.cd, SymbolProperty.KEY.getValue(cd));
        sourceLayout.copyConfigurationTo(detachedLayout);
        detachedComponent.updateAccount(true);
    }


    /**
     * Refreshes the titles of the two history panels, called at the end of each account update.
     */
    private void updateHistoryTitles() {
        orderHistoryPanel.updateTitle();
        tradeHistoryPanel.updateTitle();
    }


    /**
     * Refreshes one section with the account's TOS positions; with no account the section gets an
     * empty list and a null account. Unlike the private updatePositions, this never uses the ALL
     * positions.
     */
    @Override
    public void updatePositions(AbstractSecuritiesPanel<?> panel) {
        Account account = statementAgent.getCurrentAccount();
        Currency currency = DisplayCurrencyProperty.KEY.getValue(cd);
        List<Position> positions = account == null
                ? Collections.emptyList()
                : PositionStatementPanelUtil.getNonNullPositions(
                        AccountStatementHelper.getAccountPositions(account, AccountSystem.TOS));
        panel.updatePositions(positions, account, currency);
    }

    /**
     * Passes the history change to the order history, trade history and in-conversion panels only;
     * the other sections are not notified here.
     */
    public void accountHistoryChanged(AccountHistoryAgent agent) {
        orderHistoryPanel.accountHistoryChanged(agent);
        tradeHistoryPanel.accountHistoryChanged(agent);
        inConversionPanel.accountHistoryChanged(agent);
    }

    /**
     * Saves the symbol group and the last applied filter, not any unapplied state left in the
     * popup.
     */
    @Override
    public void storeConfiguration(Preferences node) {
        SymbolSelector.storeGroup(cd, node);
        node.put(CONFIG_KEY, dateFilter);
    }

    /**
     * An empty node clears the symbol and resets the P/L section first. The stored filter is only
     * loaded into the popup; it becomes dateFilter at the next apply.
     */
    @Override
    public void loadConfiguration(Preferences node) {
        if (node.isEmpty()) {
            SymbolProperty.KEY.setValue(cd, null);
            plPanel.reset();
        }
        SymbolSelector.restoreGroup(cd, node);
        applyFilterToPopup(node.get(CONFIG_KEY));
    }


    /**
     * The only manage component is an expand label acting on the section list.
     */
    @Override
    public JComponent[] createManageComponents() {
        return new JComponent[] {
                TitlePanel.createExpandLabel(panelList)
        };
    }


    /**
     * Copies the new period only when the agent reports a trivial date interval; other date
     * changes are ignored here.
     */
    public void datesChanged() {
        if (statementAgent.isTrivialDateInterval()) {
            correctDateRange();
        }
    }

    /**
     * Reads the period from the context's DaysModel interval and gives it to each cash section.
     * Unless the popup caused the change, it also shows the period in the popup: a fixed from/to
     * filter when not live, otherwise a filter made from the history interval with a null end.
     */
    private void correctDateRange() {
        DaysModel.DateInterval interval = DaysModel.INTERVAL_KEY.getValue(cd);
        Date fromDate = interval.getSinceDate();
        Date toDate = interval.getToDate();

        for (AccountCashBalancePanel balancePanel : cashBalancePanels) {
            balancePanel.getAccountCashBalanceModel().setPeriod(fromDate, toDate);
        }

        if (!applyingDatesFromPopup) {
            AccountStatementDateFilter filter = !DaysModel.isLive(cd)
                    ? new AccountStatementDateFilter(fromDate, toDate)
                    : new AccountStatementDateFilter(daysModel.getHistoryInterval(), null);
            applyFilterToPopup(filter);
        }
    }

    /**
     * Always refreshes the title, cash sections, positions, history titles and dump button. A hard
     * reset also sets the account on the cash and summary sections, shows or hides the history
     * panels and enables or disables the drop-down.
     */
    public void updateAccount(boolean hardReset) {
        updateTitleLabel();
        Account account = statementAgent.getCurrentAccount();

        if (hardReset) {
            // An account counts as valid only if it exists and its id is above zero; for example
            // id 0 hides both history panels and disables the drop-down, yet the cash and summary
            // sections still receive that account.
            boolean validAccount = account != null && account.getAccountId() > 0;
            orderHistoryPanel.setVisible(validAccount);
            tradeHistoryPanel.setVisible(validAccount);
            filterSelector.setEnabled(validAccount);

            for (AccountCashBalancePanel balancePanel : cashBalancePanels) {
                balancePanel.getAccountCashBalanceModel().setAccount(account);
            }
            forexSummaryPanel.setAccount(account);
            tosSummaryPanel.setAccount(account);

            // For a valid account, the period is synced to the popup and then the popup's filter
            // is applied back, so daysModel and the popup agree.
            if (validAccount) {
                correctDateRange();
                try {
                    applyFilterFromPopup();
                } catch (DaysModel.DaysModelTimeException e) {
                    updateTitleLabel();
                    dateFilterPanel.updateRestrictions();
                } catch (DaysModel.DaysModelException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        // Runs on every update, hard or not, after any hard-reset changes to the account.
        for (AccountCashBalancePanel balancePanel : cashBalancePanels) {
            balancePanel.getAccountCashBalanceModel().nonHardUpdate();
        }

        updatePositions();
        updateHistoryTitles();
        dumpAccountButton.setAccount(account);
        Util.trueRepaint(this);
    }

    /**
     * Enables the drop-down again after a failed load, since a hard reset may have disabled it.
     */
    public void failLoadAccount() {
        filterSelector.setEnabled(true);
    }

    /**
     * The header text is set whether or not the account is valid; only the debug logging depends
     * on the account check.
     */
    public void updateTitleLabel() {
        Account account = statementAgent.getCurrentAccount();
        if (account != null && account.getAccountId() > 0) {
            log.debug("Account Informartion" + statementAgent.getCurrentAccount().getAccountKey());
            log.debug("Header Info " + String.format(TEXT_STATEMENT_FOR_ACCOUNT, getAccountGUIName()));
        } else {
            log.debug("Account Informartion : Mismatch of Account Displayed");
            log.debug("Header Info : Mismatch of Account Displayed");
        }
        header.setText(String.format(TEXT_STATEMENT_FOR_ACCOUNT, getAccountGUIName()));
    }

    /**
     * Passes a null identity when the context has no current account summary.
     */
    private String getAccountGUIName() {
        AccountSummary summary = AccountSummaryMapProperty.KEY.getCurrentAccountSummary(cd);
        return AccountStatementHelper.getAccountGUIName(cd, summary != null ? summary.getIdentity() : null);
    }

    /**
     * With no account, every section is cleared with an empty list. Otherwise the P/L section gets
     * the TOS positions along with the agent's historical account, and every other section gets
     * the ALL positions.
     */
    private void updatePositions() {
        Account account = statementAgent.getCurrentAccount();
        Currency currency = DisplayCurrencyProperty.KEY.getValue(cd);
        if (account == null) {
            for (AbstractSecuritiesPanel<?> panel : securitiesPanels) {
                panel.updatePositions(Collections.emptyList(), null, currency);
            }
        } else {
            List<Position> nonNullPositions = PositionStatementPanelUtil.getNonNullPositions(
                    AccountStatementHelper.getAccountPositions(account, AccountSystem.TOS));
            List<Position> totalNonNullPositions = PositionStatementPanelUtil.getNonNullPositions(
                    AccountStatementHelper.getAccountPositions(account, AccountSystem.ALL));

            // For a non-total account, the ALL positions are given the current account key; this
            // changes the Position objects themselves before any section sees them.
            if (!Util.isTotal(account)) {
                for (Position position : totalNonNullPositions) {
                    position.setAccountKey(account.getAccountKey());
                }
            }

            for (AbstractSecuritiesPanel<?> panel : securitiesPanels) {
                if (panel instanceof PLSecuritiesPanel) {
                    ((PLSecuritiesPanel) panel).setHistoricalAccount(statementAgent.getHistoricalAccount());
                    panel.updatePositions(nonNullPositions, account, currency);
                } else {
                    panel.updatePositions(totalNonNullPositions, account, currency);
                }
            }
        }
    }

    @Override
    public boolean isShowMenuButton() {
        return true;
    }

    /**
     * The menu is built lazily on each show. Each inner list is one group: an optional portfolio
     * alert item, reset filters, detach, then the print and export groups.
     */
    @Override
    public JComponent createMenuButton(DetachActionListener detachActionListener) {
        LazyMenuButton menuButton = UIName.set(new LazyMenuButton(), "AccountStatementPanel.23");

        menuButton.setProvider(() -> {
            List<List<JMenuItem>> items = new LinkedList<>();
            // The portfolio alert item appears only in the user GUI module, outside on-demand
            // mode, and when portfolio alerts are allowed for this context.
            if (CurrentModuleUtils.checkCurrentModule(UIModule.USERGUI)
                    && !OnDemandModeProperty.KEY.isOnDemand(cd)
                    && PortfolioAlertActionItem.portfolioAlertsAllowed(cd)) {
                items.add(Collections.singletonList((JMenuItem) UIName.set(
                        new CreatePortfolioAlertMenuItem(cd), "AccountStatementPanel.26")));
            }

            items.add(Collections.singletonList(resetAllFiltersMenuItem));
            items.add(Collections.singletonList(TitlePanel.createDetachMenuItem(detachActionListener)));
            // Creates new object on each menu show
            items.addAll(new PrintExport(cd, this, menuButton, new ExportAgent()).getAllMenuItemGroups());
            return items;
        });
        return menuButton;
    }

    /**
     * Gives the print and export actions a title, file name parts and content built from this
     * panel's current state.
     */
    private class ExportAgent implements Exportable {
        /**
         * Fills the since and through dates from the context's current DaysModel interval,
         * formatted with CommonFormatters.
         */
        public String getTitle() {
            DaysModel.DateInterval interval = DaysModel.INTERVAL_KEY.getValue(cd);
            return String.format(ACCOUNT_STATEMENT_SINCE_THROUGH,
                    getAccountGUIName(), CommonFormatters.formatDate(interval.getSinceDate()),
                    CommonFormatters.formatDate(interval.getToDate()));
        }

        @NonNls
        public String getFileNameSuffix() {
            return "AccountStatement";
        }

        /**
         * In live mode the file is stamped with the current trading time; otherwise with the end
         * of the chosen period.
         */
        public long getFileTimestamp() {
            return DaysModel.isLive(cd)
                    ? TradingTime.getMillis()
                    : DaysModel.INTERVAL_KEY.getValue(cd).getToDate().getTime();
        }

        /**
         * With no account it shows a warning and writes nothing. Otherwise it writes the cash
         * sections, the order and trade history for the selected symbol, each securities section,
         * then the account summary.
         */
        public void exportTo(Exporter exporter) {
            Account account = statementAgent.getCurrentAccount();
            if (account == null) {
                Dialogs.showWarning(AccountStatementPanel.this, ACCOUNT_STATEMENT_UNAVAILABLE_WARN);
                return;
            }
            for (AccountCashBalancePanel balancePanel : cashBalancePanels) {
                balancePanel.export(exporter);
            }
            orderHistoryPanel.export(symbolSelector.getSymbol(), exporter);
            tradeHistoryPanel.export(symbolSelector.getSymbol(), exporter);
            for (AbstractSecuritiesPanel<?> panel : securitiesPanels) {
                // The flag is true only for the in-conversion section.
                panel.export(exporter, panel instanceof InConversionPanel);
            }
            AccountExporter.exportAccountSummary(cd, account, exporter);
        }

        /**
         * Matches the null-account check in exportTo.
         */
        public boolean canExport() {
            return statementAgent.getCurrentAccount() != null;
        }
    }

    /**
     * Securities section for options and futures options. It is an inner class so its sorting
     * listener can read this panel's agent.
     */
    public class OptionsPanel extends DefaultSecuritiesPanel {

        OptionsPanel(ContextDescriptor cd, String name, ColumnListDesc<BalanceEntity> columnListDesc,
                     String configName, @NonNls String nonRemovableColumns, EntityFilter<Instrument> entityFilter,
                     String orderOriginBranchName) {
            super(cd, name, columnListDesc, configName, nonRemovableColumns, entityFilter, orderOriginBranchName);
        }

        /**
         * A threshold of 1 is passed to the base section's subtotal logic.
         */
        @Override
        protected int getSubtotalsThreshold() {
            return 1;
        }

        @Override
        protected boolean needHideBalance() {
            return true;
        }

        /**
         * After a sort, the section reloads with the ALL positions (empty with no account). The
         * ALL positions here do not get the account key reassignment done in the private
         * updatePositions.
         */
        @Override
        protected SortingModelListener<BalanceEntity> createSortingListener() {
            return model -> {
                Account account = statementAgent.getCurrentAccount();
                Currency currency = DisplayCurrencyProperty.KEY.getValue(cd);
                updatePositions(account == null
                        ? Collections.emptyList()
                        : PositionStatementPanelUtil.getNonNullPositions(
                                AccountStatementHelper.getAccountPositions(account, AccountSystem.ALL)),
                        account,
                        currency);
            };
        }
    }
}
