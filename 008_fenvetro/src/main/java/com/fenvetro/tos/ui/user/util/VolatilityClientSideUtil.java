/*
 * Supplies the volatility, interest-rate and dividend-yield inputs for option pricing on the
 * client, from either of two sources. The first is a historical underlying snapshot read under a
 * context descriptor: calculateHistoricalVolatility builds a fresh VolatilityContext and hands it
 * to one shared VolatilityCalculator. The second is a live FullQuote under an order management
 * system: getInterestRate and getDividendYield resolve a VolatilityCalculationStrategy from static
 * parameters and take their calculator from it. The snapshot path picks calculators from the
 * account's volatility parameters, except for version 4 snapshots, which always use the global
 * calculator. Helpers also normalise option symbols and build option instruments for a snapshot.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.SettlementType;
import com.fenvetro.tos.data.VolatilityParametersImpl;
import com.fenvetro.tos.data.mrp.VolatilityParameters;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.VolatilityCalculationStrategy;
import com.fenvetro.tos.math.DividendYieldPerSymbol;
import com.fenvetro.tos.math.InterestRatePerSymbol;
import com.fenvetro.tos.math.optionseries.GlobalOptionSeriesParameterCalculator;
import com.fenvetro.tos.math.optionseries.OptionSeriesParameterCalculator;
import com.fenvetro.tos.math.optionseries.OptionSeriesParameterContext;
import com.fenvetro.tos.qdext.volatility.VolatilityCalculator;
import com.fenvetro.tos.qdext.volatility.VolatilityContainer;
import com.fenvetro.tos.qdext.volatility.VolatilityContext;
import com.fenvetro.tos.snapshot.OptionPairData;
import com.fenvetro.tos.snapshot.OptionSeriesMonthData;
import com.fenvetro.tos.snapshot.UnderlyingSnapshot;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.HistoricalArbFreePriceSnapshot;
import com.fenvetro.tos.ui.user.centrals.StaticAccess;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteDividendYieldPerSymbol;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteInterestRatePerSymbol;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.GlobalTimingConfigurationProperty;
import com.fenvetro.util.Timing;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VolatilityClientSideUtil {

    /**
     * One calculator instance, created at class load, serves every call to
     * calculateHistoricalVolatility.
     */
    private static final VolatilityCalculator VOLATILITY_CALCULATOR = new VolatilityCalculator(true);

    private VolatilityClientSideUtil() {
    }

    /**
     * Interest rate gets three inputs: a calculator chosen by getInterestRateCalculator, the
     * snapshot's global rate, and per-symbol values from the snapshot. Dividend yield gets only a
     * calculator and per-symbol values, with no global value set here. Arb-free prices come from
     * the snapshot, using the timing configuration and coerced strike calculator resolved from cd.
     */
    public static VolatilityContext createHistoricalVolatilityContext(ContextDescriptor cd,
            UnderlyingSnapshot snapshot, Map<String, Instrument> symbolToInstrument)
    {
        return new VolatilityContext.Builder()
                .setQuotesRatio(0.5)
                .setArbFreePerSymbol(new HistoricalArbFreePriceSnapshot(snapshot,
                        GlobalTimingConfigurationProperty.getTimingConfiguration(cd), symbolToInstrument,
                        CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd)))
                .setInterestRateCalculator(getInterestRateCalculator(cd, snapshot))
                .setGlobalInterestRate(snapshot.getInterestRate())
                .setInterestRatePerSymbol(new InterestRatePerSymbol(snapshot))
                .setDividendYieldCalculator(getDividendYieldCalculator(cd, snapshot))
                .setDividendYieldPerSymbol(new DividendYieldPerSymbol(snapshot))
                .build();
    }

    /**
     * Calculates historical volatility of the given snapshot with the given symbolToInstrument map.
     */
    public static VolatilityContainer calculateHistoricalVolatility(ContextDescriptor cd,
            UnderlyingSnapshot snapshot, Map<String, Instrument> symbolToInstrument)
    {
        // The context is rebuilt on each call, so nothing is carried over between snapshots or
        // descriptors.
        VolatilityContext context = createHistoricalVolatilityContext(cd, snapshot, symbolToInstrument);
        return VOLATILITY_CALCULATOR.calculateVolatilityContainer(snapshot, context, null);
    }

    /**
     * Returns symbol of option of the given {@code type} from the given {@code pair},
     * prefixed with '.' if it is not yet.
     * @param pair Option pair.
     * @param type Option type.
     * @return symbol of option of the given {@code type} from the given {@code pair}.
     */
    public static String getOptionSymbol(@NotNull OptionPairData pair, @NotNull OptionType type) {
        // dummy correction, need to separate symbol and name
        return correctOptionName(type == OptionType.CALL ? pair.getCallSymbol() : pair.getPutSymbol());
    }

    /**
     * Returns new snapshot option by given parameters.
     * @param symbol - symbol of option
     * @param strike - strike price
     * @param month - root data
     * @param lastTradingDay - last trading day
     * @param realExpirationDay - real expiration day
     * @param type - option type, put or call. Must not be UNDEFINED
     * @param instrumentId - option id
     * @param underlyingPrice - snapshot underlying price
     * @param settlementType - settlement type to set
     * @return new snapshot option
     * @throws IllegalArgumentException if the option type is UNDEFINED
     */
    public static Instrument createSnapshotOption(
            String symbol,
            double strike,
            OptionSeriesMonthData month,
            Timing.Day lastTradingDay,
            Timing.Day realExpirationDay,
            OptionType type,
            int instrumentId,
            double underlyingPrice,
            @Nullable SettlementType settlementType)
    {
        // UNDEFINED is rejected before any instrument is built, so callers never receive a
        // half-configured option.
        if (type == OptionType.UNDEFINED) {
            throw new IllegalArgumentException("Option type is UNDEFINED");
        }
        // Underlying symbol, SPC, DV, additional underlyings, expiration style and mini flag all
        // come from the month data. The two days are passed by their day_id values.
        Instrument optionInstrument = Instrument.createOptionInstrument(symbol, instrumentId,
                month.getUnderlyingSymbol(), month.getSPC(), month.getDV(),
                strike, type, month.getAdditionalUnderlyings(), null,
                lastTradingDay.day_id, realExpirationDay.day_id, null, month.getExpirationStyle(), null,
                month.isMini());

        // The option's parent, the underlying instrument, takes the snapshot's underlying price.
        optionInstrument.getParentInstrument().setPrice(underlyingPrice);
        // A null settlement type is passed through unchanged.
        optionInstrument.setSettlementType(settlementType);

        return optionInstrument;
    }

    /**
     * Only version 4 counts as old. For example, version 3 and version 5 both return false and
     * take the per-account calculator path.
     */
    public static boolean isOldVersion(UnderlyingSnapshot snapshot) {
        return snapshot.getVersion() == 4;
    }

    public static VolatilityParametersImpl getVolatilityParameters(ContextDescriptor cd) {
        // Accounts on the NG OMS read a separate set of volatility parameters from the global
        // parameters.
        boolean isNgOmsAccount = CurrentAccountProperty.KEY.getAccountKey(cd).isNgOmsAccount();
        GlobalParameters gp = GlobalParametersProperty.getGlobalParameters(cd);
        return isNgOmsAccount ? gp.getNgOmsVolatilityParameters() : gp.getVolatilityParameters();
    }

    public static VolatilityCalculationStrategy getVolatilityCalculationStrategy(
            OrderManagementSystem oms,
            Instrument instrument)
    {
        // When managedByTos(oms) is true the regular parameters are used; otherwise the NG OMS
        // parameters are used.
        VolatilityParameters vp = OrderManagementSystem.managedByTos(oms) ?
                StaticAccess.getVolatilityParameters() : StaticAccess.getNgOmsVolatilityParameters();
        // If the parameters are not available or there is no instrument, the result falls back to
        // LEGACY, so later calls always receive a strategy.
        if (vp == null || instrument == null) {
            return VolatilityCalculationStrategy.LEGACY;
        }

        // The strategy is resolved per underlying symbol, so options on the same underlying share
        // one strategy.
        VolatilityCalculationStrategy strategy = vp.resolveStrategy(instrument.getUnderlyingSymbol());
        // An arb-free strategy is replaced by LEGACY when StaticAccess reports the strategy
        // unsupported.
        if (strategy.isArbFree() && !StaticAccess.isStrategySupported()) {
            strategy = VolatilityCalculationStrategy.LEGACY;
        }

        return strategy;
    }

    /**
     * For example, "ABC" becomes ".ABC" while ".ABC" is returned as is. An empty symbol makes
     * charAt(0) throw StringIndexOutOfBoundsException.
     */
    public static String correctOptionName(String symbol) {
        return symbol.charAt(0) == '.' ? symbol : "." + symbol;
    }

    /**
     * The quote supplies the European flag and per-symbol rates, and StaticAccess supplies the
     * global rate. The calculator then picks among these according to the strategy resolved for
     * oms and the quote's instrument.
     */
    public static double getInterestRate(OrderManagementSystem oms, FullQuote fq) {
        OptionSeriesParameterContext context = new OptionSeriesParameterContext.Builder()
                .setEuropean(fq.isEuropean())
                .setGlobalValue(StaticAccess.getInterestRate())
                .setParameterPerSymbol(new FullQuoteInterestRatePerSymbol(fq))
                .build();

        return getInterestRateCalculator(oms, fq.getInstrument())
                .calculate(fq.getSymbol(), context);
    }

    /**
     * Same flow as getInterestRate, except that the global value is the caller-supplied rootYield
     * rather than a static value.
     */
    public static double getDividendYield(OrderManagementSystem oms, FullQuote fq, double rootYield) {
        OptionSeriesParameterContext context = new OptionSeriesParameterContext.Builder()
                .setEuropean(fq.isEuropean())
                .setGlobalValue(rootYield)
                .setParameterPerSymbol(new FullQuoteDividendYieldPerSymbol(fq))
                .build();

        return getDividendYieldCalculator(oms, fq.getInstrument())
                .calculate(fq.getSymbol(), context);
    }

    /**
     * Version 4 snapshots bypass account parameters and always use the global calculator. Other
     * versions use the calculator the account's parameters give for the snapshot symbol.
     */
    private static OptionSeriesParameterCalculator getInterestRateCalculator(ContextDescriptor cd,
                                                                             UnderlyingSnapshot snapshot) {
        if (isOldVersion(snapshot)) {
            return GlobalOptionSeriesParameterCalculator.getInstance();
        }
        VolatilityParametersImpl vp = getVolatilityParameters(cd);
        return vp.getInterestRateCalculator(snapshot.getSymbol());
    }

    /**
     * The quote-based overload, in which the resolved strategy alone decides the calculator,
     * including LEGACY when parameters or the instrument are missing.
     */
    private static OptionSeriesParameterCalculator getInterestRateCalculator(OrderManagementSystem oms, Instrument instrument) {
        VolatilityCalculationStrategy strategy = getVolatilityCalculationStrategy(oms, instrument);
        return strategy.getInterestRateCalculator();
    }

    /**
     * Mirrors the snapshot interest-rate overload: version 4 snapshots get the global calculator,
     * and other versions get a per-symbol calculator from the account's parameters.
     */
    private static OptionSeriesParameterCalculator getDividendYieldCalculator(ContextDescriptor cd,
                                                                             UnderlyingSnapshot snapshot) {
        if (isOldVersion(snapshot)) {
            return GlobalOptionSeriesParameterCalculator.getInstance();
        }
        VolatilityParametersImpl vp = getVolatilityParameters(cd);
        return vp.getDividendYieldCalculator(snapshot.getSymbol());
    }

    /**
     * As with the interest-rate counterpart, the strategy resolved for oms and the instrument
     * supplies the dividend-yield calculator.
     */
    private static OptionSeriesParameterCalculator getDividendYieldCalculator(OrderManagementSystem oms, Instrument instrument) {
        VolatilityCalculationStrategy strategy = getVolatilityCalculationStrategy(oms, instrument);
        return strategy.getDividendYieldCalculator();
    }
}
