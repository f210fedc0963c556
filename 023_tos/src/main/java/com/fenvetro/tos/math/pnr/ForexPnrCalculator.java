/*
 * Computes a PnR result for one forex position by solving a linear equation in the pair's price,
 * built from account cash, the P/L of the other forex positions and the position's own open cost,
 * with unrealized P/L deducted throughout. The constructor wraps the given converter and pricing
 * in caching layers that every later call shares. getPositionPnr picks one of three calculations
 * by comparing the account's forex currency with the pair's first currency and with the position
 * currency. Each calculation divides a cost term by a weight term to get a PnR price. It reports
 * that price as a fraction of the current close price, in a one-sided PnrResult or a reached or
 * unreachable marker.
 */
package com.fenvetro.tos.math.pnr;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.IPosition;
import com.fenvetro.tos.data.forex.plcalculation.ForexPLCalculator;
import com.fenvetro.tos.data.forex.plcalculation.ForexPLType;
import com.fenvetro.tos.data.forex.util.ForexUtil;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.math.CachingInstrumentPricing;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.multicurrency.CachingCurrencyConverter;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.multicurrency.MarkupCurrencyConverter;

import java.util.ArrayList;
import java.util.Collection;

import static com.fenvetro.tos.math.TosMath.isPositive;
import static com.fenvetro.tos.math.TosMath.isZero;
import static java.lang.Double.isFinite;

/**
 * Holds state for a single position and its account. The objects are fixed at construction, so a
 * new instance is needed when positions or prices change.
 */
class ForexPnrCalculator {

    private final AccountSummary summary;
    private final IPosition position;
    /**
     * Currency of the forex account; all cash and P/L sums are converted into it.
     */
    private final Currency forexBaseCurrency;
    /**
     * Currency the position reports P/L in; getPositionPnr treats it as the pair's second
     * currency.
     */
    private final Currency positionBaseCurrency;
    private final Currency positionFirstCurrency;

    /**
     * Shared by every conversion to forexBaseCurrency, so repeated rate lookups for one currency
     * go through the same cache.
     */
    private final MarkupCurrencyConverter markupConverter;
    private final InstrumentPricing pricing;
    /**
     * Other forex positions; every method that reads them splits them by currency or sums their
     * P/L.
     */
    private final Collection<? extends IPosition> forexPositions;

    ForexPnrCalculator(AccountSummary accountSummary,
                       CurrencyConverter currencyConverter,
                       IPosition forexPosition,
                       Collection<? extends IPosition> otherForexPositions,
                       InstrumentPricing pricing)
    {
        position = forexPosition;
        summary = accountSummary;
        // Caching sits under the markup layer, so each markup conversion reuses cached base rates.
        CachingCurrencyConverter cachingConverter = new CachingCurrencyConverter(currencyConverter);
        markupConverter = new MarkupCurrencyConverter(cachingConverter);
        this.pricing = new CachingInstrumentPricing(pricing);
        forexBaseCurrency = accountSummary.getForexCurrency();
        positionBaseCurrency = forexPosition.getCurrency();
        positionFirstCurrency = ForexUtil.getFirstCurrencyInPair(forexPosition.getUnderlyingInstrument());
        forexPositions = otherForexPositions;
    }

    /**
     * Example: for a EUR/USD position, a EUR account takes the reversed branch, a USD account
     * takes the direct branch and a GBP account takes the no-correlation branch.
     */
    PnrResult getPositionPnr() {
        if (positionFirstCurrency != forexBaseCurrency) {
            // not converting rates
            if (positionBaseCurrency == forexBaseCurrency) {
                // forexBaseCurrency equals to instrumentSecondCurrency
                return calculatePnrDirectConversionRate();
            } else {
                // Neither pair currency is the account currency, so no other position's P/L moves
                // with this pair's price.
                return calculatePnrNoCorrelatedPositions();
            }
        } else {
            // forexBaseCurrency equals to instrumentFirstCurrency,
            // need to calculate reversed conversion rate
            return calculatePnrReversedConversionRate();
        }
    }

    /**
     * Here the account currency is the pair's first currency, so the unknown price sits in the
     * weight (cash, P/L of positions in other currencies and the marked-up quantity), not only in
     * the cost. Bid-side and ask-side markups give two candidate prices, which are tested in
     * order.
     */
    private PnrResult calculatePnrReversedConversionRate() {
        double openedQuantity = position.getBalance(0).getBalance(); // all quantity is opened
        boolean isLongPosition = TosMath.isPositive(openedQuantity);
        double positionOpenPrice = getOpenPrice(position);

        // calculating xWeight and dependentCost
        double xWeight = 0.;
        // Cash enters the weight rather than the cost because, in this branch, it is held in the
        // pair's first currency.
        xWeight += summary.getForexAccountData().getCash();
        // Form two collections of positions that are/are not correlated with current position.
        // This is needed to account for their cash delta
        Collection<IPosition> positionsNotCorrelatedRates = new ArrayList<>();
        Collection<IPosition> positionsWithCorrelatedRates = new ArrayList<>();
        for (IPosition otherPosition : forexPositions) {
            // group positions by their rates correlation
            if (otherPosition.getCurrency() == positionBaseCurrency) {
                positionsWithCorrelatedRates.add(otherPosition);
            } else {
                positionsNotCorrelatedRates.add(otherPosition);
            }
        }
        xWeight += calculateTotalPl(positionsNotCorrelatedRates);

        double xWeightBidMarkup = xWeight;
        double xWeightAskMarkup = xWeight;
        // The quantity is scaled by the absolute unit markup factor, so its sign, long or short,
        // carries into the weight. With cash 100, no other positions, quantity 1000 and a factor
        // of 1, the weight is 1100.
        xWeightBidMarkup += markupWithBid(positionBaseCurrency, openedQuantity);
        // Rounding to six places keeps tiny leftovers from making the weight look nonzero in the
        // sign checks below.
        xWeightBidMarkup = TosMath.round6(xWeightBidMarkup);
        xWeightAskMarkup += markupWithAsk(positionBaseCurrency, openedQuantity);
        xWeightAskMarkup = TosMath.round6(xWeightAskMarkup);

        double dependentCost = 0.; // in USD, initially
        // we deduct upl from dependent cost because PnR is mainly interested in only FPL + CASH (no UPL)
        dependentCost -= markupConvertedAmount(positionBaseCurrency, upl(position));
        for (IPosition otherPosition : positionsWithCorrelatedRates) {
            double fpl = otherPosition.getPLOpen(pricing);
            double markupedFpl = markupConvertedAmount(positionBaseCurrency, fpl);
            // we deduct upl from dependent cost because PnR is mainly interested in only FPL + CASH (no UPL)
            double markupedUpl = markupConvertedAmount(positionBaseCurrency, upl(otherPosition));
            // Both FPL and UPL of correlated positions are subtracted, so their UPL is removed
            // along with their FPL.
            dependentCost -= markupedFpl + markupedUpl; // in position currency
        }

        double dependentCostBidMarkup = dependentCost;
        double dependentCostAskMarkup = dependentCost;

        // Continuing the example with open price 1.2 and factor 1, the cost becomes 1200 and the
        // bid-side price is 1200 / 1100, about 1.0909.
        dependentCostBidMarkup += markupWithBid(positionBaseCurrency, openedQuantity * positionOpenPrice);
        dependentCostAskMarkup += markupWithAsk(positionBaseCurrency, openedQuantity * positionOpenPrice);

        double currentPrice = getClosePrice(isLongPosition, position);

        // A zero weight makes this infinite or NaN, which the isFinite checks and fallbacks below
        // handle.
        double pnrPriceBidMarkup = dependentCostBidMarkup / xWeightBidMarkup;
        double pnrPriceAskMarkup = dependentCostAskMarkup / xWeightAskMarkup;

        // The bid-side price counts only when positive, finite and on the profitable side of the
        // open price: at or above it for a long, at or below it for a short.
        boolean bidMarkupPnrReacheable =
                isPositive(pnrPriceBidMarkup) && isFinite(pnrPriceBidMarkup) &&
                        (isLongPosition && pnrPriceBidMarkup >= positionOpenPrice ||
                                !isLongPosition && pnrPriceBidMarkup <= positionOpenPrice
                        );

        // The ask-side test uses the opposite side of the open price from the bid-side test.
        boolean askMarkupPnrReacheable =
                isPositive(pnrPriceAskMarkup) && isFinite(pnrPriceAskMarkup) &&
                        (isLongPosition && pnrPriceAskMarkup <= positionOpenPrice ||
                                !isLongPosition && pnrPriceAskMarkup >= positionOpenPrice
                        );

        if (isZero(pnrPriceAskMarkup) && isZero(pnrPriceBidMarkup)) {
            return PnrResult.cannotBeReached();
        }

        // A positive weight gives a negative-edge result, and a zero or negative weight gives a
        // positive-edge result.
        if (bidMarkupPnrReacheable) {
            double pnrDeviation = (pnrPriceBidMarkup - currentPrice) / currentPrice;
            return isPositive(xWeightBidMarkup)
                    ? PnrResult.oneSidedNegativeEdge(pnrDeviation)
                    : PnrResult.oneSidedPositiveEdge(pnrDeviation);
        } else if (askMarkupPnrReacheable) {
            double pnrDeviation = (pnrPriceAskMarkup - currentPrice) / currentPrice;
            return isPositive(xWeightAskMarkup)
                    ? PnrResult.oneSidedNegativeEdge(pnrDeviation)
                    : PnrResult.oneSidedPositiveEdge(pnrDeviation);
        } else {
            // Neither candidate qualified. The signs of the price and weight then decide: a
            // negative price with a positive weight becomes an infinite positive edge, with a
            // negative weight already reached, and with a zero weight unreachable.
            if (TosMath.isNegative(pnrPriceBidMarkup)) {
                if (isPositive(xWeightBidMarkup)) {
                    return PnrResult.oneSidedPositiveEdge(Double.POSITIVE_INFINITY);
                } else if (TosMath.isNegative(xWeightBidMarkup)) {
                    return PnrResult.alreadyReached();
                } else {
                    return PnrResult.cannotBeReached();
                }
            }

            // An infinite price comes from a nonzero cost divided by a zero weight.
            if (pnrPriceBidMarkup == Double.POSITIVE_INFINITY) {
                return PnrResult.alreadyReached();
            }

            if (TosMath.isNegative(pnrPriceAskMarkup)) {
                if (isPositive(xWeightAskMarkup)) {
                    return PnrResult.oneSidedPositiveEdge(Double.POSITIVE_INFINITY);
                } else if (TosMath.isNegative(xWeightAskMarkup)) {
                    return PnrResult.alreadyReached();
                } else return PnrResult.cannotBeReached();
            }

            if (pnrPriceAskMarkup == Double.POSITIVE_INFINITY) {
                return PnrResult.alreadyReached();
            }

            // No rule matched, so the result carries NaN in both fields.
            return new PnrResult(Double.NaN, Double.NaN);
        }
    }

    /**
     * The account currency is the pair's second currency, so the equation is quantity-weighted
     * price = cost. Example: quantity 1000, open price 1.2, cash 100, zero UPL and no other
     * positions give cost 1100 and price 1.1. With a bid of 1.15 the deviation is about -0.0435, a
     * negative edge.
     */
    private PnrResult calculatePnrDirectConversionRate() {
        double openedQuantity = this.position.getBalance(0).getBalance(); // all quantity is opened
        boolean isLongPosition = TosMath.isPositive(openedQuantity);

        // calculating xWeight and independentCost
        double xWeight = openedQuantity;    // in first pair currency, initially

        // Form two collections of positions that are/are not correlated with current position.
        // This is needed to account for their cash delta
        Collection<IPosition> positionsNotCorrelatedRates = new ArrayList<>();
        Collection<IPosition> positionsWithCorrelatedRates = new ArrayList<>();
        for (IPosition otherPosition : forexPositions) {
            // group positions by their rates correlation
            if (otherPosition.getCurrency() == positionFirstCurrency) {
                positionsWithCorrelatedRates.add(otherPosition);
            } else {
                positionsNotCorrelatedRates.add(otherPosition);
            }
        }

        for (IPosition position : positionsWithCorrelatedRates) {
            double fpl = position.getPLOpen(pricing);
            double fplAdjusted = markupConvertedAmount(positionFirstCurrency, fpl);
            double uplAdjusted = markupConvertedAmount(positionFirstCurrency, upl(position));
            xWeight += fplAdjusted + uplAdjusted;
        }

        double independentCost = 0.;    //in USD, initially
        independentCost += openedQuantity * getOpenPrice(this.position);
        // we deduct upl from independent cost because PnR is mainly interested in only FPL + CASH (no UPL)
        independentCost -= upl(this.position); // upl in USD
        // Cash is subtracted from the cost, so more cash lowers the PnR price of a long position.
        independentCost -= summary.getForexAccountData().getCash(); // cash not represented at other positions
        // account and substitute other positions plus deduct their UPL as well
        independentCost -= calculateTotalPl(positionsNotCorrelatedRates);

        // A zero weight means no price can change the balance, so only the sign of the cost
        // decides.
        if (isZero(xWeight)) {
            return pnrIndependentFromPrice(independentCost);
        }

        double pnrPrice = independentCost / xWeight;
        double currentPrice = getClosePrice(isLongPosition, this.position);
        double percentDeviation = (pnrPrice - currentPrice) / currentPrice;
        return isPositive(xWeight)
                ? PnrResult.oneSidedNegativeEdge(percentDeviation)
                : PnrResult.oneSidedPositiveEdge(percentDeviation);
    }

    /**
     * A cost of zero or below is already covered and counts as reached; any positive cost cannot
     * be reached.
     */
    private static PnrResult pnrIndependentFromPrice(double independentCost) {
        if (isPositive(independentCost) || isZero(independentCost)) {
            return PnrResult.alreadyReached();
        } else {
            return PnrResult.cannotBeReached();
        }
    }

    /**
     * Here neither pair currency is the account currency. Every other position's P/L is therefore
     * a fixed amount, and only this position's cost and quantity are converted into the account
     * currency, once at bid-side and once at ask-side markup.
     */
    private PnrResult calculatePnrNoCorrelatedPositions() {
        double openQuantity = position.getBalance(0).getBalance(); // all quantity is opened
        boolean isLongPosition = TosMath.isPositive(openQuantity);
        double positionOpenPrice = getOpenPrice(position);

        // calculating xWeight and independentCost
        double fixedCost = 0.;  // in USD, initially
        fixedCost -= summary.getForexAccountData().getCash(); // cash not represented at other positions account
        // we deduct upl from independent cost because PnR is mainly interested in only FPL + CASH (no UPL)
        fixedCost -= convertToBaseAdjusted(positionBaseCurrency, upl(position));
        // All other positions go into the fixed cost, since none share this pair's price.
        fixedCost -= calculateTotalPl(forexPositions);

        // With zero quantity, dividing by the converted quantity would fail, so the sign of the
        // fixed cost decides.
        if (isZero(openQuantity)) {
            return pnrIndependentFromPrice(fixedCost);
        }

        double pnrPriceBidMarkup = fixedCost;
        double pnrPriceAskMarkup = fixedCost;

        pnrPriceBidMarkup += convertWithBidMarkup(positionBaseCurrency, openQuantity * positionOpenPrice);
        // Dividing by the converted quantity turns the currency-adjusted cost back into a price in
        // the pair's quote currency.
        pnrPriceBidMarkup /= convertWithBidMarkup(positionBaseCurrency, openQuantity);

        pnrPriceAskMarkup += convertWithAskMarkup(positionBaseCurrency, openQuantity * positionOpenPrice);
        pnrPriceAskMarkup /= convertWithAskMarkup(positionBaseCurrency, openQuantity);

        double currentPrice = getClosePrice(isLongPosition, position);
        // A long position uses the bid-side price when it lies above the open price and the
        // ask-side price otherwise. A short position mirrors this, and only its edge direction
        // differs.
        if (isLongPosition) {
            if (pnrPriceBidMarkup > positionOpenPrice) { // always in quote currency
                return PnrResult.oneSidedNegativeEdge((pnrPriceBidMarkup - currentPrice) / currentPrice);
            } else {
                return PnrResult.oneSidedNegativeEdge((pnrPriceAskMarkup - currentPrice) / currentPrice);
            }
        } else {
            if (pnrPriceBidMarkup < positionOpenPrice) { // always in quote currency
                return PnrResult.oneSidedPositiveEdge((pnrPriceBidMarkup - currentPrice) / currentPrice);
            } else {
                return PnrResult.oneSidedPositiveEdge((pnrPriceAskMarkup - currentPrice) / currentPrice);
            }
        }
    }

    /**
     * Adds FPL and UPL of each position, each converted from its own currency into the account
     * currency with markup. An empty collection gives 0.
     */
    private double calculateTotalPl(Collection<? extends IPosition> forexPositions) {
        double pl = 0;
        for (IPosition position : forexPositions) {
            double fpl = position.getPLOpen(pricing);
            double fplAdjusted = convertToBaseAdjusted(position.getCurrency(), fpl);
            double uplAdjusted = convertToBaseAdjusted(position.getCurrency(), upl(position));
            pl += fplAdjusted + uplAdjusted;
        }
        return pl;
    }

    private double markupWithBid(Currency positionCurrency, double amount) {
        // Scales by the absolute markup factor for one unit, so the caller's amount keeps its
        // sign. It differs from markupWithAsk only in the sign of that unit.
        return amount * Math.abs(markupConverted(summary, positionCurrency, 1.0));
    }

    private double markupWithAsk(Currency positionCurrency, double amount) {
        return amount * Math.abs(markupConverted(summary, positionCurrency, -1.0));
    }

    private double convertWithBidMarkup(Currency source, double amount) {
        // Uses the absolute per-unit conversion rate from source to the account currency under the
        // account's financing profile, times amount, so a short quantity stays negative.
        return amount * Math.abs(markupConverter.convert(source,
                forexBaseCurrency,
                summary.getFinancingProfile(),
                1.0));
    }

    private double convertWithAskMarkup(Currency source, double amount) {
        return amount * Math.abs(markupConverter.convert(source,
                forexBaseCurrency,
                summary.getFinancingProfile(),
                -1.0));
    }

    private double markupConvertedAmount(Currency positionCurrency, double convertedAmount) {
        return markupConverted(summary, positionCurrency, convertedAmount);
    }

    private double convertToBaseAdjusted(Currency currency, double amount) {
        return markupConverter.convert(currency, forexBaseCurrency, summary.getFinancingProfile(), amount);
    }

    /**
     * The converter is built anew on each call with a rate fixed at 1.0 for every pair, so no
     * exchange rate enters the result. It bypasses the shared caching converter.
     */
    public double markupConverted(AccountSummary accountSummary, Currency source, double convertedAmount) {
        return new MarkupCurrencyConverter((s, t) -> 1.0).convert(source, convertedAmount, accountSummary);
    }

    private double upl(IPosition position) {
        // calculate() must run before get(), and each call builds a fresh calculator for the given
        // position.
        ForexPLCalculator calculator = new ForexPLCalculator(position, summary);
        calculator.calculate();
        return calculator.get(ForexPLType.UNREALIZED);
    }

    private static double getOpenPrice(IPosition position) {
        // Reads only balance entry 0, which the callers treat as holding the whole open quantity.
        return position.getBalance(0).getOpenPrice();
    }

    private double getClosePrice(boolean longPosition, IPosition position) {
        // A long position is valued at the bid and a short position at the ask. Callers pass false
        // for zero quantity, so zero is priced at the ask.
        return longPosition
                ? pricing.getBidPrice(position.getUnderlyingInstrument())
                : pricing.getAskPrice(position.getUnderlyingInstrument());
    }
}
