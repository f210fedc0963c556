package com.fenvetro.tos.qdext.volatility;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.SettlementType;
import com.fenvetro.tos.enums.MarkPriceCalculationStrategy;
import com.fenvetro.tos.math.GreekSet;
import com.fenvetro.tos.math.OptionsModel;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.math.StockModel;
import com.fenvetro.tos.math.optionseries.GlobalOptionSeriesParameterCalculator;
import com.fenvetro.tos.snapshot.OptionPairData;
import com.fenvetro.tos.snapshot.OptionSeriesMonthData;
import com.fenvetro.tos.snapshot.UnderlyingSnapshot;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.util.Timing;
import com.tdameritrade.frm.modeling.core.finance.curves.volatility.parameterized.parameters.ISVIParameters;
import com.tdameritrade.frm.modeling.core.finance.curves.volatility.parameterized.parameters.IVSAParameters;
import com.tdameritrade.frm.modeling.core.market.util.MarketDataInputs;
import com.tdameritrade.frm.modeling.core.market.volatility.curve.parameters.IVolatilityCurveParameters;
import com.tdameritrade.frm.modeling.core.market.volatility.curve.parameters.VolatilityCurveParametersFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import org.jetbrains.annotations.NotNull;

/**
 * The <b>VolatilityCalculator</b> is responsible for calculating of various implied volatilities for a single option
 * series month and whole underlying option series.
 */
@SuppressWarnings("SameParameterValue")
public class VolatilityCalculator {
    private final VolatilityCalculatorLogger log = new VolatilityCalculatorLogger(Logging.getLogging(getClass()));
    /** Expirations within this number of days after the calculation date get the lowest rank. */
    private static final int MIN_EXPIRATION_DAYS = 8;
    /** Horizon in days of the interpolated implied volatility of the underlying. */
    private static final double DAYS_TO_CALCULATE = 30;
    private static final double DAYS_IN_YEAR = 365;
    private static final long MILLIS_IN_DAY = 86400000L;
    /**
     * 365 × 86,400,000 = 31,536,000,000; leap days are ignored.
     */
    private static final long MILLIS_IN_YEAR = MILLIS_IN_DAY * (long)DAYS_IN_YEAR;
    /**
     * For implied volatility front/back calculation:
     * the back expiration must be more than that number of days away from the front one.
     */
    public static final long MINIMUM_DAYS_BETWEEN_SERIES = 7;

    // Work arrays for calculations.
    /** Best ranked OSV for each expiration day id. */
    private final Map<Integer, OptionSeriesVolatility> expiration_table = new HashMap<>();
    /** Work buffers with call/put option prices and bids. */
    private final Prices osv_prices = new Prices("OSV Prices");
    private final Prices smile_prices = new Prices("Smile Prices");
    private final Prices new_smile_prices = new Prices("New Smile Prices");
    /** Work buffers with forward price, k0, smile limits and pricing parameters. */
    private final InputParameters osv_input_parameters = new InputParameters("OSV Input Parameters");
    private final InputParameters smile_input_parameters = new InputParameters("Smile Input Parameters");
    private final OptionsModel calculator_options_model = OptionsModel.DEFAULT;
    /**
     * When false, the new-fit volatilities are not computed and the new smile parameters carry
     * only the yield.
     */
    private final boolean allowFivePoints;

    /**
     * Creates volatility calculator, that does not support five points smile.
     */
    public VolatilityCalculator() {
        this(false);
    }

    /**
     * Creates volatility calculator, determines if five points smile allowed.
     * @param allowFivePoints boolean flag
     */
    public VolatilityCalculator(boolean allowFivePoints) {
        this.allowFivePoints = allowFivePoints;
    }

    /**
     * Returns {@code true} if {@code osv1} should be used instead of {@code osv2}.
     * @param osv1 underlying option series volatility
     * @param osv2 underlying option series volatility
     * @return {@code true} if {@code osv1} should be used instead of {@code osv2}
     */
    static boolean better(OptionSeriesVolatility osv1, OptionSeriesVolatility osv2) {
        // A null osv2 is always replaced, even by a null osv1. Equal penalties return false, so
        // the entry seen first is kept.
        return osv2 == null || osv1 != null && getOsvRankPenalty(osv1) < getOsvRankPenalty(osv2);
    }

    /**
     * Returns expected move for the volatility
     * sqrt(IV_back^2 * T_back - IV_front^2 * T_front)<br>
     * Returns Double.NaN in case when {@link VolatilityContainer#findOSV(int, int) findOSV} returns null
     *
     * @param volatilityContainer underlying volatility container
     * @param underlying_price    current underlying price
     * @return expected market move difference
     */
    public static double getExpectedMoveDifference(VolatilityContainer volatilityContainer, double underlying_price) {
        // Forward variance between the two nearest expirations from findOSV. A back variance below
        // the front one makes the radicand negative, and Math.sqrt returns NaN.
        OptionSeriesVolatility[] osvs = volatilityContainer.findOSV(volatilityContainer.getComputationDayId(), 2);
        if (osvs == null) {
            return Double.NaN;
        }
        OptionSeriesVolatility front_osv = osvs[0];
        OptionSeriesVolatility back_osv = osvs[1];
        double front_iv = front_osv.getImpliedVolatility();
        double back_iv = back_osv.getImpliedVolatility();
        double t1 = getYearsToExpiration(front_osv, volatilityContainer.getComputationTime());
        double t2 = getYearsToExpiration(back_osv, volatilityContainer.getComputationTime());
        return StockModel.getExpectedMove(Math.sqrt(back_iv * back_iv * t2 - front_iv * front_iv * t1), underlying_price);
    }

    /**
     * Returns expected move for the volatility
     * sqrt((IV_front^2 - IV_back^2) * T_front * T_back / (T_back - T_front))<br>
     * Returns Double.NaN in case when
     * {@link #findDifferentExpirationOSV(VolatilityContainer, int, int) findDifferentExpirationOSV} returns null
     *
     * @param volatilityContainer underlying volatility container
     * @param underlying_price    current underlying price
     * @return market maker move
     */
    public static double getMarketMakerMove(VolatilityContainer volatilityContainer, double underlying_price) {
        // Distinct expirations keep t2 − t1 nonzero. Example: front 0.30 at t1 = 0.1 and back 0.20
        // at t2 = 0.3 give sqrt(0.05·0.03 / 0.2) = 0.0866 before scaling by price.
        OptionSeriesVolatility[] osvs = findDifferentExpirationOSV(volatilityContainer, volatilityContainer.getComputationDayId(), 2);
        if (osvs == null) {
            return Double.NaN;
        }
        OptionSeriesVolatility front_osv = osvs[0];
        OptionSeriesVolatility back_osv = osvs[1];
        double front_iv = front_osv.getImpliedVolatility();
        double back_iv = back_osv.getImpliedVolatility();
        double t1 = getYearsToExpiration(front_osv, volatilityContainer.getComputationTime());
        double t2 = getYearsToExpiration(back_osv, volatilityContainer.getComputationTime());
        return StockModel.getExpectedMove(Math.sqrt((front_iv * front_iv - back_iv * back_iv)
                * t1 * t2 / (t2 - t1)), underlying_price);
    }

    /**
     * Returns back weighted volatility:
     *     = sqrt((IV_back ^ 2 * T_back - IV_front ^ 2 * T_front) / (T_back - T_front)) <br>
     * Returns Double.NaN in case when {@link VolatilityContainer#findOSV(int, int) findOSV} returns null
     *
     * @param volatilityContainer underlying volatility container
     * @return back weighted volatility
     */
    public static double getWeightedBackVolatility(VolatilityContainer volatilityContainer) {
        // Example: front 0.20 at t1 = 0.1 and back 0.25 at t2 = 0.3 give sqrt((0.01875 − 0.004) /
        // 0.2) = 0.2716. Equal t1 and t2 divide by zero.
        OptionSeriesVolatility[] osvs = volatilityContainer.findOSV(volatilityContainer.getComputationDayId(), 2);
        if (osvs == null) {
            return Double.NaN;
        }
        OptionSeriesVolatility front_osv = osvs[0];
        OptionSeriesVolatility back_osv = osvs[1];
        double front_iv = front_osv.getImpliedVolatility();
        double back_iv = back_osv.getImpliedVolatility();
        double t1 = getYearsToExpiration(front_osv, volatilityContainer.getComputationTime());
        double t2 = getYearsToExpiration(back_osv, volatilityContainer.getComputationTime());
        return Math.sqrt((back_iv * back_iv * t2 - front_iv * front_iv * t1) / (t2 - t1));
    }

    /**
     * Finds n implied volatilities for different expirations, starting after given date.
     * For the same expiration returns only one OSV, the one with the lowest rank penalty.
     * Returns {@code null} when less than {@code n} OSVs might be found for different expirations.
     *
     * @param volatilityContainer underlying volatility container
     * @param after_day_id        day id
     * @param number              number of OSVs in the result array
     * @return array of corresponding OSVs.
     */
    public static OptionSeriesVolatility[] findDifferentExpirationOSV(VolatilityContainer volatilityContainer,
                                                               int after_day_id, int number) {
        int current = 0;
        OptionSeriesVolatility[] result = new OptionSeriesVolatility[number];
        List<OptionSeriesVolatility> optionSeriesVolatilities = volatilityContainer.getOptionSeriesVolatilities();
        // Each entry is compared only with the previous entry's expiration, because after_day_id
        // is reassigned at the end of the loop. Grouping by expiration therefore holds only when
        // the list is ordered by expiration day id.
        for (int i = 0; i < optionSeriesVolatilities.size(); i++) {
            OptionSeriesVolatility osv = optionSeriesVolatilities.get(i);
            // Expirations before the start day are skipped. Entries on the start day itself are
            // skipped only while the current slot is empty. This excludes the start day, yet lets
            // further entries of an expiration already in a slot compete for it.
            if (osv.getExpirationDayId() < after_day_id ||
                    osv.getExpirationDayId() == after_day_id && result[current] == null) {
                continue;
            }
            // A later expiration moves on to the next slot only once the current slot holds
            // something. Entries with the same expiration stay in one slot, and better() decides
            // which one remains.
            if (osv.getExpirationDayId() > after_day_id && result[current] != null) {
                current++;
            }
            if (current >= result.length) {
                break;
            }
            if (better(osv, result[current])) {
                result[current] = osv;
            }
            after_day_id = osv.getExpirationDayId();
        }
        // current advances only when a new expiration is seen, so a filled last slot is counted
        // here. Example: expirations 5, 10, 10, 12 with after_day_id 5 and number 2 fill slot 0
        // with the better of the two 10s and slot 1 with 12, and current ends at 2.
        if (current < result.length && result[current] != null) {
            current++;
        }
        return current < number ? null : result;
    }

    /**
     * Return expected move for the OSV specified.
     * sqrt(T_osv) * IV_of_osv<br>
     *
     * @param volatilityContainer underlying volatility container
     * @param osv                 OSV to be calculated expected move for
     * @param underlying_price    price of the underlying
     * @return expected move
     */
    public static double getSeriesExpectedMove(VolatilityContainer volatilityContainer,
                                               OptionSeriesVolatility osv, double underlying_price) {
        double t = getYearsToExpiration(osv, volatilityContainer.getComputationTime());
        return StockModel.getExpectedMove(Math.sqrt(t) * osv.getImpliedVolatility(), underlying_price);
    }

    /**
     * Return expected move for the closest to expiration OSV.
     * Returns Double.NaN in case when {@link VolatilityContainer#findOSV(int) findOSV} returns null
     *
     * @param volatilityContainer underlying volatility container
     * @param underlying_price    price of the underlying
     * @return expected move
     */
    public static double getFrontExpectedMove(VolatilityContainer volatilityContainer, double underlying_price) {
        OptionSeriesVolatility front_osv = volatilityContainer.findOSV(volatilityContainer.getComputationDayId());
        if (front_osv == null) {
            return Double.NaN;
        }
        return getSeriesExpectedMove(volatilityContainer, front_osv, underlying_price);
    }

    /**
     * Return expected move for the second to the closest to expiration OSV.
     * Returns Double.NaN in case when {@link VolatilityContainer#findOSV(int, int) findOSV} returns null
     *
     * @param volatilityContainer underlying volatility container
     * @param underlying_price    price of the underlying
     * @return expected move
     */
    public static double getBackExpectedMove(VolatilityContainer volatilityContainer, double underlying_price) {
        OptionSeriesVolatility[] osvs = volatilityContainer.findOSV(volatilityContainer.getComputationDayId(), 2);
        if (osvs == null) {
            return Double.NaN;
        }
        return getSeriesExpectedMove(volatilityContainer, osvs[1], underlying_price);
    }

    /**
     * Calculates implied volatility series from an underlying snapshot for given underlying instrument.<br>
     * The <code>VolatilityContainer</code> instance and all nested objects will be created with real time of
     * snapshot generation.
     * @param snapshot          underlying snapshot
     * @param quotesRatio       quotes ratio
     * @param interestRate      global interest rate
     * @param old               old volatility container used as fallback
     * @return calculated volatility container
     */
    public VolatilityContainer calculateVolatilityContainer(UnderlyingSnapshot snapshot, double quotesRatio, double interestRate, VolatilityContainer old) {
        VolatilityContext context = createVolatilityContext(quotesRatio, interestRate);
        return calculateVolatilityContainer(snapshot, context, snapshot.getTime(), old);
    }

    /**
     * Calculates implied volatility series from an underlying snapshot for given underlying instrument.<br>
     * The <code>VolatilityContainer</code> instance and all nested objects will be created with real time of
     * snapshot generation.
     * @param snapshot          underlying snapshot
     * @param context           volatility context
     * @param old               old volatility container used as fallback
     * @return calculated volatility container
     */
    public VolatilityContainer calculateVolatilityContainer(UnderlyingSnapshot snapshot, VolatilityContext context, VolatilityContainer old) {
        return calculateVolatilityContainer(snapshot, context, snapshot.getTime(), old);
    }

    /**
     * Calculates implied volatility series from an underlying snapshot for given underlying instrument.<br>
     * The <code>VolatilityContainer</code> instance and all nested objects will be created with real time of
     * snapshot generation.
     * @param snapshot          underlying snapshot
     * @param context           volatility context
     * @param old               old volatility container used as fallback
     * @param postNewPoints     shows whether new smile parameters should be posted or old smile parameters used
     * @param logFilter         the filter class used to define what kind of log statements are given.
     * @param marketDataInputsFileSaver the holder for market data inputs used to calculate smiles, may be null
     * @return calculated volatility container
     */
    public VolatilityContainer calculateVolatilityContainer(UnderlyingSnapshot snapshot,
                                                            VolatilityContext context,
                                                            VolatilityContainer old,
                                                            boolean postNewPoints,
                                                            VolatilityCalculatorLoggerFilter logFilter,
                                                            MarketDataInputsFileSaver marketDataInputsFileSaver) {
        return calculateVolatilityContainer(snapshot, context, snapshot.getTime(), old, postNewPoints, logFilter, marketDataInputsFileSaver);
    }

    /**
     * Calculates implied volatility series from an underlying snapshot for given underlying instrument.
     * @param snapshot              underlying snapshot
     * @param context               volatility context
     * @param old                   old volatility container used as fallback
     * @param postNewPoints         parameter determining what points the smile parameters should be calculated on
     * @param shouldLog             flag indicating that smiles and input parameters shall be logged.
     * @param marketDataInputsFileSaver  the holder for market data inputs used to calculate smiles, may be null
     * @return calculated volatility container
     */
    @Deprecated
    public VolatilityContainer calculateVolatilityContainer(UnderlyingSnapshot snapshot,
                                                            VolatilityContext context,
                                                            VolatilityContainer old,
                                                            boolean postNewPoints,
                                                            boolean shouldLog,
                                                            MarketDataInputsFileSaver marketDataInputsFileSaver) {
        // The single flag turns on smile logging and input-parameter logging together.
        VolatilityCalculatorLoggerFilter logFilter = new VolatilityCalculatorLoggerFilter.Builder()
                .setLogSmiles(shouldLog)
                .setLogInputParameters(shouldLog)
                .build();
        return calculateVolatilityContainer(snapshot, context, snapshot.getTime(), old, postNewPoints, logFilter, marketDataInputsFileSaver);
    }

    /**
     * Calculates implied volatility series from an underlying snapshot for given underlying instrument.
     * @param snapshot          underlying snapshot
     * @param context           volatility context
     * @param computation_time  computation time, needed to calculate implied volatility for progressing calendar time
     * @param old               old volatility container used as fallback
     * @return calculated volatility container
     */
    public VolatilityContainer calculateVolatilityContainer(UnderlyingSnapshot snapshot,
                                                            VolatilityContext context,
                                                            long computation_time,
                                                            VolatilityContainer old) {
        return calculateVolatilityContainer(snapshot, context, computation_time, old, false, VolatilityCalculatorLoggerFilter.NO_LOGGING, null);
    }

    /**
     * Calculates implied volatility series from an underlying snapshot for given underlying instrument.
     * @param snapshot          underlying snapshot
     * @param context           volatility context
     * @param computation_time  computation time, needed to calculate implied volatility for progressing calendar time
     * @param old               old volatility container used as fallback
     * @param postNewPoints     parameter determining what points the smile parameters should be calculated on
     * @param logFilter         the filter class used to define what kind of log statements are given.
     * @param marketDataInputsFileSaver the holder for market data inputs used to calculate smiles, may be null
     * @return calculated volatility container
     */
    public VolatilityContainer calculateVolatilityContainer(UnderlyingSnapshot snapshot,
                                                            VolatilityContext context,
                                                            long computation_time,
                                                            VolatilityContainer old,
                                                            boolean postNewPoints,
                                                            VolatilityCalculatorLoggerFilter logFilter,
                                                            MarketDataInputsFileSaver marketDataInputsFileSaver) {
        String symbol = snapshot.getSymbol();
        // Old OSVs are looked up by expiration, DV, SPC and additional info, so the container must
        // belong to the same underlying.
        if (old != null && !symbol.equals(old.getUnderlyingSymbol()))
            throw new IllegalArgumentException("Underlying symbols are different in InstrumentClass[" + symbol +
                    "] and old VolatilityContainer[" + old.getUnderlyingSymbol() + "]");
        List<OptionSeriesMonthData> option_series_months = snapshot.getOptionSeriesMonthDatas();
        // No months gives a NaN container built without the computation time.
        if (option_series_months.isEmpty())
            return new VolatilityContainer(symbol, Double.NaN, Collections.<OptionSeriesVolatility>emptyList());
        List<OptionSeriesVolatility> option_series_volatilities = new ArrayList<>(option_series_months.size());
        for (OptionSeriesMonthData osm : option_series_months) {
            OptionSeriesVolatility osv = calculateOptionSeriesVolatility(osm, context, computation_time, snapshot.getLast(), postNewPoints, logFilter, marketDataInputsFileSaver);
            // In old-smile mode a NaN smile base also triggers the fallback; in new-points mode
            // only a NaN volatility does.
            boolean smileBaseIsNaN = (!postNewPoints && Double.isNaN(osv.getSmileBase()));
            if (Double.isNaN(osv.getImpliedVolatility()) || smileBaseIsNaN) {
                if (old != null) {
                    OptionSeriesVolatility old_osv = old.get(
                            osm.getExpirationDayId(), osm.getDV(), osm.getSPC(), osm.getAdditionalInfo());
                    log.logOSVParameter(osm.toString(), osv, old_osv);
                    if (old_osv != null) {
                        // A freshly calculated volatility is kept when it is not NaN. The yield
                        // comes from the old OSV unless that is NaN. All smile parameters come
                        // from the old OSV. Without a matching old OSV, the new one with its NaN
                        // values is kept.
                        double implied_yield = Double.isNaN(old_osv.getImpliedYield()) ? osv.getImpliedYield() :
                                old_osv.getImpliedYield();
                        osv = createOSV(osm,
                                Double.isNaN(osv.getImpliedVolatility()) ? old_osv.getImpliedVolatility() : osv.getImpliedVolatility(),
                                implied_yield,
                                old_osv.getSmileBase(), old_osv.getSmileK1(), old_osv.getSmileK2(),
                                old_osv.getSmileLowLimit(), old_osv.getSmileHighLimit(),
                                old_osv.getAlpha(), old_osv.getBeta(), old_osv.getRho(), old_osv.getMu(), old_osv.getSigma());
                    }
                } else
                    log.logOSVParameter(osm.toString(), osv, null);
            }
            option_series_volatilities.add(osv);
        }
        OptionSeriesVolatility osv1 = null;
        OptionSeriesVolatility osv2 = null;
        expiration_table.clear();
        // Keeps the highest-ranked OSV for each expiration day. On equal rank the first one stays.
        for (OptionSeriesVolatility osv : option_series_volatilities) {
            OptionSeriesVolatility top_osv = expiration_table.get(osv.getExpirationDayId());
            if (top_osv == null ||
                    getOsvRank(top_osv, computation_time) < getOsvRank(osv, computation_time))
                expiration_table.put(osv.getExpirationDayId(), osv);
        }
        // reversed() makes the queue poll the highest rank first.
        PriorityQueue<OptionSeriesVolatility> pq = new PriorityQueue<>(
                Comparator.comparing((OptionSeriesVolatility osv) ->
                        getOsvRank(osv, computation_time)).reversed());
        // NaN volatilities are left out, so they can never become osv1 or osv2.
        for (OptionSeriesVolatility osv : expiration_table.values())
            if (!Double.isNaN(osv.getImpliedVolatility()))
                pq.add(osv);
        // osv1 is the best-ranked expiration. osv2 is the next best whose expiration lies more
        // than MINIMUM_DAYS_BETWEEN_SERIES days from osv1, on either side.
        while (!pq.isEmpty() && osv2 == null) {
            OptionSeriesVolatility osv = pq.poll();
            if (osv1 == null)
                osv1 = osv;
            else if (Math.abs(osv1.getExpirationDayId() - osv.getExpirationDayId()) > MINIMUM_DAYS_BETWEEN_SERIES)
                osv2 = osv;
        }
        double implied_volatility;
        double t, t1, t2, vol, vol1, vol2;
        // osv1 is null only when every OSV has a NaN volatility, so this yields NaN. The list is
        // non-empty because the empty case returned earlier.
        if (osv1 == null) {
            OptionSeriesVolatility osv = option_series_volatilities.get(0);
            implied_volatility = osv.getImpliedVolatility();
        } else if (osv2 == null) {
            implied_volatility = osv1.getImpliedVolatility();
        } else {
            // Total variance vol²·T is interpolated linearly at the DAYS_TO_CALCULATE horizon and
            // turned back into a volatility. The two multipliers always sum to t, and the result
            // is the same whichever of osv1 and osv2 expires first. Example in days: t1 = 20, t2 =
            // 50, vol1 = 0.20 and vol2 = 0.30 give multipliers 13.33 and 16.67. The variance is
            // (0.04·13.33 + 0.09·16.67) / 30 = 0.0678, so the volatility is 0.2603. When 30 days
            // lies outside both expirations the formula extrapolates and one multiplier is
            // negative.
            t1 = getYearsToExpiration(osv1, computation_time);
            t2 = getYearsToExpiration(osv2, computation_time);
            vol1 = osv1.getImpliedVolatility();
            vol2 = osv2.getImpliedVolatility();
            t = DAYS_TO_CALCULATE / DAYS_IN_YEAR;
            double multiplier1 = t1 * (t2 - t) / (t2 - t1);
            double multiplier2 = t2 * (t - t1) / (t2 - t1);
            vol = roundPercent(Math.sqrt((vol1 * vol1 * multiplier1 + vol2 * vol2 * multiplier2) / t));
            implied_volatility = vol;
        }
        return new VolatilityContainer(symbol, implied_volatility, computation_time, option_series_volatilities);
    }

    /**
     * Calculates implied volatility for one option series from an underlying snapshot for given underlying instrument.
     * @param osmd          option series month data for which it needs to be calculated.
     * @param quotesRatio       quotes ratio
     * @param interestRate      global interest rate
     * @param computationTime       current time of computation
     * @param underlyingPrice       current price of underlying
     * @return calculated OSV
     */
    public OptionSeriesVolatility calculateOptionSeriesVolatility(OptionSeriesMonthData osmd, double quotesRatio,
                                                                  double interestRate, long computationTime,
                                                                  double underlyingPrice) {
        VolatilityContext context = createVolatilityContext(quotesRatio, interestRate);
        return calculateOptionSeriesVolatility(osmd, context, computationTime, underlyingPrice, false,
                VolatilityCalculatorLoggerFilter.NO_LOGGING, null);
    }

    /**
     * Calculates implied volatility for one option series from an underlying snapshot for given underlying instrument.
     * @param osmd          option series month data for which it needs to be calculated.
     * @param context           volatility context
     * @param computation_time   computation time
     * @param underlying_price  current price of underlying
     * @return calculated OSV
     */
    public OptionSeriesVolatility calculateOptionSeriesVolatility(OptionSeriesMonthData osmd, VolatilityContext context,
                                                                  long computation_time, double underlying_price) {
        return calculateOptionSeriesVolatility(osmd, context, computation_time, underlying_price, false,
                VolatilityCalculatorLoggerFilter.NO_LOGGING, null);
    }

    /**
     * Calculates implied volatility for one option series from an underlying snapshot for given underlying instrument.
     * @param osmd          option series month data for which it needs to be calculated.
     * @param context           volatility context
     * @param computation_time  time used to calculate implied volatilities  for progressing calendar time
     * @param underlying_price  current price of underlying
     * @param postNewPoints parameter determining what points the smile parameters should be calculated on
     * @param logFilter     the filter class used to define what kind of log statements are given.
     * @param marketDataInputsFileSaver the holder for market data inputs used to calculate smiles, may be null
     * @return calculated OSV
     */
    public OptionSeriesVolatility calculateOptionSeriesVolatility(OptionSeriesMonthData osmd, VolatilityContext context,
                                                                  long computation_time, double underlying_price, boolean postNewPoints,
                                                                  VolatilityCalculatorLoggerFilter logFilter,
                                                                  MarketDataInputsFileSaver marketDataInputsFileSaver) {
        // The work buffers are instance fields indexed by pair position and reused on every call.
        // They are resized here before any fill, and one instance must not run two calculations at
        // once.
        List<OptionPairData> option_pairs = osmd.getOptionPairDatas();
        checkRange(option_pairs, osv_prices);
        checkRange(option_pairs, smile_prices);
        checkRange(option_pairs, new_smile_prices);

        double years_to_expiration = getYearsToExpiration(osmd, computation_time);

        // The smile is computed first on its own buffers. Its implied yield feeds the dividend
        // yield even when the volatility below is NaN.
        SmileParameters smile = calculateSmile(option_pairs, osmd, context, context.getInterestRate(osmd),
                underlying_price, years_to_expiration, postNewPoints, logFilter, marketDataInputsFileSaver);
        fillPrices(osv_prices, osmd, option_pairs, context, MarkPriceCalculationStrategy.LEGACY, logFilter, false);
        double dividend_yield = context.getDividendYield(osmd, smile.implied_yield);
        // Without a pair whose call and put are both valid there is no ATM strike or forward. The
        // volatility is then NaN, while the smile is still kept.
        if (osv_prices.atm_index == -1)
            return createOSV(osmd, Double.NaN, dividend_yield,
                    smile.smile_base, smile.smile_k1, smile.smile_k2,
                    smile.smile_low_limit, smile.smile_high_limit,
                    smile.alpha, smile.beta, smile.rho, smile.mu, smile.sigma);

        fillInputParameters(osmd, osv_input_parameters, option_pairs, osv_prices,
                context.getGlobalInterestRate(), underlying_price, years_to_expiration, logFilter);

        double implied_volatility = calculateOSV(option_pairs, osv_prices,
                osv_input_parameters.k0, context.getGlobalInterestRate(), years_to_expiration,
                osv_input_parameters.forward_price, osv_input_parameters.pricingParameters, calculator_options_model);
        return createOSV(osmd, implied_volatility, dividend_yield,
                smile.smile_base, smile.smile_k1, smile.smile_k2,
                smile.smile_low_limit, smile.smile_high_limit,
                smile.alpha, smile.beta, smile.rho, smile.mu, smile.sigma);
    }

    /* ---------------------------------------- protected & private ---------------------------------------- */

    protected static class Prices {
        public final String label;
        /** Synthetic quotes. */
        public double[] call_prices;
        public double[] put_prices;
        /** Scaled bids used to detect consecutive zero bids. */
        public double[] call_bids;
        public double[] put_bids;
        /** Index of the At-the-Money profile. */
        public int atm_index;
        /** Ratio of profiles that have valid call and put prices. */
        public double available_quotes_ratio;

        private Prices(String label) {
            this.label = label;
            int initial_size = 16;
            call_prices = new double[initial_size];
            put_prices = new double[initial_size];
            call_bids = new double[initial_size];
            put_bids = new double[initial_size];
        }
    }

    static class InputParameters {
        final String label;

        double forward_price;
        int k0;
        double smile_high_limit, smile_low_limit;
        PricingParameters pricingParameters;
        PricingParameters pricingParametersNew;

        InputParameters(String label) {
            this.label = label;
        }
    }

    static class SmileParameters {
        final double implied_yield;
        final double smile_base;
        final double smile_k1;
        final double smile_k2;
        final double smile_high_limit;
        final double smile_low_limit;
        final double alpha;
        final double beta;
        final double rho;
        final double mu;
        final double sigma;

        /**
         * High and low limits default to 0.0, not NaN.
         */
        private SmileParameters(double implied_yield) {
            this(implied_yield, Double.NaN, Double.NaN, Double.NaN, 0.0, 0.0,
                    Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN);
        }

        /**
         * This constructor takes high before low, while createOSV takes low before high.
         */
        private SmileParameters(double implied_yield, double smile_base, double smile_k1, double smile_k2,
                                double smile_high_limit, double smile_low_limit,
                                double alpha, double beta, double rho, double mu, double sigma) {
            this.implied_yield = implied_yield;
            this.smile_base = smile_base;
            this.smile_k1 = smile_k1;
            this.smile_k2 = smile_k2;
            this.smile_high_limit = smile_high_limit;
            this.smile_low_limit = smile_low_limit;
            this.alpha = alpha;
            this.beta = beta;
            this.rho = rho;
            this.mu = mu;
            this.sigma = sigma;
        }
    }

    private static class OptionsData {
        private final double[] strikes;
        private final double[] vols;
        private final double[] vegas;
        private final double[] callBids;
        private final double[] callPrices;
        private final double[] callAsks;
        private final double[] putBids;
        private final double[] putPrices;
        private final double[] putAsks;
        private final long[] callBidSizes;
        private final long[] callAskSizes;
        private final long[] putBidSizes;
        private final long[] putAskSizes;
        private final double[] volsNew;
        private final double[] vegasNew;

        private OptionsData(int size) {
            this.strikes = new double[size];
            this.vols = new double[size];
            this.vegas = new double[size];
            this.callBids = new double[size];
            this.callPrices = new double[size];
            this.callAsks = new double[size];
            this.putBids = new double[size];
            this.putPrices = new double[size];
            this.putAsks = new double[size];
            this.callBidSizes = new long[size];
            this.callAskSizes = new long[size];
            this.putBidSizes = new long[size];
            this.putAskSizes = new long[size];
            this.volsNew = new double[size];
            this.vegasNew = new double[size];
        }

        public void init(int i, OptionPairData pair, double callPrice, double putPrice, double vol, double vega, double volNew, double vegaNew) {
            this.strikes[i] = pair.getCoercedStrike();
            this.vols[i] = vol;
            this.vegas[i] = vega;
            this.callBids[i] = pair.getCallBid();
            this.callPrices[i] = callPrice;
            this.callAsks[i] = pair.getCallAsk();
            this.putBids[i] = pair.getPutBid();
            this.putPrices[i] = putPrice;
            this.putAsks[i] = pair.getPutAsk();
            this.callBidSizes[i] = pair.getCallBidSize();
            this.callAskSizes[i] = pair.getCallAskSize();
            this.putBidSizes[i] = pair.getPutBidSize();
            this.putAskSizes[i] = pair.getPutAskSize();
            this.volsNew[i] = volNew;
            this.vegasNew[i] = vegaNew;
        }
    }

    /**
     * Only the call array length is checked, so all four arrays must keep the same length. New
     * arrays start empty, and fillPrices overwrites every index below the pair count.
     */
    private static void checkRange(List<OptionPairData> option_pairs, Prices prices) {
        if (prices.call_prices.length < option_pairs.size()) {
            int new_size = Math.max(2 * prices.call_prices.length, option_pairs.size());
            prices.call_prices = new double[new_size];
            prices.put_prices = new double[new_size];
            prices.call_bids = new double[new_size];
            prices.put_bids = new double[new_size];
        }
    }

    /**
     * Fill synthetic quotes indexed by strikes.
     * @param prices calculation data wrapper
     * @param osmd option series month data
     * @param option_pairs list of pairs to be calculated
     * @param context  volatility context
     * @param markPriceStrategy defines logic used to calculate underlying option mark price
     * @param logFilter the filter class used to define what kind of log statements are given.
     * @param useAllQuotes if true, prices of pairs with invalid quotes are kept instead of being replaced with NaN
     */
    private void fillPrices(Prices prices, OptionSeriesMonthData osmd,
                            List<OptionPairData> option_pairs, VolatilityContext context,
                            MarkPriceCalculationStrategy markPriceStrategy, VolatilityCalculatorLoggerFilter logFilter,
                            boolean useAllQuotes) {
        // Prices are divided by the underlying factor. A pair is valid only when both sides have a
        // positive bid and ask, and also nonzero sizes if the context filters zero sizes. The ATM
        // index is the valid pair with the smallest |call − put|. The strict comparison keeps the
        // lowest index on ties, and -1 means no pair was valid.
        int atm_index = -1;
        int valid_prices = 0;
        double min_diff = Double.POSITIVE_INFINITY;
        for (int i = 0; i < option_pairs.size(); i++) {
            OptionPairData pair = option_pairs.get(i);
            String call_symbol = pair.getCallSymbol();
            String put_symbol = pair.getPutSymbol();
            double call_bid = pair.getCallBid();
            double call_ask = pair.getCallAsk();
            double put_bid = pair.getPutBid();
            double put_ask = pair.getPutAsk();

            double call_bid_size = pair.getCallBidSize();
            double call_ask_size = pair.getCallAskSize();
            double put_bid_size = pair.getPutBidSize();
            double put_ask_size = pair.getPutAskSize();

            double scaledCallBid = call_bid / osmd.getUnderlyingFactor();
            double scaledCallAsk = call_ask / osmd.getUnderlyingFactor();
            double scaledPutBid = put_bid / osmd.getUnderlyingFactor();
            double scaledPutAsk = put_ask / osmd.getUnderlyingFactor();

            // Bids are stored for every pair, valid or not, because processCallBids and
            // processPutBids scan them for zeros.
            prices.call_bids[i] = scaledCallBid;
            prices.put_bids[i] = scaledPutBid;
            prices.call_prices[i] = markPriceStrategy == MarkPriceCalculationStrategy.LEGACY ?
                    (scaledCallAsk + scaledCallBid) / 2 : context.getArbFreePrice(call_symbol);
            prices.put_prices[i] = markPriceStrategy == MarkPriceCalculationStrategy.LEGACY ?
                (scaledPutAsk + scaledPutBid) / 2 : context.getArbFreePrice(put_symbol);

            boolean are_call_prices_valid = isValidPrices(call_bid, call_ask) && isValidPriceSizes(context, call_bid_size, call_ask_size);
            boolean are_put_prices_valid = isValidPrices(put_bid, put_ask) && isValidPriceSizes(context, put_bid_size, put_ask_size);
            if (are_call_prices_valid && are_put_prices_valid) {
                valid_prices++;
                double diff = Math.abs(prices.call_prices[i] - prices.put_prices[i]);
                if (diff < min_diff) {
                    min_diff = diff;
                    atm_index = i;
                }
            }
            // ATM is chosen before invalid prices are cleared. With useAllQuotes the invalid
            // prices stay, which is how new_smile_prices keeps every quote.
            if (!are_call_prices_valid && !useAllQuotes)
                prices.call_prices[i] = Double.NaN;
            if (!are_put_prices_valid && !useAllQuotes)
                prices.put_prices[i] = Double.NaN;
            if (logFilter.shouldLogPrices()) {
                log.logPriceInputs(i, osmd, prices, pair, context);
            }
        }
        prices.atm_index = atm_index;
        // With no pairs this is 0/0, which is NaN.
        prices.available_quotes_ratio = (double)valid_prices / option_pairs.size();
        if (logFilter.shouldLogPrices()) {
            log.logPriceSummary(osmd, prices, markPriceStrategy, option_pairs.size());
        }
    }

    /**
     * Requires atm_index >= 0; callers return earlier when it is -1. It trims prices in place
     * through processCallBids and processPutBids, so it must run before those prices are used for
     * volatility.
     */
    private void fillInputParameters(OptionSeriesMonthData osmd, InputParameters input_parameters, List<OptionPairData> option_pairs, Prices prices,
                                     double interest_rate, double underlying_price, double years_to_expiration,
                                     VolatilityCalculatorLoggerFilter logFilter) {
        double atm_price_delta = prices.call_prices[prices.atm_index] - prices.put_prices[prices.atm_index];
        OptionPairData atm_pair = option_pairs.get(prices.atm_index);
        double atmCoercedStrike = atm_pair.getCoercedStrike();
        double implied_yield_new;
        // Forward from put-call parity at the ATM strike: F = K + e^(rT)(C − P). Example: K = 100,
        // C − P = 2, r = 0.05 and T = 0.5 give F = 100 + 1.0253·2 = 102.05.
        double forward_price = atmCoercedStrike + Math.exp(interest_rate * years_to_expiration) * atm_price_delta;
        int k0 = findK0(option_pairs, forward_price);
        double smile_high_limit = Double.POSITIVE_INFINITY;
        double smile_low_limit = Double.NEGATIVE_INFINITY;
        // Both limits start at the forward price, so a side with no valid quote reports the
        // forward itself.
        if (shouldFilterOutConsecutiveZeroPrices()) {
            smile_high_limit = processCallBids(option_pairs, prices, k0, forward_price);
            smile_low_limit = processPutBids(option_pairs, prices, k0, forward_price);
        }
        // Yield q = ln(S / (C − P + K·e^(−rT))) / T. Example: S = 101 with the numbers above gives
        // ln(101 / 99.53) / 0.5 = 0.0293. The legacy parameters floor q at 0; the new ones keep a
        // negative q.
        double implied_yield = Math.max(Math.log(underlying_price / (atm_price_delta + atmCoercedStrike * Math.exp(-interest_rate * years_to_expiration))) / years_to_expiration, 0);
        implied_yield_new = Math.log(underlying_price / (atm_price_delta + atmCoercedStrike * Math.exp(-interest_rate * years_to_expiration))) / years_to_expiration;
        PricingParameters pp = createPricingParameters(interest_rate, underlying_price, years_to_expiration, implied_yield);
        PricingParameters pp_new = createPricingParameters(interest_rate, underlying_price, years_to_expiration, implied_yield_new);

        input_parameters.forward_price = forward_price;
        input_parameters.k0 = k0;
        input_parameters.smile_high_limit = smile_high_limit;
        input_parameters.smile_low_limit = smile_low_limit;
        input_parameters.pricingParameters = pp;
        input_parameters.pricingParametersNew = pp_new;
        if (logFilter.shouldLogInputParameters()) {
            log.logInputParameters(osmd, input_parameters, prices, underlying_price, atmCoercedStrike, interest_rate, years_to_expiration);
        }
    }

    /**
     * Fills two buffers from the same quotes. smile_prices drops invalid quotes and feeds the
     * legacy volatilities. new_smile_prices keeps every quote and supplies the prices handed to
     * the new smile.
     */
    @SuppressWarnings("Duplicates")
    private SmileParameters calculateSmile(List<OptionPairData> option_pairs, OptionSeriesMonthData osmd,
                                           VolatilityContext context, double interest_rate,
                                           double underlying_price, double years_to_expiration, boolean postNewPoints,
                                           VolatilityCalculatorLoggerFilter logFilter,
                                           MarketDataInputsFileSaver marketDataInputsFileSaver) {
        fillPrices(smile_prices, osmd, option_pairs, context, context.getSmilePriceCalculationStrategy(), logFilter, false);
        fillPrices(new_smile_prices, osmd, option_pairs, context, context.getSmilePriceCalculationStrategy(), logFilter, true);
        if (smile_prices.atm_index == -1)
            return new SmileParameters(Double.NaN);
        fillInputParameters(osmd, smile_input_parameters, option_pairs, smile_prices, interest_rate, underlying_price,
                years_to_expiration, logFilter);

        PricingParameters pp = smile_input_parameters.pricingParameters;
        PricingParameters pp_new = smile_input_parameters.pricingParametersNew;
        double forward_price = smile_input_parameters.forward_price;
        double smile_high_limit = smile_input_parameters.smile_high_limit;
        double smile_low_limit = smile_input_parameters.smile_low_limit;

        GreekSet greeks = new GreekSet();
        GreekSet greeksNew = new GreekSet();

        OptionsData optionsData = new OptionsData(option_pairs.size());
        for (int i = 0; i < option_pairs.size(); i++) {
            OptionPairData pair = option_pairs.get(i);
            // greeks are reset before every strike, so a strike whose volatility is NaN reports a
            // NaN vega rather than the previous strike's.
            greeks.setNaN();
            // Uses the out-of-the-money side: the put at or below the forward, the call above it.
            double volatility = calculateIIV(pp, greeks, smile_prices, i,
                    pair, pair.getCoercedStrike() <= forward_price, calculator_options_model);
            greeksNew.setNaN();
            double volatilityNew = Double.NaN;
            if (allowFivePoints) {
                volatilityNew = calculateIIV(pp_new, greeksNew, new_smile_prices, i,
                    pair, pair.getCoercedStrike() <= forward_price, calculator_options_model);
            }
            optionsData.init(i, pair, new_smile_prices.call_prices[i], new_smile_prices.put_prices[i], volatility,
                    greeks.getVega(), volatilityNew, greeksNew.getVega());
        }

        // Both parameter sets are always computed and only one is returned. Logging shows the new
        // set either way.
        final SmileParameters oldParameters =
                calculateOldSmileParameters(osmd, context, pp, forward_price, smile_high_limit, smile_low_limit, optionsData);
        final SmileParameters newParameters =
                calculateNewSmileParameters(osmd, context, pp_new, forward_price, optionsData, marketDataInputsFileSaver);
        if (logFilter.shouldLogSmiles()) {
            log.logSmiles(osmd, newParameters);
        }
        return (postNewPoints ? newParameters : oldParameters);
    }

    @NotNull
    private SmileParameters calculateNewSmileParameters(OptionSeriesMonthData osmd, VolatilityContext context,
                                                        PricingParameters pp, double forward_price,
                                                        OptionsData optionsData,
                                                        MarketDataInputsFileSaver marketDataInputsFileSaver) {
        if (!allowFivePoints) {
            return new SmileParameters(pp.getYield());
        }
        SmileParameters newParameters;
        // The series label switches to the summary string when the inputs are saved.
        final boolean shouldSaveMDI = (marketDataInputsFileSaver != null && marketDataInputsFileSaver.isDefined());
        MarketDataInputs.MarketDataInputsBuilder marketDataInputsBuilder = MarketDataInputs.builder()
                .setSeries(shouldSaveMDI ? osmd.getSummaryString() : osmd.toString())
                .setStrikePrices(optionsData.strikes)
                .setImpliedVolatilities(optionsData.volsNew)
                .setVegas(optionsData.vegasNew)
                .setSpotPrice(pp.getRootPrice())
                .setForwardPrice(forward_price)
                .setCallBids(optionsData.callBids)
                .setCallPrices(optionsData.callPrices)
                .setCallOffers(optionsData.callAsks)
                .setPutBids(optionsData.putBids)
                .setPutPrices(optionsData.putPrices)
                .setPutOffers(optionsData.putAsks)
                .setCallBidSizes(optionsData.callBidSizes)
                .setCallOfferSizes(optionsData.callAskSizes)
                .setPutBidSizes(optionsData.putBidSizes)
                .setPutOfferSizes(optionsData.putAskSizes)
                .setTau(pp.getDaysToExpiration() / DAYS_IN_YEAR)
                .setInterestRate(pp.getInterestRate())
                .setImpliedYield(pp.getYield());
        try {
            MarketDataInputs marketDataInputs = marketDataInputsBuilder
                    .createInputParameters(context.shouldFilterZeroQuoteSizes());
            IVolatilityCurveParameters<IVSAParameters> vsaParameters =
                    VolatilityCurveParametersFactory.createVSACurveParameters(marketDataInputs);
            IVolatilityCurveParameters<ISVIParameters> sviParameters =
                    VolatilityCurveParametersFactory.createSVICurveParameters(marketDataInputs);
            double base = Double.NaN, delta1 = Double.NaN, delta2 = Double.NaN;
            double alpha = Double.NaN, beta = Double.NaN, rho = Double.NaN, mu = Double.NaN, sigma = Double.NaN;
            double high = 0, low = 0;
            // When both fits succeed, the SVI limits overwrite the VSA ones.
            if (vsaParameters != null) {
                IVSAParameters vsp = vsaParameters.getVolatilitySmileParameters();
                base = vsp.getSmileBase();
                delta1 = vsp.getSmileDelta1();
                delta2 = vsp.getSmileDelta2();
                high = vsaParameters.getUpperLimit();
                low = vsaParameters.getLowerLimit();
            }
            if (sviParameters != null) {
                ISVIParameters svp = sviParameters.getVolatilitySmileParameters();
                alpha = svp.getAlpha();
                beta = svp.getBeta();
                rho = svp.getRho();
                mu = svp.getMu();
                sigma = svp.getSigma();
                high = sviParameters.getUpperLimit();
                low = sviParameters.getLowerLimit();
            }
            newParameters = new SmileParameters(pp.getYield(),
                    base, delta1, delta2, high, low,
                    alpha, beta, rho, mu, sigma);
            if (shouldSaveMDI) {
                marketDataInputsFileSaver.add(marketDataInputs, osmd);
            }
        } catch (Throwable e) {
            // Any Throwable, including Errors, gives a set carrying only the yield, and the inputs
            // are not saved.
            log.logString("Error calculating new smile", e.getMessage());
            newParameters = new SmileParameters(pp.getYield());
        }
        return newParameters;
    }

    /**
     * Weighted least-squares fit of smile value = base + k·delta, weighted by vega². It uses slope
     * k1 for delta ≤ 0 and slope k2 for delta > 0, both sharing one base. Points with a NaN smile
     * value are left out.
     */
    @NotNull
    private SmileParameters calculateOldSmileParameters(OptionSeriesMonthData osmd, VolatilityContext context,
                                                        PricingParameters pp, double forward_price,
                                                        double smile_high_limit, double smile_low_limit,
                                                        OptionsData optionsData) {
        // Too small a share of valid pairs gives NaN smile parameters with both limits at 0.
        if (smile_prices.available_quotes_ratio < context.getQuotesRatio()) {
            log.logSmile(osmd, smile_prices.available_quotes_ratio, context.getQuotesRatio());
            return new SmileParameters(pp.getYield());
        }

        double ddplus = 0;
        double ddminus = 0;
        double dplus = 0;
        double dminus = 0;
        double dsplus = 0;
        double dsminus = 0;
        double smile_sum = 0;
        double weight_sum = 0;
        for (int i = 0; i < optionsData.vols.length; i++) {
            double smile_value = OptionSeriesVolatility.getSmileValue(optionsData.vols[i]);
            double weight = optionsData.vegas[i] * optionsData.vegas[i];
            if (!Double.isNaN(smile_value)) {
                weight_sum += weight;
                smile_sum += smile_value * weight;
                double delta = OptionSeriesVolatility.getDelta(optionsData.strikes[i], forward_price);
                if (delta > 0) {
                    dplus += delta * weight;
                    ddplus += delta * delta * weight;
                    dsplus += delta * smile_value * weight;
                } else {
                    dminus += delta * weight;
                    ddminus += delta * delta * weight;
                    dsminus += delta * smile_value * weight;
                }
            }
        }
        // Setting the slope derivatives to zero gives k = (Σw·d·s − base·Σw·d) / Σw·d² for each
        // side. Putting both into the base equation gives this expression. If one side of the
        // forward has no points, its sums stay 0 and the result is NaN.
        double smile_base = (smile_sum - dsplus * dplus / ddplus - dsminus * dminus / ddminus) /
                (weight_sum - dplus * dplus / ddplus - dminus * dminus / ddminus);
        double smile_k1 = (dsminus - smile_base * dminus) / ddminus;
        double smile_k2 = (dsplus - smile_base * dplus) / ddplus;
        // k1 is capped at 0, and k2 is raised to at least k1.
        if (smile_k1 > 0)
            smile_k1 = 0;
        if (smile_k2 < smile_k1)
            smile_k2 = smile_k1;
        return new SmileParameters(pp.getYield(), smile_base, smile_k1, smile_k2,
                smile_high_limit, smile_low_limit,
                Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN);
    }

    /**
     * Strip estimate of variance: σ² = (2e^(rT)·Σ ΔK·Q(K)/K² − (F/K0 − 1)²) / T, where Q is
     * getPrice. Strikes with a NaN price are skipped, and ΔK is measured between the nearest
     * priced neighbours.
     */
    private static double calculateOSV(List<OptionPairData> option_pairs, Prices prices,
                                      int k0, double interest_rate, double years_to_expiration, double forward_price,
                                      PricingParameters pp, OptionsModel options_model) {
        double sum = 0;
        int current_index = 0;
        int prev_index = -1;
        while (current_index < option_pairs.size()) {
            double current_price = getPrice(prices, k0, current_index);
            if (Double.isNaN(current_price)) {
                current_index++;
                continue;
            }
            int next_index = current_index + 1;
            while (next_index < option_pairs.size() && Double.isNaN(getPrice(prices, k0, next_index)))
                next_index++;
            OptionPairData pair = option_pairs.get(current_index);
            double strike = pair.getCoercedStrike();
            sum += current_price * deltaStrike(option_pairs, prev_index, current_index, next_index) / (strike * strike);
            prev_index = current_index;
            current_index = next_index;
        }
        sum *= 2 * Math.exp(interest_rate * years_to_expiration);
        // k0 = -1 makes this NaN, and a negative radicand makes Math.sqrt return NaN. Both cases
        // fall back to the ATM implied volatility.
        double tmp = forward_price / (k0 < 0 ? Double.NaN : option_pairs.get(k0).getCoercedStrike()) - 1;
        double volatility = Math.sqrt((sum - tmp * tmp) / years_to_expiration);
        if (Double.isNaN(volatility)) {
            double put_vol = calculateIIV(pp, null, prices, prices.atm_index,
                    option_pairs.get(prices.atm_index), true, options_model);
            double call_vol = calculateIIV(pp, null, prices, prices.atm_index,
                    option_pairs.get(prices.atm_index), false, options_model);
            // Averages the put and call volatilities when both exist, otherwise uses whichever one
            // is not NaN.
            volatility = Double.isNaN(put_vol) ? call_vol : Double.isNaN(call_vol) ? put_vol : (call_vol + put_vol) / 2;
        }
        return roundPercent(volatility);
    }

    /**
     * Walks from just below k0 toward lower strikes. After two consecutive zero put bids, every
     * farther put price becomes NaN. The counter then stops updating, so the cut-off is final. The
     * low limit ends at the farthest strike before the cut-off that has a positive put bid and
     * ask.
     */
    private static double processPutBids(List<OptionPairData> option_pairs, Prices prices, int k0, double init) {
        double smile_low_limit = init;
        int zeros = 0;
        for (int i = k0 - 1; i >= 0; i--) {
            OptionPairData pair = option_pairs.get(i);
            if (zeros > 1) {
                prices.put_prices[i] = Double.NaN;
            } else {
                if (isValidPrices(pair.getPutBid(), pair.getPutAsk()))
                    smile_low_limit = pair.getCoercedStrike();
                if (prices.put_bids[i] == 0)
                    zeros++;
                else
                    zeros = 0;
            }
        }
        return smile_low_limit;
    }

    /**
     * Same as processPutBids, but for calls above k0, and it gives the high limit. With k0 = -1
     * the scan starts at the first strike.
     */
    private static double processCallBids(List<OptionPairData> option_pairs, Prices prices, int k0, double init) {
        double smile_high_limit = init;
        int zeros = 0;
        for (int i = k0 + 1; i < option_pairs.size(); i++) {
            OptionPairData pair = option_pairs.get(i);
            if (zeros > 1) {
                prices.call_prices[i] = Double.NaN;
            } else {
                if (isValidPrices(pair.getCallBid(), pair.getCallAsk()))
                    smile_high_limit = pair.getCoercedStrike();
                if (prices.call_bids[i] == 0)
                    zeros++;
                else
                    zeros = 0;
            }
        }
        return smile_high_limit;
    }

    /**
     * pp is shared and mutated, and every field the result depends on is reset here on each call.
     * The vol accuracy comes from the call symbol for both sides. Returns NaN for a NaN price or
     * when isValidForVolatility returns a non-null value.
     */
    @SuppressWarnings("Duplicates")
    private static double calculateIIV(PricingParameters pp, GreekSet greeks, Prices prices, int index,
                                       OptionPairData pair, boolean put, OptionsModel options_model) {
        double option_price = put ? prices.put_prices[index] : prices.call_prices[index];
        if (Double.isNaN(option_price))
            return Double.NaN;
        pp.setPut(put);
        pp.setEuropean(pair.isEuropeanOption());
        pp.setStrike(pair.getCoercedStrike());
        pp.setVolAccuracy(OptionsModel.getVolAccuracy(pair.getCallSymbol()));
        if (OptionsModel.isValidForVolatility(pp, option_price) != null)
            return Double.NaN;
        return options_model.impliedVolatility(pp, option_price, greeks);
    }

    /**
     * Uses the put below k0, the call above it, and the mean of both at k0. A NaN on either side
     * makes the k0 price NaN.
     */
    private static double getPrice(Prices prices, int k0, int i) {
        if (i == k0)
            return (prices.call_prices[i] + prices.put_prices[i]) / 2;
        if (i > k0)
            return prices.call_prices[i];
        return prices.put_prices[i];
    }

    static double getYearsToExpiration(OptionSeriesVolatility osv, long computationTime) {
        return getYearsToExpiration(getExpirationMillis(osv), computationTime);
    }

    static double getYearsToExpiration(OptionSeriesMonthData osmd, long computationTime) {
        return getYearsToExpiration(getExpirationMillis(osmd), computationTime);
    }

    /**
     * Uses 365-day years. Example: one day is 86,400,000 / 31,536,000,000 = 0.00274 years. The
     * floor keeps T positive for expired series, so divisions by T stay finite.
     */
    static double getYearsToExpiration(double expirationMillis, long computationTime) {
        // at least half an hour
        double delta = Math.max(expirationMillis - computationTime, 1.8E06);
        return delta / MILLIS_IN_YEAR;
    }

    private static PricingParameters createPricingParameters(double interest_rate, double underlying_price, double years_to_expiration, double implied_yield) {
        PricingParameters pp = new PricingParameters();
        pp.setInterestRate(interest_rate);
        pp.setYield(implied_yield);
        pp.setRootPrice(underlying_price);
        pp.setUnderlyingFactor(1.0);
        pp.setDaysToExpiration(years_to_expiration * DAYS_IN_YEAR);
        return pp;
    }

    /**
     * Scans from the top, so with ascending strikes it returns the highest strike strictly below
     * the forward. A forward at or below the lowest strike gives -1.
     */
    private static int findK0(List<OptionPairData> option_pairs, double forward_price) {
        for (int i = option_pairs.size() - 1; i >= 0; i--)
            if (forward_price > option_pairs.get(i).getCoercedStrike())
                return i;
        return -1; // in case when forward price does not exceed any strike
    }

    /**
     * Rounds to four decimals with halves going up, so 0.123456 becomes 0.1235. NaN stays NaN.
     */
    private static double roundPercent(double v) {
        return Math.floor(v * 10000 + 0.5) / 10000;
    }

    /**
     * A higher rank is preferred. A NaN volatility ranks lowest of all. Expirations within
     * MIN_EXPIRATION_DAYS of the computation day get zero or a negative penalty, below every later
     * expiration. Later expirations rank by nearness, then by penalty. Example: 30 days out with
     * penalty 0 gives Integer.MAX_VALUE - 30 and beats 31 days out, but 30 days out with penalty
     * 100 loses to 31 days out with penalty 0.
     */
    private static int getOsvRank(OptionSeriesVolatility osv, long computation_time) {
        if (Double.isNaN(osv.getImpliedVolatility()))
            return Integer.MIN_VALUE;
        int computation_day_id = Timing.GMT.getByTime(computation_time).day_id;
        if (osv.getExpirationDayId() <= computation_day_id + MIN_EXPIRATION_DAYS)
            return -getOsvRankPenalty(osv);
        int days_to_expiration = osv.getExpirationDayId() - computation_day_id;
        return Integer.MAX_VALUE - days_to_expiration - getOsvRankPenalty(osv);
    }

    /**
     * Lower is better. Example: SPC and DV both not 100 plus additional underlyings of length 5
     * give 100 + 100 + 205 = 405.
     */
    public static int getOsvRankPenalty(OptionSeriesVolatility osv) {
        int penalty = 0;
        if (osv.getSPC() != 100.0)
            penalty += 100;
        if (osv.getDV() != 100.0)
            penalty += 100;
        if (osv.getAdditionalUnderlyings() != null)
            penalty += 200 + osv.getAdditionalUnderlyings().length();
        return penalty;
    }

    private static long getExpirationMillis(OptionSeriesMonthData osmd) {
        return getExpirationMillis(osmd.getExpirationDayId(), osmd.getUnderlyingSymbol(), osmd.getSettlementType());
    }

    private static long getExpirationMillis(OptionSeriesVolatility osv) {
        return getExpirationMillis(osv.getExpirationDayId(), osv.getUnderlyingSymbol(), osv.getSettlementType());
    }

    /**
     * Day id 0 gives 0 millis, which the half-hour floor turns into a small positive T. Expiration
     * falls 30,600,000 ms (8.5 h) after the CST day start. For PM settlement of a non-futures
     * underlying it falls 54,900,000 ms (15.25 h) after.
     */
    private static long getExpirationMillis(int expirationDayId, String underlying, SettlementType settlementType) {
        if (expirationDayId == 0)
            return 0;
        long daytimeMillis = 30600000L;
        if (settlementType == SettlementType.PM && !SymbolUtil.isFuturesSymbol(underlying)) {
            daytimeMillis = 54900000L;
            // PM settlement uses the previous day.
            expirationDayId--;
        }
        return getExpirationMillis(expirationDayId, daytimeMillis);
    }

    private static long getExpirationMillis(int expirationDayId, long daytimeMillis) {
        return Timing.CST.getById(expirationDayId).day_start + daytimeMillis;
    }

    private static OptionSeriesVolatility createOSV(OptionSeriesMonthData osm, double implied_volatility, double implied_yield,
                                                    double smile_base, double smile_k1, double smile_k2,
                                                    double smile_low_limit, double smile_high_limit,
                                                    double alpha, double beta, double rho, double mu, double sigma) {
        return new OptionSeriesVolatility(osm.getUnderlyingSymbol(), osm.getExpirationDayId(), osm.getSettlementType(), osm.getSPC(),
                osm.getDV(), osm.getAdditionalInfo(),
                implied_volatility, implied_yield,
                smile_base, smile_k1, smile_k2,
                smile_low_limit, smile_high_limit,
                alpha, beta, rho, mu, sigma);
    }

    /**
     * Half the distance between the neighbouring strikes, or the full one-sided distance at either
     * end of the strip. Example: priced strikes 90, 95, 100 give 5 for 90, (100 − 90)/2 = 5 for
     * 95, and 5 for 100. A lone priced strike has no neighbours and contributes 0.
     */
    private static double deltaStrike(List<OptionPairData> strikes, int prev_index, int current_index, int next_index) {
        double m = 1. / 2;
        if (prev_index == -1) {
            prev_index = current_index;
            m = 1;
        }
        if (next_index >= strikes.size()) {
            next_index = current_index;
            m = 1;
        }
        if (prev_index == next_index)
            return 0;
        OptionPairData p1 = strikes.get(prev_index);
        OptionPairData p2 = strikes.get(next_index);
        return (p2.getCoercedStrike() - p1.getCoercedStrike()) * m;
    }

    private static VolatilityContext createVolatilityContext(double quotesRatio, double interestRate) {
        return new VolatilityContext.Builder()
                .setQuotesRatio(quotesRatio)
                .setGlobalInterestRate(interestRate)
                .setInterestRateCalculator(GlobalOptionSeriesParameterCalculator.getInstance())
                .setDividendYieldCalculator(GlobalOptionSeriesParameterCalculator.getInstance())
                .build();
    }

    protected static boolean isValidPrices(double bid, double ask) {
        // A zero or negative bid or ask makes the pair invalid.
        return bid > 0 && ask > 0;
    }

    protected static boolean shouldFilterOutConsecutiveZeroPrices() {
        return true;
    }

    private static boolean isValidPriceSizes(VolatilityContext vContext, double bid_size, double ask_size) {
        // The size test applies only when the context filters zero quote sizes.
        return !vContext.shouldFilterZeroQuoteSizes() || (bid_size != 0 && ask_size != 0);
    }
}
