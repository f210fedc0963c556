/*
 * Prices instruments for an analysis run and remembers one price, volatility and greek set per
 * symbol. Every lookup goes through getPriceAndGreeksInternal. It returns a cached entry if one
 * exists. Otherwise it takes parameters from the optional AnalysisCalculationDataCache snapshot,
 * or from the ParametersProvider, picks the argument for the instrument's underlying symbol or the
 * first argument, and calls Pricer.priceInstrument. In read-only mode a miss gives a NaN result
 * instead, so the cache must be filled first, for example with preparePriceAndGreeks. It also
 * collects symbols whose stress P/L is to be overridden by zero.
 */
package com.fenvetro.tos.math.analysis;

import com.fenvetro.logging.Logging;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.math.AbstractInstrumentPricing;
import com.fenvetro.tos.math.GreekSet;
import com.fenvetro.tos.math.InstrumentMapper;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.util.CollectionUtils;
import com.fenvetro.util.PairDouble;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalysisCachingPricing extends AbstractInstrumentPricing {
    private static final Logging log = Logging.getLogging(AnalysisCachingPricing.class);

    /**
     * Pricing that answers NaN for price, yesterday, bid and ask, whatever the instrument.
     */
    public static final AbstractInstrumentPricing NAN = new AbstractInstrumentPricing() {
        @Override
        public double getPrice(Instrument instrument) {
            return Double.NaN;
        }

        @Override
        public double getYesterdayPrice(Instrument instrument) {
            return Double.NaN;
        }

        @Override
        public double getBidPrice(Instrument instrument) {
            return Double.NaN;
        }

        @Override
        public double getAskPrice(Instrument instrument) {
            return Double.NaN;
        }
    };

    /**
     * Keyed by symbol string, so two Instrument objects with the same symbol share one entry.
     */
    private final Map<String, PriceVolatilityAndGreeks> cache = new HashMap<>();
    private final List<String> stressPositivePLList = new ArrayList<>();
    private final TosMarginingContext marginingContext;
    private final AnalysisArgument defaultArgument;
    private final Map<String, AnalysisArgument> argumentsMap;
    private final ParametersProvider parametersProvider;
    private final AnalysisCalculationDataCache calculationDataCache;
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    private boolean positionInstrumentsCached;
    private boolean tradeInstrumentsCached;

    /**
     * volatile so a switch to read-only made on one thread is seen by threads reading prices.
     */
    private volatile boolean readOnly;

    public AnalysisCachingPricing(
            TosMarginingContext marginingContext,
            AnalysisArgument argument,
            ParametersProvider parametersProvider,
            CoercedStrikeCalculator coercedStrikeCalculator
    ) {
        this(marginingContext, Collections.singletonList(argument), parametersProvider, null, coercedStrikeCalculator);
    }

    public AnalysisCachingPricing(
            TosMarginingContext marginingContext,
            List<AnalysisArgument> arguments,
            ParametersProvider parametersProvider,
            CoercedStrikeCalculator coercedStrikeCalculator
    ) {
        this(marginingContext, arguments, parametersProvider, null, coercedStrikeCalculator);
    }

    public AnalysisCachingPricing(
            TosMarginingContext marginingContext,
            AnalysisArgument argument,
            ParametersProvider parametersProvider,
            AnalysisCalculationDataCache calculationDataCache,
            CoercedStrikeCalculator coercedStrikeCalculator
    ) {
        this(marginingContext, Collections.singletonList(argument), parametersProvider, calculationDataCache, coercedStrikeCalculator);
    }

    public AnalysisCachingPricing(
            TosMarginingContext marginingContext,
            List<AnalysisArgument> arguments,
            ParametersProvider parametersProvider,
            AnalysisCalculationDataCache calculationDataCache,
            CoercedStrikeCalculator coercedStrikeCalculator
    ) {
        this.marginingContext = marginingContext;
        this.parametersProvider = parametersProvider;
        this.calculationDataCache = calculationDataCache;
        this.coercedStrikeCalculator = coercedStrikeCalculator;

        // The list must hold at least one argument. Its first element is used for any instrument
        // whose underlying has no argument of its own.
        defaultArgument = arguments.get(0);
        argumentsMap = new HashMap<>();
        for (AnalysisArgument argument : arguments) {
            // Arguments without a symbol are left out of the map. When two arguments share a
            // symbol, the later one wins.
            if (argument.getSymbol() != null) {
                argumentsMap.put(argument.getSymbol(), argument);
            }
        }
    }

    @Override
    public double getPrice(Instrument instrument) {
        return getPriceAndGreeksInternal(instrument).getPrice();
    }

    @Override
    public double getYesterdayPrice(Instrument instrument) {
        // Read straight from the instrument; it is never priced or cached.
        return instrument.getYesterdayPrice();
    }

    @Override
    public double getBidPrice(Instrument instrument) {
        AnalysisArgument argument = argumentsMap.get(instrument.getSymbol());
        // Looked up by the instrument's own symbol. A forex argument is priced from its
        // parameters' bid or ask; anything else falls back to the cached model price.
        if (argument != null && argument.isForex())
            return Pricer.calcPrice(argument, argument.getSymbolParam().getBidPrice());
        else
            return getPrice(instrument);
    }

    @Override
    public double getAskPrice(Instrument instrument) {
        AnalysisArgument argument = argumentsMap.get(instrument.getSymbol());
        if (argument != null && argument.isForex())
            return Pricer.calcPrice(argument, argument.getSymbolParam().getAskPrice());
        else
            return getPrice(instrument);
    }

    public void putSymbolToStressPositivePLList(List<String> symbols) {
        // Null or empty input is ignored. Duplicate symbols are kept.
        if (CollectionUtils.isEmpty(symbols)) return;
        this.stressPositivePLList.addAll(symbols);
    }

    public List<String> getPLListToOverrideByZero() {
        return Collections.unmodifiableList(stressPositivePLList);
    }

    public double getSimulatedVolatility(Instrument instrument) {
        return getPriceAndGreeksInternal(instrument).getVolatility();
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean hasPriceAndGreeks(Instrument instrument) {
        return cache.containsKey(instrument.getSymbol());
    }

    public void preparePriceAndGreeks(Instrument instrument) {
        // Also prices the instrument that InstrumentMapper maps it to. In read-only mode a later
        // lookup of the mapped instrument then hits the cache rather than returning NaN.
        this.getPriceAndGreeksInternal(instrument);
        Instrument mappedInstrument = InstrumentMapper.getInstance().getMappedInstrument(marginingContext, instrument);
        if (mappedInstrument != instrument) {
            this.getPriceAndGreeksInternal(mappedInstrument);
        }
    }

    public PairDouble<GreekSet> getPriceAndGreeks(Instrument instrument) {
        PriceVolatilityAndGreeks cached = getPriceAndGreeksInternal(instrument);
        // Returns a clone of the greek set so callers cannot change the cached entry.
        return new PairDouble<>(cached.getPrice(), cached.getGreekSet().clone());
    }

    private PriceVolatilityAndGreeks getPriceAndGreeksInternal(Instrument instrument) {
        PriceVolatilityAndGreeks pag = cache.get(instrument.getSymbol());
        if (pag != null) {
            return pag;
        }
        // if we don't have cached data, and working in read only mode, then it's an abnormal situation
        if (readOnly) {
            log.warn(String.format("Price for instrument %s not found", instrument.getSymbol()));
            return PriceVolatilityAndGreeks.createNaN();
        }
        pag = priceInstrument(instrument);
        // Results are stored even when they are NaN, so a failed pricing is not retried for that
        // symbol.
        cache.put(instrument.getSymbol(), pag);
        return pag;
    }

    public boolean cachePositionInstrumentsNeeded() {
        // True only when a data cache exists and position instruments have not been snapshotted
        // yet; the trade check works the same way with its own flag.
        return calculationDataCache != null && !positionInstrumentsCached;
    }

    public void cachePositionInstruments(Collection<Instrument> instruments) {
        positionInstrumentsCached = true;
        cacheInstruments(instruments);
    }

    public boolean cacheTradeInstrumentsNeeded() {
        return calculationDataCache != null && !tradeInstrumentsCached;
    }

    public void cacheTradeInstruments(Collection<Instrument> instruments) {
        tradeInstrumentsCached = true;
        cacheInstruments(instruments);
    }

    public AnalysisParameters getCachedAnalysisParameters(Instrument instrument) {
        // Snapshots in the data cache take precedence; the live provider is used only when there
        // is no cache or no snapshot for the instrument.
        AnalysisParameters cachedAnalysisParameters = calculationDataCache != null ?
                calculationDataCache.getAnalysisParametersWrapper(instrument) : null;
        return cachedAnalysisParameters != null ?
                cachedAnalysisParameters : parametersProvider.getParameters(instrument);
    }

    private void cacheInstruments(Collection<Instrument> instruments) {
        // Requires a non-null calculationDataCache, which the two Needed checks ensure when
        // callers consult them first. Each snapshot wraps the provider's current parameters for
        // that instrument.
        calculationDataCache.initAnalysisParametersWrappersMapInEdt(instruments,
                instrument -> new AnalysisParametersSnapshot(parametersProvider.getParameters(instrument), instrument));
    }

    private PriceVolatilityAndGreeks priceInstrument(Instrument instrument) {
        AnalysisParameters analysisParameters = null;
        if (calculationDataCache != null) {
            analysisParameters = calculationDataCache.getAnalysisParametersWrapper(instrument);
        }

        if (analysisParameters == null) {
            analysisParameters = parametersProvider.getParameters(instrument);
        }

        // Picked by underlying symbol, so an option is priced with its underlying's argument,
        // unlike the bid and ask lookups.
        AnalysisArgument argument = argumentsMap.get(instrument.getUnderlyingSymbol());
        if (argument == null)
            argument = defaultArgument;
        return Pricer.priceInstrument(argument, instrument, analysisParameters, coercedStrikeCalculator);
    }
}
