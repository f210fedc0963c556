/*
 * Fills each options time-and-sales history entry with an underlying price and, where a dividend
 * figure exists, an implied volatility and delta. calculatePriceIVDelta wraps the work for every
 * symbol in a supplier and hands it, together with the caller's consumer, to the shared execution
 * strategy. For each symbol the entries are sorted and matched against cached underlying prices.
 * calculateIV then derives a mark price and a dividend yield, and setIVDelta runs the symbol's
 * options model. The entries in the passed map are changed in place, and that same map is what the
 * consumer receives.
 */
package com.fenvetro.tos.ui.user.acttrader.ots;

import com.fenvetro.logging.Logging;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.VolatilityParametersImpl;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.math.GreekSet;
import com.fenvetro.tos.math.OptionsModel;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.markprice.MarkPriceCalculator;
import com.fenvetro.tos.math.markprice.MarkPriceContext;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.SeparateThreadWithEdtConsumerStrategy;
import com.fenvetro.tos.util.SupplierConsumerExecutionStrategy;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class OptionsTimeSalesDataCalculator {
    private static final Logging log = Logging.getLogging(OptionsTimeSalesDataCalculator.class);
    /**
     * One strategy instance is shared by every calculator, and it is built with log::error.
     */
    private static final SupplierConsumerExecutionStrategy EXECUTION_STRATEGY = new SeparateThreadWithEdtConsumerStrategy(log::error);
    private final VolatilityParametersImpl volatilityParameters;
    private final double fixedInterestRate;
    private final CoercedStrikeCalculator coercedStrikeCalculator;


    public OptionsTimeSalesDataCalculator(GlobalParameters gp, CoercedStrikeCalculator coercedStrikeCalculator) {
        this.volatilityParameters = gp.getVolatilityParameters();
        // The interest rate is read once here, so later changes to the global parameters do not
        // reach an existing calculator.
        this.fixedInterestRate = GlobalParameters.fixValue(gp.getInterestRate());
        this.coercedStrikeCalculator = coercedStrikeCalculator;
    }

    /**
     * Returns at once, without waiting for the calculation. The lists in dataMap are sorted and
     * their entries changed when the supplier runs, so callers should not read or change them
     * before dataConsumer is called.
     */
    public void calculatePriceIVDelta(final Map<String, List<OptionsTSHistoryData>> dataMap,
        Consumer<Map<String, List<OptionsTSHistoryData>>> dataConsumer,
        Map<String, TreeMap<Long, Double>> cachedUnderlyingPrice,
        Map<String, Double> dividendsMap) {

        Supplier<Map<String, List<OptionsTSHistoryData>>> supplier = () -> {
            for (Map.Entry<String, List<OptionsTSHistoryData>> entry : dataMap.entrySet()) {
                calculatePriceIvReversed(entry.getKey(), entry.getValue(), cachedUnderlyingPrice, dividendsMap);
            }
            return dataMap;
        };

        EXECUTION_STRATEGY.execute(supplier, dataConsumer);
    }

    //called outside EDT
    private void calculatePriceIvReversed(String symbol,
        List<OptionsTSHistoryData> oData,
        Map<String, TreeMap<Long, Double>> cachedUnderlyingPrice,
        Map<String, Double> dividendsMap) {
        if (oData.isEmpty()) {//possible, but nothing to do
            return;
        }

        Collections.sort(oData, OptionsTSHistoryComparator.INSTANCE);
        // Entries of a symbol with no cached prices, or with an empty price map, fall back to the
        // yesterday price below.
        SortedMap<Long, Double> prices = cachedUnderlyingPrice.get(symbol);
        // The +1 makes the head view include a price stamped exactly at the entry's time. For
        // example, headMap(101) keeps the keys up to and including 100.
        SortedMap<Long, Double> subPrices = prices != null && !prices.isEmpty() ?
            prices.headMap(oData.get(0).getTime() + 1) :
            null;
        // A missing dividend entry means IV and delta are left unchanged for every entry of this
        // symbol, while the underlying price is still set.
        Double dividends = dividendsMap.get(symbol);
        for (OptionsTSHistoryData data : oData) {
            Instrument instrument = data.getInstrument();
            if (instrument == null) {
                continue;
            }
            Instrument underlyingInstrument = instrument.getUnderlyingInstrument();
            Double price = null;

            if (subPrices != null) {
                // The view is narrowed again for every entry. A head view of a TreeMap rejects a
                // bound above its own, so this works only if the sort puts the times in
                // non-increasing order. Example: prices at 100, 200 and 300 with entries at 250
                // and then 150 give 200 for the first entry and 100 for the second.
                subPrices = subPrices.headMap(data.getTime() + 1);
                if (!subPrices.isEmpty()) {
                    // The last key of the head view is the newest price not later than the entry's
                    // time.
                    price = subPrices.get(subPrices.lastKey());
                }
            }

            // This also applies when every cached price is later than the entry.
            if (price == null) {
                data.setUnderlyingPrice(underlyingInstrument.getYesterdayPrice());
            } else {
                data.setUnderlyingPrice(price);
            }
            if (dividends != null) {
                calculateIV(data, dividends, instrument, volatilityParameters, coercedStrikeCalculator, fixedInterestRate);
            }
        }
    }

    /**
     * Public and static, so it can be used without a calculator instance. data must already hold
     * its underlying price, because the yield is derived from it.
     */
    public static void calculateIV(OptionsTSHistoryData data,
        double dividends,
        Instrument instrument,
        VolatilityParametersImpl volatilityParameters,
        CoercedStrikeCalculator coercedStrikeCalculator,
        double fixedInterestRate) {
        MarkPriceCalculator mpc = volatilityParameters.getMarkPriceCalculator(instrument.getUnderlyingSymbol());
        MarkPriceContext context = createMarkPriceContext(data);
        double markPrice = mpc.calculate(context);
        OptionsModel optionsModel = volatilityParameters.resolveOptionsModel(instrument.getUnderlyingSymbol());
        double impliedYield = getYield(dividends, data.getUnderlyingPrice());
        // A NaN yield, which comes from a zero underlying price, is treated as a zero yield.
        setIVDelta(data, instrument, markPrice, Double.isNaN(impliedYield) ? 0 : impliedYield, optionsModel, coercedStrikeCalculator, fixedInterestRate);
    }

    private static MarkPriceContext createMarkPriceContext(OptionsTSHistoryData data) {
        // The trade price serves as both last and arb-free price, and bid and ask come from the
        // same entry.
        return new MarkPriceContext.Builder()
            .setLast(data.getPrice())
            .setBid(data.getBid())
            .setAsk(data.getAsk())
            .setArbFree(data.getPrice())
            .build();
    }

    private static void setIVDelta(OptionsTSHistoryData data, Instrument instrument, double markPrice, double impliedYield, OptionsModel optionsModel, CoercedStrikeCalculator coercedStrikeCalculator, double fixedInterestRate) {
        // Non-options and unpriceable marks get NaN for both values, so stale numbers are never
        // left in the entry.
        if (!instrument.isOption() || Double.isNaN(markPrice)) {
            data.setImpliedVolatility(Double.NaN);
            data.setDelta(Double.NaN);
            return;
        }

        PricingParameters pp = new PricingParameters();
        pp.setInterestRate(fixedInterestRate);
        pp.setYield(impliedYield);
        pp.setRootPrice(data.getUnderlyingPrice());
        pp.setUnderlyingFactor(instrument.getUnderlyingFactor());
        pp.setEuropean(instrument.isEuropeanOption());
        // Time to expiry is measured from the trade's own time, not from now.
        pp.setDaysToExpiration(instrument.getDaysToExpirationMillis(data.getTime()));
        // The strike is scaled by the underlying factor, the same factor passed in just above.
        pp.setStrike(instrument.getCoercedStrike(coercedStrikeCalculator) * instrument.getUnderlyingFactor());
        pp.setVolAccuracy(OptionsModel.getVolAccuracy(instrument.getSymbol()));
        pp.setPut(instrument.getOptionType() == OptionType.PUT);

        // A non-null string names the reason the inputs cannot produce a volatility. The text
        // itself is not used.
        String error = OptionsModel.isValidForVolatility(pp, markPrice);
        if (error != null) {
            data.setImpliedVolatility(Double.NaN);
            data.setDelta(Double.NaN);
            return;
        }

        GreekSet greeks = new GreekSet();
        // The greek set is handed to the model, and delta is read from it after the IV call.
        greeks.setNaN();
        data.setImpliedVolatility(optionsModel.impliedVolatility(pp, markPrice, greeks));
        data.setDelta(greeks.getDelta());
    }

    private static double getYield(double dividends, double rootPrice) {
        // Example: dividends 2.0 and root price 100 give 0.02 before rounding. Zero dividends give
        // 0 even when the root price is 0.
        return dividends == 0 ? 0 : rootPrice == 0 ? Double.NaN : TosMath.round(dividends / rootPrice);
    }
}
