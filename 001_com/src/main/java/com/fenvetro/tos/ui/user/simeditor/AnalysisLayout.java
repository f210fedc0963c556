/*
 * Builds a tabbed analysis view whose upper area holds the simulated trades, risk profile and
 * probability analysis tabs, plus FRED, ThinkBack, fundamentals and earnings tabs when not
 * detached, above a simulation panel in a vertical split. One AnalysisModel, created on the
 * layout's own context descriptor, is shared by the simulation panel and the three analysis
 * panels. The model reports parameter changes back through analysisParametersChanged, which
 * refreshes the charts. Heavy setup is deferred until the component is first shown, and event
 * processing is then switched on and off as the component's showing state changes. The layout can
 * also detach a single tab, or a configured copy of itself, into a separate frame, and it stores
 * and restores its settings through Preferences nodes.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.actions.SymbolPropertyActionItem;
import com.fenvetro.tos.ui.user.backtrader.ThinkBackLayout;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.earnings.EarningsModel;
import com.fenvetro.tos.ui.user.earnings.EarningsPanel;
import com.fenvetro.tos.ui.user.fred.FredTab;
import com.fenvetro.tos.ui.user.fundamentals.FundamentalsLayout;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderEditor;
import com.fenvetro.tos.ui.user.oeditor.OrderMoveActionItem;
import com.fenvetro.tos.ui.user.oeditor.SymbolAnalysisActionItem;
import com.fenvetro.tos.ui.user.openingtrades.PositionViewTradeActionItem;
import com.fenvetro.tos.ui.user.pcontext.ActiveSymbolsProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolGroupProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.qsheet.DetachableAllProductsPanel;
import com.fenvetro.tos.ui.user.qsheet.LevelIIPanel;
import com.fenvetro.tos.ui.user.qsheet.LevelIIPanelContainer;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalyseMode;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModelListener;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModelViewMode;
import com.fenvetro.tos.ui.user.simeditor.chart.PaletteUtils;
import com.fenvetro.tos.ui.user.simeditor.chart.ProbabilityAnalysisPanel;
import com.fenvetro.tos.ui.user.simeditor.chart.RiskProfilePanel;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.CompoundTab;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.util.SmartSplit;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.VisibilityTracker;
import com.fenvetro.tos.ui.user.util.dnd.ConfigDnDropUtil;
import com.fenvetro.tos.ui.user.util.dnd.DraggableConfigProvider;
import com.fenvetro.tos.ui.user.util.dnd.LevelIIPanelDragableConfigProvider;
import com.fenvetro.tos.ui.user.util.slide.divider.SlideStrategy;
import com.fenvetro.tos.ui.user.util.slide.orderentry.OrderEntrySliderModel;
import com.fenvetro.tos.ui.user.util.slide.orderentry.OrderEntryToolsContainer;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.widgets.AutoHidePopupMenu;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;

import org.jetbrains.annotations.NonNls;

/**
 * Panel with the analysis tabs: {@link SimulatedTradesPanel}, risk profile, probability analysis and others.
 */
public class AnalysisLayout extends CompoundTab implements PropertyListener, LAFAware,
    InstrumentListener, LevelIIPanelContainer, AnalysisModelListener, Resettable {

    /**
     * Localized action name, reused as the tab title passed to the superclass and as the name of
     * the Analyze symbol action registered in the constructor.
     */
    public static final String ANALYZE =
        LocalizerHook.getString_u("userbase.simeditor.AnalysisLayout.SymbolActionName", "Analyze");
    /**
     * Mark for tab that is for simulated trades
     */
    public static final BooleanKey IS_SIMULATED_TRADES_TAB = new BooleanKey();

    private static final String SAVE = LocalizerHook.getString_u("userbase.simeditor.AnalysisLayout.Save", "Save");
    public static final String ADD_SIMULATED_TRADES =
        LocalizerHook.getString_u("userbase.simeditor.AnalysisLayout.AddSimulatedTrades", "Add Simulated Trades");
    public static final String RISK_PROFILE =
        LocalizerHook.getString_u("userbase.simeditor.AnalysisLayout.RiskProfile", "Risk Profile");
    public static final String PROBABILITY_ANALYSIS =
        LocalizerHook.getString_u("userbase.simeditor.AnalysisLayout.ProbabilityAnalysis", "Probability Analysis");

    // ==================== private instance fields ====================

    @NonNls
    private static final String QSHEET_NODE = "QSHEET";
    /**
     * Preference sub-node names under which configure hands settings to the simulated trades panel
     * and the simulation panel.
     */
    @NonNls
    private static final String SIMULATION_PANEL_NODE = "SIMULATION PANEL";
    // save initial ContextDescriptor
    private final ContextDescriptor cd = getContextDescriptor();
    private final SimulationPanel simPanel;
    private final AnalysisModel model;
    private final SimulatedTradesPanel simulatedTradesPanel;
    private final RiskProfilePanel riskProfilePanel;
    private final ProbabilityAnalysisPanel probabilityAnalysisPanel;
    /**
     * The ThinkBack, fundamentals, earnings and FRED tabs stay null in a detached layout, and
     * fundamentals and earnings can also be null when their availability checks fail, so every use
     * of these fields is null-guarded.
     */
    private final ThinkBackLayout thinkBackTab;
    private final FundamentalsLayout fundamentalsLayout;
    private final EarningsPanel earningsPanel;
    private final FredTab fredTab;
    /**
     * Starts false and is changed only by updateEventProcessingFlag, which keeps it equal to
     * isShowing(). update() refreshes the probability panel only while it is true.
     */
    private boolean enableEventProcessing;
    /**
     * Symbol and analyse mode cached at the last hard reset that changed one of them.
     * isSymbolOrModeChanged compares the model's current values against these.
     */
    private String symbol;
    private AnalyseMode analyseMode;
    /**
     * Popup built once by createPopup and set to null whenever tab buttons change state or the UI
     * is updated, so the next call rebuilds it.
     */
    private JPopupMenu menu;
    private AbstractButton fundamentalsButton;
    private AbstractButton earningsButton;
    private SeahorseLookAndFeel laf;
    private JPanel contentPane;
    private JSplitPane splitter;
    private SmartSplit smartSplit;

    /**
     * Creates <code>AnalysisLayout</code>.
     * @param parentCD the parent {@link ContextDescriptor}
     * @param detached indicates whether this layout is detached in new window
     * @param isLazy whether the ThinkBack tab should be constructed lazily or not
     */
    public AnalysisLayout(ContextDescriptor parentCD, boolean detached, boolean isLazy) {
        // The superclass gets a fresh child of parentCD. The ThinkBack and fundamentals tabs below
        // are built on other descriptors derived from parentCD, so they do not share bindings with
        // this layout.
        super(new ContextDescriptor(parentCD), "ANALYZE_GROUP", ANALYZE, detached);

        // init simulation tab
        // define actions
        cd.bind(IS_SIMULATED_TRADES_TAB);
        IS_SIMULATED_TRADES_TAB.setValue(cd, true);
        ActionRegistry.registerAction(cd, OrderActionItem.MOVE_TO_SAVED, new OrderMoveActionItem(SAVE,
            OrderEditor.ORDER_SAVE, null));

        // A detached copy shows only the simulated trades, risk profile and probability analysis
        // tabs, so the optional tabs are never built for it.
        if (detached) {
            thinkBackTab = null;
            fundamentalsLayout = null;
            earningsPanel = null;
            fredTab = null;
        } else {
            fredTab = UIName.set(new FredTab(parentCD, false), "AnalysisLayout.6");
            // init ThinkBack & Fundamentals tabs
            ContextDescriptor thinkBackContextDescriptor = new ContextDescriptor(parentCD);
            thinkBackTab = UIName.set(new ThinkBackLayout(thinkBackContextDescriptor, isLazy), "AnalysisLayout.9");
            // Fundamentals availability is checked against the parent descriptor, while earnings
            // permission is checked against this layout's own descriptor.
            if (FundamentalsLayout.checkAvailability(parentCD)) {
                fundamentalsLayout = UIName.set(new FundamentalsLayout(parentCD, false), "AnalysisLayout.5");
            } else {
                fundamentalsLayout = null;
            }
            if (EarningsModel.isEarningsAllowed(cd)) {
                earningsPanel = UIName.set(new EarningsPanel(parentCD, false), "AnalysisLayout.7");
            } else {
                earningsPanel = null;
            }
        }

        VisibilityTracker.hook(cd, this);

        // The model is created on cd, and these keys are bound on cd before the panels below are
        // constructed with that descriptor, so the keys already exist in cd while those panels are
        // built.
        model = new AnalysisModel(cd);
        SymbolProperty.bindKeyAndGroup(cd);
        cd.bind(ActiveSymbolsProperty.KEY);

        // Init palette property
        cd.bind(PaletteUtils.PALETTE_KEY);

        cd.bind(AnalysisModel.MULTIPLOT_KEY);

        cd.bind(AnalysisModel.COMMISSIONS_KEY);

        // The callback passed to the simulation panel is the inherited performAllDelayed. The
        // panel goes into the split's free lower slot, because getContentPane has already placed
        // the content pane in the top slot.
        simPanel = UIName.set(new SimulationPanel(cd, model, this::performAllDelayed), "AnalysisLayout.21");
        // splitter is assigned only in getContentPane, so that method must already have run by
        // this point, or this call throws a NullPointerException.
        splitter.add(simPanel);
        simulatedTradesPanel = new SimulatedTradesPanel(cd, model, this);
        riskProfilePanel = UIName.set(new RiskProfilePanel(cd, model, this), "AnalysisLayout.1");
        probabilityAnalysisPanel = UIName.set(new ProbabilityAnalysisPanel(cd, model, this), "AnalysisLayout.3");

        // add tabs
        AbstractButton addSimulatedTrades = addTab(simulatedTradesPanel);
        addTab(riskProfilePanel);
        addTab(probabilityAnalysisPanel);
        if (fredTab != null) {
            addTab(fredTab);
        }
        if (thinkBackTab != null) {
            addTab(thinkBackTab);
        }
        if (fundamentalsLayout != null) {
            fundamentalsButton = addTab(fundamentalsLayout);
        }
        if (earningsPanel != null) {
            earningsButton = addTab(earningsPanel);
        }

        // Lets the simulated trades tab button be dragged out as an ADD_SIMULATED_TRADES layout.
        ConfigDnDropUtil.installSource(addSimulatedTrades, this, LayoutType.ADD_SIMULATED_TRADES);
        // Inside this layout, clicking a bid is remapped to the analysis sell action and clicking
        // an ask to the analysis buy action.
        ActionRegistry.registerAction(cd, SymbolActionItem.BID, SymbolAnalysisActionItem.SELL);
        ActionRegistry.registerAction(cd, SymbolActionItem.ASK, SymbolAnalysisActionItem.BUY);
        ActionRegistry.registerAction(cd, PositionActionItem.VIEW_TRADES, new PositionViewTradeActionItem(true, cd));
        SymbolActionItem.unregisterAdvanced(cd);
        // On a desktop the order editor and Analyze action are published on the detached frame's
        // anchor descriptor, otherwise on the parent. This lets code outside this layout's own
        // descriptor find them.
        ContextDescriptor bindPointCD = DesktopUtils.isDesktop(cd) ?
            DetachedFrame.DETACHED_CONTEXT_ANCHOR.getValue(cd) : parentCD;
        bindPointCD.bind(OrderEditor.ANALYZE_EDITOR);
        OrderEditor.ANALYZE_EDITOR.setValue(bindPointCD, getOrderEditor());
        ActionRegistry.registerAction(bindPointCD, SymbolActionItem.ANALYZE, new AnalyzeTradeActionItem());
        // init runs only when the layout is first shown, so listener registration and the
        // instrument agent wait until then.
        delayTillShown(this::init);
    }

    @Override
    public JPanel getContentPane() {
        // Built lazily on first call: the returned panel becomes the top half of a vertical split
        // that fills this component, and the split is added here. Every later call returns the
        // same panel.
        if (contentPane == null) {
            contentPane = new JPanel(new EnhancedGridBagLayout());
            // A zero minimum size lets the divider move all the way up, so a minimum size on the
            // content cannot block it.
            contentPane.setMinimumSize(new Dimension(0, 0));

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.fill = GridBagConstraints.BOTH;
            splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            splitter.add(contentPane, JSplitPane.TOP);
            add(splitter, gbc);
            // SmartSplit is installed with a ratio of 0.7. tabSelected restores the divider from
            // that ratio after changing the lower panel's visibility.
            smartSplit = SmartSplit.install(splitter, 0.7);
        }

        return contentPane;
    }

    @Override
    protected void tabSelected(ConfigurableTab tab) {
        final LayoutType type = tab.getType();

        // A tab without a layout type hides the simulation panel. Only the three model-driven tabs
        // show it. For example, selecting FUNDAMENTALS falls to the default branch and hides it.
        if (type == null) {
            simPanel.setVisible(false);
            return;
        }

        switch (type) {
        case ADD_SIMULATED_TRADES:
        case PROBABILITY_ANALYSIS:
        case RISK_PROFILE:
            simPanel.setVisible(true);
            break;
        default:
            simPanel.setVisible(false);
        }

        // Reapplied after the visibility change so the divider goes back to the proportion
        // SmartSplit tracks instead of keeping a position set for the other state.
        splitter.setDividerLocation(smartSplit.getRatio());
    }

    /**
     * Runs once through delayTillShown. It wires the model, instrument and on-demand listeners,
     * and the hierarchy listener that drives updateEventProcessingFlag, then publishes this layout
     * as the detachable quote-sheet component.
     */
    private void init() {
        update();
        // Charts start hidden when the model has no weighted symbol.
        setChartsVisible(model.getWeightedSymbol() != null);
        model.addAnalysisModelListener(this);
        InstrumentAgent instrumentAgent = new InstrumentAgent(cd);
        instrumentAgent.setListener(this);

        addHierarchyListener(e -> updateEventProcessingFlag());
        cd.addListener(OnDemandModeProperty.KEY, this);
        setDetachableComponent();
    }

    @Override
    public LevelIIPanel getLevelIIPanel() {
        // Delegates to the quote-sheet panel inside the simulated trades tab. This is the Level II
        // panel createDraggableConfigProvider hands out.
        return simulatedTradesPanel.getQSheetPanel().getLevelIIPanel();
    }

    /**
     * Acts only on a change in showing state. For example, a hierarchy event while hidden leaves
     * false equal to false and does nothing. Becoming shown turns the model's event processing on
     * and runs update once to catch up. Becoming hidden only turns processing off.
     */
    private void updateEventProcessingFlag() {
        boolean newEnableEventProcessing = isShowing();
        if (newEnableEventProcessing != enableEventProcessing) {
            enableEventProcessing = newEnableEventProcessing;
            model.setEventProcessingEnabled(enableEventProcessing);
            if (enableEventProcessing) {
                update();
            }
        }
    }

    /**
     * Detaches this tab to the other container
     * @param cd to be detached
     * @return new container
     */
    @Override
    public Container detachComponent(ContextDescriptor cd) {
        // Detaches whichever tab is selected. The name-based overload resolves a LayoutType by
        // name first.
        return detachComponent(cd, tabContainer.getSelectedTab().getType());
    }

    public Container detachComponent(ContextDescriptor cd, String layoutName) {
        return detachComponent(cd, LayoutType.findByName(layoutName));
    }

    /**
     * THINKBACK, FUNDAMENTALS, EARNINGS and FRED each detach their own tab, which needs the
     * matching field to be non-null, as it is only in a layout built with detached false. Any
     * other key, including a null one, builds a new detached AnalysisLayout that copies this one's
     * state.
     */
    public Container detachComponent(ContextDescriptor cd, LayoutType key) {
        DetachedFrame detachedFrame = DetachedFrame.lookup(cd);
        detachedFrame.setBoundsOver(null, this, this.getSize());
        detachedFrame.setContentLayoutName(getLayoutName());
        // Only the ThinkBack copy and the full-layout copy are wrapped in an order-entry tools
        // container. The fundamentals, earnings and FRED tabs are returned as bare CompoundTabs.
        if (key == LayoutType.THINKBACK) {
            ThinkBackLayout layout = thinkBackTab.detachComponent(cd);
            CompoundTab tab = UIName.set(new CompoundTab(cd, getLayoutName(), layout.getTabTitle(), null, null, true, layout), "AnalysisLayout.18");
            tab.setSize(layout.getSize());
            OrderEntryToolsContainer slider = OrderEntryToolsContainer.createDetached(cd, this.cd, tab);
            slider.setSize(layout.getSize());
            return slider;
        } else if (key == LayoutType.FUNDAMENTALS) {
            FundamentalsLayout layout = fundamentalsLayout.detachComponent(cd);
            CompoundTab tab = UIName.set(new CompoundTab(cd, getLayoutName(), layout.getTabTitle(), null, null, true, layout), "AnalysisLayout.19");
            tab.setSize(layout.getSize());
            return tab;
        } else if (key == LayoutType.EARNINGS) {
            EarningsPanel panel = earningsPanel.detachComponent(cd);
            CompoundTab tab = UIName.set(new CompoundTab(cd, getLayoutName(), panel.getTabTitle(), null, null, true, panel), "AnalysisLayout.13");
            tab.setSize(panel.getSize());
            return tab;
        } else if (key == LayoutType.FRED) {
            FredTab panel = fredTab.detachComponent(cd);
            CompoundTab tab = UIName.set(new CompoundTab(cd, getLayoutName(), panel.getTabTitle(), null, null, true, panel), "AnalysisLayout.14");
            tab.setSize(panel.getSize());
            return tab;
        }
        // The copy is built with detached true and isLazy false, so it has only the three analysis
        // tabs.
        AnalysisLayout layout = UIName.set(new AnalysisLayout(cd, true, false), "AnalysisLayout.8");
        layout.simulatedTradesPanel.getQSheetPanel().setStrikeQuantity(
            simulatedTradesPanel.getQSheetPanel().getStrikeQuantity());
        layout.simulatedTradesPanel.getQSheetPanel().setDetachedMode();
        // Settings are copied by storing this layout's configuration into an empty
        // LayoutPreferences and loading it into the copy. The symbol is set afterwards, so the
        // source's current symbol replaces any value that loading set.
        LayoutPreferences prefs = new LayoutPreferences();
        ConfigurationPoint.KEY.getValue(this.cd).storeConfiguration(prefs);
        ConfigurationPoint.KEY.getValue(layout.cd).loadConfiguration(prefs);
        SymbolProperty.KEY.setValue(layout.cd, SymbolProperty.KEY.getValue(this.cd));
        layout.simulatedTradesPanel.getQSheetPanel().setOptionsTimeAndSalesPanelExpanded(
            simulatedTradesPanel.getQSheetPanel().isOptionsTimeAndSalesPanelExpanded());
        // The layout key is updated before the copy's tab is selected, and update and setSize run
        // only after its state has been copied.
        layout.updatePanelLayoutKey();
        layout.setSelectedTab(getSelectedTab());
        layout.update();
        layout.setSize(getSize());

        OrderEntryToolsContainer slider = OrderEntryToolsContainer.createDetached(cd, this.cd, layout);
        slider.setSize(getSize());
        return slider;
    }

    @Override
    public void decorateDetachedFrame(DetachedFrame frame) {
        super.decorateDetachedFrame(frame);
        frame.setContentLayoutName(getLayoutName());
        // The frame uses the ThinkBack title when ThinkBack is the selected tab, and this layout's
        // trimmed tab title otherwise.
        frame.setTitleParameters(Objects.equals(tabContainer.getSelectedKey(), LayoutType.THINKBACK.name()) ?
            ThinkBackLayout.FRAME_TITLE :
            getTabTitle().trim(), true);
    }

    @Override
    public boolean needShowAccountInTitle() {
        return true;
    }

    /**
     * A no-op while event processing is off, so the probability panel is not recomputed while the
     * layout is hidden.
     */
    private void update() {
        if (enableEventProcessing) {
            probabilityAnalysisPanel.update();
        }
    }

    @Override
    public void analysisParametersChanged(boolean hardReset) {
        // Charts are rewired only on a hard reset whose weighted symbol or analyse mode differs
        // from the cached pair. Every call otherwise just falls through to update. For example, a
        // hard reset with the same symbol and mode skips straight to update.
        if (hardReset && isSymbolOrModeChanged()) {
            symbol = model.getWeightedSymbol();
            analyseMode = model.getAnalyseMode();
            setChartsVisible(!model.isStressMode() && symbol != null);
            // Stress mode keeps the charts hidden, loads the default stress list and returns
            // early, so update is not called on this path.
            if (model.isStressMode()) {
                setProbabilityDay();
                model.getChartModel().setDefaultStressModeList();
                return;
            }
            // With no weighted symbol the charts are hidden and the chart model is left unchanged.
            if (symbol != null) {
                setProbabilityDay();
                model.getChartModel().updateSymbol(symbol);
                riskProfilePanel.updateSymbol(symbol);
            }
        }
        update();
    }

    private boolean isSymbolOrModeChanged() {
        // Starts out comparing against null symbol and mode, so the first hard reset with a
        // non-null value counts as a change.
        return !TosMath.equals(model.getWeightedSymbol(), symbol) || !TosMath.equals(model.getAnalyseMode(), analyseMode);
    }

    private void setChartsVisible(boolean visible) {
        riskProfilePanel.setChartVisible(visible);
        probabilityAnalysisPanel.setChartVisible(visible);
    }

    @Override
    public void onInstrumentEvent(InstrumentEvent e) {
        // Reacts only to instrument class updates that include the model's weighted symbol.
        if (e.getType() == InstrumentEventType.INSTRUMENT_CLASS_UPDATE &&
            e.getSymbols().contains(model.getWeightedSymbol())) {
            // The check runs when the deferred task executes, so a probability day set in the
            // meantime is kept rather than overwritten.
            Threads.invokeLater(() -> {
                if (!model.getProbabilityControlModel().isProbabilityDaySet()) {
                    setProbabilityDay();
                }
            });
        }
    }

    private void setProbabilityDay() {
        model.setProbabilityDay();
    }

    public OrderEditor getOrderEditor() {
        return simPanel.getOrderEditor();
    }

    // =========================== Resettable implementation =====================================================================

    @Override
    public void reset() {
        // Returns the simulation panel and model to their defaults: show-all view, single-symbol
        // analysis, undefined subgroup, fresh slices, expiration and probability controls, and all
        // entities selected. The two chart panels are then reset.
        simPanel.reset();
        model.setViewMode(AnalysisModelViewMode.SHOW_ALL);
        model.setAnalyseMode(AnalyseMode.SINGLE_SYMBOL);
        model.setSubgroup(PositionsSubgroup.UNDEFINED);
        model.getChartModel().resetSlices();
        model.resetExpirationModel();
        model.setAllEntitiesSelected();
        model.resetProbabilityControlModel();
        riskProfilePanel.resetChartAndControls();
        probabilityAnalysisPanel.resetChartAndControls();
    }

    // ==================== Configuration ====================

    @Override
    public void storeConfiguration(Preferences node) {
        // Adds the symbol selector group and the chart palette to what the superclass stores, and
        // loadConfiguration restores both.
        super.storeConfiguration(node);
        SymbolSelector.storeGroup(cd, node);
        PaletteUtils.storeConfiguration(cd, node);
    }

    /* Configure this node as root and configure children */
    @Override
    public void configure(Preferences node) {
        // Each child is configured from its own sub-node: fixed names for the quote sheet,
        // simulation panel and risk profile, and each optional tab's layout name for the others.
        // This layout's own settings are loaded last from the same node.
        simulatedTradesPanel.configure(node.node(QSHEET_NODE));
        simPanel.configure(node.node(SIMULATION_PANEL_NODE));
        riskProfilePanel.configure(node.node("RISK PROFILE"));
        if (thinkBackTab != null) {
            thinkBackTab.configure(node.node(thinkBackTab.getLayoutName()));
        }
        if (fundamentalsLayout != null) {
            fundamentalsLayout.configure(node.node(fundamentalsLayout.getLayoutName()));
        }
        if (earningsPanel != null) {
            earningsPanel.configure(node.node(earningsPanel.getLayoutName()));
        }
        if (fredTab != null) {
            fredTab.configure(node.node(fredTab.getLayoutName()));
        }
        loadConfiguration(node);
    }

    /**
     * Restores settings of this layout, including the symbol group of {@link SymbolSelector}.
     */
    @Override
    public void loadConfiguration(Preferences node) {
        super.loadConfiguration(node);
        // if configuration is empty set default values
        if (node.isEmpty()) {
            SymbolGroupProperty.KEY.setSymbolGroupKey(cd, SymbolProperty.RED_KEY);
            SymbolProperty.KEY.setValue(cd, null);
            setSelectedTab(fundamentalsLayout == null ? riskProfilePanel : fundamentalsLayout);
        } else {
            SymbolSelector.restoreGroup(cd, node);
        }
        // The palette is applied for both empty and saved configurations.
        PaletteUtils.configure(cd, this, node);
    }

    // =========================== Component methods ===========================

    @Override
    public boolean isSymbolDropTarget() {
        return true;
    }

    // =========================== ConfigurableComponent methods ===========================
    @Override
    public JPopupMenu createPopup(AutoHidePopupMenu.AutoHideListener listener) {
        // Returns the cached menu. It is rebuilt only after updateUI or an on-demand change clears
        // it.
        if (menu != null) {
            return menu;
        }
        menu = UIName.set(new AutoHidePopupMenu(listener), "AnalysisLayout.11");
        // The index i counts every tab button, disabled ones too, so it stays aligned with
        // tabContainer indices. For example, buttons A, B (disabled) and C give menu items for A
        // at 0 and C at 2.
        List<AbstractButton> list = new ArrayList<>(tabContainer.getButtons());
        for (int i = 0; i < list.size(); i++) {
            AbstractButton button = list.get(i);
            if (button.isEnabled()) {
                // A loop variable cannot be captured by a lambda, so it is copied into an
                // effectively final local.
                int tmp = i;
                JMenuItem item = UIName.set(new JMenuItem(button.getText(), button.getIcon()), "AnalysisLayout.12");
                item.addActionListener(e -> {
                    setSelectedIndex(tmp);
                    ConfigurableTab tab = tabContainer.getTab(tmp);
                    report(tab);
                    Util.toFront(tab);
                });
                menu.add(item);
            }
        }
        return menu;
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // Dropped so the next popup is built with the new look.
        menu = null;
    }

    @Override
    protected OrderEntrySliderModel createOrderEntrySliderModel() {
        return new OrderEntrySliderModel(SlideStrategy.SMOOTH_ALWAYS_RESIZE);
    }

    // =========================== PropertyListener methods
    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Only on-demand mode changes affect this layout, and only the fundamentals and earnings
        // buttons depend on it.
        if (key == OnDemandModeProperty.KEY) {
            if (earningsButton != null) {
                updateOnDemandDependentTabButton(earningsButton);
            }
            if (fundamentalsButton != null) {
                updateOnDemandDependentTabButton(fundamentalsButton);
            }
        }
    }

    private void updateOnDemandDependentTabButton(AbstractButton button) {
        boolean onDemand = OnDemandModeProperty.KEY.isOnDemand(cd);
        // If the tab being disabled is the selected one, the previous tab is selected first so a
        // disabled tab is not left showing. The menu is then cleared so the rebuilt popup reflects
        // the new enabled state.
        if (onDemand && button.isSelected()) {
            selectPrevious();
        }
        button.setEnabled(!onDemand);
        menu = null;
    }

    private void setDetachableComponent() {
        // Publishes this layout in its own descriptor as the quote sheet's detachable component,
        // so detach requests reach detachComponent here.
        cd.bind(DetachableAllProductsPanel.QSHEET_DETACHABLE_COMPONENT);
        DetachableAllProductsPanel.QSHEET_DETACHABLE_COMPONENT.setValue(cd, this);
    }

    // =========================== DraggableConfigProvider implementation methods
    @Override
    public DraggableConfigProvider createDraggableConfigProvider() {
        return new LevelIIPanelDragableConfigProvider(getLevelIIPanel());
    }

    /**
     * Analyze symbol action registered on the bind-point descriptor. It applies the symbol through
     * the superclass on this layout's descriptor, then brings the layout to the front.
     */
    private class AnalyzeTradeActionItem extends SymbolPropertyActionItem {
        public AnalyzeTradeActionItem() {
            super(AnalysisLayout.this.cd, Collections.emptyList(), AnalysisLayout.ANALYZE, false, true);
        }

        @Override
        protected void executeSymbolAction(String symbol, ActionContext actionContext) {
            super.executeSymbolAction(symbol, actionContext);
            Util.toFront(AnalysisLayout.this);
        }

        /**
         * Returns the symbol unchanged, so no future-symbol conversion is applied before analysis.
         */
        @Override
        protected String checkForFuture(String symbol) {
            return symbol;
        }
    }


    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Compared by identity, so a repeated call with the same look-and-feel object does
        // nothing. Tab buttons are updated even when not in the component tree, and the model and
        // the FRED tab, when present, receive the new look-and-feel.
        if (this.laf != laf) {
            this.laf = laf;
            tabContainer.getButtons().forEach(LAFAwareUtil::updateUIWhenNotInTree);
            model.lookAndFeelUpdated(laf);
            if (fredTab != null) {
                fredTab.lookAndFeelUpdated(laf);
            }
        }
    }
}
