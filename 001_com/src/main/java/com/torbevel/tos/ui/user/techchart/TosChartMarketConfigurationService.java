/*
 * Supplies the chart facade with platform data: quotes, pricing and stock parameters, option
 * lookups, tick and lot sizes, dollar values, active futures contracts and contract-change
 * history. init must run before anything else, because it sets the context, creates two quote
 * agents and the helper objects, and registers the DV, series-volatility and active-contract data
 * providers with the subscription central. For DV, a chart subscription sets the tick value
 * calculator's symbol and the quote subscription, and later INSTRUMENT quote updates recompute the
 * dollar value and push it to subscribers. Option update listeners are notified both from root or
 * class instrument events and from profile-or-later updates on the options quote agent.
 */
package com.torbevel.tos.ui.user.techchart;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.invoker.beans.InstrumentManagementDescriptor;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.math.StockParameters;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.thinkscript.functions.OptionClass;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.dashboard.TickValueCalculator;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;
import com.fenvetro.tos.ui.user.techchart.OptionSymbolFunctions;
import com.fenvetro.tos.util.OrderEditingModel;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.facade.AsyncResponseListener;
import com.fenvetro.toschart.facade.ContractChangeEvent;
import com.fenvetro.toschart.facade.DefaultMarketConfigurationService;
import com.fenvetro.toschart.facade.integration.pubsub.DataProvider;
import com.fenvetro.toschart.facade.integration.pubsub.SimpleDataProvider;
import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionListener;
import com.fenvetro.toschart.facade.integration.pubsub.ValueType;
import com.fenvetro.toschart.options.dataprovider.OptionUpdateListener;
import com.fenvetro.toschart.thinkscript.integration.OptionData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.SortedMap;

import org.jetbrains.annotations.NotNull;

/**
 * Provide chart facade with tos specific data
 */
class TosChartMarketConfigurationService extends DefaultMarketConfigurationService implements InstrumentListener, FullQuoteProvider {

    /**
     * Set only in init; it is passed to every static quote lookup and to Utils.getOms, so methods
     * called before init see null here.
     */
    private ContextDescriptor cd;

    private ChartGadget panel;

    private InstrumentAgent instrumentAgent;

    /**
     * Holds the single symbol subscribed for DV and feeds the tick value calculator; also answers
     * market maker move and active contract lookups.
     */
    private FullQuoteAgent fullQuoteAgent;

    /**
     * Subscribed with the underlyings requested for series volatility; its updates are used only
     * to notify option update listeners.
     */
    private FullQuoteAgent optionsFullQuoteAgent;

    /**
     * data provider to provide symbol's dv
     */
    private DataProvider<ValueType, String, Double> dvDataProvider;

    /**
     * used by {@link #dvDataProvider} to calculate and send updates
     */
    private TickValueCalculator tickValueCalculator;

    /**
     * Filled by addOptionUpdateListener and emptied through the returned Closeable; as a list it
     * keeps duplicates, so a listener added twice is notified twice.
     */
    private final List<OptionUpdateListener> optionListeners = new ArrayList<>();

    private OptionSymbolFunctions optionSymbolFunctions;

    private TosTickSizeProvider tickSizeProvider;

    /**
     * used to resolve underlying symbol for symbol passed to {@link TosChartMarketConfigurationService#getUnderlyingSymbol}
     */
    private UnderlyingSymbolResolver underlyingSymbolResolver;

    void init(@NotNull ContextDescriptor cd, @NotNull ChartGadget panel, @NotNull InstrumentAgent instrumentAgent) {
        this.cd = cd;
        this.panel = panel;
        this.instrumentAgent = instrumentAgent;
        fullQuoteAgent = new FullQuoteAgent(cd);
        dvDataProvider = createDvDataProvider();
        tickValueCalculator = new TickValueCalculator(fullQuoteAgent);

        optionSymbolFunctions = new OptionSymbolFunctions(instrumentAgent, cd);
        tickSizeProvider = new TosTickSizeProvider(cd);

        // Every quote update from this agent goes to updateDv; the oms argument is ignored here.
        fullQuoteAgent.setListener((oms, updateType, updates) -> updateDv(updateType, updates));
        // Routes instrument events to onInstrumentEvent.
        instrumentAgent.setListener(this);
        getSubscriptionCentral().registerDataProvider(ValueType.DV, dvDataProvider);
        getSubscriptionCentral().registerDataProvider(ValueType.SERIES_VOLATILITY, createSeriesVolatilityProvider());
        getSubscriptionCentral().registerDataProvider(ValueType.ACTIVE_CONTRACT, createActiveContractProvider());
        // Creates the resolver now; the returned value is not needed here.
        getUnderlyingSymbolResolver();

        // separate agent notifies option listeners on profile-level or later updates
        optionsFullQuoteAgent = new FullQuoteAgent(cd);
        optionsFullQuoteAgent.setListener((oms, updateType, updates) -> {
            // The ordinal comparison depends on enum declaration order: PROFILE and every constant
            // declared after it trigger a notification.
            if (updateType.ordinal() >= FullQuoteUpdateType.PROFILE.ordinal())
                notifyOptionUpdateListeners(updates.keySet());
        });
    }

    /**
     * The value returned comes from the base provider, and the default is null. Each subscription
     * also subscribes the underlying's option class on the instrument agent and the underlying on
     * the options quote agent, so their later updates reach option listeners.
     */
    private DataProvider<ValueType, String, Object> createSeriesVolatilityProvider() {
        return new SimpleDataProvider<ValueType, String, Object>(ValueType.SERIES_VOLATILITY) {
            @Override
            public Object getAndSubscribe(String underlying, SubscriptionListener<ValueType, String, Object> subscriptionListener) {
                Object value = super.getAndSubscribe(underlying, subscriptionListener);
                instrumentAgent.addSubscription(InstrumentAgent.getClassSymbol(underlying));
                optionsFullQuoteAgent.addSubscription(underlying);
                return value;
            }

            @Override
            protected Object getDefaultData(String s) {
                return null;
            }
        };
    }

    /**
     * The answer is recomputed from the current quote on every call without delegating to super,
     * and the subscription listener argument is unused.
     */
    private DataProvider<ValueType, String, String> createActiveContractProvider() {
        return new SimpleDataProvider<ValueType, String, String>(ValueType.ACTIVE_CONTRACT) {
            @Override
            public String getAndSubscribe(String rootSymbol, SubscriptionListener<ValueType, String, String> subscriptionListener) {
                return getActiveContract(rootSymbol).orElse(null);
            }

            @Override
            protected String getDefaultData(String s) {
                return null;
            }
        };
    }

    public void setSymbol(String symbol) {
        // Charts that are not standalone ignore the call, so the symbol property is changed only
        // by a standalone chart.
        if (!panel.isStandalone())
            return; // Do not handle setSymbol event from showcase-ed chart

        // An empty string is turned into null, so a blank symbol clears the property instead of
        // storing "".
        if (symbol != null && symbol.isEmpty()) symbol = null;
        SymbolProperty.KEY.setValue(cd, symbol);
    }

    public DoubleFormat getAxisLabelFormat(String symbol) {
        return tickSizeProvider.getPriceFormat(symbol);
    }

    public double getMarketMakerMove(String symbol) {
        return fullQuoteAgent.getFullQuote(symbol).getMarketMakerMove();
    }

    /**
     * Looks up the option's quote, then the quote of its instrument's underlying symbol. If the
     * option's instrument is not loaded yet, root stays null, and both values go to
     * createPricingParameters.
     */
    public PricingParameters getPricingParameters(String optionSymbol) {
        FullQuote fq = FullQuoteAgent.getFullQuote(cd, optionSymbol);
        FullQuote root = fq.getInstrument() != null ? FullQuoteAgent.getFullQuote(cd, fq.getInstrument().getUnderlyingSymbol()) : null;
        return optionSymbolFunctions.createPricingParameters(Utils.getOms(cd), fq.getInstrument(), fq, root);
    }

    private UnderlyingSymbolResolver getUnderlyingSymbolResolver() {
        if (underlyingSymbolResolver == null) {
            underlyingSymbolResolver = new UnderlyingSymbolResolver(this);
        }
        return underlyingSymbolResolver;
    }

    public String getUnderlyingSymbol(String optionSymbol) {
        return getUnderlyingSymbolResolver().getUnderlyingSymbol(optionSymbol);
    }

    @Override
    public FullQuote getFullQute(String symbol) {
        return FullQuoteAgent.getFullQuote(cd, symbol);
    }

    /**
     * The root price is the mark under the current oms. The rate comes from the global parameters,
     * and volatility and yield come from the symbol's quote.
     */
    public StockParameters getStockParameters(String symbol) {
        StockParameters sp = new StockParameters();
        FullQuote fq = FullQuoteAgent.getFullQuote(cd, symbol);
        sp.setRootPrice(fq.getMark(Utils.getOms(cd)));
        sp.setInterestRate(GlobalParametersProperty.getGlobalParameters(cd).getInterestRate());
        sp.setVolatility(fq.getVolatilityIndex());
        sp.setYield(fq.getYield());
        return sp;
    }

    public List<OptionData> getOptionsData(String underlying) {
        return optionSymbolFunctions.getOptionsData(Utils.getOms(cd), underlying);
    }

    public Closeable addOptionUpdateListener(OptionUpdateListener listener) {
        optionListeners.add(listener);
        // Closing removes one matching entry by equals, so one close undoes one add.
        return () -> optionListeners.remove(listener);
    }


    /**
     * The crypto check strips the namespace first. Crypto symbols always get 0.01; every other
     * symbol uses the minimum of the quantity property derived from its order rules.
     */
    public double getMinLotSize(String symbol) {
        FullQuote fq = FullQuoteAgent.getFullQuote(cd, symbol);
        if (Instrument.CRYPTO_SYMBOLS.contains(SymbolUtil.dropNamespace(symbol)))
            return 0.01; // fixed minimum lot size for crypto symbols
        else
            return OrderEditingModel.getQtyProperty(fq.getOrderRules()).getMinValue();
    }

    public String getOptionInSeriesByOffset(String optionCode, int optionOffset) {
        return optionSymbolFunctions.getNextOptionByDirection(optionCode, optionOffset);
    }

    public String getAtmOption(String underlying, OptionClass optionClass, double atTheMoneyPrice, int yyyyMmDdExpiration) {
        // Any class other than PUT, including null, maps to CALL; the expiration integer is passed
        // on unchanged.
        OptionType optionType = optionClass == OptionClass.PUT ? OptionType.PUT : OptionType.CALL;
        return optionSymbolFunctions.getAtmOption(underlying, optionType, atTheMoneyPrice, yyyyMmDdExpiration);
    }

    public String getNextExpirationOption(String optionCode) {
        return optionSymbolFunctions.getNextExpirationOption(optionCode);
    }

    /**
     * Asks for reference-symbol history from fromTime up to the current clock time; the response
     * is converted and delivered asynchronously by ResponseHandler.
     */
    public void requestContractChangeEvents(String rootSymbol, long fromTime, AsyncResponseListener<List<ContractChangeEvent>> listener) {
        new Request(this, cd, InstrumentManagementDescriptor.SHOW_REF_SYMBOL_HISTORY,
                new Object[]{rootSymbol, fromTime, System.currentTimeMillis()}).setListener(new ResponseHandler(listener)).send();
    }

    static class ResponseHandler implements RequestListener {

        AsyncResponseListener<List<ContractChangeEvent>> listener;

        private ResponseHandler(AsyncResponseListener<List<ContractChangeEvent>> listener) {
            this.listener = listener;
        }

        /**
         * Because the map is sorted, the list comes out in ascending key order, with each entry's
         * value and key passed to the event constructor in that order; an empty map yields an
         * empty list.
         */
        private static List<ContractChangeEvent> convertResult(SortedMap<Long, String> data) {
            List<ContractChangeEvent> retVal = new ArrayList<>();
            for (Map.Entry<Long, String> entry : data.entrySet())
                retVal.add(new ContractChangeEvent(entry.getValue(), entry.getKey()));
            return retVal;
        }

        @Override
        public void requestCompleted(Request request) {
            // The result must be a SortedMap<Long, String>; the unchecked cast fails with
            // ClassCastException when the map is iterated if it holds other types.
            listener.requestCompeted(convertResult((SortedMap<Long, String>) request.getResult()));
        }

    }

    /**
     * Only one key is recognised and every other key returns false; a null key throws
     * NullPointerException from equals.
     */
    public boolean hasPermission(String key) {
        if (key.equals("COST_BASIS_PL_CALCULATION_MODE"))
            return UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.COST_BASIS_PL_CALCULATION);
        else
            return false;
    }

    /**
     * Uses the symbol currently shown on the chart; no symbol or an instrument not yet loaded
     * gives false.
     */
    public boolean isOptionable() {
        String symbol = panel.getCharting().getChart().getContext().getSymbolName();
        if (symbol == null)
            return false;

        Instrument inst = instrumentAgent.getInstrument(symbol);
        if (inst == null)
            return false;

        // check the referenced instrument first (if exists)
        String refInstrumentSymbol = inst.getRefSymbol();
        // A loaded referenced instrument decides eligibility; if the reference is absent or not
        // loaded, the chart instrument's own flag is used.
        if (refInstrumentSymbol != null) {
            Instrument refInstrument = instrumentAgent.getInstrument(refInstrumentSymbol);
            if (refInstrument != null)
                return refInstrument.isOptionEligible();
        }
        return inst.isOptionEligible();
    }

    public double getTickSize(final String symbol) {
        return tickSizeProvider.getTickSize(symbol);
    }

    // ==================== Implementation of InstrumentListener ====================
    @Override
    public void onInstrumentEvent(InstrumentEvent e) {
        InstrumentEventType command = e.getType();
        // Only root-instrument and instrument-class updates reach option listeners; all other
        // event types are dropped.
        if (command == InstrumentEventType.ROOT_INSTRUMENT_UPDATE || command == InstrumentEventType.INSTRUMENT_CLASS_UPDATE) {
            notifyOptionUpdateListeners(e.getSymbols());
        }
    }

    private void notifyOptionUpdateListeners(Collection<String> updatedSymbols) {
        // Every listener receives the same read-only view, so none can change the caller's
        // collection.
        Collection<String> unmodifiableSymbolCollection = Collections.unmodifiableCollection(updatedSymbols);
        for (OptionUpdateListener optionListener : optionListeners)
            optionListener.optionsUpdated(unmodifiableSymbolCollection);
    }
    // ==================== Implementation of InstrumentListener ====================

    public double getSeriesVolatility(String underlying, ExpirationStyle style, int series) {
        return this.optionSymbolFunctions.getSeriesVolatility(underlying, style, series);
    }

    // ==================== Region of subscription data to chart related issues ====================
    private void updateDv(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
        // Only INSTRUMENT updates recompute DV. The value is pushed only when the batch contains
        // the calculator's symbol and the result is non-null.
        if (updateType != FullQuoteUpdateType.INSTRUMENT)
            return;

        String subscribedSymbol = tickValueCalculator.getSymbol();
        if (!updates.containsKey(subscribedSymbol))
            return;

        Double dv = getDv();
        if (dv == null)
            return;

        if (dvDataProvider != null)
            dvDataProvider.dataAvailable(subscribedSymbol, dv);
    }

    private SimpleDataProvider<ValueType, String, Double> createDvDataProvider() {
        return new SimpleDataProvider<ValueType, String, Double>(ValueType.DV) {
            @Override
            public Double getAndSubscribe(String params, SubscriptionListener<ValueType, String, Double> subscriptionListener) {
                // Only one DV symbol is tracked at a time. For example, subscribing "A" and then
                // "B" replaces the calculator symbol and narrows the quote subscription to {B}, so
                // updates for A no longer produce values. Repeating the current symbol leaves the
                // subscription untouched.
                if (!params.equals(tickValueCalculator.getSymbol())) {
                    tickValueCalculator.setSymbol(params);
                    fullQuoteAgent.setSubscription(Collections.singleton(params));
                }
                return (Double) super.getAndSubscribe(params, subscriptionListener);
            }

            @Override
            protected Double getDefaultData(String params) {
                // A new subscriber's first value is computed from the current quote state.
                return getDv();
            }
        };
    }

    private Double getDv() {
        // The calculator is refreshed with the current oms on each call, so the result follows the
        // latest quote of its own tracked symbol.
        tickValueCalculator.updateState(Utils.getOms(cd));
        return tickValueCalculator.getDollarValue();
    }

    public double getDollarValue(@NotNull String symbol) {
        // The value comes from getDv, which computes for the symbol last set by the DV provider,
        // not from the argument.
        return getDv();
    }

    public Optional<String> getActiveContract(final String symbol) {
        // Null, empty or non-futures symbols give empty, and so does any call made before init has
        // created the quote agent.
        if (symbol == null || symbol.isEmpty() || !SymbolUtil.isFuturesSymbol(symbol) || fullQuoteAgent == null)
            return Optional.empty();

        FullQuote symbolFullQuote = fullQuoteAgent.getFullQuote(symbol);

        Instrument instrument = symbolFullQuote.getInstrument();
        // For product and future instruments the referenced symbol is the answer, and a null
        // reference becomes empty; any other type, or an instrument not yet loaded, gives empty.
        if (instrument != null && (instrument.getType() == InstrumentType.PRODUCT || instrument.getType() == InstrumentType.FUTURE))
            return Optional.ofNullable(instrument.getRefSymbol());

        return Optional.empty();
    }

    // ==================== End of region of subscription data to chart related issues ====================

}
