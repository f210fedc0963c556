/*
 * Hosts several gadgets in one panel that share a single symbol selector and context descriptor.
 * Visible items from a GridModel are laid out either as nested split panes or, when the panel
 * drops below a minimum size, as one compact component for the default type. A sidebar lists the
 * item types. Toggling one creates or destroys that item's gadget, applies or stores its
 * preferences, and rebuilds the content. Each rebuild recomputes the quote price type, refills the
 * main panel and the selector header, re-publishes this gadget under KEY and schedules a refresh
 * of refreshable gadgets. The node given to loadConfiguration or storeConfiguration is kept and
 * reused by later sidebar toggles and type switches.
 */
package com.fenvetro.tos.ui.user.util.composite;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.analytics.order.OrderOriginAction;
import com.fenvetro.tos.clientbase.util.UIUtil;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.enums.InstrumentNamespace;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.placeholder.tos.panel.TosEmptySymbolSelectorPlaceholderPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionItem;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.acttrader.ATConfigurationModel;
import com.fenvetro.tos.ui.user.acttrader.ActiveTraderActionItemWithOrderGroupTemplate;
import com.fenvetro.tos.ui.user.acttrader.ActiveTraderCancelAllAtPrice;
import com.fenvetro.tos.ui.user.acttrader.ActiveTraderGadget;
import com.fenvetro.tos.ui.user.acttrader.NetPosition;
import com.fenvetro.tos.ui.user.acttrader.OrderSetupPanel;
import com.fenvetro.tos.ui.user.acttrader.QtyControl;
import com.fenvetro.tos.ui.user.centrals.quotes.QuotePriceType;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.config.SelfConfigurable;
import com.fenvetro.tos.ui.user.gadgets.AbstractGadget;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.gadgets.GadgetTypePermissionResolver;
import com.fenvetro.tos.ui.user.gadgets.RefreshableGadget;
import com.fenvetro.tos.ui.user.gadgets.TradeGadget;
import com.fenvetro.tos.ui.user.gadgets.TradeGadgetConfig;
import com.fenvetro.tos.ui.user.oeditor.MenuSwitchingActionItem;
import com.fenvetro.tos.ui.user.pcontext.ChartPriceTypeProperty;
import com.fenvetro.tos.ui.user.pcontext.QuotePriceTypeProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.plaf.Direction;
import com.fenvetro.tos.ui.user.qsheet.EasyToBorrowLabel;
import com.fenvetro.tos.ui.user.qsheet.ExtoLabel;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutAction;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutHandler;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;
import com.fenvetro.tos.ui.user.techchart.TosChartActionItem;
import com.fenvetro.tos.ui.user.techchart.TosChartDrawingsActionItem;
import com.fenvetro.tos.ui.user.techchart.TosChartStudiesActionItem;
import com.fenvetro.tos.ui.user.techchart.TosChartStylesActionItem;
import com.fenvetro.tos.ui.user.util.EmptyStatePanelProvider;
import com.fenvetro.tos.ui.user.util.GridPanelAllocator;
import com.fenvetro.tos.ui.user.util.PreferencesConstants;
import com.fenvetro.tos.ui.user.util.QuantityUpDownModel;
import com.fenvetro.tos.ui.user.util.SymbolSelectorShowToolTipAction;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.widgets.MultiSplitPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Registers itself as listener of its own sidebar in createSideBar, so sidebar clicks reach
 * executeCommand. As a ShortcutHandler it merges the shortcuts of the visible gadgets and the
 * trade gadget.
 */
public class CompositeGadget extends AbstractGadget implements SelfConfigurable, ShortcutHandler, SideBarListener<ItemType> {

    /**
     * Allows to set default sidebar state by pcontext
     */
    public static final PropertyKey<Boolean> DEFAULT_SIDEBAR_ACTIVE = new PropertyKey<>(Boolean.class);

    /**
     * Allows to set default symbol selector namespace by pcontext
     */
    public static final PropertyKey<InstrumentNamespace> SYMBOL_SELECTOR_NAMESPACE = new PropertyKey<>(InstrumentNamespace.class);

    /**
     * Set by updateManagePanel to true only while the ItemType.CHARTS item is visible, and false
     * otherwise.
     */
    public static final BooleanKey FIRST_CHART_ENABLED = new BooleanKey();

    /**
     * If the content is narrower than MIN_GADGET_WIDTH or shorter than MIN_GADGET_HEIGHT, the
     * gadget switches to compact mode. For example, 399x600 is compact, while 400x275 is not.
     */
    public static final int MIN_GADGET_WIDTH = 400;
    public static final int MIN_GADGET_HEIGHT = 275;
    /**
     * Bound in initBindings and set to this instance there. It is set again at the end of every
     * rebuildContent call that gets past its parent check.
     */
    public static final PropertyKey<CompositeGadget> KEY = new AlwaysFirePropertyKey<>(false);

    private final GridModel model;
    private final TosSideBar<ItemType> sidebar;
    /**
     * Last node passed to loadConfiguration or storeConfiguration. While it is null, sidebar
     * toggles and switchToType create or destroy gadgets without reading or writing any
     * preferences.
     */
    private Preferences preferences;
    private final ContextDescriptor cd;
    private JPanel symbolSelectorManagePanel;
    protected final DescriptiveSymbolSelector symbolSelector;
    private final JPanel infoLine;
    private final JPanel mainPanel;
    /**
     * Changed only by the resize listener. When true, getVisibleItem and setPriceType consider
     * nothing but the default type's item.
     */
    private boolean compactMode;
    /**
     * Type shown in compact mode. fillContent may replace it with the result of
     * model.updateDefaultType on every rebuild.
     */
    private ItemType defaultType;
    /**
     * Notified in registration order when a double-click lands on the selector's description, its
     * empty panel or the manage panel.
     */
    private final List<GridPanelAllocator.MaximizeListener> maximizeListeners = new ArrayList<>();
    private final MaximizeDoubleClickHandler maximizeDoubleClickHandler = new MaximizeDoubleClickHandler();
    private final TradeGadget tradeGadget;
    private final EasyToBorrowLabel easyToBorrowLabel;
    private final NetPosition netPosition;
    /**
     * Filled lazily by getLayoutName with a generated name unless setGadgetConfigurationName
     * supplied one first.
     */
    private String gadgetConfigurationName;
    private final JPanel content;

    protected CompositeGadget(ContextDescriptor parentCd, TradeGadgetConfig tradeGadgetConfig, ItemType itemType) {
        super(parentCd, GadgetType.COMPOSITE);
        cd = getContextDescriptor();
        content = UIName.set(new JPanel(new BorderLayout()), "CompositeGadget.8");
        setContent(content);
        // Keys are bound on cd before the model, labels and selector are built with the same
        // descriptor, so those components find the bound values.
        initBindings(cd);
        this.defaultType = itemType;
        this.model = new GridModel(cd);
        easyToBorrowLabel = UIName.set(new EasyToBorrowLabel(cd), "CompositeGadget.6");
        netPosition = UIName.set(new NetPosition(cd), "CompositeGadget.1");
        JPanel top = UIName.set(new JPanel(new BorderLayout(0, 0)), "CompositeGadget.13");
        // When the context sets a namespace, it is passed to the selector; when it is null, the
        // one-argument constructor is used.
        InstrumentNamespace ns = SYMBOL_SELECTOR_NAMESPACE.getValue(cd);
        symbolSelector = ns == null ?
            UIName.set(new DescriptiveSymbolSelector(cd), "CompositeGadget.3") :
            UIName.set(new DescriptiveSymbolSelector(cd, ns), "CompositeGadget.7");
        top.add(symbolSelector, BorderLayout.NORTH);
        infoLine = UIName.set(new JPanel(new BorderLayout()), "CompositeGadget.9");
        top.add(infoLine, BorderLayout.SOUTH);
        content.add(top, BorderLayout.NORTH);
        // Double-clicks on these two selector parts go through MaximizeDoubleClickHandler to the
        // maximize listeners.
        symbolSelector.getDescriptionComponent().addMouseListener(maximizeDoubleClickHandler);
        symbolSelector.getEmptyPanel().addMouseListener(maximizeDoubleClickHandler);
        // Replaces the context's tooltip-opening action with one bound to the inner selector of
        // this gadget's symbol selector.
        ActionRegistry.overrideAction(cd, SymbolSelectorShowToolTipAction.OPEN_TOOLTIP,
            new SymbolSelectorShowToolTipAction(symbolSelector.getSymbolSelector()));
        tradeGadget = TradeGadget.create(cd, tradeGadgetConfig);
        // Every layout validation of the main panel is followed by a sidebar visibility update, so
        // the sidebar follows the current content.
        mainPanel = UIName.set(new JPanel(new BorderLayout()) {
            @Override
            public void validate() {
                super.validate();
                sidebar.updateVisibility();
            }
        }, 	"CompositeGadget.10");
        JPanel mainAreaWrapper = UIName.set(new JPanel(new BorderLayout()), "CompositeGadget.11");
        mainAreaWrapper.add(mainPanel, BorderLayout.CENTER);
        sidebar = createSideBar();
        // The model reports grid changes to the sidebar, keeping the sidebar items in step with
        // the created gadgets.
        model.setGridModelListener(sidebar);
        mainAreaWrapper.add(sidebar, BorderLayout.EAST);
        sidebar.attachHost(mainAreaWrapper);
        // The main area is wrapped in a placeholder panel. If the context supplies an
        // EmptyStatePanelProvider, the provider's empty-state panel is passed along as well.
        content.add(UIName.set(createPlaceholder(cd, mainAreaWrapper), "CompositeGadget.5"), BorderLayout.CENTER);
        content.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Example: resizing to 350x500 gives compact = true. If the gadget was already
                // compact, switchMode changes nothing.
                switchMode(content.getSize().width < MIN_GADGET_WIDTH || content.getSize().height < MIN_GADGET_HEIGHT);
            }

            private void switchMode(boolean compact) {
                // The content is rebuilt only when the mode actually flips, so ordinary resizes
                // within one mode cost no rebuild.
                if (compactMode != compact) {
                    compactMode = compact;
                    rebuildContent();
                }
            }
        });
        if (tradeGadgetConfig.isOrderGroupTemplateActionEnabled()) {
            registerOrderActions();
        }
        // Price type depends on the chart price type and on whether the symbol is forex, so it is
        // recomputed when either property changes.
        cd.addListener(ChartPriceTypeProperty.KEY, key -> setPriceType());
        cd.addListener(SymbolProperty.KEY, key -> setPriceType());
        ChartGadget.setupLastPriceListener(cd);
    }

    private static JComponent createPlaceholder(ContextDescriptor cd, Component content) {
        EmptyStatePanelProvider factory = EmptyStatePanelProvider.EMPTY_STATE_PANEL_PROVIDER.getValue(cd);
        if (factory != null) {
            return new TosEmptySymbolSelectorPlaceholderPanel(cd, content, factory.createEmptyStatePanel(cd));
        }
        return new TosEmptySymbolSelectorPlaceholderPanel(cd, content);
    }

    /**
     * Binds per-gadget keys on this descriptor so that child gadgets built on the same descriptor
     * share their values, and registers context-level action overrides. LAST_HOVERED_PRICE starts
     * as NaN rather than a number.
     */
    private void initBindings(ContextDescriptor cd) {
        cd.bind(KEY);
        KEY.setValue(cd, this);
        SymbolProperty.bindKeyAndGroup(cd);
        cd.bind(ChartPriceTypeProperty.KEY);
        cd.bind(QuotePriceTypeProperty.KEY);
        cd.bind(ChartGadget.CHARTING);
        OrderSetupPanel.autoSendInit(cd);
        OrderSetupPanel.tifInit(cd);
        QtyControl.init(cd, true);
        QuantityUpDownModel quantityUpDownModel = QuantityUpDownModel.KEY.getValue(cd);
        ATConfigurationModel.initKey(cd, quantityUpDownModel);
        cd.bind(TradeGadget.BUTTONS_KEY);
        cd.bind(OrderSetupPanel.ORDER_TYPE_KEY);
        cd.bind(OrderSetupPanel.INSTRUMENT);
        ActiveTraderGadget.initParentLevelProperties(cd);
        cd.bind(FIRST_CHART_ENABLED);
        cd.bind(ChartGadget.LAST_STUDIES_VALUES);
        cd.bind(ChartGadget.LAST_HOVERED_PRICE);
        ChartGadget.LAST_HOVERED_PRICE.setValue(cd, Double.NaN);
        cd.bind(OrderSetupPanel.ORDER_CONFIGURED);
        cd.bind(OrderSetupPanel.CONTROLS_CONFIGURED);
        cd.bind(GADGET_IN_PANEL);
        ActionRegistry.registerAction(cd, SymbolActionItem.AT_PRICE_CANCEL, new ActiveTraderCancelAllAtPrice());
        ActionRegistry.registerAction(cd, TosChartActionItem.TOS_CHART_STYLE, new TosChartStylesActionItem());
        ActionRegistry.registerAction(cd, TosChartActionItem.TOS_CHART_DRAWING, new TosChartDrawingsActionItem());
        ActionRegistry.registerAction(cd, TosChartActionItem.TOS_CHART_STUDY, new TosChartStudiesActionItem());
    }

    /**
     * Builds four order action items. The BID and ASK symbol actions are each registered as a
     * MenuSwitchingActionItem that pairs a price-origin item with an order-origin item. The BID
     * and SELL items use reverse = true; the ASK and BUY items use false.
     */
    private void registerOrderActions() {
        ActionItem bid = ActiveTraderActionItemWithOrderGroupTemplate
            .builder()
            .setContextDescriptor(cd)
            .setReverse(true)
            .setName(OrderSide.SELL.getCaption())
            .setOrderOriginAction(OrderOriginAction.BID_PRICE)
            .build();
        ActionItem sell = ActiveTraderActionItemWithOrderGroupTemplate
            .builder()
            .setContextDescriptor(cd)
            .setReverse(true)
            .setName(OrderSide.SELL.getCaption())
            .setOrderOriginAction(OrderOriginAction.SELL_ORDER)
            .build();
        ActionItem buy = ActiveTraderActionItemWithOrderGroupTemplate
            .builder()
            .setContextDescriptor(cd)
            .setReverse(false)
            .setName(OrderSide.BUY.getCaption())
            .setOrderOriginAction(OrderOriginAction.BUY_ORDER)
            .build();
        ActionItem ask = ActiveTraderActionItemWithOrderGroupTemplate
            .builder()
            .setContextDescriptor(cd)
            .setReverse(false)
            .setName(OrderSide.BUY.getCaption())
            .setOrderOriginAction(OrderOriginAction.ASK_PRICE)
            .build();

        ActionRegistry.registerAction(cd, SymbolActionItem.BID, new MenuSwitchingActionItem(bid, sell));
        ActionRegistry.registerAction(cd, SymbolActionItem.ASK, new MenuSwitchingActionItem(ask, buy));
    }

    /**
     * Sets side bar active
     */
    public void setSideBarActive(boolean active) {
        sidebar.setActive(active);
    }

    /**
     * Returns whether side bar is active
     */
    public boolean isSideBarActive() {
        return sidebar.isActive();
    }

    /**
     * Walks the item types from last to first, collecting consecutive types that share a row. When
     * the row changes, the collected group is reversed back to declared order and its permitted
     * items are added. Example: with A and B in row 0 and C in row 1, C is added first, then A and
     * B. Rows therefore appear last-first, while items within a row keep their declared order. The
     * sidebar is frozen after its last item.
     */
    private TosSideBar<ItemType> createSideBar() {
        final TosSideBar<ItemType> sideBar = UIName.set(new TosSideBar<>(Direction.NORTH, 1), "CompositeGadget.4");
        int row = -1;
        ItemType[] itemTypes = ItemType.getValues(cd);
        List<ItemType> rowItems = new ArrayList<>();
        GadgetTypePermissionResolver permissionResolver = GadgetTypePermissionResolver.KEY.getValue(cd);
        for (int i = itemTypes.length - 1; i >= 0; i--) {
            ItemType itemType = itemTypes[i];
            // The first type visited seeds the current row.
            if (row < 0) {
                row = itemType.getRow(cd);
            }
            if (row != itemType.getRow(cd)) {
                Collections.reverse(rowItems);
                for (ItemType rowItem : rowItems) {
                    if (!permissionResolver.isPermitted(cd, rowItem.getType())) {
                        continue;
                    }
                    sideBar.add(rowItem, rowItem.getTitles());
                }
                // Starts a new group for the next row.
                rowItems.clear();
                row = itemType.getRow(cd);
            }
            rowItems.add(itemType);
        }
        // Flushes the final group, the first row in declared order, which the loop never reaches a
        // row change for.
        Collections.reverse(rowItems);
        for (ItemType item : rowItems) {
            if (!permissionResolver.isPermitted(cd, item.getType())) {
                continue;
            }
            sideBar.add(item, item.getTitles());
        }
        // TRADE is appended last and is not checked against the permission resolver.
        sideBar.add(ItemType.TRADE, ItemType.TRADE.getTitles());
        sideBar.addSideBarListener(this);
        sideBar.freeze();
        return sideBar;
    }

    /**
     * Handles click on side bar items
     */
    @Override
    public void sideBarActionPerformed(SideBarEvent<ItemType> e) {
        // The event's command is the ItemType of the clicked item.
        executeCommand(e.getCommand(), e.isSelected());
    }

    /**
     * Adds listener which is triggered when user attempts to maximize current tab
     */
    public void addMaximizeListener(GridPanelAllocator.MaximizeListener listener) {
        maximizeListeners.add(listener);
    }

    /**
     * Removes listener which is triggered when user attempts to maximize current tab
     */
    public void removeMaximizeListener(GridPanelAllocator.MaximizeListener listener) {
        maximizeListeners.remove(listener);
    }

    @Override
    public String getLayoutName() {
        if (gadgetConfigurationName == null) {
            gadgetConfigurationName = createUniqName();
        }
        return gadgetConfigurationName;
    }

    public void setGadgetConfigurationName(String gadgetConfigurationName) {
        this.gadgetConfigurationName = gadgetConfigurationName;
    }

    /**
     * Last value handed out by createUniqName. It is static, so it is shared by every instance.
     */
    private static long lastUniqKey;

    /**
     * Uses the current millisecond but never returns a value equal to or below the previous one.
     * Two calls at time 1000 give COMPOSITE_1000 and then COMPOSITE_1001.
     */
    private static String createUniqName() {
        long time = System.currentTimeMillis();
        if (lastUniqKey >= time) {
            time = lastUniqKey + 1;
        }
        lastUniqKey = time;
        return "COMPOSITE_" + lastUniqKey;
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    /**
     * Restores the symbol and group first, so model.configure receives the stored symbol (or ""
     * when absent). It then sets the sidebar state, rebuilds, and only then configures the trade
     * gadget. The sidebar defaults to active unless the context sets DEFAULT_SIDEBAR_ACTIVE.
     */
    @Override
    public void loadConfiguration(Preferences node) {
        this.preferences = node;
        Preferences symbolHolderNode = getNodeForSymbol(node);
        SymbolSelector.restoreSymbolAndGroup(cd, symbolHolderNode);
        model.configure(node, symbolHolderNode.get("SYMBOL", ""));
        boolean defaultSidebarIsActive = DEFAULT_SIDEBAR_ACTIVE.getValue(cd) != null ? DEFAULT_SIDEBAR_ACTIVE.getValue(cd) : true;
        setSideBarActive(node.get(SIDEBAR_IS_ACTIVE, defaultSidebarIsActive));

        rebuildContent();

        tradeGadget.configure(node);
        // Migration step. Only an explicit stored false, together with a visible Active Trader,
        // moves the trade buttons from the TRADE child node into Active Trader and hides the
        // standalone trade gadget.
        if (Boolean.FALSE.equals(node.get(TRADE_BUTTONS_MIGRATED)) && getVisibleItem(ItemType.ACTIVE_TRADER) != null) {
            ActiveTraderGadget gadget = (ActiveTraderGadget) getGadget(ItemType.ACTIVE_TRADER);
            Preferences tradeGadgetNode = node.node(GadgetType.TRADE.name());
            gadget.configureTradeButtons(tradeGadgetNode);
            tradeGadget.setVisible(false);
        }
        // Marks TRADE as created on the sidebar. When no grid item is visible, the symbol was kept
        // on this package node, so it is restored from there.
        if (tradeGadget.isVisible()) {
            sidebar.gadgetCreated(ItemType.TRADE);
            if (model.getVisibleItems().isEmpty() && node.keys().contains("SYMBOL")) {
                // symbol is located not in the gadgets, restore symbol from package node
                SymbolSelector.restoreSymbolAndGroup(cd, node);
            }
        }
    }

    /**
     * Always writes TRADE_BUTTONS_MIGRATED as true, so a later load of this node skips the
     * migration block.
     */
    @Override
    public void storeConfiguration(Preferences node) {
        this.preferences = node;
        SymbolSelector.storeSymbolAndGroup(cd, node);
        node.put(SIDEBAR_IS_ACTIVE, isSideBarActive());
        model.storeConfiguration(node);
        tradeGadget.storeConfiguration(node.node(tradeGadget.getLayoutName()));
        node.put(TRADE_BUTTONS_MIGRATED, true);
    }

    /**
     * If the model reports a change of default type and preferences are known, the new default
     * item is configured from them. The type's visible name is then published under
     * GADGET_IN_PANEL and the content rebuilt.
     */
    public void switchToType(GadgetType type) {
        System.out.println("CompositeGadget.switchToType was " + defaultType  + " now " + type);
        defaultType = ItemType.get(type);
        if (model.setDefaultType(defaultType) && preferences != null) {
            model.getItem(defaultType).configure(preferences);
        }
        GADGET_IN_PANEL.setValue(cd, defaultType.getType().getVisibleName());
        rebuildContent();
    }

    /**
     * Returns a gadget component for the specified gadget type.
     * Note that result will be null in case if gadget of the specified type is not visible.
     * @param gadgetType a {@link ItemType type} of the requested gadget component.
     * @return gadget component for the specified gadget type or <code>null</code>
     * if gadget of the specified {@link ItemType type} is not visible.
     */
    public AbstractGadget getGadget(ItemType gadgetType) {
        GridItem item = model.getItem(gadgetType);
        return item == null ? null : item.getGadget();
    }

    public GadgetType getDefaultGadgetType() {
        return defaultType.getType();
    }

    /**
     * Returns the child named by ACTIVE_COMPONENT_PROPERTY only when that child exists and holds a
     * SYMBOL key. In every other case, including a missing property, it returns the base node.
     */
    private static Preferences getNodeForSymbol(Preferences baseNode) {
        String activeNodeName = baseNode.get(PreferencesConstants.ACTIVE_COMPONENT_PROPERTY, null);
        if (activeNodeName == null) {
            return baseNode;
        }
        boolean childrenNodeExists = false;
        for (String childrenName : baseNode.childrenNames()) {
            if (activeNodeName.equals(childrenName)) {
                childrenNodeExists = true;
                break;
            }
        }
        if (!childrenNodeExists) {
            return baseNode;
        }
        Preferences activeNode = baseNode.node(activeNodeName);
        if (activeNode.keys().contains("SYMBOL")) {
            return activeNode;
        } else {
            return baseNode;
        }
    }

    /**
     * TRADE only toggles the trade gadget's visibility, with no rebuild. For other types, showing
     * creates the gadget and then applies preferences. Hiding stores the configuration before
     * destroying the gadget, so its state can be restored on the next show. Types the model lacks
     * are ignored.
     */
    private void executeCommand(ItemType type, boolean show) {
        if (type == ItemType.TRADE) {
            tradeGadget.setVisible(show);
            return;
        }
        GridItem item = model.getItem(type);
        if (item == null) {
            return;
        }
        if (show) {
            item.createGadget();
            if (preferences != null) {
                item.configure(preferences);
            }
        } else {
            if (preferences != null) {
                item.storeConfiguration(preferences);
            }
            item.destroyGadget();
        }
        rebuildContent();
    }

    /**
     * In compact mode the chart price type is used only when CHARTS is the default type; otherwise
     * LAST. In grid mode: a hidden chart gives LAST; a chart alone in row 0 gives the chart type;
     * otherwise a non-forex symbol gives LAST and a forex symbol gives ALL. For example, a chart
     * sharing row 0 with another gadget on a forex symbol yields ALL.
     */
    private void setPriceType() {
        QuotePriceType chartPriceType = ChartPriceTypeProperty.KEY.getValue(cd);
        QuotePriceType priceType;
        if (compactMode) {
            priceType = defaultType == ItemType.CHARTS ? chartPriceType : QuotePriceType.LAST;
        } else {
            if (!model.getItem(ItemType.CHARTS).isVisible()) {
                priceType = QuotePriceType.LAST;
            } else if (isItemAloneInRow(ItemType.CHARTS, 0)) {
                priceType = chartPriceType;
            } else if (!SymbolUtil.isForexSymbol(SymbolProperty.KEY.getValue(cd))) {
                priceType = QuotePriceType.LAST;
            } else {
                priceType = QuotePriceType.ALL;
            }
        }
        QuotePriceTypeProperty.KEY.setValue(cd, priceType);
    }

    /**
     * True only when the row holds exactly one visible item and it has the given type.
     */
    private boolean isItemAloneInRow(ItemType itemType, int row) {
        List<GridItem> items = model.getVisibleItems(row);
        return items.size() == 1 && items.get(0).getType() == itemType;
    }

    public boolean isVisible(ItemType type) {
        return getVisibleItem(type) != null;
    }

    /**
     * In grid mode, scans every visible item. In compact mode, only the default type can be
     * visible; any other type yields null.
     */
    public GridItem getVisibleItem(ItemType type) {
        if (!compactMode) {
            for (GridItem item : model.getVisibleItems()) {
                if (item.getType() == type) {
                    return item;
                }
            }
        } else {
            if (type == defaultType) {
                return model.getCompactVisibleItem(defaultType);
            }
        }
        return null;
    }

    private void rebuildContent() {
        // Nothing is rebuilt while the context has no parent.
        if (cd.getParent() == null) {
            return;
        }

        setPriceType();
        clearContentAndHeader();
        fillContent();
        fillHeader();
        KEY.setValue(cd, this);
        content.revalidate();
        // Refreshing is handed to Threads.invokeLater, so it runs after this method returns rather
        // than during the rebuild.
        Threads.invokeLater(() -> {
            for (GridItem gridItem : model.getVisibleItems()) {
                AbstractGadget gadget = gridItem.getGadget();
                if (gadget instanceof RefreshableGadget) {
                    ((RefreshableGadget) gadget).refreshView();
                }
            }
        });
    }

    /**
     * Shortcuts come from visible gadgets that handle shortcuts, followed by the trade gadget's
     * shortcuts.
     */
    @Override
    public List<ShortcutAction> getShortcuts() {
        List<ShortcutAction> result = new ArrayList<>();
        for (GridItem gridItem : model.getVisibleItems()) {
            AbstractGadget gadget = gridItem.getGadget();
            if (gadget instanceof ShortcutHandler) {
                ShortcutHandler sh = (ShortcutHandler)gadget;
                result.addAll(sh.getShortcuts());
            }
        }
        result.addAll(tradeGadget.getShortcuts());
        return result;
    }

    /**
     * The old manage panel is removed from the selector before the reference is dropped, since
     * updateManagePanel creates a new one on each fill.
     */
    protected void clearContentAndHeader() {
        if (symbolSelectorManagePanel != null) {
            symbolSelector.removeComponent(symbolSelectorManagePanel);
        }
        mainPanel.removeAll();
        infoLine.removeAll();
        symbolSelectorManagePanel = null;
    }

    /**
     * In grid mode, each visible row becomes a split pane of its items, and the rows form another
     * split pane. That pane is then combined with the vertical items in an outer pane. Split
     * listeners write dragged weights back to the items and the model, so the next rebuild
     * restores the user's sizes.
     */
    private void fillContent() {
        defaultType = model.updateDefaultType(defaultType);
        Component component;
        if (compactMode) {
            component = model.getCompactVisibleComponent(defaultType);
        } else {
            MultiSplitPane rows = UIName.set(new MultiSplitPane(SwingConstants.HORIZONTAL), "CompositeGadget.2");
            final List<Integer> visibleRowIndices = model.getVisibleRowIndices();
            for (int row : visibleRowIndices) {
                MultiSplitPane rowPane = UIName.set(new MultiSplitPane(SwingConstants.VERTICAL), "CompositeGadget.14");
                List<GridItem> items = model.getVisibleItems(row);
                for (GridItem item : model.getVisibleItems(row)) {
                    Component c = item.getComponent();
                    adjustMinimumSize(c);
                    rowPane.add(c, item.getWeight());
                }
                // Weight i belongs to items.get(i), because the components were added to rowPane
                // in that order.
                rowPane.setListener(weights -> {
                    for (int i = 0; i < weights.size(); i++) {
                        items.get(i).setWeight(weights.get(i));
                    }
                });
                rows.add(rowPane, model.getRowWeight(row));
            }
            // Weights are mapped through visibleRowIndices, so hidden rows keep their stored
            // weight. With visible rows [0, 2], weights[1] is saved for row 2.
            rows.setListener(weights -> {
                for (int i = 0; i < weights.size(); i++) {
                    model.setRowWeight(visibleRowIndices.get(i), weights.get(i));
                }
            });

            final MultiSplitPane nonCompactContent = UIName.set(new MultiSplitPane(SwingConstants.VERTICAL), "CompositeGadget.15");
            if (!rows.isEmpty()) {
                nonCompactContent.add(rows, model.getRowPanelWeight());
            }

            List<GridItem> verticalItems = model.getVerticalVisibleItems();
            for (GridItem item : verticalItems) {
                Component c = item.getComponent();
                adjustMinimumSize(c);
                nonCompactContent.add(c, item.getWeight());
            }
            // When the row panel is present, index 0 carries its weight; the vertical items follow
            // it, in the order they were added.
            final int verticalOffset = rows.isEmpty() ? 0 : 1;
            nonCompactContent.setListener(weights -> {
                if (verticalOffset == 1) {
                    model.setRowPanelWeight(weights.get(0));
                }
                for (int i = 0; i < verticalItems.size(); i++) {
                    verticalItems.get(i).setWeight(weights.get(i + verticalOffset));
                }
            });
            component = nonCompactContent;
        }
        // In compact mode the model may return no component; the main panel then holds only the
        // trade gadget.
        if (component != null) {
            mainPanel.add(component, BorderLayout.CENTER);
        }
        addTradeGadget();
        updateManagePanel();
    }

    /**
     * Raises each dimension of the minimum size to at least 100; for example, 40x250 becomes
     * 100x250.
     */
    private static void adjustMinimumSize(Component c) {
        Dimension minimumSize = c.getMinimumSize();
        minimumSize.height = Math.max(minimumSize.height, 100);
        minimumSize.width = Math.max(minimumSize.width, 100);
        c.setMinimumSize(minimumSize);
    }

    /**
     * Re-added on every fill because clearContentAndHeader empties mainPanel.
     */
    private void addTradeGadget() {
        mainPanel.add(tradeGadget.getRootContainer(), BorderLayout.NORTH);
    }

    /**
     * Creates a fresh manage panel and moves the double-click handler from the old one to it. It
     * adds the chart's manage panel and updates FIRST_CHART_ENABLED. The borrow label and net
     * position are shown only while Active Trader is visible. A new ExtoLabel is added on every
     * call.
     */
    protected void updateManagePanel() {
        if (symbolSelectorManagePanel != null) {
            symbolSelectorManagePanel.removeMouseListener(maximizeDoubleClickHandler);
        }
        symbolSelectorManagePanel = UIName.set(new JPanel(new BorderLayout()), "CompositeGadget.12");
        symbolSelectorManagePanel.addMouseListener(maximizeDoubleClickHandler);
        addChartManagePanel();
        FIRST_CHART_ENABLED.setValue(cd, getVisibleItem(ItemType.CHARTS) != null);
        if (getVisibleItem(ItemType.ACTIVE_TRADER) != null) {
            symbolSelector.addComponent(easyToBorrowLabel, 603, 800);
            symbolSelector.addComponent(netPosition, 602, 800);
        } else {
            symbolSelector.removeComponent(easyToBorrowLabel);
            symbolSelector.removeComponent(netPosition);
        }
        symbolSelector.addComponent(new ExtoLabel(cd), 501, 800);
    }

    /**
     * Only a visible CHARTS item contributes; its gadget is cast to ChartGadget to obtain the
     * manage panel.
     */
    protected void addChartManagePanel() {
        GridItem chart = getVisibleItem(ItemType.CHARTS);
        if (chart != null) {
            ChartGadget cp = (ChartGadget) chart.getGadget();
            symbolSelectorManagePanel.add(cp.getManagePanel(), BorderLayout.CENTER);
        }
    }

    /**
     * Inserts the manage panel into the selector as a resizable component. The info line is hidden
     * whenever it holds no components.
     */
    protected void fillHeader() {
        if (symbolSelectorManagePanel != null) {
            symbolSelector.addResizableComponent(symbolSelectorManagePanel, 499, 800);
        }
        infoLine.setVisible(infoLine.getComponentCount() > 0);
    }

    /**
     * Stored as true by storeConfiguration; read in loadConfiguration to decide the trade-button
     * migration.
     */
    private static final Node<Boolean> TRADE_BUTTONS_MIGRATED = Node.ofBoolean("TRADE_BUTTONS_MIGRATED");
    private static final Node<Boolean> SIDEBAR_IS_ACTIVE = Node.ofBoolean("SIDEBAR_IS_ACTIVE");
    protected static final ItemType[] CHARTS = {ItemType.CHARTS, ItemType.CHARTS_2, ItemType.CHARTS_3};

    /**
     * Holds the visible name of the default gadget type, written by switchToType.
     */
    public static final PropertyKey<String> GADGET_IN_PANEL = new PropertyKey<>(String.class);

    /**
     * Each click that UIUtil.isDoubleClick accepts calls onMaximize on every registered listener,
     * in registration order.
     */
    private class MaximizeDoubleClickHandler extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            if (UIUtil.isDoubleClick(e)) {
                for (GridPanelAllocator.MaximizeListener listener : maximizeListeners) {
                    listener.onMaximize();
                }
            }
        }
    }
}
