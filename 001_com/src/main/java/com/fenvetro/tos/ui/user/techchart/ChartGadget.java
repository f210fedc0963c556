/*
 * Hosts a chart inside a gadget and holds back building it until two conditions are both true: the
 * gadget has been painted, and loading of user properties, drawing migration, user scripts and
 * chart entities has finished. ChartingState tracks these flags and calls
 * createAndConfigureCharting once both hold. That method either builds a default chart at once or
 * decodes the saved configuration on a worker pool and applies it back on the UI thread through
 * applyConfiguration and createCharting. Property listeners on the context descriptor route
 * symbol, account, screenshot and crosshair changes into the chart and into its quote and
 * instrument subscriptions, and storeConfiguration serializes the live chart or hands back the
 * pending node.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.drawings.sync.migration.DrawingMigrationUtil;
import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigurationReciever;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.SharedConfigBuilder;
import com.fenvetro.tos.ui.sharedconfiguration.screenshot.SavedGridScreenshotBuilder;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.acttrader.ActiveTraderGadget;
import com.fenvetro.tos.ui.user.acttrader.AtAndChartCrosshairSyncConfig;
import com.fenvetro.tos.ui.user.alert.AlertLayout;
import com.fenvetro.tos.ui.user.alert.WizardCharting;
import com.fenvetro.tos.ui.user.centrals.AlertAgent;
import com.fenvetro.tos.ui.user.centrals.AlertListener;
import com.fenvetro.tos.ui.user.centrals.chart.ChartEntitiesCentral;
import com.fenvetro.tos.ui.user.centrals.futures.FuturesSpreadAgent;
import com.fenvetro.tos.ui.user.centrals.futures.FuturesSpreadListener;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderChangeListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.centrals.quotes.QuotePriceType;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.AbstractGadget;
import com.fenvetro.tos.ui.user.gadgets.CoreSupportGadgetFactory;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.oeditor.SymbolAnalysisActionItem;
import com.fenvetro.tos.ui.user.oeditor.TemplatesActionItem;
import com.fenvetro.tos.ui.user.pcontext.ChartPriceTypeProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.QuotePriceTypeProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutAction;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutHandler;
import com.fenvetro.tos.ui.user.simeditor.AnalysisLayout;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartLookAndFeel;
import com.fenvetro.tos.ui.user.tod.DisabledPanelWrapper;
import com.fenvetro.tos.ui.user.util.CellPanel;
import com.fenvetro.tos.ui.user.util.PreferencesConstants;
import com.fenvetro.tos.ui.user.util.SymbolErrorDialog;
import com.fenvetro.tos.ui.user.util.TimeTracer;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.dnd.SymbolDropTarget;
import com.fenvetro.tos.ui.user.util.screenshot.ScreenshotBuilder;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.NamedThreadFactory;
import com.fenvetro.tos.util.tda.InstrumentUtil;
import com.fenvetro.toschart.control.StylePanel;
import com.fenvetro.toschart.control.mousehandling.CrossPointData;
import com.fenvetro.toschart.control.mousehandling.LastHoveredPriceProvider;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartModel;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.RegularChartStorableController;
import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.facade.ChartGroupManager;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.toschart.facade.RemoveMissingUserScriptsLogic;
import com.fenvetro.toschart.facade.event.ChartEvent;
import com.fenvetro.toschart.facade.event.ChartEventListener;
import com.fenvetro.toschart.facade.event.ChartEventType;
import com.fenvetro.toschart.model.AlertShowType;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.model.OrderShowType;
import com.fenvetro.toschart.model.SetsIdentifiers;
import com.fenvetro.toschart.model.StyleSettings;
import com.fenvetro.toschart.studyobserver.api.StudyInfo;
import com.dxfeed.event.candle.CandlePrice;
import com.torbevel.tos.ui.user.techchart.TosChartUtils;
import com.torbevel.tos.ui.user.techchart.TosConfigurationProvider;
import com.torbevel.tos.ui.user.techchart.TosDrawingsMigrator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

/**
 * Gadget hosting a charting component together with its symbol selector and manage panel.
 */
public class ChartGadget extends AbstractGadget implements PropertyListener, AlertListener, FuturesSpreadListener,
    OrderChangeListener,
    FullQuoteListener, ShortcutHandler, ChartEventListener
{
    @NonNls private static final Logging log = Logging.getLogging(ChartGadget.class);
    /**
     * Set on the charting child descriptor each time createCharting installs a chart;
     * setupLastPriceListener reacts to it.
     */
    public static final PropertyKey<Charting> CHARTING = new PropertyKey<>(Charting.class);
    /**
     * Bound and set by ChartGadgetFactory on the descriptor it creates; only the default FACTORY
     * passes true.
     */
    public static final BooleanKey ENABLE_STUDIES_OBSERVER = new BooleanKey();
    public static final PropertyKey<List<StudyInfo>> LAST_STUDIES_VALUES = new PropertyKey<>();
    /**
     * Written by the LastHoveredPriceProvider that setupLastPriceListener attaches to the chart's
     * mouse data.
     */
    public static final PropertyKey<Double> LAST_HOVERED_PRICE = new PropertyKey<>();

    /**
     * The three factories differ in aggregation period and gadget type; only this one enables the
     * studies observer, because the two-argument factory constructor passes false.
     */
    public static final CoreSupportGadgetFactory<ChartGadget> FACTORY = new ChartGadgetFactory(
        ChartAggregationPeriod.MIN5, true, GadgetType.CHART);
    public static final CoreSupportGadgetFactory<ChartGadget> FACTORY_CHART_3_30MIN = new ChartGadgetFactory(
        ChartAggregationPeriod.MIN30, GadgetType.CHART_3);
    public static final CoreSupportGadgetFactory<ChartGadget> FACTORY_CHART_2_DAY = new ChartGadgetFactory(
        ChartAggregationPeriod.DAY, GadgetType.CHART_2);

    /**
     * Pool sized to the processor count; configureInternal decodes saved chart XML here so the UI
     * thread is not blocked, then hops back with Threads.invokeLater.
     */
    @NonNls private static final Executor CONFIG_PARSER_POOL = Executors.newFixedThreadPool(
        Runtime.getRuntime().availableProcessors(),
        new NamedThreadFactory("ConfigParser", false));

    /**
     * 10 * 60 * 1000 = 600000 ms, ten minutes: a decode error is rethrown at most once per window,
     * and the window is shared by every gadget because lastThrowTime is static.
     */
    private static final long CONFIG_ERROR_IDLE_TIME = 10 * 60 * 1000L;
    /**
     * Returned by calcMinimumSize whatever the font size resolver reports.
     */
    private static final Dimension MINIMUM_SIZE = new Dimension(180, 125);

    /**
     * Preferences key for the encoded map of user script names that storeConfiguration writes
     * while sharing and configureInternal reads back.
     */
    @NonNls private static final Node<String> SHARED_USER_SCRIPTS_PROPERTY_NODE = Node.ofString("SHARED_USER_SCRIPTS");
    /**
     * Overlay texts shown on the wrapper; checkPrerequisites adds and removes the loading ones as
     * the matching properties fire.
     */
    private static final String CONFIGURING =
        LocalizerHook.getString_u("userbase.techchart.ChartGadget.Configuring", "Configuring...");
    private static final String MIGRATING =
        LocalizerHook.getString_u("userbase.techchart.ChartGadget.MigratingDrawings", "Migrating drawings...");
    private static final String LOADING_SCRIPTS =
        LocalizerHook.getString_u("userbase.techchart.ChartGadget.LoadingScripts", "Loading user scripts...");
    private static final String LOADING_ENTITIES =
        LocalizerHook.getString_u("userbase.techchart.ChartGadget.LoadingStylesSetsDefaults",
            "Loading user styles, sets, and defaults...");
    /**
     * Name of the child descriptor that holds the standalone symbol selector and its own quote
     * price type.
     */
    @NonNls private static final String INIT_DS_CD = "init.ds_cd";
    private static final String INVALID_SYMBOL_S_HAS_NO_QUOTE =
        LocalizerHook.getString_u("userbase.techchart.ChartGadget.InvalidSymbolSHasNoQuote",
            "Invalid symbol: %s has no quote.");
    @NonNls private static final String CHARTING_INIT = "charting.init";
    /**
     * Prefix handed to RenameMissingUserScriptsLogic when a shared configuration is applied.
     */
    @NonNls private static final String SHARED_ = "shared_";
    @NonNls private static final String CHARTING_APPLY_CONFIGURATION = "charting.applyConfiguration";

    /**
     * Starts at 0, so the first decode error after start-up is always rethrown; every ChartGadget
     * reads and updates it.
     */
    private static long lastThrowTime;

    /**
     * Property read by getSymbol; SymbolProperty.KEY unless a constructor supplies another key.
     */
    private final PropertyKey<String> symbolKey;
    /**
     * Subscribed to the chart symbol, or to the option symbol plus its underlying when the symbol
     * is an option.
     */
    private final FullQuoteAgent fullQuoteAgent;
    /**
     * Emptied on each symbol change and refilled only by instrument-class events in the listener
     * set up by initializeListeners.
     */
    private final FullQuoteAgent optionsFullQuoteAgent;

    private final InstrumentAgent instrumentAgent;
    private final FuturesSpreadAgent futuresSpreadAgent;

    /**
     * In standalone mode the gadget owns a symbol selector and places the manage panel inside it;
     * otherwise the manage panel goes into managePanelWrapper for the host to lay out.
     */
    private final boolean standalone;

    /**
     * Holds the chart component in the centre and, when standalone, the symbol selector at the
     * top; rebuilt on each createCharting.
     */
    private final JPanel chartPanel = UIName.set(new JPanel(new BorderLayout()), "ChartGadget.2");
    /**
     * Overlay that shows loading messages and stays disabled until a chart is created; its first
     * paint marks the gadget visible, one of the two triggers for chart creation.
     */
    private final DisabledPanelWrapper wrapper =
        (DisabledPanelWrapper)UIName.set(new DisabledPanelWrapper(chartPanel, CONFIGURING) {
            @Override
            public void paint(Graphics g) {
                super.paint(g);
                // Only the first paint changes state; later paints skip the call, so painting
                // never re-triggers creation.
                if (!chartingState.visible) {
                    chartingState.setVisible(true);
                }
            }
        }, "ChartGadget.1");
    /**
     * Handed to the host through getManagePanel and filled only when the gadget is not standalone.
     */
    private final JPanel managePanelWrapper = UIName.set(new JPanel(new BorderLayout()), "ChartGadget.3");
    private DescriptiveSymbolSelector symbolSelector;
    private Charting charting;

    /**
     * When true, createCharting skips applyChartDefault so defaults do not overwrite a loaded
     * model; applyConfiguration sets it.
     */
    private boolean configurationOverriden;

    /**
     * Node kept by loadConfiguration until the chart is built; storeConfiguration copies it back
     * while the chart is not ready, and isInitialized stays false while it is held.
     */
    private Preferences delayedConfiguration;
    private final ChartingState chartingState = new ChartingState();
    private boolean alertMenuEnabled = true;
    /**
     * Clone of the style settings taken at screenshot start, so the original order and alert
     * display modes can be put back at screenshot end.
     */
    private StyleSettings styleSettings;
    private ChartDataListener dataListener;
    /**
     * User indicators hidden for a screenshot; kept so that exactly these are shown again, then
     * cleared.
     */
    private Collection<Indicator> hiddenUserIndicators;
    /**
     * Guards the one-time registration in initializeListeners, since a chart can be rebuilt
     * several times.
     */
    private boolean listenersAdded;
    /**
     * Current manage panel; in standalone mode it is removed from the symbol selector before a
     * replacement is added.
     */
    private StylePanel managePanel;

    private final ContentPanel contentPanel;
    private final TimeTracer timeTracer = new TimeTracer();

    public ChartGadget(ContextDescriptor cd) {
        this(cd, true);
    }

    public ChartGadget(ContextDescriptor cd, boolean standalone) {
        this(cd, standalone, SymbolProperty.KEY);
    }

    public ChartGadget(ContextDescriptor parentCD, boolean standalone, PropertyKey<String> symbolKey) {
        this(parentCD, standalone, symbolKey, GadgetType.CHART);
    }

    /**
     * Action items are reordered and the symbol selector is created before any listener fires,
     * because updatePriceType writes into the selector's descriptor in standalone mode.
     */
    public ChartGadget(ContextDescriptor parentCD, boolean standalone, PropertyKey<String> symbolKey,
        GadgetType gadgetType)
    {
        super(parentCD, gadgetType);

        contentPanel = new ContentPanel();
        contentPanel.setChartGadget(this);
        this.setContent(contentPanel);

        OrderOriginPathManager.saveOriginBranch(cd, "chart");
        reorderActionItems(cd);

        this.standalone = standalone;
        this.symbolKey = symbolKey;

        if (standalone)
            bindStandalone(true);

        // The wrapper stays disabled until createAndConfigureCharting enables it.
        wrapper.setDisabled(true);
        contentPanel.add(wrapper);
        SymbolDropTarget.install(cd, contentPanel);

        fullQuoteAgent = new FullQuoteAgent(cd);
        futuresSpreadAgent = new FuturesSpreadAgent(cd);
        optionsFullQuoteAgent = new FullQuoteAgent(cd);
        instrumentAgent = new InstrumentAgent(cd);

        // addAndFireListener runs checkPrerequisites at once with the current loading state, so a
        // gadget created after loading finished still becomes ready.
        cd.addAndFireListener(UserProperties.LOADING_KEY, this);
        cd.addListener(SavedGridScreenshotBuilder.SAVED_GRID_SCREENSHOT_PROCESS_KEY, this);

        // Registered without firing; the migration state is checked directly just below instead.
        cd.addListener(TosDrawingsMigrator.MIGRATION_IN_PROGRESS, this);
        cd.addAndFireListener(ChartEntitiesCentral.SCRIPTS_LOADING_STARTED, this);
        cd.addAndFireListener(ChartEntitiesCentral.SCRIPTS_LOADING_FINISHED, this);
        cd.addAndFireListener(ChartEntitiesCentral.ENTITIES_LOADING_STARTED, this);
        cd.addAndFireListener(ChartEntitiesCentral.ENTITIES_LOADING_FINISHED, this);

        // The completion key is listened to only when migration is already running at
        // construction, so the MIGRATING message can be removed when it ends.
        if (TosDrawingsMigrator.isMigrationInProgress(cd)) {
            wrapper.addMessage(MIGRATING);
            cd.addListener(TosDrawingsMigrator.NODE_MIGRATION_COMPLETED, this);
        }

        ActiveChartDetector.attachTo(this);
    }

    /**
     * Each time CHARTING changes on cd, a new LastHoveredPriceProvider is attached to the new
     * chart's mouse data; a null chart is skipped.
     */
    public static void setupLastPriceListener(ContextDescriptor cd) {
        cd.addListener(CHARTING, key -> {
            Charting charting = CHARTING.getValue(cd);
            if (charting == null)
                return;
            CrossPointData mouseData = charting.getChart().getContext().getMouseData();
            new LastHoveredPriceProvider(mouseData).addListener(price -> LAST_HOVERED_PRICE.setValue(cd, price));
        });
    }

    @Override
    public JComponent getContent() {
        return contentPanel;
    }

    /**
     * The flag is passed on to the style, drawing and study action items; the selector gets its
     * own child descriptor with QuotePriceTypeProperty bound, which updatePriceType later writes.
     */
    private void bindStandalone(boolean standalone) {
        bindSymbolProperty();
        ActionRegistry.registerAction(cd, TosChartActionItem.TOS_CHART_STYLE,
            new TosChartStylesActionItem(standalone));
        ActionRegistry.registerAction(cd, TosChartActionItem.TOS_CHART_DRAWING,
            new TosChartDrawingsActionItem(standalone));
        ActionRegistry.registerAction(cd, TosChartActionItem.TOS_CHART_STUDY,
            new TosChartStudiesActionItem(standalone));
        final ContextDescriptor dsCD = new ContextDescriptor(cd, INIT_DS_CD);
        dsCD.bind(QuotePriceTypeProperty.KEY);
        symbolSelector = UIName.set(new DescriptiveSymbolSelector(dsCD), "ChartGadget.4");
    }

    protected void bindSymbolProperty() {
        SymbolProperty.bindKeyAndGroup(cd);
    }

    /**
     * Overridable hook; applyConfiguration and createCharting(ContextDescriptor) both build
     * through it, always with chart group "default".
     */
    protected TosChartingBuilder getChartingBuilder(ContextDescriptor chartingCD) {
        return new TosChartingBuilder(chartingCD, this, "default", standalone);
    }

    /**
     * Only registered in initializeListeners, after a chart has been installed, so charting is set
     * when this runs.
     */
    @Override
    public void ordersChanged(Collection<Integer> accountIds) {
        charting.chartedOrdersChanged();
    }

    /**
     * Forces both readiness flags to true, so the chart is created immediately without waiting for
     * a paint or for loading, then pushes the current symbol into it.
     */
    public void initializeExternal() {
        chartingState.setVisible(true);
        chartingState.setReadyToConfigure(true);
        updateSymbolInternal(getSymbol());
    }

    /**
     * Converts the chart's candle price type into a QuotePriceType and stores it in the chart
     * price type property and, when standalone, in the symbol selector's descriptor. When the root
     * is not connected it returns before the null check, so a null price type is rejected only
     * while connected.
     */
    private void updatePriceType(CandlePrice priceType) {
        if (!SystemContext.ROOT.isConnected(cd))
            return;

        if (priceType == null)
            throw new NullPointerException("priceType");

        QuotePriceType quotePriceType = QuotePriceType.convertFrom(priceType);
        ChartPriceTypeProperty.KEY.setValue(cd, quotePriceType);
        if (standalone)
            QuotePriceTypeProperty.KEY.setValue(symbolSelector.getContextDescriptor(), quotePriceType);
    }

    /**
     * Screenshot, saved-grid and loading keys are handled before the readiness gate, so
     * prerequisites are tracked before any chart exists; symbol, account and crosshair keys are
     * acted on only once a chart is ready.
     */
    @Override
    public void propertyFired(PropertyKey<?> key) {
        // This key is registered only in initializeListeners after a chart exists, so
        // handleScreenShotEvents always finds charting set.
        if (key == SavedGridScreenshotBuilder.SCREENSHOT_PROCESS_KEY) {
            handleScreenShotEvents();

        } else if (key == SavedGridScreenshotBuilder.SAVED_GRID_SCREENSHOT_PROCESS_KEY) {
            SavedGridScreenshotBuilder savedGridScreenshotBuilder =
                SavedGridScreenshotBuilder.SAVED_GRID_SCREENSHOT_PROCESS_KEY.getValue(cd);
            if (savedGridScreenshotBuilder != null)
                savedGridScreenshotBuilder.registerChart(this);

        } else if (key == UserProperties.LOADING_KEY
            || key == TosDrawingsMigrator.MIGRATION_IN_PROGRESS
            || key == TosDrawingsMigrator.NODE_MIGRATION_COMPLETED
            || key == ChartEntitiesCentral.SCRIPTS_LOADING_STARTED
            || key == ChartEntitiesCentral.SCRIPTS_LOADING_FINISHED
            || key == ChartEntitiesCentral.ENTITIES_LOADING_STARTED
            || key == ChartEntitiesCentral.ENTITIES_LOADING_FINISHED)
        {
            checkPrerequisites();
        }

        if (!chartingState.isReadyToUse())
            return;

        // equals rather than == because symbolKey is whatever key the constructor received.
        if (key.equals(symbolKey)) {
            // A null symbol is ignored while the chart is off screen; when it is showing, null
            // reaches updateSymbolInternal and clears the chart to an empty symbol.
            if (getSymbol() == null && !chartPanel.isShowing()) {
                return;
            }
            String symbol = getSymbol();

            updateSymbolInternal(symbol);
        }

        if (key == CurrentAccountProperty.KEY)
            charting.chartedOrdersChanged();

        if (key == ActiveTraderGadget.LAST_HOVERED_PRICE) {
            syncActiveTraderAndChartCrosshair();
        }
    }

    /**
     * On START the clone is taken before the live settings are changed, so END can put back the
     * original order and alert modes. Any other process state leaves the chart untouched.
     */
    private void handleScreenShotEvents() {
        ChartContext context = charting.getChart().getContext();
        if (SavedGridScreenshotBuilder.SCREENSHOT_PROCESS_KEY.getValue(cd)
            == ScreenshotBuilder.ProcessState.START)
        {
            StyleSettings currentStyleSettings = context.getStyleSettings();
            styleSettings = (StyleSettings)currentStyleSettings.clone();
            CommonStyleSettings commonStyleSettings = currentStyleSettings.getCommonStyleSettings();
            commonStyleSettings.setOrderShowMode(OrderShowType.DO_NOT_SHOW);
            commonStyleSettings.setAlertShowMode(AlertShowType.DO_NOT_SHOW);
            // The same settings object is set back so the context picks up the changed show modes.
            context.setStyleSettings(currentStyleSettings);
            if (SharedConfigBuilder.HIDE_USER_INDICATORS_KEY.getValue(cd)) {
                hiddenUserIndicators = TosChartUtils.setIndicatorsHidden(getContext(), getUserIndicators(), true);
            }
        } else if (SavedGridScreenshotBuilder.SCREENSHOT_PROCESS_KEY.getValue(cd)
            == ScreenshotBuilder.ProcessState.END)
        {
            if (styleSettings != null)
                context.setStyleSettings(styleSettings);
            if (hiddenUserIndicators != null) {
                TosChartUtils.setIndicatorsHidden(getContext(), hiddenUserIndicators, false);
                hiddenUserIndicators = null;
            }
        }
    }

    /**
     * Runs on each loading-related property change: it keeps the overlay messages in step with
     * migration, script and entity loading, and decides readiness while the gadget is not yet
     * ready.
     */
    private void checkPrerequisites() {
        boolean workspaceMigrationInProgress = TosDrawingsMigrator.isMigrationInProgress(cd);
        boolean scriptsLoadingStarted = ChartEntitiesCentral.scriptsLoadingStarted(cd);
        boolean scriptsLoadingFinished = ChartEntitiesCentral.scriptsLoadingFinished(cd);
        boolean entitiesLoadingStarted = ChartEntitiesCentral.entitiesLoadingStarted(cd);
        boolean entitiesLoadingFinished = ChartEntitiesCentral.entitiesLoadingFinished(cd);

        if (workspaceMigrationInProgress) {
            wrapper.addMessage(MIGRATING);
        } else if (delayedConfiguration != null && TosDrawingsMigrator.isMigrationCompleted(delayedConfiguration)) {
            wrapper.removeMessage(MIGRATING);
        }

        // The scripts and entities messages are touched only after their loading has started, so
        // nothing is shown for a phase that has not begun.
        if (scriptsLoadingStarted) {
            if (scriptsLoadingFinished) {
                wrapper.removeMessage(LOADING_SCRIPTS);
            } else {
                wrapper.addMessage(LOADING_SCRIPTS);
            }
        }

        if (entitiesLoadingStarted) {
            if (entitiesLoadingFinished) {
                wrapper.removeMessage(LOADING_ENTITIES);
            } else {
                wrapper.addMessage(LOADING_ENTITIES);
            }
        }

        // Readiness is computed only while it is still false, so once reached it is never revoked
        // by later firings. Example: properties loaded, no migration, scripts finished, entities
        // started but not finished gives ready false with LOADING_ENTITIES shown; when entities
        // finish, ready turns true and CONFIGURING is added.
        if (!chartingState.readyToConfigure) {
            boolean currentNodeMigrationCompleted = !workspaceMigrationInProgress ||
                delayedConfiguration != null && TosDrawingsMigrator.isMigrationCompleted(delayedConfiguration);

            boolean ready = UserProperties.KEY.isLoaded(cd) && currentNodeMigrationCompleted &&
                scriptsLoadingFinished && entitiesLoadingFinished;

            if (ready) {
                wrapper.addMessage(CONFIGURING);
            }
            chartingState.setReadyToConfigure(ready);
        }
    }

    @Override
    public void handleEvent(ChartEvent event) {
        // Only CHART_DATA_ARRIVED is forwarded, and only while a data listener is set.
        if (event.getEventType() == ChartEventType.CHART_DATA_ARRIVED && dataListener != null) {
            dataListener.dataReceived(this);
        }
    }

    /**
     * A null listener goes through removeDataListener, which also detaches this gadget from the
     * chart's events; a non-null one is just stored, and initializeListeners is where the gadget
     * subscribes.
     */
    public void setDataListener(ChartDataListener listener) {
        if (listener == null) {
            removeDataListener();
        }
        dataListener = listener;
    }

    public void removeDataListener() {
        dataListener = null;
        charting.getChart().removeChartEventListener(this);
    }

    /**
     * Order matters: the chart gets the symbol first, null becoming an empty string, so the chart
     * context reports the new symbol before its price type is read. The quote subscription is
     * reset next and may be widened again by updateInstrumentSubscription for options. With an
     * empty symbol the subscriptions are emptied and the price type is left as it was.
     */
    private void updateSymbolInternal(String symbol) {
        if (!chartingState.isReadyToUse())
            return;

        boolean symbol_null = symbol == null;

        charting.getCommands().setSymbol(symbol_null ? "" : symbol);

        boolean noSymbol = symbol_null || symbol.isEmpty();
        fullQuoteAgent.setSubscription(noSymbol ? Collections.<String>emptySet() : Collections.singleton(symbol));
        // The option-chain subscription is dropped on every change and rebuilt only by
        // instrument-class events for the new symbol.
        optionsFullQuoteAgent.setSubscription(Collections.<String>emptySet());

        updateSymbolExtra(symbol);

        ChartContext context = charting.getChart().getContext();
        if (!noSymbol)
            updatePriceType(context.getChartSymbol().getFullSymbol().getPrice());

        updateInstrumentSubscription(symbol);

        checkSymbolHasQuote(symbol, symbol_null);
    }

    /**
     * Each element of a composite symbol is checked; elements whose instrument is unknown are
     * skipped, and the first product without a reference symbol shows one error dialog and stops
     * the loop. A null symbol, or one that does not parse, is not checked.
     */
    private void checkSymbolHasQuote(String symbol, boolean symbolNull) {
        if (!symbolNull) {
            CompositeSymbol compositeSymbol = CompositeSymbol.parseSymbol(symbol);
            if (compositeSymbol == null) return;

            for (String element : compositeSymbol.getSymbols()) {
                Instrument baseInstrument = FullQuoteAgent.getFullQuote(cd, element).getInstrument();
                if (baseInstrument == null) {
                    continue;
                }
                boolean isProduct = baseInstrument.isProduct();
                if (isProduct && baseInstrument.getRefSymbol() == null) {
                    SymbolErrorDialog.show(chartPanel, symbol,
                        String.format(INVALID_SYMBOL_S_HAS_NO_QUOTE, baseInstrument));
                    return;
                }
            }
        }
    }

    @Override
    public void alertsChanged(Collection<AlertData> alerts) {
        // Alert changes use the same refresh path as order changes.
        charting.chartedOrdersChanged();
    }

    @Override
    public void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
        // Visual-only quote updates do not change the market code, so they are ignored.
        if (updateType.isVisual())
            return;
        updateSymbolExtra(getSymbol());
    }

    /**
     * A spread update only triggers a background repaint, and nothing happens before the chart is
     * ready to use.
     */
    @Override
    public void spreadsUpdated(String product, List<String> spreads) {
        if (!chartingState.isReadyToUse())
            return;
        charting.getChart().fireChartEvent(ChartEventType.BACKGROUND_REPAINT, null);
    }

    public JPanel getManagePanel() {
        return managePanelWrapper;
    }

    public boolean isStandalone() {
        return standalone;
    }

    public boolean isCreated() {
        return chartingState.created;
    }

    private String getSymbol() {
        return symbolKey.getValue(cd);
    }

    public Charting getCharting() {
        return charting;
    }

    /**
     * Null or empty symbols clear the market code; otherwise the exchange mark of the cached
     * instrument is passed to the chart.
     */
    private void updateSymbolExtra(String symbol) {
        if (symbol == null || symbol.isEmpty()) {
            setMarketCode("");
            return;
        }
        FullQuote fullQuote = FullQuoteAgent.getFullQuote(cd, symbol);
        Instrument ins = fullQuote.getInstrument();
        String marketCode = InstrumentUtil.getExchangeMark(ins);
        setMarketCode(marketCode);
    }

    /**
     * Only options change subscriptions here: the instrument agent follows the class of the
     * underlying, and the quote subscription becomes option plus underlying, replacing the
     * single-symbol one set just before. For other instruments both agents keep what they have.
     */
    private void updateInstrumentSubscription(String symbol) {
        if (symbol == null || symbol.isEmpty())
            return;

        FullQuote fullQuote = FullQuoteAgent.getFullQuote(cd, symbol);
        Instrument ins = fullQuote.getInstrument();
        if (ins != null && ins.isOption()) {
            Set<String> insClassSubscription = new HashSet<>();
            String underlyingSymbol = ins.getUnderlyingSymbol();
            insClassSubscription.add(InstrumentAgent.getClassSymbol(underlyingSymbol));
            instrumentAgent.setSubscription(insClassSubscription);
            // subscribe to the underlying quote as well
            fullQuoteAgent.setSubscription(Arrays.asList(symbol, underlyingSymbol));
        }
    }

    private void setMarketCode(@NonNls String marketCode) {
        charting.setMarketCode(marketCode);
    }

    @Override
    public Dimension calcMinimumSize(FontSizeResolver fontSizeResolver) {
        return MINIMUM_SIZE;
    }

    public boolean isConfigurationOverriden() {
        return configurationOverriden;
    }

    public void setConfigurationOverriden(boolean configurationOverriden) {
        this.configurationOverriden = configurationOverriden;
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    /**
     * Only stores the node; decoding and applying wait until ChartingState decides the chart can
     * be created.
     */
    @Override
    public void loadConfiguration(Preferences node) {
        delayedConfiguration = node;
    }

    /**
     * Before the chart is ready the pending node is copied back so the saved configuration
     * survives; with no pending node nothing is written. With user indicators hidden, the full
     * chart is encoded first, the user indicators are removed for serialization, and the chart is
     * rebuilt from the full copy on a later UI turn.
     */
    @Override
    public void storeConfiguration(Preferences node) {
        if (!chartingState.isReadyToUse()) {
            if (delayedConfiguration != null)
                Preferences.Util.copyNodeContent(delayedConfiguration, node);
            return;
        }
        boolean hideUserIndicators = SharedConfigBuilder.HIDE_USER_INDICATORS_KEY.getValue(cd);
        String uncensoredValue = null;
        if (hideUserIndicators) {
            Collection<ThinkscriptBasedIndicator> userIndicators = getUserIndicators();
            // With no user indicators there is nothing to strip, so the flag is cleared and no
            // rebuild is scheduled.
            if (userIndicators.isEmpty()) {
                hideUserIndicators = false;
            } else {
                uncensoredValue = getCharting().encodeToString();
                getCharting().getChart().removeIndicators(new LinkedList<>(userIndicators));
            }
        }
        SetsIdentifiers setsIds = null;
        String encodedChartConfig;
        // While sharing, the sets identifiers are swapped for an empty set before share() and put
        // back after logging, and renamed user script names are stored under their own key.
        if (SharedConfigBuilder.SHARING_IN_PROGRESS_KEY.getValue(cd)) {
            setsIds = getContext().getStyleSettings().getSetsIdentifiers();
            // Drop sets for shared config
            getContext().getStyleSettings().setSetsIdentifiers(new SetsIdentifiers());
            String val = charting.encodeNode(extractUserScriptNames(charting.getChart()));
            node.put(SHARED_USER_SCRIPTS_PROPERTY_NODE, val);
            timeTracer.check();
            encodedChartConfig = getCharting().share();
        } else {
            timeTracer.check();
            encodedChartConfig = getCharting().encodeToString();
        }
        // A null encoding is stored as an empty string, which configureInternal treats as no
        // configuration.
        node.put(PreferencesConstants.CONFIGURATION_PROPERTY, encodedChartConfig != null ? encodedChartConfig : "");
        timeTracer.check();
        SymbolSelector.storeSymbolAndGroup(cd, node);
        timeTracer.check();
        log.info("Serialized config node for ChartPanel [hash:" + Integer.toHexString(hashCode()) + "]; " +
            "time stats: " + timeTracer.result());
        if (setsIds != null) {
            getContext().getStyleSettings().setSetsIdentifiers(setsIds);
        }
        if (hideUserIndicators) {
            String finalUncensoredValue = uncensoredValue;
            // Rebuilds the whole chart through applyConfiguration, which also marks the
            // configuration as overridden.
            Threads.invokeLater(() -> applyConfiguration(Charting.decodeNode(finalUncensoredValue),
                Collections.emptyMap()));
        }
    }

    /**
     * Collects studies and these indicators, and maps each script's essence name to its current
     * name where the two differ. Example: essence name A shown as B adds A to B; matching names
     * add nothing, and a repeated essence name keeps the last current name.
     */
    private static Map<String, String> extractUserScriptNames(Chart chart) {
        Map<String, String> result = new HashMap<>();
        final List<ThinkscriptBasedIndicator> indicators = new ArrayList<>();
        indicators.addAll(chart.takeStudies());
        indicators.addAll(chart.takeSwamiIndicators());
        for (ThinkscriptBasedIndicator chartingScript : indicators) {
            ScriptCode scriptCode = chartingScript.getScriptCode();
            String currentName = scriptCode.getCurrentName();
            String id = scriptCode.getEssence().getName();
            if (!currentName.equals(id)) {
                result.put(id, currentName);
            }
        }
        return result;
    }

    /**
     * True once a chart and its Chart exist and no pending node is held; the background configure
     * path clears the pending node after it runs configureInternal.
     */
    public boolean isInitialized() {
        return getCharting() != null &&
            getCharting().getChart() != null &&
            delayedConfiguration == null;
    }

    /**
     * Empty until a chart exists, so callers such as storeConfiguration need no null checks.
     */
    public Collection<ThinkscriptBasedIndicator> getUserIndicators() {
        if (getCharting() != null && getCharting().getChart() != null) {
            return TosChartUtils.getUserIndicators(getCharting().getChart());
        }
        return Collections.emptyList();
    }

    @Override
    public String toString() {
        // Prints "null" for the symbol when none is set.
        return getSymbol() + "@" + super.toString();
    }

    /**
     * Null until a chart is created; ContentPanel.updateUI relies on this to skip look-and-feel
     * updates.
     */
    public ChartContext getContext() {
        Charting charting = getCharting();
        return charting != null ? charting.getChart().getContext() : null;
    }

    /**
     * Empty until the chart is ready to use; afterwards the shortcuts come from the chart's
     * configuration provider shortcut map.
     */
    @Override
    public Collection<ShortcutAction> getShortcuts() {
        if (!chartingState.isReadyToUse()) {
            return Collections.emptyList();
        }
        TosConfigurationProvider tcp = (TosConfigurationProvider)charting.getConfigurationProvider();
        return tcp.getShortcutMap().values();
    }

    /**
     * Called from ChartingState at most once, when creation first becomes possible. With a saved
     * configuration string, configureInternal is deferred to a later UI turn and only submits the
     * decoding, so the wrapper is enabled before the decoded chart arrives; otherwise a default
     * chart is created immediately.
     */
    private void createAndConfigureCharting() {
        if (delayedConfiguration != null && !delayedConfiguration.isEmpty() &&
            delayedConfiguration.get(PreferencesConstants.CONFIGURATION_PROPERTY, null) != null)
        { // deserialize config in background thread
            Threads.invokeLater(() -> {
                configureInternal(delayedConfiguration);
                delayedConfiguration = null;
                wrapper.setDisabled(false);
            });
        } else {
            createCharting(getContextDescriptor());
            wrapper.setDisabled(false);
        }
    }

    /**
     * Grid-hosted charts outside the "isolated" group are tagged "all" plus the grid tag;
     * standalone or isolated charts get "standalone". Example: standalone false, group "default",
     * grid tag G gives {"all", G}.
     */
    protected String[] getChartTags(ContextDescriptor cd, String chartGroupId) {
        return !standalone && !chartGroupId.equals("isolated") ?
            new String[]{"all", CellPanel.GRID_TAG.getValue(cd)} :
            new String[]{"standalone"};
    }

    /**
     * Builds a default chart in a child descriptor and installs it; used when no saved
     * configuration string exists.
     */
    protected void createCharting(ContextDescriptor cd) {
        ContextDescriptor chartingCD = new ContextDescriptor(cd, CHARTING_INIT);
        TosChartingBuilder builder = getChartingBuilder(chartingCD);
        createCharting(chartingCD, builder, createNewCharting(chartingCD, builder));
    }

    /**
     * Missing user scripts are handled by RemoveMissingUserScriptsLogic, unlike the shared path.
     */
    private Charting createNewCharting(ContextDescriptor cd, TosChartingBuilder builder) {
        ChartGroupManager groupManager = ChartGroupManager.getInstance();
        String chartGroupId = builder.getChartGroupId();
        return groupManager.createAndAddChart(builder, RemoveMissingUserScriptsLogic.INSTANCE,
            chartGroupId, getChartTags(cd, chartGroupId));
    }

    /**
     * Shared charts handle missing user scripts with the rename logic, built from the shared_
     * prefix, the stored name map and the shared configuration instance id.
     */
    private Charting createSharedCharting(ContextDescriptor cd, TosChartingBuilder builder,
        Map<String, String> userScriptNames,
        String sharedConfigId)
    {
        ChartGroupManager groupManager = ChartGroupManager.getInstance();
        RenameMissingUserScriptsLogic missingStudyLogic = new RenameMissingUserScriptsLogic(SHARED_, userScriptNames,
            sharedConfigId);
        String chartGroupId = builder.getChartGroupId();
        return groupManager.createAndAddChart(builder, missingStudyLogic, chartGroupId,
            getChartTags(cd, chartGroupId));
    }

    /**
     * Detaches from the previous chart first so it no longer calls back into this gadget, then
     * wires the new chart, publishes it on CHARTING and rebuilds the panel. Defaults are applied
     * only when no loaded configuration has overridden them.
     */
    private void createCharting(ContextDescriptor chartingCD, TosChartingBuilder builder, Charting charting) {
        removeListeners();

        this.charting = charting;
        charting.addPriceTypeListener(this::updatePriceType);
        ActionRegistry.registerAction(chartingCD, TosChartActionItem.TOS_CHART_BUY_ADVANCED,
            new TemplatesActionItem(false));
        ActionRegistry.registerAction(chartingCD, TosChartActionItem.TOS_CHART_SELL_ADVANCED,
            new TemplatesActionItem(true));
        if (!configurationOverriden) {
            charting.applyChartDefault();
        }
        // Must be set before initializeListeners, whose fired symbol property passes the readiness
        // gate only when created is true.
        chartingState.created = true;

        initializeListeners();

        CHARTING.setValue(chartingCD, charting);

        chartPanel.removeAll();
        Component chartingComponent = charting.getChartComponent();
        // Standalone: the old manage panel is taken out of the selector before the new one is
        // added with the sizes given here, and the selector goes to the top. Otherwise the panel
        // replaces the wrapper's content and both panels are repainted.
        if (standalone) {
            if (managePanel != null) {
                symbolSelector.removeComponent(managePanel);
            }
            managePanel = builder.createManagePanel(charting, false);
            charting.getChart().getChartView().setManagePanel(managePanel);
            symbolSelector.addResizableComponent(managePanel, 499, 800);
            chartPanel.add(symbolSelector, BorderLayout.NORTH);
        } else {
            managePanelWrapper.removeAll();
            managePanel = builder.createManagePanel(charting, builder.isFullManagePanel());
            charting.getChart().getChartView().setManagePanel(managePanel);
            managePanelWrapper.add(managePanel, BorderLayout.CENTER);
            Util.trueRepaint(managePanelWrapper);
            Util.trueRepaint(wrapper);
        }
        chartPanel.add(chartingComponent, BorderLayout.CENTER);
    }

    /**
     * The chart event listener is added for every new chart. Context and agent listeners are
     * registered only the first time; on a rebuild the screenshot and symbol keys are fired
     * directly so the new chart gets the current state without duplicate registrations.
     */
    private void initializeListeners() {
        charting.getChart().addChartEventListener(this);

        if (listenersAdded) {
            propertyFired(SavedGridScreenshotBuilder.SCREENSHOT_PROCESS_KEY);
            propertyFired(symbolKey);
        } else {
            listenersAdded = true;
            cd.addAndFireListener(SavedGridScreenshotBuilder.SCREENSHOT_PROCESS_KEY, this);

            cd.addListener(UserPassportProperty.KEY, this);
            cd.addListener(CurrentAccountProperty.KEY, this);
            fullQuoteAgent.setListener(this);

            instrumentAgent.setListener(new InstrumentListener() {
                @Override
                public void onInstrumentEvent(InstrumentEvent e) {
                    InstrumentEventType command = e.getType();
                    // Root or class updates for the current symbol refresh the market code,
                    // rebuild the option-chain subscription from the instrument class, and redo
                    // the underlying subscription.
                    if (command == InstrumentEventType.ROOT_INSTRUMENT_UPDATE
                        || command == InstrumentEventType.INSTRUMENT_CLASS_UPDATE)
                    {
                        String symbol = getSymbol();
                        if (e.getSymbols().contains(symbol)) {
                            updateSymbolExtra(symbol);

                            InstrumentClass ic = InstrumentAgent.getInstrumentClass(cd, symbol);
                            if (ic != null) {
                                Collection<?> subscription = optionsFullQuoteAgent.buildOptionsSubscription(null, ic);
                                optionsFullQuoteAgent.setSubscription(subscription);
                            }
                            updateInstrumentSubscription(symbol);
                        }
                    }
                }
            });
            new AlertAgent(cd).setListener(this);
            new OrderAgent(cd).setUpdateListener(this);
            cd.addAndFireListener(symbolKey, this);
            futuresSpreadAgent.setListener(this);

            cd.addListener(ActiveTraderGadget.LAST_HOVERED_PRICE, this);
        }
    }

    private void removeListeners() {
        if (charting != null && charting.getChart() != null)
            charting.getChart().removeChartEventListener(this);
    }

    /**
     * Reads the strings on the UI thread, decodes on the pool, then applies on the UI thread. An
     * empty or absent string yields a result with no model and no error, so applyConfiguration
     * builds a default chart. A decode failure is logged and yields an error result; the default
     * chart is still built and the symbol restored before the error is rethrown.
     */
    private void configureInternal(Preferences node) {
        if (!SystemContext.ROOT.isConnected(cd))
            return;
        String value = node.get(PreferencesConstants.CONFIGURATION_PROPERTY, null);
        String scriptsValue = node.get(SHARED_USER_SCRIPTS_PROPERTY_NODE);

        CONFIG_PARSER_POOL.execute(() -> {
            long now = System.currentTimeMillis();
            // The one-argument constructor is chosen, so this starts as a result with no model, an
            // empty name map and no error.
            DecodeResult r = new DecodeResult(null);
            try {
                if (value != null && !value.isEmpty()) {
                    ChartModel chartModel = Charting.decodeNode(value);
                    Map<String, String> userScriptNames = scriptsValue == null
                        ? Collections.emptyMap()
                        : Charting.decodeNode(scriptsValue);
                    r = new DecodeResult(chartModel, userScriptNames);
                }
            } catch (RuntimeException t) {
                log.error("Error happened during configuration parsing.", t);
                r = new DecodeResult(t);
            }
            DecodeResult result = r;
            log.info("TosConfigurationProvider.decodeFromXML: " + (System.currentTimeMillis() - now) + "ms");
            Threads.invokeLater(() -> {
                applyConfiguration(result.getChartModel(), result.getUserScriptNames());

                restoreSymbol(node);

                if (result.getError() != null) {
                    // Throttle: with the last rethrow at time T, an error five minutes later is
                    // only logged, while one eleven minutes later is rethrown and resets T.
                    if (lastThrowTime < System.currentTimeMillis() - CONFIG_ERROR_IDLE_TIME) {
                        lastThrowTime = System.currentTimeMillis();
                        throw result.getError();
                    }
                }
            });
        });
    }

    /**
     * Does nothing when the root is not connected. A missing model becomes an empty default model.
     * The override flag is set so createCharting does not apply defaults over the loaded model.
     * Shared configurations are migrated to shared form, including drawings, and built with the
     * rename logic. The symbol is fired at the end so the new chart shows the current symbol.
     */
    private void applyConfiguration(ChartModel chartModel, Map<String, String> userScriptNames) {
        if (!SystemContext.ROOT.isConnected(cd))
            return;

        if (chartModel == null) {
            log.warn("Chart model is missing. Using default model.");
            chartModel = new ChartModel();
        }

        ContextDescriptor chartingCD = new ContextDescriptor(cd, CHARTING_APPLY_CONFIGURATION);

        configurationOverriden = true;
        TosChartingBuilder builder = getChartingBuilder(chartingCD);
        TosConfigurationProvider provider = new TosConfigurationProvider(chartingCD, this);
        builder.setConfigurationProvider(provider);
        Charting charting;
        if (SharedConfigurationReciever.IS_SHARED_CONFIGURATION.getValue(cd)) {
            RegularChartStorableController.migrateToShared(chartModel);
            DrawingMigrationUtil.migrateSharedChartModel(chartModel);
            builder.setChartModel(chartModel);
            String sharedConfigId = SharedConfigurationReciever.SHARED_CONFIGURATION_INSTANCE_ID.getValue(cd);
            if (userScriptNames == null) {
                log.warn("script names are missing. Using default.");
                userScriptNames = Collections.emptyMap();
            }
            charting = createSharedCharting(chartingCD, builder, userScriptNames, sharedConfigId);
        } else {
            builder.setChartModel(chartModel);
            charting = createNewCharting(chartingCD, builder);
        }
        createCharting(chartingCD, builder, charting);
        propertyFired(symbolKey);
    }

    /**
     * Only standalone gadgets restore their symbol. If restoring leaves a non-null symbol
     * unchanged, no property fires, so it is pushed to the chart by hand; a changed symbol arrives
     * through the symbol listener.
     */
    private void restoreSymbol(Preferences node) {
        // Re-apply the symbol explicitly when restoring left it unchanged.
        if (standalone) {
            String oldSymbol = getSymbol();
            SymbolSelector.restoreSymbolAndGroup(cd, node);
            String newSymbol = getSymbol();
            if (oldSymbol != null && oldSymbol.equals(newSymbol))
                updateSymbolInternal(newSymbol);
        }
    }

    /**
     * Picks actions by layout: the alerts tab hides order actions, adds alert actions and moves
     * compose into the local group; the simulated trades tab maps ask and bid to analysis buy and
     * sell; every other layout relocates menu items and registers live order actions, ask as BUY
     * and bid as SELL.
     */
    private static void reorderActionItems(ContextDescriptor contextDescriptor) {
        if (AlertLayout.IS_ALERTS_TAB.getValue(contextDescriptor)) {
            ActionRegistry.hideAction(contextDescriptor, TosChartActionItem.TOS_CHART_ORDER_ASK);
            ActionRegistry.hideAction(contextDescriptor, TosChartActionItem.TOS_CHART_ORDER_BID);
            ActionRegistry.hideAction(contextDescriptor, TosChartActionItem.TOS_CHART_SELL_ADVANCED);
            ActionRegistry.hideAction(contextDescriptor, TosChartActionItem.TOS_CHART_BUY_ADVANCED);
            ActionRegistry.registerAction(contextDescriptor, TosChartActionItem.TOS_CHART_ALERT_LAST,
                TosChartAlertActionItem.LAST);
            ActionRegistry.registerAction(contextDescriptor, TosChartActionItem.TOS_CHART_ALERT_MARK,
                TosChartAlertActionItem.MARK);
            ActionRegistry.registerAction(contextDescriptor, TosChartActionItem.TOS_CHART_ALERT_ASK,
                TosChartAlertActionItem.ASK);
            ActionRegistry.registerAction(contextDescriptor, TosChartActionItem.TOS_CHART_ALERT_BID,
                TosChartAlertActionItem.BID);
            ActionRegistry.relocateAction(contextDescriptor, TosChartActionItem.TOS_CHART_ALERT_COMPOSE,
                ActionGroup.LOCAL, 245);
        } else if (AnalysisLayout.IS_SIMULATED_TRADES_TAB.getValue(contextDescriptor)) {
            ActionRegistry.hideAction(contextDescriptor, TosChartActionItem.TOS_CHART_BUY_ADVANCED);
            ActionRegistry.hideAction(contextDescriptor, TosChartActionItem.TOS_CHART_SELL_ADVANCED);
            ActionRegistry.registerAction(contextDescriptor, TosChartActionItem.TOS_CHART_ORDER_ASK,
                SymbolAnalysisActionItem.BUY);
            ActionRegistry.registerAction(contextDescriptor, TosChartActionItem.TOS_CHART_ORDER_BID,
                SymbolAnalysisActionItem.SELL);
        } else {
            ChartLayout.relocateMenuItems(contextDescriptor);
            ActionRegistry.registerAction(contextDescriptor, TosChartActionItem.TOS_CHART_ORDER_ASK,
                new TosChartOrderActionItem(contextDescriptor, OrderSide.BUY, false));
            ActionRegistry.registerAction(contextDescriptor, TosChartActionItem.TOS_CHART_ORDER_BID,
                new TosChartOrderActionItem(contextDescriptor, OrderSide.SELL, true));
        }
    }

    public void setAlertMenuEnabled(boolean enabled) {
        // Only stored here; other code reads it through getAlertMenuEnabled.
        this.alertMenuEnabled = enabled;
    }

    public boolean getAlertMenuEnabled() {
        return alertMenuEnabled;
    }

    /**
     * Runs only when crosshair sync is enabled. A NaN price removes the crosshair; any other price
     * places it at that price with Long.MAX_VALUE as the time coordinate.
     */
    private void syncActiveTraderAndChartCrosshair() {
        if (!AtAndChartCrosshairSyncConfig.SYNC_AT_AND_CHART_CROSSHAIR.getValue(cd)) return;

        Double price = ActiveTraderGadget.LAST_HOVERED_PRICE.getValue(cd);
        if (Double.isNaN(price)) {
            charting.getCommands().removeCrosshair();
            return;
        }
        ChartingPoint crosshairPosition = new ChartingPoint(Long.MAX_VALUE, price);
        charting.getCommands().setCrosshairPosition(crosshairPosition);
    }

    public interface ChartDataListener {
        void dataReceived(ChartGadget chartGadget);
    }

    /**
     * Creation needs visible and readyToConfigure; created prevents a second creation and, with
     * both flags, marks the chart usable.
     */
    private class ChartingState {
        private boolean visible;
        private boolean readyToConfigure;
        private boolean created;

        /** Notifies this ChartingState about gadget visibility change. */
        public void setVisible(boolean visible) {
            // When the flag was false, the new value is stored before checkAndCreate so the check
            // sees it; when it was already true no check runs, so repeated calls never re-trigger
            // creation, and setting false just stores it.
            if (!this.visible) {
                this.visible = visible;
                checkAndCreate();
            }
            this.visible = visible;
        }

        /** Notifies this ChartingState about change of readiness to configure (based on initial loaded condition). */
        public void setReadyToConfigure(boolean readyToConfigure) {
            if (!this.readyToConfigure) {
                this.readyToConfigure = readyToConfigure;
                checkAndCreate();
            }
            this.readyToConfigure = readyToConfigure;
        }

        /** Returns true when Charting instance was created and it can be used to render and update UI. */
        public boolean isReadyToUse() {
            return visible && readyToConfigure && created;
        }

        /** Returns true when Charting instance was not created yet and it maybe created now. */
        public boolean isReadyToCreate() {
            return visible && readyToConfigure && !created;
        }

        /**
         * isReadyToCreate is false once created is set, so at most one call to
         * createAndConfigureCharting can result.
         */
        private void checkAndCreate() {
            if (isReadyToCreate())
                createAndConfigureCharting();
        }
    }

    /**
     * Pushes a fresh chart look and feel when Swing updates the UI. The null check matters because
     * the JPanel constructor calls updateUI before setChartGadget has run.
     */
    private static class ContentPanel extends JPanel {
        private ChartGadget chartGadget;

        ContentPanel() {
            super(new BorderLayout());
        }

        public void setChartGadget(ChartGadget chartGadget) {
            this.chartGadget = chartGadget;
        }

        @Override
        public void updateUI() {
            super.updateUI();
            if (chartGadget != null) {
                ChartContext chartContext = chartGadget.getContext();
                ContextDescriptor contextDescriptor = chartGadget.getContextDescriptor();
                if (chartContext != null) {
                    chartContext.setLookAndFeel(new TosChartLookAndFeel(contextDescriptor,
                        LAFUtil.getCurrent(this)));
                }
            }
        }
    }

    private static class ChartGadgetFactory implements CoreSupportGadgetFactory<ChartGadget> {
        private final ChartAggregationPeriod aggregationPeriod;
        private final boolean enableStudiesObserver;
        private final GadgetType gadgetType;

        private ChartGadgetFactory(ChartAggregationPeriod aggregationPeriod, boolean enableStudiesObserver,
            GadgetType gadgetType)
        {
            this.aggregationPeriod = aggregationPeriod;
            this.enableStudiesObserver = enableStudiesObserver;
            this.gadgetType = gadgetType;
        }

        private ChartGadgetFactory(ChartAggregationPeriod aggregationPeriod, GadgetType gadgetType) {
            this(aggregationPeriod, false, gadgetType);
        }

        /**
         * Binds the studies observer flag on a child descriptor so it holds this factory's
         * setting, then delegates creation to WizardCharting with group "default" and this
         * factory's period and gadget type.
         */
        @Override
        public ChartGadget createCoreGadget(ContextDescriptor cd) {
            ContextDescriptor chartCD = new ContextDescriptor(cd);
            chartCD.bind(ENABLE_STUDIES_OBSERVER);
            ENABLE_STUDIES_OBSERVER.setValue(chartCD, enableStudiesObserver);
            return WizardCharting.createChartPanel(chartCD, "default", aggregationPeriod, gadgetType);
        }
    }

    /**
     * Holds either a decoded model with its script name map or an error. The error form has a null
     * model and an empty map, so applyConfiguration falls back to a default chart without a null
     * map.
     */
    private static class DecodeResult {
        private final Map<String, String> userScriptNames;
        private final ChartModel chartModel;
        private final RuntimeException error;

        private DecodeResult(ChartModel chartModel, Map<String, String> userScriptNames) {
            this.chartModel = chartModel;
            this.userScriptNames = userScriptNames;
            this.error = null;
        }

        private DecodeResult(RuntimeException error) {
            this.chartModel = null;
            this.userScriptNames = Collections.emptyMap();
            this.error = error;
        }

        public ChartModel getChartModel() {
            return chartModel;
        }

        private Map<String, String> getUserScriptNames() {
            return userScriptNames;
        }

        public RuntimeException getError() {
            return error;
        }
    }
}
