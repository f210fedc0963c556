/*
 * Holds the state of one analysis sheet: the selected symbol, the analyse and view modes, the
 * options pricing model, the interest rate and the calculation date. It turns the current
 * account's positions and the simulated trades into per-symbol balance-entity lists, filtered
 * trade agents and an expiration-series filter. Property, account, quote and trade-list events
 * lead into rebuild(), which regenerates those lists, and into fire(), which can hard-reset the
 * calculation cache, notifies AnalysisModelListeners and queues one chart recalculation.
 * Calculation requests build an AnalysisArgument from this state, price it at once and queue the
 * margin part on the shared AnalysisCalculationThread, whose results reach
 * AnalysisCalculationListeners. rebuild, entity refresh and listener notification all wait for
 * setEventProcessingEnabled(true), and a nesting counter holds back fires from entity-list
 * listeners during batch updates.
 */
package com.fenvetro.tos.ui.user.simeditor.analysismodel;

import com.fenvetro.logging.Logging;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityFilter;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.EntityListListener;
import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.ExpirationDate;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.OptionSeries;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.data.mrp.TDAPMSpecialRule;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.gui.widgets.SpecialCheckBox;
import com.fenvetro.tos.math.GreekSet;
import com.fenvetro.tos.math.InstrumentBuilder;
import com.fenvetro.tos.math.OptionsModel;
import com.fenvetro.tos.math.StockModel;
import com.fenvetro.tos.math.StockParameters;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.analysis.AnalysisArgument;
import com.fenvetro.tos.math.analysis.AnalysisCachingPricing;
import com.fenvetro.tos.math.analysis.AnalysisCalculationDataCache;
import com.fenvetro.tos.math.analysis.AnalysisCalculationResult;
import com.fenvetro.tos.math.analysis.AnalysisCalculator;
import com.fenvetro.tos.math.analysis.AnalysisParameters;
import com.fenvetro.tos.math.analysis.AnalysisPriceRule;
import com.fenvetro.tos.math.analysis.AnalysisPricingCollector;
import com.fenvetro.tos.math.analysis.ParametersProvider;
import com.fenvetro.tos.math.analysis.PriceVolatilityAndGreeks;
import com.fenvetro.tos.math.analysis.Pricer;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.props.AccountUserProperty;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.margin.MarginPMSpecialRulesCentral;
import com.fenvetro.tos.ui.user.centrals.margin.MarginRegTSpecialRulesAgent;
import com.fenvetro.tos.ui.user.centrals.margin.MarginableSymbolsAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.oeditor.ClientFreeEtfProvider;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.MarginingContextProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.ui.user.pstate.ForexPositionEntity;
import com.fenvetro.tos.ui.user.simeditor.ExpirationSeriesKey;
import com.fenvetro.tos.ui.user.simeditor.FilteredEntityAgent;
import com.fenvetro.tos.ui.user.simeditor.PriceSliceEntity;
import com.fenvetro.tos.ui.user.simeditor.SimulationEntityAgent;
import com.fenvetro.tos.ui.user.simeditor.UncheckedPositionsStorage;
import com.fenvetro.tos.ui.user.simeditor.chart.ChartModel;
import com.fenvetro.tos.ui.user.simeditor.chart.ProbabilityControlModel;
import com.fenvetro.tos.ui.user.simeditor.chart.ProbabilityFunctionProvider;
import com.fenvetro.tos.ui.user.simeditor.pstate.SimulatedPosition;
import com.fenvetro.tos.ui.user.simeditor.thread.AnalysisCalculationListener;
import com.fenvetro.tos.ui.user.simeditor.thread.AnalysisCalculationThread;
import com.fenvetro.tos.ui.user.simeditor.thread.AnalysisMarginCalulationTask;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.FullQuoteBetaAgent;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionModel;
import com.fenvetro.tos.util.DataParsers;
import com.fenvetro.tos.util.InstrumentFormatters;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.TosTimeUtil;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;
import com.fenvetro.util.LongHashSet;

import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;

/**
 * The one analysis model of a ContextDescriptor, found through KEY. It listens to context
 * properties, the current account, full quotes and look-and-feel changes, and saves and restores
 * itself through loadConfiguration and storeConfiguration.
 */
public final class AnalysisModel implements PropertyListener, LAFAware, AccountListener, FullQuoteListener, Configurable {
    /**
    * This property points to instance of the AnalysisModel that is used across entire analysis
    * sheet. There is 1 AnalysisModel per context, so the instance can be found through this property.
    */
    public static final PropertyKey<AnalysisModel> KEY = new PropertyKey<>(AnalysisModel.class);
    /**
     * Defines whether there is currently multiplot in analysis sheet.
     */
    public static final BooleanKey MULTIPLOT_KEY = new BooleanKey();
    /**
     * Defines whether we have to include commissions rate (for trade, options, stocks) or not.
     */
    public static final BooleanKey COMMISSIONS_KEY = new BooleanKey();
    @NonNls
    private static final Logging log = Logging.getLogging(AnalysisModel.class);

    public static final int PRICE_SLICES_COUNT_MAXIMUM = 11;
    /**
     * Options model used at construction and restored by clearSimulationParameters; it is also the
     * first entry of OPTIONS_MODELS.
     */
    public static final OptionsModel DEFAULT_OPTIONS_MODEL = OptionsModel.BJERKSUND_STENSLAND;
    public static final OptionsModel[] OPTIONS_MODELS = {OptionsModel.BJERKSUND_STENSLAND, OptionsModel.MEAN_BINOMIAL, OptionsModel.BLACK_SCHOLES};

    /**
     * Trade preference nodes are named with this prefix plus the trade's index in the list, e.g.
     * ORDER_0, ORDER_1, ORDER_2; parseOrderIndex turns the name back into the number.
     */
    @NonNls
    private static final String ORDER_NODE_NAME_PREFIX = "ORDER_";

    @NonNls
    private static final String TRADES = "TRADES";
    @NonNls
    private static final String BALANCES = "BALANCES";
    @NonNls
    private static final String UNSELECTED = "UNSELECTED";

    /**
     * Stores an order as its toString text and parses it back with the default parser starting at
     * offset 0; loadTradeConfiguration skips a null result.
     */
    private static final Node<OrderData> ORDER = Node.withCodecs("ORDER", OrderData::toString,
        s -> DataParsers.DEFAULT.parseOrder(s, new ParsePosition(0)));
    private static final Node<Boolean> PRICE_FIXED = Node.ofBoolean("PRICE_FIXED");
    private static final Node<Boolean> SELECTED = Node.ofBoolean("SELECTED");
    private static final Node<Boolean> DRAW_SELECTED = Node.ofBoolean("DRAW_SELECTED");
    /**
     * Read back only when DRAW_SELECTED is true; the default 0 is the same value CircleColorList
     * writes to mean no colour.
     */
    private static final Node<Integer> DRAW_COLOR = Node.ofInteger("DRAW_COLOR", 0);
    /**
     * Symbol put into the context when portfolio mode is chosen while no symbol is set.
     */
    @NonNls
    private static final String SPX = "SPX";

    // ---------- dependencies ----------
    private final ContextDescriptor cd;
    private final MarginableSymbolsAgent marginableSymbolsAgent;
    private final FullQuoteAgent fullQuoteAgent;
    private final InstrumentAgent instrumentAgent;
    private final ProbabilityControlModel probabilityControlModel;
    private final ProbabilityFunctionProvider probabilityFunctionProvider;
    /**
     * Default listener set passed to margin tasks by calculate(argument, entity), and by
     * calculateUmdr when it is given null listeners.
     */
    private final Set<AnalysisCalculationListener> marginListeners = new HashSet<>();
    // ---------- symbol ----------
    private String symbol;
    /**
     * Instrument and analysis parameters of the selected symbol; both are null whenever symbol is
     * null, and they are reset together on a symbol change and in clearSimulationParameters.
     */
    private Instrument symbolInstrument;
    private AnalysisParameters selectedSymbolParam;
    // caches all calculated analysis data and selected symbol positions/trades for quick access
    private final AnalysisModelCache calculationsCache;
    // ---------- simulation parameters ----------
    private AnalysisModelViewMode viewMode;
    private AnalyseMode analyseMode;
    private OptionsModel optionsModel;
    /**
     * Follows the global interest rate until setInterest sets interestFixed; while fixed, changes
     * of the global parameters leave it alone.
     */
    private double interest;
    private boolean interestFixed;
    /**
     * Day the analysis is calculated for; it is also the lower bound for listed expirations and
     * the start point for probability day counts.
     */
    private Date date = AnalysisCalculator.today();
    // ---------- time control stuff: price rules ----------
    private ChartModel chartModel;
    private final ExpirationSeriesSelectionModel expirationSeriesModel;
    // ---------- simulation trades stuff ----------
    private final SimulationEntityAgent editorAgent;
    private final AnalysisModelWrenches wrenches;
    // ---------- positions stores existing
    // ---------- setup configuration

    private final AnalysisEntitiesContainer entitiesContainer;
    private final AccountToBalancesMapWrapper accountToBalancesMapWrapper;
    private final UncheckedPositionsStorage uncheckedPositionsStorage;

    // ---------- internals ----------
    // stores color of balance entity by colorIndex
    private final CircleColorList colorList = new CircleColorList();
    /**
     * Nesting counter: while above zero, entityListChanged skips fire for selection changes and
     * TradesGuard skips fire altogether, so a batch update ends with one fire from its caller.
     * Every increment is paired with a decrement in a finally block.
     */
    private int fireOnEntityListChange;
    /**
     * Starts false, so rebuild, refreshEntityLists and listener notification in fire do nothing
     * until setEventProcessingEnabled(true) is called.
     */
    private boolean eventProcessingEnabled;
    /**
     * Copy-on-write, so a listener may be added while fire is iterating over the list.
     */
    private final List<AnalysisModelListener> listenerList = new CopyOnWriteArrayList<>();
    @NonNls
    private static final String PRICE_SLICES_NODE = "PRICE SLICES";

    private final AnalysisCalculator analysisCalculator;
    /**
     * Shared calculation thread; calculate and calculateUmdr queue their margin tasks on it, so
     * margin results arrive later through the listeners, not as return values.
     */
    private final AnalysisCalculationThread marginThread = AnalysisCalculationThread.getInstance();
    /**
     * Non-null while a chart recalculation is queued; fire checks it so that many fires in a row
     * queue only one recalculation.
     */
    private Runnable invokeLaterRecalculate;
    private final ParametersProvider parametersProvider; // short cut to parameter provider
    private final MarginRegTSpecialRulesAgent regTSpecialRulesAgent;
    private final CoercedStrikeCalculator coercedStrikeCalculator;
    private final UpdateOnQuoteInvoker updateOnQuoteInvoker;

    /**
     * The quote updater queued last; earlier queued updaters compare themselves with it and do
     * nothing, so a burst of quotes leads to one fire(false).
     */
    private Runnable lastUpdater;

    /**
     * Registers this model under KEY, builds its collaborators, then subscribes to the context
     * properties, quotes, the account agent and trade-list changes. The rebuild call near the end
     * returns at once because eventProcessingEnabled is still false. The quote invoker is built
     * last and calls updateOnQuote.
     */
    public AnalysisModel(ContextDescriptor cd) {
        this.cd = cd;
        this.cd.bind(KEY);
        KEY.setValue(cd, this);
        coercedStrikeCalculator = CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd);
        entitiesContainer = new AnalysisEntitiesContainer();
        accountToBalancesMapWrapper = new AccountToBalancesMapWrapper();
        calculationsCache = new AnalysisModelCache(cd, entitiesContainer, colorList, accountToBalancesMapWrapper, viewMode);

        uncheckedPositionsStorage = new UncheckedPositionsStorage(cd, this);

        // ----------------
        marginableSymbolsAgent = new MarginableSymbolsAgent(cd);

        // ----------------
        fullQuoteAgent = new FullQuoteBetaAgent(cd);
        wrenches = new AnalysisModelWrenches(cd, fullQuoteAgent);
        // This account agent reports only accounts that the current account key refers to.
        SingleAccountAgent accountAgent = new SingleAccountAgent(cd, account -> CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey()));
        instrumentAgent = new InstrumentAgent(cd);

        // ----------------
        editorAgent = new SimulationEntityAgent(cd, this, coercedStrikeCalculator);

        // ----------------
        viewMode = AnalysisModelViewMode.SHOW_ALL;
        analyseMode = AnalyseMode.SINGLE_SYMBOL;
        optionsModel = DEFAULT_OPTIONS_MODEL;
        // Interest starts at the global rate and is not fixed.
        interest = GlobalParametersProperty.getGlobalParameters(cd).getInterestRate();

        // -----------------
        probabilityControlModel = new ProbabilityControlModel();
        probabilityFunctionProvider = new ProbabilityFunctionProvider(this);


        cd.addListener(CurrentAccountProperty.KEY, this);
        cd.addListener(UserProperties.KEY, this);
        cd.addListener(SymbolProperty.KEY, this);
        cd.addListener(GlobalParametersProperty.KEY, this);
        cd.addListener(OnDemandModeProperty.KEY, this);
        fullQuoteAgent.setListener(this);
        accountAgent.setListener(this);
        // TradesGuard reacts to every change of the simulated trade list: it reassigns colours,
        // rebuilds when the set of traded instruments changes and fires.
        editorAgent.getEntityList().addEntityListListener(new TradesGuard());

        parametersProvider = new AnalysisParametersProvider(cd);
        analysisCalculator = new AnalysisCalculator(parametersProvider, CurrencyConverterProperty.getCurrencyConverter(cd), MarginingContextProperty.getMarginingContext(cd), new ClientFreeEtfProvider(cd), coercedStrikeCalculator);
        // Selection changes in the expiration series model reach
        // applyExpirationSeriesFilterChanges, unless the model's bypass flag is set during a
        // rebuild or a load.
        expirationSeriesModel = new ExpirationSeriesSelectionModel(this::applyExpirationSeriesFilterChanges);
        regTSpecialRulesAgent = new MarginRegTSpecialRulesAgent(cd);
        rebuild();

        updateOnQuoteInvoker = new UpdateOnQuoteInvoker(cd, this::updateOnQuote);
    }

    /**
     * For a green current account, commissions count only when COMMISSIONS_KEY is set and the user
     * passport allows commissions for green accounts on simulated trades; for any other account
     * COMMISSIONS_KEY alone decides.
     */
    public static boolean includeCommissions(ContextDescriptor cd) {
        if (Utils.isCurrentAccountGreen(cd)) {
            UserPassport passport = UserPassportProperty.lookup(cd);
            return COMMISSIONS_KEY.getValue(cd) && passport.isAllowed(FeaturePermission.COMMISSION_FOR_GREEN_ACCOUNTS_FOR_SIMULATED_TRADES);
        }
        return COMMISSIONS_KEY.getValue(cd);
    }

    /**
     * Builds an argument for any instrument; the stress test uses it once per analyzed symbol,
     * while the public overloads always use symbolInstrument. Beta weighting comes from the
     * analyse mode and the stress flag from isStressMode.
     */
    private AnalysisArgument createAnalysisArgument(Instrument instrument, AnalysisParameters parameters) {
        return new AnalysisArgument(analyseMode.isBetaWeighted(), instrument, parameters,
            optionsModel, interestFixed, interest, isStressMode());
    }

    public AnalysisArgument createAnalysisArgument() {
        return createAnalysisArgument(selectedSymbolParam);
    }

    /**
     * Mode, options model, fixed flag and interest are read at call time, so an argument built
     * before a later setter call carries the earlier values.
     */
    public AnalysisArgument createAnalysisArgument(AnalysisParameters symbolParam) {
        return new AnalysisArgument(analyseMode.isBetaWeighted(), symbolInstrument, symbolParam,
            optionsModel, interestFixed, interest, isStressMode());
    }

    /**
     * Prepares the argument without margin for the given order id and calculates on the calling
     * thread, returning the result directly instead of through listeners.
     */
    public AnalysisCalculationResult calculateForOrder(AnalysisArgument argument, int singleOrderId, AnalysisCalculationDataCache calculationDataCache) {
        prepareArgument(argument, singleOrderId, false);
        return analysisCalculator.calculate(argument, calculationDataCache);
    }

    public void addCalculationListener(AnalysisCalculationListener l) {
        marginListeners.add(l);
    }

    public void removeCalculationListener(AnalysisCalculationListener l) {
        marginListeners.remove(l);
    }

    public void calculate(AnalysisArgument argument, PriceSliceEntity entity) {
        calculate(argument, entity, marginListeners);
    }

    /**
     * Does nothing when there is no current account. Otherwise it prepares the argument with
     * margin, prices it through a fresh caching pricing, and hands the result with its pricing to
     * a margin task on marginThread, which later reports to the given listeners.
     */
    public void calculate(AnalysisArgument argument, PriceSliceEntity entity, Set<AnalysisCalculationListener> listeners) {
        if (AccountAgent.getCurrentAccount(cd) == null) {
            return;
        }
        prepareArgument(argument, 0, true);
        AnalysisCachingPricing pricing = new AnalysisCachingPricing(MarginingContextProperty.getMarginingContext(cd), argument, parametersProvider, coercedStrikeCalculator);
        AnalysisCalculationResult result = analysisCalculator.calculateWithoutMargin(argument, pricing);
        // A NaN price marks the first pass as failed; the pass is repeated with the entity's
        // previous mode rule, and the argument's own rule is put back afterwards so the argument
        // leaves with the rule it came in with.
        if (!isValid(result)) {
            AnalysisPriceRule rule = argument.getRule();
            argument.setPriceRule(entity.getPreviousModeRule());
            result = analysisCalculator.calculateWithoutMargin(argument, pricing);
            argument.setPriceRule(rule);
        }
        // Prices gathered in the caching pricing are collected into the argument and attached to
        // the result, so the queued margin task works from the same pricing.
        AnalysisPricingCollector.collectPrices(argument, pricing);
        result.setPricing(pricing);
        TosMarginingContext marginingContext = MarginingContextProperty.getMarginingContext(cd);
        CurrencyConverter currencyConverter = CurrencyConverterProperty.getCurrencyConverter(cd);
        AnalysisMarginCalulationTask task = new AnalysisMarginCalulationTask(argument,
                marginingContext, currencyConverter, parametersProvider, pricing, result, entity, listeners, coercedStrikeCalculator);
        marginThread.queueCalculation(task);
    }

    /**
     * Stress-test counterpart of calculate: it returns without a current account, uses
     * marginListeners when listeners is null, and builds one argument per analyzed symbol, all
     * sharing one caching pricing.
     */
    public void calculateUmdr(PriceSliceEntity entity, Set<AnalysisCalculationListener> listeners) {
        Account account = AccountAgent.getCurrentAccount(cd);
        if (account == null) {
            return;
        }
        if (listeners == null) {
            listeners = marginListeners;
        }
        List<AnalysisArgument> arguments = createAnalysisArgumentsForStressTest();
        // Each argument is filtered to its own symbol's trades and balances and priced at the
        // entity's price rule, with margin and net liquidation switched off.
        arguments.forEach(a -> prepareUmdrArgument(a, entity.getPriceRule()));
        AnalysisCachingPricing pricing = new AnalysisCachingPricing(MarginingContextProperty.getMarginingContext(cd), arguments, parametersProvider, coercedStrikeCalculator);
        AnalysisCalculationResult result = analysisCalculator.calculateUmdr(account, arguments, pricing);
        arguments.forEach(a -> AnalysisPricingCollector.collectPrices(a, pricing));
        result.setPricing(pricing);
        TosMarginingContext marginingContext = MarginingContextProperty.getMarginingContext(cd);
        CurrencyConverter currencyConverter = CurrencyConverterProperty.getCurrencyConverter(cd);
        // The task receives only the first argument; the list is never empty because
        // createAnalysisArgumentsForStressTest adds a default argument when no symbol is analyzed.
        AnalysisMarginCalulationTask task = new AnalysisMarginCalulationTask(arguments.get(0),
                marginingContext, currencyConverter, parametersProvider, pricing, result, entity, listeners, coercedStrikeCalculator);
        marginThread.queueCalculation(task);
    }

    /**
     * In stress mode the offset is 0 and the argument is not prepared; otherwise it is prepared
     * without margin for all orders (id 0).
     */
    public double calculateOffset(AnalysisArgument argument) {
        if (isStressMode()) {
            return 0;
        }
        prepareArgument(argument, 0, false);
        return AnalysisCalculator.calculateOffset(argument);
    }

    /**
     * A result counts as valid only when its price is a number; NaN triggers the retry in
     * calculate.
     */
    private static boolean isValid(AnalysisCalculationResult result) {
        return !Double.isNaN(result.getPrice());
    }

    /**
     * UMDR calculation requires arguments for all analyzed symbols.
     */
    private List<AnalysisArgument> createAnalysisArgumentsForStressTest() {
        List<AnalysisArgument> result = new ArrayList<>();
        for (String symbol : getAnalyzedSymbols()) {
            Instrument instrument = instrumentAgent.getInstrument(symbol);
            result.add(createAnalysisArgument(instrument, getParameters(instrument)));
        }
        // With no analyzed symbols, one argument for the selected symbol and its parameters is
        // used; the returned list is unmodifiable.
        if (result.isEmpty()) { // no data is available
            result.add(createAnalysisArgument());
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * Fills the argument from model state without filtering trades by symbol. With margin required
     * it also carries the global parameters and margined positions, and, when the user asks to
     * analyze hold risk at EPR, EPR price moves plus the PM special-rule lookup.
     */
    private void prepareArgument(AnalysisArgument argument, int singleOrderId, boolean margingRequired) {
        prepareBaseArgumentParameters(argument, singleOrderId, false);
        argument.setMarginRequired(margingRequired);
        if (margingRequired) {
            argument.setGlobalParameters(GlobalParametersProperty.KEY.getValue(cd));
            argument.setMarginedPositions(getMarginedPositions());
            if (UserProperties.get(cd, UserProperty.ANALYZE_HOLD_RISK_AT_EPR)) {
                argument.enableEprPriceMoves();
                argument.setPmSpecialRulesFunction(this::getPmSpecialRules);
            }
        }
        // Forex
        if (argument.isForex()) {
            // Forex arguments also get the forex balance data providers for the same order id.
            argument.setForexBalances(calculationsCache.getForexAnalysisDataProviders(singleOrderId));
        }
        // Net liquidation is requested only when the user passport allows showing theoretical net
        // liquidation.
        argument.setNetLiqRequired(UserPassportProperty.isAllowed(cd, FeaturePermission.SHOW_THEO_NET_LIQ));
        // The year value cost is set on the shared analysisCalculator, not on the argument, so it
        // holds for the next calculation made with that calculator.
        analysisCalculator.setYearValueCost(calculationsCache.getYearCost(singleOrderId));
    }

    /**
     * Copies probability settings, the calculation day, the current account, and the cached trades
     * and balances for the order id into the argument.
     */
    private void prepareBaseArgumentParameters(AnalysisArgument argument, int singleOrderId, boolean filterTradesByArgumentSymbol) {
        argument.setProbabilityDay(probabilityControlModel.getProbabilityDay());
        argument.setProbabilityType(probabilityControlModel.getProbabilityType());
        argument.setCalculationDay(date);
        Account currentAccount = AccountAgent.getCurrentAccount(cd);
        argument.setAccount(currentAccount);
        List<OrderData> simulatedTrades = calculationsCache.getTradesList(singleOrderId);
        List<Balance> balances = calculationsCache.getBalanceList(singleOrderId);
        // RegT special-rule subscriptions for the trade underlyings are requested later through
        // Threads.invokeLater, for the current account's clearing firm; nothing is requested
        // without an account or without trades.
        if (currentAccount != null) {
            Set<String> symbols = simulatedTrades.stream()
                    .map(OrderData::getUnderlyingSymbol)
                    .collect(Collectors.toSet());
            
            if (!symbols.isEmpty()) {
                Threads.invokeLater(() -> regTSpecialRulesAgent.addSubscription(currentAccount.getClearingFirm(), symbols));
            }
        }
        
        
        // The symbol match is exact and case-sensitive: an argument for symbol A keeps only trades
        // whose underlying symbol is A and balances whose instrument's underlying is A.
        if (filterTradesByArgumentSymbol) {
            simulatedTrades = simulatedTrades.stream()
                    .filter(orderData -> orderData.getUnderlyingInstrument().getSymbol().equals(argument.getSymbol()))
                    .collect(Collectors.toList());
            balances = balances.stream()
                    .filter(be -> be.getInstrument().getUnderlyingInstrument().getSymbol().equals(argument.getSymbol()))
                    .collect(Collectors.toList());
        }
        argument.setSimulatedTrades(simulatedTrades);
        argument.setBalances(balances);
    }

    /**
     * Stress-test arguments are filtered by symbol, take the slice's price rule and never require
     * margin or net liquidation.
     */
    private void prepareUmdrArgument(AnalysisArgument argument, AnalysisPriceRule priceRule) {
        prepareBaseArgumentParameters(argument, 0, true);
        argument.setPriceRule(priceRule);
        argument.setMarginRequired(false);
        argument.setNetLiqRequired(false);
    }

    /**
     * Returns null when the PM special-rules central singleton does not exist.
     */
    private Collection<TDAPMSpecialRule> getPmSpecialRules(AccountSummary account, String symbol) {
        MarginPMSpecialRulesCentral central = MarginPMSpecialRulesCentral.getSingleton();
        if (central == null) {
            return null;
        }
        return central.getData(account, symbol);
    }

    public StockParameters getStockParams(double days) {
        return getStockParams(days, selectedSymbolParam);
    }

    /**
     * Uses the model's current interest, whether or not it is fixed.
     */
    public StockParameters getStockParams(double days, AnalysisParameters symbolParameters) {
        return Pricer.getStockParams(symbolParameters, interest, days);
    }

    /**
     * Days are counted from the model's calculation date to the given date in the default time
     * zone; a null date gives NaN.
     */
    public double getTouchingProbability(Date date, double price) {
        if (date == null) {
            return Double.NaN;
        }
        int days = TosTimeUtil.daysBetween(this.date.getTime(), date.getTime(), TimeZone.getDefault());
        return StockModel.getTouchingProbability(Pricer.getStockParams(selectedSymbolParam, interest, days), price);
    }

    /**
     * With infinite bounds the probabilities become 1 and 0 without calling the stock model. The
     * in-the-money result is probTo minus probFrom, the other case its complement; e.g. probTo 0.9
     * and probFrom 0.3 give 0.6 for itm and 0.4 otherwise.
     */
    public double getExpiringProbability(Date date, double from, double to, boolean itm) {
        if (date == null) {
            return Double.NaN;
        }
        int days = TosTimeUtil.daysBetween(this.date.getTime(), date.getTime(), TimeZone.getDefault());
        double probTo = to == Double.POSITIVE_INFINITY ? 1 : StockModel.getProbability(Pricer.getStockParams(selectedSymbolParam, interest, days), to);
        double probFrom = from == Double.NEGATIVE_INFINITY ? 0 : StockModel.getProbability(Pricer.getStockParams(selectedSymbolParam, interest, days), from);
        return itm ? probTo - probFrom : 1 + probFrom - probTo;
    }

    // ----------------------------------------------------------------- //
    // ----------------------- Updatable components -------------------- //
    // ----------------------------------------------------------------- //

    public ChartModel getChartModel() {
        // Created lazily and registered with the probability control model once; getDefaultEntity,
        // fire's recalculation and setAnalyseMode use the field directly, so they rely on this
        // having been called before.
        if (chartModel == null) {
            chartModel = new ChartModel(this, coercedStrikeCalculator);
            probabilityControlModel.addListener(chartModel);
        }
        return chartModel;
    }

    public void resetProbabilityControlModel() {
        // Resets the probability controls to today, not to the model's calculation date.
        probabilityControlModel.reset(AnalysisCalculator.today());
    }

    public ProbabilityControlModel getProbabilityControlModel() {
        return probabilityControlModel;
    }

    public ProbabilityFunctionProvider getProbabilityFunctionProvider() {
        return probabilityFunctionProvider;
    }

    public List<ExpirationDate> getActiveExpirations() {
        return getActiveExpirations(false);
    }

    /**
     * Gathers expirations from every balance of the margined positions and every leg of the active
     * trades into a LongHashSet, so duplicates count once. With useRealInstruments, instruments
     * with id 0 are skipped.
     */
    private List<ExpirationDate> getActiveExpirations(boolean useRealInstruments) {
        List<Position> positions = getMarginedPositions();
        List<OrderDataNode> trades = getActiveTrades();
        LongHashSet exps = new LongHashSet();
        for (Position pos : positions) {
            List<Balance> balances = pos.getAllBalances();
            for (Balance balance : balances) {
                Instrument instrument = balance.getInstrument();
                if (useRealInstruments && instrument.getInstrumentId() == 0) {
                    continue;
                }
                exps.add(instrument.getExpiration());
            }
        }
        for (OrderData order : trades)
            for (int j = 0; j < order.getLegsCount(); j++) {
                Instrument instrument = order.getLeg(j).getInstrument();
                if (!useRealInstruments || instrument.getInstrumentId() != 0)
                    exps.add(instrument.getExpiration());
            }

        // Sorting gives ascending expirations, so the first element is the nearest one.
        List<Long> longs = new ArrayList<>(exps);
        Collections.sort(longs);
        List<ExpirationDate> result = new ArrayList<>();
        for (Long long_value : longs) {
            // Zero is dropped, as is anything before the calculation date; e.g. with date D, the
            // values 0, D-1, D and D+30 give D and D+30.
            if (long_value == 0)
                continue;

            if (long_value >= date.getTime()) {
                result.add(new ExpirationDate(long_value, null));
            }
        }
        return result;
    }

    public AnalysisParameters getCurrentParameters() {
        return selectedSymbolParam;
    }

    public Instrument getSymbolInstrument() {
        return symbolInstrument;
    }

    // returns current stock volatility
    public double getStockVolatility() {
        // Default volatility plus adjustment, clamped at zero; e.g. 0.25 with adjustment -0.30
        // gives 0. NaN when no symbol is selected.
        return selectedSymbolParam == null ? Double.NaN :
            Math.max(0, selectedSymbolParam.getVolDefault() + selectedSymbolParam.getVolAdjustment());
    }

    public DoubleFormat getFormat(DoubleFormatGroup formatGroup) {
        // Formats come from the full quote of the selected symbol.
        return fullQuoteAgent.getFullQuote(symbol).getFormat(formatGroup);
    }

    public String formatPrice(double price) {
        return getFormat(DoubleFormatGroup.PRICE).format(price);
    }


    public String formatRoundedPrice(double price) {
        // The price is first rounded for the selected symbol, then formatted with the price
        // format.
        return formatPrice(Pricer.round(symbol, price));
    }

    public void setProbabilityDay() {
        probabilityControlModel.setProbabilityDay(findProbabilityDay(), false);
    }

    /**
     * Picks the nearest active expiration of real instruments. When there is none, it takes the
     * earliest expiration among the symbol's option series, and when that is also missing, the
     * model's calculation date.
     */
    private Date findProbabilityDay() {
        List<ExpirationDate> dates = getActiveExpirations(true);
        Date expirationDate = dates != null && !dates.isEmpty() ? dates.get(0) : null;

        if (expirationDate == null) {
            InstrumentClass instrumentClass = instrumentAgent.getInstrumentClass(symbol);
            if (instrumentClass != null) {
                long nearestExpiration = Long.MAX_VALUE;
                for (OptionSeries series : instrumentClass.getOptionSerieses()) {
                    nearestExpiration = Math.min(series.getExpiration(), nearestExpiration);
                }
                expirationDate = nearestExpiration != Long.MAX_VALUE ? new Date(nearestExpiration) : null;
            }
        }
        return expirationDate == null ? date : expirationDate;
    }

    /**
     * Skipped when no symbol is selected unless stress mode is on. Each call replaces lastUpdater,
     * so only the newest queued runnable calls fire(false), which notifies without a hard reset of
     * the cache.
     */
    private void updateOnQuote() {
        if (selectedSymbolParam == null && !isStressMode()) {
            return;
        }
        Threads.invokeLater(lastUpdater = new Runnable() {
            public void run() {
                if (lastUpdater == this)
                    fire(false);
            }
        });
    }

    // ----------------------------------------------------------------- //
    // ---------------------- Positions/trades center ------------------ //
    // ----------------------------------------------------------------- //

    public List<Position> getMarginedPositions() {
        // Margined positions come from the calculation cache.
        return calculationsCache.getMarginedPositions();
    }

    public List<OrderDataNode> getActiveTrades() {
        // Active trades are chosen by the cache from the editor's full trade list.
        return calculationsCache.getActiveTrades(editorAgent.getEntityList());
    }

    /**
     * Trades whose underlying symbol is in the entity container. HIDE_SIMULATIONS empties the
     * result only when ignoreHidden is true.
     */
    private Collection<OrderDataNode> getVisibleTrades(boolean ignoreHidden) {
        if (ignoreHidden && viewMode == AnalysisModelViewMode.HIDE_SIMULATIONS)
            return Collections.emptyList();

        List<OrderDataNode> trades = new ArrayList<>();
        for (OrderDataNode entity : editorAgent.getEntityList()) {
            if (entitiesContainer.containsSymbol(entity.getUnderlyingSymbol())) {
                trades.add(entity);
            }
        }

        return trades;
    }

    /**
     * With allSymbols or no selected symbol it returns the editor's entity list as is; otherwise a
     * new list of trades whose underlying matches the symbol, ignoring case.
     */
    public Collection<OrderDataNode> getSimulatedTrades(boolean allSymbols) {
        if (allSymbols || StringUtils.isEmpty(symbol)) {
            return editorAgent.getEntityList();
        }

        List<OrderDataNode> trades = new ArrayList<>();
        for (OrderDataNode entity : editorAgent.getEntityList()) {
            if (symbol.equalsIgnoreCase(entity.getUnderlyingSymbol())) {
                trades.add(entity);
            }
        }
        return trades;
    }

    /**
     * Unlike addTrades, this also fires a hard reset.
     */
    public void addSimulatedTrades(List<OrderDataNode> orderList) {
        addTrades(orderList);
        fire(true);
    }

    /**
     * Current account positions whose underlying symbol is in the entity container; none when
     * positions are hidden.
     */
    private Collection<Position> getVisiblePositions() {
        if (viewMode == AnalysisModelViewMode.HIDE_POSITIONS) {
            return Collections.emptyList();
        }
        List<Position> positions = new ArrayList<>();
        for (Position position : calculationsCache.getCurrentAccountPositions()) {
            if (entitiesContainer.containsSymbol(position.getUnderlyingSymbol())) {
                positions.add(position);
            }
        }
        return positions;
    }

    /**
     * Gives each leg of every order its analysis parameters before the orders reach the editor, so
     * listeners of the trade list see orders that already carry parameters. It does not fire by
     * itself.
     */
    public void addTrades(Collection<OrderDataNode> orders) {
        List<OrderDataNode> trades = new ArrayList<>();
        for (OrderDataNode order : orders) {
            AnalysisParameters[] parameters = new AnalysisParameters[order.getLegsCount()];
            for (int i = 0; i < order.getLegsCount(); i++)
                parameters[i] = parametersProvider.getParameters(order.getLeg(i).getInstrument());
            order.setAnalysisParameters(parameters);
            trades.add(order);
        }
        editorAgent.addEntities(trades);
        refreshExpirationSeriesModel();
    }

    public void removeTrades(Collection<OrderDataNode> orders) {
        // Parameters are cleared before the orders leave the editor.
        for (OrderDataNode o : orders)
            o.setAnalysisParameters(null);
        editorAgent.removeEntities(orders);
    }

    private void removeAllTrades() {
        // Orders are gathered into a separate list first, so the entity list is not changed while
        // it is being iterated.
        List<OrderDataNode> to_delete = new ArrayList<>();
        for (OrderDataNode o : editorAgent.getEntityList()) {
            o.setAnalysisParameters(null);
            to_delete.add(o);
        }
        editorAgent.removeEntities(to_delete);
    }

    // ----------------------------------------------------------------- //
    // ------------ Current symbol changes depend components ------------ //
    // ----------------------------------------------------------------- //

    public AnalysisParameters getParameters(String symbol, String optionSeries, String contractDetails) {
        // Series- and contract-level parameters are looked up through the wrenches; the
        // symbol-only overload passes null for both.
        return wrenches.getParameters(parametersProvider, symbol, optionSeries, contractDetails);
    }

    public AnalysisParameters getParameters(String symbol) {
        return getParameters(symbol, null, null);
    }

    public AnalysisParameters getParameters(Instrument instrument) {
        // Instrument lookups go straight to the parameters provider, bypassing the wrenches.
        return parametersProvider.getParameters(instrument);
    }

    // ----------------------------------------------------------------- //
    // ------------------------- Interest parameter -------------------- //
    // ----------------------------------------------------------------- //

    public double getInterest() {
        return interest;
    }

    /**
     * Any explicit rate marks the interest as fixed, so global rate changes no longer replace it.
     */
    public void setInterest(double interest) {
        this.interest = interest;
        interestFixed = true;
        refreshListsAndFire();
    }

    public boolean isInterestFixed() {
        return interestFixed;
    }

    public void setInterestFixed(boolean fixed) {
        // Releasing the fixed flag reloads the global rate at once; setting it keeps the current
        // value.
        if (!fixed) {
            interest = GlobalParametersProperty.getGlobalParameters(cd).getInterestRate();
        }
        interestFixed = fixed;
        refreshListsAndFire();
    }

    // ----------------------------------------------------------------- //
    // ----------------------- Analyse mode property ------------------- //
    // ----------------------------------------------------------------- //

    public AnalyseMode getAnalyseMode() {
        return analyseMode;
    }

    /**
     * Rebuilds with the new mode first. Portfolio mode with no symbol sets SPX, and stress mode
     * clears the symbol and loads the default stress slices; these two branches do not fire here,
     * and the symbol property change is what this model then reacts to.
     */
    public void setAnalyseMode(AnalyseMode analyseMode) {
        this.analyseMode = analyseMode;
        rebuild();
        if (analyseMode == AnalyseMode.PORTFOLIO && SymbolProperty.KEY.getValue(cd) == null) {
            SymbolProperty.KEY.setValue(cd, SPX);
        } else if (analyseMode == AnalyseMode.UNIFORM_STRESS_TEST) {
            SymbolProperty.KEY.setValue(cd, null);
            chartModel.setDefaultStressModeList();
        } else {
            fire(true);
        }
    }

    // ----------------------------------------------------------------- //
    // ----------------------- View mode property ---------------------- //
    // ----------------------------------------------------------------- //

    public AnalysisModelViewMode getViewMode() {
        return viewMode;
    }

    public void setViewMode(AnalysisModelViewMode viewMode) {
        this.viewMode = viewMode;
        calculationsCache.setViewMode(this.viewMode);
        // viewMode affects visibility of balanceEntities, so rebuild is
        // necessary in order to filter positions that currently presented,
        // note that symbols from calculationCache should be updated first.
        rebuild();
        fire(true);
    }

    // ----------------------------------------------------------------- //
    // ------------------ Position sub group property ------------------ //
    // ----------------------------------------------------------------- //

    public void setSubgroup(PositionsSubgroup subgroup) {
        // Rebuild and fire happen only when the cache reports that the subgroup actually changed.
        boolean updated = calculationsCache.setSubgroup(subgroup);
        if (updated) {
            rebuild();
            fire(true);
        }
    }

    // ----------------------------------------------------------------- //
    // -------------------------- OptionsModel property ----------------- //
    // ----------------------------------------------------------------- //

    public void setOptionsModel(OptionsModel optionsModel) {
        // A new options model needs a rebuild so that entity deltas are recomputed with it, then a
        // hard-reset fire.
        this.optionsModel = optionsModel;
        rebuild();
        fire(true);
    }

    public OptionsModel getOptionsModel() {
        return optionsModel;
    }

    public String getWeightedSymbol() {
        return symbol;
    }

    public long getDateAsLong() {
        return date.getTime();
    }

    public void setDate(Date date) {
        // The date is adjusted through the calculator's expiration-date rule before it is stored.
        this.date = AnalysisCalculator.adjustExpirationDate(date.getTime());
        refreshListsAndFire();
    }

    public void resetExpirationModel() {
        // Selects every expiration series, which goes through the usual filter-change path.
        expirationSeriesModel.setAllSelected(true);
    }

    // ----------------------------------------------------------------- //
    // ------------- Adjustment of parameters of conditions ------------ //
    // ----------------------------------------------------------------- //

    public void setAllEntitiesSelected() {
        this.entitiesContainer.setAllEntitiesSelected();
    }

    public void setParameterValue(String symbol, String optionSeries, String contractDetails, AnalysisParameters.Value parameter, double value) {
        // Changes the looked-up parameters object directly, then recomputes deltas and fires a
        // hard reset.
        AnalysisParameters parameters = getParameters(symbol, optionSeries, contractDetails);
        parameters.setValue(parameter, value);
        refreshListsAndFire();
    }

    public void setParameterValue(String symbol, String optionSeries, AnalysisParameters.Value parameter, double value) {
        setParameterValue(symbol, optionSeries, null, parameter, value);
    }

    public void setParameterValue(String symbol, AnalysisParameters.Value parameter, double value) {
        setParameterValue(symbol, null, null, parameter, value);
    }

    public void setParameterFixed(String symbol, String optionSeries, String contractDetails, AnalysisParameters.Value parameter, boolean fixed) {
        AnalysisParameters parameters = getParameters(symbol, optionSeries, contractDetails);
        // Fixing writes the current value back explicitly, e.g. fixing PARAM_PRICE stores
        // parameters.getPrice(); releasing writes NaN.
        parameters.setValue(parameter, fixed ? getParameterValue(parameters, parameter) : Double.NaN);
        refreshListsAndFire();
    }

    /**
     * Only price, volatility adjustment and exercise price can be fixed; any other parameter
     * throws IllegalArgumentException.
     */
    private static double getParameterValue(AnalysisParameters parameters, AnalysisParameters.Value index) {
        switch (index) {
            case PARAM_PRICE:
                return parameters.getPrice();
            case PARAM_VOL_ADJUSTMENT:
                return parameters.getVolAdjustment();
            case PARAM_EXERCISE_PRICE:
                return parameters.getExercisePrice();
            default:
                throw new IllegalArgumentException();
        }
    }

    public void setParameterFixed(String symbol, String optionSeries, AnalysisParameters.Value parameter, boolean fixed) {
        setParameterFixed(symbol, optionSeries, null, parameter, fixed);
    }

    public void setParameterFixed(String symbol, AnalysisParameters.Value parameter, boolean fixed) {
        setParameterFixed(symbol, null, null, parameter, fixed);
    }

    // ---------- refreshLists: recalculation of parameters for current trades ---------

    public void refreshListsAndFire() {
        // Deltas are refreshed before fire so that listeners see updated entities.
        refreshEntityLists();
        fire(true);
    }

    // ---------- delete all holding entries selected at the moment --------------------

    public void deleteSimulatedTrades() {
        // Passing false ignores HIDE_SIMULATIONS, so the trades of all shown symbols are removed
        // even while simulations are hidden.
        editorAgent.removeEntities(getVisibleTrades(false));
        refreshExpirationSeriesModel();
    }

    // ----------------------------------------------------------------- //
    // ---------------- Clearing whole simulation set up ---------------- //
    // ----------------------------------------------------------------- //


    // clears simulation setup, parameters should be restored to default values
    public void clearSimulationParameters() {
        // Resets wrenches, date, interest, symbol instrument and parameters and the options model
        // to their starting state, then rebuilds and fires.
        wrenches.clear();
        date = AnalysisCalculator.today();
        interest = GlobalParametersProperty.getGlobalParameters(cd).getInterestRate();
        interestFixed = false;
        symbolInstrument = symbol == null ? null : instrumentAgent.getInstrument(symbol);
        selectedSymbolParam = symbol == null ? null : getParameters(symbol);
        optionsModel = DEFAULT_OPTIONS_MODEL;
        // With event processing off, rebuild does nothing, so the expiration series model is
        // refreshed here directly.
        if (!eventProcessingEnabled) {
            refreshExpirationSeriesModel();
        }
        rebuild();
        fire(true);
    }

    // ----------------------------------------------------------------- //
    // ---------------------- Loading/storing whole dataset ------------ //
    // ----------------------------------------------------------------- //

    public void loadConfiguration(Preferences node) {
        // Trades are loaded before the position check states.
        loadTradeConfiguration(node.node(TRADES));
        loadPositionConfiguration(node.node(BALANCES));
    }

    public void storeConfiguration(Preferences node) {
        storeTradesConfiguration(node.node(TRADES));
        storePositionConfiguration(node.node(BALANCES));
    }

    // ---------- trades --------------------

    private void loadTradeConfiguration(Preferences prefs) {
        // Filter changes from the expiration series model are bypassed while trades are replaced,
        // and the bypass is lifted only after the final fire.
        expirationSeriesModel.setBypassApplyingFilterChanges(true);
        List<OrderDataNode> orders = new ArrayList<>();
        for (Preferences orderNode : getOrderNodesSortedByIndex(prefs)) {
            OrderData order = orderNode.get(ORDER);
            if (order != null) {
                OrderDataNode node = new OrderDataNode(order);
                node.saved_order = true;
                // configurations without PRICE_FIXED are loaded as :
                // 1. limit orders PRICE_FIXED = true
                // 2. other orders as PRICE_FIXED = false
                boolean priceFixed = orderNode.get(PRICE_FIXED, node.getType() == OrderType.LIMIT);
                node.setPriceFixed(priceFixed);
                node.setSelected(orderNode.get(SELECTED));
                // The stored colour index is applied only when the trade was saved as
                // draw-selected.
                if (orderNode.get(DRAW_SELECTED)) {
                    node.setDrawColorIndex(orderNode.get(DRAW_COLOR));
                }
                orders.add(node);
            }
        }
        // The existing trades are removed only after every stored order has been read, and the
        // loaded ones are added in index order.
        removeAllTrades();
        addTrades(orders);
        // getChartModel creates the chart model if needed before its price slices are loaded.
        getChartModel().loadConfiguration(prefs.node(PRICE_SLICES_NODE));
        fire(true); // update price slices panel
        expirationSeriesModel.setBypassApplyingFilterChanges(false);
    }

    /**
     * A TreeMap orders nodes numerically, so ORDER_2 comes before ORDER_10, unlike name order.
     * Names that do not parse are dropped, and two names with the same number such as ORDER_1 and
     * ORDER_01 keep only the node put last.
     */
    private static Collection<Preferences> getOrderNodesSortedByIndex(Preferences parentNode) {
        SortedMap<Integer, Preferences> indexToNode = new TreeMap<>();
        for (String nodeName : parentNode.childrenNames()) {
            Integer index = parseOrderIndex(nodeName);
            if (index != null) {
                indexToNode.put(index, parentNode.node(nodeName));
            }
        }
        return indexToNode.values();
    }

    /**
     * E.g. "ORDER_12" gives 12, while "ORDER_x" and "PRICE SLICES" give null.
     */
    private static Integer parseOrderIndex(String nodeName) {
        if(!nodeName.startsWith(ORDER_NODE_NAME_PREFIX))
            return null;
        try {
            return Integer.parseInt(nodeName.substring(ORDER_NODE_NAME_PREFIX.length()));
        } catch (NumberFormatException ignore) {
            return null;
        }
    }

    /**
     * @return <code>true</code> if stress mode is active
     */
    public boolean isStressMode() {
        return (analyseMode == AnalyseMode.UNIFORM_STRESS_TEST);
    }

    // ---------- positions --------------------

    void loadPositionConfiguration(Preferences prefs) {
        // An empty string is passed when no unselected positions were stored.
        uncheckedPositionsStorage.loadPositionConfiguration(prefs.get(UNSELECTED, ""));
    }

    // ---------- trades --------------------

    private void storeTradesConfiguration(Preferences prefs) {

        // Removes old child nodes whose names start with the ORDER node's name, so that trades
        // deleted since the last save do not come back.
        String[] nodes = prefs.childrenNames();
        for (String node : nodes) {
            if (!node.startsWith(ORDER.getName())) {
                continue;
            }
            prefs.node(node).removeNode();
        }

        // Indices restart at 0 on each save and follow the entity list order, so a reload restores
        // the same order.
        for (int i = 0; i < editorAgent.getEntityList().size(); i++) {
            OrderDataNode order = editorAgent.getEntityList().get(i);
            // A copy is stored so that resetting the type to LIMIT does not touch the live order.
            OrderDataNode copy = new OrderDataNode(order);

            Preferences orderNode = prefs.node(ORDER_NODE_NAME_PREFIX + i);
            // reset type to LIMIT
            copy.setType(OrderType.LIMIT);
            orderNode.put(ORDER, copy);
            // PRICE_FIXED is always written, so the LIMIT-based default used when loading applies
            // only to nodes saved without it.
            orderNode.put(PRICE_FIXED, copy.isPriceFixed());
            // Selection and draw settings are taken from the live order.
            orderNode.put(SELECTED, order.isSelected());
            orderNode.put(DRAW_SELECTED, order.isDrawSelected());
            orderNode.put(DRAW_COLOR, order.getDrawColorIndex());
        }
        // save charts
        getChartModel().storeConfiguration(prefs.node(PRICE_SLICES_NODE));
    }

    void storePositionConfiguration(Preferences prefs) {
        prefs.put(UNSELECTED, uncheckedPositionsStorage.getPositionConfiguration());
    }

    public Set<String> getSymbols() {
        return entitiesContainer.getAllSymbols();
    }

    /**
     * Returns only the symbols (for positions and trades), which are selected ({@link #getGlobalCheckState()}
     * and {@link #getSymbolCheckState(String)}).
     */
    public Set<String> getAnalyzedSymbols() {
        return entitiesContainer.getAnalyzedSymbols();
    }

    public SpecialCheckBox.State getGlobalCheckState() {
        return entitiesContainer.getGlobalCheckState();
    }

    /**
     * Each symbol's change fires the trade list while the counter is raised, so listeners do not
     * fire per symbol; one hard-reset fire follows at the end.
     */
    public void setGlobalCheckState(SpecialCheckBox.State state) {
        fireOnEntityListChange++;
        try {
            for (String symbol : this.getSymbols()) {
                this.setSymbolCheckStateInternal(symbol, state);
            }
        } finally {
            fireOnEntityListChange--;
        }
        fire(true);
    }

    public SpecialCheckBox.State getSymbolCheckState(String symbol) {
        return entitiesContainer.getSymbolCheckState(symbol);
    }

    /**
     * Same suppression as setGlobalCheckState, for a single symbol.
     */
    public void setSymbolCheckState(String symbol, SpecialCheckBox.State state) {
        fireOnEntityListChange++;
        try {
            setSymbolCheckStateInternal(symbol, state);
        } finally {
            fireOnEntityListChange--;
        }
        fire(true);
    }

    private void setSymbolCheckStateInternal(String symbol, SpecialCheckBox.State state) {
        // Fires a trade-list change so that TradesGuard and the filtered agents see the new check
        // state; with the counter raised, TradesGuard does not fire, which is left to the caller.
        entitiesContainer.setSymbolCheckState(symbol, state);
        editorAgent.getEntityList().fireEntityListChanged(null);
    }

    public List<ExpirationSeriesKey> getOptionSeries(String symbol) {
        return entitiesContainer.getOptionSeries(symbol);
    }

    public EntityList<BalanceEntity> getPositionEntityList(String symbol) {
        return entitiesContainer.getPositionEntities(symbol);
    }

    /**
     * Event processing is switched on the editor too, then the model rebuilds and fires. Only
     * after that is the periodic quote timer started or stopped.
     */
    public void setEventProcessingEnabled(boolean eventProcessingEnabled) {
        this.eventProcessingEnabled = eventProcessingEnabled;
        editorAgent.setEventProcessingEnabled(eventProcessingEnabled);
        rebuild();
        fire(true);
        updateOnQuoteInvoker.manageAnalysisCalcTimer(eventProcessingEnabled);
    }

    public FilteredEntityAgent getEditorEntityAgent(String symbol) {
        return entitiesContainer.getEditorEntityAgent(symbol);
    }

    // ----------------------------------------------------------------- //
    // ---------------------------- Entity lists ----------------------- //
    // ----------------------------------------------------------------- //

    private void refreshEntityLists() {
        // Does nothing while event processing is off; otherwise it recomputes the simulated delta
        // of every position entity with entity-list fires suppressed.
        if (!eventProcessingEnabled) {
            return;
        }
        fireOnEntityListChange++;
        try {
            for (String symbol : entitiesContainer.getAllSymbols()) {
                refreshEntityList(entitiesContainer.getPositionEntities(symbol));
            }
        } finally {
            fireOnEntityListChange--;
        }
    }

    private void refreshEntityList(ArrayEntityList<BalanceEntity> list) {
        for (BalanceEntity be : list) {
            refreshBalanceEntity(be);
        }
        // Empty lists are not fired.
        if (!list.isEmpty()) {
            list.fireEntityListChanged(null);
        }
    }

    private void refreshBalanceEntity(BalanceEntity be) {
        // Forex entities get no simulated delta (NaN).
        if (ForexPositionEntity.isForex(be)) {
            be.setSimulatedDelta(Double.NaN);
            return;
        }

        // Sums the greeks of each balance priced with the current argument, scaled by the
        // instrument's DV times the balance; e.g. a delta of 0.5, DV 100 and balance 3 add 150 to
        // the entity's delta.
        List<Balance> balances = be.getBalances();
        GreekSet greeks = new GreekSet();
        for (int j = 0; j < balances.size(); j++) {
            Balance balance = balances.get(j);
            PriceVolatilityAndGreeks pag = Pricer.priceInstrument(
                createAnalysisArgument(), balance.getInstrument(), be.getAnalysisParameters(j), coercedStrikeCalculator);
            pag.getGreekSet().multiply(balance.getInstrument().getDV() * balance.getBalance());
            greeks.add(pag.getGreekSet());
        }
        be.setSimulatedDelta(greeks.getDelta());
    }

    // ----------------------------------------------------------------- //
    // ----------------------------- Symbol lists ---------------------- //
    // ----------------------------------------------------------------- //

    private void rebuild() {
        // Regenerates the symbol set, the per-symbol entity lists, the option series, the colours
        // and the trade parameters. It does nothing while event processing is off, and entity-list
        // fires are suppressed throughout.
        if (!eventProcessingEnabled) {
            return;
        }
        fireOnEntityListChange++;
        try {

            Set<String> symbols = new HashSet<>();
            symbols.addAll(getPositionSymbols());
            symbols.addAll(getSimulationSymbols());
            // A composite selected symbol is never added as a symbol of its own.
            if (SymbolProperty.KEY.getValue(cd) != null && !InstrumentBuilder.isComposite(SymbolProperty.KEY.getValue(cd))) {
                // current symbol not in user accounts
                symbols.add(SymbolProperty.KEY.getValue(cd));
            }

            // Forex symbols are removed here unless a single selected symbol is being analyzed.
            filterOutForexSymbols(symbols);

            // The container receives factories for each symbol's filtered trade agent and the
            // balance-list listener.
            entitiesContainer.rebuild(symbols, this::createFilteredEntityAgent, this::entityListChanged);

            // Option series are taken from visible trades and positions only, honouring the view
            // mode.
            entitiesContainer.initHoldersOptionSeries(getVisibleTrades(true), getVisiblePositions());
            // The bypass keeps refreshing the expiration series model from calling
            // applyExpirationSeriesFilterChanges during the rebuild.
            expirationSeriesModel.setBypassApplyingFilterChanges(true);
            refreshExpirationSeriesModel();

            // Entities are created per symbol, added to the lists in sorted order, and then
            // coloured against the colour slots.
            Map<String, List<BalanceEntity>> symbolToEntities = new HashMap<>();
            createBalanceEntities(symbolToEntities);
            fillPositionEntityLists(symbolToEntities);
            colorList.fillBalanceEntityColor(symbolToEntities);

            // Every trade's leg parameters are looked up again, since the options model, mode or
            // symbol may have changed.
            for (OrderDataNode order : editorAgent.getEntityList()) {
                AnalysisParameters[] parameters = new AnalysisParameters[order.getLegsCount()];
                for (int j = 0; j < order.getLegsCount(); j++) {
                    Instrument instrument = order.getLeg(j).getInstrument();
                    parameters[j] = parametersProvider.getParameters(instrument);
                }
                order.setAnalysisParameters(parameters);
            }
            editorAgent.getEntityList().fireEntityListChanged(null);

            // Stored unchecked positions are applied only after the entity lists have been filled.
            applyBalanceCheckPreferences();
            expirationSeriesModel.setBypassApplyingFilterChanges(false);
        } finally {
            fireOnEntityListChange--;
        }
    }

    private void filterOutForexSymbols(Set<String> symbols) {
        // Don't filter forex symbols when a single selected symbol is analyzed
        if (analyseMode == AnalyseMode.SINGLE_SYMBOL && SymbolProperty.KEY.getValue(cd) != null) {
            return;
        }
        symbols.removeIf(SymbolUtil::isForexSymbol);
    }

    private void fillPositionEntityLists(Map<String, List<BalanceEntity>> symbolToEntities) {
        for (Map.Entry<String, List<BalanceEntity>> entry : symbolToEntities.entrySet()) {
            String symbol = entry.getKey();
            List<BalanceEntity> entities = entry.getValue();
            // Entities of a symbol are ordered by their first balance.
            Collections.sort(entities, (left, right) ->
                    left.getBalances().get(0).compareTo(right.getBalances().get(0)));
            getPositionEntityList(symbol).addAll(entities);
        }

        // Without a current account no placeholder entities are made.
        Account account = AccountAgent.getCurrentAccount(cd);
        if (account == null) {
            return;
        }
        CurrencyConverter currencyConverter = CurrencyConverterProperty.getCurrencyConverter(cd);

        for (String symbol : entitiesContainer.getAllSymbols()) {
            ArrayEntityList<BalanceEntity> positionEntities = entitiesContainer.getPositionEntities(symbol);
            TosMarginingContext marginingContext = MarginingContextProperty.getMarginingContext(cd);

            // A symbol with no position entities gets one entity built from an empty simulated
            // position of its underlying instrument, so every symbol in the container has at least
            // one position row.
            if (positionEntities.isEmpty()) {
                Position position = new SimulatedPosition(currencyConverter, marginingContext, symbol, instrumentAgent.getInstrument(symbol));
                position.setAccountKey(account.getAccountKey());
                position.setCoercedStrikeCalculator(coercedStrikeCalculator);

                BalanceEntity be = new BalanceEntity(account, currencyConverter);
                be.updateBalances(position.getAllBalances(), null, position);
                be.setSelected(accountToBalancesMapWrapper.getUseBalance(account.getAccountKey(), position.getAccountKey(), position.getUnderlying()));
                be.setAnalysisParameters(new AnalysisParameters[] {parametersProvider.getParameters(be.getInstrument())});
                be.setDrawColorIndex(colorList.getColorIndex(be));
                positionEntities.setEntities(Collections.singleton(be));
            }
        }
    }

    /**
     * Builds one entity per balance of every visible, non-hidden position, grouped by underlying
     * symbol. Each one carries the symbol's beta price, the ITM marking days, its stored
     * selection, its parameters, its delta and its colour slot.
     */
    private void createBalanceEntities(Map<String, List<BalanceEntity>> symbolToEntities) {
        Account account = AccountAgent.getCurrentAccount(cd);
        int mark_itm_days = UserProperties.get(cd, UserProperty.MARK_ITM_POSITION);
        for (Position position : getVisiblePositions()) {
            String symbol = position.getUnderlyingSymbol();
            if (position.isHidden()) {
                continue;
            }
            // The beta price is read once per position from the updated quote for the account's
            // OMS.
            double beta_price = FullQuoteBetaAgent.getUpdatedQuote(cd, symbol).getBetaPrice(Utils.getOms(cd));
            List<BalanceEntity> entities = symbolToEntities.get(symbol);
            if (entities == null) {
                symbolToEntities.put(symbol, entities = new ArrayList<>());
            }

            CurrencyConverter currencyConverter = CurrencyConverterProperty.getCurrencyConverter(cd);
            List<Balance> balances = position.getAllBalances();
            for (Balance balance : balances) {
                BalanceEntity be = new BalanceEntity(account, currencyConverter);
                be.updateBalances(Collections.singletonList(balance), new double[]{beta_price}, position);
                be.setMarkITM(mark_itm_days);
                be.setSelected(accountToBalancesMapWrapper.getUseBalance(account.getAccountKey(), position.getAccountKey(), balance));
                be.setAnalysisParameters(new AnalysisParameters[] {parametersProvider.getParameters(be.getInstrument())});

                refreshBalanceEntity(be);
                be.setDrawColorIndex(colorList.getColorIndex(be));
                // Whether the analysis mode may be edited follows the expiration series model.
                be.setAnalysisModeEditable(isAnalysisModeEditable(balance));
                entities.add(be);
            }
        }
    }

    /**
     * Options whose series key is not in the expiration series model are not editable; non-options
     * and options without a series key are.
     */
    private boolean isAnalysisModeEditable(Balance balance) {
        Instrument instrument = balance.getInstrument();
        if (instrument != null && instrument.isOption()) {
            ExpirationSeriesKey seriesKey = AnalysisModelCache.composeOptionSeries(instrument);
            if (seriesKey != null) {
                return expirationSeriesModel.getElements().contains(seriesKey);
            }
        }
        return true;
    }

    /**
     * Underlying symbols of all simulated trades, narrowed by retainUnderlyings; none when
     * simulations are hidden.
     */
    private Set<String> getSimulationSymbols() {
        if (viewMode == AnalysisModelViewMode.HIDE_SIMULATIONS) {
            return Collections.emptySet();
        }
        Set<String> symbols = editorAgent.getEntityList().stream()
                .map(OrderData::getUnderlyingSymbol)
                .collect(Collectors.toSet());
        retainUnderlyings(symbols);
        return symbols;
    }

    /**
     * Underlying symbols of the current account's positions that are not hidden, narrowed by
     * retainUnderlyings; none when positions are hidden.
     */
    private Set<String> getPositionSymbols() {
        if (viewMode == AnalysisModelViewMode.HIDE_POSITIONS) {
            return Collections.emptySet();
        }
        Collection<Position> positions = calculationsCache.getCurrentAccountPositions();
        if (positions.isEmpty()) {
            return Collections.emptySet();
        }

        Set<String> symbols = new HashSet<>();
        for (Position position : positions) {
            if (!position.isHidden()) {
                symbols.add(position.getUnderlyingSymbol());
            }
        }
        retainUnderlyings(symbols);
        return symbols;
    }

    private void retainUnderlyings(Set<String> symbols) {
        // Only in single-symbol mode with a symbol set: keeps the selected symbol and the
        // underlyings of its instrument class, dropping all others.
        if (SymbolProperty.KEY.getValue(cd) != null && analyseMode == AnalyseMode.SINGLE_SYMBOL) {
            Set<String> retain_set = new HashSet<>();
            retain_set.add(SymbolProperty.KEY.getValue(cd));
            InstrumentClass ic = instrumentAgent.getInstrumentClass(SymbolProperty.KEY.getValue(cd));
            if (ic != null) {
                for (Instrument instrument : ic.getUnderlyings()) {
                    retain_set.add(instrument.getSymbol());
                }
            }
            symbols.retainAll(retain_set);
        }
    }

    /**
     * Resubscribes quotes for the selected symbol and looks its instrument up again.
     */
    private void resubscribeSymbol() {
        resubscribeSymbol(symbol);
        symbolInstrument = symbol == null ? null : instrumentAgent.getInstrument(symbol);
    }

    private void resubscribeSymbol(String symbol) {
        // The subscription holds the symbol plus the option subscription built from its instrument
        // class; a null symbol gives an empty subscription.
        Collection<Object> subscription = new ArrayList<>();
        if (symbol != null) {
            subscription.add(symbol);
            InstrumentClass ic = instrumentAgent.getInstrumentClass(symbol);
            if (ic != null) {
                fullQuoteAgent.buildOptionsSubscription(subscription, ic);
            }
        }
        fullQuoteAgent.setSubscription(subscription);
    }

    // ----------------------------------------------------------------- //
    // ------------------------ Price slices events -------------------- //
    // ----------------------------------------------------------------- //

    public PriceSliceEntity getDefaultEntity() {
        // Reads the chart model field directly.
        return chartModel.getDefaultEntity();
    }

    public MultiSelectionModel<ExpirationSeriesKey> getExpirationSeriesModel() {
        return expirationSeriesModel;
    }

    // ----------------------------------------------------------------- //
    // ---------------------------- PropertyListener ------------------- //
    // ----------------------------------------------------------------- //

    private void applyExpirationSeriesFilterChanges(Set<ExpirationSeriesKey> activated, Set<ExpirationSeriesKey> deactivated) {
        // Applies series activation changes to every symbol's position entities and filtered
        // trades. Position lists are fired per symbol. The trades of all symbols live in the
        // editor's one list, so that list is fired once when any order changed.
        Set<String> symbols = entitiesContainer.getAllSymbols();
        boolean ordersChanged = false;
        for (String symbol : symbols) {
            ArrayEntityList<BalanceEntity> positionEntities = entitiesContainer.getPositionEntities(symbol);
            if (positionEntities == null) {
                continue;
            }
            boolean positionsChanged = expirationSeriesModel.updatePositionsByExpiration(positionEntities, activated, deactivated);
            Collection<OrderDataNode> orderEntities = entitiesContainer.getEditorEntityAgent(symbol).getEntityList();
            ordersChanged |= expirationSeriesModel.updateOrdersByExpiration(orderEntities, activated, deactivated);
            if (positionsChanged)
                positionEntities.fireEntityListChanged(null);
        }
        if (ordersChanged)
            this.editorAgent.getEntityList().fireEntityListChanged(null);
    }

    /**
     * An account change rebuilds and fires, and a user property change only fires. A symbol change
     * reloads symbol state, clears the colour slots, resubscribes and rebuilds, and a global
     * parameter change updates the interest unless it is fixed.
     */
    public void propertyFired(PropertyKey<?> key) {
        if (key == CurrentAccountProperty.KEY) {
            rebuild();
            fire(true);
        } else if (key == UserProperties.KEY) {
            fire(true);
        } else if (key == SymbolProperty.KEY) {
            symbol = SymbolProperty.KEY.getValue(cd);
            // A composite that splits into more than one symbol clears the selected symbol.
            if (CompositeSymbolUtils.parseCompositeToSymbols(symbol).size() > 1) {
                symbol = null;
            }
            symbolInstrument = symbol == null ? null : instrumentAgent.getInstrument(symbol);
            selectedSymbolParam = symbol == null ? null : getParameters(symbol);
            colorList.clearAndSet();
            resubscribeSymbol();
            // In stress mode with no symbol, each analyzed symbol is resubscribed as well.
            if (symbol == null && isStressMode()) {
                getAnalyzedSymbols().forEach(this::resubscribeSymbol);
            }
            rebuild();
            fire(true);
        } else if (key == GlobalParametersProperty.KEY) {
            if (!interestFixed) {
                interest = GlobalParametersProperty.getGlobalParameters(cd).getInterestRate();
                fire(true);
            }
        } else if (key == OnDemandModeProperty.KEY) {
            rebuild();
            fire(true);
        }
    }

    // ----------------------------------------------------------------- //
    // --------------------------- FullQuoteListener ------------------- //
    // ----------------------------------------------------------------- //

    public void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
        // Visual-only updates are ignored. Instrument updates trigger a deferred resubscription
        // and full rebuild, and other updates go through updateOnQuote only while real-time
        // analysis is enabled.
        if (updateType.isVisual())
            return;

        if (updateType == FullQuoteUpdateType.INSTRUMENT) {
            Threads.invokeLater(() -> {
                resubscribeSymbol();
                if (!eventProcessingEnabled) {
                    // With event processing off, rebuild is skipped, so the series model is
                    // refreshed directly.
                    refreshExpirationSeriesModel();
                }
                rebuild();
                fire(true);
            });
        } else if (updateOnQuoteInvoker.isAnalysisCalcRealTimeEnabled()) {
            // periodic updates
            updateOnQuote();
        }
    }

    // ----------------------------------------------------------------- //
    // --------------------------- AccountListener --------------------- //
    // ----------------------------------------------------------------- //

    public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
        // Changes to other accounts are ignored. A hard reset rebuilds everything, a soft change
        // only refreshes deltas, and it fires whenever real-time analysis is on or the reset is
        // hard.
        if (!CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey()))
            return;

        if (hardReset) {
            rebuild();
        } else {
            refreshEntityLists();
        }

        if (updateOnQuoteInvoker.isAnalysisCalcRealTimeEnabled() || hardReset) {
            fire(hardReset);
        }
    }

    // ----------------------------------------------------------------- //
    // --------------------- BalanceEntitiesListeners ------------------- //
    // ----------------------------------------------------------------- //

    private void entityListChanged(EntityList<BalanceEntity> list, List<BalanceEntity> changedEntities) {
        // Writes each entity's selection back to the account-to-balances map when it differs from
        // the stored value. Colour index -1 asks for a colour slot and 0 gives one up.
        AccountKey account_key = CurrentAccountProperty.KEY.getAccountKey(cd);
        boolean changed = false;
        boolean colorChanged = false;
        for (BalanceEntity be : list) {
            AccountKey balance_account = be.getPosition().getAccountKey();
            // XOR is true only when the entity and the map disagree; e.g. a selected entity whose
            // balance is stored as unused counts as changed.
            boolean entity_changed = be.isSelected() ^ accountToBalancesMapWrapper.getUseBalance(account_key, balance_account, be.getBalances().get(0));
            if (entity_changed) {
                accountToBalancesMapWrapper.setUseBalance(account_key, balance_account, be.getBalances().get(0), be.isSelected());
            }
            changed |= entity_changed;
            int colorIndex = be.getDrawColorIndex();
            if (colorIndex == -1) {
                colorChanged = true;
                colorList.addAndSetColor(be);
            } else if (colorIndex == 0) {
                colorChanged |= colorList.removeAndSetColor(be) != null;
            }
        }
        // By operator precedence this reads (no suppression and changed) or colorChanged, so a
        // colour change fires even while the counter is raised.
        if (fireOnEntityListChange == 0 && changed || colorChanged) {
            refreshExpirationSeriesModel();
            fire(true);
        }
    }

    // ---------- external listeners notification ----------

    private void fire(boolean hardReset) {
        // A hard reset clears the calculation cache even while event processing is off; listeners
        // and chart recalculation follow only when it is on.
        if (hardReset) {
            calculationsCache.hardReset();
        }
        if (eventProcessingEnabled) {
            for (AnalysisModelListener listener : listenerList) {
                listener.analysisParametersChanged(hardReset);
            }
            // Queues at most one recalculation at a time; the field is cleared when the queued
            // runnable runs, so a fire after that queues a new one.
            if (invokeLaterRecalculate == null) {
                invokeLaterRecalculate = () -> {
                    Threads.checkThread();
                    chartModel.recalculateAll();
                    invokeLaterRecalculate = null;
                };
                Threads.invokeLater(invokeLaterRecalculate);
            }
        }
    }

    private void refreshExpirationSeriesModel() {
        // The series model is refreshed from the series of visible entities.
        expirationSeriesModel.refresh(entitiesContainer.getVisibleExpirationSeries());
    }

    /**
     * Unchecks stored ignore positions that now exist. Applied entries are removed from storage so
     * that later rebuilds do not uncheck them again, and entries not yet found stay stored for
     * later.
     */
    void applyBalanceCheckPreferences() {
        boolean entitiesChanged = false;
        for (String symbol : getSymbols()) {
            List<String> appliedIgnorePositions = new ArrayList<>();
            List<String> ignorePositions = uncheckedPositionsStorage.getIgnorePositions(symbol);
            for (String uncheckedPosition : ignorePositions) {
                BalanceEntity balanceEntity = entitiesContainer.findPosition(symbol, uncheckedPosition);
                if (balanceEntity != null) {
                    balanceEntity.setSelected(false);
                    appliedIgnorePositions.add(uncheckedPosition);
                }
            }
            if (!appliedIgnorePositions.isEmpty()) {
                ignorePositions.removeAll(appliedIgnorePositions);
                uncheckedPositionsStorage.putIgnorePositions(symbol, ignorePositions);
                entitiesChanged = true;
            }
        }
        // Deltas are refreshed only when some entity was unchecked.
        if (entitiesChanged) {
            refreshEntityLists();
        }
    }

    public void addAnalysisModelListener(AnalysisModelListener listener) {
        // The message is logged before the null check, so a null listener is logged and then
        // ignored.
        log.debug("New AnalysisModelListener registered");
        if (listener == null) {
            return;
        }
        listenerList.add(listener);
    }

    public List<Integer> getDrawSelectIDList() {
        return colorList.getColorIndexes();
    }

    /**
     * The legend is the colour index as text when that slot is occupied, otherwise an empty
     * string.
     */
    public String getDrawSelectLegend(Integer drawSelectID) {
        if (colorList.getByColorIndex(drawSelectID) != null) {
            return drawSelectID.toString();
        }
        return "";
    }

    // ----------------------------------------------------------------- //
    // -------------------------------- LAFAware ----------------------- //
    // ----------------------------------------------------------------- //

    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        probabilityFunctionProvider.lookAndFeelUpdated(laf);
    }

    public Set<BalanceEntity> getUncheckedPositions(String symbol) {
        return entitiesContainer.getUncheckedPositions(symbol);
    }

    private FilteredEntityAgent createFilteredEntityAgent(String symbol) {
        // Each symbol's agent is a filtered view over the editor's one trade list.
        return new FilteredEntityAgent(
            new ContextDescriptor(cd), editorAgent.getEntityList(), new TradeFilter(symbol));
    }

    // ----------------------------------------------------------------- //
    // ----------------------------- Internal classes ------------------ //
    // ----------------------------------------------------------------- //

    private class TradeFilter implements EntityFilter<OrderDataNode> {
        private final String acceptedSymbol;

        TradeFilter(String symbol) {
            this.acceptedSymbol = symbol;
        }

        /**
         * Symbol match is exact, and the view mode is read at each call, so hiding simulations
         * empties every filtered view without rebuilding the filters.
         */
        public boolean accept(OrderDataNode order) {
            return acceptedSymbol.equals(order.getUnderlyingSymbol()) && viewMode != AnalysisModelViewMode.HIDE_SIMULATIONS;
        }
    }

    // monitor trades for the change in set of instruments involved
    private class TradesGuard implements EntityListListener<OrderDataNode> {
        /**
         * Text descriptions of the instruments seen at the last rebuild; comparing against them
         * tells whether the set of traded instruments changed.
         */
        private Set<String> tradeInstruments = new HashSet<>();

        /**
         * Skips events the analysis itself raised. Otherwise it collects underlyings, instruments
         * and their descriptions from the whole list, updates trade colours, rebuilds when the
         * instrument set changed, fires, and resubscribes marginable symbols.
         */
        public void entityListChanged(EntityList<OrderDataNode> list, List<OrderDataNode> changedEntities) {
            if (editorAgent.isAnalysisEvent()) {
                return;
            }
            Set<String> instrumentDescriptions = new HashSet<>();
            Set<Instrument> instruments = new HashSet<>();
            Set<String> underlyings = new HashSet<>();
            for (OrderDataNode order : editorAgent.getEntityList()) {
                underlyings.add(order.getUnderlyingInstrument().getSymbol());
                for (int j = 0; j < order.getLegsCount(); j++) {
                    Instrument instrument = order.getLeg(j).getInstrument();
                    instrumentDescriptions.add(InstrumentFormatters.DEFAULT.appendInstrumentDescription(new StringBuilder(), instrument).toString());
                    instruments.add(instrument);
                }
            }
            colorList.updateOrderDataNodeColor(editorAgent.getEntityList());
            // A rebuild happens only when the set of instrument descriptions differs, so price or
            // quantity edits do not rebuild.
            if (!tradeInstruments.equals(instrumentDescriptions)) {
                tradeInstruments = instrumentDescriptions;
                rebuild();
                for (Instrument instrument : instruments) {
                    if (instrument != null) {
                        // The series key is computed for each new instrument, and the result is
                        // not used here.
                        AnalysisModelCache.composeOptionSeries(instrument);
                    }
                }
            }
            // No fire while suppressed or when the event came from toggling event processing. A
            // soft quote event fires without a hard reset, and only while real-time analysis is
            // on.
            if (fireOnEntityListChange == 0 && !editorAgent.isEventProcessingChanged()) {
                boolean hard_reset = !editorAgent.isSoftQuoteEvent();
                if (updateOnQuoteInvoker.isAnalysisCalcRealTimeEnabled() || hard_reset) {
                    fire(hard_reset);
                }
            }
            // Marginable-symbol subscriptions use the clearing firm of the current account, or of
            // the default account when none is current.
            Account account = AccountAgent.getAccount(cd, getDefaultAccountId());
            if (account != null) {
                marginableSymbolsAgent.setSubsription(account.getClearingFirm(), underlyings);
            }
        }

        /**
         * An account id of -1 means no current account, and then the user's default account is
         * used.
         */
        private int getDefaultAccountId() {
            if (CurrentAccountProperty.KEY.getAccountId(cd) == -1)
                return UserProperties.get(cd, AccountUserProperty.DEFAULT_ACCOUNT);
            return CurrentAccountProperty.KEY.getAccountId(cd);
        }
    }

    /**
     * Eight colour slots shared by balance entities and trades. Colour index n maps to slot n-1, 0
     * means no colour, and an entity's index of -1 asks for one.
     */
    static class CircleColorList {
        private final Object[] list = new Object[8];
        /**
         * Slot evicted last when all slots were full; -1 means the next eviction starts at slot 0.
         */
        private int circleIndex = -1;

        /**
         * Takes the first free slot. When all eight are full, it evicts slots in rotation; e.g.
         * with circleIndex -1 the next object evicts slot 0, whose occupant gets colour 0, and
         * receives colour 1, and the one after evicts slot 1 and gets colour 2.
         */
        public void addAndSetColor(Object o) {
            for (int i = 0; i < list.length; i++) {
                if (list[i] == null) {
                    list[i] = o;
                    setColor(o, i + 1); // color index starts from 1 whereas list from 0.
                    return;
                }
            }
            circleIndex++;
            circleIndex %= list.length;

            setColor(list[circleIndex], 0);
            list[circleIndex] = o;
            setColor(o, circleIndex + 1); // color index starts from 1 whereas list from 0.
        }

        /**
         * Only balance entities and trades get a colour; other objects are left alone.
         */
        private static void setColor(Object o, int colorIndex) {
            if (o instanceof BalanceEntity) {
                ((BalanceEntity)o).setDrawColorIndex(colorIndex);
            } else if (o instanceof OrderDataNode) {
                ((OrderDataNode)o).setDrawColorIndex(colorIndex);
            }
        }

        /**
         * Frees the slot matching by equals, sets the object's colour to 0 and restarts the
         * eviction rotation. It returns the object, or null when it held no slot.
         */
        public Object removeAndSetColor(Object o) {
            for (int i = 0; i < list.length; i++) {
                if (list[i] != null && list[i].equals(o)) {
                    setColor(list[i], 0);
                    list[i] = null;
                    circleIndex = -1;
                    return o;
                }
            }
            return null;
        }

        /**
         * Indexes outside 1 to 8 give null.
         */
        public Object getByColorIndex(int index) {
            if (index > 0 && index <= list.length) // color index starts from 1 whereas list from 0.
                return list[index - 1];
            else
                return null;
        }

        /**
         * Returns 0 when the object holds no slot.
         */
        public int getColorIndex(Object o) {
            for (int i = 0; i < list.length; i++) {
                if (list[i] != null && list[i].equals(o)) {
                    return i + 1; // color index starts from 1 whereas list from 0.
                }
            }
            return 0;
        }

        /**
         * Resets the colour of every occupant to 0 and empties all slots.
         */
        public void clearAndSet() {
            circleIndex = -1;
            for (int i = 0; i < list.length; i++) {
                if (list[i] != null) {
                    setColor(list[i], 0);
                }
                list[i] = null;
            }
        }

        public List<Integer> getColorIndexes() {
            List<Integer> colorIndexes = new ArrayList<>();
            for (int i = 0; i < list.length; i++) {
                if (list[i] != null) {
                    colorIndexes.add(i + 1); // color index starts from 1 whereas list from 0.
                }
            }
            return colorIndexes;
        }

        /**
         * New entities asking for a colour (index -1) get a slot. Others take the index of an
         * equal occupant, which they also replace in the slot, or 0. Balance entities no longer
         * present in any list then lose their slots.
         */
        public void fillBalanceEntityColor(Map<String, List<BalanceEntity>> entities) {
            for (List<BalanceEntity> li : entities.values()) {
                for (BalanceEntity be : li) {
                    int index = getColorIndex(be);
                    if (index == 0 && be.getDrawColorIndex() == -1) {
                        addAndSetColor(be);
                    } else {
                        be.setDrawColorIndex(index);
                        if (index > 0)
                            list[index - 1] = be;
                    }
                }
            }
            for (Object entity : list) {
                if (entity instanceof BalanceEntity) {
                    BalanceEntity be = (BalanceEntity)entity;
                    boolean contains = false;
                    for (List<BalanceEntity> li : entities.values()) {
                        contains |= li.contains(be);
                    }
                    if (!contains) {
                        removeAndSetColor(be);
                    }
                }
            }
        }

        /**
         * Trades asking for a colour get a slot and trades set to 0 give theirs up. Trades that
         * have left the list lose their slots.
         */
        public void updateOrderDataNodeColor(EntityList<OrderDataNode> entityList) {
            for (OrderDataNode order : entityList) {
                int index = getColorIndex(order);
                if (index == 0 && order.getDrawColorIndex() == -1) {
                    addAndSetColor(order);
                } else if (index != 0 && order.getDrawColorIndex() == 0) {
                    removeAndSetColor(order);
                }
            }
            for (Object entity : list) {
                if (entity instanceof OrderDataNode) {
                    OrderDataNode order = (OrderDataNode)entity;
                    if (!entityList.contains(order)) {
                        removeAndSetColor(order);
                    }
                }
            }
        }
    }
}
