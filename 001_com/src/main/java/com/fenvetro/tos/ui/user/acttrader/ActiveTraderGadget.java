/*
 * Hosts an order-entry ladder (ActiveTraderPanel) for one symbol and keeps it in step with the
 * context's symbol property. Each symbol change tears down the old panel, keeping its zoom and
 * position-summary configuration, and builds a new one with a quote subscription for that symbol.
 * Mouse listeners on the buy/sell buttons preview a would-be order at the market, ask or bid price
 * while the pointer is over a button, and quote updates refresh that preview. Gadget state
 * (symbol, zoom, columns, markers, trade buttons, crosshair sync) is written to and read from a
 * Preferences node.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.acttrader.psummary.PositionSummaryConfig;
import com.fenvetro.tos.ui.user.acttrader.studymarkers.StudyMarkersConfig;
import com.fenvetro.tos.ui.user.alert.AlertLayout;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.CoreSupportGadgetFactory;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.gadgets.RefreshableGadget;
import com.fenvetro.tos.ui.user.gadgets.TradeGadget;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pstate.PositionCloseActionItem;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutAction;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutHandler;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutId;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutMap;
import com.fenvetro.tos.ui.user.simeditor.AnalysisLayout;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.util.DetachedFrameProperty;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

/**
 * Active trader gadget.
 */
public class ActiveTraderGadget extends RefreshableGadget implements PropertyListener, FullQuoteListener, ShortcutHandler {

    /**
     * The factory always passes standalone = false, so gadgets it creates neither bind their own
     * symbol key and group nor restore the symbol in configure.
     */
    public static final CoreSupportGadgetFactory<ActiveTraderGadget> FACTORY = cd -> new ActiveTraderGadget(cd, false);

    /**
     * Both keys are bound on the parent context by initParentLevelProperties, which also sets
     * LAST_HOVERED_PRICE to NaN; resetParentLevelProperties puts them back to false and NaN.
     */
    public static final BooleanKey VISIBLE = new BooleanKey();
    public static final PropertyKey<Double> LAST_HOVERED_PRICE = new PropertyKey<>();

    private static final Dimension MINIMUM_SIZE = new Dimension(150, 100);

    /**
     * Snapshot of the old panel's ConfigurationPoint, taken just before that panel is destroyed on
     * a symbol change and loaded into the next panel; stays null until a panel has been replaced
     * once.
     */
    private Preferences lastPositionSummaryConfiguration;
    /**
     * Carries the zoom level across panel rebuilds: it is read from the old model before destroy,
     * set by configure, and applied to a new panel's model on its first model init.
     */
    private int zoomingSteps;

    /**
     * Name of the origin branch for orders placed from this gadget.
     */
    public static final String ORIGIN_NAME = "active_trader_gadget";

    //region -------------- Properties --------------

    private static final Node<Integer> ZOOMING_STEPS = Node.ofInteger("ZOOMING_STEPS", Integer.valueOf(1));

    /**
     * {@link TosColumnList} configuration.
     */
    @NonNls
    private static final String COLUMNS = "COLUMNS";

    /**
     * Name of the child node under node() that holds the trade buttons panel settings in
     * storeConfiguration and configure.
     */
    @NonNls
    public static final String TRADE_BUTTONS_CONFIG = "TRADE_BUTTONS_CONFIG";
    //endregion


    private final boolean standalone;
    /**
     * Subscribed to the current symbol only, or to nothing when the symbol is null; quote
     * callbacks arrive in fullQuotesUpdated.
     */
    private final FullQuoteAgent fqa;
    private final InstrumentAgent instrumentAgent;

    /**
     * Null before the first symbol is set, while the symbol is null, and between teardown and
     * rebuild; every use outside propertyFired checks for null first.
     */
    private ActiveTraderPanel panel;
    private final JPanel centerArea;
    private final TradeButtonsPanel tradeButtonsPanel;
    /**
     * Holds the zoom shortcuts that panel.initShortcuts adds; propertyFired removes the three zoom
     * entries when their panel is destroyed.
     */
    private final ShortcutMap shortcuts = new ShortcutMap();

    private final TosColumnList columnList;
    /**
     * Keeps every listener attached to both button maps, so quote updates can reach them and
     * removeButtonListeners can detach them.
     */
    private final List<TraderButtonMouseListener> traderButtonMouseListeners = new ArrayList<>();

    private final StudyMarkersConfig studyMarkersConfig;
    private final AtAndChartCrosshairSyncConfig atAndChartCrosshairSyncConfig;

    /**
     * Order matters: both button maps, the configs and the content must exist before the listeners
     * at the end are added, because the symbol listener fires at once and builds the panel.
     */
    public ActiveTraderGadget(ContextDescriptor parentCd, boolean standalone) {
        super(parentCd, GadgetType.ACTIVETRADER);

        // Records ORIGIN_NAME as this context's order origin branch.
        OrderOriginPathManager.saveOriginBranch(cd, ORIGIN_NAME);

        this.standalone = standalone;
        this.fqa = new FullQuoteAgent(cd);
        this.instrumentAgent = new InstrumentAgent(cd);

        // Only a standalone gadget binds the symbol key and group in its own context.
        if (standalone)
            SymbolProperty.bindKeyAndGroup(cd);

        this.columnList = TosColumnListFactory.createColumnList(
                ActiveTraderColumn.getColumns(),
                ConfiguredEntityColumn.pack(ActiveTraderColumn.DEFAULT_COLUMNS)
        );

        centerArea = UIName.set(new JPanel(new BorderLayout()), "ActiveTraderGadget.1");

        // Every ButtonKey used in addMouseListeners must be in this map; the assert checks only
        // that the map is non-null, and only when assertions are enabled.
        Map<ButtonKey, JComponent> buttonByKey = TradeGadget.BUTTONS_KEY.getValue(cd);
        assert buttonByKey != null;
        addMouseListeners(buttonByKey);

        JPanel content = UIName.set(new JPanel(new BorderLayout()), "ActiveTraderGadget.2");
        content.add(centerArea);

        // The trade buttons panel has its own buttons, and these get the same hover-preview
        // listeners as the context's buttons.
        tradeButtonsPanel = new TradeButtonsPanel(cd, TradeButtonsPanel.Mode.ACTIVE_TRADER, "TRADE_BUTTONS", ActiveTraderMain.TRADE_GADGET_CONFIG.getConfig());
        addMouseListeners(tradeButtonsPanel.getButtonByKey());

        this.studyMarkersConfig = new StudyMarkersConfig(cd);
        // Built on the parent context, matching the SYNC_AT_AND_CHART_CROSSHAIR key that
        // initParentLevelProperties binds there.
        this.atAndChartCrosshairSyncConfig = new AtAndChartCrosshairSyncConfig(parentCd);

        // The trade buttons sit above the center area; the ladder panel is later placed in the
        // center area's CENTER slot.
        content.add(tradeButtonsPanel.getContent(), BorderLayout.NORTH);
        setContent(content);

        // The tab-dependent actions come from registerActions; the price-adjust and hand-cursor
        // actions below are registered whatever the tab.
        registerActions(cd);
        ActionRegistry.registerAction(cd, SymbolActionItem.AT_PRICE_ADJUST, new ActiveTraderAdjust());
        ActionRegistry.registerAction(cd, SymbolActionItem.AT_HAND_CURSOR, new ShowHandCursor());

        // IMPORTANT: Listeners must be installed after panel initialization
        fqa.setListener(this);

        // addAndFireListener calls propertyFired for the symbol right away, so the first panel is
        // built inside the constructor; the account and detached-frame keys react only to later
        // changes.
        cd.addAndFireListener(SymbolProperty.KEY, this);
        cd.addListener(CurrentAccountProperty.KEY, this);
        cd.addListener(DetachedFrameProperty.DETACHED_FRAME_ANCHOR, this);
    }

    /**
     * Sets up the keys on the parent context before gadgets use them; VISIBLE is bound here but
     * given no value.
     */
    public static void initParentLevelProperties(ContextDescriptor parentContext) {
        parentContext.bind(VISIBLE);
        parentContext.bind(LAST_HOVERED_PRICE);
        LAST_HOVERED_PRICE.setValue(parentContext, Double.NaN);
        parentContext.bind(AtAndChartCrosshairSyncConfig.SYNC_AT_AND_CHART_CROSSHAIR);
    }

    /**
     * Puts the parent-level keys back to their idle values: not visible, NaN hovered price,
     * crosshair sync off.
     */
    public static void resetParentLevelProperties(ContextDescriptor propertyContext) {
        VISIBLE.setValue(propertyContext, false);
        LAST_HOVERED_PRICE.setValue(propertyContext, Double.NaN);
        AtAndChartCrosshairSyncConfig.SYNC_AT_AND_CHART_CROSSHAIR.setValue(propertyContext, false);
    }


    /**
     * Maps each button to a side, order type and price source: BUY_ASK previews a BUY LIMIT at the
     * ask and SELL_BID a SELL LIMIT at the bid; for the two market buttons the ask flag is
     * ignored, since updatePrice uses the trade price for MARKET.
     */
    private void addMouseListeners(Map<ButtonKey, JComponent> buttonByKey) {
        // Trade this instrument (orders) >>
        addMouseListener(buttonByKey, ButtonKey.BUY_MKT, OrderSide.BUY, OrderType.MARKET, true);
        addMouseListener(buttonByKey, ButtonKey.SELL_MKT, OrderSide.SELL, OrderType.MARKET, false);
        addMouseListener(buttonByKey, ButtonKey.BUY_ASK, OrderSide.BUY, OrderType.LIMIT, true);
        addMouseListener(buttonByKey, ButtonKey.SELL_ASK, OrderSide.SELL, OrderType.LIMIT, true);
        addMouseListener(buttonByKey, ButtonKey.BUY_BID, OrderSide.BUY, OrderType.LIMIT, false);
        addMouseListener(buttonByKey, ButtonKey.SELL_BID, OrderSide.SELL, OrderType.LIMIT, false);
    }

    /**
     * In the alerts tab or the simulated trades tab none of these actions are registered;
     * otherwise the cancel and close-position actions are also moved into the SYMBOL group at
     * positions 310 and 311.
     */
    public static void registerActions(ContextDescriptor cd) {
        if (!(AlertLayout.IS_ALERTS_TAB.getValue(cd) || AnalysisLayout.IS_SIMULATED_TRADES_TAB.getValue(cd))) {
            ActionRegistry.registerAction(cd, SymbolActionItem.ASK, ActiveTraderActionItemWithOrderGroupTemplateNoOrderEntry.getBuyOrderActionItem(cd));
            ActionRegistry.registerAction(cd, SymbolActionItem.BID, ActiveTraderActionItemWithOrderGroupTemplateNoOrderEntry.getSellOrderActionItem(cd));
            ActionRegistry.registerAction(cd, SymbolActionItem.AT_PRICE_MARKER_BUY, new StudyPriceMarkerActionItem(cd, false));
            ActionRegistry.registerAction(cd, SymbolActionItem.AT_PRICE_MARKER_SELL, new StudyPriceMarkerActionItem(cd, true));
            ActionRegistry.registerAction(cd, SymbolActionItem.AT_CLOSE_POSITION, new PositionCloseActionItem(PositionActionItem.CREATE_NAME, OrderActionItem.MOVE_TO_EDITOR, true));

            ActionRegistry.relocateAction(cd, SymbolActionItem.AT_PRICE_CANCEL, ActionGroup.SYMBOL, 310);
            ActionRegistry.relocateAction(cd, SymbolActionItem.AT_CLOSE_POSITION, ActionGroup.SYMBOL, 311);
        }
    }

    /**
     * Fails with a NullPointerException when the key is missing from the map, since the button is
     * used without a check.
     */
    private void addMouseListener(Map<ButtonKey, JComponent> buttonByKey, ButtonKey buttonKey, OrderSide orderSide, OrderType orderType, boolean atAskPrice) {
        assert buttonByKey != null;
        JComponent button = buttonByKey.get(buttonKey);
        TraderButtonMouseListener buyMouseListener = new TraderButtonMouseListener(button, orderSide, orderType, atAskPrice);
        traderButtonMouseListeners.add(buyMouseListener);
        button.addMouseListener(buyMouseListener);
    }

    @Override
    public void refreshView() {
        centerView();
    }

    /**
     * Reacts to the symbol and detached-frame keys; the account key is registered but has no
     * branch here.
     */
    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == SymbolProperty.KEY) {
            // Teardown order: read the zoom and snapshot the panel's configuration from its own
            // context while it is still alive, then destroy it and drop the zoom shortcuts it
            // added.
            if (panel != null) {
                zoomingSteps = panel.getTablePanel().getActiveTraderModel().getZoomingSteps();
                centerArea.remove(panel);
                lastPositionSummaryConfiguration = new LayoutPreferences();
                ConfigurationPoint.KEY.getValue(panel.getContextDescriptor()).storeConfiguration(lastPositionSummaryConfiguration);
                panel.destroy();
                panel = null;
                shortcuts.remove(ShortcutId.ACTIVE_TRADER_ZOOM_IN);
                shortcuts.remove(ShortcutId.ACTIVE_TRADER_ZOOM_RESET);
                shortcuts.remove(ShortcutId.ACTIVE_TRADER_ZOOM_OUT);
            }

            try {
                String symbol = SymbolProperty.KEY.getValue(cd);
                // A null symbol clears the quote subscription and leaves panel null; the finally
                // block still repaints.
                if (symbol == null) {
                    fqa.setSubscription(Collections.<String>emptyList());
                    return;
                }

                fqa.setSubscription(Collections.singleton(symbol));

                // The reinit listener acts only on its first call with a live panel, so later
                // reinits and table resizes do not re-center the view or reset the zoom.
                panel = UIName.set(new ActiveTraderPanel(cd, new ModelReinitListener() {
                    private boolean isFirstInit = true;

                    @Override
                    public void onModelReinitOrTableResize() {
                        if (isFirstInit && panel != null) {
                            centerView();
                            updateInstrumentSubscription(getSymbol());
                            isFirstInit = false;
                            // Zoom is restored after centering, using the value saved from the
                            // previous panel or set by configure.
                            panel.getTablePanel().getActiveTraderModel().setZoomingSteps(zoomingSteps);
                        }
                    }

                    @Override
                    public void onAutoCenter() {
                        Threads.invokeLater(() -> {
                            if (panel != null && !panel.getTablePanel().isOrderDragging())
                                panel.getTablePanel().rebuildAndCenter();
                        });
                    }

                    // Only for options: the instrument agent's subscription is replaced by a
                    // one-element set holding the class symbol of the underlying; other
                    // instruments leave it as it was.
                    private void updateInstrumentSubscription(String instrumentSymbol) {
                        if (instrumentSymbol == null || instrumentSymbol.isEmpty())
                            return;
                        FullQuote fullQuote = fqa.getFullQuote(instrumentSymbol);
                        Instrument ins = fullQuote.getInstrument();
                        if (ins != null && ins.isOption()) {
                            Set<String> insClassSubscription = new HashSet<>();
                            String underlyingSymbol = ins.getUnderlyingSymbol();
                            insClassSubscription.add(InstrumentAgent.getClassSymbol(underlyingSymbol));
                            instrumentAgent.setSubscription(insClassSubscription);
                        }
                    }
                }, columnList), "ActiveTraderGadget.3");

                // configuration is loaded after creation of ActiveTraderPanel
                if (lastPositionSummaryConfiguration != null)
                    ConfigurationPoint.KEY.getValue(panel.getContextDescriptor()).loadConfiguration(lastPositionSummaryConfiguration);

                // Shortcuts are added after any earlier configuration has been loaded, and just
                // before the panel is shown.
                panel.initShortcuts(shortcuts);
                centerArea.add(panel, BorderLayout.CENTER);
            } finally {
                // Repaints on every path, including the early return for a null symbol.
                Util.trueRepaint(getRootContainer());
            }
        } else if (key == DetachedFrameProperty.DETACHED_FRAME_ANCHOR) {
            // Listeners are detached only when the anchor turns false; a true value does nothing.
            if (!DetachedFrameProperty.DETACHED_FRAME_ANCHOR.getValue(cd))
                removeButtonListeners();
        }
    }

    private void removeButtonListeners() {
        for (TraderButtonMouseListener listener : traderButtonMouseListeners) {
            listener.getButton().removeMouseListener(listener);
        }
    }

    public ActiveTraderPanel getActiveTraderPanel() {
        return panel;
    }

    /**
     * Does nothing when there is no panel.
     */
    private void centerView() {
        if (panel != null)
            panel.getTablePanel().centerView();
    }

    /**
     * The font size resolver is ignored; the result is always 150 by 100.
     */
    public Dimension calcMinimumSize(FontSizeResolver fontSizeResolver) {
        return MINIMUM_SIZE;
    }

    /**
     * Returns pipe-separated string representing columns configuration.
     */
    private String getColumnLayout() {
        // Produces the pipe-separated form that configure reads back through setColumnLayout.
        return columnList.storeColumnList();
    }

    /**
     * Sets pipe-separated string representing columns configuration.
     */
    private void setColumnLayout(String laf_string) {
        columnList.loadColumnList(ActiveTraderColumn.getColumns(), laf_string);
    }

    //region ================== Configuration ==================
    @Override
    public void storeConfiguration(Preferences node) {
        SymbolSelector.storeSymbolAndGroup(cd, node);
        if (panel != null) {
            node.put(ZOOMING_STEPS, Integer.valueOf(panel.getTablePanel().getActiveTraderModel().getZoomingSteps()));
        }
        node.put(COLUMNS, getColumnLayout());
        if (panel != null)
            PositionSummaryConfig.KEY.getValue(panel.getContextDescriptor()).storeConfiguration(node);
        studyMarkersConfig.storeConfiguration(node);
        tradeButtonsPanel.storeConfiguration(node.node(TRADE_BUTTONS_CONFIG), true);
        atAndChartCrosshairSyncConfig.storeConfiguration(node);
    }

    @Override
    public void configure(Preferences node) {
        // ZOOMING_STEPS defaults to 1 when the node lacks it.
        zoomingSteps = node.get(ZOOMING_STEPS);
        if (standalone)
            SymbolSelector.restoreSymbolAndGroup(cd, node);

        // With no panel the zoom stays in the field and is applied on the next panel's first model
        // init.
        if (panel != null) {
            ActiveTraderModel activeTraderModel = panel.getTablePanel().getActiveTraderModel();
            activeTraderModel.setZoomingSteps(zoomingSteps);
        }
        // Uses the packed default columns when the node has no COLUMNS entry.
        String columns = node.get(COLUMNS, ConfiguredEntityColumn.pack(ActiveTraderColumn.DEFAULT_COLUMNS));
        // Each exact "ORDER:300:F:F" becomes "ORDER:300" before loading, e.g. "A|ORDER:300:F:F|B"
        // becomes "A|ORDER:300|B".
        columns = columns.replace("ORDER:300:F:F", "ORDER:300");
        setColumnLayout(columns);
        if (panel != null)
            PositionSummaryConfig.KEY.getValue(panel.getContextDescriptor()).configure(node);
        studyMarkersConfig.loadConfiguration(node);
        tradeButtonsPanel.configure(node.node(TRADE_BUTTONS_CONFIG), true, false);
        atAndChartCrosshairSyncConfig.loadConfiguration(node);
    }

    /**
     * Returns the model's reference symbol rather than SymbolProperty, and null when no panel
     * exists.
     */
    private String getSymbol() {
        if (panel != null)
            return panel.getTablePanel().getActiveTraderModel().getRefSymbol();
        return null;
    }
    //endregion

    public void fullQuotesUpdated(FullQuoteUpdateType update_type, Map<String, FullQuote> updates) {
        // Quote updates matter here only for the symbol the ladder shows; each listener then
        // refreshes its preview only while hovered.
        if (updates.keySet().contains(getSymbol())) {
            for (TraderButtonMouseListener listener : traderButtonMouseListeners)
                listener.onQuoteUpdate();
        }

    }

    @Override
    public Collection<ShortcutAction> getShortcuts() {
        // Returns the map's values, so the set of shortcuts changes as panels are built and
        // destroyed.
        return shortcuts.values();
    }

    /**
     * Applies the given trade buttons configuration.
     */
    public void configureTradeButtons(Preferences node) {
        // Takes the given node directly, while configure passes the TRADE_BUTTONS_CONFIG child
        // node; both pass the same flags.
        tradeButtonsPanel.configure(node, true, false);
    }

    /**
     * Shows an order preview on the ladder while the pointer is over its button, and clears it
     * when the pointer leaves.
     */
    private class TraderButtonMouseListener extends MouseAdapter {
        private final JComponent button;
        private final OrderSide side;
        private final OrderType type;
        private final boolean atAskPrice;

        private boolean isShowing;

        TraderButtonMouseListener(JComponent button, OrderSide side, OrderType type, boolean atAskPrice) {
            this.button = button;
            this.side = side;
            this.type = type;
            this.atAskPrice = atAskPrice;
        }

        public JComponent getButton() {
            return button;
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            // The hover flag is set even when there is no panel, so quote updates can refresh the
            // preview once the pointer is over the button.
            isShowing = true;
            if (panel == null)
                return;
            updatePrice();
        }

        public void onQuoteUpdate() {
            if (isShowing) {
                updatePrice();
            }
        }

        /**
         * Picks the preview price from the model: for example SELL_ASK (LIMIT, ask flag true) uses
         * getAsk(), SELL_BID uses getBid(), and either market button uses getTradePrice().
         */
        private void updatePrice() {
            ActiveTraderTablePanel tablePanel = panel.getTablePanel();
            ActiveTraderModel model = tablePanel.getActiveTraderModel();
            double price = type == OrderType.MARKET ? model.getTradePrice() :
                    atAskPrice ? model.getAsk() : model.getBid();
            model.getPreview().updateStateByPrice(price, side, type);
            tablePanel.drawInvisibleOrders();
        }

        @Override
        public void mouseExited(MouseEvent e) {
            isShowing = false;
            if (panel == null)
                return;
            ActiveTraderTablePanel tablePanel = panel.getTablePanel();
            // Passing -1 and nulls clears the preview, and the redraw removes it from the ladder.
            tablePanel.getActiveTraderModel().getPreview().updateState(-1, null, null, null);
            tablePanel.drawInvisibleOrders();
        }

    }

    public interface EnableableButton {
        void updateState();
    }
}
