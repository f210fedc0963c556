/*
 * Turns analysis price rules into prices and prices instruments with greeks, all through static
 * methods that keep no state. calcPrice applies a rule's offset (dollar, percent, sigma or EPR) to
 * an initial price and rounds it to the tick size. calcOffset does the inverse, using a bisection
 * search for sigma offsets and a negative-price check for EPR offsets. priceInstrument prices an
 * option's underlying first, by calling itself, then prices the option through the argument's
 * options model. It scales the greeks by a beta weight factor, and weightPrice uses the same
 * factor to project the prices of non-option instruments.
 */
package com.fenvetro.tos.math.analysis;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.math.GreekSet;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.math.StockModel;
import com.fenvetro.tos.math.StockParameters;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.TosTimeUtil;

import java.util.Objects;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;

public final class Pricer {
    private Pricer() {}

    /**
     * Rounds half up to the nearest tick through floor(v / tick + 0.5). For example, with tick
     * 0.05, price 10.03 gives 200.6 + 0.5 = 201.1, floor 201, result 10.05.
     */
    public static double round(String symbol, double price) {
        double tickSize = SymbolUtil.getTickSize(symbol);
        return roundToTickSize(price, tickSize);
    }

    /**
     * A null symbolParameters leaves yield, volatility and root price as NaN, but interest and
     * days are still set. Volatility is the default plus the adjustment. fitInRange runs last, so
     * it sees every field filled.
     */
    public static StockParameters getStockParams(AnalysisParameters symbolParameters, double interest, double daysToExp) {
        StockParameters stock_param = new StockParameters();
        stock_param.setYield(symbolParameters == null ?
            Double.NaN : symbolParameters.getYield());
        stock_param.setVolatility(symbolParameters == null ?
            Double.NaN : symbolParameters.getVolDefault() + symbolParameters.getVolAdjustment());
        stock_param.setRootPrice(symbolParameters == null ?
            Double.NaN : symbolParameters.getPrice());
        stock_param.setInterestRate(interest);
        stock_param.setDaysToExpiration(daysToExp);
        stock_param.fitInRange();
        return stock_param;
    }

    /**
     * LOCKED mode returns the argument's own price without tick rounding. A missing instrument or
     * an unknown offset mode gives NaN. For PERCENT, initial 200 with offset 5 gives 200 * 1.05 =
     * 210, which is then rounded to the tick.
     */
    public static double calcPrice(AnalysisArgument argument, double initialPrice) {
        if (argument.getRule().getPriceMode() == AnalysisPriceRule.PriceMode.LOCKED) {
            return argument.getPrice();
        }
        Instrument ins = argument.getSymbolInstrument();
        if (ins == null) {
            return Double.NaN;
        }
        double result;
        double offset = argument.getRule().getOffset();
        switch (argument.getRule().getOffsetMode()) {
            case DOLLAR:
                result = initialPrice + offset;
                break;
            case PERCENT:
                result = initialPrice * (1 + offset / 100);
                break;
            case SIGMA:
                // Sigma mode does not use initialPrice. The price comes from the symbol
                // parameters' root price and volatility over the days from the calculation day to
                // the probability day.
                StockParameters params = getStockParams(argument);
                result = calcPriceWithSigmaOffset(offset, params, argument.getProbabilityType());
                break;
            case EPR:
                double eprUpper = argument.getSymbolParam().getEprUpper(ins);
                double eprLower = argument.getSymbolParam().getEprLower(ins);
                result = calcEprPrice(initialPrice, ins, offset, eprUpper, eprLower);
                break;
            default:
                result = Double.NaN;
        }
        return round(argument.getSymbol(), result);
    }

    /**
     * The sign of offset picks the upper or lower EPR, and only its absolute value is used.
     * Futures and forex scale linearly. Other types compound: initial 100, EPR 0.1 and offset 2
     * give 100 * 1.1^2 = 121, while offset -2 gives 100 * 0.9^2 = 81. An offset of zero returns
     * initialPrice.
     */
    public static double calcEprPrice(double initialPrice, @NotNull Instrument ins, double offset,
                                      double eprUpper, double eprLower) {
        double absEpr = offset >= 0 ? Math.abs(eprUpper) : Math.abs(eprLower);
        EprCalculationType type = EprCalculationType.getType(ins);
        if (type == EprCalculationType.FUTURES_FOREX) {
            return initialPrice * (1 + offset * absEpr);
        } else {
            return offset >= 0 ? initialPrice * Math.pow(1 + absEpr, offset) :
                initialPrice * Math.pow(1 - absEpr, Math.abs(offset));
        }
    }

    /**
     * Finds the offset that moves the initial price to the argument's price, rounded to
     * OFFSET_PRECISION decimals. It returns NaN for LOCKED rules and for a missing instrument.
     */
    public static double calcOffset(AnalysisArgument argument) {
        if (argument.getRule().getPriceMode() == AnalysisPriceRule.PriceMode.LOCKED) {
            return Double.NaN;
        }
        if (argument.getSymbolInstrument() == null) {
            return Double.NaN;
        }
        double offset;
        double initialPrice = getInitialPrice(argument);
        double targetPrice = argument.getPrice();
        switch (argument.getRule().getOffsetMode()) {
            case DOLLAR:
                offset = targetPrice - initialPrice;
                break;
            case PERCENT:
                // A zero initial price gives 0, which avoids dividing by zero. Initial 200 with
                // target 210 gives (1.05 - 1) * 100 = 5.
                offset = initialPrice == 0 ? 0 : ((targetPrice / initialPrice) - 1) * 100D;
                break;
            case SIGMA:
                StockParameters params = getStockParams(argument);
                // With no volatility or no days, a sigma offset is not searched for and comes back
                // as NaN.
                if (params.getVolatility() == 0 || params.getDaysToExpiration() == 0) {
                    offset = Double.NaN;
                } else {
                    offset = sigmaOffsetBinarySearch(targetPrice, params, argument.getProbabilityType(), argument.getSymbol());
                }
                break;
            case EPR:
                // The side is chosen by comparing the target with the initial price, which matches
                // the offset-sign rule in calcEprPrice.
                double absEpr = targetPrice >= initialPrice ?
                    Math.abs(argument.getSymbolParam().getEprUpper(argument.getSymbolInstrument())) :
                    Math.abs(argument.getSymbolParam().getEprLower(argument.getSymbolInstrument()));
                Instrument ins = argument.getSymbolInstrument();
                if (ins == null) {
                    return Double.NaN;
                }
                EprCalculationType type = EprCalculationType.getType(ins);
                if (type == EprCalculationType.FUTURES_FOREX) {
                    // Linear inverse: initial 100, target 110 and EPR 0.05 give 0.1 / 0.05 = 2.
                    offset = ((targetPrice / initialPrice) - 1) / absEpr;
                } else {
                    // Compounded inverse: going from 100 to 121 with EPR 0.1 gives ln 1.21 / ln
                    // 1.1 = 2. A downward move uses ln(1 - EPR) and negates the result.
                    offset = targetPrice >= initialPrice ?
                        Math.abs(Math.log(targetPrice / initialPrice) / Math.log(1 + absEpr)) :
                        -Math.abs(Math.log(targetPrice / initialPrice) / Math.log(1 - absEpr));
                }
                // The offset floored to two decimals is priced on a copy of the argument. If that
                // price is negative, the ceiled offset is returned instead. Both paths return
                // here, so the EPR case skips the final rounding.
                final double multiplier = Math.pow(10, OFFSET_PRECISION);
                final double offsetRoundedUp = Math.ceil(offset * multiplier) / multiplier;
                final double offsetRoundedDown = Math.floor(offset * multiplier) / multiplier;
                AnalysisArgument argumentRoundedDown = new AnalysisArgument(argument);
                argumentRoundedDown.setPriceRule(argument.getRule().withOffset(offsetRoundedDown));
                if (calcPrice(argumentRoundedDown, initialPrice) < 0) {
                    return offsetRoundedUp;
                } else {
                    return TosMath.round(offset, OFFSET_PRECISION);
                }
            default:
                offset = Double.NaN;
        }
        return TosMath.round(offset, OFFSET_PRECISION);
    }

    /**
     * Without symbol parameters the result is NaN. Forex uses the bid or the ask depending on the
     * projected position side, and every other symbol uses the parameter price.
     */
    public static double getInitialPrice(AnalysisArgument argument) {
        final AnalysisParameters symbolParam = argument.getSymbolParam();
        if (symbolParam == null) {
            return Double.NaN;
        }
        if (argument.isForex()) {
            if (isBidOrAsk(argument)) {
                return symbolParam.getBidPrice();
            }
            return symbolParam.getAskPrice();
        }
        return symbolParam.getPrice();
    }

    /**
     * Returns true (use the bid) when summed balances plus simulated trade quantities are
     * positive. When the projected quantity is exactly zero, the current position decides:
     * position 100 with trades of -100 projects 0, the position is positive, so the bid is used.
     * The assert requires a forex argument.
     */
    private static boolean isBidOrAsk(AnalysisArgument argument) {
        assert argument.isForex();
        double positionQty = 0.0;
        for (Balance bal : argument.getBalances()) {
            positionQty += bal.getBalance();
        }

        double tradeQty = 0.0;
        for (OrderData order : argument.getSimulatedTrades()) {
            tradeQty += order.getQuantity();
        }
        double projectedQty = positionQty + tradeQty;
        if (projectedQty == 0) {
            return positionQty > 0;
        }
        return projectedQty > 0;
    }

    /**
     * Beta weighting without a symbol, without symbol parameters, or with a NaN price makes the
     * whole result NaN. An option prices its underlying first against the root parameters. Every
     * other instrument gets delta 1, a price from weightPrice and a stressed volatility. In both
     * branches the greeks are scaled by the weight factor.
     */
    public static PriceVolatilityAndGreeks priceInstrument(AnalysisArgument argument, Instrument instrument,
                                             AnalysisParameters parameters,
                                             CoercedStrikeCalculator coercedStrikeCalculator) {
        if (argument.isBetaWeight() && (argument.getSymbol() == null || argument.getSymbolParam() == null ||
            Double.isNaN(getArgumentPrice(argument)))) {
            return PriceVolatilityAndGreeks.createNaN();
        }
        if (instrument.getType() == InstrumentType.OPTION) {
            PricingParameters fpp = new PricingParameters();
            fpp.setRootPrice(priceInstrument(
                    argument, instrument.getUnderlyingInstrument(), parameters.getRootParameters(),
                    coercedStrikeCalculator
                ).getPrice()
            );
            // A NaN underlying price stops here, before the options model is called.
            if (Double.isNaN(fpp.getRootPrice())) {
                return PriceVolatilityAndGreeks.createNaN();
            }
            // The root price is set beforehand. The returned volatility is read from fpp after
            // pricing.
            AnalysisPricingParametersPreparer.prepare(fpp, argument, instrument, parameters, coercedStrikeCalculator);
            GreekSet greeks = new GreekSet();
            double price = argument.getOptionsModel().priceOption(fpp, greeks);
            greeks.betaWeight(getWeightFactor(argument, instrument, parameters));
            return new PriceVolatilityAndGreeks(price, fpp.getVolatility(), greeks);
        } else {
            double price = weightPrice(argument, instrument, parameters);
            GreekSet greeks = new GreekSet();
            greeks.setDelta(1.0);
            greeks.betaWeight(getWeightFactor(argument, instrument, parameters));
            double vol = AnalysisAdjustedVolatilityCalculator.calculateStressedVolatility(
                instrument, price, parameters, argument.getCalculationDay(), argument.isStressMode());
            return new PriceVolatilityAndGreeks(price, vol, greeks);
        }
    }

    /**
     * For TOUCHING, the sign of the offset gives the direction, and zero counts as -1. The
     * probability passed is 1 minus StockModel.normal of the absolute offset. For any other type
     * the offset goes to getPriceByNormalValue unchanged.
     */
    private static double calcPriceWithSigmaOffset(double offset, StockParameters params,
        ProbabilityType probType) {
        if (probType == ProbabilityType.TOUCHING) {
            return StockModel.getPriceByTouchingProbability(params, offset > 0 ? 1 : -1,
                1 - StockModel.normal(Math.abs(offset)));
        } else {
            return StockModel.getPriceByNormalValue(params, offset);
        }
    }

    /**
     * The days between the calculation day and the probability day, counted in the default time
     * zone, become the days to expiration.
     */
    private static StockParameters getStockParams(AnalysisArgument argument) {
        int days = TosTimeUtil.daysBetween(argument.getCalculationDay(), argument.getProbabilityDay(), TimeZone.getDefault());
        return getStockParams(argument.getSymbolParam(), argument.getInterestRate(), days);
    }

    private static double roundToTickSize(double v, double tickSize) {
        return Math.floor(v / tickSize + 0.5) * tickSize;
    }

    /**
     * Bisects over sigma offsets from -10 to 10, treating the price as rising with the offset. If
     * the price at 10 is still below the target, 10 is returned; if the price at -10 is above it,
     * -10 is returned. The search stops when TosMath.compare reports the bounds equal at precision
     * 2 and the center price within one tick of the target, or after 100 iterations, when it
     * returns the current center.
     */
    private static double sigmaOffsetBinarySearch(double targetPrice, StockParameters params,
                                                    ProbabilityType probabilityType, String symbol) {
        double min = MIN_SIGMA_OFFSET_FOR_BINARY_SEARCH;
        double max = MAX_SIGMA_OFFSET_FOR_BINARY_SEARCH;

        final double mXPrice = calcPriceWithSigmaOffset(max, params, probabilityType);
        if (mXPrice < targetPrice) return max;

        double mNPrice = calcPriceWithSigmaOffset(min, params, probabilityType);
        if (mNPrice > targetPrice) return min;

        int iteration = 0;
        while (true) {
            double center = (min + max) / 2;
            if (++iteration > MAX_ITERATIONS_FOR_BINARY_SEARCH) {
                return center;
            }
            double fCenter = calcPriceWithSigmaOffset(center, params, probabilityType);
            if (TosMath.compare(min, max, 2) == 0 && TosMath.compare(fCenter, targetPrice,
                SymbolUtil.getTickSize(symbol)) == 0) {
                return center;
            } else if (fCenter < targetPrice) {
                min = center;
            } else {
                max = center;
            }
        }
    }

    /**
     * The same symbol gives the argument price. A product argument gives the argument price for
     * its active future, or else applies the argument's rule to this instrument's own price. Beta
     * weighting shifts the instrument's price by the argument's move times the weight factor,
     * clamped at 0: price 50, a move from 100 to 110 and factor 0.5 give 55.
     */
    private static double weightPrice(AnalysisArgument argument, Instrument weightedInstrument,
                                     AnalysisParameters weightedParams) {
        if (Objects.equals(argument.getSymbol(), weightedInstrument.getSymbol())) {
            return getArgumentPrice(argument);
        }
        if (argument.isProduct() && Objects.equals(argument.getSymbol(), weightedInstrument.getProductSymbol())) {
            return isActiveFuture(argument, weightedInstrument) ? getArgumentPrice(argument) : calcPrice(argument, weightedParams.getPrice());
        }
        if (argument.isBetaWeight()) {
            return Math.max(0, weightedParams.getPrice() + ((getArgumentPrice(argument) - argument.getSymbolParam().getPrice()) *
                getWeightFactor(argument, weightedInstrument, weightedParams)));
        }
        return weightedParams.getPrice();
    }

    /**
     * A NaN argument price falls back to the symbol parameter price, so symbol parameters must be
     * present in that case.
     */
    private static double getArgumentPrice(AnalysisArgument argument) {
        if (Double.isNaN(argument.getPrice())) {
            return argument.getSymbolParam().getPrice();
        }
        return argument.getPrice();
    }

    /**
     * Returns 1 unless beta weighting applies to a different, non-active, non-futures-pair
     * instrument. Otherwise it returns the ratio of price times beta: 50 * 1.2 = 60 over 400 * 1 =
     * 400 gives 0.15.
     */
    private static double getWeightFactor(AnalysisArgument argument, Instrument weightedInstrument,
                                          AnalysisParameters weightedParams) {
        if (!argument.isBetaWeight()) {
            return 1D;  // doesn't change anything
        }
        if (argument.getSymbol() == null || argument.getSymbol().equals(weightedInstrument.getSymbol()) ||
            isActiveFuture(argument, weightedInstrument)) {
           return 1D;
        }

        if (SymbolUtil.isFuturesSymbol(argument.getSymbol()) && weightedInstrument.isFuture()) {
           return 1D;
        }

        return ((weightedParams.getPrice() * weightedParams.getBeta()) /
            (argument.getSymbolParam().getPrice() * argument.getSymbolParam().getBeta()));
    }

    /**
     * True when the argument instrument's reference symbol equals the weighted instrument's
     * symbol. Without an instrument it is false.
     */
    private static boolean isActiveFuture(AnalysisArgument argument, Instrument weightedInstrument) {
        if (argument.getSymbolInstrument() == null) {
            return false;
        }
        return Objects.equals(argument.getSymbolInstrument().getRefSymbol(), weightedInstrument.getSymbol());
    }

    /**
     * Decimal places kept for offsets returned by calcOffset.
     */
    private static final int OFFSET_PRECISION = 2;

    /**
     * Bounds of the sigma search. Prices outside the range they span get clamped to one of the
     * bounds.
     */
    private static final double MIN_SIGMA_OFFSET_FOR_BINARY_SEARCH = -10;
    private static final double MAX_SIGMA_OFFSET_FOR_BINARY_SEARCH = 10;
    private static final int MAX_ITERATIONS_FOR_BINARY_SEARCH = 100;
}
