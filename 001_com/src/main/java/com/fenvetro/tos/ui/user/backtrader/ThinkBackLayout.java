/*
 * Builds the thinkBack tab, which has a status strip showing the chosen date and a day-type
 * message above two nested vertical split panes. The inner pane holds a quote sheet over a
 * simulated order editor, and the outer pane puts that pair over a collapsible underlying and P/L
 * chart. The constructor binds the ThinkBackState, symbol and active-symbol properties and
 * subscribes to them, while the widgets are built later by init through delayTillShown. Date or
 * symbol changes, and instrument events for the current symbol, refresh the status text.
 * Configuration restores and saves the symbol group and both divider positions, and detaching
 * builds a fresh tab from copied preferences and the current symbol.
 */
package com.fenvetro.tos.ui.user.backtrader;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.placeholder.tos.panel.TosEmptySymbolSelectorPlaceholderPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.actions.SymbolPropertyActionItem;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.centrals.quotes.HistoricalFullQuoteCentral;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.help.HelpLinkMenuItem;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderEditor;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorListener;
import com.fenvetro.tos.ui.user.oeditor.OrderSimilarActionItem;
import com.fenvetro.tos.ui.user.pcontext.ActiveSymbolsProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolGroupProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.plaf.MenuButton;
import com.fenvetro.tos.ui.user.qsheet.QSheetPanel;
import com.fenvetro.tos.ui.user.util.AlertActionItem;
import com.fenvetro.tos.ui.user.util.ConfigurableDropDownPanel;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachActionListener;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.PrintExport;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.util.SmartSplit;
import com.fenvetro.tos.ui.user.util.SymbolSendToActionItem;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.slide.divider.SlideStrategy;
import com.fenvetro.tos.ui.user.util.slide.orderentry.OrderEntrySliderModel;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.util.text.Constants;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.widgets.ViewWithTrailingIconFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.jetbrains.annotations.NonNls;

public class ThinkBackLayout extends ConfigurableTab implements PropertyListener, InstrumentListener,
    DetachableComponent, Resettable
{
    // ==================== static ====================

    public static final String FRAME_TITLE = LocalizerHook.getString_u("userbase.backtrader.ThinkBackLayout.FrameTitle",
        "Think Back");

    private static final String HELP = LocalizerHook.getString_u("userbase.backtrader.ThinkBackLayout.Help",
        "Help on thinkBack");
    @NonNls
    private static final String HELP_LINK = "http://help.example/center/video/videos/backtrader";

    private static final String UNDERLYING_PL_GRAPH_TITLE = LocalizerHook
        .getString_u("userbase.backtrader.ThinkBackLayout.UnderlyingPlGraphTitle", "Underlying & P/L Graph");

    public static final String THINK_BACK = LocalizerHook.getString_u("userbase.backtrader.ThinkBackLayout.ThinkBack",
        "thinkBack");

    private static final String TODAYS_LIVE_QUOTES = LocalizerHook
        .getString_u("userbase.backtrader.ThinkBackLayout.TodaysLiveQuotes", "Today's Live Quotes");

    private static final String NON_TRADING_DAY_LABEL = LocalizerHook
        .getString_u("userbase.backtrader.ThinkBackLayout.NonTradingDayLabel", "Non-Trading Day");

    private static final String NO_DATA = LocalizerHook.getString_u("userbase.backtrader.ThinkBackLayout.NoData",
        "No Data");

    private static final String TRADING_DAY_LABEL = LocalizerHook
        .getString_u("userbase.backtrader.ThinkBackLayout.TradingDayLabel", "Trading Day");

    /**
     * Colour for the status message in live, loading and trading-day states; NON_TRADING_DAY below
     * is used for the non-trading and no-data states.
     */
    private static final ResourceGetter<? extends ComponentColorScheme> TRADING_DAY =
        new SimpleForegroundLabelResourceGetter(ColorKey.D_113, ColorKey.B_206);

    private static final ResourceGetter<? extends ComponentColorScheme> NON_TRADING_DAY =
        new SimpleForegroundLabelResourceGetter(ColorKey.D_137, ColorKey.B_229);

    /**
     * Preference keys for the two divider positions; 250 and 400 match the locations init gives
     * the inner and outer splitters.
     */
    private static final Node<Integer> DIVIDER_1 = Node.ofInteger("DIVIDER1", 250);
    private static final Node<Integer> DIVIDER_2 = Node.ofInteger("DIVIDER2", 400);

    // ==================== private instance fields ====================

    private final ContextDescriptor cd;
    /**
     * The only widget created in the constructor; the editor panel, both splitters and pl are
     * assigned in init.
     */
    private final QSheetPanel qsheetPanel;
    private ThinkBackSimPanel orderEditorPanel;
    private JSplitPane splitterUnd;
    /**
     * Inner split with the quote sheet on top and the order editor below; splitterUnd nests it
     * above the chart drop-down.
     */
    private JSplitPane splitter;
    private final JLabel titleDate = UIName.set(new JLabel(), "ThinkBackLayout.11");
    private final CustomLabel titleMsg = UIName.set(new CustomLabel(), "ThinkBackLayout.3");
    private PlGraph pl;
    /**
     * Set only while loadConfiguration restores the symbol group and startup symbol, so editor
     * change callbacks during that restore do not reach pl.
     */
    private boolean isConfiguring;

    // ==================== constructor ====================

    public ThinkBackLayout(ContextDescriptor parentCD, boolean isLazy) {
        super(parentCD, LayoutType.THINKBACK, isLazy);
        // All later bindings, listeners and lookups use the context returned by the base class
        // rather than parentCD.
        cd = getContextDescriptor();

        // In a desktop context, the thinkBack symbol action under the detached-frame anchor is
        // pointed at this tab.
        if (DesktopUtils.isDesktop(cd)) {
            ActionRegistry.registerAction(DetachedFrame.DETACHED_CONTEXT_ANCHOR.getValue(cd), SymbolActionItem.THINKBACK,
                new SymbolPropertyActionItem(cd, this, THINK_BACK, false));
        }

        setLayout(new BorderLayout());

        // The agent is not kept in a field; it only routes instrument events to onInstrumentEvent.
        InstrumentAgent instrumentAgent = new InstrumentAgent(cd);
        instrumentAgent.setListener(this);

        // The state key is bound and listened to before setInitial assigns its starting value, and
        // the symbol key is listened to before bindKeyAndGroup links it to its group.
        cd.bind(ThinkBackState.KEY);
        cd.addListener(ThinkBackState.KEY, this);
        cd.addListener(SymbolProperty.KEY, this);
        ThinkBackState.setInitial(cd);
        SymbolProperty.bindKeyAndGroup(cd);
        cd.bind(ActiveSymbolsProperty.KEY);

        qsheetPanel = new QSheetPanel(cd, false, true, this);

        // The splitters, chart and editor are not built until init runs.
        delayTillShown(this::init);
    }

    // ==================== private instance methods ====================

    private void init() {
        // The callback checks pl for null because pl is only assigned after this panel exists, and
        // it stays silent while isConfiguring is set.
        orderEditorPanel =
            UIName.set(new ThinkBackSimPanel(cd, new OrderEditorListener() {
                @Override
                public void orderEditorDataChanged() {
                    if (pl != null && !isConfiguring)
                        pl.onOrderEditorDataChanged();
                }
            }), "ThinkBackLayout.7");
        // The P/L graph reads from the simulated editor, so it must be built after
        // orderEditorPanel.
        pl = new PlGraph(cd, orderEditorPanel);

        JPanel statusPanel = UIName.set(new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 1)), "ThinkBackLayout.6");
        statusPanel.add(titleDate);
        statusPanel.add(titleMsg);

        // The editor is published in the context under ORDER_EDITOR, where
        // ThinkBackOrderDeleteActionItem looks it up to remove orders.
        cd.bind(OrderEditor.ORDER_EDITOR);
        OrderEditor.ORDER_EDITOR.setValue(cd, orderEditorPanel);

        JComponent qsheetTab = qsheetPanel.getPanel();
        JComponent orderEditor = ViewWithTrailingIconFactory.wrap(cd, orderEditorPanel);

        // These minimum sizes bound how far the split dividers can be dragged toward each pane.
        qsheetTab.setMinimumSize(new Dimension(100, 100));
        orderEditor.setMinimumSize(new Dimension(100, 50));


        splitter =
            UIName.set(new JSplitPane(JSplitPane.VERTICAL_SPLIT, qsheetTab, orderEditor), "ThinkBackLayout.2");

        JPanel plPanel = pl.getChartPanel();
        // The chart panel is wrapped in a placeholder panel before it goes into the drop-down.
        JComponent undPanel = UIName.set(new TosEmptySymbolSelectorPlaceholderPanel(cd, plPanel, false), "ThinkBackLayout.10");
        undPanel.setMinimumSize(new Dimension(100, 100));
        ConfigurableDropDownPanel undDD =
            UIName.set(new ConfigurableDropDownPanel(cd, UNDERLYING_PL_GRAPH_TITLE, null, undPanel, null),
                "ThinkBackLayout.4");
        undDD.setExpandedByDefault(true);
        // The outer split puts the quote sheet and editor pair above the chart drop-down, with its
        // divider starting at 400.
        splitterUnd = UIName.set(new JSplitPane(JSplitPane.VERTICAL_SPLIT, splitter, undDD), "ThinkBackLayout.9");
        splitterUnd.setDividerLocation(400);

        // The header panel's height is what initChartDropDown subtracts to leave only the header
        // visible when the chart collapses.
        initChartDropDown(undDD.getComponentScrollableHeaderPanel(), undDD, splitterUnd);

        add(statusPanel, BorderLayout.NORTH);
        add(splitterUnd, BorderLayout.CENTER);

        // The inner divider starts at 250 before SmartSplit is installed with a 2/3 ratio.
        splitter.setDividerLocation(250);
        SmartSplit.install(splitter, 2. / 3);
    }

    // collapsing the chart moves the divider down to its header; expanding restores the saved location
    private static void initChartDropDown(JPanel title, DropDownPanel chart, JSplitPane splitPane) {
        // The chart starts expanded, so the first toggle normally collapses it and records a real
        // location in saved.
        chart.setExpanded(true);
        chart.addActionListener(new ActionListener() {
            // Divider location recorded at the last collapse; it stays 0 until the first collapse
            // happens.
            private int saved;

            @Override
            public void actionPerformed(ActionEvent e) {
                // On collapse the current location is saved and the divider moves to height minus
                // divider size minus header height. For example, 600 - 5 - 25 gives 570, which
                // leaves only the 25-pixel header showing.
                if (chart.isExpanded())
                    splitPane.setDividerLocation(saved);
                else {
                    saved = splitPane.getDividerLocation();
                    splitPane.setDividerLocation(
                        splitPane.getHeight() - splitPane.getDividerSize() - title.getHeight());
                }
            }
        });
    }

    // ==================== implementation of PropertyListener interface ====================

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // A change of either the time or the symbol rewrites both the date text and the status
        // message.
        if (key == ThinkBackState.KEY || key == SymbolProperty.KEY) {
            // When no historical time is set this falls back to the current time, so live mode
            // shows today's date.
            long time = ThinkBackState.getTimeOrNow(cd);
            // A new long-style format is made on each call, set to the server time zone so the
            // date shown is the server's day rather than the local one.
            DateFormat format = DateFormat.getDateInstance(DateFormat.LONG);
            format.setTimeZone(TimeDef.SERVER.getTimeZone());
            titleDate.setText("     " + format.format(new Date(time)));
            updateStatusMessage();
        }
    }

    // ==================== implementation of InstrumentListener interface ====================

    @Override
    public void onInstrumentEvent(InstrumentEvent e) {
        // Events for other symbols are ignored; only those listing the current symbol refresh the
        // status.
        if (e.getSymbols().contains(SymbolProperty.KEY.getValue(cd)))
            updateStatusMessage();
    }

    // ==================== private instance methods ====================

    private void updateStatusMessage() {
        // A time of 0 means no historical point is chosen, which is treated as live quotes on a
        // trading day.
        long quoteTime = ThinkBackState.KEY.getTime(cd);
        boolean isLive, isTrading;
        if (quoteTime == 0) {
            isLive = true;
            isTrading = true;
        } else {
            isLive = false;
            isTrading = TimeDef.SERVER.getByTime(quoteTime).isTrading();
        }
        String symbol = SymbolProperty.KEY.getValue(cd);
        HistoricalFullQuoteCentral central = HistoricalFullQuoteCentral.lookup(cd);
        // Without a historical quote central the status message is left unchanged.
        if (central == null)
            return;
        // The checks run in priority order: live first, then loading, non-trading day, no data,
        // and trading day last. For example, a loaded symbol at a time whose server day is not
        // trading shows the non-trading label followed directly by the data date. The loading and
        // no-data checks are skipped when no symbol is set.
        if (isLive) {
            titleMsg.setText(TODAYS_LIVE_QUOTES);
            titleMsg.setColorSchemeGetter(TRADING_DAY);
        } else if (symbol != null && !central.isLoaded(symbol, quoteTime)) {
            titleMsg.setText(Constants.LOADING);
            titleMsg.setColorSchemeGetter(TRADING_DAY);
        } else if (!isTrading) {
            titleMsg.setText(NON_TRADING_DAY_LABEL + central.getDataDate(symbol, quoteTime));
            titleMsg.setColorSchemeGetter(NON_TRADING_DAY);
        } else if (symbol != null && !central.hasData(symbol, quoteTime)) {
            titleMsg.setText(NO_DATA + central.getDataDate(symbol, quoteTime));
            titleMsg.setColorSchemeGetter(NON_TRADING_DAY);
        } else {
            titleMsg.setText(TRADING_DAY_LABEL);
            titleMsg.setColorSchemeGetter(TRADING_DAY);
        }
    }

    // ==================== implementation of Resettable interface ====================

    @Override
    public void reset() {
        // Both child panels are reset before the time returns to its initial state and the symbol
        // is cleared.
        qsheetPanel.reset();
        orderEditorPanel.reset();
        ThinkBackState.setInitial(cd);
        SymbolProperty.KEY.setValue(cd, null);
        // After the symbol is cleared, the symbol key is re-linked as the group key for this
        // context.
        SymbolGroupProperty.KEY.setSymbolGroupKey(cd, SymbolProperty.KEY);
    }

    // ==================== public static methods ====================

    public static void registerActions(ContextDescriptor cd) {
        // Binds each action key in this context to the given item. Most keys get null, and only
        // delete, similar and opposite order, and bid and ask get thinkBack-specific items.
        ActionRegistry.registerAction(cd, AlertActionItem.COMPOSE_ALERT, null);
        ActionRegistry.registerAction(cd, OrderActionItem.COPY, null);
        ActionRegistry.registerAction(cd, OrderActionItem.REGIONAL_QUOTES, null);
        ActionRegistry.registerAction(cd, OrderActionItem.MOVE_TO_SAVED, null);
        ActionRegistry.registerAction(cd, OrderActionItem.MOVE_GROUP_TO_SAVED, null);
        ActionRegistry.registerAction(cd, OrderActionItem.MOVE_TO_EDITOR, null);
        ActionRegistry.registerAction(cd, OrderActionItem.MOVE_TO_ANALYZE, null);
        ActionRegistry.registerAction(cd, OrderActionItem.ANALYZE_SIMILAR_TRADE, null);
        ActionRegistry.registerAction(cd, OrderActionItem.ANALYZE_OPPOSITE_TRADE, null);
        ActionRegistry.registerAction(cd, OrderActionItem.CONFIRM_AND_SEND, null);
        ActionRegistry.registerAction(cd, OrderActionItem.DELETE, new ThinkBackOrderDeleteActionItem());
        ActionRegistry.registerAction(cd, OrderActionItem.CREATE_SIMILAR_ORDER, OrderSimilarActionItem.SIMILAR_BACKTRADE);
        ActionRegistry.registerAction(cd, OrderActionItem.CREATE_OPPOSITE_ORDER, OrderSimilarActionItem.OPPOSITE_BACKTRADE);
        ActionRegistry.registerAction(cd, OrderActionItem.ORDER_DETAILS, null);
        ActionRegistry.registerAction(cd, OrderActionItem.SHARE_ORDER, null);

        // Clicking the bid simulates a sell and clicking the ask simulates a buy.
        ActionRegistry.registerAction(cd, SymbolActionItem.BID, ThinkBackSymbolOrderActionItem.SELL);
        ActionRegistry.registerAction(cd, SymbolActionItem.ASK, ThinkBackSymbolOrderActionItem.BUY);

        // Advanced symbol actions are unregistered first, then the listed symbol keys are
        // registered one by one.
        SymbolActionItem.unregisterAdvanced(cd);
        ActionRegistry.registerAction(cd, SymbolActionItem.LEVEL_II, null);
        ActionRegistry.registerAction(cd, SymbolActionItem.CHARTS2, null);
        ActionRegistry.registerAction(cd, SymbolActionItem.QUICK_CHART, null);
        ActionRegistry.registerAction(cd, SymbolActionItem.QUICK_QUOTE, null);
        ActionRegistry.registerAction(cd, SymbolActionItem.REGIONAL, null);
        ActionRegistry.registerAction(cd, SymbolActionItem.TOS_CHARTS, null);
        ActionRegistry.registerAction(cd, SymbolActionItem.FAVORITE, null);
        ActionRegistry.registerAction(cd, SymbolActionItem.ADJUST_POSITION, null);
        ActionRegistry.registerAction(cd, SymbolActionItem.ADJUST_CASH, null);
        ActionRegistry.registerAction(cd, SymbolActionItem.ADJUST_FOREX_CASH, null);

        ActionRegistry.registerAction(cd, SymbolActionItem.ALERT_DIALOG, null);
        ActionRegistry.registerAction(cd, SymbolActionItem.MONITOR, null);
        ActionRegistry.registerAction(cd, SymbolActionItem.THINKBACK, null);
        ActionRegistry.registerAction(cd, SymbolActionItem.TRADE, null);
        ActionRegistry.registerAction(cd, SymbolActionItem.ALERTS, null);
        ActionRegistry.registerAction(cd, SymbolActionItem.ANALYZE, null);
        ActionRegistry.registerAction(cd, SymbolActionItem.NEWS, null);
        ActionRegistry.registerAction(cd, SymbolActionItem.SLIDER_UP, null);

        // The same null registration is applied to every send-to key.
        for (ActionKey key : SymbolSendToActionItem.KEYS)
            ActionRegistry.registerAction(cd, key, null);

        ActionRegistry.registerAction(cd, PositionActionItem.ADJUST_CASH, null);
        ActionRegistry.registerAction(cd, PositionActionItem.ADJUST_POSITION, null);
        ActionRegistry.registerAction(cd, PositionActionItem.ADJUST_FOREX_CASH, null);
        ActionRegistry.registerAction(cd, PositionActionItem.POSITION_REGIONAL_QUOTES, null);
        ActionRegistry.registerAction(cd, PositionActionItem.RESET_POSITION, null);
        ActionRegistry.registerAction(cd, PositionActionItem.VIEW_ORDERS, null);
        ActionRegistry.registerAction(cd, PositionActionItem.VIEW_TRADES, null);
        ActionRegistry.registerAction(cd, PositionActionItem.VIEW_ALERTS, null);

        // These three symbol actions are hidden rather than re-registered.
        ActionRegistry.hideAction(cd, SymbolActionItem.COMPANY_PROFILE);
        ActionRegistry.hideAction(cd, SymbolActionItem.FUNDAMENTALS);
        ActionRegistry.hideAction(cd, SymbolActionItem.EARNINGS);

        // Notes stays in the symbol group but its weight is raised by 100.
        ActionRegistry.relocateAction(cd, SymbolActionItem.NOTES, ActionGroup.SYMBOL,
            SymbolActionItem.NOTES.getWeight() + 100);
    }

    // ==================== overrides of DetachableComponent interface ====================

    @Override
    @SuppressWarnings({"unchecked"})
    public ThinkBackLayout detachComponent(ContextDescriptor cd) {
        // A non-lazy copy is made, and the parameter cd is then repointed at the copy's own
        // context. Later writes to cd therefore hit the new tab, while this.cd still reads from
        // the original.
        ThinkBackLayout layout = UIName.set(new ThinkBackLayout(cd, false), "ThinkBackLayout.1");
        cd = layout.cd;

        // The current layout is copied by storing it into fresh preferences and configuring the
        // new tab from them.
        LayoutPreferences prefs = new LayoutPreferences();
        storeConfiguration(prefs);
        layout.configure(prefs);

        // The current symbol is copied after configure, so it replaces any symbol the restore
        // applied.
        SymbolProperty.KEY.setValue(cd, SymbolProperty.KEY.getValue(this.cd));

        layout.setSize(getSize());
        layout.updatePanelLayoutKey();

        return layout;
    }

    @Override
    public void configure(Preferences node) {
        // Own settings, including the symbol group and dividers, load first; the quote sheet and
        // editor are then configured from the same node.
        loadConfiguration(node);
        qsheetPanel.configure(node);
        orderEditorPanel.configure(node);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // Empty preferences clear the symbol so a fresh tab starts without one.
        if (node.isEmpty()) {
            SymbolProperty.KEY.setValue(cd, null);
        }
        // The charting is rebuilt before the base class loads its part of the configuration.
        pl.recreateCharting();
        super.loadConfiguration(node);
        // The flag brackets only the group and startup-symbol restore, which suppresses P/L
        // updates from editor changes made during it.
        isConfiguring = true;
        SymbolSelector.restoreGroup(cd, node);
        AbstractStartOptionsManager.applyStartupSymbol(cd);
        isConfiguring = false;
        // Dividers are placed after the symbol restore, using the DIVIDER keys.
        splitter.setDividerLocation(node.get(DIVIDER_1));
        splitterUnd.setDividerLocation(node.get(DIVIDER_2));
    }

    @Override
    public void storeConfiguration(@NonNls Preferences node) {
        super.storeConfiguration(node);
        // The symbol group and divider positions are written only once the tab is configured; the
        // base settings are always stored.
        if (isConfigured()) {
            SymbolSelector.storeGroup(cd, node);
            node.put(DIVIDER_1, splitter.getDividerLocation());
            node.put(DIVIDER_2, splitterUnd.getDividerLocation());
        }
    }

    /**
     * The tab accepts dropped symbols and shows the menu button, while the reset and detach
     * buttons are hidden because the menu offers both actions.
     */
    @Override
    public boolean isSymbolDropTarget() {
        return true;
    }

    @Override
    public boolean isShowResetButton() {
        return false;
    }

    @Override
    public boolean isShowDetachButton() {
        return false;
    }

    @Override
    public boolean isShowMenuButton() {
        return true;
    }

    @Override
    public JComponent getMenuButton(DetachActionListener detachActionListener) {
        // The menu has a help link, reset and detach items, and print/export groups for the quote
        // sheet.
        MenuButton menuButton = UIName.set(new MenuButton(), "ThinkBackLayout.8");

        menuButton
            .addGroup(UIName.set(new HelpLinkMenuItem(HELP, HELP_LINK), "ThinkBackLayout.5"));

        menuButton.addGroup(TitlePanel.createResetMenuItem(this, menuButton));
        menuButton.addGroup(TitlePanel.createDetachMenuItem(detachActionListener));
        menuButton.addAllGroups(
            new PrintExport(cd, qsheetPanel.getPanel(), menuButton, qsheetPanel, false).getAllMenuItemGroups());

        return menuButton;
    }

    @Override
    protected OrderEntrySliderModel createOrderEntrySliderModel() {
        // Order entry sliding uses the smooth, always-resize divider strategy.
        return new OrderEntrySliderModel(SlideStrategy.SMOOTH_ALWAYS_RESIZE);
    }
}
