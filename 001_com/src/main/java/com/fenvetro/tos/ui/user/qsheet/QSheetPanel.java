/*
 * Builds the quote sheet screen: a Swing panel that stacks an underlying quote panel, a trade
 * grid, an option chain, option statistics, option time and sales, and a product depth widget, and
 * it also handles export, reset and configuration for them. The constructor creates the parts
 * needed at once and defers init until the parent tab is shown. init wires listeners, builds the
 * wrapper panels and makes fillStandardModePanel rebuild the layout whenever the
 * AllProductsPanelsModel ordering or panel states change. OptionsPanelModel is the shared state:
 * its symbol drives panel expansion in updateSymbol, the export title and canExport. In thinkBack
 * mode the trade grid, statistics and time-and-sales parts stay null, and several methods check
 * isThinkBack before touching them.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.gui.widgets.scrollable.floatingheader.ComponentWithFloatingHeaderWrapperPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.orders.template.OrderTemplate;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.placeholder.tos.panel.TosEmptySymbolSelectorPlaceholderPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.backtrader.ThinkBackLayout;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.productdepth.Options360DropDownPanel;
import com.fenvetro.tos.ui.user.qsheet.optionchain.MixedOCFilter;
import com.fenvetro.tos.ui.user.qsheet.optionsstatistics.OptionsStatisticsPanel;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.OTSFilter;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.OptionsTimeSalesPanel;
import com.fenvetro.tos.ui.user.qsheet.panelsmodel.AllProductsPanelState;
import com.fenvetro.tos.ui.user.qsheet.panelsmodel.AllProductsPanelType;
import com.fenvetro.tos.ui.user.qsheet.panelsmodel.AllProductsPanelsModel;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.ExportManager;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.widgets.RubberScrollPane;
import com.fenvetro.tos.widgets.ViewWithTrailingIconFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

/**
 * Represents Quote Sheet panel.
 */
public class QSheetPanel implements LAFAware, ConfigurableLayout, QSheetable, ExportManager.TimezoneProvider,
    Exportable.DDEExportable, Resettable
{
    /**
     * Returned by getLayoutName as this component's layout key.
     */
    @NonNls
    private static final String LAYOUT_NAME = "QSheetPanel";

    private static final String TRADE_GRID =
        LocalizerHook.getString_u("userbase.qsheet.QSheetPanel.TradeGrid", "Trade Grid");
    private static final String TITLE_THINK_BACK = LocalizerHook.getString_u(
        "userbase.qsheet.QSheetPanel.TitleThinkBack", "thinkBack: %s");
    /**
     * getTitle fills the %s slots of these formats in order: option symbol, then the regional
     * symbol if it differs, then the template name for template formats, then the date.
     */
    private static final String TITLE_OPTION =
        LocalizerHook.getString_u("userbase.qsheet.QSheetPanel.TitleOption",
            "Stock quote and option quote for %s on %s");
    private static final String TITLE_OPTION_REGIONAL = LocalizerHook.getString_u(
        "userbase.qsheet.QSheetPanel.TitleOptionRegional", "Stock quote for %s and option quote for %s on %s");
    private static final String TITLE_OPTION_TEMPLATE = LocalizerHook.getString_u(
        "userbase.qsheet.QSheetPanel.TitleOptionTemplate",
        "Stock quote and option quote for %s using %s template on %s");
    private static final String TITLE_OPTION_REGIONAL_TEMPLATE = LocalizerHook.getString_u(
        "userbase.qsheet.QSheetPanel.TitleOptionRegionalTemplate",
        "Stock quote for %s and option quote for %s using template %s on %s");

    // underlying panel
    private final UnderlyingPanel underlyingPanel;
    /**
     * Null in thinkBack mode, which also leaves the TRADE_GRID entry of panelComponentsMap null.
     */
    private final LevelIIPanel level2Panel;
    /**
     * These three are assigned in init, so they are null until the parent tab is shown;
     * statisticsPanel and optionsTimeSalesPanel stay null in thinkBack mode.
     */
    private DropDownPanel statisticsPanel;
    private OptionsTimeSalesPanel optionsTimeSalesPanel;
    private Options360DropDownPanel widget360Panel;

    /**
     * Holds every visible product panel except the underlying one; fillStandardModePanel empties
     * and refills it.
     */
    private JPanel standardModePanel;
    /**
     * Holds the controls at NORTH and the underlying panel at CENTER.
     */
    private JPanel controlsPanel;
    /**
     * Shared by the option sheet, the products model and time and sales; its symbol, exchange and
     * template feed updateSymbol, getTitle and canExport.
     */
    private final OptionsPanelModel optionsPanelModel;
    private final OptionsSheetPanel optionsSheetPanel;
    /**
     * Owns the order and the available and switched-on state of each product panel; its settings
     * live under ALL_PRODUCTS_PANELS_MODEL_NODE.
     */
    private final AllProductsPanelsModel allProductsPanelsModel;

    /**
     * A child descriptor named "qsheet" built from the one passed in, so listeners and actions
     * registered here attach to the child.
     */
    protected final ContextDescriptor cd;

    @NonNls
    private static final String ALL_PRODUCTS_PANELS_MODEL_NODE = "AllProductsPanelsModel";
    /**
     * Maps a panel type to the component that fillStandardModePanel places; the constructor adds
     * three entries and init adds three more, and a null value means the type is never shown.
     */
    private final Map<AllProductsPanelType, JPanel> panelComponentsMap;
    private OptionsStatisticsPanel optionsStatisticsPanel;

    private final ConfigurableTab parentTab;
    /**
     * Root component returned by getPanel; everything else is added to it in init.
     */
    private final CustomPanel panel = UIName.set(new CustomPanel(new BorderLayout()), "QSheetPanel.1");
    /**
     * Last node given to loadConfiguration; storeConfiguration copies it back while the tab is not
     * yet configured.
     */
    private Preferences node;

    /**
     * Hidden by default and shown by updateSymbol only when a newly selected instrument is forex.
     */
    private final JLabel forexDisclaimerLabel = new JLabel(LocalizerHook.getString_u(
        "userbase.qsheet.QSheetPanel.forexDisclaimer",
        " Additional execution data available by request by contacting the Trade Desk"
    ));

    /**
     * Placed last in standardModePanel, after the disclaimer.
     */
    private final JLabel blankLabel = UIName.set(new JLabel(" "), "QSheetPanel.5");

    public QSheetPanel(ContextDescriptor cd, boolean isAlert, boolean isThinkBack, ConfigurableTab parentTab) {
        this.cd = new ContextDescriptor(cd, "qsheet");
        if (isThinkBack) {
            ActionRegistry.registerAction(this.cd, SymbolActionItem.ANALYZE_ASK, null);
            ActionRegistry.registerAction(this.cd, SymbolActionItem.ANALYZE_BID, null);
        }
        this.cd.bind(UnderlyingPanelMode.KEY);
        ConfigurationPoint.registerChildComponent(this.cd, this);
        optionsPanelModel = new OptionsPanelModel(this.cd);
        allProductsPanelsModel = new AllProductsPanelsModel(this.cd, optionsPanelModel, isThinkBack);
        JPanel level2PanelWrapper;
        if (isThinkBack) {
            level2Panel = null;
            level2PanelWrapper = null;
            ThinkBackLayout.registerActions(this.cd);
        } else {
            // A separate child descriptor keeps the "trade_grid" origin branch on the trade grid's
            // context instead of on this.cd.
            ContextDescriptor tradingGridCd = new ContextDescriptor(this.cd);
            OrderOriginPathManager.saveOriginBranch(tradingGridCd, "trade_grid");
            level2Panel = UIName.set(new LevelIIPanel(tradingGridCd, isOrderGroupTemplateActionEnabled()), "QSheetPanel.17");
            level2PanelWrapper =
                UIName.set(new ComponentWithFloatingHeaderWrapperPanel(level2Panel), "QSheetPanel.6");
        }
        optionsSheetPanel = new OptionsSheetPanel(this.cd, isThinkBack, optionsPanelModel);
        // isOrderGroupTemplateActionEnabled returns false here, so DEFAULT is used unless a
        // subclass overrides it.
        UnderlyingPanelBranchingPolicy branchingPolicy = isOrderGroupTemplateActionEnabled()
            ? UnderlyingPanelBranchingPolicy.OVERRIDE_ORDER_ACTIONS : UnderlyingPanelBranchingPolicy.DEFAULT;
        underlyingPanel = UIName.set(new UnderlyingPanel(this.cd, branchingPolicy, false), "QSheetPanel.20");
        // Starts collapsed; updateSymbol expands it once a symbol is chosen.
        underlyingPanel.setExpanded(false);

        panelComponentsMap = new EnumMap<>(AllProductsPanelType.class);
        panelComponentsMap.put(AllProductsPanelType.UNDERLYING, underlyingPanel);
        panelComponentsMap.put(AllProductsPanelType.TRADE_GRID, level2PanelWrapper);
        panelComponentsMap.put(AllProductsPanelType.OPTION_CHAIN, optionsSheetPanel.optionsWrapper);

        // hook up to the parent tab
        this.parentTab = parentTab;
        // init runs only when the parent tab is shown, so fields it assigns, such as
        // standardModePanel and controlsPanel, are null until then.
        this.parentTab.delayTillShown(() -> init(this.cd, isAlert, isThinkBack));
    }

    private void init(ContextDescriptor cd, boolean isAlert, boolean isThinkBack) {
        // Symbol changes pass the real old symbol; exchange changes pass the current symbol as the
        // old one, so with "AAPL" both times the equality check fails and only the exchangeChanged
        // branch can act, expanding the option panel.
        optionsPanelModel.addListener(new OptionsPanelModel.Adapter() {
            @Override
            public void onSymbolChange(String symbol, String oldSymbol) {
                updateSymbol(false, oldSymbol);
            }

            @Override
            public void onExchangeChange(ExchangeItem oldExchange, MixedOCFilter filter) {
                updateSymbol(true, optionsPanelModel.getSymbol());
            }
        });

        JPanel statisticWrapper = UIName.set(new JPanel(new BorderLayout()), "QSheetPanel.10");
        JPanel optionsTimeSalesWrapper = UIName.set(new JPanel(new BorderLayout()), "QSheetPanel.11");
        JPanel widget360Wrapper = UIName.set(new JPanel(new BorderLayout()), "QSheetPanel.12");
        // ThinkBack mode builds no statistics or time-and-sales panels, yet their empty wrappers
        // still go into panelComponentsMap below.
        if (isThinkBack) {
            optionsStatisticsPanel = null;
            statisticsPanel = null;
            optionsTimeSalesPanel = null;
        } else {
            optionsStatisticsPanel = UIName.set(new OptionsStatisticsPanel(cd), "QSheetPanel.9");
            statisticsPanel = new DetachableAllProductsPanel(this.cd, AllProductsPanelType.OPTION_STATISTICS,
                UIName.set(new DefaultTitlePanel(), "QSheetPanel.3"), optionsStatisticsPanel);
            statisticsPanel.setExpanded(false);
            // Statistics open only while the drop-down is expanded and on-demand mode is off; the
            // OnDemandModeProperty listener below applies the same rule.
            statisticsPanel.addActionListener(e -> optionsStatisticsPanel.setOpen(statisticsPanel.isExpanded()
                && !OnDemandModeProperty.KEY.isOnDemand(this.cd)));
            statisticWrapper.add(UIName.set(new ComponentWithFloatingHeaderWrapperPanel(statisticsPanel),
                "QSheetPanel.16"));
            optionsTimeSalesPanel = OptionsTimeSalesPanel.create(this.cd, optionsPanelModel);
            optionsTimeSalesPanel.setExpanded(false);
            optionsTimeSalesWrapper.add(
                UIName.set(new ComponentWithFloatingHeaderWrapperPanel(optionsTimeSalesPanel),
                    "QSheetPanel.18"));
        }
        widget360Panel = UIName.set(new Options360DropDownPanel(this.cd), "QSheetPanel.7");
        widget360Wrapper.add(
            UIName.set(new ComponentWithFloatingHeaderWrapperPanel(widget360Panel), "QSheetPanel.15"));
        panelComponentsMap.put(AllProductsPanelType.OPTION_STATISTICS, statisticWrapper);
        panelComponentsMap.put(AllProductsPanelType.OPTION_TIME_AND_SALES, optionsTimeSalesWrapper);
        panelComponentsMap.put(AllProductsPanelType.PRODUCT_DEPTH, widget360Wrapper);

        // Overridable hook; the controls sit above the underlying panel inside controlsPanel.
        JPanel controls = getControlsPanel(cd, isAlert);

        standardModePanel = UIName.set(new StandardModePanel(panel), "QSheetPanel.8");
        controlsPanel = UIName.set(new JPanel(new BorderLayout()), "QSheetPanel.13");
        controlsPanel.add(controls, BorderLayout.NORTH);

        JPanel allComponents = UIName.set(new JPanel(new BorderLayout()), "QSheetPanel.14");
        allComponents.add(controlsPanel, BorderLayout.NORTH);

        // standard scroll pane with all panels in it
        JComponent viewWithTrailingIcon = ViewWithTrailingIconFactory.wrapWithProgress(cd, standardModePanel);
        RubberScrollPane scrollPane =
            UIName.set(new RubberScrollPane(viewWithTrailingIcon), "QSheetPanel.4");
        // Scrolls 5 pixels per unit step and 25 per block step.
        scrollPane.getVerticalScrollBar().setUnitIncrement(5);
        scrollPane.getVerticalScrollBar().setBlockIncrement(25);
        // The placeholder wraps the scroll pane, and it is the placeholder, not the scroll pane,
        // that goes into the layout.
        Component placeholderPanel = UIName.set(createEmptySymbolPlaceholderPanel(scrollPane),
            "QSheetPanel.2");

        allComponents.add(placeholderPanel, BorderLayout.CENTER);
        forexDisclaimerLabel.setVisible(false);
        panel.add(allComponents, BorderLayout.CENTER);

        // Both listeners rebuild the layout. addAndFire also runs it at once, which must come
        // after standardModePanel and controlsPanel exist.
        allProductsPanelsModel.addAggregatedStatesListener(this::fillStandardModePanel);
        allProductsPanelsModel.addAndFireOrderingListener(this::fillStandardModePanel);

        if (!isThinkBack) {
            // level2Panel is non-null here because it is built whenever thinkBack is off.
            ActionRegistry.registerAction(this.cd, SymbolActionItem.LEVEL_II,
                new LevelIISymbolActionItem(TRADE_GRID, level2Panel.getGrid()));
        }

        // Re-runs symbol handling with the current symbol as the old one.
        this.cd.addListener(GlobalParametersProperty.KEY, changedKey -> updateSymbol(
            false, optionsPanelModel.getSymbol()));

        // Fires at once to set the first open state; the null check covers thinkBack mode, where
        // no statistics panel exists.
        this.cd.addAndFireListener(OnDemandModeProperty.KEY, key -> {
            boolean onDemand = OnDemandModeProperty.KEY.isOnDemand(this.cd);
            if (statisticsPanel != null) {
                optionsStatisticsPanel.setOpen(statisticsPanel.isExpanded() && !onDemand);
            }
        });

        // Deferred so component heights reflect a finished layout. For a detached panel, the frame
        // shrinks by the height the wrapper adds around standardModePanel: frame 600, view 500,
        // panel 420 gives 520, and Math.min stops the frame from growing if the difference is
        // negative.
        Threads.invokeLater(() -> {
            if (allProductsPanelsModel.getDetachedPanelType() != null) {
                 DetachedFrame frame = DetachedFrame.lookup(this.cd);
                 Dimension dim = frame.getSize();
                 frame.setSize(dim.width, Math.min(dim.height -
                     (viewWithTrailingIcon.getHeight() - standardModePanel.getHeight()), dim.height));
            }
        });
    }

    /**
     * Whether order group template action should be enabled at all
     */
    protected boolean isOrderGroupTemplateActionEnabled() {
        // Subclasses return true to get OVERRIDE_ORDER_ACTIONS for the underlying panel and to
        // pass true to LevelIIPanel.
        return false;
    }

    /**
     * Overridable factory; the result wraps content and is what init places in the layout.
     */
    protected Component createEmptySymbolPlaceholderPanel(Component content) {
        return new TosEmptySymbolSelectorPlaceholderPanel(cd, content);
    }

    public CustomPanel getPanel() {
        return panel;
    }

    /**
     * Delegates to the underlying panel and then to the option list panel, passing the caller's
     * descriptor.
     */
    public void dumpState(ContextDescriptor cd) {
        underlyingPanel.dumpState(cd);
        optionsSheetPanel.optionsListPanel.dumpState(cd);
    }

    /**
     * Overridable factory for the controls placed at the top of controlsPanel.
     */
    protected JPanel getControlsPanel(ContextDescriptor cd, boolean isAlert) {
        return UIName.set(new QSheetControls(cd, this, isAlert, true, true), "QSheetPanel.19");
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        updateOrphanComponentsUI();
    }

    private void updateOrphanComponentsUI() {
        // update all components that weren't updated by LafUtil because they don't have a parent for now
        for (JPanel panel : panelComponentsMap.values()) {
            // Panels switched out of the layout have no parent, so the look-and-feel tree update
            // misses them; null entries, such as the thinkBack trade grid, are skipped.
            if (panel != null && panel.getParent() == null) {
                LAFUtil.updateComponentTreeUI(panel);
            }
        }
    }

    /**
     * Rebuilds the layout from scratch in the list's order. A panel is visible only if it is both
     * available and switched on, and types with no component in the map are skipped.
     */
    private void fillStandardModePanel(List<AllProductsPanelState> allPanelsStates) {
        // Removed first so the underlying panel disappears when the state list has no UNDERLYING
        // entry.
        controlsPanel.remove(underlyingPanel);
        standardModePanel.removeAll();
        for (AllProductsPanelState panelState : allPanelsStates) {
            boolean shouldBeVisible = panelState.isAvailable() && panelState.isSwitchedOn();
            if (panelState.getPanelType() == AllProductsPanelType.UNDERLYING) {
                // underlying panel is placed apart from the others
                controlsPanel.add(underlyingPanel, BorderLayout.CENTER);
                // however it should be switched on and off with the other panels
                underlyingPanel.setVisible(shouldBeVisible);
            } else {
                JPanel panel = panelComponentsMap.get(panelState.getPanelType());
                if (panel != null) {
                    standardModePanel.add(panel);
                    panel.setVisible(shouldBeVisible);
                }
            }
        }

        // Appended after every panel so the disclaimer and blank line always stay at the bottom.
        standardModePanel.add(forexDisclaimerLabel);
        standardModePanel.add(blankLabel);
        // Children changed, so the root must be laid out again.
        this.panel.revalidate();
    }

    /**
     * An empty symbol counts as null. A cleared symbol collapses the panels, a new symbol expands
     * them, and an unchanged symbol with exchangeChanged only expands the option panel.
     */
    private void updateSymbol(boolean exchangeChanged, String oldSymbol) {
        String symbol = optionsPanelModel.getSymbol();
        if (symbol != null && symbol.isEmpty()) {
            symbol = null;
        }
        // Hidden first; only the new-symbol branch can show it again, and only for a forex
        // instrument.
        forexDisclaimerLabel.setVisible(false);
        // The symbol went from a value to none, for example from "AAPL" to "", so both panels
        // collapse.
        if (symbol == null && oldSymbol != null) {
            underlyingPanel.setExpanded(false);
            if (optionsSheetPanel.optionsPanel.isExpanded()) {
                optionsSheetPanel.optionsPanel.setExpanded(false);
            }
        } else if (symbol != null && !symbol.equals(oldSymbol)) {
            underlyingPanel.setExpanded(true);
            if (optionsPanelModel.getInstrument() != null && optionsPanelModel.getInstrument().isForex()) {
                forexDisclaimerLabel.setVisible(true);
            }
            if (!optionsSheetPanel.optionsPanel.isExpanded()) {
                optionsSheetPanel.optionsPanel.setExpanded(true);
            }
        } else if (exchangeChanged) {
            // this means that filter has changed
            if (!optionsSheetPanel.optionsPanel.isExpanded()) {
                optionsSheetPanel.optionsPanel.setExpanded(true);
            }
        }
    }

    @Override
    public boolean isThinkBack() {
        // The thinkBack flag comes from the shared model, not from the constructor argument.
        return optionsPanelModel.isThinkBack();
    }

    /**
     * @return Level II panel (Trade Grid) (null in ThinkBack mode)
     */
    public LevelIIPanel getLevelIIPanel() {
        return level2Panel;
    }

    // ========================== Stocks and Option sets ==========================

    /**
     * Sets default strike quantity for options filter and inner option panel strategies
     */
    public void setStrikeQuantity(int quantityValue) {
        optionsSheetPanel.setStrikeQuantity(quantityValue);
    }

    /**
     * @return strike quantity of the options model
     */
    public int getStrikeQuantity() {
        return optionsPanelModel.getStrikeQuantity();
    }

    // =============================== Exporter ===============================

    @Override
    public String getTitle() {
        // The regional symbol comes from the context, and the option symbol is the model symbol
        // tagged with the active exchange's char code; when the two differ, the regional title
        // formats are used.
        String regionalSymbol = SymbolProperty.KEY.getValue(cd);
        String optionSymbol = SymbolUtil.setExchange(optionsPanelModel.getSymbol(),
            optionsPanelModel.getActiveExchange().charCode());

        String format;
        List<String> values = new ArrayList<>();

        // A non-SINGLE template adds the template's GUI name as an extra value and uses the
        // template formats.
        if (optionsPanelModel.getTemplate() != OrderTemplate.SINGLE) {
            // Template feature
            values.add(FutureUtil.dropDefaultNamespace(optionSymbol));
            if (optionSymbol.equals(regionalSymbol)) {
                format = TITLE_OPTION_TEMPLATE;
            } else {
                format = TITLE_OPTION_REGIONAL_TEMPLATE;
                values.add(FutureUtil.dropDefaultNamespace(regionalSymbol));
            }
            values.add(optionsPanelModel.getTemplate().getGuiName());
        } else {
            // Regular QSP title
            values.add(FutureUtil.dropDefaultNamespace(optionSymbol));
            if (optionSymbol.equals(regionalSymbol)) {
                format = TITLE_OPTION;
            } else {
                format = TITLE_OPTION_REGIONAL;
                values.add(FutureUtil.dropDefaultNamespace(regionalSymbol));
            }
        }
        // The date is the thinkBack time when one is set, otherwise now, the same value
        // getFileTimestamp returns.
        values.add(CommonFormatters.formatDateTime(ThinkBackState.getTimeOrNow(cd)));
        // With a SINGLE template and equal symbols, values holds the symbol and the date, filling
        // TITLE_OPTION's two slots.
        String title = String.format(format, values.toArray());

        // Historical thinkBack views get the whole title wrapped in the thinkBack prefix.
        if (ThinkBackState.isHistorical(cd)) {
            return String.format(TITLE_THINK_BACK, title);
        }
        return title;
    }

    @NonNls
    @Override
    public String getFileNameSuffix() {
        return "StockAndOptionQuoteFor" + optionsPanelModel.getSymbol();
    }

    @Override
    public long getFileTimestamp() {
        // Uses the same time source as the title date.
        return ThinkBackState.getTimeOrNow(cd);
    }

    @Override
    public TimeZone getExportableTimezone() {
        // Export times use the server time zone, not the local one.
        return TimeDef.SERVER.getTimeZone();
    }

    @Override
    public void exportTo(Exporter exporter) {
        // Export order is the underlying panel, then the trade grid outside thinkBack mode, then
        // the option sheet.
        final boolean isThinkBack = optionsPanelModel.isThinkBack();
        underlyingPanel.exportTo(exporter, isThinkBack);
        if (!isThinkBack) {
            level2Panel.exportTo(exporter);
        }
        optionsSheetPanel.export(exporter);
    }

    @Override
    public boolean canExport() {
        // Export needs both a symbol in the model and valid instruments in the underlying panel.
        return optionsPanelModel.getSymbol() != null && underlyingPanel.hasValidInstruments();
    }

    @Override
    public void reset() {
        // The trade grid is reset only outside thinkBack mode, where it exists.
        underlyingPanel.reset();
        if (!optionsPanelModel.isThinkBack()) {
            level2Panel.reset();
        }
        optionsSheetPanel.reset();
        widget360Panel.reset();
        allProductsPanelsModel.reset();
    }

    // =============================== Configuration ===============================

    @Override
    @SuppressWarnings("deprecation")
    public void storeConfiguration(Preferences node) {
        // Until the parent tab is configured, the last loaded node is copied unchanged so settings
        // are not lost before performConfiguration has run.
        if (!parentTab.isConfigured()) {
            // if store config is invoked at the moment when we dont have config yet (because
            // performConfiguration was not yet executed), just copy what we've got from that moment
            Preferences.Util.copyNodeContent(this.node, node);
            return;
        }
        // The products model is stored in its own child node, while the option sheet writes into
        // the node itself.
        allProductsPanelsModel.storeConfiguration(node.node(ALL_PRODUCTS_PANELS_MODEL_NODE));
        optionsSheetPanel.storeConfiguration(node);
    }

    @Override
    public void configure(Preferences node) {
        // Applies settings at once, unlike loadConfiguration. Each subpanel reads the child node
        // named by its own layout name.
        performConfiguration(node);
        if (!optionsPanelModel.isThinkBack()) {
            level2Panel.configure(node.node(level2Panel.getLayoutName()));
        }
        underlyingPanel.configure(node.node(underlyingPanel.getLayoutName()));
        widget360Panel.configure(node.node(widget360Panel.getLayoutName()));
    }

    public void performConfiguration(Preferences node) {
        // An empty node means no saved settings, so everything returns to its reset state.
        if (node.isEmpty()) {
            reset();
            return;
        }
        allProductsPanelsModel.loadConfiguration(node.node(ALL_PRODUCTS_PANELS_MODEL_NODE));
        optionsSheetPanel.loadConfiguration(node);
    }

    /**
     * Remembers the node and applies it once the parent tab is shown
     */
    public void loadConfiguration(Preferences node) {
        // Kept so storeConfiguration can copy it back if saving happens before the tab is shown.
        this.node = node;
        parentTab.delayTillShown(() -> performConfiguration(node));
    }

    @Override
    public String getLayoutName() {
        return LAYOUT_NAME;
    }

    /**
     * @return this QSheet's Premium Info line configuration
     */
    public String getInformationLayout() {
        // Reads the information layout from the option select panel.
        return optionsSheetPanel.optionsSelectPanel.getInformationLayout();
    }

    public void setInformationLayout(String informationLayout) {
        // Delegates to the option select panel, passing true as its second argument.
        optionsSheetPanel.optionsSelectPanel.setInformationLayout(informationLayout, true);
    }

    public void setDetachedMode() {
        // Read back in init, where a detached panel type triggers resizing of the detached frame.
        allProductsPanelsModel.setDetachedMode();
    }

    public AllProductsPanelsModel getAllProductsPanelsModel() {
        return allProductsPanelsModel;
    }

    public void setOptionTemplate(OrderTemplate template) {
        optionsPanelModel.setTemplate(template);
    }

    public boolean isOptionsTimeAndSalesPanelExpanded() {
        // Uses the time-and-sales panel that init creates outside thinkBack mode.
        return optionsTimeSalesPanel.isExpanded();
    }

    public void setOptionsTimeAndSalesPanelExpanded(boolean expanded) {
        optionsTimeSalesPanel.setExpanded(expanded);
    }

    public OTSFilter getOptionsTimeAndSalesDataFilter() {
        // Reads the filter through the panel's getDataFilterCopy.
        return optionsTimeSalesPanel.getDataFilterCopy();
    }

    public void setOptionsTimeAndSalesDataFilter(OTSFilter dataFilter) {
        optionsTimeSalesPanel.setDataFilter(dataFilter);
    }
}
