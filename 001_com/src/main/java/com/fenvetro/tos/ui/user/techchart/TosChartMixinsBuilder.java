/*
 * Builds the chart-mode mixin sets for one chart: seasonality, regular, monkey bars and expanded
 * monkey bars. The static createMixins entry point runs the private constructor, which derives
 * shared objects from the context and configuration, then calls the instance createMixins, which
 * runs the four mode factories left to right. Several objects are built once and shared by every
 * mode: the whole-component mixin list, the crosshair behaviour, the scripts storage, the
 * thinkscript API, the likefolio model and the caller's thinkscript executor. Each factory returns
 * a ChartMixins made of subgraph mixins, those shared whole-component mixins, a primary data
 * provider and additional data providers. The regular and expanded modes get their
 * thinkscript-based subgraph mixins from collectBasicSubgraphMixins.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.rmi.RMIClient;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.Connection;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.TimeZoneManager;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentral;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.util.NamedThreadFactory;
import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.base.UserInfoProvider;
import com.fenvetro.toschart.bubbles.BubblesMixin;
import com.fenvetro.toschart.bubbles.dataprovider.HiLoBubblesDataProvider;
import com.fenvetro.toschart.central.ChartMarketCentral;
import com.fenvetro.toschart.central.MarketCentralAgentProvider;
import com.fenvetro.toschart.central.rangebars.RmiPriceAggregationDataProvider;
import com.fenvetro.toschart.central.rangebars.RoundedPriceAggregationDataProvider;
import com.fenvetro.toschart.common.server.PriceAggregationDataProvider;
import com.fenvetro.toschart.contextmenu.ContextMenuMixin;
import com.fenvetro.toschart.contextmenu.ContextMenuProvider;
import com.fenvetro.toschart.control.menu.LegacyContextMenuProvider;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartModesMixins;
import com.fenvetro.toschart.core.CorporateActionsSettings;
import com.fenvetro.toschart.core.DefaultLikefolioEmptyDataNotificationService;
import com.fenvetro.toschart.core.DefaultScriptActionsPerformer;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.core.settings.BubblesSettings;
import com.fenvetro.toschart.core.settings.DefaultLikefolioExternalSettings;
import com.fenvetro.toschart.core.settings.DefaultZeroLevelValueProvider;
import com.fenvetro.toschart.core.settings.MarkingLinesSettings;
import com.fenvetro.toschart.core.settings.MonkeyBarsMarkingLinesSettings;
import com.fenvetro.toschart.core.settings.RangeBarsDataProvider;
import com.fenvetro.toschart.core.settings.SeasonalityMixinSettings;
import com.fenvetro.toschart.core.settings.TradeHistorySettings;
import com.fenvetro.toschart.core.thinkscript.ThinkscriptSettings;
import com.fenvetro.toschart.corporateactions.CorporateActionsMixin;
import com.fenvetro.toschart.corporateactions.CorporateActionsMixinModel;
import com.fenvetro.toschart.corporateactions.dataprovider.CnbcVideoDataProvider;
import com.fenvetro.toschart.corporateactions.dataprovider.QdCorporateActionsDataProvider;
import com.fenvetro.toschart.corporateactions.dataprovider.RegularCorporateActionsDataProvider;
import com.fenvetro.toschart.correction.api.MutableCorrectionsModel;
import com.fenvetro.toschart.crosshair.CrosshairMixin;
import com.fenvetro.toschart.crosshair.RegularCrosshairBehaviour;
import com.fenvetro.toschart.databox.MonkeyBarsExpandedDataBoxProvider;
import com.fenvetro.toschart.databox.monkeybars.MonkeyBarsDataBoxProvider;
import com.fenvetro.toschart.databox.regular.DataBoxProvider;
import com.fenvetro.toschart.databox.regular.RegularDataBoxMixin;
import com.fenvetro.toschart.databox.regular.drawings.DrawingDataBoxProvider;
import com.fenvetro.toschart.databox.regular.likefolio.LikefolioDataboxProvider;
import com.fenvetro.toschart.databox.regular.zooming.ZoomingDataBoxProvider;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.describer.DefaultDescriberStudyController;
import com.fenvetro.toschart.describer.client.DescriberMixin;
import com.fenvetro.toschart.facade.ConfigurationProvider;
import com.fenvetro.toschart.facade.ExternalNotificationService;
import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionCentral;
import com.fenvetro.toschart.facade.integration.pubsub.ValueType;
import com.fenvetro.toschart.facade.mixins.ChartMixins;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.highlighting.HighlightingMixin;
import com.fenvetro.toschart.highlighting.model.HighLightningSettings;
import com.fenvetro.toschart.highlighting.provider.ExtendedSessionProvider;
import com.fenvetro.toschart.likefolio.LikefolioMixin;
import com.fenvetro.toschart.likefolio.dataprovider.LikefolioClientDataProvider;
import com.fenvetro.toschart.likefolio.dataprovider.LikefolioRequestProcessor;
import com.fenvetro.toschart.likefolio.dataprovider.LikefolioTickerRequestProcessor;
import com.fenvetro.toschart.likefolio.model.LikefolioEmptyDataService;
import com.fenvetro.toschart.likefolio.model.LikefolioModel;
import com.fenvetro.toschart.manualexpansion.ManualExpansionDataProvider;
import com.fenvetro.toschart.markinglines.MarkingMixin;
import com.fenvetro.toschart.markinglines.provider.MarkingDataProvider;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.monkeybars.MonkeyBarsSubgraphMixin;
import com.fenvetro.toschart.monkeybars.dataprovider.MonkeyBarsDataProvider;
import com.fenvetro.toschart.monkeybars.dataprovider.MonkeyBarsLastPriceBubbleProvider;
import com.fenvetro.toschart.monkeybars.dataprovider.SingleThreadMonkeyBarsCalculation;
import com.fenvetro.toschart.monkeybars.model.MonkeyBarsIndicatorModel;
import com.fenvetro.toschart.monkeybarsexp.MonkeyBarsExpandedSubgraphMixin;
import com.fenvetro.toschart.monkeybarsexp.dataprovider.MonkeyBarsExpLastPriceBubbleProvider;
import com.fenvetro.toschart.monkeybarsexp.dataprovider.MonkeyBarsExpandedDataProvider;
import com.fenvetro.toschart.monkeybarsexp.dataprovider.MonkeyBarsExpandedItemsColorDataProvider;
import com.fenvetro.toschart.monkeybarsexp.dataprovider.SingleThreadMonkeyBarsExpandedCalculation;
import com.fenvetro.toschart.options.OptionsMixin;
import com.fenvetro.toschart.options.dataprovider.OptionDataProvider;
import com.fenvetro.toschart.patterns.databox.PatternDataBoxProvider;
import com.fenvetro.toschart.patterns.mixins.PatternsComponentMixin;
import com.fenvetro.toschart.patterns.mixins.PatternsSubgraphMixin;
import com.fenvetro.toschart.patterns.mixins.PatternsUtil;
import com.fenvetro.toschart.patterns.model.GlobalPatternsModel;
import com.fenvetro.toschart.patterns.model.PatternsModel;
import com.fenvetro.toschart.patterns.service.PatternAgent;
import com.fenvetro.toschart.regular.laf.PaletteColorConverter;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.regular.model.RegularContextMenuLogic;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.seasonality.SeasonalitySubgraphMixin;
import com.fenvetro.toschart.seasonality.databox.SeasonalityDataBoxProvider;
import com.fenvetro.toschart.seasonality.model.SeasonalityIndicatorModel;
import com.fenvetro.toschart.seasonality.provider.SeasonalityDataProvider;
import com.fenvetro.toschart.seasonality.provider.SeasonalityLastPriceBubbleProvider;
import com.fenvetro.toschart.seasonality.provider.SeasonalityMonthBackgroundProvider;
import com.fenvetro.toschart.stub.StubComponentMixin;
import com.fenvetro.toschart.studyobserver.StudyObserverMixin;
import com.fenvetro.toschart.thinkscript.ThinkscriptMixin;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptApi;
import com.fenvetro.toschart.thinkscript.dataprovider.PlotLastPriceBubbleProvider;
import com.fenvetro.toschart.thinkscript.dataprovider.RegularLastPriceBubbleProvider;
import com.fenvetro.toschart.thinkscript.dataprovider.SingleThreadThinkscriptCalculation;
import com.fenvetro.toschart.thinkscript.dataprovider.ThinkscriptCustomBubblesProvider;
import com.fenvetro.toschart.thinkscript.dataprovider.ThinkscriptDataProvider;
import com.fenvetro.toschart.thinkscript.dataprovider.symbolcolor.SymbolColorDataProvider;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.thinkscript.menu.DefaultThinkscriptContextMenuCreator;
import com.fenvetro.toschart.thinkscript.menu.ThinkscriptContextMenuCreator;
import com.fenvetro.toschart.thinkscript.model.StudiesAutoExpansionSetting;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.RealMonkeyBarsValue;
import com.fenvetro.toschart.tradehistory.TradeHistoryMixin;
import com.fenvetro.toschart.tradehistory.dataprovider.TradeExecutionHistoryDataProvider;
import com.fenvetro.toschart.tradehistory.dataprovider.TradeExecutionHistoryQDWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

/**
 * Used only through the static createMixins: the constructor is private, and each instance builds
 * one ChartModesMixins from the fields set up in its constructor.
 */
public class TosChartMixinsBuilder {
    /**
     * Static, so one single-thread executor is created at class load and handed to the describer
     * mixin of every chart built here. Describer RMI tasks from all charts therefore run one at a
     * time on the one named thread, in the order they are submitted.
     */
    private static final ExecutorService DESCRIBER_RMI_EXECUTOR = Executors
            .newSingleThreadExecutor(new NamedThreadFactory("describer-rmi"));

    private final ContextDescriptor cd;
    /**
     * Passed to most mixins and providers below, often in several parameter positions of the same
     * constructor call, and also used to read settings, models, the look-and-feel and the
     * configuration provider.
     */
    private final ChartContext context;
    /**
     * Market central, used for the agent provider, the calculations and the likefolio time
     * supplier, which reads the time through it each time it is called.
     */
    private final ChartMarketCentral central;
    private final ChartLookAndFeel laf;
    /**
     * May be null; patterns are then disabled, because createPatternsModel returns null and every
     * patterns branch checks patternsModel rather than the agent.
     */
    private final PatternAgent agent;
    /**
     * Supplied by the caller and shared by the monkey bars, expanded monkey bars and regular
     * calculations; this class never creates or shuts it down.
     */
    private final ExecutorService thinkScriptExecutor;

    /**
     * One list instance, built in the constructor and passed unchanged to the ChartMixins of all
     * four modes, so every mode gets the same whole-component mixin objects.
     */
    private final List<WholeComponentMixin<ChartLookAndFeel>> wholeComponentMixins;

    private final ScriptsStorage scriptsStorage;
    private final ThinkscriptDescriptionStorage descriptionStorage;
    private final ThinkscriptApi thinkscriptApi;
    private final RegularCrosshairBehaviour crosshairBehaviour;

    private final PatternsModel patternsModel;
    /**
     * Wraps the market central; shared by the seasonality data provider, the corporate-actions and
     * video providers, and the trade history QD wrapper.
     */
    private final QdAgentProvider agentProvider;

    /**
     * Built from the descriptor in the constructor and given to the regular thinkscript
     * calculation and the trade execution history provider.
     */
    private final UserInfoProvider userInfoProvider;

    private final ExternalNotificationService notificationService;
    private final SubscriptionCentral<ValueType> subscriptionCentral;

    /**
     * One model shared by the likefolio mixins, data box providers and client data providers of
     * both the regular and expanded modes.
     */
    private final LikefolioModel likefolioModel;
    private final LikefolioEmptyDataService likefolioNotificationService;
    /**
     * Built from the live QD ticker in the constructor and shared by both likefolio client data
     * providers.
     */
    private final LikefolioRequestProcessor likefolioRequestProcessor;

    /**
     * Only way to obtain the mixins: it builds a throwaway builder and returns its result, so no
     * builder state outlives the call.
     */
    public static ChartModesMixins<RealMonkeyBarsValue, SimpleChartProfileValue> createMixins(ContextDescriptor cd,
            ChartContext context, ChartMarketCentral central, ConfigurationProvider configurationProvider,
            ChartLookAndFeel laf, PatternAgent agent, ExecutorService thinkScriptExecutor) {
        return new TosChartMixinsBuilder(cd, context, central, configurationProvider, laf, agent, thinkScriptExecutor)
                .createMixins();
    }

    /**
     * Field order matters: createPatternsModel and createWholeComponentMixins read fields, so
     * everything they use must be assigned before they run.
     */
    private TosChartMixinsBuilder(ContextDescriptor cd, ChartContext context, ChartMarketCentral central,
            ConfigurationProvider configurationProvider, ChartLookAndFeel laf, PatternAgent agent,
            ExecutorService thinkScriptExecutor) {
        this.cd = cd;
        this.context = context;
        this.central = central;
        this.laf = laf;
        this.agent = agent;
        this.thinkScriptExecutor = thinkScriptExecutor;
        // Assigned early, though it is only read later by the regular calculation and the trade
        // history provider.
        this.userInfoProvider = new UserInfoProviderImpl(cd);

        agentProvider = new MarketCentralAgentProvider(central);

        // Must run before createWholeComponentMixins, which reads patternsModel; in the other
        // order the field would still be null there and the PatternsComponentMixin would be left
        // out without any error.
        patternsModel = createPatternsModel(agent);

        // Also needed before createWholeComponentMixins, since the describer's
        // DefaultDescriberStudyController takes descriptionStorage.
        descriptionStorage = context.getConfigurationProvider().getDescriptionStorage();
        wholeComponentMixins = createWholeComponentMixins(configurationProvider);

        // One crosshair behaviour for every mode, so the crosshair mixins and data box mixins of
        // all four modes drive the same object.
        crosshairBehaviour = new RegularCrosshairBehaviour(context);
        // common objects
        scriptsStorage = context.getConfigurationProvider().getAllScriptsReadonlyStorage();
        // Both the thinkscript API and the subscription central come from the market configuration
        // service; the notification service comes from the external UI service.
        thinkscriptApi = configurationProvider.getMarketConfigurationService();
        subscriptionCentral = configurationProvider.getMarketConfigurationService().getSubscriptionCentral();
        notificationService = configurationProvider.getExternalUiService();

        //likefolio
        this.likefolioModel = new LikefolioModel(new DefaultLikefolioExternalSettings(context));
        this.likefolioNotificationService = new DefaultLikefolioEmptyDataNotificationService(context);
        // Resolves the live system context for this descriptor and looks up its QD central; only
        // the ticker from it is kept.
        QDCentral qdCentral = QDCentral.lookup(SystemContext.LIVE.get(cd));
        this.likefolioRequestProcessor = new LikefolioTickerRequestProcessor(qdCentral.getTicker());


    }

    /**
     * Arguments are evaluated left to right, so the modes are built in the order seasonality,
     * regular, monkey bars, expanded monkey bars; every field is set by now because this runs
     * after the constructor.
     */
    private ChartModesMixins<RealMonkeyBarsValue, SimpleChartProfileValue> createMixins() {
        return new ChartModesMixins<>(createSeasonality(), createRegular(), createMonkeyBars(), createMonkeyBarsExpanded());
    }

    /**
     * Returns a patterns model only when the user's passport allows the PATTERNS feature and an
     * agent exists; otherwise null.
     */
    private PatternsModel createPatternsModel(PatternAgent agent) {
        // Read once while building, so a permission change later has no effect on the mixins built
        // here.
        boolean patternsAllowed = UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.PATTERNS);
        if (patternsAllowed && agent != null) {
            // The local model is built from this chart's model and agent, then combined with the
            // global model taken from PatternsSingleton.
            PatternsSingleton patternsSingleton = PatternsSingleton.getPatternsSingleton();
            GlobalPatternsModel globalPatternsModel = patternsSingleton.getGlobalPatternsModel();
            return new PatternsModel(PatternsUtil.createLocalPatternsModel(context.getChartModel(), context, agent),
                    globalPatternsModel);
        }
        // Null marks patterns as off; the whole-component and both thinkscript subgraph builders
        // test for it before adding any patterns mixin.
        return null;
    }

    /**
     * Builds the shared whole-component list: a stub placeholder mixin first, then the patterns
     * component mixin when patterns are on, then the describer mixin last.
     */
    private List<WholeComponentMixin<ChartLookAndFeel>> createWholeComponentMixins(
            ConfigurationProvider configurationProvider) {
        // The local list shadows the field of the same name; the constructor assigns the returned
        // list to that field.
        List<WholeComponentMixin<ChartLookAndFeel>> wholeComponentMixins = new ArrayList<>();
        wholeComponentMixins.add(new StubComponentMixin(new TosChartPlaceholderComponentProvider(cd)));

        // patternsModel was assigned just before this method was called in the constructor, so
        // this check sees the real value.
        if (patternsModel != null)
            wholeComponentMixins.add(new PatternsComponentMixin(patternsModel, context));

        // Gets the describer service and click-stream reporter from the configuration provider
        // argument, and the reference URL from the context's configuration provider. The
        // look-and-feel and time zone are passed as suppliers, so they are read when the mixin
        // asks rather than fixed here.
        DescriberMixin<ChartLookAndFeel> describerMixin = new DescriberMixin<>(
                configurationProvider.getDescriberClientService(), context,
                context.getDescriberMixinSettingsController(),
                context.createDescriberChartStateOwner(), context.getTickSizeProvider(),
                new DefaultDescriberStudyController(context.createIndicatorManager(), descriptionStorage),
                DESCRIBER_RMI_EXECUTOR,
                context.getConfigurationProvider().getThinkscriptReferenceUrl(),
                context.getExclamation(), context::getLookAndFeel,
                configurationProvider.getClickStreamReporter(),
                () -> TimeZoneManager.getCurrentTimeZone(cd));
        wholeComponentMixins.add(describerMixin);

        return wholeComponentMixins;
    }

    /**
     * Monkey bars mode: one calculation feeds both the main data provider and the manual expansion
     * provider, and the subgraph list holds five mixins.
     */
    private ChartMixins<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>, MonkeyBarsDataProvider, ChartLookAndFeel> createMonkeyBars() {
        // Uses the caller's thinkscript executor together with the shared scripts storage,
        // thinkscript API and central.
        SingleThreadMonkeyBarsCalculation calculation = new SingleThreadMonkeyBarsCalculation(
                context.getMonkeyBarsSettings(), thinkScriptExecutor, scriptsStorage, thinkscriptApi, central);
        MonkeyBarsDataProvider monkeyBarsDataProvider = new MonkeyBarsDataProvider(calculation, context);

        List<DataBoxProvider<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>, ChartLookAndFeel>> mbDataBoxProviders = new ArrayList<>();
        // The data box here has only the monkey bars provider, with no zooming or drawing
        // providers.
        mbDataBoxProviders.add(new MonkeyBarsDataBoxProvider());

        SubgraphMixin<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>, ChartLookAndFeel> mbDataBoxMixin =
                RegularDataBoxMixin.create(context, crosshairBehaviour,
                        context.getLookAndFeel(), mbDataBoxProviders);
        MarkingMixin<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>, ChartLookAndFeel> mbMarkingLinesMixin =
                new MarkingMixin<>(new MonkeyBarsMarkingLinesSettings(context));

        // A single legacy context menu provider; Collections.singletonList makes this list
        // unmodifiable.
        List<ContextMenuProvider<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>, ChartLookAndFeel>> monkeyMenuProviders
                = Collections.singletonList(new LegacyContextMenuProvider(context));
        SubgraphMixin<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>, ChartLookAndFeel> monkeyContextMenu =
                new ContextMenuMixin<>(monkeyMenuProviders, new RegularContextMenuLogic());

        // Fixed-size list from Arrays.asList; a mixin added later would need a new list rather
        // than add, which throws UnsupportedOperationException.
        List<SubgraphMixin<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>, ChartLookAndFeel>>
                subgraphMixins = Arrays.asList(new MonkeyBarsSubgraphMixin(context.getMonkeyBarsSettings()),
                new CrosshairMixin<>(crosshairBehaviour), mbDataBoxMixin, mbMarkingLinesMixin, monkeyContextMenu);

        // Order in this list: main data provider, last price bubble, manual expansion, marking
        // lines; the main provider is also passed separately as the primary provider below.
        List<AdditionalDataProvider<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>>>
                additionalDataProviders = new ArrayList<>();
        additionalDataProviders.add(monkeyBarsDataProvider);
        // Takes the chart data of the data provider just built, so the bubble reads the same
        // series that the provider fills.
        MonkeyBarsLastPriceBubbleProvider lastPriceBubbleProvider = new MonkeyBarsLastPriceBubbleProvider(monkeyBarsDataProvider.getChartData());
        additionalDataProviders.add(lastPriceBubbleProvider);

        // Shares the calculation with monkeyBarsDataProvider, so manual expansion acts on the same
        // calculation that produces the bars.
        ManualExpansionDataProvider<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>>
                manualExpansionDataProvider = new ManualExpansionDataProvider<>(
                context.getManualExpansionModel(), calculation);
        additionalDataProviders.add(manualExpansionDataProvider);

        // The context is passed for both constructor parameters.
        additionalDataProviders.add(new MarkingDataProvider<>(context, context));

        // The shared whole-component list is reused unchanged, as in the other three modes.
        return new ChartMixins<>(subgraphMixins, wholeComponentMixins, monkeyBarsDataProvider, additionalDataProviders);
    }

    /**
     * Expanded monkey bars mode: the thinkscript-style subgraph mixins plus expanded monkey bars
     * specifics, fed by one expanded calculation that several additional providers also use.
     */
    private ChartMixins<ThinkscriptIndicatorModel, MonkeyBarsExpandedDataProvider, ChartLookAndFeel> createMonkeyBarsExpanded() {
        MutableCorrectionsModel correctionsModel = context.getCorrectionsModel();
        TradeHistorySettings tradeHistorySettings = new TradeHistorySettings(context);
        CorporateActionsMixinModel corporateActionsSettings = new CorporateActionsSettings(context);
        // A lambda rather than a stored boolean, so each query reads the current auto-expand
        // setting from the common style settings.
        StudiesAutoExpansionSetting studiesExpansionSetting = () -> context.getCommonStyleSettings().isStudiesAutoExpand();
        // Unlike the plain monkey bars calculation, this one also takes the subscription central,
        // corrections model, context and notification service.
        SingleThreadMonkeyBarsExpandedCalculation monkeyBarsExpCalculation =
                new SingleThreadMonkeyBarsExpandedCalculation(context.getMonkeyBarsExpandedSettings(),
                        thinkScriptExecutor, scriptsStorage, thinkscriptApi, central, subscriptionCentral,
                        correctionsModel, context, notificationService);
        MonkeyBarsExpandedDataProvider monkeyBarsExpDataProvider = new MonkeyBarsExpandedDataProvider(monkeyBarsExpCalculation,
                descriptionStorage, context, studiesExpansionSetting);

        // The helper returns an ArrayList, so the two adds below work. They place the expanded
        // mixin and a second marking mixin after the context menu mixin at the end of the list.
        List<SubgraphMixin<ThinkscriptIndicatorModel, ChartLookAndFeel>> subgraphMixins = createMonkeyBarsExpandedSubgraphMixins(
                tradeHistorySettings, corporateActionsSettings, monkeyBarsExpDataProvider.getChartData());
        // Uses the expanded settings, the same settings given to the calculation and the item
        // color provider.
        subgraphMixins.add(new MonkeyBarsExpandedSubgraphMixin(context.getMonkeyBarsExpandedSettings()));
        subgraphMixins.add(new MarkingMixin<>(new MarkingLinesSettings(context)));

        // Held in a local for the corporate actions, option, likefolio and item color providers;
        // the other providers call getChartData again.
        ChartData chartData = monkeyBarsExpDataProvider.getChartData();
        // Fixed-size list. The expanded calculation is shared by the manual expansion, corporate
        // actions and option providers. The same corporateActionsSettings instance goes to the
        // video provider, the corporate actions provider and, through the subgraph helper, the
        // corporate actions mixin, so all three see one settings object.
        List<AdditionalDataProvider<ThinkscriptIndicatorModel>> additionalDataProviders = Arrays.asList(
                new ManualExpansionDataProvider<>(context.getManualExpansionModel(), monkeyBarsExpCalculation),
                new HiLoBubblesDataProvider(monkeyBarsExpDataProvider.getChartData(), context.getAnchorKeyProvider()),
                monkeyBarsExpDataProvider,
                new MarkingDataProvider<>(context, context),
                new MonkeyBarsExpLastPriceBubbleProvider(monkeyBarsExpDataProvider.getChartData()),
                new PlotLastPriceBubbleProvider(monkeyBarsExpDataProvider.getChartData()),
                new CnbcVideoDataProvider(context, agentProvider, context, corporateActionsSettings),
                new RegularCorporateActionsDataProvider(corporateActionsSettings, chartData,
                context, context, monkeyBarsExpCalculation),
                new OptionDataProvider(chartData,  context, context.getConfigurationProvider().getOptionProvider(),
                                context, context.getOptionModel(), context.getTickSizeProvider(), context,
                                monkeyBarsExpCalculation),
                new ExtendedSessionProvider(context),
                new LikefolioClientDataProvider(this.likefolioModel, likefolioRequestProcessor,
                        context, context, likefolioNotificationService, chartData,
                        () -> central.getTimeProvider().getTime()),
                new MonkeyBarsExpandedItemsColorDataProvider(chartData, context.getMonkeyBarsExpandedSettings()));



        // The primary provider also appears inside the additional list, third from the start.
        return new ChartMixins<>(subgraphMixins, wholeComponentMixins, monkeyBarsExpDataProvider, additionalDataProviders);
    }


    /**
     * Seasonality mode: one data provider backed by the agent provider supplies the chart data
     * that the subgraph mixin, last price bubble and corporate actions provider all use.
     */
    private ChartMixins<SeasonalityIndicatorModel, SeasonalityDataProvider, ChartLookAndFeel> createSeasonality() {

        // A single settings object for both the corporate actions mixin and the QD corporate
        // actions provider, so toggling corporate actions affects drawing and data together.
        CorporateActionsMixinModel corporateActionsSettings = new CorporateActionsSettings(context);
        CorporateActionsMixin<SeasonalityIndicatorModel, ChartLookAndFeel> corporateActionsMixin =
                new CorporateActionsMixin<>(corporateActionsSettings, context.getAnchorKeyProvider());

        // Data comes through the QD agent provider, not through a thinkscript calculation, so this
        // mode does not use the thinkscript executor.
        SeasonalityDataProvider seasonalityDataProvider = new SeasonalityDataProvider(agentProvider, context);


        ChartData seasonalityChartData = seasonalityDataProvider.getChartData();
        // Data box order: zooming, drawing, then seasonality values.
        List<DataBoxProvider<SeasonalityIndicatorModel, ChartLookAndFeel>> dataBoxProviders = new ArrayList<>();
        dataBoxProviders.add(new ZoomingDataBoxProvider(context));
        dataBoxProviders.add(new DrawingDataBoxProvider(context));
        dataBoxProviders.add(new SeasonalityDataBoxProvider());

        SubgraphMixin<SeasonalityIndicatorModel, ChartLookAndFeel> seasonalityDataBox =
                RegularDataBoxMixin.create(context, crosshairBehaviour,
                        context.getLookAndFeel(), dataBoxProviders);

        // The same corporateActionsMixin instance is both a menu provider here and a subgraph
        // mixin below; its menu entries come before the legacy ones in this list.
        List<ContextMenuProvider<SeasonalityIndicatorModel, ChartLookAndFeel>> menuProviders = Arrays.asList(
                corporateActionsMixin, new LegacyContextMenuProvider(context));

        ContextMenuMixin<SeasonalityIndicatorModel, ChartLookAndFeel> seasonalityContextMenu =
                new ContextMenuMixin<>(menuProviders, new RegularContextMenuLogic());

        // Fixed-size list of five mixins; the crosshair mixin wraps the shared crosshair
        // behaviour.
        List<SubgraphMixin<SeasonalityIndicatorModel, ChartLookAndFeel>>subgraphMixins =
                Arrays.asList(new SeasonalitySubgraphMixin(new SeasonalityMixinSettings(context), seasonalityChartData, context), new CrosshairMixin<>(crosshairBehaviour),
                        seasonalityDataBox, seasonalityContextMenu, corporateActionsMixin);



        // Unlike the other modes, the primary seasonality provider is not part of this list and is
        // passed only as the primary provider.
        List<AdditionalDataProvider<SeasonalityIndicatorModel>> additionalDataProviders = new ArrayList<>();

        additionalDataProviders.add(new SeasonalityLastPriceBubbleProvider(seasonalityChartData));
        additionalDataProviders.add(new SeasonalityMonthBackgroundProvider());
        // The context is passed in three parameter positions; the chart data is fetched again from
        // the seasonality provider.
        additionalDataProviders.add(new QdCorporateActionsDataProvider(agentProvider, corporateActionsSettings,
                context, seasonalityDataProvider.getChartData(), context, context));

        return new ChartMixins<>(subgraphMixins, wholeComponentMixins, seasonalityDataProvider, additionalDataProviders);
    }

    /**
     * Regular chart mode: one thinkscript calculation feeds the primary provider and the manual
     * expansion, corporate actions and option providers, and most providers share the primary
     * provider's chart data.
     */
    private ChartMixins<ThinkscriptIndicatorModel, ThinkscriptDataProvider, ChartLookAndFeel> createRegular() {
        CorporateActionsMixinModel corporateActionsSettings = new CorporateActionsSettings(context);
        TradeHistorySettings tradeHistorySettings = new TradeHistorySettings(context);
        // Read lazily through a lambda, like the expanded mode's setting, so later style changes
        // are seen.
        StudiesAutoExpansionSetting studiesExpansionSetting = () -> context.getCommonStyleSettings().isStudiesAutoExpand();
        // The RMI client of this descriptor's connection backs the price aggregation provider used
        // by the calculation.
        RMIClient rmiClient = Connection.lookup(cd).getRMIClient();
        PriceAggregationDataProvider atrProvider = new RmiPriceAggregationDataProvider(rmiClient);
        // The RMI aggregation provider is wrapped in a rounding provider that takes
        // context::getCachedCurrentTickSize as a method reference, so the tick size is read each
        // time it is needed, not captured once here.
        SingleThreadThinkscriptCalculation calculation = new SingleThreadThinkscriptCalculation(scriptsStorage,
                thinkscriptApi, thinkScriptExecutor, central, subscriptionCentral,
                context.getCorrectionsModel(), context, notificationService, userInfoProvider,
                new RoundedPriceAggregationDataProvider(atrProvider, context::getCachedCurrentTickSize));
        // Built after the calculation because it wraps it; every provider below that needs chart
        // data takes it from this provider.
        ThinkscriptDataProvider regularDataProvider = new ThinkscriptDataProvider(calculation, descriptionStorage, context, studiesExpansionSetting);
        // The cast requires getChartData to return a SimpleChartData; any other type throws
        // ClassCastException here, while the chart is being built.
        SimpleChartData chartData = (SimpleChartData) regularDataProvider.getChartData();

        // Trade execution history reaches QD through the agent provider and also takes the user
        // info provider and the trade history settings shared with the TradeHistoryMixin.
        TradeExecutionHistoryQDWrapper qdWrapper = new TradeExecutionHistoryQDWrapper(agentProvider);
        AdditionalDataProvider<ThinkscriptIndicatorModel> tradeHistoryDataProvider =
                new TradeExecutionHistoryDataProvider(qdWrapper, userInfoProvider, context, tradeHistorySettings, context);
        // This and the following annotations silence unchecked-conversion warnings on assigning
        // these providers to the ThinkscriptIndicatorModel provider type.
        @SuppressWarnings("unchecked")
        AdditionalDataProvider<ThinkscriptIndicatorModel> hiloDataProvider =
                new HiLoBubblesDataProvider(chartData, context.getAnchorKeyProvider());

        @SuppressWarnings("unchecked")
        AdditionalDataProvider<ThinkscriptIndicatorModel> videoDataProvider =
                new CnbcVideoDataProvider(context, agentProvider, context, corporateActionsSettings);
        @SuppressWarnings("unchecked")
        AdditionalDataProvider<ThinkscriptIndicatorModel> corporateActionsProvider =
                new RegularCorporateActionsDataProvider(corporateActionsSettings, chartData,
                        context, context, calculation);

        @SuppressWarnings("unchecked")
        AdditionalDataProvider<ThinkscriptIndicatorModel> markingDataProvider =
                new MarkingDataProvider<>(context, context);

        @SuppressWarnings("unchecked")
        AdditionalDataProvider<ThinkscriptIndicatorModel> optionDataProvider =
                new OptionDataProvider(chartData, context, context.getConfigurationProvider().getOptionProvider(),
                        context, context.getOptionModel(), context.getTickSizeProvider(), context,
                        calculation);
        AdditionalDataProvider<ThinkscriptIndicatorModel> extendedSessionProvider
                = new ExtendedSessionProvider(context);
        // The time supplier calls the central each time it is invoked, so the provider always gets
        // the current time, not the time at build.
        AdditionalDataProvider<ThinkscriptIndicatorModel> likefolioDataProvider
                = new LikefolioClientDataProvider(this.likefolioModel, likefolioRequestProcessor,
                        context, context, likefolioNotificationService, chartData,
                        () -> central.getTimeProvider().getTime());

        // Fixed-size list of fourteen providers with the primary provider first; the same chart
        // data and calculation feed most of them.
        List<AdditionalDataProvider<ThinkscriptIndicatorModel>> additionalDataProviders = Arrays.asList(
                regularDataProvider,
                tradeHistoryDataProvider,
                hiloDataProvider,
                videoDataProvider,
                corporateActionsProvider,
                markingDataProvider,
                new ManualExpansionDataProvider<>(context.getManualExpansionModel(), calculation),
                new RangeBarsDataProvider(context),
                new RegularLastPriceBubbleProvider(chartData, context.getAnchorKeyProvider()),
                new PlotLastPriceBubbleProvider(chartData),
                optionDataProvider,
                extendedSessionProvider,
                new SymbolColorDataProvider(chartData),
                likefolioDataProvider
        );
        // common subgraphs
        List<SubgraphMixin<ThinkscriptIndicatorModel, ChartLookAndFeel>> subgraphMixins = createRegularSubgraphMixins(
                tradeHistorySettings, corporateActionsSettings, chartData);

        // Same shared whole-component list as every other mode.
        return new ChartMixins<>(subgraphMixins, wholeComponentMixins, regularDataProvider, additionalDataProviders);
    }

    /**
     * Same steps as createRegularSubgraphMixins, except that the expanded monkey bars data box
     * provider is added after any patterns provider and the study observer is never added.
     */
    private List<SubgraphMixin<ThinkscriptIndicatorModel, ChartLookAndFeel>> createMonkeyBarsExpandedSubgraphMixins(
            TradeHistorySettings tradeHistorySettings, CorporateActionsMixinModel corporateActionSettings,
            ChartData chartData) {
        // Both lists are mutable ArrayLists filled in place by collectBasicSubgraphMixins and by
        // the steps below.
        List<SubgraphMixin<ThinkscriptIndicatorModel, ChartLookAndFeel>> subgraphMixins = new ArrayList<>();
        List<ContextMenuProvider<ThinkscriptIndicatorModel, ChartLookAndFeel>> menuProviders = new ArrayList<>();

        // After this call the menu providers are, in order, thinkscript, corporate actions,
        // legacy; patterns and likefolio add to the end below.
        collectBasicSubgraphMixins(tradeHistorySettings, corporateActionSettings, chartData, subgraphMixins, menuProviders);

        List<DataBoxProvider<ThinkscriptIndicatorModel, ChartLookAndFeel>> additionalDataBoxProviders = new ArrayList<>();
        // patterns subgraphs
        if (patternsModel != null) {
            // The agent passed here is non-null, because patternsModel exists only when
            // createPatternsModel saw a non-null agent.
            PatternsSubgraphMixin<ThinkscriptIndicatorModel, ChartLookAndFeel> patternSubgraphMixin =
                    new PatternsSubgraphMixin<>(context, patternsModel, agent);
            subgraphMixins.add(patternSubgraphMixin);
            // Pattern menu entries end up after the legacy provider, since
            // collectBasicSubgraphMixins has already added it.
            menuProviders.add(patternSubgraphMixin);

            PatternDataBoxProvider<ThinkscriptIndicatorModel, ChartLookAndFeel> dataBoxProvider
                    = patternSubgraphMixin.createDataBoxProvider();
            additionalDataBoxProviders.add(dataBoxProvider);
        }

        // Data box provider order so far: patterns, when on, then expanded monkey bars, then
        // likefolio.
        additionalDataBoxProviders.add(new MonkeyBarsExpandedDataBoxProvider());

        // A new mixin for this mode, built on the likefolio model shared with the regular mode.
        LikefolioMixin<ChartLookAndFeel> likefolioMixin = new LikefolioMixin<>(likefolioModel);
        subgraphMixins.add(likefolioMixin);
        menuProviders.add(likefolioMixin);
        additionalDataBoxProviders.add(new LikefolioDataboxProvider(likefolioModel, context.getLookAndFeel()));

        // The helper combines the regular data box providers with the extra ones gathered here.
        List<DataBoxProvider<ThinkscriptIndicatorModel, ChartLookAndFeel>> regularDataBoxProviders =
                TosChartingBuilder.createRegularDataBoxProviders(scriptsStorage, context,
                        chartData, additionalDataBoxProviders);
        // Uses the laf field given to the builder, not context.getLookAndFeel() as the monkey bars
        // and seasonality data boxes do.
        RegularDataBoxMixin<ThinkscriptIndicatorModel, ChartLookAndFeel> dataBoxMixin = RegularDataBoxMixin.create(
                context, crosshairBehaviour,
                laf, regularDataBoxProviders);
        subgraphMixins.add(dataBoxMixin);


        // Built only after every menu provider has been added, so it is created with the complete
        // list.
        ContextMenuMixin<ThinkscriptIndicatorModel, ChartLookAndFeel> contextMenuMixin =
                new ContextMenuMixin<>(menuProviders, new RegularContextMenuLogic());
        subgraphMixins.add(contextMenuMixin);

        return subgraphMixins;
    }

    /**
     * Builds the regular mode's subgraph list: basic thinkscript mixins, then patterns when on,
     * likefolio, the data box, the context menu, and finally the study observer when enabled.
     */
    private List<SubgraphMixin<ThinkscriptIndicatorModel, ChartLookAndFeel>> createRegularSubgraphMixins(
            TradeHistorySettings tradeHistorySettings, CorporateActionsMixinModel corporateActionSettings,
            ChartData chartData) {

        List<SubgraphMixin<ThinkscriptIndicatorModel, ChartLookAndFeel>> subgraphMixins = new ArrayList<>();
        List<ContextMenuProvider<ThinkscriptIndicatorModel, ChartLookAndFeel>> menuProviders = new ArrayList<>();

        // Fills both lists with the shared thinkscript, crosshair, corporate actions, options,
        // highlighting, trade history, bubbles and marking mixins.
        collectBasicSubgraphMixins(tradeHistorySettings, corporateActionSettings, chartData, subgraphMixins, menuProviders);

        List<DataBoxProvider<ThinkscriptIndicatorModel, ChartLookAndFeel>> additionalDataBoxProviders = new ArrayList<>();
        // patterns subgraphs
        if (patternsModel != null) {
            PatternsSubgraphMixin<ThinkscriptIndicatorModel, ChartLookAndFeel> patternSubgraphMixin =
                    new PatternsSubgraphMixin<>(context, patternsModel, agent);
            subgraphMixins.add(patternSubgraphMixin);
            menuProviders.add(patternSubgraphMixin);

            PatternDataBoxProvider<ThinkscriptIndicatorModel, ChartLookAndFeel> dataBoxProvider
                    = patternSubgraphMixin.createDataBoxProvider();
            additionalDataBoxProviders.add(dataBoxProvider);
        }

        // Added whether or not patterns are on; it serves both as a subgraph mixin and as a menu
        // provider.
        LikefolioMixin<ChartLookAndFeel> likefolioMixin = new LikefolioMixin<>(likefolioModel);
        subgraphMixins.add(likefolioMixin);
        menuProviders.add(likefolioMixin);
        additionalDataBoxProviders.add(new LikefolioDataboxProvider(likefolioModel, context.getLookAndFeel()));

        // Here the extra data box providers are patterns, when on, and likefolio only.
        List<DataBoxProvider<ThinkscriptIndicatorModel, ChartLookAndFeel>> regularDataBoxProviders =
                TosChartingBuilder.createRegularDataBoxProviders(scriptsStorage, context,
                        chartData, additionalDataBoxProviders);
        RegularDataBoxMixin<ThinkscriptIndicatorModel, ChartLookAndFeel> dataBoxMixin = RegularDataBoxMixin.create(context,
                crosshairBehaviour,
                laf, regularDataBoxProviders);
        subgraphMixins.add(dataBoxMixin);


        ContextMenuMixin<ThinkscriptIndicatorModel, ChartLookAndFeel> contextMenuMixin =
                new ContextMenuMixin<>(menuProviders, new RegularContextMenuLogic());
        subgraphMixins.add(contextMenuMixin);

        // Read once while building, so the study observer is part of this regular mode only if the
        // flag is set for this descriptor now.
        if (ChartGadget.ENABLE_STUDIES_OBSERVER.getValue(cd)) {
            // A supplier, so the observer gets the current palette look-and-feel each time it
            // asks.
            Supplier<PaletteLookAndFeel> paletteLafSupplier = () -> context.getLookAndFeel().getPaletteLookAndFeel();
            // Added after the context menu mixin, making it the last mixin in the regular list.
            StudyObserverMixin<ChartLookAndFeel> exportMixin = new StudyObserverMixin<>(
                    chartData, paletteLafSupplier, scriptsStorage, new StudiesLastPriceListener(cd));
            subgraphMixins.add(exportMixin);
        }

        return subgraphMixins;
    }

    /**
     * Appends to the caller's lists rather than returning new ones, so both thinkscript-based
     * modes start from the same mixin order with fresh instances.
     */
    private void collectBasicSubgraphMixins(TradeHistorySettings tradeHistorySettings,
            CorporateActionsMixinModel corporateActionSettings, ChartData chartData,
            List<SubgraphMixin<ThinkscriptIndicatorModel, ChartLookAndFeel>> subgraphMixins,
            List<ContextMenuProvider<ThinkscriptIndicatorModel, ChartLookAndFeel>> menuProviders) {
        // mixins with a context menu
        MutableCorrectionsModel correctionsModel = context.getCorrectionsModel();
        // Sharing service and reference URL both come from the context's configuration provider
        // and are passed to the thinkscript context menu creator.
        ChartSharingService sharingService = context.getConfigurationProvider().getSharingService();
        String tlcReferenceUrl = context.getConfigurationProvider().getThinkscriptReferenceUrl();
        // The menu creator takes the chart data of the calling mode, so its actions work on that
        // mode's series.
        ThinkscriptContextMenuCreator<ChartLookAndFeel> thinkscriptContextMenuCreator =
                new DefaultThinkscriptContextMenuCreator(context, scriptsStorage,
                        descriptionStorage, correctionsModel, context,
                        sharingService, chartData, context, thinkscriptApi, tlcReferenceUrl,
                        new DefaultScriptActionsPerformer(context));
        // One object used both as a subgraph mixin and as a menu provider; it gets the context
        // menu creator built just above.
        ThinkscriptMixin<ChartLookAndFeel> thinkscriptMixin =
                new ThinkscriptMixin<>(
                        new ThinkscriptSettings(context),
                        PaletteColorConverter.converter(),
                        context,
                        descriptionStorage,
                        scriptsStorage,
                        context.getAnchorKeyProvider(),
                        new DefaultZeroLevelValueProvider(context),
                        thinkscriptContextMenuCreator);
        // First entry in both lists, so its menu entries come before every other provider's.
        subgraphMixins.add(thinkscriptMixin);
        menuProviders.add(thinkscriptMixin);

        // other subgraphs mixins
        CrosshairMixin<ThinkscriptIndicatorModel, ChartLookAndFeel> crosshairMixin =
                new CrosshairMixin<>(crosshairBehaviour);
        // Wraps the shared crosshair behaviour, as the other modes' crosshair mixins do.
        subgraphMixins.add(crosshairMixin);
        // Uses the settings passed in by the caller, which are the same ones given to that mode's
        // corporate actions data providers.
        CorporateActionsMixin<ThinkscriptIndicatorModel, ChartLookAndFeel> corporateActionsMixin =
                new CorporateActionsMixin<>(corporateActionSettings, context.getAnchorKeyProvider());
        subgraphMixins.add(corporateActionsMixin);
        menuProviders.add(corporateActionsMixin);
        // Uses the option model from the context, the same model given to the option data
        // providers.
        subgraphMixins.add(new OptionsMixin<>(context.getOptionModel()));
        subgraphMixins.add(new HighlightingMixin<>(new HighLightningSettings(context)));
        // The time zone is read from the context once, here, while building.
        subgraphMixins.add(new TradeHistoryMixin<>(tradeHistorySettings, context.getTimeZone(),
                context.getConfigurationProvider().getUserNoteService(), context.getTickSizeProvider()));
        // The up and down bubble constants from ThinkscriptCustomBubblesProvider configure this
        // mixin.
        subgraphMixins.add(new BubblesMixin<>(new BubblesSettings(context), PaletteColorConverter.converter(),
                ThinkscriptCustomBubblesProvider.UP_BUBBLES, ThinkscriptCustomBubblesProvider.DOWN_BUBBLES));
        // The expanded mode adds its own MarkingMixin as well, so that list holds two of them.
        SubgraphMixin<ThinkscriptIndicatorModel, ChartLookAndFeel> markingMixin = new MarkingMixin<>(new MarkingLinesSettings(context));
        subgraphMixins.add(markingMixin);

        // Legacy menu entries follow the thinkscript and corporate actions entries; the callers
        // add more providers after this.
        menuProviders.add(new LegacyContextMenuProvider(context));
    }
}
