/*
 * Estimates account net liquidation value at a list of simulated prices for one underlying, using
 * the account that the TDA margin result reports as current. calculateNetLiqOnEPR first scans that
 * account's positions on the given cusip and stores three things in fields: their summed current
 * market value, the option positions and the non-option position. calculateInternal then reads
 * those fields for each price. At each price the underlying is revalued, options are repriced with
 * the options model, and the change against the current market value is converted and added to the
 * account's liquidation value.
 */
package com.fenvetro.tos.math.netliq;

import com.ameritrade.jasom.margins.service.domain.AbstractOption;
import com.ameritrade.jasom.margins.service.domain.Account;
import com.ameritrade.jasom.margins.service.domain.Forex;
import com.ameritrade.jasom.margins.service.domain.MarginResult;
import com.ameritrade.jasom.margins.service.domain.Position;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.IPosition;
import com.fenvetro.tos.data.TDAMarginWrapper;
import com.fenvetro.tos.data.forex.financing.profile.FinancingProfile;
import com.fenvetro.tos.data.forex.financing.profile.FinancingProfileMarkups;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.math.OptionsModel;
import com.fenvetro.tos.math.PositionMarginContext;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.tda.margin.mapping.MLSecurityMapper;
import com.fenvetro.tos.tda.margin.mapping.enums.MLTradingType;
import com.fenvetro.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class TDANetLiqCalculator implements NetLiqCalculator {
    private final PositionMarginContext pmc;
    private final Account account;

    /**
     * Option positions on the scanned cusip; cleared and refilled by each calculateNetLiqOnEPR
     * call.
     */
    private final Collection<Position> options = new ArrayList<Position>();
    /**
     * The non-option position on the scanned cusip, or null when none matched; if several match,
     * the last one scanned is kept.
     */
    private Position underlying;
    private double liqudationValue;
    private double currentMarketValue;
    /**
     * Starts as the converter whose rate is always 1. getMarketValue(Position) replaces it each
     * time it values a Forex position, and the last one built is applied to every price point.
     */
    private PriceConverter priceConverter = PriceConverter.DEFAULT_CONVERTER;

    public TDANetLiqCalculator(PositionMarginContext pmc) {
        TDAMarginWrapper tdaMarginWrapper = pmc.getWrapper();
        CoercedStrikeCalculator coercedStrikeCalculator = pmc.getAccountMarginContext().getCoercedStrikeCalculator();

        MarginResult marginResult;
        // The trading type passed to the wrapper follows the position's underlying instrument:
        // futures first, then forex, and securities for everything else.
        if (pmc.getPosition().getUnderlyingInstrument().isFuture()) {
            marginResult = tdaMarginWrapper.getMarginResult(MLTradingType.FUTURES, coercedStrikeCalculator);
        } else if (pmc.getPosition().getUnderlyingInstrument().isForex()) {
            marginResult = tdaMarginWrapper.getMarginResult(MLTradingType.FOREX, coercedStrikeCalculator);
        } else {
            marginResult = tdaMarginWrapper.getMarginResult(MLTradingType.SECURITIES, coercedStrikeCalculator);
        }
        this.pmc = pmc;
        // Positions and liquidation value come from the current account, not from the projected
        // one that TheoNetLiqCalculator reads.
        this.account = marginResult.getCurrentAccount();
    }

    @Override
    public List<Double> calculateNetLiq(IPosition position, List<Double> pricePoints) {
        // underlying cusip (to calculate NetLiq on positions with the same underlying)
        String underlyingCusip = MLSecurityMapper.getMLCusip(position.getUnderlyingInstrument());

        return calculateNetLiqOnEPR(underlyingCusip, pricePoints);
    }

    /**
     * Returns NetLiq on EPR for two price points (min and max).
     */
    public Pair<Double, Double> calculateNetLiqOnEPR(String underlyingCusip, double lowerPrice, double upperPrice) {
        // Both prices go through the list version, so the pair holds the lower price's result
        // first and the upper price's result second.
        List<Double> result = calculateNetLiqOnEPR(underlyingCusip, Arrays.asList(lowerPrice, upperPrice));
        return new Pair<Double, Double>(result.get(0), result.get(1));
    }

    /**
     * Returns NetLiq on EPR for all the price points in the list
     *
     * @param underlyingCusip underlying cusip for all the positions to consider
     * @param pricePoints list of underlying's simulated prices
     */
    public List<Double> calculateNetLiqOnEPR(String underlyingCusip, List<Double> pricePoints) {
        List<Position> positions = account.getPositions();
        options.clear();
        underlying = null;

        // Reloaded on every call, so each result starts from the account's current liquidation
        // value and a zero market-value sum.
        liqudationValue = account.getAccountBalance().getLiquidationValue();
        currentMarketValue = 0;
        for (Position position : positions) {
            // A position counts when its security's main underlying cusip equals the requested
            // one; options and the underlying both add to currentMarketValue before being sorted.
            if (position.getSecurity().getMainUnderlyingSecurity().getCusip().equals(underlyingCusip)) {
                currentMarketValue += getMarketValue(position);
                if (position.getSecurity().isOption()) {
                    options.add(position);
                } else {
                    underlying = position;
                }
            }
        }

        // With no positions at all, every price point yields the liquidation value and
        // calculateInternal is skipped; a non-empty account with no matching positions still goes
        // through it.
        if (underlying == null && positions.isEmpty()) {
            // Speedup for empty account
            return Collections.nCopies(pricePoints.size(), liqudationValue);
        }

        return calculateInternal(pricePoints);
    }

    /**
     * Current value of a scanned position, which is long minus short market value for non-Forex
     * positions. For Forex it returns the open cost of the context's position, not of the
     * argument, and as a side effect builds a new PriceConverter from the argument, which
     * calculateInternal later applies.
     */
    double getMarketValue(Position position) {
        if (position.getSecurity() instanceof Forex){
            // TODO floating p/l from forex
            priceConverter = new PriceConverter(position, pmc);
            return pmc.getPosition().getOpenCost();
        }
        else {
            return position.getLongMarketValue() - position.getShortMarketValue();
        }
    }

    private List<Double> calculateInternal(List<Double> pricePoints) {
        return pricePoints.stream().map(price ->  {
            // Starting from minus the current value makes the sum a change in value: with a
            // current value of 1000 and 10 long shares at multiplier 1 priced at 110, the sum is
            // -1000 + 1100 = 100.
            double floatingProfitLoss = -currentMarketValue;

            if (underlying != null) {
                floatingProfitLoss += getMarketValue(underlying, price);
            }

            for (Position option : options) {
                floatingProfitLoss += getMarketValue(option, calculateOptionPrice(option, price));
            }

            // With the default converter the change is added as is, so the example above gives
            // liquidation value + 100; a Forex converter first scales it by its rate.
            return liqudationValue + priceConverter.convert(price, floatingProfitLoss);

        }).collect(Collectors.toList());
    }

    /**
     * Maybe we should not use quantity multiplied on multiplier here but
     * quantity * multiplier for stock also seems wrong.
     */
    private static double getMarketValue(Position position, double calculatedPrice) {
        // Quantity is scaled by the security multiplier and negated for sell positions, so a short
        // of 2 contracts with multiplier 100 priced at 3 gives -600.
        double coercedQty =
                position.getSecurityQuantity() * position.getSecurity().getSecurityMultiplier();
        coercedQty = position.isBuy() ? coercedQty : -1 * coercedQty;

        return calculatedPrice * coercedQty;
    }

    private double calculateOptionPrice(Position position, double underlyingPrice) {
        PricingParameters fpp = new PricingParameters();
        AbstractOption<?> option = (AbstractOption)position.getSecurity();
        TDAMLPricingParameters.setOptionPricingParameters(fpp, option, getInterestRate(account));
        // Volatility is taken before the root price is set, because its last fallback puts the
        // position's current underlying price into fpp to back out implied volatility; the next
        // line then replaces that with the simulated price.
        fpp.setVolatility(getVolatility(fpp, position));
        fpp.setRootPrice(underlyingPrice);
        fpp.fitInRange();

        // A null result from isValidForPricing is treated as valid; otherwise the option is valued
        // at 0 at this price.
        return OptionsModel.isValidForPricing(fpp) == null
                ? OptionsModel.DEFAULT.priceOption(fpp, null) : 0;
    }

    protected static double getInterestRate(Account account) {
        // A missing rule engine gives a rate of 0.
        return account.getRuleEngine() == null
                ? 0 : account.getRuleEngine().getInterestRate();
    }

    private static double getVolatility(PricingParameters fpp, Position position) {
        AbstractOption<?> option = (AbstractOption<?>)position.getSecurity();

        double volatility;
        // The order of preference is the quote's implied volatility, then the position's
        // calculated IV, then a volatility solved from the position's calculated price; a NaN at
        // any step moves on to the next.
        if (option.getQuote() != null && !Double.isNaN(option.getQuote().getImpliedVolatility())) {
            volatility = option.getQuote().getImpliedVolatility();
        } else if (!Double.isNaN(position.getCalculatedIV())) {
            volatility = position.getCalculatedIV();
        } else {
            double marketPrice = position.getCalculatedPrice();
            fpp.setRootPrice(position.getUnderlyingCalculatedPrice(option.getMainUnderlyingSecurity()));

            volatility = OptionsModel.isValidForVolatility(fpp, marketPrice) == null
                ? OptionsModel.DEFAULT.impliedVolatility(fpp, marketPrice, null) : Double.NaN;
        }

        // A volatility that is still NaN, including when the solver inputs fail validation,
        // becomes 0.
        return Double.isNaN(volatility) ? 0 : volatility;
    }

    /**
     * Turns a floating profit or loss into account terms: a rate from the simulated price,
     * optionally adjusted by financing markups, multiplied by the amount.
     */
    private static class PriceConverter {
        public static final PriceConverter DEFAULT_CONVERTER = new PriceConverter();

        private Function<Double, Double> conversionFunction = x -> 1.0;
        /**
         * Set only when a financing profile exists and the context position's currency differs
         * from the account forex currency, and looked up by that currency.
         */
        private FinancingProfileMarkups markups;

        private PriceConverter() {}

        public PriceConverter(Position position, PositionMarginContext pmc) {
            if (position.getSecurity() instanceof Forex) {
                conversionFunction = createForexConversionFunction(position);

                FinancingProfile financingProfile = pmc.getAccountSummary().getFinancingProfile();
                if (financingProfile != null) {
                    Currency positionCurrency = pmc.getPosition().getCurrency();
                    if (positionCurrency != pmc.getAccountSummary().getForexCurrency())
                        markups = financingProfile.getMarkups().get(positionCurrency);
                }
            }
        }

        public double convert(double simulatedPrice, double floatingProfitLoss) {
            // With the account currency as base and a simulated price of 1.25, the rate is 1 /
            // 1.25 = 0.8, so a profit of 100 becomes 80 before markups.
            double convertedRate = conversionFunction.apply(simulatedPrice);

            if (markups != null) {
                // Markups receive the profit or loss amount as well as the rate.
                convertedRate = markups.calculateMarkupRate(convertedRate, floatingProfitLoss);
            }

            return  convertedRate * floatingProfitLoss;
        }

        private static Function<Double, Double> createForexConversionFunction(Position position) {
            Forex forex = position.getSecurity();
            // When the account currency equals the term currency, no conversion is needed and the
            // code falls through to a rate of 1.
            if (!forex.getAccountCurrency().equals(forex.getTermCurrency())) {
                Forex conversionPair = forex.getConversionPair();

                if (forex.getAccountCurrency().equals(forex.getBaseCurrency())) {
                    // account currency is base currency => convert fraction
                    return x -> 1 / x;
                }

                // Here the rate is the conversion pair's real-time price for the position's side;
                // it ignores the simulated price, so it is the same at every point.
                if (conversionPair != null && forex.getTermCurrency().equals(conversionPair.getBaseCurrency()) &&
                    forex.getAccountCurrency().equals(conversionPair.getTermCurrency())) {
                    // convert term currency to account currency with conversion pair
                    return x ->  conversionPair.getRealTimePrice(position.isBuy());
                }
            }

            // Any other currency combination also uses a rate of 1.
            return x -> 1.0;
        }
    }
}
