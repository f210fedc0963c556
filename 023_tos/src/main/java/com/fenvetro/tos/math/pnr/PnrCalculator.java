package com.fenvetro.tos.math.pnr;

import com.fenvetro.logging.Logging;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginablePosition;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingUtil;
import com.fenvetro.margining.impl.ScenarioBasedMarginingResult;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.IPosition;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.OptionsModel;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.multicurrency.CurrencyConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.solvers.BrentSolver;
import org.apache.commons.math3.analysis.solvers.UnivariateSolver;
import org.apache.commons.math3.exception.MathIllegalArgumentException;
import org.apache.commons.math3.exception.TooManyEvaluationsException;

/**
 * Provides methods to calculate prices and when ranges for {@link IPosition}s
 */
public class PnrCalculator {
    private static final Logging log = Logging.getLogging(PnrCalculator.class);

    // 0.001 precision
    private static final int PRECISION_POWER = 3;
    /**
     * PRECISION is the Brent solver accuracy, the cache matching window and the zero tolerance of
     * the final check. Rounding uses PRECISION_POWER, so the two must change together.
     */
    private static final double PRECISION = Math.pow(0.1, PRECISION_POWER);

    // min is -1 to avoid negative underlying price
    private static final double LOWER_LIMIT = -1D;
    /**
     * Limits are relative changes of the underlying price. UnderlyingFunction adds 1 to its input,
     * so -1 means a price of zero and 2 means three times the current price.
     */
    private static final double UPPER_LIMIT = 2D;

    // We will divide [0..{@link PnrCalculator#UPPER_LIMIT} or {@link PnrCalculator#LOWER_LIMIT}] interval on slices.
    // and find zero point on each slice until positive or negative when range point is found.
    // We use this strategy because when value is not monotonically increased there could exists more than one zero point.

    // minimum slice length
    private static final double MINIMUM_SLICE = 0.01;
    // on each step slice length is multiplied by this ratio to find values between several points
    private static final double SLICE_GROWTH_RATIO = 1.5;
    // maximum number of function evaluations for the solver
    private static final int MAX_EVALUATIONS = 100;

    /**
     * The values are 0, 0.01, 0.025, 0.0475, 0.081, 0.132, 0.208, 0.322, 0.493, 0.749, 1.133 and
     * 1.71. They are shared by every call and never modified.
     */
    private static final List<Double> SLICE_LIST = generateSliceList();

    private PnrCalculator() {}

    /**
     * Method we use to calculate option prices for underlying
     *
     * @param parametersPreparer pricing parameters for underlying
     * @param context context for margining
     * @param liquidationValue the value we need to reach
     * @param position position we need the change range for
     * @param pricing margining pricing
     * @param coercedStrikeCalculator coerced strike calculator
     * @return PnrResult for the specified position (may have either lower, upper or both values not set)
     */
    public static PnrResult executeUnderlying(ScenarioBasedMarginingResult.BasicPricingParameters parametersPreparer,
                                              TosMarginingContext context, double liquidationValue, MarginablePosition position,
                                              MarginablePricing pricing, CoercedStrikeCalculator coercedStrikeCalculator) {
        PnrFunction function = new UnderlyingFunction(parametersPreparer, context, position, pricing, coercedStrikeCalculator);
        return solveFunction(function, new PnrResult(), liquidationValue);
    }

    public static Map<String, PnrResult> executeForexPnr(AccountSummary accountSummary, CurrencyConverter currencyConverter,
                                                         Collection<? extends IPosition> positions, InstrumentPricing pricing) {
        Map<String, PnrResult> result = new HashMap<>();
        for(IPosition position : positions) {
            // Each position gets its own calculator over the other non-empty forex positions.
            // Results are keyed by underlying symbol, so a later position with the same symbol
            // replaces an earlier one.
            List<? extends IPosition> nonEmptyPositions = retainNonEmptyForex(position, positions);
            ForexPnrCalculator pnrCalculator = new ForexPnrCalculator(accountSummary, currencyConverter, position,
                    nonEmptyPositions, pricing);
            result.put(position.getUnderlyingSymbol(), pnrCalculator.getPositionPnr());
        }
        return result;
    }

    public static PnrResult executeSinglePositionForexPnr(IPosition positionToCalc, AccountSummary accountSummary,
                                                          CurrencyConverter currencyConverter, Collection<? extends IPosition> otherPositions,
                                                          InstrumentPricing pricing) {
        List<? extends IPosition> nonEmptyPositions = retainNonEmptyForex(positionToCalc, otherPositions);
        ForexPnrCalculator pnrCalculator = new ForexPnrCalculator(accountSummary, currencyConverter, positionToCalc,
            nonEmptyPositions, pricing);
        return pnrCalculator.getPositionPnr();

    }

    private static List<? extends IPosition> retainNonEmptyForex(IPosition position, Collection<? extends IPosition> positions) {
        // The position is dropped by reference identity, so an equal but distinct object stays in
        // the list.
        return positions.stream()
            .filter(IPosition::isForex)
            .filter(p -> p != position) // drop positionToCalc
            .filter(p -> !p.isEmpty()) // to reduce calculations
            .collect(Collectors.toList());
    }

    private static <T extends PnrResult> T solveFunction(PnrFunction function, T result, double liqudationValue) {
        // The cache wraps the raw function before normalization, so it stores values without the
        // target. A new cache is made on each call, so nothing carries over between positions.
        function = new CachedFunction(function);
        if (liqudationValue <= 0) {
            // no price is found yet we should not has negative liqudations
            result.positivePercentage = 0;
            result.negativePercentage = 0;
        } else if (!function.hasShort() && liqudationValue > function.getMarketValue()) {
            // if condition is true than positive liquidation resides outside possible range, because we're buying positive liquidations,
            // therefore we get positive liquidation value by spending money, if liquidation is greater than market value is means that
            // there is an arbitrage on the moment so we ingnore PnR calculation in this case
        } else if (function.hasOption()) {
            // The normalized value is value(x) + liquidationValue - marketValue. Its root is the
            // price change at which the position value has dropped by liquidationValue from market
            // value.
            double target = liqudationValue - function.getMarketValue();
            PnrFunction normalizedFunction = new PnrNormalizedFunction(function, target);
            UnivariateSolver solver = new BrentSolver(PRECISION);
            // Slices start at 0 and widen outward, so the first root found is the one closest to
            // the current price. The last slice is [1.71, 2] because the final upper bound is
            // UPPER_LIMIT itself.
            for (int i = 0; i < SLICE_LIST.size(); i++) {
                double lower = SLICE_LIST.get(i);
                double upper = (i < SLICE_LIST.size() - 1) ?
                        Math.min(SLICE_LIST.get(i + 1), UPPER_LIMIT) : UPPER_LIMIT;

                result.positivePercentage = solve(solver, normalizedFunction, lower, upper);
                // we use upper >= UPPER_LIMIT instead of i >= SLICE_LIST.size() to eliminate once more same calculation
                if (upper >= UPPER_LIMIT || !Double.isNaN(result.positivePercentage)) {
                    break;
                }
            }
            // Here the bounds are clipped at 1 and then mirrored. The scan ends with the slice
            // [-1, -0.749], because SLICE_LIST value 1.133 is clipped to 1.
            for (int i = 0; i < SLICE_LIST.size(); i++) {
                double lower = SLICE_LIST.get(i);
                double upper = (i < SLICE_LIST.size() - 1) ?
                        Math.min(SLICE_LIST.get(i + 1), -LOWER_LIMIT) : -LOWER_LIMIT;

                result.negativePercentage = solve(solver, normalizedFunction, -upper, -lower);
                // we use -upper <= LOWER_LIMIT instead of i >= SLICE_LIST.size() to eliminate once more same calculation
                if (-upper <= LOWER_LIMIT || !Double.isNaN(result.negativePercentage)) {
                    break;
                }
            }
        } else {
            // Without options the value is linear in the price change, so the root is computed
            // directly. For liquidation 500, market value -1000 gives 0.5 and market value 1000
            // gives -0.5.
            double ratio = -(liqudationValue/function.getMarketValue());
            // A ratio outside the limits leaves that side unset. The ratio is never exactly 0,
            // because liquidationValue is positive here.
            if (ratio > 0 && ratio <= PnrCalculator.UPPER_LIMIT) {
                result.positivePercentage = ratio;
            }
            if (ratio < 0 && ratio >= PnrCalculator.LOWER_LIMIT) {
                result.negativePercentage = ratio;
            }
        }
        // If either side lies within 0.001 of zero, both sides are reported as 0, not just the
        // near-zero one.
        if (TosMath.compare(result.negativePercentage, 0, PnrCalculator.PRECISION) == 0
                || TosMath.compare(result.positivePercentage, 0, PnrCalculator.PRECISION) == 0) {
            result.positivePercentage = 0;
            result.negativePercentage = 0;
        } else {
            // Rounds with PRECISION_POWER (3) to match the solver accuracy.
            result.positivePercentage = TosMath.round(result.positivePercentage, PRECISION_POWER);
            result.negativePercentage = TosMath.round(result.negativePercentage, PRECISION_POWER);
        }
        return result;
    }

    private static double solve(UnivariateSolver solver, UnivariateFunction function, double lower, double upper) {
        // this method tests for the presence of roots of the range before evaluation
        // (none of the values may be NaN because any comparison with NaN is false)

        double intermediate = lower * 0.5 + upper * 0.5;
        // The NaN check must stay ahead of the sign test. Math.signum(NaN) is NaN, so the sign
        // products would compare false and let the slice through.
        if (!checkPreconditions(function, lower, intermediate, upper)) {
            return Double.NaN;
        }

        try {
            // The midpoint is the start value. BrentSolver brackets on whichever half shows a sign
            // change and throws a MathIllegalArgumentException subclass when neither does, which
            // ends up as NaN here.
            return solver.solve(MAX_EVALUATIONS, function, lower, upper, intermediate);
        } catch (MathIllegalArgumentException | TooManyEvaluationsException e) {
            log.error("Unexpected exception during evaluation", e);
            return Double.NaN;
        }
    }

    /**
     * This method check if two values in function have some roots in between
     *
     * @param function input function to check values
     * @param a the lower endpoint
     * @param d the middle point d = (a + b) / 2
     * @param b the upper endpoint
     * @return true if there may be a root between a and b
     */
    private static boolean checkPreconditions(UnivariateFunction function, double a, double d, double b) {
        // A slice is rejected only when a, d and b all share one sign. A zero at any point passes.
        // Two sign changes within one half are missed, which is why slices near zero are narrow.
        if (Double.isNaN(function.value(a)) || Double.isNaN(function.value(d)) || Double.isNaN(function.value(b))) {
            // a root can not be located if the function is undefined in any of the points
            return false;
        } else if (Math.signum(function.value(a)) * Math.signum(function.value(b)) > 0
                   && Math.signum(function.value(a)) * Math.signum(function.value(d)) > 0) {
            return false;
        }
        return true;
    }

    /**
     * This method will create slice list from 0 with growing step up to max of |UPPER_LIMIT| and |LOWER_LIMIT|
     *
     * @return result list
     */
    private static List<Double> generateSliceList() {
        List<Double> result = new ArrayList<>(12); // for default configuration we've got 12 elements
        double sliceWidth = MINIMUM_SLICE;
        double end = Math.max(Math.abs(UPPER_LIMIT), Math.abs(LOWER_LIMIT));
        double value = 0;
        // The loop stops at the first value above 2, so the last kept value (1.71) lies below the
        // limit. That is why solveFunction clamps the last upper bound to the limit.
        while (value <= end) {
            result.add(value);
            value += sliceWidth;
            sliceWidth *= SLICE_GROWTH_RATIO;
        }
        return result;
    }

    protected static class CachedFunction implements PnrFunction {
        private final PnrFunction function;

        private final SortedMap<Double, Double> valueMap = new TreeMap<>();

        public CachedFunction(PnrFunction function) {
            this.function = function;
        }

        @Override
        public double value(double input) {
            // The window [input - 0.001, input + 0.001) returns the value of its lowest cached
            // key. Nearby inputs therefore reuse an approximate value. This spares repeated
            // evaluations from checkPreconditions and the solver.
            SortedMap<Double,Double> subMap = valueMap.subMap(input - PRECISION, input + PRECISION);
            if (!subMap.isEmpty()) {
                return subMap.values().iterator().next();
            }
                double value = function.value(input);
                valueMap.put(input, value);
                return value;
        }

        @Override
        public double getMarketValue() {
            return function.getMarketValue();
        }

        @Override
        public boolean hasShort() {
            return function.hasShort();
        }

        @Override
        public boolean hasOption() {
            return function.hasOption();
        }

        @Override
        public String toString() {
            return "CachedFunction{" +
                   "valuesMap=" + valueMap +
                   ", function=" + function +
                   '}';
        }
    }

    protected interface PnrFunction extends UnivariateFunction {
        double getMarketValue();

        boolean hasShort();

        boolean hasOption();
    }

    protected static class UnderlyingFunction implements PnrFunction {
        private final ScenarioBasedMarginingResult.BasicPricingParameters pricingParametersPreparer;
        private final TosMarginingContext context;
        private final MarginablePosition position;
        private final MarginablePricing pricing;
        private final CoercedStrikeCalculator coercedStrikeCalculator;

        public UnderlyingFunction(ScenarioBasedMarginingResult.BasicPricingParameters pricingParametersPreparer,
                                  TosMarginingContext context, MarginablePosition position,
                                  MarginablePricing pricing, CoercedStrikeCalculator coercedStrikeCalculator) {
            this.context = context;
            this.position = position;
            this.pricing = pricing;
            this.pricingParametersPreparer = pricingParametersPreparer;
            this.coercedStrikeCalculator = coercedStrikeCalculator;
        }

        @Override
        public double value(double input) {
            double total = 0D;
            PricingParameters pricingParameters = new PricingParameters();
            // Converts the relative change to a price factor, for example 0.1 to 1.1 and -1 to 0.
            input += 1;
            for (int i = 0; i < position.getComponentCount(); i++) {
                double price;
                // Zero-quantity components add nothing. Skipping them also avoids option pricing
                // for legs that are flat.
                if (position.getCoercedComponentQuantity(i) == 0) {
                    continue;
                }

                Instrument instrument = (Instrument) position.getMarginableInstrument(i);
                double underlyingPrice = pricing.getUnderlyingPrice() * input;
                if (instrument.isOption()) {
                    // we operate underlying instrument price so we have to change it for option
                    pricingParameters.setRootPrice(pricing.getUnderlyingPrice());
                    pricingParametersPreparer.preparePricingParameters(context, pricingParameters, instrument, coercedStrikeCalculator);
                    pricingParameters.setRootPrice(underlyingPrice);
                    OptionsModel optionsModel = MarginingUtil.getOptionsModel(context, instrument);
                    price = ScenarioBasedMarginingResult.calculateOptionPrice(optionsModel, pricingParameters);
                } else {
                    price = underlyingPrice;
                }

                // For example, price 2.5, quantity 10, multiplier 100 and contract size 1 add
                // 2500.
                total += (price        // calculated price
                          * position.getCoercedComponentQuantity(i) // by quantity
                          * instrument.getMultiplier() // Multiply
                          / instrument.getContractSize());     // Divide
            }
            return total;
        }

        @Override
        public double getMarketValue() {
            return MarginingUtil.getPositionCost(position, pricing, true, true);
        }

        @Override
        public boolean hasShort() {
            for (int i = 0; i < position.getComponentCount(); i++) {
                if (position.getCoercedComponentQuantity(i) < 0) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean hasOption() {
            for (int i = 0; i < position.getComponentCount(); i++) {
                // Unlike value(), this also counts zero-quantity components.
                if (((Instrument) position.getMarginableInstrument(i)).isOption()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {
            return "UnderlyingFunction{" +
                   "position=" + position +
                   '}';
        }
    }

    protected static class PnrNormalizedFunction implements PnrFunction {
        private final PnrFunction function;
        private final double target;

        protected PnrNormalizedFunction(PnrFunction function, double target) {
            this.function = function;
            this.target = target;
        }

        @Override
        public double getMarketValue() {
            return value(0);
        }

        @Override
        public boolean hasShort() {
            return function.hasShort();
        }

        @Override
        public boolean hasOption() {
            return function.hasOption();
        }

        @Override
        public double value(double x) {
            return function.value(x) + target;
        }

        @Override
        public String toString() {
            return "PnrNormalizedFunction{" +
                   "target=" + target +
                   ", function=" + function +
                   '}';
        }
    }
}
